/*
 * Represents one participant's video stream: it holds the track type, the frame dimension, a stuck
 * flag and the render views attached to it. attach and detach ask the owning component's AV
 * provider to start or stop drawing the sender's video into a view, and they keep the view list in
 * step with those requests. VideoComponent creates tracks, sets their type, sender, dimension and
 * stuck state, and calls cleanup when a track leaves its map.
 */
package com.belrazo.meetsdk.video;

import android.view.ViewGroup;

import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.meetsdk.core.SdkLogger;
import com.belrazo.mxvideo.IMXAVConfig;

import java.util.ArrayList;

public class VideoTrackImpl implements VideoTrack {

    private static final String TAG = "f";
    private VideoComponent component;
    private VideoTrackType trackType;
    private VideoDimension dimension;
    private ArrayList<RenderViewGroup> renderViews;
    private Participant sender;
    private boolean stuck = false;

    /**
     * Starts as a Local track with a 0x0 dimension until VideoComponent sets them.
     */
    public VideoTrackImpl(VideoComponent videoComponent) {
        component = videoComponent;
        trackType = VideoTrackType.Local;
        dimension = new VideoDimension();
        renderViews = new ArrayList<>();
        dimension.width = 0;
        dimension.height = 0;
    }

    @Override
    public VideoTrackType getType() {
        return trackType;
    }

    public void setTrackType(VideoTrackType type) {
        trackType = type;
    }

    @Override
    public VideoDimension getVideoDimension() {
        return dimension;
    }

    public void setVideoDimension(VideoDimension value) {
        // Stores the object it is given; VideoComponent passes a new one on each size change.
        dimension = value;
    }

    @Override
    public boolean isVideoStuck() {
        return stuck;
    }

    public void setStuck(boolean val) {
        stuck = val;
    }

    @Override
    public void attach(RenderViewGroup view, VideoQuality quality) {
        if (view == null) {
            SdkLogger.error(TAG, "attach, view is null");
            return;
        }

        SdkLogger.debug(TAG, "attach, rosterID=" + sender.getParticipantId() + " view=" + view);

        // The checks run in order: null view, duplicate view, then no provider. A view is recorded
        // only when a request is actually sent.
        if (renderViews.contains(view)) {
            SdkLogger.warn(TAG, "attach, view already attached");
            return;
        }

        if (component.getAVProvider() == null) {
            SdkLogger.error(TAG, "attach, has not joined session");
            return;
        }

        renderViews.add(view);
        // The SDK quality is mapped to the provider's quality before the request.
        component.getAVProvider().requestVideo(sender.getParticipantId(), toMxQuality(quality), view);
    }

    @Override
    public void detach(RenderViewGroup view) {

        if (view == null) {
            SdkLogger.error(TAG, "detach, view is null");
            return;
        }

        SdkLogger.debug(TAG, "detach, rosterID=" + sender.getParticipantId() + " view=" + view);
        if (renderViews.isEmpty() || !renderViews.contains(view)) {
            SdkLogger.error(TAG, "detach, does not contain the view");
            return;
        }

        if (component.getAVProvider() == null) {
            SdkLogger.error(TAG, "detach, has not joined session");
            return;
        }

        // Each request is undone at the provider before the view is dropped from the list.
        component.getAVProvider().unRequestVideo(sender.getParticipantId(), view);
        renderViews.remove(view);
    }

    public void cleanup() {
        // With no provider, cleanup returns early and leaves the track's state as it was.
        if (component.getAVProvider() == null) {
            SdkLogger.error(TAG, "cleanup, has not joined session");
            return;
        }

        for (ViewGroup vg : renderViews) {
            component.getAVProvider().unRequestVideo(sender.getParticipantId(), vg);
        }

        renderViews.clear();
        // Sender and component are dropped, so the track is finished after this.
        sender = null;
        stuck = false;
        dimension = new VideoDimension();
        component = null;
    }

    @Override
    public Participant getSender() {
        return sender;
    }

    public void setSender(Participant participant) {
        sender = participant;
    }

    private IMXAVConfig.MXAVMeetVideoQuality toMxQuality(VideoTrack.VideoQuality quality) {
        // Low is the fallback for any quality not listed below.
        IMXAVConfig.MXAVMeetVideoQuality q = IMXAVConfig.MXAVMeetVideoQuality.Low;
        switch (quality) {
            case Low:
                q = IMXAVConfig.MXAVMeetVideoQuality.Low;
                break;
            case Standard:
                q = IMXAVConfig.MXAVMeetVideoQuality.Standard;
                break;
            case High:
                q = IMXAVConfig.MXAVMeetVideoQuality.High;
                break;
            default:
                break;
        }

        return q;
    }
}
