/*
 * Acts as the Android meeting session: it joins or starts a meeting through a MeetingController
 * and then lets the app attach one chat, VoIP, video, screen share and file-presenting provider
 * each. The controller is created and connected in the constructor, and it reports meeting,
 * participant and component events back to this object. Those events are passed on to the stored
 * OnSessionEventListener and fanned out to every provider in the components list. Most public
 * calls first require the main thread and a valid session (sessionValid, set only through
 * setSessionValid). They then either delegate to the controller or send a JsonRequest through the
 * SDK, whose result comes back through a callback object. cleanup resets providers, listeners and
 * the SDK reference.
 */
package com.belrazo.meetsdk.core;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belrazo.binder.content.RosterParticipant;
import com.belrazo.binder.meet.LiveSessionInteractorImpl;
import com.belrazo.binder.meet.MeetingController;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.annotation.FilePresentingProviderImpl;
import com.belrazo.meetsdk.chat.ChatProviderImpl;
import com.belrazo.meetsdk.error.SessionErrorImpl;
import com.belrazo.meetsdk.screenshare.ScreenShareManager;
import com.belrazo.meetsdk.video.VideoComponent;
import com.belrazo.meetsdk.voip.VoipManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as the meeting-event, participant and component listener for its own controller, so every
 * controller callback below runs against this instance's fields.
 */
public class SessionCoreImpl extends MxSession implements MeetingController.ComponentListener, MeetingController.MeetingEventListener, MeetingController.ParticipantListener, SessionApi {
    /**
     * Short tag shared by every local log line and every postServerLog call in this class.
     */
    static final String TAG = "m";
    /**
     * Created once in initSdk and set to null only by cleanup; most methods dereference it after
     * the sessionValid check, so calls after cleanup depend on that check failing first.
     */
    MeetingController sessionInteractor;
    VoipManager voipProvider;
    VideoComponent videoProvider;
    ScreenShareManager screenShareProvider;
    FilePresentingProviderImpl filePresentingProvider;
    ChatProviderImpl chatProvider;
    /**
     * Called from quitSession and endSession when no controller exists, from onSessionEnded unless
     * a local end is in progress, and from onSessionTimeout.
     */
    SessionReadyListener sessionEndHandler;
    private Context context;
    /**
     * Starts false and is changed only by setSessionValid and cleanup; while false, every join,
     * control and query method fails or returns an empty or default value.
     */
    private boolean sessionValid = false;
    private MxBinderSdk sdk;
    private OnSessionEventListener sessionListener;
    private SessionLifecycleListener presenterListener;
    /**
     * Holds every provider currently attached, so disconnect, reconnect and timeout events reach
     * each of them; each reset method removes its provider from here before cleaning it up.
     */
    private ArrayList<SessionComponent> components = new ArrayList<>();
    /**
     * Set just before a local leave or end request so that the controller's later onSessionEnded
     * does not notify the app listener or end handler a second time.
     */
    private boolean sessionEnding = false;

    /**
     * The context is kept for building the VoIP, video, screen share and file-presenting
     * providers.
     */
    public SessionCoreImpl(Context context, MxBinderSdk sdk) {
        SdkLogger.debug(TAG, "MxSessionCoreImpl context=" + context);
        this.context = context;
        initSdk(sdk);
    }

    /**
     * Builds a fresh controller, connects it to the SDK with this object as its event and
     * participant listener, and routes component changes to onComponentChanged.
     */
    private void initSdk(MxBinderSdk sdk) {
        SdkLogger.warn(TAG, "init sdk=" + sdk);
        this.sdk = sdk;
        this.sessionInteractor = new LiveSessionInteractorImpl();
        this.sessionInteractor.connect(sdk, this, this);
        this.sessionInteractor.setComponentListener(this);
    }

    /**
     * Marks the session invalid first, so public calls made during teardown fail with code 259
     * instead of using half-released state. After that it releases the controller, then resets and
     * forgets the providers, listeners and SDK.
     */
    public void cleanup() {
        logAtLevel(SdkLogger.LogLevel.DEBUG, "cleanup");
        sessionValid = false;
        if (sessionInteractor != null) {
            sessionInteractor.cleanup();
            sessionInteractor = null;
        }
        // Runs after the controller is nulled, so the postServerLog inside clearComponents falls
        // back to the local error log.
        clearComponents();
        components.clear();
        sessionListener = null;
        this.sessionEndHandler = null;
        sdk = null;
    }

    /**
     * Wraps the public parameters in BinderSessionParams and takes the same path as
     * joinWithConfig.
     */
    public void joinWithSessionParams(SessionApi.SessionParams params, @NonNull ApiCallback<String> callback, @NonNull OnSessionEventListener listener) {
        SdkLogger.warn(TAG, "joinSession with SessionConfig");
        joinWithConfig(new SessionApi.BinderSessionParams(params), callback, listener);
    }

    public void setSessionValid(boolean valid) {
        sessionValid = valid;
    }

    /**
     * Chooses among four controller calls. A non-empty sessionId joins that existing meeting.
     * Otherwise a non-empty meetBinderId starts a meeting in that binder, honouring
     * autoRecordEnabled. Otherwise a non-empty title starts one from a binder, with the title
     * passed as its binder argument. Failing all of these, an instant meeting starts. For example,
     * sessionId "" with meetBinderId "" and title "T" reaches startMeetFromBinder with "T".
     */
    public void joinWithConfig(SessionApi.BinderSessionParams config, ApiCallback<String> callback, OnSessionEventListener listener) {
        logAtLevel(SdkLogger.LogLevel.DEBUG, "joinSession config=" + config + " callback=" + callback);
        // Stored before any branch, so events raised while the start or join is in flight already
        // reach the listener.
        sessionListener = listener;
        if (TextUtils.isEmpty(config.sessionId)) {
            SdkLogger.debug(TAG, "joinSession(), start Meet");
            if (!TextUtils.isEmpty(config.meetBinderId)) {
                SdkLogger.debug(TAG, "joinSession(), in a binder, binderId=" + config.meetBinderId);
                sessionInteractor.startMeetInBinder(config.topic, config.meetBinderId, config.autoRecordEnabled, new SessionStartCallback(this, callback));
            } else if (!TextUtils.isEmpty(config.title)) {
                SdkLogger.debug(TAG, "joinSession(), in a binder, originalBinderId=" + config.title);
                sessionInteractor.startMeetFromBinder(config.topic, config.title, new SessionStartCallback(this, callback));
            } else {
                SdkLogger.debug(TAG, "joinSession(), instant Session");
                sessionInteractor.startMeet(config.topic, new StartMeetCallback(this, callback));
            }
        } else {
            SdkLogger.debug(TAG, "joinSession(), an existed session, sessionId=" + config.sessionId);
            sessionInteractor.joinMeet(config.sessionId, new JoinMeetCallback(this, callback));
        }
    }

    /**
     * Adds the chat component. Null arguments throw, an invalid session fails with 259, and an
     * existing chat provider fails with 1537. Otherwise a provider is created, registered and
     * asked to join; the result arrives through JoinChatCallback.
     */
    @Override
    public void joinChat(ChatProvider.OnChatEventListener listener, ApiCallback<ChatProvider> callback) throws Exception {
        MxSessionManager.checkMainThread();
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }
        if (!sessionValid) {
            callback.onFailed(SessionErrorImpl.createFromCode(259));
            SdkLogger.error(TAG, "Join chat failed because of invalid session");
            return;
        }
        // The provider field is assigned before the asynchronous join finishes, so a second
        // joinChat issued while the first is still pending also takes this branch.
        if (chatProvider != null) {
            callback.onFailed(SessionErrorImpl.createFromCode(1537));
            logAtLevel(SdkLogger.LogLevel.ERROR, "joinChat chat_already_in_progress");
            return;
        }
        logAtLevel(SdkLogger.LogLevel.DEBUG, "joinChat start");
        chatProvider = new ChatProviderImpl(sdk, sessionInteractor);
        components.add(chatProvider);
        // The quit listener lets the provider tell this object when chat ends, so the slot can be
        // reset and chat joined again.
        chatProvider.setQuitListener(new MeetingListenerAdapter(this));
        chatProvider.setOnChatEventListener(listener, new JoinChatCallback(this, callback));
    }

    /**
     * Adds VoIP audio with the same null, session and duplicate checks as joinChat; the duplicate
     * case fails with code 1026. The muted flag is copied into a VoipConfig and also given to
     * JoinAudioCallback.
     */
    @Override
    public void joinAudioWithVoip(boolean muted, VoipProvider.OnVoipEventListener listener, ApiCallback<VoipProvider> callback) throws Exception {
        MxSessionManager.checkMainThread();
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }
        if (!sessionValid) {
            callback.onFailed(SessionErrorImpl.createFromCode(259));
            SdkLogger.error(TAG, "Join audio with voip failed because of invalid session");
            return;
        }
        if (voipProvider != null) {
            callback.onFailed(SessionErrorImpl.createFromCode(1026));
            return;
        }
        logAtLevel(SdkLogger.LogLevel.DEBUG, "joinAudioWithVoip start");
        // Registration in components happens before init and join, so a disconnect that arrives
        // during the join already reaches this provider.
        voipProvider = new VoipManager(context);
        components.add(voipProvider);
        voipProvider.init(sdk, sessionInteractor);
        voipProvider.setListener(new VoipLeftListener(this));
        VoipManager.VoipConfig config = new VoipManager.VoipConfig();
        config.muted = muted;
        voipProvider.joinVoip(config, listener, new JoinAudioCallback(this, muted, callback));
    }

    /**
     * Adds video with the same sequence of checks; a second provider fails with code 1282. The
     * provider is set up with the SDK and controller before joinVideo is called.
     */
    @Override
    public void joinVideo(VideoProvider.OnVideoEventListener listener, ApiCallback<VideoProvider> callback) throws Exception {
        MxSessionManager.checkMainThread();
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }
        if (!sessionValid) {
            callback.onFailed(SessionErrorImpl.createFromCode(259));
            SdkLogger.error(TAG, "Join video failed because of invalid session");
            return;
        }
        if (videoProvider != null) {
            callback.onFailed(SessionErrorImpl.createFromCode(1282));
            return;
        }
        logAtLevel(SdkLogger.LogLevel.DEBUG, "joinVideo start");
        videoProvider = new VideoComponent(context);
        components.add(videoProvider);
        videoProvider.setup(sdk, sessionInteractor);
        videoProvider.setStateListener(new VideoLeftListener(this));
        videoProvider.joinVideo(listener, new JoinVideoCallback(this, callback));
    }

    /**
     * Starts sharing the local screen. It shares the screenShareProvider slot with
     * joinScreenShare, so either call blocks the other with code 514 until the provider is reset.
     */
    @Override
    public void startScreenShare(ScreenShareProvider.OnScreenShareEventListener listener, ApiCallback<ScreenShareProvider> callback) throws Exception {
        MxSessionManager.checkMainThread();
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while start component!");
        }
        if (!sessionValid) {
            callback.onFailed(SessionErrorImpl.createFromCode(259));
            SdkLogger.error(TAG, "Start screen share failed because of invalid session");
            return;
        }
        if (screenShareProvider != null) {
            callback.onFailed(SessionErrorImpl.createFromCode(514));
            return;
        }
        postServerLog(TAG, "startScreenShare create Provider");
        screenShareProvider = new ScreenShareManager(context, sdk, sessionInteractor);
        components.add(screenShareProvider);
        screenShareProvider.setDoneCallback(new ScreenShareStopCallback(this));
        // initComponent must run before startShare because the provider is constructed first and
        // then initialised.
        screenShareProvider.initComponent();
        screenShareProvider.startShare(listener, new StartScreenShareCallback(this, callback));
    }

    /**
     * Joins a screen share that someone else is presenting. The checks match startScreenShare, but
     * a different done listener is installed, so the two paths can react differently when sharing
     * stops.
     */
    @Override
    public void joinScreenShare(ScreenShareProvider.OnScreenShareEventListener listener, ApiCallback<ScreenShareProvider> callback) throws Exception {
        MxSessionManager.checkMainThread();
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }
        if (!sessionValid) {
            callback.onFailed(SessionErrorImpl.createFromCode(259));
            SdkLogger.error(TAG, "Join screen share failed because of invalid session");
            return;
        }
        if (screenShareProvider != null) {
            /*
             * Already started
             */
            callback.onFailed(SessionErrorImpl.createFromCode(514));
        } else {
            postServerLog(TAG, "joinScreenShare create Provider");
            screenShareProvider = new ScreenShareManager(context, sdk, sessionInteractor);
            components.add(screenShareProvider);
            screenShareProvider.setDoneCallback(new ScreenShareStoppedListener(this));
            screenShareProvider.initComponent();
            screenShareProvider.joinShare(listener, new JoinScreenShareCallback(this, callback));
        }
    }

    /**
     * Joins file presenting with the same checks; an existing provider fails with code 769. The
     * listener is logged before the null check, so a null listener still shows up in the log.
     */
    @Override
    public void joinFilePresenting(FilePresentingProvider.OnFilePresentingEventListener listener, ApiCallback<FilePresentingProvider> callback) throws Exception {
        MxSessionManager.checkMainThread();
        SdkLogger.debug(TAG, "joinFilePresenting listener=" + listener);
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }
        if (!sessionValid) {
            callback.onFailed(SessionErrorImpl.createFromCode(259));
            SdkLogger.error(TAG, "Join file presenting failed because of invalid session");
            return;
        }
        if (filePresentingProvider != null) {
            callback.onFailed(SessionErrorImpl.createFromCode(769));
        } else {
            filePresentingProvider = new FilePresentingProviderImpl(context, sdk, sessionInteractor);
            components.add(filePresentingProvider);
            filePresentingProvider.setPresentingListener(new FilePresentingStoppedListener(this));
            filePresentingProvider.init();
            filePresentingProvider.joinShare(listener, new JoinFilePresentingCallback(this, callback));
        }
    }

    /**
     * Sends a MUTE request for the given participants. checkMainThread returns true when the call
     * must stop, so the body runs only on the main thread. A null or empty list fails with code 2
     * before anything is sent.
     */
    @Override
    public void mutePeers(List<Participant> list, ApiCallback<Void> callback) {
        if (!checkMainThread("Mute peers failed because of not in main thread", callback)) {
            if (!sessionValid) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImpl.createFromCode(259));
                }
                SdkLogger.error(TAG, "Mute peers failed because of invalid session");
                return;
            }
            if ((list == null || list.size() == 0)) {
                SdkLogger.error(TAG, "Mute peers failed because of participant list is empty");
                if (callback != null) {
                    callback.onFailed(SessionErrorImpl.createFromCode(2));
                }
                return;
            }
            // The request is addressed to the controller's binder id and carries a random UUID as
            // its request id, so each call is a distinct request.
            JsonRequest request = new JsonRequest("MUTE");
            request.setObjectId(sessionInteractor.getBinderId());
            request.setRequestId(UUID.randomUUID().toString());
            List<String> participantIdList = new ArrayList<>();
            // Each Participant is cast to RosterParticipant to read its id; for two participants
            // the payload holds "roster_ids" with two ids, in list order.
            for (Participant roster : list) {
                participantIdList.add(((RosterParticipant) roster).getId());
            }
            request.addDataItem("roster_ids", participantIdList);
            sdk.sendRequest(request, new MutePeersListener(this, callback));
        }
    }

    /**
     * Same as mutePeers, but the request is UNMUTE and the result goes to UnmutePeersListener.
     */
    @Override
    public void unmutePeers(List<Participant> list, ApiCallback<Void> callback) {
        if (!checkMainThread("unmute peers failed because of not in main thread", callback)) {
            if (!sessionValid) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImpl.createFromCode(259));
                }
                SdkLogger.error(TAG, "unmute peers failed because of invalid session");
                return;
            }
            if ((list == null || list.size() == 0)) {
                SdkLogger.error(TAG, "Unmute peers failed because of invalid participant list");
                if (callback != null) {
                    callback.onFailed(SessionErrorImpl.createFromCode(2));
                }
                return;
            }
            JsonRequest request = new JsonRequest("UNMUTE");
            request.setObjectId(sessionInteractor.getBinderId());
            request.setRequestId(UUID.randomUUID().toString());
            List<String> participantIdList = new ArrayList<>();
            for (Participant roster : list) {
                participantIdList.add(((RosterParticipant) roster).getId());
            }
            request.addDataItem("roster_ids", participantIdList);
            sdk.sendRequest(request, new UnmutePeersListener(this, callback));
        }
    }

    /**
     * Mutes everyone with one MUTE_ALL request. No participant list is needed, so only the thread
     * and session checks apply.
     */
    @Override
    public void muteAllPeers(ApiCallback<Void> callback) {
        if (!checkMainThread("mute all peers failed because of not in main thread", callback)) {
            SdkLogger.debug(TAG, "muteOthers()");
            if (!sessionValid) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImpl.createFromCode(259));
                }
                SdkLogger.error(TAG, "Mute all failed because of invalid session");
                return;
            }
            JsonRequest request = new JsonRequest("MUTE_ALL");
            request.setObjectId(sessionInteractor.getBinderId());
            request.setRequestId(UUID.randomUUID().toString());
            sdk.sendRequest(request, new MuteAllPeersListener(this, callback));
        }
    }

    /**
     * Sends ROSTER_SET_TAG for a single participant. The object id comes from the participant
     * itself rather than from the controller's binder id, the item id is the participant id, and
     * the tag is sent as decimal text, so 3 becomes "3".
     */
    @Override
    public void setParticipantTag(Participant participant, int tag, ApiCallback<Void> callback) {
        if (!checkMainThread("setParticipantTag failed because of not in main thread", callback)) {
            if (!sessionValid) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImpl.createFromCode(259));
                }
                SdkLogger.error(TAG, "set participant tag failed because of invalid session");
                return;
            }
            if (participant == null) {
                SdkLogger.error(TAG, "set participant tag failed because of null participant");
                if (callback != null) {
                    callback.onFailed(SessionErrorImpl.createFromCode(2));
                }
                return;
            }
            JsonRequest request = new JsonRequest("ROSTER_SET_TAG");
            request.setRequestId(UUID.randomUUID().toString());
            request.setObjectId(((RosterParticipant) participant).getObjectId());
            request.setItemId(((RosterParticipant) participant).getId());
            request.addDataItem("tag", String.valueOf(tag));
            sdk.sendRequest(request, new SetRecordingStateCallback(this, callback));
        }
    }

    /**
     * Checks the thread, the session and then the current recording state in that order, failing
     * with code 5, 259 or 1793.
     */
    @Override
    public void startRecording(ApiCallback<String> callback) {
        if (!MxSessionManager.isMainThread()) {
            if (callback != null)
                callback.onFailed(SessionErrorImpl.createFromCode(5));
            SdkLogger.error(TAG, "startRecording failed not in main thread");
        } else if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImpl.createFromCode(259));
            }
            SdkLogger.error(TAG, "Start recording failed because of invalid session");
        } else {
            SdkLogger.warn(TAG, "startRecording callback=" + callback);
            // Because fromValue maps any unknown value to STOPPED, an unrecognised status from the
            // controller still allows a start; 10, 20 or 30 fail with 1793.
            if (RecordingState.fromValue(sessionInteractor.getRecordingStatus()) != RecordingState.STOPPED) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImpl.createFromCode(1793));
                }
                return;
            }
            sendRecordingState(RecordingState.STARTED, new RecordingStartCallback(this, callback));
        }
    }

    /**
     * Unlike startRecording, pause does not read the current recording state before sending PAUSED
     * (value 20).
     */
    @Override
    public void pauseRecording(ApiCallback<Void> callback) {
        if (!checkMainThread("pauseRecording failed because of not in main thread", callback)) {
            if (!sessionValid) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImpl.createFromCode(259));
                }
                SdkLogger.error(TAG, "Pause recording failed because of invalid session");
                return;
            }
            SdkLogger.warn(TAG, "pauseRecording callback=" + callback);
            sendRecordingState(RecordingState.PAUSED, callback);
        }
    }

    /**
     * Sends RESUMED (value 30) under the same checks as pauseRecording, again without reading the
     * current state.
     */
    @Override
    public void resumeRecording(ApiCallback<Void> callback) {
        if (!checkMainThread("resumeRecording failed because of not in main thread", callback)) {
            if (!sessionValid) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImpl.createFromCode(259));
                }
                SdkLogger.error(TAG, "Resume recording failed because of invalid session");
                return;
            }
            SdkLogger.warn(TAG, "resumeRecording callback=" + callback);
            sendRecordingState(RecordingState.RESUMED, callback);
        }
    }

    /**
     * Builds SET_RECORDING_STATE for the session binder with the enum's numeric value, so PAUSED
     * is sent as 20. The caller's callback is wrapped in SetRecordingStateCallback.
     */
    private void sendRecordingState(RecordingState state, ApiCallback<Void> callback) {
        JsonRequest request = new JsonRequest("SET_RECORDING_STATE");
        request.setObjectId(sessionInteractor.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("state", state.getValue());
        sdk.sendRequest(request, new SetRecordingStateCallback(this, callback));
    }

    /**
     * Leaves the meeting for this user only. With a controller present the flag is raised and
     * leaveMeet is asked to finish through LeaveSessionCallback. Without one, the end handler and
     * the callback are completed at once with null.
     */
    @Override
    public void quitSession(ApiCallback<Void> callback) {
        if (!checkMainThread("quitSession failed because of not in main thread", callback)) {
            if (!sessionValid) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImpl.createFromCode(259));
                }
                SdkLogger.error(TAG, "Quit session failed because of invalid session");
                return;
            }
            SdkLogger.warn(TAG, "quitSession callback=" + callback);
            if (sessionInteractor != null) {
                postServerLog(TAG, "quitSession callback=" + callback);
                // Must be set before leaveMeet, because the controller may report onSessionEnded
                // before this call returns.
                sessionEnding = true;
                sessionInteractor.leaveMeet(new LeaveSessionCallback(this, callback));
            } else {
                if (sessionEndHandler != null) sessionEndHandler.onReady();
                if (callback != null) callback.onCompleted(null);
                SdkLogger.warn(TAG, "quitSession, session isn't in progress, don't leave session!");
            }
        }
    }

    /**
     * Ends the meeting for everyone through endSession, once the thread and session checks pass.
     */
    @Override
    public void forceEndSession(@NonNull ApiCallback<Void> callback) {
        if (!checkMainThread("forceEndSession failed because of not in main thread", callback)) {
            if (!sessionValid) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImpl.createFromCode(259));
                }
                SdkLogger.error(TAG, "Force end session failed because of invalid session");
                return;
            }
            SdkLogger.debug(TAG, "forceEndSession start");
            endSession(callback);
        }
    }

    /**
     * Formats the three fixed parts as "3.0.3".
     */
    @Override
    public String getVersion() {
        return String.format("%d.%d.%d", 3, 0, 3);
    }

    /**
     * Mirrors quitSession, but calls endMeet and uses LeaveSessionNoCleanupCallback; without a
     * controller it completes the handler and callback immediately.
     */
    private void endSession(ApiCallback<Void> callback) {
        if (sessionInteractor != null) {
            postServerLog(TAG, "endSession callback=" + callback);
            sessionEnding = true;
            sessionInteractor.endMeet(new LeaveSessionNoCleanupCallback(this, callback));
        } else {
            if (sessionEndHandler != null)
                sessionEndHandler.onReady();
            if (callback != null)
                callback.onCompleted(null);
            SdkLogger.warn(TAG, "endSession, session isn't in progress!");
        }
    }

    public void setSessionEndHandler(SessionApi.SessionReadyListener handler) {
        sessionEndHandler = handler;
    }

    /**
     * Returns an empty string while the session is invalid, but null when the session is valid and
     * no controller exists.
     */
    @Override
    public String getSessionId() {
        if (!sessionValid) {
            SdkLogger.error(TAG, "Get Session Id failed because of invalid session");
            return new String();
        }

        if (sessionInteractor != null) {
            return sessionInteractor.getSessionId();
        }
        return null;
    }

    /**
     * Off the main thread this returns null, for an invalid session an empty list, and otherwise
     * the controller's list, or null if no controller is set.
     */
    @Override
    public List<Participant> getParticipants() {
        if (checkMainThread("forceEndSession failed because of not in main thread", null)) {
            return null;
        }
        if (!sessionValid) {
            SdkLogger.error(TAG, "Get participants failed because of invalid session");
            return new ArrayList<>();
        }

        if (sessionInteractor != null) {
            return sessionInteractor.getParticipants();
        }
        return null;
    }

    /**
     * Returns null both for an invalid session and for a missing controller, so callers cannot
     * tell the two apart.
     */
    @Override
    public Participant getMyself() {
        if (!sessionValid) {
            SdkLogger.error(TAG, "Get myself failed because of invalid session");
            return null;
        }

        if (sessionInteractor != null) {
            return sessionInteractor.getMyself();
        }
        return null;
    }

    /**
     * Reads state from the controller, not from the local provider fields, so a component started
     * by another participant can still report true.
     */
    @Override
    public boolean isComponentStarted(ComponentType type) {
        if (!sessionValid) {
            SdkLogger.error(TAG, "Get component status because of invalid session");
            return false;
        }

        if (sessionInteractor != null) {
            boolean isStarted = false;
            switch (type) {
                case Audio:
                    isStarted = sessionInteractor.isAudioStarted();
                    break;
                case Chat:
                    isStarted = sessionInteractor.isChatStarted();
                    break;
                case Video:
                    // The video case asks whether video is enabled rather than started.
                    isStarted = sessionInteractor.isVideoEnabled();
                    break;
                case ScreenShare:
                    isStarted = sessionInteractor.isScreenSharing();
                    break;
                case FilePresenting:
                    isStarted = sessionInteractor.isFileSharing();
                    break;
            }
            return isStarted;
        }
        return false;
    }

    /**
     * Maps the controller's raw status through toRecordingStatus; an invalid session or missing
     * controller gives None.
     */
    @Override
    public RecordingStatus getRecordingStatus() {
        if (!sessionValid) {
            SdkLogger.error(TAG, "Get recording status failed because of invalid session");
            return RecordingStatus.None;
        }

        if (sessionInteractor != null) {
            return toRecordingStatus(sessionInteractor.getRecordingStatus());
        }
        return RecordingStatus.None;
    }

    /**
     * Reads the binder property "telephone_numbers" as a JSON array of two parallel arrays. Index
     * i of the first supplies the number and index i of the second the location. For example
     * [["a","b"],["x","y"]] yields two entries: a with x, and b with y.
     */
    @Override
    public List<PhoneNumberInfo> getTelephonyCallinNumbers() {
        if (!sessionValid) {
            SdkLogger.error(TAG, "Get phone number info failed because of invalid session");
            return new ArrayList<>();
        }

        List<PhoneNumberInfo> phoneNumberInfoList = new ArrayList<>();
        if (sessionInteractor == null) {
            SdkLogger.error(TAG, "getNumbersInfo: the mLiveSession is invalid!");
            return phoneNumberInfoList;
        }

        String jsonStringPhoneNumbers = sdk.getPropertyStringValue(sessionInteractor.getBinderId(), null, "telephone_numbers");
        SdkLogger.debug(TAG, "jsonStringPhoneNumbers = " + jsonStringPhoneNumbers);
        // An empty property string gives an empty list without any parsing.
        if (jsonStringPhoneNumbers.length() > 0) {
            try {
                JSONArray jsonArrayPhoneNumbers = new JSONArray(jsonStringPhoneNumbers);
                // A top-level array with fewer than two elements yields no entries.
                if (jsonArrayPhoneNumbers.length() > 1) {
                    JSONArray jsonArrayLocationPhone = (JSONArray) jsonArrayPhoneNumbers.get(0);
                    JSONArray jsonArrayCountryPhone = (JSONArray) jsonArrayPhoneNumbers.get(1);
                    // Mismatched lengths drop every entry rather than pairing only part of them.
                    if (jsonArrayLocationPhone.length() == jsonArrayCountryPhone.length()) {
                        for (int i = 0; i < jsonArrayLocationPhone.length(); i++) {
                            MxSession.PhoneNumberInfo phoneNumberInfo = new MxSession.PhoneNumberInfo();
                            phoneNumberInfo.number = jsonArrayLocationPhone.getString(i);
                            phoneNumberInfo.location = jsonArrayCountryPhone.getString(i);

                            phoneNumberInfoList.add(phoneNumberInfo);
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse failure is logged and whatever entries were already added are still
                // returned.
                e.printStackTrace();
                SdkLogger.error(TAG, "getNumbersInfo: the mLiveSession is invalid!");
            }
        }
        return phoneNumberInfoList;
    }

    /**
     * Returns the current provider, or null when no screen share is attached; the value is logged
     * on each call.
     */
    public ScreenShareManager getScreenShareProvider() {
        SdkLogger.debug(TAG, "getScreenShareProvider mSShareProvider=" + screenShareProvider);
        return screenShareProvider;
    }

    public FilePresentingProviderImpl getFilePresentingProvider() {
        return filePresentingProvider;
    }

    /**
     * Elapsed time is only sent to the server log and not passed to the app listener.
     */
    @Override
    public void onElapsedTimeChanged(long timeInSeconds) {
        postServerLog(TAG, "onSessionTimeElapsed timeInSeconds=" + timeInSeconds);
    }

    /**
     * Called by the controller when the meeting ends.
     */
    @Override
    public void onSessionEnded() {
        SdkLogger.warn(TAG, "onSessionEnded");
        postServerLog(TAG, "onSessionEnded ");
        // After a local quitSession or endSession, the app listener and end handler are skipped
        // here, so a locally started end does not notify them a second time.
        if (!sessionEnding) {
            if (sessionListener != null) {
                sessionListener.onSessionEnded(this);
            }
            if (sessionEndHandler != null) {
                sessionEndHandler.onReady();
            }
        }
    }

    @Override
    public void onSessionExpired() {
        SdkLogger.warn(TAG, "onSessionExpired");
        postServerLog(TAG, "onSessionExpired ");
    }

    /**
     * Tells the app that reconnection has begun and then tells each attached provider, in the
     * order they were joined.
     */
    @Override
    public void onSessionDisconnected() {
        postServerLog(TAG, "onSessionDisconnected ");
        if (sessionListener != null) {
            sessionListener.onSessionStartReconnecting(this);
        }
        for (SessionComponent component : components) {
            component.onDisconnected();
        }
    }

    /**
     * Same order as on disconnect: first the app listener, then each provider.
     */
    @Override
    public void onSessionReconnected() {
        postServerLog(TAG, "onSessionReconnected ");
        if (sessionListener != null) {
            sessionListener.onSessionReconnected(this);
        }
        for (SessionComponent component : components) {
            component.onReconnected();
        }
    }

    /**
     * Notifies the listener and providers like a disconnect and then also fires the end handler.
     * Unlike onSessionEnded, it does not check sessionEnding.
     */
    @Override
    public void onSessionTimeout() {
        postServerLog(TAG, "onSessionReconnectingTimeout ");
        if (sessionListener != null) {
            sessionListener.onSessionReconnectTimeout(this);
        }
        for (SessionComponent component : components) {
            component.onReconnectTimeout();
        }
        if (sessionEndHandler != null) {
            sessionEndHandler.onReady();
        }
    }

    /**
     * Converts the raw controller value before reporting it, so the app only ever sees None,
     * Started or Paused.
     */
    @Override
    public void onRecordingStatusChanged(int recordingStatus) {
        postServerLog(TAG, "onSessionRecordStateChanged state=" + recordingStatus);
        if (sessionListener != null) {
            sessionListener.onRecordingStatusChanged(this, toRecordingStatus(recordingStatus));
        }
    }

    /**
     * 0 maps to None, 10 and 30 map to Started, and 20 maps to Paused. Any other number becomes
     * STOPPED in fromValue and so also maps to None.
     */
    private RecordingStatus toRecordingStatus(int status) {
        if (RecordingState.fromValue(status) == RecordingState.STOPPED) {
            return RecordingStatus.None;
        } else if (RecordingState.fromValue(status) == RecordingState.RESUMED || RecordingState.fromValue(status) == RecordingState.STARTED) {
            return RecordingStatus.Started;
        } else if (RecordingState.fromValue(status) == RecordingState.PAUSED) {
            return RecordingStatus.Paused;
        } else {
            return RecordingStatus.None;
        }
    }

    /**
     * Forwards to presenterListener.onStarted when a lifecycle listener is set.
     */
    @Override
    public void onPresenterAssigned() {
        postServerLog(TAG, "onPresenterChanged ");
        if (presenterListener != null) {
            presenterListener.onStarted();
        }
    }

    /**
     * Forwards to presenterListener.onStopped; both this and onPresenterAssigned log the same
     * server message.
     */
    @Override
    public void onHostAssigned() {
        postServerLog(TAG, "onPresenterChanged ");
        if (presenterListener != null) {
            presenterListener.onStopped();
        }
    }

    /**
     * Resets video, chat, VoIP, screen share and file presenting in that fixed order; each reset
     * is a no-op when its provider is null.
     */
    private void clearComponents() {
        SdkLogger.warn(TAG, "clearComponentsBeforeFinish");
        postServerLog(TAG, "clearComponentsBeforeFinish ");
        resetVideoProvider();
        resetChatProvider();
        resetVoipProvider();
        resetScreenShareProvider();
        resetFilePresentingProvider();
    }

    /**
     * Participant events are logged to the server and then forwarded unchanged to the app
     * listener, if one is set.
     */
    @Override
    public void onParticipantJoined(Participant participant) {
        postServerLog(TAG, "onRosterEnter participant=" + participant);
        if (sessionListener != null) {
            sessionListener.onParticipantJoined(this, participant);
        }
    }

    @Override
    public void onParticipantUpdated(Participant participant) {
        postServerLog(TAG, "onRosterUpdate participant=" + participant);
        if (sessionListener != null) {
            sessionListener.onParticipantUpdated(this, participant);
        }
    }

    @Override
    public void onParticipantLeft(Participant participant) {
        postServerLog(TAG, "onRosterLeft participant=" + participant);
        if (sessionListener != null) {
            sessionListener.onParticipantLeft(this, participant);
        }
    }

    /**
     * Exposes the controller itself; after cleanup this returns null.
     */
    @Override
    public MeetingController getSession() {
        return sessionInteractor;
    }

    /**
     * Sends the message to the server through the controller; with no controller it logs a local
     * error instead of throwing.
     */
    public void postServerLog(String tag, String msg) {
        if (sessionInteractor != null) {
            sessionInteractor.log(tag, msg);
        } else {
            SdkLogger.error(TAG, "postServerLog fail to post server log because of mLiveSessionInteractor is null!");
        }
    }

    /**
     * Removes the provider from components before its cleanup, so a reconnect fan-out never
     * reaches a released provider. Nulling the field afterwards lets joinAudioWithVoip create a
     * new one.
     */
    final void resetVoipProvider() {
        SdkLogger.warn(TAG, "resetVoipProvider mAudioProvider=" + voipProvider);
        if (voipProvider != null) {
            components.remove(voipProvider);
            voipProvider.cleanup();
            voipProvider = null;
        }
    }

    final void resetChatProvider() {
        if (chatProvider != null) {
            components.remove(chatProvider);
            chatProvider.cleanup();
            chatProvider = null;
        }
    }

    final void resetVideoProvider() {
        SdkLogger.debug(TAG, "resetVideoProvider mVideoProvider=" + videoProvider);
        if (videoProvider != null) {
            components.remove(videoProvider);
            videoProvider.cleanup();
            videoProvider = null;
        }
    }

    final void resetScreenShareProvider() {
        SdkLogger.debug(TAG, "resetScreenShareProvider mSShareProvider=" + screenShareProvider);
        if (screenShareProvider != null) {
            components.remove(screenShareProvider);
            screenShareProvider.cleanup();
            screenShareProvider = null;
        }
    }

    final void resetFilePresentingProvider() {
        SdkLogger.debug(TAG, "resetFileShareProvider mFilePresentingProvider=" + filePresentingProvider);
        if (filePresentingProvider != null) {
            components.remove(filePresentingProvider);
            filePresentingProvider.cleanup();
            filePresentingProvider = null;
        }
    }

    /**
     * For example, if the app joined video here, a Video change finds videoProvider non-null and
     * is not reported. A Video change arriving with no local provider is reported as
     * onComponentStarted.
     */
    @Override
    public void onComponentChanged(ComponentType type) {
        // Only report components that were not joined through a local provider
        boolean isStart = false;
        switch (type) {
            case Audio:
                if (voipProvider == null) {
                    isStart = true;
                }
                break;
            case Chat:
                if (chatProvider == null) {
                    isStart = true;
                }
                break;
            case Video:
                if (videoProvider == null) {
                    isStart = true;
                }
                break;
            case ScreenShare:
                if (screenShareProvider == null) {
                    isStart = true;
                }
                break;
            case FilePresenting:
                if (filePresentingProvider == null) {
                    isStart = true;
                }
                break;
        }
        // The listener is also called for a component that has stopped, because only the local
        // provider field is checked here.
        if (sessionListener != null && isStart) {
            sessionListener.onComponentStarted(this, type);
        }
    }

    /**
     * Returns true when the caller must abort. In that case the callback, if any, fails with code
     * 5 and the message is logged, so callers write if (!checkMainThread(...)) around their body.
     */
    private boolean checkMainThread(String errorMessage, ApiCallback<Void> callback) {
        if (!MxSessionManager.isMainThread()) {
            if (callback != null)
                callback.onFailed(SessionErrorImpl.createFromCode(5));
            SdkLogger.error(TAG, errorMessage);
            return true;
        }
        return false;
    }

    /**
     * Every message goes to the server log first and is then written locally at the chosen level.
     */
    void logAtLevel(SdkLogger.LogLevel level, String message) {
        postServerLog(TAG, message);
        switch (level) {
            case ERROR:
                SdkLogger.error(TAG, message);
                break;
            case WARN:
                SdkLogger.warn(TAG, message);
                break;
            case DEBUG:
                SdkLogger.debug(TAG, message);
                break;
            case INFO:
                SdkLogger.info(TAG, message);
                break;
        }
    }

    /**
     * The numbers are the raw recording values exchanged with the controller and in
     * SET_RECORDING_STATE requests.
     */
    public enum RecordingState {
        STOPPED(0), STARTED(10), PAUSED(20), RESUMED(30);
        final int value;

        RecordingState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Scans the four constants in order; an unmatched value such as 15 returns STOPPED rather
         * than null.
         */
        public static RecordingState fromValue(int value) {
            for (RecordingState e : RecordingState.values()) {
                if (e.getValue() == value) return e;
            }
            return STOPPED;
        }
    }
}
