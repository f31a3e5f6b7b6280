/*
 * Implements MeetingController by turning each meeting action into a JsonRequest sent through the
 * MxBinderSdk given to connect, with a response-listener object that is handed this instance and
 * the caller's callback. parseAndSubscribeSession takes board_id and meet_key from a response,
 * which most later requests and property reads depend on, then subscribes to board events and the
 * comment list. Rosters and files are subscribed separately through long requests whose ids are
 * kept so they can be unregistered. Roster pushes keep the participants map, and file pushes keep
 * the files, pagesById and pages collections; both forward changes to the roster, content and
 * component listeners. Presenter, sharing and recording state are read from SDK properties keyed
 * by the binder id on each call, not cached.
 */
package com.belrazo.binder.meet;

import com.belrazo.binder.content.Document;
import com.belrazo.binder.content.EntityBase;
import com.belrazo.binder.content.Note;
import com.belrazo.binder.content.Page;
import com.belrazo.binder.content.RosterParticipant;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.core.SdkLogger;
import com.belrazo.meetsdk.screenshare.ScreenShareComponent.ShareState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveSessionInteractorImpl implements MeetingController {

    /**
     * Tag passed to every SdkLogger call and log entry made by this class.
     */
    final static String TAG = "n";

    /**
     * Meet data =============================================
     */
    // meet params
    private MxBinderSdk sdk;
    /**
     * Meet key set by parseAndSubscribeSession; leaveMeet and endMeet send it as meet_key and send
     * nothing while it is empty.
     */
    String sessionId;
    /**
     * Board id set by parseAndSubscribeSession and used as the object id of most requests and as
     * the key of SDK property reads; getSharingPage, isPageShareStarted, getMyself and log bail
     * out while it is unset.
     */
    private String binderId;
    // binder basic info
    private Note binderInfo; // basic binder information
    /**
     * Last result of getMyself; every getMyself call looks it up again from the myself_roster
     * property instead of returning this field.
     */
    private RosterParticipant myRoster;
    /*** delegate object */
    MeetingEventListener sessionListener;
    /**
     * Receives join, update and leave events from the onRoster handlers; each call is null-checked
     * because cleanup clears it.
     */
    ParticipantListener rosterListener; // roster change listener
    /**
     * Created by the first subscribeEvents call and reused by later ones; cleanup releases and
     * nulls it, so the next session builds a new one for its own binder.
     */
    private BoardEventSubscriber eventSubscriber;
    /**
     * Told once per component (chat, video, audio) when it first shows activity; if it is null at
     * that moment the matching notified flag still changes, so a listener set later does not get
     * that notice.
     */
    ComponentListener componentListener; // component change listener
    /**
     * Command data =============================================
     */
    private String commentsSubscribeId;
    /**
     * Request id and listener key of the current files subscription; retrievePages replaces it and
     * unsubscribeFiles nulls it.
     */
    private String filesSubscribeId;
    /**
     * Request id and listener key of the current roster subscription; subscribeRosters replaces it
     * and unsubscribeRosters nulls it.
     */
    private String rostersSubscribeId;

    /**
     * Roster list =============================================
     */
    private HashMap<String, Participant> participants;

    /**
     * Pages/Documents =============================================
     */
    private Map<String, Document> files;
    /**
     * Page lookup by id shared by getPageById, getSharingPage and the file handlers; it can hold
     * pages that are not in the pages list, such as a shared page created by getSharingPage.
     */
    private Map<String, Page> pagesById;
    /**
     * Ordered page list handed out directly by getPages; handlePagesResponse appends a page only
     * when it is new to pagesById, while onPagesCreated appends every page it is given.
     */
    private List<EntityBase> pages = new ArrayList<>();
    /**
     * Content listeners in registration order; a listener added twice gets each event twice, and
     * removeContentListener drops only its first occurrence.
     */
    private List<ContentListener> listeners = new ArrayList<>();

    /**
     * Share data =============================================
     */
    boolean desktopSharing;
    boolean videoConfStarted;
    boolean audioConfStarted;

    /**
     * Logging =============================================
     */
    private List<LabeledPair> logEntries = new ArrayList<>();

    // Components
    private boolean videoNotified;
    /**
     * Whether some participant other than the local user had audio at the last
     * updateComponentStatus; it goes back to false when that audio stops, so a later restart
     * notifies again.
     */
    private boolean audioNotified;
    /**
     * Set once a comment payload first holds an entry and never reset in this class; isChatStarted
     * reports it.
     */
    private boolean chatNotified;

    /**
     * Only allocates the maps; sdk stays null until connect, so request methods that dereference
     * it need connect to have run first.
     */
    public LiveSessionInteractorImpl() {
        SdkLogger.warn(TAG, "LiveSessionInteractorImpl constructor");
        // Init collections
        participants = new HashMap<>();
        files = new HashMap<>();
        pagesById = new HashMap<>();
    }

    /**
     * Stores the SDK and the two listeners and fixes the comments subscription id for this
     * instance; subscribeComments reuses that id as both request id and listener key, so connect
     * has to run before a session is parsed.
     */
    @Override
    public void connect(MxBinderSdk sdk, MeetingEventListener sessionListener, ParticipantListener rosterListener) {
        SdkLogger.warn(TAG, "init");
        this.sdk = sdk;
        this.sessionListener = sessionListener;
        this.rosterListener = rosterListener;
        this.commentsSubscribeId = UUID.randomUUID().toString();
    }

    /**
     * Before connect all three subscription ids are null, so no SDK call is made; sessionId,
     * binderId and the collections are left in place, so getters keep reporting the last session's
     * data.
     */
    @Override
    public void cleanup() {
        SdkLogger.warn(TAG, "cleanup");
        if (eventSubscriber != null) {
            eventSubscriber.release();
            eventSubscriber = null;
        }
        unsubscribeComments();
        unsubscribeRosters();
        unsubscribeFiles();
        rosterListener = null;
        sessionListener = null;
        componentListener = null;
    }

    /**
     * Plain start: no target binder, no source binder and recording off.
     */
    @Override
    public void startMeet(String topic, ResultCallback<String> callback) {
        startMeetFromBinder(topic, null, callback);
    }

    @Override
    public void startMeetFromBinder(String topic, String originalBinderId, ResultCallback<String> callback) {
        requestStartMeet(topic, null, originalBinderId, false, callback);
    }

    /**
     * Holds the meet in an existing binder; of the three start methods, only this one can turn on
     * auto recording.
     */
    @Override
    public void startMeetInBinder(String topic, String meetBinderId, boolean autoRecording, ResultCallback<String> callback) {
        requestStartMeet(topic, meetBinderId, null, autoRecording, callback);
    }

    /**
     * An empty key leaves meet_key out of the request rather than sending an empty value.
     */
    @Override
    public void joinMeet(String key, ResultCallback<String> callback) {
        SdkLogger.debug(TAG, "joinMeet sessionId=" + key);
        JsonRequest joinReq = new JsonRequest("JOIN_MEET");
        joinReq.setRequestId(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(key)) {
            joinReq.addDataItem("meet_key", key);
        }

        JoinMeetResponseListener joinMeetResponseListener = new JoinMeetResponseListener(this, callback);
        sdk.sendRequest(joinReq, joinMeetResponseListener);
    }

    /**
     * With no session the leave is reported as successful at once without a request; with neither
     * a session nor a callback only a warning is logged.
     */
    @Override
    public void leaveMeet(ResultCallback<Boolean> callback) {
        // log also posts to the server, but while binderId is empty it only queues the entry.
        log(TAG, "leaveMeet mSessionId=" + sessionId);

        if (!TextUtils.isEmpty(sessionId)) {
            JsonRequest leaveReq = new JsonRequest("LEAVE_MEET");
            leaveReq.setRequestId(UUID.randomUUID().toString());
            leaveReq.addDataItem("meet_key", sessionId);

            ResponseResultForwarder leaveMeetRsp = new ResponseResultForwarder(this, callback);
            sdk.sendRequest(leaveReq, leaveMeetRsp);
        } else if (callback != null) {
            callback.onSuccess(true);
        } else {
            SdkLogger.warn(TAG, "leaveMeet mSessionId is null!");
        }
    }

    /**
     * With an empty sessionId nothing is sent and the callback is never called, unlike leaveMeet.
     */
    @Override
    public void endMeet(ResultCallback<Boolean> callback) {
        if (!TextUtils.isEmpty(sessionId)) {
            JsonRequest endReq = new JsonRequest("END_MEET");
            endReq.setRequestId(UUID.randomUUID().toString());
            endReq.addDataItem("meet_key", sessionId);

            EndMeetResponseListener endMeetResponseListener = new EndMeetResponseListener(this, callback);
            sdk.sendRequest(endReq, endMeetResponseListener);
        }
    }

    /**
     * Sends SWITCH_PAGE on the meeting binder; no local page state changes here, and the response
     * listener gets the page id along with the callback.
     */
    @Override
    public void switchPage(String pageId, ResultCallback<Void> callback) {
        JsonRequest req = new JsonRequest("SWITCH_PAGE");
        req.setObjectId(binderId);
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("page_id", pageId);

        SwitchPageResponseListener switchPageRspLsn = new SwitchPageResponseListener(this, callback, pageId);
        sdk.sendRequest(req, switchPageRspLsn);
    }

    /**
     * The participant must be a RosterParticipant because its roster id is read through a cast;
     * another Participant type throws ClassCastException and null throws NullPointerException.
     */
    public void setPresenter(Participant user, ResultCallback<Boolean> callback) {
        JsonRequest req = new JsonRequest("SET_PRESENTER");
        req.setObjectId(binderId);
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("roster_id", ((RosterParticipant)user).getId());

        // request passing, register listeners
        SetPresenterResponseListener setPresenterRspLsn = new SetPresenterResponseListener(this, callback, user);
        sdk.sendRequest(req, setPresenterRspLsn);
    }

    @Override
    public void becomePresenter(ResultCallback<Boolean> callback) {
        // getMyself returns null before a meet is joined or started, which would fail on getId
        // in setPresenter.
        setPresenter(getMyself(), callback);
    }

    /**
     * Reads the is_presenter property on each call rather than keeping a flag; false before
     * connect.
     */
    @Override
    public boolean isPresenter() {
        if (sdk == null) {
            return false;
        }
        boolean isPresenter = sdk.getPropertyBoolValue(binderId, null, "is_presenter");
        SdkLogger.debug(TAG, "isPresenter() isPresenter=" + isPresenter);
        return isPresenter;
    }

    /**
     * Linear scan over all participants that returns the first match in HashMap order, or null;
     * every stored participant must be a RosterParticipant for the cast.
     */
    @Override
    public Participant getParticipantBySsrc(long ssrc) {
        for (Participant user : participants.values()) {
            if (((RosterParticipant)user).getSsrc() == ssrc) {
                return user;
            }
        }

        return null;
    }

    /**
     * The map is keyed by participant id as stored by onRosterEnter and, for the local roster, by
     * the id getMyself reads, so the argument has to be one of those keys.
     */
    @Override
    public Participant getParticipantByUserId(String userId) {
        return participants.get(userId);
    }

    @Override
    public Page getSharingPage() {
        if (sdk == null || binderId == null) {
            return null;
        }
        // shared page id
        String pageId = sdk.getPropertyStringValue(binderId, null, "page_share_sharing_page");
        // A shared page unknown to pagesById is created and cached here, so later getPageById
        // calls for that id find it.
        if (StringUtils.isNotEmpty(pageId)) {
            Page page = pagesById.get(pageId);
            if (page == null) {
                page = new Page();
                page.setObjectId(binderId);
                page.setId(pageId);
                pagesById.put(pageId, page);
            }
            return page;
        }

        return null;
    }

    /**
     * Only finds pages already in pagesById; unlike getSharingPage it never creates one.
     */
    @Override
    public Page getPageById(String id) {
        if (id == null) {
            return null;
        }
        return pagesById.get(id);
    }

    /**
     * Raw recording_status integer from the SDK, or 0 before connect.
     */
    @Override
    public int getRecordingStatus() {
        if (sdk == null) {
            return 0;
        }
        return sdk.getPropertyIntValue(binderId, null, "recording_status");
    }

    /**
     * The public recording URL arrives through the response listener, not as a return value.
     */
    @Override
    public void fetchRecordingUrl(ResultCallback<String> callback) {
        JsonRequest req = new JsonRequest("GET_MEET_RECORDING_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);

        ShareUrlResponseListener shareUrlResponseListener = new ShareUrlResponseListener(this, callback);
        sdk.sendRequest(req, shareUrlResponseListener);
    }

    /**
     * Resolves the local roster in two reads, first the myself_roster property path and then that
     * path's id; a roster found or created here is stored under that id in participants, so later
     * calls reuse it.
     */
    @Override
    public Participant getMyself() {
        if (binderId == null) {
            SdkLogger.error(TAG, "getMyRoster, Meet isn't initialized!");
            return null;
        }
        String rootProperty = "";
        // roster root property
        String rosterProperty = sdk.getPropertyStringValue(binderId, rootProperty, "myself_roster");
        String rosterId = sdk.getPropertyStringValue(binderId, rosterProperty, "id");
        // The cast assumes every entry in participants is a RosterParticipant.
        myRoster = (RosterParticipant) participants.get(rosterId);
        if (myRoster == null) {
            SdkLogger.warn(TAG, "getMyRoster, don't find the roster, create new one!");
            myRoster = new RosterParticipant(sdk, binderId, rosterProperty);
            participants.put(rosterId, myRoster);
        }

        return myRoster;
    }

    /**
     * Returns a new list, so callers can keep or change it without touching the map, and it does
     * not follow later roster changes.
     */
    @Override
    public List<Participant> getParticipants() {
        return new ArrayList<>(participants.values());
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String getBinderId() {
        return binderId;
    }

    /**
     * Before connect it reports success immediately without a request.
     */
    @Override
    public void stopSharing(ResultCallback<Void> callback) {
        if (sdk == null) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        JsonRequest req = new JsonRequest("STOP_PAGE_SHARING");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);

        SimpleResponseListener simpleResponseListener = new SimpleResponseListener(this, callback);
        sdk.sendRequest(req, simpleResponseListener);
    }

    /**
     * A file share is a started page share whose page is not a custom type; among started shares
     * with a known page, isScreenSharing returns the opposite answer, and both return false
     * otherwise.
     */
    @Override
    public boolean isFileSharing() {
        if (!isPageShareStarted()) {
            return false;
        }

        Page page = getSharingPage();
        if (page == null) {
            return false;
        } else if (page.isCustomPageType()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Counts the local user too, unlike updateComponentStatus, which skips participants marked as
     * self.
     */
    @Override
    public boolean isVideoEnabled() {
        for (Participant participant : participants.values()) {
            if (participant.getVideoStatus() == Participant.VideoStatus.InCameraOn) {
                return true;
            }
        }
        return false;
    }

    /**
     * Audio counts as started when anyone, the local user included, has a VoIP or dial-in status
     * other than None.
     */
    @Override
    public boolean isAudioStarted() {
        for (Participant participant : participants.values()) {
            if (participant.getVoipStatus() != Participant.VoipStatus.None || participant.getCallInStatus() != Participant.CallInStatus.None) {
                return true;
            }
        }
        return false;
    }

    /**
     * True once a comment payload has first contained an entry; it does not go back to false.
     */
    @Override
    public boolean isChatStarted() {
        return chatNotified;
    }

    @Override
    public boolean isScreenSharing() {
        if (!isPageShareStarted()) {
            return false;
        }

        Page page = getSharingPage();
        if (page == null) {
            return false;
        } else if (page.isCustomPageType()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gate for both isFileSharing and isScreenSharing; false before connect or before a binder id
     * is known.
     */
    public boolean isPageShareStarted() {
        if (sdk == null || TextUtils.isEmpty(binderId)) {
            return false;
        }

        return sdk.getPropertyBoolValue(binderId, null, "page_share_is_started");
    }

    /**
     * Only acts while the shared page is a custom page; otherwise it logs and returns without
     * calling the callback. Each getSharingPage call rereads the sharing property from the SDK.
     */
    @Override
    public void setDesktopShareStatus(ShareState shareStatus, ResultCallback<Void> callback) {
        SdkLogger.warn(TAG, "setDesktopShareStatus state=" + shareStatus);
        if (getSharingPage() == null || !getSharingPage().isCustomPageType()) {
            SdkLogger.error(TAG, "setDesktopShareStatus mDSPage is null!");
            return;
        }

        JsonRequest req = new JsonRequest("SET_DESKTOP_SHARING_STATE");
        req.setObjectId(getBinderId());
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("page_id", getSharingPage().getId());
        req.addDataItem("state", shareStatus.getValue());

        DesktopShareStatusListener desktopShareStatusListener = new DesktopShareStatusListener(this, callback);
        sdk.sendRequest(req, desktopShareStatusListener);
    }

    /**
     * While a custom page is shared it reuses setDesktopShareStatus with Stopped and wraps the
     * callback in StartSessionCallback; with no such share it reports success right away.
     */
    @Override
    public void stopScreenSharing(ResultCallback<Void> callback) {
        SdkLogger.warn(TAG, "stopScreenSharing isPresetner=" + isPresenter());
        log(TAG, "stopScreenSharing isPresetner=" + isPresenter());
        if (getSharingPage() != null && getSharingPage().isCustomPageType()) {
            setDesktopShareStatus(ShareState.Stopped, new StartSessionCallback(this, callback));
        } else {
            if (callback != null) {
                callback.onSuccess(null);
            }
            log(TAG, "stopScreenSharing not sharing page");
        }
    }

    /**
     * *******************************************************************************************
     * Retrieve pages
     * ********************************************************************************************
     */
    final void retrievePages(ResultCallback<List<EntityBase>> callback) {
        // Any earlier files subscription is dropped first, so one files listener is registered at
        // a time; the new random id serves as both listener key and request id, and the listener
        // is registered before the request is sent.
        unsubscribeFiles();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        filesSubscribeId = UUID.randomUUID().toString();
        sdk.registerSubscribeListener(filesSubscribeId, new SubscribeExecuteListener(this, callback));
        req.setRequestId(filesSubscribeId);
        // prepare data
        req.setObjectId(binderId);
        req.setSubscribe(true); // subscribe
        // load the pages of each file as well
        req.addFilter("is_load_pages");
        // item properties
        req.addDataItem("property", "files");
        SdkLogger.debug(TAG, "retrievePages(), req=" + req);
        // No per-request listener is passed here; responses reach the listener registered under
        // filesSubscribeId.
        sdk.sendLongRequest(req);
    }

    /**
     * A null page is logged and ignored without calling the callback; otherwise a one-element page
     * id list is sent, and no local map is changed here.
     */
    public void deletePage(Page page, ResultCallback<Void> callback) {
        if (page == null) {
            SdkLogger.warn(TAG, "deletePage(), <page> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_DELETE_PAEG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);
        List<String> entityIds = Arrays.asList(page.getId()); // page id(s)
        req.addDataItem("pages", entityIds);

        if (sdk.isSendNotificationOff(binderId)) {
            req.setSilent(true);
        }

        SdkLogger.debug(TAG, "deletePage(), req=" + req);
        SuccessCodeListener deletePageRspLsn = new SuccessCodeListener(this, callback);
        sdk.sendRequest(req, deletePageRspLsn);
    }

    /**
     * Returns the internal list itself, not a copy, unlike getFiles and getParticipants.
     */
    @Override
    public List<EntityBase> getPages() {
        return pages;
    }

    /**
     * New list of the file map's values in HashMap order.
     */
    public List<Document> getFiles() {
        return new ArrayList<>(files.values());
    }

    /**
     * Deletes every currently known file in one request and reports success immediately when none
     * are known; the local maps are not changed here.
     */
    @Override
    public void deleteFiles(final ResultCallback<Void> callback) {
        List<Document> files = getFiles();
        if (files == null || files.size() == 0) {
            if (callback != null) callback.onSuccess(null);
            return;
        }
        JsonRequest req = new JsonRequest("DELETE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);

        if (sdk.isSendNotificationOff(binderId)) {
            req.setSilent(true);
        }

        List<String> entityIds = new ArrayList<>(); // file id(s)
        for (Document file : files) {
            entityIds.add(file.getId());
        }
        req.addDataItem("files", entityIds);

        SuccessCodeResponseListener deleteFilesRspLsn = new SuccessCodeResponseListener(this, callback);
        sdk.sendRequest(req, deleteFilesRspLsn);
    }

    /**
     * Adds to the list rather than replacing; each added listener receives every file and page
     * event.
     */
    @Override
    public void setContentListener(ContentListener contentListener) {
        listeners.add(contentListener);
    }

    @Override
    public void removeContentListener(ContentListener contentListener) {
        listeners.remove(contentListener);
    }

    /**
     * Queues the entry, then, once an SDK and binder exist, posts every queued entry in one
     * POST_LOG request and clears the queue. Example: three calls before the session is parsed
     * queue three entries, and the first call after parseAndSubscribeSession sends all four.
     */
    @Override
    public void log(String tag, String message) {
        logEntries.add(new LabeledPair(tag, message));
        if (sdk == null || TextUtils.isEmpty(binderId)) {
            SdkLogger.error(TAG, "postServerLog isdk is invalid!");
            return;
        }

        if (logEntries.size() < 1) {
            // nothing to post
            return;
        }
        JsonRequest req = new JsonRequest("POST_LOG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);
        // log array
        JSONArray logArray = new JSONArray();
        // If building an entry throws, the loop stops with the entries before it in the array; the
        // request is still sent and the whole queue cleared.
        try {
            for (LabeledPair entry : logEntries) {
                JSONObject jo = new JSONObject();
                jo.put("platform", "Android");
                // Each entry is sent as the string form of its LabeledPair, tagged with the
                // platform name.
                jo.put("message", entry.toString());
                logArray.put(jo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        req.addDataItem("log", logArray);
        ServerLogResponseListener responseListener = new ServerLogResponseListener(this);
        sdk.sendRequest(req, responseListener);
        // clear pending log entries
        logEntries.clear();
    }

    /**
     * Expects response data with board_id and meet_key; binderId has to be set before
     * subscribeEvents and subscribeComments, which both use it.
     */
    void parseAndSubscribeSession(JsonResponseData datas, ResultCallback<String> callback) {
        binderId = datas.stringValueWithKey("board_id");
        // basic binder info
        binderInfo = new Note();
        binderInfo.setObjectId(binderId);

        sessionId = datas.stringValueWithKey("meet_key"); // meet session id
        SdkLogger.warn(TAG, "parseAndSubscribeSession mBinderId=" + binderId + " mSessionId=" + sessionId);
        // subscribe meet events
        subscribeEvents(callback);
        // API call, retrieve meet comments
        subscribeComments();
    }

    /**
     * Builds the subscriber and wires its seven listener adapters only the first time; a repeated
     * call re-subscribes the existing subscriber, which keeps the binder id and callback from its
     * first creation.
     */
    private void subscribeEvents(ResultCallback<String> callback) {
        SdkLogger.warn(TAG, "subscribeEvents");

        if (eventSubscriber == null) {
            eventSubscriber = new BoardEventSubscriber(sdk, binderId);
            eventSubscriber.setSessionListener(new SessionListenerAdapter(this, callback));
            eventSubscriber.setConnectionStateListener(new ConnectionStateListenerAdapter(this));
            eventSubscriber.setAudioConferenceListener(new AudioConfListener(this));
            eventSubscriber.setVideoConferenceListener(new ScreenShareStateListener(this));
            eventSubscriber.setDocumentStatusListener(new ScreenShareListener(this));
            eventSubscriber.setDocumentShareListener(new PageSharingListener(this));

            eventSubscriber.setRecordingListener(new RecordStateListener(this));
        }
        eventSubscriber.subscribeEvents();
    }

    /**
     * Uses the id fixed in connect, so each call registers the chat listener under the same key
     * again.
     */
    private void subscribeComments() {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(commentsSubscribeId);
        // prepare data
        req.setObjectId(getBinderId());
        req.setSubscribe(true); // subscribe
        // item properties
        req.addDataItem("property", "comments");
        // start subscribe
        sdk.registerSubscribeListener(commentsSubscribeId, new ChatSubscribeListener(this));
        sdk.sendLongRequest(req);
    }

    /**
     * Fires the Chat notice on the first payload whose comment list has at least one entry; empty
     * or missing lists leave chatNotified unchanged.
     */
    void handleComments(JsonResponseData datas) {
        List<JsonResponseData> commentsData = datas.datasWithKey("comments");

        if (!chatNotified && commentsData != null && commentsData.size() != 0) {
            if (componentListener != null) {
                componentListener.onComponentChanged(MxSession.ComponentType.Chat);
            }
            chatNotified = true;
        }
    }

    /**
     * Replaces any earlier roster subscription with one under a new random id; roster pushes go to
     * a RosterSubscribeListener holding this instance.
     */
    final void subscribeRosters() {
        // clean old context
        unsubscribeRosters();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        // generate one random id
        rostersSubscribeId = UUID.randomUUID().toString();
        req.setRequestId(rostersSubscribeId);
        // prepare data
        req.setObjectId(binderId);
        // item properties
        req.addDataItem("property", "rosters");

        req.setSubscribe(true);
        // begin subscribe
        sdk.registerSubscribeListener(rostersSubscribeId, new RosterSubscribeListener(this));
        sdk.sendLongRequest(req);
    }

    // notifies the component listener when other participants first turn on video or audio
    private void updateComponentStatus() {
        boolean videoEnabled = false;
        boolean audioEnabled = false;
        for (Participant participant : participants.values()) {
            if(!participant.isMyself()) {
                if (participant.getVideoStatus() == Participant.VideoStatus.InCameraOn) {
                    videoEnabled = true;
                }
                if(participant.getVoipStatus() != Participant.VoipStatus.None || participant.getCallInStatus() != Participant.CallInStatus.None) {
                    audioEnabled = true;
                }
            }
        }
        // Notices fire only on a false-to-true change. Example: video on, off, on gives two
        // notices, because the flag follows the current state.
        if(!videoNotified && videoEnabled && componentListener != null) {
            componentListener.onComponentChanged(MxSession.ComponentType.Video);
        }
        videoNotified = videoEnabled;

        if(!audioNotified && audioEnabled && componentListener != null) {
            componentListener.onComponentChanged(MxSession.ComponentType.Audio);
        }
        audioNotified = audioEnabled;
    }

    /**
     * A repeated enter for a known participant id returns early, so a join is reported once per
     * id; the new participant is stored before updateComponentStatus so that its state is counted.
     */
    void onRosterEnter(String propMessage) {
        SdkLogger.debug(TAG, "onRosterEnter rosterId= " + propMessage);
        // find participant and handle it
        Participant participant = participants.get(RosterParticipant.getParticipantIdOf(sdk, binderId, propMessage));
        if (participant != null) {
            return;
        }
        // new roster in
        participant = new RosterParticipant(sdk, binderId, propMessage);
        participants.put(participant.getParticipantId(), participant);

        updateComponentStatus();

        if (rosterListener != null) {
            rosterListener.onParticipantJoined(participant);
        }

        log(TAG, "onRosterEnter participant=" + participant + " rosterId=" + propMessage);
    }

    /**
     * An update for an unknown id builds a participant for the listener but does not store it, so
     * a later lookup by that id still finds nothing.
     */
    void onRosterUpdated(String propMessage) {
        SdkLogger.debug(TAG, "onRosterUpdated rosterId= " + propMessage);
        // find participant and handle it
        Participant participant = participants.get(RosterParticipant.getParticipantIdOf(sdk, binderId, propMessage));
        if (participant != null) {
            SdkLogger.debug(TAG, "onRosterUpdate, find the roster!!!");
        } else {
            SdkLogger.error(TAG, "onRosterUpdated can't find participant with Id=" + propMessage);
            participant = new RosterParticipant(sdk, binderId, propMessage);
        }

        // getMyself can insert the local roster into participants before the component status is
        // recomputed.
        SdkLogger.debug(TAG, "onRosterUpdated myRosterId=" + getMyself().getParticipantId());

        updateComponentStatus();

        if (rosterListener != null) {
            rosterListener.onParticipantUpdated(participant);
        }
        log(TAG, "onRosterUpdated participant=" + participant);
    }

    /**
     * Unknown ids are logged and ignored; the component notified flags are not recomputed here,
     * only on the next enter or update.
     */
    void onRosterLeft(String propMessage) {
        String participantId = RosterParticipant.getParticipantIdOf(sdk, binderId, propMessage);
        Participant participant = participants.get(participantId);
        log(TAG, "onRosterLeft participant=" + participant + " rosterItemId=" + propMessage + " mMapParticipants=" + participants.size() + " pariticipantId=" + participantId);
        if (participant == null) {
            return;
        }
        participants.remove(participant.getParticipantId());
        // callback
        if (rosterListener != null) {
            rosterListener.onParticipantLeft(participant);
        }
    }

    /**
     * Builds the callback list in server order: a file with no pages appears as its Document, a
     * file with pages adds only its Page objects. Known files and pages are reused from the maps.
     * Example: file A without pages and file B with pages p1 and p2 give [A, p1, p2]. No content
     * listener is told here.
     */
    void handlePagesResponse(JsonResponse response, ResultCallback<List<EntityBase>> callback) {
        SdkLogger.warn(TAG, "handlePagesResponse response=" + response);
        // A null response returns without calling the callback.
        if (response == null) {
            SdkLogger.warn(TAG, "handlePagesResponse(), no response content!");
            return;
        }

        // binder retrieved
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<EntityBase> entityBases = new ArrayList<>();
            // get pages data
            JsonResponseData entityData = response.getDatas();
            if (entityData != null) {
                List<JsonResponseData> filesData = entityData.datasWithKey("files");
                // list
                if (filesData != null) {
                    for (JsonResponseData fd : filesData) {
                        String id = fd.stringValueWithKey("id");
                        Document file = files.get(id);
                        if (file == null) {
                            file = new Document();
                            file.setId(id);
                            file.setObjectId(binderId);
                            files.put(id, file);
                        }

                        List<JsonResponseData> pagesData = fd.datasWithKey("pages");
                        if (pagesData == null || pagesData.isEmpty()) {
                            entityBases.add(file);
                            continue;
                        }

                        for (JsonResponseData pd : pagesData) {
                            String pageId = pd.stringValueWithKey("id");
                            Page page = pagesById.get(pageId);
                            if (page == null) {
                                page = new Page();
                                page.setId(pageId);
                                page.setObjectId(binderId);
                                pagesById.put(pageId, page);
                                pages.add(page);
                            }
                            entityBases.add(page);
                        }
                    }
                }
            }
            if (callback != null) {
                callback.onSuccess(entityBases);
            }
        } else {
            // Any code other than success forwards the server's error code and description.
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Sorts each change entry by its operation, then applies and announces the results in a fixed
     * order: files added, files removed, pages created, pages deleted. Operations outside the six
     * handled names are ignored.
     */
    void handlePagesUpdate(JsonResponse response) {
        SdkLogger.warn(TAG, "handlePagesUpdate response=" + response);
        if (response == null) {
            SdkLogger.warn(TAG, "handlePagesResponse(), no response content!");
            return;
        }

        // binder retrieved
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<Document> thumbnailFiles = new ArrayList<>();
            List<Document> addFiles= new ArrayList<>();
            List<Document> removeFiles = new ArrayList<>();

            List<Page> thumbnailPages = new ArrayList<>();
            List<Page> createdPages = new ArrayList<>();
            List<Page> deletedPages = new ArrayList<>();

            // get pages data
            JsonResponseData entityData = response.getDatas();
            // A success with no data ends without any notification.
            if (entityData == null) {
                // no data
                return;
            }

            List<JsonResponseData> filesData = entityData.datasWithKey("files");
            if (filesData != null) {
                for (JsonResponseData fd : filesData) {
                    String id = fd.stringValueWithKey("id");
                    String operation = fd.stringValueWithKey("operation");
                    // ADD reuses a known Document so listeners get the same instance; the map is
                    // only updated later in onFilesAdded.
                    if ("ADD".equals(operation)) {
                        Document file = files.get(id);
                        if (null == file) {
                            file = new Document();
                            file.setId(id);
                            file.setObjectId(binderId);
                        }
                        addFiles.add(file);
                    } else if ("UPDATE".equals(operation)) {
                        Document file = files.get(id);
                        if (file != null) {
                            thumbnailFiles.add(file);
                        }
                    } else if ("DELETE".equals(operation)) {
                        Document removeFile = files.remove(id);
                        if(removeFile != null) {
                            removeFiles.add(removeFile);
                        }
                    } else if("PAGE_CREATE".equals(operation)) {
                        String pageId = fd.stringValueWithKey("page_id");
                        Page page = pagesById.get(pageId);
                        if(page == null) {
                            page = new Page();
                            page.setId(pageId);
                            page.setObjectId(binderId);
                        }
                        createdPages.add(page);
                    } else if("PAGE_UPDATE".equals(operation)) {
                        String pageId = fd.stringValueWithKey("page_id");
                        Page page = pagesById.get(pageId);
                        if(page != null) {
                            thumbnailPages.add(page);
                        }
                    } else if("PAGE_DELETE".equals(operation)) {
                        // Only pages already known are collected; pagesById and pages change later
                        // in onPagesDeleted.
                        String pageId = fd.stringValueWithKey("page_id");
                        Page page = pagesById.get(pageId);
                        if(page != null) {
                            deletedPages.add(page);
                        }
                    }

                    boolean fileThumbUpdated = fd.hasKey("file_thumbnail_changed");
                    boolean pageThumbUpdated = fd.hasKey("page_thumbnail_changed");
                }
            }

            if(!addFiles.isEmpty()) {
                onFilesAdded(addFiles);
            }

            if(!removeFiles.isEmpty()) {
                onFilesRemoved(removeFiles);
            }

            if(!createdPages.isEmpty()) {
                onPagesCreated(createdPages);
            }

            if(!deletedPages.isEmpty()) {
                onPagesDeleted(deletedPages);
            }
        }
    }

    /**
     * commentsSubscribeId stays set; it is assigned only in connect and reused by
     * subscribeComments.
     */
    private void unsubscribeComments() {
        if (commentsSubscribeId != null) {
            sdk.unregisterSubscribeListener(commentsSubscribeId);
        }
    }

    /**
     * Nulling the id makes a second call do nothing.
     */
    private void unsubscribeRosters() {
        if (rostersSubscribeId != null) {
            sdk.unregisterSubscribeListener(rostersSubscribeId);
            rostersSubscribeId = null;
        }
    }

    /**
     * Tests for an empty string as well as null, unlike the other two unsubscribe methods.
     */
    private void unsubscribeFiles() {
        if (!StringUtils.isEmpty(filesSubscribeId)) {
            sdk.unregisterSubscribeListener(filesSubscribeId);
            filesSubscribeId = null;
        }
    }

    /**
     * Each file is put in the map before its listener calls, so a listener calling getFiles
     * already sees it.
     */
    private void onFilesAdded(List<Document> addedFiles) {
        // callback ui to notify files added.
        for(Document file:addedFiles) {
            files.put(file.getId(), file);
            for(ContentListener listener:listeners) {
                listener.onFileAdded(file);
            }
        }
    }

    /**
     * handlePagesUpdate has already removed these files from the map, so getFiles inside a
     * listener no longer lists them.
     */
    private void onFilesRemoved(List<Document> files) {
        for(Document file:files) {
            for(ContentListener listener:listeners) {
                listener.onFileRemoved(file);
            }
            this.files.remove(file.getId());
        }
    }

    /**
     * Each page is indexed, appended and announced in turn, so a listener sees earlier pages of
     * the batch already present; log posts one server entry per page once a binder is set.
     */
    private void onPagesCreated(List<Page> pages) {
        for(Page page : pages) {
            SdkLogger.warn(TAG, "onBinderPagesCreated page=" + page);
            log(TAG, "onBinderPagesCreated page=" + page);
            pagesById.put(page.getId(), page);
            this.pages.add(page);

            for(ContentListener listener:listeners) {
                listener.onPageAdded(page);
            }
        }
    }

    /**
     * Iterates a copy of the listener list, so a listener may add or remove listeners while being
     * notified; each page leaves both pagesById and pages before its listeners run.
     */
    private void onPagesDeleted(List<Page> pages) {
        SdkLogger.warn(TAG, "onBinderPagesDeleted pages=" + pages.size());
        List<ContentListener> copies = new ArrayList<>();
        copies.addAll(listeners);
        for (Page page : pages) {
            SdkLogger.warn(TAG, "onBinderPagesDeleted page=" + page);
            log(TAG, "onBinderPagesDeleted page=" + page);
            pagesById.remove(page.getId());
            this.pages.remove(page);
            for (ContentListener listener : copies) {
                listener.onPageRemoved(page);
            }
        }
    }

    /**
     * Replaces any previous component listener; notices already sent are not repeated for the new
     * one.
     */
    @Override
    public void setComponentListener(ComponentListener componentListener) {
        this.componentListener = componentListener;
    }

    /**
     * Sends a START_MEET request. Empty arguments are left out of the request.
     * @param topic meet topic
     * @param binderId binder to hold the meet in
     * @param originalBinderId binder the meet is started from
     * @param cb result callback
     */
    private void requestStartMeet(final String topic, final String binderId, final String originalBinderId,
                   final boolean autoRecording, final ResultCallback<String> cb) {

        SdkLogger.debug(TAG, "startMeet topic=" + topic + " meetBinderId=" + binderId + " originalBinderId=" + originalBinderId);

        JsonRequest req = new JsonRequest("START_MEET");
        req.setRequestId(UUID.randomUUID().toString());
        if (!StringUtils.isEmpty(topic)) {
            req.addDataItem("topic", topic);
        }
        if (!StringUtils.isEmpty(originalBinderId)) {
            req.addDataItem("original_board_id", originalBinderId);
        }
        // This is the binderId parameter, not the field; the field is only set once a response is
        // parsed.
        if (!StringUtils.isEmpty(binderId)) {
            req.addDataItem("board_id", binderId);
        }
        // auto_recording and is_flexible are always sent, unlike the three optional string fields
        // above.
        req.addDataItem("auto_recording", autoRecording);
        req.addDataItem("is_flexible", true);

        StartMeetResponseListener startMeetResponseListener = new StartMeetResponseListener(this, cb);
        sdk.sendRequest(req, startMeetResponseListener);
    }
}
