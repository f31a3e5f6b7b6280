package com.fenranex.aconyx.mcf.screenshare;

import com.belrazo.meetsdk.SessionError;

/**
 * Receives notice of connection and of disconnection, the latter with the SDK's SessionError.
 */
public interface ScreenShareClientListener {

    public void onConnected();
    public void onDisconnected(SessionError error);

}
