/*
 * The public face of a meet session. The static methods only pass their calls to the
 * MxSessionManager singleton. A successful join hands an MxSession to the callback's onCompleted,
 * and that object then joins each component: chat, VoIP audio, video, screen share and file
 * presenting. Each component arrives as a provider through its own callback. Session-wide changes
 * reach the OnSessionEventListener given at join.
 */
package com.belrazo.meetsdk;

import android.app.Application;

import com.belrazo.meetsdk.core.MxSessionManager;

import java.util.List;

/**
 * A joined meet session and the SDK's entry points for joining one.
 */
public abstract class MxSession {

    /**
     * Any exception from the manager's initialize reaches the caller.
     */
    public static void initialize(Application app) throws Exception {
        MxSessionManager.getInstance().initialize(app);
    }

    /**
     * Joins with client credentials, an org id and a unique user id; the callback gets the session
     * or a SessionError.
     */
    public static void joinSessionWithUniqueId(String sessionId, String clientId, String clientSecret, String orgId, String uniqueId, String domain,
                                               OnSessionEventListener listener, ApiCallback<MxSession> callback) {
        MxSessionManager.getInstance().joinWithUniqueId(sessionId, clientId, clientSecret, orgId, uniqueId, domain, listener, callback);
    }

    /**
     * Joins without a user identity, needing only the session id and domain.
     */
    public static void joinSessionAsAnonymousUser(String sessionId, String domain, OnSessionEventListener listener, ApiCallback<MxSession> callback) {
        MxSessionManager.getInstance().joinSessionAsAnonymousUser(sessionId, domain, listener, callback);
    }

    /**
     * The component joins declare throws Exception, so a caller must handle a failure thrown at
     * once as well as onFailed.
     */
    public abstract void joinChat(ChatProvider.OnChatEventListener listener, ApiCallback<ChatProvider> callback) throws Exception;

    public abstract void joinAudioWithVoip(boolean muted, VoipProvider.OnVoipEventListener listener, ApiCallback<VoipProvider> callback) throws Exception;

    public abstract void joinVideo(VideoProvider.OnVideoEventListener listener, ApiCallback<VideoProvider> callback) throws Exception;

    public abstract void startScreenShare(ScreenShareProvider.OnScreenShareEventListener listener, ApiCallback<ScreenShareProvider> callback) throws Exception;

    public abstract void joinScreenShare(ScreenShareProvider.OnScreenShareEventListener listener, ApiCallback<ScreenShareProvider> callback) throws Exception;

    public abstract void joinFilePresenting(FilePresentingProvider.OnFilePresentingEventListener listener, ApiCallback<FilePresentingProvider> callback) throws Exception;

    /**
     * Mute and unmute act on a list of participants, while muteAllPeers needs no list.
     */
    public abstract void mutePeers(List<Participant> list, ApiCallback<Void> callback);

    public abstract void unmutePeers(List<Participant> list, ApiCallback<Void> callback);

    public abstract void muteAllPeers(ApiCallback<Void> callback);

    /**
     * The int tag set here is what Participant.getTag returns.
     */
    public abstract void setParticipantTag(Participant participant, int tag, ApiCallback<Void> callback);

    /**
     * Unlike pause and resume, starting a recording yields a String result.
     */
    public abstract void startRecording(ApiCallback<String> callback);

    public abstract void pauseRecording(ApiCallback<Void> callback);

    public abstract void resumeRecording(ApiCallback<Void> callback);

    public abstract void quitSession(ApiCallback<Void> callback);

    public abstract void forceEndSession(ApiCallback<Void> callback);

    public abstract String getVersion();

    public abstract String getSessionId();

    public abstract List<Participant> getParticipants();

    public abstract Participant getMyself();

    /**
     * Asks about one ComponentType, the same values that onComponentStarted reports.
     */
    public abstract boolean isComponentStarted(ComponentType type);

    public abstract RecordingStatus getRecordingStatus();

    public abstract List<PhoneNumberInfo> getTelephonyCallinNumbers();

    /**
     * Reports reconnect start, success and timeout, recording status, participants joining,
     * leaving or changing, a component starting, and the end of the session.
     */
    public interface OnSessionEventListener {
        void onSessionStartReconnecting(MxSession session);

        void onSessionReconnected(MxSession session);

        void onSessionReconnectTimeout(MxSession session);

        void onRecordingStatusChanged(MxSession session, RecordingStatus status);

        void onParticipantJoined(MxSession session, Participant participant);

        void onParticipantLeft(MxSession session, Participant participant);

        void onParticipantUpdated(MxSession session, Participant participant);

        void onComponentStarted(MxSession session, ComponentType type);

        void onSessionEnded(MxSession session);
    }

    public enum ComponentType {Audio, Chat, FilePresenting, ScreenShare, Video}

    /**
     * The values returned by getRecordingStatus and passed to onRecordingStatusChanged.
     */
    public enum RecordingStatus {None, Started, Paused}

    /**
     * A holder with public fields for one call-in number and its location, as listed by
     * getTelephonyCallinNumbers.
     */
    public static class PhoneNumberInfo {
        public String number;
        public String location;
    }
}
