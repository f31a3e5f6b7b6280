/*
 * Forwards board connection events to the owner's sessionListener and logs each one through both
 * SdkLogger and the owner's log method. A single flag makes sure a reconnect is reported only
 * after a disconnect has been seen.
 */
package com.belrazo.binder.meet;

import com.belrazo.meetsdk.core.SdkLogger;

class ConnectionStateListenerAdapter implements BoardEventSubscriber.ConnectionStateListener {
    final LiveSessionInteractorImpl owner;
    /**
     * Set on a disconnect whether or not a listener is present, and never cleared in this class,
     * so once it is set, every later reconnect is forwarded when a listener exists.
     */
    boolean disconnected;

    ConnectionStateListenerAdapter(LiveSessionInteractorImpl owner) {
        this.owner = owner;
        this.disconnected = false;
    }

    @Override
    public void onDisconnected() {
        SdkLogger.debug(LiveSessionInteractorImpl.TAG, "onDisconnected ");
        owner.log(LiveSessionInteractorImpl.TAG, "onDisconnected");
        if (this.owner.sessionListener != null) {
            this.owner.sessionListener.onSessionDisconnected();
        }
        this.disconnected = true;
    }

    @Override
    public void onReconnected() {
        SdkLogger.debug(LiveSessionInteractorImpl.TAG, "onReconnected ");
        owner.log(LiveSessionInteractorImpl.TAG, "onReconnected isDisconnected=" + disconnected);
        if (this.owner.sessionListener != null) {
            if (this.disconnected) {
                this.owner.sessionListener.onSessionReconnected();
            }
        }
    }

    @Override
    public void onReconnectingTimeout() {
        SdkLogger.debug(LiveSessionInteractorImpl.TAG, "onReconnectingTimeout");
        owner.log(LiveSessionInteractorImpl.TAG, "onReconnectingTimeout");
        if (this.owner.sessionListener != null) {
            this.owner.sessionListener.onSessionTimeout();
        }
    }
}
