/*
 * Fires when a join runs too long: if a joinCallback is still pending, the owner is cleaned up,
 * the caller gets the error built from code 4, and the callback is cleared.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.meetsdk.error.SessionErrorImpl;

class JoinTimeoutRunnable implements Runnable {
   final MxSessionManager owner;

   JoinTimeoutRunnable(MxSessionManager owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      if(this.owner.joinCallback != null) {
         this.owner.cleanup();
         this.owner.joinCallback.onFailed(SessionErrorImpl.createFromCode(4));
         this.owner.joinCallback = null;
      }

   }
}
