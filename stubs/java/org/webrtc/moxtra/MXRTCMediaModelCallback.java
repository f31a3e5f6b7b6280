// Stand-in for the vendor WebRTC audio engine's callback interface (org.webrtc.moxtra).
package org.webrtc.moxtra;

public interface MXRTCMediaModelCallback {
    void onACStreamActivedSpeakers(long[] speakers);

    void onACStreamStatusJoined();

    void onACStreamStatusJoining();

    void onACStreamStatusLeft();

    void onACStreamStatusError(int errorCode, int errorType);

    void onACNetworkIndication(int connType, int interval, int lossRate);

    void onACDeviceVolumeLevel(long spkVolumeLevel, long micVolumeLevel);

    void onACRostersNetwork(MXRosterNetwork[] networks);
}
