/*
 * Extends VideoProvider with a listener interface that delivers a VideoProvider once one is
 * available.
 */
package com.belrazo.meetsdk.video;

import android.support.annotation.NonNull;

import com.belrazo.meetsdk.VideoProvider;

public interface CameraVideoProvider extends VideoProvider
{
    /**
     * Callback that receives a video provider.
     */
    interface ProviderListener
    {
        void onProviderAvailable(@NonNull VideoProvider videoProvider);
    }
}
