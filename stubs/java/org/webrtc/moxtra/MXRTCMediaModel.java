// Stand-in for the vendor WebRTC audio engine's MXRTCMediaModel (org.webrtc.moxtra, native, not
// available): keeps the conference and mute state in memory and reports the join/leave steps.
package org.webrtc.moxtra;

import android.content.Context;

import java.util.Random;

public class MXRTCMediaModel {
    private static MXRTCMediaModel inst;
    private MXRTCMediaModelCallback callback;
    private MXAudioConfConfig conf;
    private boolean muted;
    private final long ssrc = new Random().nextInt() & 0xffffffffL;

    public static class MXRTCExcpetion extends Exception {
        public MXRTCExcpetion(String msg) {
            super(msg);
        }
    }

    public static boolean createInst(Context context) throws MXRTCExcpetion {
        if (context == null) throw new MXRTCExcpetion("no context");
        if (inst == null) inst = new MXRTCMediaModel();
        return true;
    }

    public static MXRTCMediaModel getInst() {
        return inst;
    }

    public void setCallback(MXRTCMediaModelCallback callback) {
        this.callback = callback;
    }

    public void joinAudioConference(MXAudioConfConfig config, MXNetworkProxyInfo proxy, String pkg) {
        conf = config;
        if (callback == null) return;
        callback.onACStreamStatusJoining();
        if (config.serverAddr == null || config.serverAddr.isEmpty()) callback.onACStreamStatusError(1, 0);
        else callback.onACStreamStatusJoined();
    }

    public void leaveAudioConference() {
        if (conf != null && callback != null) callback.onACStreamStatusLeft();
        conf = null;
    }

    public long getSSRC() {
        return ssrc;
    }

    public boolean isMuted() {
        return muted;
    }

    public void muteAudio() {
        muted = true;
    }

    public void unmuteAudio() {
        muted = false;
    }
}
