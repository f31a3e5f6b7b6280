/*
 * Handles the outcome of connectWithAccessToken for an AccessTokenJoinTask: success requests the
 * session, failure ends the join.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

class AccessTokenStepCallback implements ApiCallback<Void> {
   final AccessTokenJoinTask parentTask;

   AccessTokenStepCallback(AccessTokenJoinTask parentTask) {
      this.parentTask = parentTask;
   }

   @Override
   public void onCompleted(Void v) {
      // Only sessionId is set; topic stays null and autoRecordEnabled false.
      SessionApi.SessionParams params = new SessionApi.SessionParams();
      params.sessionId = this.parentTask.sessionId;
      this.parentTask.owner.createSession(params, this.parentTask.owner, new AccessTokenJoinCallback(this));
   }

   @Override
   public void onFailed(SessionError error) {
      // Failure ends the join: cancel the timeout, clean up the owner, report once, then clear
      // joinCallback so nothing reports again.
      this.parentTask.owner.handler.removeCallbacks(this.parentTask.timeoutTask);
      this.parentTask.owner.cleanup();
      if(this.parentTask.owner.joinCallback != null) {
         this.parentTask.owner.joinCallback.onFailed(error);
         this.parentTask.owner.joinCallback = null;
      }

   }
}
