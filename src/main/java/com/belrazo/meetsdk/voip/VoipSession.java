package com.belrazo.meetsdk.voip;

import android.support.annotation.NonNull;

import com.belrazo.meetsdk.VoipProvider;

/**
 * Voip会话接口
 */
public interface VoipSession extends VoipProvider {

    /**
     * The voip end event
     */
    public interface OnVoipEndListener {
        /**
         * This method is called when voip is completed or failed.
         */
        public void onVoipEnded(@NonNull VoipProvider voip);
    }
}
