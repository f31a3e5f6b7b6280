/*
 * Last step of a unique-id join, reporting the createSession result once to the owner's pending
 * joinCallback after cancelling the join timeout.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

class UniqueIdJoinCallback implements ApiCallback<SessionCoreImpl> {
   final UniqueIdStepCallback parentStep;

   UniqueIdJoinCallback(UniqueIdStepCallback parentStep) {
      this.parentStep = parentStep;
   }

   @Override
   public void onCompleted(SessionCoreImpl session) {
      // The timeout is cancelled first so it cannot report a second outcome.
      this.parentStep.parentTask.owner.handler.removeCallbacks(this.parentStep.parentTask.timeoutTask);
      session.setSessionValid(true);
      SdkLogger.debug(MxSessionManager.TAG, "Join session with unique id successfully");
      if(this.parentStep.parentTask.owner.joinCallback != null) {
         this.parentStep.parentTask.owner.joinCallback.onCompleted(session);
         // Clearing joinCallback after the call prevents any later report for this join.
         this.parentStep.parentTask.owner.joinCallback = null;
      }

   }

   @Override
   public void onFailed(SessionError error) {
      this.parentStep.parentTask.owner.handler.removeCallbacks(this.parentStep.parentTask.timeoutTask);
      // cleanup runs before the caller hears of the failure.
      this.parentStep.parentTask.owner.cleanup();
      if(this.parentStep.parentTask.owner.joinCallback != null) {
         this.parentStep.parentTask.owner.joinCallback.onFailed(error);
         this.parentStep.parentTask.owner.joinCallback = null;
      }

   }
}
