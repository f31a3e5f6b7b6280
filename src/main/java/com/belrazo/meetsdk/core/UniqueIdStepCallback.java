/*
 * Handles the outcome of connectWithUniqueId for a UniqueIdJoinTask: success requests the session,
 * failure ends the join.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

class UniqueIdStepCallback implements ApiCallback<Void> {
   final UniqueIdJoinTask parentTask;

   UniqueIdStepCallback(UniqueIdJoinTask parentTask) {
      this.parentTask = parentTask;
   }

   @Override
   public void onCompleted(Void v) {
      // Only sessionId is filled in; the other parameters keep their defaults.
      SessionApi.SessionParams params = new SessionApi.SessionParams();
      params.sessionId = this.parentTask.sessionId;
      this.parentTask.owner.createSession(params, this.parentTask.owner, new UniqueIdJoinCallback(this));
   }

   @Override
   public void onFailed(SessionError error) {
      // A failed connect cancels the timeout, cleans up the owner and reports once before clearing
      // joinCallback.
      this.parentTask.owner.handler.removeCallbacks(this.parentTask.timeoutTask);
      this.parentTask.owner.cleanup();
      if(this.parentTask.owner.joinCallback != null) {
         this.parentTask.owner.joinCallback.onFailed(error);
         this.parentTask.owner.joinCallback = null;
      }

   }
}
