// Stand-in for the vendor WebRTC audio engine's per-roster network report (org.webrtc.moxtra).
package org.webrtc.moxtra;

public class MXRosterNetwork {
    public long ssrc;
    public Quality quality;

    public enum Quality {
        UNKNOWN, BAD, POOR, FAIR, GOOD, EXCELLENT;

        public int getValue() {
            return ordinal();
        }
    }
}
