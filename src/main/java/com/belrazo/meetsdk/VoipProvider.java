/*
 * The VoIP audio of a session: leave it, mute or unmute yourself, and ask the mute state; the
 * listener reports the end of VoIP, the active speakers and the quality of each participant.
 */
package com.belrazo.meetsdk;

import java.util.List;

public interface VoipProvider {
    void quitVoip(ApiCallback<Void> callback);

    void muteSelf(ApiCallback<Void> callback);

    void unmuteSelf(ApiCallback<Void> callback);

    boolean isMuted();

    interface OnVoipEventListener {
        void onVoipEnded(VoipProvider voip);

        void onActiveSpeakers(VoipProvider voip, List<Participant> speakers);

        void onVoipQualityUpdated(VoipProvider voip, List<VoipQualityData> data);
    }

    /**
     * Pairs one participant with its audio quality, as sent in onVoipQualityUpdated lists.
     */
    class VoipQualityData {
        public Participant participant;
        public VoipQuality quality;
    }

    /**
     * Network quality of a participant's audio, in the media engine's order.
     */
    enum VoipQuality {
        Unknown, Bad, Poor, Fair, Good, Excellent;

        /**
         * Maps a number to the constant at that ordinal and returns Unknown for any out-of-range
         * number; for example, 3 gives Fair, while 6 or -1 give Unknown. This overload sits beside
         * the enum's own valueOf(String).
         */
        public static VoipQuality valueOf(int value) {
            VoipQuality[] all = values();
            return value >= 0 && value < all.length ? all[value] : Unknown;
        }
    }
}
