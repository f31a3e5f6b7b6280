/*
 * Continues MeetSession.connectWithAccessToken after its logout request: both outcomes call
 * session.login with the caller's callback, so a failed logout never stops the token login.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

class AccessTokenConnectCallback implements ApiCallback<Boolean> {
   final MeetSession session;
   final ApiCallback callback;

   AccessTokenConnectCallback(MeetSession session, ApiCallback callback) {
      this.session = session;
      this.callback = callback;
   }

   @Override
   public void onCompleted(Boolean loggedin) {
      this.session.login(callback);
   }

   @Override
   public void onFailed(SessionError error) {
      this.session.login(callback);
   }
}
