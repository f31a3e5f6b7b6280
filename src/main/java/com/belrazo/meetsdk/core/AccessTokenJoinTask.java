/*
 * Holds the inputs of an access-token join; onCleanup starts the chain
 * loginModule.connectWithAccessToken, then AccessTokenStepCallback, then createSession.
 */
package com.belrazo.meetsdk.core;

class AccessTokenJoinTask implements MxSessionManager.SessionCleanupListener {
   final MxSessionManager owner;
   final String accessToken;
   final String sessionId;
   final Runnable timeoutTask;

   AccessTokenJoinTask(MxSessionManager owner, String accessToken, String sessionId, Runnable timeoutTask) {
      this.owner = owner;
      this.accessToken = accessToken;
      this.sessionId = sessionId;
      this.timeoutTask = timeoutTask;
   }

   @Override
   public void onCleanup() {
      // Passing this task lets the step callbacks reach owner, sessionId and timeoutTask.
      this.owner.loginModule.connectWithAccessToken(this.accessToken, new AccessTokenStepCallback(this));
   }
}
