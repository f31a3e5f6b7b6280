/*
 * Subscribes to a board's server events and passes each pushed event on to up to seven optional
 * listeners. The owner builds it with an SDK handle and a binder id, installs listeners through
 * the setters, then calls subscribeEvents, which registers a BoardSubscribeListener under a fresh
 * request id and sends a long request. onSubscribed takes the pushed response data and maps state
 * values and event names onto listener calls. unsubscribeEvents drops that registration and sends
 * an unsubscribe request; release does the same when a subscription is live, then detaches every
 * listener. Every dispatch checks its listener for null, so a listener that is not set simply
 * misses its events.
 */
package com.belrazo.binder.meet;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.core.SdkLogger;

import java.util.UUID;

public class BoardEventSubscriber {

    private MxBinderSdk sdk;

    /**
     * Sent as the object id on both the subscribe and the unsubscribe request.
     */
    private String binderId;

    /**
     * Id of the live subscription, or null when there is none; subscribeEvents sets it,
     * unsubscribeEvents clears it, and release reads it to decide whether to unsubscribe.
     */
    private String subscribeRequestId;

    /**
     * Static and package-visible, so UnsubscribeResponseListener logs under the same tag.
     */
    static String TAG = "j";

    private AudioConferenceListener audioConferenceListener;
    private VideoConferenceListener videoConferenceListener;
    private DocumentStatusListener documentStatusListener;
    /**
     * Unlike the other listener fields this one has package visibility, so code in the same
     * package can read or replace it without the setter.
     */
    SessionListener sessionListener;
    private DocumentShareListener documentShareListener;
    private ConnectionStateListener connectionStateListener;
    private RecordingListener recordingListener;

    /**
     * Driven by the five MEET_AUDIO_* event names, one method per name; none of them receives data
     * from the event.
     */
    public interface AudioConferenceListener {
        void onAudioConferenceStarted();
        void onAudioConferenceUpdated();
        void onAudioConferenceEnded();
        void onAudioMutedByHost();
        void onAudioUnmutedByHost();
    }

    /**
     * Only MEET_VIDEO_CONF_STARTED reaches this listener; onSubscribed ignores the video updated
     * and ended events.
     */
    public interface VideoConferenceListener {
        void onVideoConferenceStarted();
    }

    /**
     * onPageChanged, onPageLoaded, onDocumentSuspended and onDocumentClosed come from status codes
     * inside MEET_DS_STATUS_UPDATED; onPageChanged also receives a null page id when page sharing
     * stops.
     */
    public interface DocumentStatusListener {
        void onPageLoaded(final String pageId);
        void onDocumentConfStarted();
        void onDocumentConfUpdated();
        void onDocumentConfEnded();
        void onDocumentSuspended();
        void onDocumentClosed();
        void onPageChanged(final String pageId);
    }

    /**
     * onSessionReady comes from the MEET_STATE_UPTODATE state value rather than from an event, and
     * onSessionExpired fires for both MEET_EXPIRED and MEET_TIMEOUT.
     */
    public interface SessionListener {
        void onSessionReady();
        void onElapsedTime(final long timeInSeconds);

        void onSessionExpired();
        void onSessionEnded();
        void onPresenterChanged();
        void onHostChanged();
    }

    public interface DocumentShareListener {
        void onPageSharingStopped();
        void onPageSharingSwitched();

        /**
         * x and y are the event's laser_px and laser_py values, passed on unchanged as longs.
         */
        void onLaserPointMoved(final String pageId, final long x, final long y);
        void onLaserPointCleared(final String pageId);

    }

    /**
     * For a MEET_TIMEOUT event, onReconnectingTimeout runs first and the session listener's
     * onSessionExpired, if that listener is set, runs right after it.
     */
    public interface ConnectionStateListener {
        void onDisconnected();
        void onReconnected();
        void onReconnectingTimeout();
    }

    /**
     * status is the event's status field read as an int; it is not interpreted here.
     */
    public interface RecordingListener {
        void onRecordingUpdated(final int status);
    }

    /**
     * Only stores the arguments; no request is sent until subscribeEvents is called.
     */
    public BoardEventSubscriber(final MxBinderSdk sdk, final String binderId) {
        SdkLogger.warn(TAG, "binderId = " + binderId + " this=" + this);
        this.sdk = sdk;
        this.binderId = binderId;
    }

    /**
     * A second call finds subscribeRequestId null and skips the unsubscribe. Because the listeners
     * are cleared afterwards, any later run of onSubscribed finds every listener null and drops
     * its events.
     */
    public void release() {
        SdkLogger.warn(TAG, "cleanup mReqIdSubscribed=" + this.subscribeRequestId);
        if (this.subscribeRequestId != null) {
            unsubscribeEvents();
        }
        this.audioConferenceListener        = null;
        this.documentStatusListener         = null;
        this.sessionListener                = null;
        this.connectionStateListener        = null;
        this.documentShareListener          = null;
        this.recordingListener              = null;
        this.videoConferenceListener        = null;
    }

    public void setSessionListener(final SessionListener listener) {
        this.sessionListener = listener;
    }

    public void setAudioConferenceListener(final AudioConferenceListener listener) {
        this.audioConferenceListener = listener;
    }

    public void setVideoConferenceListener(final VideoConferenceListener listener) {
        this.videoConferenceListener = listener;
    }

    public void setDocumentStatusListener(final DocumentStatusListener listener) {
        this.documentStatusListener = listener;
    }

    public void setDocumentShareListener(final DocumentShareListener listener) {
        SdkLogger.debug(TAG, "setOnDocumentShareEventCallback listener=" + listener);
        this.documentShareListener = listener;
    }

    public void setConnectionStateListener(ConnectionStateListener listener) {
        this.connectionStateListener = listener;
    }

    public void setRecordingListener(RecordingListener listener) {
        this.recordingListener = listener;
    }

    /**
     * Subscribes to the events of the board.
     */
    public void subscribeEvents() {
        SdkLogger.debug(TAG, "subscribeEvents this=" + this);
        JsonRequest req = new JsonRequest("SUBSCRIBE_BOARD");
        // One new random id per call keys both the listener registration and the request, so
        // replies for this subscription are routed by that id.
        this.subscribeRequestId = UUID.randomUUID().toString();
        req.setRequestId(this.subscribeRequestId);
        req.setObjectId(binderId);
        // The listener is registered before the request is sent, so it is already in place when
        // replies under this id come back.
        sdk.registerSubscribeListener(subscribeRequestId, new BoardSubscribeListener(this));
        sdk.sendLongRequest(req);
    }

    /**
     * Can also be called directly; because it clears subscribeRequestId, a later release will not
     * send a second unsubscribe.
     */
    public void unsubscribeEvents() {
        SdkLogger.warn(TAG, "unsubscribeEvents");
        // The registration under the old id is dropped before the unsubscribe request goes out.
        sdk.unregisterSubscribeListener(this.subscribeRequestId);
        this.subscribeRequestId = null;
        JsonRequest req = new JsonRequest("UNSUBSCRIBE_BOARD");
        // The unsubscribe request uses its own fresh id, not the subscription id, and its reply
        // goes to UnsubscribeResponseListener, which only logs it.
        String reqId = UUID.randomUUID().toString();
        req.setRequestId(reqId);
        req.setObjectId(binderId);
        sdk.sendRequest(req, new UnsubscribeResponseListener(this));
    }


    /**
     * Handles one chunk of pushed data. A response with a state key is treated only as a state
     * change, even if it also has an event key; otherwise every entry under event is dispatched. A
     * null response is logged and ignored.
     */
    void onSubscribed(JsonResponseData dataResp) {
        SdkLogger.debug(TAG, "onSubscribed dataResp = " + dataResp + " this=" + this);
        if (dataResp == null) {
            SdkLogger.error(TAG, "onSubscribed dataResp IS NULL!");
            return;
        }
        String eventName;
        if (dataResp.hasKey("state")) {
            String meetState = dataResp.stringValueWithKey("state");
            SdkLogger.debug(TAG, "onSubscribed meetState= " + meetState);
            // Only MEET_STATE_UPTODATE leads to a callback; the two board states produce none, and
            // any other state value is ignored.
            if ("BOARD_STATE_READY".equals(meetState)) {

                // no need to callback for this event
            } else if ("BOARD_STATE_UPTODATE".equals(meetState)) {

                SdkLogger.warn(TAG, "");

            } else if ("MEET_STATE_UPTODATE".equals(meetState)) {

                if (sessionListener != null) {
                    sessionListener.onSessionReady();
                }
            }
        } else if (dataResp.hasKey("event")) {
            // One response can carry several events; they are handled one after another in list
            // order, each independently of the rest.
            for (JsonResponseData data : dataResp.datasWithKey("event")) {
                eventName = data.stringValueWithKey("name");
                SdkLogger.debug(TAG, "onSubscribed eventName= " + eventName + " this=" + this);
                // A switch on a String throws NullPointerException when the name is null, so each
                // event entry is expected to carry a name.
                switch (eventName) {

                    // Unknown names land on default, which shares a break with the explicitly
                    // ignored names; its place at the top does not matter, because Java takes
                    // default only when no case matches.
                    default:
                    case "MEET_ANNOTATION_ENABLED":
                    case "MEET_ANNOTATION_DISABLED":
                    case "MEET_VIDEO_CONF_UPDATED":
                    case "MEET_VIDEO_CONF_ENDED":
                           break;

                    // 1. Audio Conference Events
                    case "MEET_AUDIO_CONF_STARTED":
                    {
                        if (this.audioConferenceListener != null) {
                            audioConferenceListener.onAudioConferenceStarted();
                        }
                    } break;
                    case "MEET_AUDIO_CONF_UPDATED":
                    {
                        if (this.audioConferenceListener != null) {
                            audioConferenceListener.onAudioConferenceUpdated();
                        }
                    } break;
                    case "MEET_AUDIO_CONF_ENDED":
                    {
                        if (this.audioConferenceListener != null) {
                            audioConferenceListener.onAudioConferenceEnded();
                        }
                    } break;
                    case "MEET_AUDIO_MUTED_BY_HOST": {
                        if (this.audioConferenceListener != null) {
                            audioConferenceListener.onAudioMutedByHost();
                        }
                    } break;

                    case "MEET_AUDIO_UNMUTED_BY_HOST": {
                        if (this.audioConferenceListener != null) {
                            audioConferenceListener.onAudioUnmutedByHost();
                        }
                    } break;
                    // 2. Video Conference Events
                    case "MEET_VIDEO_CONF_STARTED": {
                        if (this.videoConferenceListener != null) {
                            videoConferenceListener.onVideoConferenceStarted();
                        }
                    } break;

                    // 3. Document Conference Events
                    case "MEET_DS_CONF_STARTED":
                    {
                        if (documentStatusListener != null) {
                            documentStatusListener.onDocumentConfStarted();
                        }
                    } break;

                    case "MEET_DS_CONF_UPDATED":
                    {
                        if(documentStatusListener != null) {
                            documentStatusListener.onDocumentConfUpdated();
                        }
                    } break;

                    case "MEET_DS_CONF_ENDED":
                    {
                        if(documentStatusListener != null) {
                            documentStatusListener.onDocumentConfEnded();
                        }
                    } break;

                    case "MEET_DS_STATUS_UPDATED":
                    {
                        if(documentStatusListener != null) {
                            // The long status is narrowed to int, and the page id is read for
                            // every status even though only codes 0 and 10 pass it on.
                            int status = (int) data.longValueWithKey("status");
                            final String pageId = data.stringValueWithKey("page_id");

                            // For example, status 10 with page_id p calls onPageLoaded(p); any
                            // code other than 0, 10, 20 or 25 matches no case, so nothing is
                            // called.
                            switch (status) {
                                case 0: {
                                    documentStatusListener.onPageChanged(pageId);
                                } break;

                                case 10: {
                                    documentStatusListener.onPageLoaded(pageId);
                                } break;

                                case 20: {
                                    documentStatusListener.onDocumentSuspended();
                                } break;

                                case 25: {
                                    documentStatusListener.onDocumentClosed();
                                } break;
                            }
                        }
                    } break;

                    case "MEET_PAGE_SHARING_SWITCHED":
                    {
                        if (this.documentShareListener != null) {
                            this.documentShareListener.onPageSharingSwitched();
                        }
                    } break;

                    case "MEET_PAGE_SHARING_STOPPED":
                    {
                        if (this.documentShareListener != null) {
                            this.documentShareListener.onPageSharingStopped();
                        }

                        // to update the page current status
                        if (documentStatusListener != null) {
                            // Passing null here means every implementation of onPageChanged must
                            // accept a null page id.
                            documentStatusListener.onPageChanged(null);
                        }
                    } break;

                    // 4. Session related
                    case "MEET_ELAPSED_TIME":
                    {
                        // Read as an int and widened to long for the listener.
                        int timeInSeconds = data.intValueWithKey("elapsed_time");
                        if (sessionListener != null) {
                            sessionListener.onElapsedTime(timeInSeconds);
                        }
                    } break;

                    case "MEET_ENDED":
                    {
                        if (sessionListener != null) {
                            sessionListener.onSessionEnded();
                        }
                    } break;

                    // Each listener is checked separately, so the expiry still reaches the session
                    // listener when no connection listener is set.
                    case "MEET_TIMEOUT": {
                        if (connectionStateListener != null) {
                            connectionStateListener.onReconnectingTimeout();
                        }
                    }
                    // a timeout also expires the session
                    case "MEET_EXPIRED": {
                        if (sessionListener != null) {
                            sessionListener.onSessionExpired();
                        }
                    } break ;

                    case "MEET_RECORDING_UPDATE":
                    {
                        int status = data.intValueWithKey("status");
                        if (recordingListener != null) {
                            recordingListener.onRecordingUpdated(status);
                        }
                    } break;

                    // 5. To update the participants
                    case "MEET_PRESENTER_CHANGED":
                    {
                        if (sessionListener != null) {
                            sessionListener.onPresenterChanged();
                        }
                    } break;

                    case "MEET_HOST_CHANGED":
                    {
                        if (sessionListener != null) {
                            sessionListener.onHostChanged();
                        }
                    } break;

                    case "MEET_LASER_POINT_CLEARED":
                    {
                        if (this.documentShareListener != null) {
                            final String pageId = data.stringValueWithKey("page_id");
                            this.documentShareListener.onLaserPointCleared(pageId);
                        }
                    } break;

                    case "MEET_LASER_POINT_MOVED":
                    {
                        if (this.documentShareListener != null) {
                            final String pageId = data.stringValueWithKey("page_id");
                            // laser_px and laser_py are read only when a share listener is set;
                            // with none, the event is skipped without reading its fields.
                            final long x = data.longValueWithKey("laser_px");
                            final long y = data.longValueWithKey("laser_py");
                            this.documentShareListener.onLaserPointMoved(pageId, x, y);
                        }
                    } break;

                    // 8. others
                    //  disconnected, reconnected
                    case "MEET_DISCONNECTED": {
                        // Disconnect and reconnect events carry no data; any reconnect bookkeeping
                        // is left to the listener.
                        if (connectionStateListener != null) {
                            connectionStateListener.onDisconnected();
                        }

                    } break;

                    case "MEET_RECONNECTED": {
                        if (connectionStateListener != null) {
                            connectionStateListener.onReconnected();
                        }

                    } break;
                }
            }
        }

    }
}
