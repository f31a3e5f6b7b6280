/*
 * Receives the events MXAVProvider relays from native code: session status, errors, and
 * per-participant changes to broadcasting, blocking, video size, active speaker, spotlight and
 * self video. MXAVProvider drops these events while no sink is set.
 */
package com.belrazo.mxvideo;

public interface IAVProviderSink 
{
    void onAVStatusNotification(IMXAVConfig.MXAVVideoStatus status, boolean broadcasted);

    void onAVStatusErrorNotification(int code, int codetype);

    void onAVVideoBroadcasted(boolean broadcasted, String rosterID);

    void onAVVideoBlockedStatus(boolean isBlocked, String rosterID);

    void onAVVideoSizeChanged(int width, int height, String rosterID);

    void onAVVideoActiveSpeakerChanged(String rosterID);

    void onAVVideoSpotlightChanged(String spotlightRosterID);

    void onAVVideoSelfVideoEnabled(boolean enabled);
}
