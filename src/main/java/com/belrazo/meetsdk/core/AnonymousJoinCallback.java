/*
 * Ends an anonymous join whose logout succeeded, turning the createSession result into one report
 * on the owner's joinCallback after the join timeout is cancelled.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

class AnonymousJoinCallback implements ApiCallback<SessionCoreImpl> {
   final AnonymousConnectCallback parentStep;

   AnonymousJoinCallback(AnonymousConnectCallback parentStep) {
      this.parentStep = parentStep;
   }

   @Override
   public void onCompleted(SessionCoreImpl session) {
      this.parentStep.parentTask.owner.handler.removeCallbacks(this.parentStep.parentTask.timeoutTask);
      // The session is marked valid before it is handed to the caller.
      session.setSessionValid(true);
      SdkLogger.debug(MxSessionManager.TAG, "Join session as anonymous user successfully");
      if(this.parentStep.parentTask.owner.joinCallback != null) {
         this.parentStep.parentTask.owner.joinCallback.onCompleted(session);
         // Clearing joinCallback makes this the only report; the timeout runnables here check it
         // for null before acting.
         this.parentStep.parentTask.owner.joinCallback = null;
      }

   }

   @Override
   public void onFailed(SessionError error) {
      // The error is logged before cleanup, so its code and message are recorded even when no
      // joinCallback is waiting.
      SdkLogger.error(MxSessionManager.TAG, "Join session as anonymous user failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
      this.parentStep.parentTask.owner.handler.removeCallbacks(this.parentStep.parentTask.timeoutTask);
      this.parentStep.parentTask.owner.cleanup();
      if(this.parentStep.parentTask.owner.joinCallback != null) {
         this.parentStep.parentTask.owner.joinCallback.onFailed(error);
         this.parentStep.parentTask.owner.joinCallback = null;
      }

   }
}
