/*
 * Join timeout for the unique-id path: if a joinCallback is still pending, cleans up the owner,
 * fails it with the error from code 4 and clears it.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.meetsdk.error.SessionErrorImpl;

class UniqueIdJoinTimeoutTask implements Runnable {
   final MxSessionManager owner;

   UniqueIdJoinTimeoutTask(MxSessionManager owner) {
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
