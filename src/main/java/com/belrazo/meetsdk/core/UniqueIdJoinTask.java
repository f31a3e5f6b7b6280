/*
 * Holds the client credentials and target session for a unique-id join; onCleanup starts the chain
 * loginModule.connectWithUniqueId, then UniqueIdStepCallback, then createSession.
 */
package com.belrazo.meetsdk.core;

class UniqueIdJoinTask implements MxSessionManager.SessionCleanupListener {
   final MxSessionManager owner;
   final String clientId;
   final String secret;
   final String orgId;
   final String uniqueId;
   final String sessionId;
   final Runnable timeoutTask;

   UniqueIdJoinTask(MxSessionManager owner, String clientId, String secret, String orgId, String uniqueId, String sessionId, Runnable timeoutTask) {
      this.owner = owner;
      this.clientId = clientId;
      this.secret = secret;
      this.orgId = orgId;
      this.uniqueId = uniqueId;
      this.sessionId = sessionId;
      this.timeoutTask = timeoutTask;
   }

   @Override
   public void onCleanup() {
      // All four credentials go to the login module unchanged; an empty orgId there means org_id
      // is left out of the login request.
      owner.loginModule.connectWithUniqueId(clientId, secret, orgId, uniqueId, new UniqueIdStepCallback(this));
   }
}
