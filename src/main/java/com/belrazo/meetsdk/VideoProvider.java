/*
 * The video of a joined session: the camera capture, the current tracks, a spotlight track that
 * can be read and set, and leaving video.
 */
package com.belrazo.meetsdk;

import java.util.List;

public interface VideoProvider {
    CameraCapture getCameraCapture();

    List<VideoTrack> getVideoTracks();

    VideoTrack getSpotlightVideoTrack();

    void setSpotlightVideoTrack(VideoTrack track, ApiCallback<Void> callback);

    void quitVideo(ApiCallback<Void> callback);

    /**
     * Reports a track being added or removed, its dimension or stuck state changing, and changes
     * to the active-speaker and spotlight tracks, each with the provider.
     */
    interface OnVideoEventListener {
        void onVideoTrackAdded(VideoProvider provider, VideoTrack track);

        void onVideoTrackRemoved(VideoProvider provider, VideoTrack track);

        void onVideoTrackDimensionChanged(VideoProvider provider, VideoTrack track, VideoTrack.VideoDimension dimension);

        void onVideoTrackStuckStatusChanged(VideoProvider provider, VideoTrack track, boolean stuck);

        void onActiveSpeakerVideoTrackChanged(VideoProvider provider, VideoTrack track);

        void onSpotlightVideoTrackChanged(VideoProvider provider, VideoTrack track);
    }
}
