/*
 * Declares the contract of a live meeting: lifecycle, meeting and session controls, participant
 * lookups, screen and document sharing, and the listener interfaces the caller supplies.
 * Asynchronous operations report through ApiCallbacks.ResultCallback, whose onSuccess carries the
 * typed result and whose onError carries an int code and a description. The state queries take no
 * callback and return their value directly.
 */
package com.belrazo.binder.meet;

import com.belrazo.binder.content.Document;
import com.belrazo.binder.content.EntityBase;
import com.belrazo.binder.content.Page;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.screenshare.ScreenShareComponent;

import java.util.List;

public interface MeetingController extends ApiCallbacks {
    //Lifecycle
    void connect(MxBinderSdk sdk,
                 MeetingEventListener meetingEventListener,
                 ParticipantListener participantListener);
    //Meeting Controls
    void setDesktopShareStatus(ScreenShareComponent.ShareState shareState, ResultCallback<Void> callback);
    /**
     * Returned as a plain int, the same form as the status passed to onRecordingStatusChanged.
     */
    int getRecordingStatus();
    boolean isAudioStarted();
    boolean isFileSharing();
    boolean isPresenter();

    void endMeet(ResultCallback<Boolean> callback);
    void leaveMeet(ResultCallback<Boolean> callback);
    void becomePresenter(ResultCallback<Boolean> callback);

    //Session Controls
    void cleanup();
    String getBinderId();
    String getSessionId();
    void startMeet(String topic, ResultCallback<String> callback);
    void log(String tag, String message);
    void fetchRecordingUrl(ResultCallback<String> callback);


    // Participants
    List<Participant> getParticipants();
    /**
     * Two lookup keys are offered: a long ssrc here and a String user id on the next method.
     */
    Participant getParticipantBySsrc(long ssrc);
    Participant getParticipantByUserId(String userId);
    Participant getMyself();

    //ScreenShare Controls
    void stopSharing(ResultCallback<Void> callback);
    boolean isScreenSharing();
    boolean isChatStarted();

    //Document Controls
    boolean isVideoEnabled();
    /**
     * Pages come back as the general EntityBase type, while getPageById and getSharingPage return
     * Page.
     */
    List<EntityBase> getPages();
    /**
     * Starts a meet from the binder originalBinderId.
     */
    void startMeetFromBinder(String topic, String originalBinderId, ResultCallback<String> callback);
    /**
     * Unlike startMeetFromBinder, this variant takes an autoRecording flag.
     */
    void startMeetInBinder(String topic, String meetBinderId, boolean autoRecording,
                        ResultCallback<String> callback);
    Page getPageById(String id);
    void switchPage(String pageId, ResultCallback<Void> callback);
    void joinMeet(String meetKey, ResultCallback<String> callback);
    Page getSharingPage();

    void stopScreenSharing(ResultCallback<Void> callback);
    void deleteFiles(ResultCallback<Void> callback);
    /**
     * setContentListener has a matching removeContentListener, but the component listener has no
     * remove counterpart in this interface.
     */
    void setComponentListener(ComponentListener listener);
    void setContentListener(ContentListener listener);
    void removeContentListener(ContentListener listener);

    interface ContentListener {
        void onFileAdded(Document doc);
        void onPageAdded(Page page);
        void onFileRemoved(Document doc);
        void onPageRemoved(Page page);
    }

    interface ComponentListener {
        void onComponentChanged(MxSession.ComponentType type);
    }

    /**
     * Presenter and host callbacks carry no argument; the current holder is read back through
     * the participant lookups.
     */
    interface ParticipantListener {
        void onParticipantJoined(Participant participant);
        void onParticipantLeft(Participant participant);
        void onParticipantUpdated(Participant participant);
        void onPresenterAssigned();
        void onHostAssigned();
    }

    /**
     * Its method names match the calls that this package's adapters make on the owner's
     * sessionListener, such as onSessionDisconnected and onElapsedTimeChanged.
     */
    interface MeetingEventListener {
        void onSessionExpired();
        void onRecordingStatusChanged(int status);
        void onElapsedTimeChanged(long seconds);
        void onSessionDisconnected();
        void onSessionReconnected();
        void onSessionTimeout();
        void onSessionEnded();
    }

}
