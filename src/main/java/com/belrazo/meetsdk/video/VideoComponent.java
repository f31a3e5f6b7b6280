/*
 * Runs one user's part of a meeting's video: it creates the shared AV provider, reads the
 * conference settings from the meeting's properties, joins, and turns the provider's sink
 * callbacks into VideoTrack objects reported to an event listener. Tracks live in one map keyed by
 * participant id, with the local track under the user's own id and a remote track under each
 * broadcasting peer's id. Joining takes two steps: joinVideo starts the provider join, and only a
 * Joined status sets the joined flag, completes the caller's callback and tells the backend
 * through a JOIN_VIDEO request. setup must run before joinVideo, because the settings are read
 * through sdk and binder. release tears everything down and sends LEAVE_VIDEO; it also nulls the
 * camera capture, binder and sdk, so setup has to run again before another join.
 */
package com.belrazo.meetsdk.video;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.meet.MeetingController;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.meetsdk.core.SdkLogger;
import com.belrazo.meetsdk.core.SessionComponent;
import com.belrazo.meetsdk.error.SessionErrorImpl;
import com.belrazo.mxvideo.IAVProvider;
import com.belrazo.mxvideo.IAVProviderSink;
import com.belrazo.mxvideo.IMXAVConfig;
import com.belrazo.mxvideo.MXAVProvider;
import com.belrazo.util.OnServerLogListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VideoComponent implements SessionComponent, CameraVideoProvider, IAVProviderSink,
        OnServerLogListener {

    static final String TAG = "c";

    /**
     * Supplies the binder id, participant lookups and the local user; release sets it to null.
     */
    private MeetingController binder;
    /**
     * Set by a successful createInst and cleared by release or by a failed join; joinVideo treats
     * non-null as a join already started or done.
     */
    private IAVProvider avProvider;

    private VideoProvider.OnVideoEventListener videoEventListener;
    private CameraCaptureImpl cameraCapture;
    /**
     * Reused across joins; loadVideoConfig overwrites the fields it reads before each provider
     * join.
     */
    private IMXAVConfig.MXAVVideoConfConfig videoConfig = new IMXAVConfig.MXAVVideoConfConfig();
    private IMXAVConfig.MXNetworkProxy networkProxy = new IMXAVConfig.MXNetworkProxy();
    private VideoTrackImpl spotlightTrack;
    private ProviderListener stateListener;
    /**
     * Held from joinVideo until the provider reports Joined or an error ends the pending join.
     */
    private ApiCallback<Void> joinCallback;
    /**
     * Becomes true only on the provider's Joined status and false at the start of release; it
     * gates the getters, quitVideo and setSpotlightVideoTrack.
     */
    private boolean joined = false;
    private Context context;
    private MxBinderSdk sdk;

    /**
     * Keyed by participant id, the same roster id the provider passes to its callbacks; setup
     * creates it.
     */
    private ConcurrentHashMap<String, VideoTrack> videoTracks;

    public VideoComponent(Context context) {
        this.context = context;
    }

    /**
     * Must run before joinVideo and the getters; it builds a camera capture bound to this
     * component and an empty track map.
     */
    public void setup(MxBinderSdk sdk, MeetingController binder) {
        this.sdk = sdk;
        this.binder = binder;

        cameraCapture = new CameraCaptureImpl(this);
        videoTracks = new ConcurrentHashMap<String, VideoTrack>();
    }

    @Override
    public CameraCapture getCameraCapture()
    {
        // Before the provider confirms the join, callers get null rather than the capture.
        if (!joined) {
            SdkLogger.error(TAG, "Component invalid return null cameracapture!");
            return null;
        }

        return cameraCapture;
    }

    @Override
    public VideoTrack getSpotlightVideoTrack()
    {
        if (!joined) {
            SdkLogger.error(TAG, "Component invalid return null spotlight video track!");
            return null;
        }

        return spotlightTrack;
    }

    @Override
    public List<VideoTrack> getVideoTracks()
    {
        if (!joined) {
            SdkLogger.error(TAG, "Component invalid return empty track list!");
            // An empty list rather than null, so callers can iterate without a check.
            return new ArrayList<VideoTrack>();
        }

        // A snapshot copy: later changes to the map do not show up in the returned list.
        return new ArrayList<VideoTrack>(videoTracks.values());
    }

    public void joinVideo(VideoProvider.OnVideoEventListener eventListener,
            ApiCallback<Void> cb)
    {
        SdkLogger.warn(TAG, "joinVdieo");

        // A provider already exists, so a second join fails with 1282 whatever its state.
        if (null != avProvider) {
            if (null != cb) {
                cb.onFailed(SessionErrorImpl.createFromCode(1282)); // already joined
            }
            SdkLogger.error(TAG, "Already joined video");
            return;
        }

        // Stored before joinVideoSession so that its failure paths can report through the
        // callback.
        joinCallback = cb;
        videoEventListener = eventListener;

        joinVideoSession();
    }

    @Override
    public void quitVideo(ApiCallback<Void> callback) {
        SdkLogger.warn(TAG, "leaveVideo");

        // A join still waiting for the Joined status counts as not joined, so quitting then fails
        // with 260 and leaves the provider in place.
        if (!joined) {
            if (callback != null) {
                callback.onFailed(SessionErrorImpl.createFromCode(260)); // invalid state
            }
            return;
        }

        // Teardown comes first, so the state listener is told only after the provider is freed;
        // the listener is then cleared and hears nothing from later quits.
        release();

        if (stateListener != null) {
            stateListener.onProviderAvailable(this);
            stateListener = null;
        }

        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void setSpotlightVideoTrack(VideoTrack spotlight, ApiCallback<Void> callback)
    {
        if (!joined) {
            if (callback != null) {
                callback.onFailed(SessionErrorImpl.createFromCode(260)); // invalid state
            }
            SdkLogger.error(TAG, "Set spotlight track failed because of invalid component");
            return;
        }

        if (null != spotlight) {
            // The cast assumes the track came from this component; membership is checked by the
            // sender's participant id, not by track identity.
            VideoTrackImpl ts = (VideoTrackImpl)spotlight;
            if (videoTracks.containsKey(ts.getSender().getParticipantId())) {
                avProvider.setSpotlight(ts.getSender().getParticipantId());
                SdkLogger.debug(TAG, "setSpotlight, Set spotlight to rosterID " + ts.getSender().getParticipantId());
                spotlightTrack = ts;
            } else {
                SdkLogger.error(TAG, "setSpotlight, Can not find such track");
                if (null != callback) {
                    callback.onCompleted(null);
                }
                return;
            }
        } else {
            // A null track clears the spotlight at the provider.
            avProvider.setSpotlight(null);
            SdkLogger.debug(TAG, "setSpotlight, Cancle the spotlight");
            spotlightTrack = null;
        }

        if (null != callback) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void onAVStatusNotification(IMXAVConfig.MXAVVideoStatus status, boolean autoConnected) {
        SdkLogger.debug(TAG, "onAVStatusNotification, status=" + status);
        // Only the Joined status is acted on; every other status is just logged. The flag is set
        // before the callback runs, so the callback can already use the getters.
        if (IMXAVConfig.MXAVVideoStatus.kAVVideoStatusJoined == status) {
            joined = true;
            if (null != joinCallback) {
                joinCallback.onCompleted(null);
                joinCallback = null;
            }

            // The provider's autoConnected value becomes the broadcast flag of the JOIN_VIDEO
            // request.
            sendJoinRequest(autoConnected);
        }
    }

    @Override
    public void onAVStatusErrorNotification(int status, int category) {
        SdkLogger.debug(TAG, "onAVStatusErrorNotification, code=" + status + " codeType=" + category);

        // Only this one category and status pair is forwarded to the camera. Any provider error
        // also ends a pending join (below).
        if (category == 10 && status == 31) {
            if (null != cameraCapture) {
                cameraCapture.onCameraError(status, category);
            }
        }

        // An error while a join is still pending ends that join and frees the provider.
        if (!joined && null != avProvider) {
            // The callback is taken and cleared before the provider is freed, so it fails with 261
            // only after avProvider is null and a new joinVideo would be accepted. Once joined, an
            // error does nothing beyond the camera forwarding above.
            ApiCallback<Void> cb = joinCallback;
            joinCallback = null;
            avProvider.leaveVideo();
            MXAVProvider.releaseInst();
            avProvider = null;
            if (null != cb) {
                cb.onFailed(SessionErrorImpl.createFromCode(261)); // operation failed
            }
        }
    }

    @Override
    public void onAVVideoBroadcasted(boolean broadcasted, String rosterId) {
        SdkLogger.debug(TAG,
                        "onAVVideoBroadcasted, rosterID=" + rosterId + " broadcasted=" +
                        broadcasted);

        // The roster id is resolved with getParticipantByUserId. An unknown participant with no
        // track is ignored, while one with an existing track goes down the peer path, so its
        // unbroadcast still removes the track.
        Participant self = binder.getParticipantByUserId(rosterId);
        if (null == self) {
            SdkLogger.warn(TAG, "onAVVideoBroadcasted and participant = null");
            if (!videoTracks.containsKey(rosterId)) {
                return;
            }
        }

        if (self != null && self.isMyself()) {
            onSelfBroadcasted(broadcasted, rosterId);
        } else {
            onPeerBroadcasted(broadcasted, rosterId);
        }
    }

    @Override
    public void onAVVideoBlockedStatus(boolean isBlocked, String rosterId) {
        SdkLogger.debug(TAG, "onAVVideoBlockedStatus, rosterID=" + rosterId + " isBlocked=" + isBlocked);

        // Events for ids without a track are dropped.
        if (!videoTracks.containsKey(rosterId)) {
            SdkLogger.warn(TAG, "onAVVideoBlockedStatus, Can not find the track");
            return;
        }

        VideoTrackImpl ts = (VideoTrackImpl)videoTracks.get(rosterId);
        // The flag is stored on the track before the listener hears of it, so isVideoStuck already
        // agrees inside the callback.
        ts.setStuck(isBlocked);
        if (null != videoEventListener) {
            videoEventListener.onVideoTrackStuckStatusChanged(this, ts, isBlocked);
        }

    }

    @Override
    public void onAVVideoSizeChanged(int width, int height, String rosterId) {
        SdkLogger.debug(TAG,
                        "onAVVideoSizeChanged, rosterID=" + rosterId + " width=" + width +
                        " height=" +
                        height);
        if (!videoTracks.containsKey(rosterId)) {
            SdkLogger.warn(TAG, "onAVVideoSizeChanged, Can not find the track");
            return;
        }

        VideoTrackImpl target = (VideoTrackImpl)videoTracks.get(rosterId);
        // A new dimension object each time, so a dimension handed out earlier is not changed in
        // place.
        VideoTrack.VideoDimension dimension = new VideoTrack.VideoDimension();
        dimension.width = width;
        dimension.height = height;
        target.setVideoDimension(dimension);

        if (null != videoEventListener) {
            videoEventListener.onVideoTrackDimensionChanged(this, target, dimension);
        }

    }

    @Override
    public void onAVVideoActiveSpeakerChanged(String rosterId) {
        SdkLogger.debug(TAG, "onAVVideoActiveSpeakerChanged, rosterID=" + rosterId);

        if (!videoTracks.containsKey(rosterId)) {
            SdkLogger.warn(TAG, "onAVVideoActiveSpeakerChanged, Can not find the track");
            return;
        }

        VideoTrackImpl target = (VideoTrackImpl)videoTracks.get(rosterId);
        if (null != videoEventListener) {
            videoEventListener.onActiveSpeakerVideoTrackChanged(this, target);
        }
    }

    @Override
    public void onAVVideoSpotlightChanged(String rosterId) {
        SdkLogger.debug(TAG, "onAVVideoSpotlightChanged, rosterID=" + rosterId);

        // A null roster id means the spotlight was cleared; an unknown non-null id is ignored and
        // spotlightTrack stays unchanged.
        VideoTrackImpl target = null;
        if (null != rosterId) {
            if (!videoTracks.containsKey(rosterId)) {
                SdkLogger.warn(TAG, "onAVVideoSpotlightChanged, Can not find the track");
                return;
            }

            target = (VideoTrackImpl)videoTracks.get(rosterId);
        }

        // This only records the provider's choice; setSpotlight is not called back here.
        spotlightTrack = target;

        if (null != videoEventListener) {
            videoEventListener.onSpotlightVideoTrackChanged(this, target);
        }
    }

    @Override
    public void onAVVideoSelfVideoEnabled(boolean enabled) {
        SdkLogger.debug(TAG, "onAVVideoSelfVideoEnabled, isEnabled=" + enabled);

        // getMyself gives the local user. Its participant id is the map key for the
        // local track.
        Participant self = binder.getMyself();
        VideoTrackImpl localTrack;
        if (enabled) {
            // The capture's current local track is reused if it has one; only a newly made track
            // is put in the map, replacing any entry under the user's own id.
            localTrack = (VideoTrackImpl)cameraCapture.getLocalVideoTrack();
            if (null == localTrack) {
                localTrack = new VideoTrackImpl(this);
                localTrack.setTrackType(VideoTrack.VideoTrackType.Local);
                localTrack.setSender(self);
                if (videoTracks.containsKey(self.getParticipantId())) {
                    videoTracks.remove(self.getParticipantId());
                }
                videoTracks.put(self.getParticipantId(), localTrack);
            }

            cameraCapture.onVideoTrackChanged(localTrack);

            if (null != videoEventListener) {
                SdkLogger.debug(TAG,
                        "onAVVideoSelfVideoEnabled, onVideoTrackAdded rosterID=" + self.getParticipantId());
                // The added event fires even when an existing local track was reused.
                videoEventListener.onVideoTrackAdded(this, localTrack);
            }

            // A local track starts out stuck; onSelfBroadcasted clears this once the user's video
            // is broadcast.
            localTrack.setStuck(true);
            if (null != videoEventListener) {
                SdkLogger.debug(TAG,
                        "onAVVideoSelfVideoEnabled, onVideoBlockStatusChanged - isBlocked=true" +
                                " rosterID=" + self.getParticipantId());

                videoEventListener.onVideoTrackStuckStatusChanged(this, localTrack, true);
            }
        } else {
            // With no local track, disabling has nothing to undo.
            if(cameraCapture.getLocalVideoTrack() == null) {
                SdkLogger.error(TAG, "onAVVideoSelfVideoEnabled, local track is null");
                return;
            }
            localTrack = (VideoTrackImpl)cameraCapture.getLocalVideoTrack();
            // The capture lets go of the track before it leaves the map.
            cameraCapture.onVideoTrackChanged(null);

            // The camera is not switched off here
            if (videoTracks.containsKey(self.getParticipantId())) {
                videoTracks.remove(self.getParticipantId());
                if (null != videoEventListener) {
                    SdkLogger.debug(TAG,
                            "onAVVideoSelfVideoEnabled, onVideoTrackRemoved rosterID=" +
                                    self.getParticipantId());
                    videoEventListener.onVideoTrackRemoved(this, localTrack);
                }
                // Cleanup runs only when the track was still in the map, and after listeners have
                // seen its removal.
                localTrack.cleanup();
            }
        }
    }

    /**
     * VideoTrackImpl treats a null result as not joined and skips its provider calls.
     */
    public IAVProvider getAVProvider() {
        return avProvider;
    }

    public void setStateListener(ProviderListener listener) {
        stateListener = listener;
    }

    /**
     * Releases like quitVideo but without the joined check, the state listener or a callback.
     */
    public void cleanup() {
        SdkLogger.debug(TAG, "cleanup");

        release();
    }

    /**
     * Server log lines from the provider are ignored.
     */
    @Override
    public void onOutputServerLog(int category, String logRec) {

    }

    private void joinVideoSession() {
        // The provider is made only when none exists; a false createInst or any exception fails
        // the join with 261.
        if (null == avProvider) {
            try {
                if (!MXAVProvider.createInst(context, this)) {
                    if (joinCallback != null) {
                        joinCallback.onFailed(SessionErrorImpl.createFromCode(261)); // operation failed
                    }
                    return;
                }

                avProvider = MXAVProvider.getInst();
                avProvider.setOnServerLogListener(this);
            } catch (Exception e) {
                e.printStackTrace();
                if (joinCallback != null) {
                    joinCallback.onFailed(SessionErrorImpl.createFromCode(261)); // operation failed
                }
                return;
            }
        }

        // Settings are read only once the provider exists, because a bad setting must free it
        // again.
        loadVideoConfig();

        // check value
        if (TextUtils.isEmpty(videoConfig.serverAddr) ||
                TextUtils.isEmpty(videoConfig.meetId) || TextUtils.isEmpty(videoConfig.token) ||
                videoConfig.tcpPort == 0 || videoConfig.udpPort == 0) {
            // Any empty id, address or token, or a zero port (for example a UDP port property that
            // reads 0), ends the join with 1281 and frees the provider instance, so a later
            // joinVideo can try again.
            SdkLogger.error(TAG, "Can not join video because video conference is not available for now");
            MXAVProvider.releaseInst();
            avProvider = null;
            if (null != joinCallback) {
                joinCallback.onFailed(SessionErrorImpl.createFromCode(1281));
                joinCallback = null;
            }
            return;
        }

        // The outcome arrives later through the sink callbacks registered by createInst, chiefly
        // onAVStatusNotification or onAVStatusErrorNotification.
        avProvider.joinVideo(videoConfig, null);
    }

    private void removeAllTracks() {
        // Removing entries while iterating is allowed here because ConcurrentHashMap's key set
        // iterator is weakly consistent.
        for (String rosterId : videoTracks.keySet()) {
            VideoTrackImpl ts = (VideoTrackImpl) videoTracks.get(rosterId);
            videoTracks.remove(rosterId);
            if (null != ts) {
                // Removing the user's own track also detaches it from the capture and switches the
                // camera off.
                if (ts.getSender().isMyself() && null != cameraCapture.getLocalVideoTrack()) {
                    cameraCapture.onVideoTrackChanged(null);
                    cameraCapture.switchOffCamera(null);
                }

                if (null != videoEventListener) {
                    videoEventListener.onVideoTrackRemoved(this, ts);
                }
                // Track cleanup needs the provider to unrequest views, which is why release
                // removes the tracks before freeing the provider.
                ts.cleanup();
            }
        }
        // Clears any entry added while the loop was running.
        videoTracks.clear();
    }

    private void release() {

        // Cleared first, so the getters return null or empty while teardown runs.
        joined = false;

        // Must come before the provider is freed; see removeAllTracks.
        removeAllTracks();
        if (null != cameraCapture) {
            cameraCapture = null;
        }
        if (null != spotlightTrack) {
            spotlightTrack = null;
        }
        if (null != avProvider) {
            // Sent before binder and sdk are nulled, because the request reads the binder id.
            sendLeaveRequest();
            avProvider.leaveVideo();
            MXAVProvider.releaseInst();
            avProvider = null;
        }

        // With these gone, and with the capture nulled above, setup has to run again before
        // another join.
        videoEventListener = null;
        binder = null;
        sdk = null;
    }

    private void sendLeaveRequest() {
        JsonRequest request = new JsonRequest("LEAVE_VIDEO");
        request.setObjectId(binder.getBinderId());
        // A fresh random id is used for each request.
        request.setRequestId(UUID.randomUUID().toString());
        if (null != sdk) {
            sdk.sendRequest(request, new LeaveVideoListener(this));
        }
    }

    private void sendJoinRequest(boolean autoConnected) {
        JsonRequest request = new JsonRequest("JOIN_VIDEO");
        request.setObjectId(binder.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());
        // The request is sent again on every broadcast change, with the current flag.
        request.addDataItem("broadcast", autoConnected);
        if (null != sdk) {
            sdk.sendRequest(request, new JoinVideoListener(this));
        }
    }

    private void loadVideoConfig() {
        videoConfig.meetId = sdk.getPropertyStringValue(binder.getBinderId(), "", "video_conf_id");
        videoConfig.serverAddr = sdk.getPropertyStringValue(binder.getBinderId(), "", "video_conf_address");
        videoConfig.token = sdk.getPropertyStringValue(binder.getBinderId(), "", "video_conf_token");
        videoConfig.rosterId = binder.getMyself().getParticipantId();

        // Ports are read as longs and cast down to int.
        videoConfig.udpPort = (int)sdk.getPropertyLongValue(binder.getBinderId(), "", "video_udp_port");
        videoConfig.tcpPort = (int)sdk.getPropertyLongValue(binder.getBinderId(), "", "video_tcp_port");

        // A join always starts with isBroadcast false and is_presenter taken from the meeting
        // properties.
        videoConfig.isBroadcast = false;
        videoConfig.isPresenter = sdk.getPropertyBoolValue(binder.getBinderId(), "", "is_presenter");
        videoConfig.quality = IMXAVConfig.MXAVMeetVideoQuality.High;
    }

    private void onSelfBroadcasted(boolean broadcasted, String rosterId) {
        // The stuck flag is cleared only when broadcasting starts and a local track exists;
        // stopping does not set it again.
        if (null != cameraCapture.getLocalVideoTrack() && broadcasted) {
            VideoTrackImpl localTrack = (VideoTrackImpl)cameraCapture.getLocalVideoTrack();
            localTrack.setStuck(false);
            if (null != videoEventListener) {
                SdkLogger.debug(TAG, "onAVSelfVideoBroadcasted, onVideoBlockStatusChanged isBlocked=false");
                videoEventListener.onVideoTrackStuckStatusChanged(this, localTrack, false);
            }
        }

        // Notify binder backend
        sendJoinRequest(broadcasted);
    }

    private void onPeerBroadcasted(boolean broadcasted, String rosterId) {
        VideoTrackImpl ts = null;
        if (broadcasted) {
            // peer user's video broadcasted
            if(!videoTracks.containsKey(rosterId)) {
                // A track is made only when none exists, so a repeated broadcast=true does
                // nothing. Reaching this point with no entry means onAVVideoBroadcasted found the
                // participant.
                ts = new VideoTrackImpl(this);
                ts.setTrackType(VideoTrack.VideoTrackType.Remote);
                Participant p = binder.getParticipantByUserId(rosterId);
                ts.setSender(p);
                videoTracks.put(rosterId, ts);
                if (null != videoEventListener) {
                    SdkLogger.debug(TAG, "onAVPeerVideoBroadcasted, onVideoTrackAdded rosterID=" + rosterId);
                    videoEventListener.onVideoTrackAdded(this, ts);
                }
            }
        } else {
            // peer user's video unbroadcasted
            if ( videoTracks.containsKey(rosterId) ) {
                // Removed from the map first; listeners see the track before cleanup drops its
                // views and sender.
                ts = (VideoTrackImpl)videoTracks.get(rosterId);
                videoTracks.remove(rosterId);
                if (null != videoEventListener) {
                    SdkLogger.debug(TAG, "onAVPeerVideoBroadcasted, onVideoTrackRemoved rosterID=" + rosterId);
                    videoEventListener.onVideoTrackRemoved(this, ts);
                }
                ts.cleanup();
            }
        }
    }

    public boolean isJoined() {
        return joined;
    }

    /**
     * Connection changes do not affect the video state.
     */
    @Override
    public void onDisconnected() {}

    @Override
    public void onReconnected() {}

    @Override
    public void onReconnectTimeout() {}
}
