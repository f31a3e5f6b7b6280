/*
 * Adapts a video join result for the caller: success hands over session.videoProvider, failure
 * resets the provider first.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

class JoinVideoCallback implements ApiCallback<Void> {
   final SessionCoreImpl session;
   final ApiCallback callback;

   JoinVideoCallback(SessionCoreImpl session, ApiCallback callback) {
      this.session = session;
      this.callback = callback;
   }

   @Override
   public void onCompleted(Void v) {
      // callback is used without a null check, so the caller must supply one.
      this.callback.onCompleted(this.session.videoProvider);
      this.session.logAtLevel(SdkLogger.LogLevel.DEBUG, "joinVideo successfully");
   }

   @Override
   public void onFailed(SessionError error) {
      // resetVideoProvider runs before the caller hears of the failure.
      this.session.resetVideoProvider();
      this.callback.onFailed(error);
      this.session.logAtLevel(SdkLogger.LogLevel.ERROR, "Failed to joinVideo and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
   }
}
