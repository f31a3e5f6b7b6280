/*
 * Passes the result of the logout sent by MeetSession.disconnect to the caller's optional callback
 * and logs it.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

class DisconnectCallback implements ApiCallback<Boolean> {
   final MeetSession session;
   final ApiCallback callback;

   DisconnectCallback(MeetSession session, ApiCallback callback) {
      this.session = session;
      this.callback = callback;
   }

   @Override
   public void onCompleted(Boolean v) {
      if(this.callback != null) {
         // Success always reports true, not the value received; LogoutResponseListener passes null
         // here.
         this.callback.onCompleted(Boolean.valueOf(true));
      }

      SdkLogger.warn(MeetSession.TAG, "disconnect logout successfully!");
   }

   @Override
   public void onFailed(SessionError error) {
      // callback may be null because disconnect passes it on unchecked.
      if(this.callback != null) {
         this.callback.onFailed(error);
      }

      SdkLogger.error(MeetSession.TAG, "disconnect onFailed error=" + error);
   }
}
