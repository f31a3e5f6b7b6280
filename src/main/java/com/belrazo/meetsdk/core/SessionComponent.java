package com.belrazo.meetsdk.core;

/**
 * A joined component that follows the session's connection state.
 */
public interface SessionComponent {
    void onDisconnected();

    void onReconnected();

    void onReconnectTimeout();
}
