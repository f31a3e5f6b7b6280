/*
 * Adapts the meeting layer's start result to the SDK callback: the session key on success, a
 * SessionErrorImpl built from code and message on failure.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.binder.meet.ApiCallbacks;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class SessionStartCallback implements ApiCallbacks.ResultCallback<String> {
   final SessionCoreImpl session;
   final ApiCallback callback;

   SessionStartCallback(SessionCoreImpl session, ApiCallback callback) {
      this.session = session;
      this.callback = callback;
   }

   @Override
   public void onSuccess(String sessionKey) {
      // callback is optional; success is logged through the session either way.
      if(this.callback != null) {
         this.callback.onCompleted(sessionKey);
      }

      this.session.logAtLevel(SdkLogger.LogLevel.DEBUG, "Session is started sessionKey=" + sessionKey);
   }

   @Override
   public void onError(int code, String message) {
      if(this.callback != null) {
         this.callback.onFailed(SessionErrorImpl.create(code, message));
      } else {
         // A failure is logged here only when no callback receives it.
         SdkLogger.error(SessionCoreImpl.TAG, "Session failed to start code" + code + " message=" + message);
      }

   }
}
