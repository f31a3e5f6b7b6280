/*
 * A participant's video stream, local or remote, with its dimension and stuck flag; attach and
 * detach take the RenderViewGroup that it renders into.
 */
package com.belrazo.meetsdk;

public interface VideoTrack {
    Participant getSender();

    VideoDimension getVideoDimension();

    VideoTrackType getType();

    boolean isVideoStuck();

    void attach(RenderViewGroup view, VideoQuality quality);

    void detach(RenderViewGroup view);

    class VideoDimension {
        public int width;
        public int height;
    }

    enum VideoQuality {Low, Standard, High}

    enum VideoTrackType {Local, Remote}
}
