/*
 * Runs a deferred join once the binder connection reports CONNECTED: the owner's pendingJoin task
 * gets onCleanup, and the field is then cleared so it starts only once.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.isdk.MxBinderSdk;

class ConnectionStateListener implements MxBinderSdk.OnConnectionStateListener {
   final MxSessionManager owner;

   ConnectionStateListener(MxSessionManager owner) {
      this.owner = owner;
   }

   @Override
   public void onConnectionStateChanged(MxBinderSdk.ConnectionState connectionState) {
      SdkLogger.debug(MxSessionManager.TAG, "connectionState is " + connectionState);
      // Any other state only logs; pendingJoin stays queued for a later CONNECTED.
      if(connectionState == MxBinderSdk.ConnectionState.CONNECTED && this.owner.pendingJoin != null) {
         this.owner.pendingJoin.onCleanup();
         this.owner.pendingJoin = null;
      }

   }
}
