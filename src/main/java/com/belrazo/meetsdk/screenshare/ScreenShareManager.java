/*
 * Runs one screen-share session on top of a meeting session and a desktop-share engine. A
 * presenter starts through startShare, startShareSession and runWhenPresenter, with
 * createDesktopSharePage and onCreatePageResponse creating the share page and switching to it. An
 * attendee joins through joinShare, initAttendeeView and checkShareStatus, and both roles reach
 * the engine with a ServerInfo from buildConferenceInfo. Stopping runs through
 * stopScreenShareSession and stopScreenShareComponent into onReleased, which fires the pending
 * done and stop callbacks. Binder properties read through the SDK tell whether a share is in
 * progress and supply the conference details; initComponent must come before use, and cleanup
 * nulls the session and SDK.
 */
package com.belrazo.meetsdk.screenshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.belrazo.binder.content.Page;

import com.belrazo.binder.desktopshare.DesktopShareEngine;
import com.belrazo.binder.desktopshare.RenderModels;
import com.belrazo.binder.meet.ApiCallbacks;
import com.belrazo.binder.meet.BoardEventSubscriber;
import com.belrazo.binder.meet.MeetingController;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.core.ActivityTracker;
import com.belrazo.meetsdk.core.SdkLogger;
import com.belrazo.meetsdk.core.SessionComponent;
import com.belrazo.meetsdk.error.SessionErrorImpl;
import com.belrazo.meetsdk.share.ShareFragment;

import java.util.List;
import java.util.UUID;

public class ScreenShareManager implements DesktopShareEngine.ReleaseCallback,
        SessionComponent, ScreenShareComponent {
    final static String TAG = "f";

    private Context context;

    /**
     * One-shot callbacks: each is nulled right after it fires, so a request gets at most one
     * result. startCallback is reported on the failure paths, and stopCallback through onReleased
     * or stopScreenShareSession.
     */
    ApiCallback<Void> startCallback;
    ApiCallback<Void> stopCallback;

    private MxBinderSdk sdk;
    MeetingController liveSession;
    private BoardEventSubscriber sessionLoader;
    OnScreenShareEventListener screenShareListener;
    /**
     * Cached bitmap and share info for the current monitor. updateMonitorBitmap builds it lazily,
     * and getMonitorBitmap returns null until then.
     */
    ScreenShareComponent.MonitorFrame monitorData;
    Activity activity;

    private String pageId;

    /**
     * Desktop-share engine singleton, obtained lazily in initDsModel and set to null when the
     * component stops or is cleaned up. Many methods treat null as no active share.
     */
    DesktopShareEngine dsModel;
    Page sharingPage;
    /**
     * True only while the attendee join path runs; startShareSession, initComponent and cleanup
     * reset it.
     */
    boolean joining;
    /**
     * Capture exclusions kept until the engine exists; startPresenterShare replays them after it
     * starts the share.
     */
    private List<String> pendingParticipants;
    ScreenShareComponent.FrameListener frameListener;
    ScreenShareComponent.DoneCallback doneCallback;
    private String shareId;
    /**
     * Gate checked by quitShare, forceEndShare and createScreenShareFragment; cleanup and
     * onReleased clear it.
     */
    boolean componentValid = false;
    ScreenShareComponent.ShareState state = ScreenShareComponent.ShareState.Stopped;

    public ScreenShareManager(Context context, MxBinderSdk sdk, MeetingController liveSession) {
        this.context = context;
        this.sdk = sdk;
        this.liveSession = liveSession;

    }

    /**
     * Tears down in a fixed order: listener, page and activity references first, then the board
     * subscriber, then the engine, then pending exclusions. The engine is detached from its sink,
     * stopped and released with null instead of this as the ReleaseCallback, and this method never
     * calls onReleased, so no done or stop callback fires here. liveSession and sdk are nulled
     * last; most other methods dereference them, so the manager cannot be reused afterwards.
     */
    public void cleanup() {
        SdkLogger.debug(TAG, "cleanup");

        componentValid = false;
        frameListener = null;
        pageId = "";
        sharingPage = null;
        activity = null;
        joining = false;
        if (sessionLoader != null) {
            // The loader is released before being dropped so no board event reaches a manager
            // that is gone.
            sessionLoader.release();
            sessionLoader = null;
        }

        if (dsModel != null) {
            dsModel.setSink(null);
            dsModel.stopShare();
            dsModel.release(null);
            dsModel = null;
        }

        if (pendingParticipants != null) {
            pendingParticipants.clear();
            pendingParticipants = null;
        }
        liveSession = null;
        sdk = null;
    }

    /**
     * Must run after construction and before starting or joining, because it subscribes to board
     * events for the session's binder. The subscriber is created only once, so a repeated call
     * only re-registers the activity listener and recaptures the top activity.
     */
    public void initComponent() {
        if (ActivityTracker.getInstance() != null) {
            ActivityTracker.getInstance().setListener(new ShareActivityListener(this));
            activity = ActivityTracker.getInstance().getTopActivity();
        }
        joining = false;
        if (sessionLoader == null) {
            sessionLoader = new BoardEventSubscriber(sdk, liveSession.getBinderId());
            sessionLoader.setDocumentStatusListener(new ShareDocumentListener(this));
            sessionLoader.subscribeEvents();
        }
    }

    /**
     * The listener and callback are stored before the check so the failure branch can report
     * through them. If the binder already reports a share in progress, the start fails with code
     * 514; otherwise the presenter flow begins.
     */
    public void startShare(OnScreenShareEventListener listener, ApiCallback<Void> callBack) {
        this.screenShareListener = listener;
        this.startCallback = callBack;

        if (isShareInProgress()) {
            if (startCallback != null) {
                startCallback.onFailed(SessionErrorImpl.createFromCode(514));
                startCallback = null;
            }
            SdkLogger.error(TAG, "Start screen share failed because another screen share already in progress!");
            return;
        }
        startShareSession();
    }

    /**
     * Mirror of startShare: a join needs a share in progress, and without one it fails with code
     * 515.
     */
    public void joinShare(OnScreenShareEventListener listener, ApiCallback<Void> callBack) {
        this.screenShareListener = listener;
        this.startCallback = callBack;

        if (!isShareInProgress()) {
            if (startCallback != null) {
                startCallback.onFailed(SessionErrorImpl.createFromCode(515));
                startCallback = null;
            }
            SdkLogger.error(TAG, "Join screen share failed because of no screen share in progress!");
            return;
        }

        joinShareSession();
    }

    private void startShareSession() {
        joining = false;
        // A non-presenter waits on becomePresenter here; a presenter goes ahead at once, as
        // runWhenPresenter shows.
        runWhenPresenter(new StartShareCallback(this));
    }

    private void joinShareSession() {
        SdkLogger.warn(TAG, "joinShare");

        // initAttendeeView must succeed first because checkShareStatus reads the page type of
        // sharingPage. Without a sharing page the join fails with 513.
        joining = true;
        if (!initAttendeeView()) {
            if (startCallback != null) {
                startCallback.onFailed(SessionErrorImpl.create(513,
                        "There isn't sharing page!"));
                startCallback = null;
            }
            SdkLogger.error(TAG, "joinShare fail to init attendee View");
            return;
        }
        checkShareStatus();
    }

    @Override
    public void quitShare(ApiCallback<Void> callBack) {
        SdkLogger.warn(TAG, "stopShare result=" + callBack);

        // Rejected with 260 while the component is not valid; otherwise the callback is kept until
        // the stop path completes it.
        if (!componentValid) {
            if (callBack != null) {
                callBack.onFailed(SessionErrorImpl.createFromCode(260));
            }
            return;
        }
        stopCallback = callBack;
        stopScreenShareSession();
    }

    @Override
    public void onDisconnected() {
        // do nothing
    }

    @Override
    public void onReconnected() {
        // do nothing
    }

    @Override
    public void onReconnectTimeout() {
        // do nothing
    }

    @Override
    public void forceEndShare(ApiCallback<Void> callBack) {
        SdkLogger.debug(TAG, "forceEndShare mComponentValid=" + componentValid);
        // Same validity check as quitShare. The request goes through runWhenPresenter, so a
        // non-presenter first asks for presenter rights. sharingPage is cleared at once, without
        // waiting for the callback.
        if (!componentValid) {
            if (callBack != null) {
                callBack.onFailed(SessionErrorImpl.createFromCode(260));
            }
            return;
        }
        stopCallback = callBack;
        runWhenPresenter(new StartCallback(this, callBack));
        sharingPage = null;
    }

    @Override
    public Fragment createScreenShareFragment() {
        // Returns null while the component is invalid. If the session has no sharing page, the
        // fragment is still returned, only without object and page ids.
        if (!componentValid) {
            SdkLogger.error(TAG, "Component invalid return null fragment!");
            return null;
        }

        ShareFragment fragment = new ShareFragment();
        fragment.setFileShare(false);

        Page share = liveSession.getSharingPage();
        if (share != null) {
            fragment.setObjectId(share.getObjectId());
            fragment.setPageId(share.getId());
        } else {
            SdkLogger.error(TAG, "createScreenShareFragment sharing Page is null!");
        }

        return fragment;
    }

    public void setPendingParticipants(List<String> pendingParticipants) {
        // With an engine present the list is applied at once and nothing stays pending. Otherwise
        // it is stored for startPresenterShare, which calls back here after the engine exists and
        // so reaches the first branch.
        if (dsModel != null) {
            dsModel.setCaptureExclusions(pendingParticipants);
            this.pendingParticipants = null;
        } else {
            this.pendingParticipants = pendingParticipants;
        }
    }

    final void createDesktopSharePage() {
        SdkLogger.warn(TAG, "createDesktopSharePage");

        // Each request gets a fresh random UUID as its id and targets the session's binder; the
        // reply goes to CreatePageListener.
        JsonRequest request = new JsonRequest("START_DESKTOP_SHARING");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(liveSession.getBinderId());

        sdk.sendRequest(request, new CreatePageListener(this));
    }

    void onCreatePageResponse(JsonResponse response) {
        // Builds a local Page from the "page_id" in the reply and the binder id, keeps the id in
        // pageId, then asks the session to switch to that page.
        pageId = response.getDatas().stringValueWithKey("page_id");
        sharingPage = new Page();
        sharingPage.setObjectId(liveSession.getBinderId());
        sharingPage.setId(pageId);

        logShare(TAG, "createDesktopSharePage success to create DesktopShare Page mDSPage=" + sharingPage);
        liveSession.switchPage(pageId, new SwitchPageCallback(this));
    }

    final void stopScreenShareSession() {
        SdkLogger.warn(TAG, "stopScreenShareSession()");

        // Three outcomes. With no engine, the done and stop callbacks complete at once as success.
        // With a custom-type sharing page, a presenter deletes files through StopShareCallback
        // while an attendee only stops the local engine. With no such page, the local engine is
        // stopped.
        if (dsModel == null) {
            SdkLogger.error(TAG, "stopScreenShareSession(), mDSModel is null");
            logShare(TAG, "stopScreenShareSession mDSModel is already null!");
            if (doneCallback != null) {
                doneCallback.onDone();
                doneCallback = null;
            }
            if (stopCallback != null) {
                stopCallback.onCompleted(null);
                stopCallback = null;
            }
            return;
        }
        if (hasSharePage()) {
            if (liveSession.isPresenter()) {
                logShare(TAG, "stopScreenShareSession there is ScreenShare Page,need deletePage for presenter");
                liveSession.deleteFiles(new StopShareCallback(this));
            } else {
                SdkLogger.warn(TAG, "stopScreenShareSession(), called by Attendee");
                logShare(TAG, "stopScreenShareSession for attendee, just stop ScreenShare Core");
                stopScreenShareComponent();
            }
        } else {
            logShare(TAG, "stopScreenShareSession no ScreenShare Page, just stop ScreenShare Core");
            if (dsModel != null) {
                SdkLogger.warn(TAG, "stopScreenShareSession(), called by Presenter");
                stopScreenShareComponent();
            }
        }
    }

    public boolean hasSharePage() {
        // True only when the session reports a sharing page and that page is of custom type.
        if (liveSession.getSharingPage() == null) {
            return false;
        }
        return liveSession.getSharingPage().isCustomPageType();
    }

    protected void stopScreenShareComponent() {
        SdkLogger.debug(TAG, "stopScreenShareComponent()");
        logShare(TAG, "stopScreenShareComponent mDSModel=" + dsModel);

        if (dsModel == null) {
            if (doneCallback != null) {
                doneCallback.onDone();
                doneCallback = null;
            }
            if (stopCallback != null) {
                stopCallback.onCompleted(null);
                stopCallback = null;
            }
            return;
        }
        // release(this) passes this manager as the ReleaseCallback. When it returns true,
        // onReleased runs here before dsModel is nulled, and that order matters because
        // releaseMonitorBitmap returns early without an engine. On false only warnings are logged,
        // and the engine and page references are dropped in both cases.
        if (!dsModel.release(this)) {
            SdkLogger.warn(TAG, "stopScreenShareComponent(), failed to release DS engine");
            logShare(TAG, "stopScreenShareComponent failed to release ScreenShare Engine");
        } else {
            onReleased();
        }
        SdkLogger.warn(TAG, "stopScreenShareComponent() end");
        dsModel = null;
        sharingPage = null;
    }

    final boolean isShareInProgress() {
        // Reads the binder property "desktop_share_is_in_progress" through the SDK; startShare,
        // joinShare and checkShareStatus all branch on it.
        return sdk.getPropertyBoolValue(liveSession.getBinderId(), "", "desktop_share_is_in_progress");
    }

    /**
     * check weather has Sharing Page now , based on
     * page_type
     */
    final void checkShareStatus() {
        // Only page type 80 leads anywhere: a presenter starts sharing, and an attendee joins only
        // if the binder still reports a share in progress. Any other type does nothing here.
        // sharingPage must be non-null beforehand.
        if (sharingPage.getPageType() == 80) {
            if (liveSession.isPresenter()) {
                startPresenterShare();
            } else {
                if (isShareInProgress()) {
                    // join
                    joinAttendeeShare();
                }
            }
        }
    }

    private void startPresenterShare() {
        // Goes on only when initDsModel reports an engine that is not yet initialized.
        if (initDsModel()) {
            RenderModels.ServerInfo conferenceInfo = buildConferenceInfo(null);
            // A usable share needs a non-empty server address, share id and token, and a nonzero
            // port. Otherwise the start callback fails with 513 and the engine is not started.
            if (TextUtils.isEmpty(conferenceInfo.serverAddr) || TextUtils.isEmpty(conferenceInfo.dsId)
                    || TextUtils.isEmpty(conferenceInfo.token) || conferenceInfo.port == 0) {
                SdkLogger.error(TAG, "DS conference info is invalid!");
                if (startCallback != null) {
                    startCallback.onFailed(SessionErrorImpl.createFromCode(513));
                    startCallback = null;
                }
                return;
            }
            dsModel.startShare(conferenceInfo, null);
            // Exclusions that arrived before the engine existed are applied now, and
            // setPendingParticipants then clears the pending list.
            if (pendingParticipants != null) {
                setPendingParticipants(pendingParticipants);
            }
        }
    }

    private void joinAttendeeShare() {
        if (initDsModel()) {
            RenderModels.ServerInfo conferenceInfo = buildConferenceInfo(null);
            // Same validation as startPresenterShare, but it calls joinShare on the engine and
            // applies no exclusions.
            if (TextUtils.isEmpty(conferenceInfo.serverAddr) || TextUtils.isEmpty(conferenceInfo.dsId)
                    || TextUtils.isEmpty(conferenceInfo.token) || conferenceInfo.port == 0) {
                SdkLogger.error(TAG, "DS conference info is invalid!");
                if (startCallback != null) {
                    startCallback.onFailed(SessionErrorImpl.createFromCode(513));
                    startCallback = null;
                }
                return;
            }
            dsModel.joinShare(conferenceInfo, null);
        }
    }

    /**
     * build server info to meeting live session
     *
     * @param sharePage
     */
    private RenderModels.ServerInfo buildConferenceInfo(Page sharePage) {
        RenderModels.ServerInfo conferenceInfo = new RenderModels.ServerInfo();

        String conferenceToken = sdk.getPropertyStringValue(liveSession.getBinderId(), "", "desktop_share_conf_token");
        String ipAddress = sdk.getPropertyStringValue(liveSession.getBinderId(), "", "desktop_share_conf_ip");
        String conferenceId = sdk.getPropertyStringValue(liveSession.getBinderId(), "", "desktop_share_conf_id");
        conferenceInfo.port = (int) sdk.getPropertyLongValue(liveSession.getBinderId(), "", "desktop_share_conf_port");
        conferenceInfo.dsId = sdk.getPropertyStringValue(liveSession.getBinderId(), "", "desktop_share_id");
        conferenceInfo.serverAddr = String.format("wss://%s:%d/ds", ipAddress, conferenceInfo.port);
        conferenceInfo.secure = liveSession.isPresenter();

        conferenceInfo.token = "MDS " + conferenceId + ":" + conferenceToken;
        conferenceInfo.rosterId = "sessionid=" + liveSession.getMyself().getParticipantId();

        shareId = conferenceInfo.dsId;

        return conferenceInfo;
    }

    private boolean initDsModel() {
        // Gets the engine singleton once and sets a ShareSessionListener as its sink. Returns true
        // only when an engine exists and is not yet initialized. A missing or already initialized
        // engine returns false with a warning, so start and join skip the engine call.
        if (dsModel == null) {
            dsModel = DesktopShareEngine.getInstance();
            if (dsModel != null) {
                dsModel.setSink(new ShareSessionListener(this));
            }
        }
        if (dsModel != null && !dsModel.isInitialized()) {
            return true;
        }
        SdkLogger.warn(TAG, "checkToInitDSModel");
        return false;
    }

    @Override
    public void onReleased() {
        SdkLogger.warn(TAG, "OnDSEngineStopped() mLiveSessionInteractor=" + liveSession);
        logShare(TAG, "OnDSEngineStopped on ScreenShare Core Stopped");

        // Reached through the ReleaseCallback and also called directly by
        // stopScreenShareComponent. It invalidates the component first. Then a presenter asks the
        // session to stop screen sharing, while an attendee frees the cached bitmap. Last, the
        // done callback fires before the stop callback, each once.
        componentValid = false;
        if (liveSession.isPresenter()) {
            SdkLogger.debug(TAG, "OnDSEngineStopped(), it is presenter");
            liveSession.stopScreenSharing(null);
        } else {
            releaseMonitorBitmap();
        }
        if (doneCallback != null) {
            doneCallback.onDone();
            doneCallback = null;
        }
        if (stopCallback != null) {
            stopCallback.onCompleted(null);
            stopCallback = null;
        }
        SdkLogger.warn(TAG, "OnDSEngineStopped() end");
    }

    @Override
    public void refresh() {
        // Asks the engine to notify its sink monitors only when an engine exists and is
        // initialized; otherwise it does nothing.
        if (dsModel == null) {
            return;
        }
        if (dsModel.isInitialized()) {
            dsModel.notifySinkMonitors();
        }
    }

    @Override
    public Bitmap getMonitorBitmap() {
        if (monitorData == null) {
            SdkLogger.error(TAG, "getMonitorBitmap mMonBmpData is null!");
            return null;
        }
        return monitorData.bitmap;
    }

    @Override
    public void setEventListener(FrameListener listener) {
        frameListener = listener;
        // Unlike refresh, this notifies whenever an engine exists, without checking isInitialized.
        if (dsModel != null) {
            dsModel.notifySinkMonitors();
        }
    }

    public void setDoneCallback(ScreenShareComponent.DoneCallback doneCallback) {
        this.doneCallback = doneCallback;
    }

    /**
     * convert RenderModels MonitorInfo to ScreenShareComponent Shareinfo
     */
    ScreenShareComponent.ShareInfo toShareInfo(RenderModels.MonitorInfo monitorInfo) {
        // Returns a new ShareInfo on each call; area refers to the same Rect object as the monitor
        // info.
        ScreenShareComponent.ShareInfo shareInfo = new ScreenShareComponent.ShareInfo();
        shareInfo.shareType = monitorInfo.id;
        shareInfo.title = monitorInfo.label;
        shareInfo.area = monitorInfo.rect;
        shareInfo.width = monitorInfo.depth;
        shareInfo.height = monitorInfo.type;
        shareInfo.ownerId = monitorInfo.name;
        return shareInfo;
    }

    private boolean initAttendeeView() {
        // Takes the session's current sharing page and returns false when there is none.
        sharingPage = liveSession.getSharingPage();
        if (sharingPage == null) {
            SdkLogger.error(TAG, "initAttendeeView there isn't sharing page!");
            return false;
        }
        return true;
    }

    final void updateMonitorBitmap(RenderModels.MonitorInfo info) {
        // size change , need re-generate Bitmap
        ShareInfo shareInfo = toShareInfo(info);
        if (monitorData == null) {
            monitorData = new ScreenShareComponent.MonitorFrame();
        }
        // bChanged is true when the area width or height differs, and also when no info is cached
        // yet, since isSameSize treats null as different.
        boolean bChanged = !isSameSize(monitorData.info, shareInfo);
        if (monitorData.bitmap != null) {
            // A bitmap recycled elsewhere is dropped and this call returns without allocating; the
            // next update allocates a new one.
            if (monitorData.bitmap.isRecycled()) {
                monitorData.bitmap = null;
                System.gc();
                return;
            }
            // When the size is unchanged, the existing bitmap is kept.
            if (!bChanged) {
                return;
            } else {
                // free
                monitorData.bitmap.recycle();
                System.gc();
                // If recycling did not take effect, nothing new is allocated on this call.
                if (!monitorData.bitmap.isRecycled()) {
                    return;
                }
            }
        }

        Rect rect = info.rect;
        // A missing or empty rect leaves no new bitmap allocated.
        if (rect == null || rect.width() == 0 || rect.height() == 0) {
            return;
        }

        // new Bitmap
        monitorData.info = toShareInfo(info);
        try {
            // ARGB_8888 takes 4 bytes per pixel, so a 1280x720 rect needs 1280*720*4 = 3,686,400
            // bytes. An OutOfMemoryError is caught and followed by System.gc().
            monitorData.bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            System.gc();
        }
    }

    /**
     * release the cached monitor bitmap
     */
    final void releaseMonitorBitmap() {
        // Nothing is freed once the engine is gone, so this must run before dsModel is nulled, as
        // it does through onReleased from stopScreenShareComponent.
        if (monitorData == null || dsModel == null) {
            return;
        }
        // Without a bitmap, only the cached info is cleared.
        if (monitorData.bitmap == null) {
            monitorData.info = null;
            return;
        }
        // A bitmap that is already recycled is just dropped, and the info is kept in that case.
        if (monitorData.bitmap.isRecycled()) {
            monitorData.bitmap = null;
            return;
        }
        monitorData.bitmap.recycle();
        monitorData.bitmap = null;
        monitorData.info = null;
        System.gc();
    }

    /**
     * Compares only the area width and height; a null info on either side counts as different.
     */
    private boolean isSameSize(ShareInfo info1, ShareInfo info2) {
        if (info1 == null || info2 == null) {
            return false;
        }
        if (info1.area.width() != info2.area.width()) {
            return false;
        }
        return info1.area.height() == info2.area.height() ? true : false;
    }

    /**
     * run the callback at once for the presenter, else pass it to the session
     *
     * @param callback
     */
    private void runWhenPresenter(ApiCallbacks.ResultCallback<Boolean> callback) {
        if (!liveSession.isPresenter()) {
            // Non-presenters route the callback through becomePresenter; the presenter
            // succeeds at once.
            liveSession.becomePresenter(callback);
        } else {
            callback.onSuccess(true);
        }
    }

    void logShare(String TAG, String msg) {
        // Logs to the session when it exists; after cleanup nulls liveSession, messages go to
        // SdkLogger instead. The TAG parameter hides the class field.
        if (liveSession != null) {
            liveSession.log(TAG, msg);
        } else {
            SdkLogger.warn(TAG, msg);
        }
    }
}
