/*
 * Starts an anonymous join from onCleanup by logging out; AnonymousConnectCallback then creates
 * the session with no login step between.
 */
package com.belrazo.meetsdk.core;

class AnonymousJoinTask implements MxSessionManager.SessionCleanupListener {
   final MxSessionManager owner;
   final String sessionId;
   final Runnable timeoutTask;

   AnonymousJoinTask(MxSessionManager owner, String sessionId, Runnable timeoutTask) {
      this.owner = owner;
      this.sessionId = sessionId;
      this.timeoutTask = timeoutTask;
   }

   @Override
   public void onCleanup() {
      this.owner.loginModule.logout(new AnonymousConnectCallback(this));
   }
}
