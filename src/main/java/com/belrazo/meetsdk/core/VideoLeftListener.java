/*
 * Reacts to the camera video provider listener's onProviderAvailable callback by posting an
 * onVideoLeft server log and resetting the session's video provider.
 */
package com.belrazo.meetsdk.core;

import android.support.annotation.NonNull;

import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.video.CameraVideoProvider;

class VideoLeftListener implements CameraVideoProvider.ProviderListener {
    final SessionCoreImpl session;

    VideoLeftListener(SessionCoreImpl session) {
        this.session = session;
    }

    @Override
    public void onProviderAvailable(@NonNull VideoProvider provider) {
        session.postServerLog(SessionCoreImpl.TAG, "onVideoLeft");
        session.resetVideoProvider();
    }
}
