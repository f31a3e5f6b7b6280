package com.belrazo.meetsdk;

import android.support.v4.app.Fragment;

public interface ScreenShareProvider {
    void quitShare(ApiCallback<Void> callback);

    void forceEndShare(ApiCallback<Void> callback);

    /**
     * The fragment that shows the shared screen; null while no share is active.
     */
    Fragment createScreenShareFragment();

    interface OnScreenShareEventListener {
        void onScreenShareStopped(ScreenShareProvider provider);
    }
}
