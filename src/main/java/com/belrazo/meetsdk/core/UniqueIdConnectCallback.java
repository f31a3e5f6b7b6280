/*
 * Continues MeetSession.connectWithUniqueId after its logout: success or failure, it calls
 * session.login with the caller's callback.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

class UniqueIdConnectCallback implements ApiCallback<Boolean> {
   final MeetSession session;
   final ApiCallback callback;

   UniqueIdConnectCallback(MeetSession session, ApiCallback callback) {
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
