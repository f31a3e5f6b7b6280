/*
 * Last step of the access-token join, turning the owner.createSession result into a single report
 * on the owner's pending joinCallback after cancelling the join timeout.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

class AccessTokenJoinCallback implements ApiCallback<SessionCoreImpl> {
   final AccessTokenStepCallback parentStep;

   AccessTokenJoinCallback(AccessTokenStepCallback parentStep) {
      this.parentStep = parentStep;
   }

   @Override
   public void onCompleted(SessionCoreImpl session) {
      // The timeout is removed first so the posted timeout runnable cannot also report on this
      // join.
      this.parentStep.parentTask.owner.handler.removeCallbacks(this.parentStep.parentTask.timeoutTask);
      session.setSessionValid(true);
      SdkLogger.debug(MxSessionManager.TAG, "Join session with access token successfully");
      if(this.parentStep.parentTask.owner.joinCallback != null) {
         this.parentStep.parentTask.owner.joinCallback.onCompleted(session);
         // Nulling joinCallback keeps the report single; later paths check it for null and stay
         // silent.
         this.parentStep.parentTask.owner.joinCallback = null;
      }

   }

   @Override
   public void onFailed(SessionError error) {
      this.parentStep.parentTask.owner.handler.removeCallbacks(this.parentStep.parentTask.timeoutTask);
      // On failure, owner.cleanup runs before the caller is notified.
      this.parentStep.parentTask.owner.cleanup();
      if(this.parentStep.parentTask.owner.joinCallback != null) {
         this.parentStep.parentTask.owner.joinCallback.onFailed(error);
         this.parentStep.parentTask.owner.joinCallback = null;
      }

   }
}
