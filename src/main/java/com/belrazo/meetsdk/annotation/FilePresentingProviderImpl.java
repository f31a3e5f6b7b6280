/*
 * Runs file and whiteboard presenting within a meeting. joinShare marks the component valid, and
 * addFile, addWhiteBoard, quitShare, forceEndShare and the fragment and tool getters refuse to act
 * before then. addFile, addWhiteBoard and forceEndShare first secure presenter privilege through
 * the MeetingController, then hand the next step to a callback class in this package. Content
 * events from the controller arrive in onPageAdded, which completes callbacks waiting on a shared
 * document or follows a one-shot pending flag to switch the presented page. The
 * BoardEventSubscriber made in init feeds share and laser events to PageSharingSwitchListener,
 * which, like the other helpers, reads this object's package fields. cleanup releases what init
 * and the getters created and drops the sdk and controller.
 */
package com.belrazo.meetsdk.annotation;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.belrazo.binder.content.Document;
import com.belrazo.binder.content.EntityBase;
import com.belrazo.binder.content.Note;
import com.belrazo.binder.content.Page;
import com.belrazo.binder.meet.ApiCallbacks;
import com.belrazo.binder.meet.BoardEventSubscriber;
import com.belrazo.binder.meet.MeetingController;
import com.belrazo.binder.meet.ResourceUploader;
import com.belrazo.binder.meet.ResourceUploaderImpl;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.core.SessionComponent;
import com.belrazo.meetsdk.core.SdkLogger;
import com.belrazo.meetsdk.error.SessionErrorImpl;
import com.belrazo.meetsdk.share.ShareControl;
import com.belrazo.meetsdk.share.ShareFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FilePresentingProviderImpl implements FilePresentingController, MeetingController.ContentListener, SessionComponent, ShareControl {
    /**
     * Log tag shared with the helper listener classes in this package, so their messages appear
     * under the same tag.
     */
    static final String TAG = "c";
    private Context context;

    /**
     * Receives presenting lifecycle events. resetShareState sends it onPresentingPaused and then
     * drops it, so it hears at most one pause per assignment.
     */
    FilePresentingController.FilePresentingEventListener eventListener;
    /**
     * Set by joinShare. PageSharingSwitchListener tells it when sharing stops, but only while this
     * member is not the presenter.
     */
    FilePresentingProvider.OnFilePresentingEventListener filePresentingListener;
    private FilePresentingController.DismissListener presentingListener;
    /**
     * Created lazily by getToolProvider and cleared by cleanup. setTouchEnabled and setReadOnly
     * are dropped while it is null.
     */
    AnnotationToolController toolProvider;
    /**
     * The fragment attached through addSharedFile. The laser and tool listeners read it and do
     * nothing while it is null.
     */
    ShareFragment sharingFragment;

    MeetingController sessionInteractor;
    private MxBinderSdk sdk;

    /**
     * True from joinShare until resetShareState or cleanup. The guarded entry points fail with
     * code 260 while it is false.
     */
    private boolean isValid;
    /**
     * One-shot flags that onPageAdded reads in the order file, page, select. Each is cleared
     * before the switch it triggers, so it fires for one page only.
     */
    boolean pendingFileShare;
    private boolean pendingPageShare;
    private boolean pendingPageSelect;
    /**
     * When non-empty, its last entry overrides the controller's sharing page in getCurrentPage,
     * which casts entries to Page.
     */
    private List<EntityBase> selectedPages;

    /**
     * Document whose first page onPageAdded switches to, once pendingFileShare is set and that
     * page exists.
     */
    Document currentFile;
    /**
     * Lets PageSharingSwitchListener send onPresentingStarted only on the first page switch after
     * a reset.
     */
    boolean isSharingStarted;

    private BoardEventSubscriber sessionPageSharer;
    /**
     * Uploader created on the first uploadFile call and reused for later uploads until cleanup
     * drops it.
     */
    private ResourceUploader fileCreator;
    /**
     * Maps each document being shared to the caller's callback. onPageAdded completes the
     * callback and removes the entry.
     */
    Map<Document, ApiCallback<Void>> sharedFileCallbacks;

    /**
     * Time in milliseconds of the last laser request. It starts at construction, so a move within
     * 200 ms of creating this instance is dropped.
     */
    private long lastLaserMoveTime;

    /**
     * Registers for the controller's content events only when a controller is given. The component
     * stays invalid until joinShare.
     */
    public FilePresentingProviderImpl(Context context, MxBinderSdk sdk, MeetingController interactor) {
        SdkLogger.warn(TAG, "FilePresentingProviderImpl");
        this.pendingPageShare = false;
        this.pendingPageSelect = false;
        this.selectedPages = new ArrayList<>();

        this.isValid = false;

        this.sharedFileCallbacks = new HashMap<>();

        this.sdk = sdk;
        this.context = context;

        this.sessionInteractor = interactor;
        if (this.sessionInteractor != null) {
            this.sessionInteractor.setContentListener(this);
        }

        //should not send too many movelaser requests to server
        lastLaserMoveTime = System.currentTimeMillis();
    }

    /**
     * Needs sessionInteractor for the binder id. The subscriber is made only once, so repeated
     * calls do nothing until cleanup releases it.
     */
    public void init() {
        SdkLogger.warn(TAG, "init");
        if (this.sessionPageSharer == null) {
            this.sessionPageSharer = new BoardEventSubscriber(this.sdk,
                    this.sessionInteractor.getBinderId());
            this.sessionPageSharer.setDocumentShareListener(new PageSharingSwitchListener(this));
            this.sessionPageSharer.subscribeEvents();
        }
    }

    /**
     * Clears the start and valid flags, then notifies and drops each listener, so calling it twice
     * sends each notice only once.
     */
    final void resetShareState() {
        this.isSharingStarted = false;
        this.isValid = false;

        if (this.eventListener != null) {
            this.eventListener.onPresentingPaused(this);
            this.eventListener = null;
        }

        if (this.presentingListener != null) {
            this.presentingListener.onDismissed();
            this.presentingListener = null;
        }
    }

    /**
     * Releases the subscriber and the content registration first. It then clears the tool,
     * uploader, waiting callbacks, flags and fragment, and drops the controller and sdk references
     * only at the end.
     */
    public void cleanup() { // Called when Component destroyed
        SdkLogger.warn(TAG, "cleanup");

        this.isSharingStarted = false;
        this.isValid = false;

        if (this.sessionPageSharer != null) {
            this.sessionPageSharer.release();
            this.sessionPageSharer = null;
        }

        if (this.sessionInteractor != null) {
            this.sessionInteractor.removeContentListener(this);
        }

        if (this.toolProvider != null) {
            this.toolProvider.clearListeners();
            this.toolProvider = null;
        }

        if (this.fileCreator != null) {
            this.fileCreator = null;
        }

        if (this.sharedFileCallbacks != null) {
            this.sharedFileCallbacks.clear();
            this.sharedFileCallbacks = null;
        }

        this.pendingFileShare = false;
        this.pendingPageShare = false;
        this.pendingPageSelect = false;
        this.isSharingStarted = false;
        this.currentFile = null;

        clearSharingFragment();

        this.sessionInteractor = null;
        this.sdk = null;
    }

    /**
     * add a whiteboard and present it
     *
     * @param width    The width of the whiteboard
     * @param height   The height of the whiteboard
     * @param callback Callback to notify the whiteboard is added successfully or not
     */
    @Override
    public void addWhiteBoard(final long width, final long height, final ApiCallback<Void> callback) {
        SdkLogger.warn(TAG, "shareWhiteBoard size=(" + width + ":" + height + " callback=" + callback);
        if (!isValid) {
            if (callback != null)
                callback.onFailed(SessionErrorImpl.createFromCode(260));
            SdkLogger.error(TAG, "Component invalid already");
            return;
        }

        // The whiteboard is created only once presenter privilege is confirmed, either already
        // held or granted through becomePresenter.
        ensurePresenterPrivilege(new WhiteBoardPresenterCallback(this, width, height, callback));
    }

    /**
     * add one file and present it
     *
     * @param filePath the path of the file
     * @param callback callback to notify if the file successfully shared or not
     */
    @Override
    public void addFile(String filePath, final ApiCallback<Void> callback) {
        SdkLogger.warn(TAG, "shareFile filePath=" + filePath + " callback=" + callback);

        if (!isValid) {
            if (callback != null)
                callback.onFailed(SessionErrorImpl.createFromCode(260));
            SdkLogger.error(TAG, "Component invalid already");
            return;
        }

        // Empty paths fail with code 2 before any privilege request. Whether the file exists is
        // checked only in uploadFile, which reports 771.
        if (TextUtils.isEmpty(filePath)) {
            if (callback != null)
                callback.onFailed(SessionErrorImpl.create(2, "Invalid FilePath!"));
            SdkLogger.error(TAG, "Empty file path");
            return;
        }

        this.ensurePresenterPrivilege(new ShareFileCallback(this, filePath, callback));
    }

    /**
     * begin the file presenting
     *
     * @param listener listener to notify the event for presenting event
     * @param callback callback to notify if command successfully handled or not
     */
    public void joinShare(FilePresentingProvider.OnFilePresentingEventListener listener,
                          final ApiCallback<Void> callback) {
        // Notifies the current event listener before storing the new listener, marks the component
        // valid and completes synchronously. No request goes to the server.
        SdkLogger.debug(TAG, "joinShare mIFilePresentingEventListener=" + this.eventListener);
        if (this.eventListener != null) {
            eventListener.onPresentingStarted(this);
        }

        this.filePresentingListener = listener;
        this.isValid = true;
        if (callback != null)
            callback.onCompleted(null);

        SdkLogger.debug(TAG, "joinShare done");
    }

    /**
     * end file presenting
     *
     * @param callback callback to notify if the command successfully handled or not
     */
    @Override
    public void quitShare(final ApiCallback<Void> callback) {
        if (!isValid) {
            if (callback != null)
                callback.onFailed(SessionErrorImpl.createFromCode(260));
            SdkLogger.error(TAG, "Component invalid already");
            return;
        }

        // The fragment is detached in both branches. A presenter's state is reset only after the
        // server confirms the stop, while others reset locally and complete at once.
        SdkLogger.debug(TAG, "quitShare isPresenter=" + sessionInteractor.isPresenter());
        clearSharingFragment();
        if (sessionInteractor.isPresenter()) {
            sessionInteractor.stopScreenSharing(new StopSharingCallback(this, callback));
        } else {
            resetShareState();
            if (callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onReconnected() {

    }

    @Override
    public void onReconnectTimeout() {
    }

    //// Implement ShareControl: sync page status from fragment to controller
    @Override
    public void addSharedFile(ShareFragment fragment) {
        // A previously attached fragment is replaced without clearSharingFragment, so its listener
        // is not detached here.
        SdkLogger.warn(TAG, "onSharingFragmentCreated fragment=" + fragment);
        this.sharingFragment = fragment;
        this.sharingFragment.setListener(this);
    }

    @Override
    public void removeSharedFile(ShareFragment fragment) {
        // Only the currently attached fragment is removed, so a late removal of an older fragment
        // leaves the current one in place.
        if (fragment == this.sharingFragment && fragment != null) {
            clearSharingFragment();
            this.sharingFragment = null;
        }
    }

    /**
     * Create file presenting fragment
     *
     * @return file presenting fragment.
     */
    @Override
    public Fragment createFilePresentingFragment() {
        // The new fragment is not kept here; it becomes sharingFragment only when passed to
        // addSharedFile. Without a current page it is built with no page id.
        if (!isValid) {
            SdkLogger.error(TAG, "Component invalid return null fragment");
            return null;
        }

        ShareFragment fragment = new ShareFragment();
        fragment.setFileShare(true);
        Page sharingPage = this.getCurrentPage();
        fragment.setObjectId(this.sessionInteractor.getBinderId());
        if (sharingPage != null) {
            fragment.setPageId(sharingPage.getId());
        } else {
            SdkLogger.error(TAG, "createSharingFragment sharingPage is null!");
        }

        // Detaches whichever fragment was attached before, refreshing it first.
        clearSharingFragment();

        fragment.setListener(this);
        return fragment;
    }

    /**
     * Get file presenting tool provider
     *
     * @return file presenting tool provider
     */
    @Override
    public AnnotationToolProvider getToolProvider() {
        if (!isValid) {
            SdkLogger.error(TAG, "Component invalid return null tool provider!");
            return null;
        }

        // Made once and reused. Its ToolChangeListener applies later tool changes to the attached
        // fragment's page.
        if (this.toolProvider == null) {
            this.toolProvider = new AnnotationToolImpl();
            this.toolProvider.setListener(new ToolChangeListener(this));
        }

        return this.toolProvider;
    }

    public void sharePage(Page page, ApiCallback<Void> callback) {
        // A null page returns without calling the callback, so that caller never hears back.
        if (page == null) {
            return;
        }

        this.sessionInteractor.switchPage(page.getId(), new SharePageCallback(this, callback));
    }

    public void setPresentingListener(FilePresentingController.DismissListener listener) {
        this.presentingListener = listener;
    }

    @Override
    public void onFileAdded(Document file) {
        SdkLogger.debug(TAG, "onFileCreated file=" + file + " firstPage=" + file.getFirstPage());
    }

    @Override
    public void onFileRemoved(Document file) {
        SdkLogger.debug(TAG, "onFileDeleted file=" + file + " firstPage=" + file.getFirstPage());
    }

    /**
     * Call by MeetingController when sessionInteractor page is created(uploaded).
     *
     * @param page
     */
    @Override
    public void onPageAdded(Page page) {
        SdkLogger.debug(TAG, "onPageCreated page=" + page);

        // Documents waiting in sharedFileCallbacks take priority. While any entry exists the
        // pending flags are not consulted, even for a page of an unrelated document, which then
        // changes nothing.
        if (sharedFileCallbacks.size() != 0) {
            Document curFile = null;
            for (Document fileKey : sharedFileCallbacks.keySet()) {
                // Keys match through equals on the page's document. The first match completes its
                // caller once and its entry is removed, so a second page of the same document
                // finds nothing.
                if (page.getFile().equals(fileKey)) {
                    curFile = fileKey;
                    break;
                }
            }

            if (curFile != null) {
                ApiCallback<Void> callback = sharedFileCallbacks.get(curFile);
                if (callback != null) {
                    callback.onCompleted(null);
                }
                SdkLogger.debug(TAG, "File shared successfully and file name is " + curFile.getName());
                sharedFileCallbacks.remove(curFile);
            }
        } else if (currentFile != null && pendingFileShare && currentFile.getFirstPage() != null) {
            // for file sharing, if got file created, then switch page to the file's first page
            pendingFileShare = false;
            sharePage(currentFile.getFirstPage(), new FileCreatedCallback(this));
        } else if (pendingPageShare) {
            // for need sharing page, if got page created implies switch page to it
            pendingPageShare = false;
            sharePage(page, new PageCreatedShareCallback(this));
        } else if (pendingPageSelect) {
            // a new page has been created: switch to it
            SdkLogger.error(TAG, "onPageCreated 3 page=" + page.getName());
            pendingPageSelect = false;
            sharePage(page, new PageCreatedSelectCallback(this));
        }
    }

    @Override
    public void onPageRemoved(Page page) {
        SdkLogger.debug(TAG, "onPageDeleted page=" + page);
    }

    @Override
    public boolean isPageSwitchEnabled() {
        // Only the presenter may switch pages. Without a controller, switching is off.
        if (this.sessionInteractor != null) {
            return this.sessionInteractor.isPresenter();
        }

        return false;
    }

    public Page getCurrentPage() {
        // Example: with selections [p1, p2] this returns p2; with none it falls back to the page
        // the controller is sharing.
        if (selectedPages.size() > 0) {
            return (Page) selectedPages.get(selectedPages.size() - 1);
        }

        return this.sessionInteractor.getSharingPage();
    }

    @Override
    public void forceEndShare(ApiCallback<Void> callback) {
        if (!isValid) {
            if (callback != null)
                callback.onFailed(SessionErrorImpl.createFromCode(260));
            SdkLogger.error(TAG, "Component invalid already");
            return;
        }
        clearSharingFragment();
        // PresenterPrivilegeCallback stops sharing once privilege is held, and reports code 770
        // when privilege cannot be had.
        ensurePresenterPrivilege(new PresenterPrivilegeCallback(this, callback));
    }

    /**
     * A missing file fails synchronously with 771 before any uploader exists. The first upload
     * binds the uploader to a Note carrying this binder's id.
     */
    void uploadFile(String fullPath, ApiCallbacks.ResultCallback<Document> callback) {
        File file = new File(fullPath);
        if (!(file.exists())) {
            callback.onError(771, "File not exist. File=" + fullPath);
            return;
        }

        if (fileCreator == null) {
            fileCreator = new ResourceUploaderImpl();
            Note note = new Note();
            note.setObjectId(sessionInteractor.getBinderId());
            fileCreator.init(note);
        }

        fileCreator.uploadResourceFile(null, file.getPath(), file.getName(), callback);
    }

    @NonNull
    ShapeDrawTool toShapeDrawTool(AnnotationToolController.AnnotationTool tool) {
        ShapeDrawTool toolshape;
        switch (tool) {
            case Handwriting:
                toolshape = ShapeDrawTool.Points;
                break;
            case Highlight:
                toolshape = ShapeDrawTool.Highlight;
                break;
            case Line:
                toolshape = ShapeDrawTool.Line;
                break;
            case Arrow:
                toolshape = ShapeDrawTool.ArrowLine;
                break;
            case RoundRect:
                toolshape = ShapeDrawTool.Rect;
                break;
            case Ellipse:
                toolshape = ShapeDrawTool.Ellipse;
                break;
            case Eraser:
                toolshape = ShapeDrawTool.Eraser;
                break;
            case LaserPointer:
                toolshape = ShapeDrawTool.LaserPointer;
                break;
            case Text:
                toolshape = ShapeDrawTool.Text;
                break;
            case Select:
                toolshape = ShapeDrawTool.Select;
                break;
            case Image:
                toolshape = ShapeDrawTool.Image;
                break;
            case Signature:
                toolshape = ShapeDrawTool.Signature;
                break;
            case AudioBubble:
                toolshape = ShapeDrawTool.AudioBubble;
                break;
            default:
                toolshape = ShapeDrawTool.Points;
                break;
        }

        return toolshape;
    }

    /**
     * Sends CREATE_FILE for this binder under a fresh random request id.
     * CreateFileResponseListener turns the reply into a Document for the callback.
     */
    final void createWhiteboard(long width, long height, String name, final ApiCallbacks.ResultCallback<Document> callback) {
        JsonRequest jreq = new JsonRequest("CREATE_FILE");
        jreq.setRequestId(UUID.randomUUID().toString());
        jreq.setObjectId(sessionInteractor.getBinderId());
        jreq.addDataItem("type", "whiteboard");
        jreq.addDataItem("width", width);
        jreq.addDataItem("height", height);
        jreq.addDataItem("name", name);
        this.sdk.sendRequest(jreq, new CreateFileResponseListener(this, callback));
    }


    /**
     * Sends the dismiss notice once and drops the listener, like the second half of
     * resetShareState, without touching the flags.
     */
    final void releasePresentingListener() {
        if (this.presentingListener != null) {
            this.presentingListener.onDismissed();
            this.presentingListener = null;
        }
    }

    /**
     * Presenters proceed immediately with true. Everyone else goes through becomePresenter,
     * which calls this callback.
     */
    private void ensurePresenterPrivilege(ApiCallbacks.ResultCallback<Boolean> callback) {
        if (!this.sessionInteractor.isPresenter()) {
            this.sessionInteractor.becomePresenter(callback);
        } else {
            callback.onSuccess(Boolean.valueOf(true));
        }

    }

    /**
     * The fragment is refreshed and its listener removed before the reference is dropped, so it no
     * longer calls back into this instance.
     */
    private void clearSharingFragment() {
        if (sharingFragment != null) {
            sharingFragment.refreshPage();
            sharingFragment.setListener(null);
            sharingFragment = null;
        }
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        // Forwarded to the tool provider's setCanUndo only once getToolProvider has created it.
        if (this.toolProvider != null) {
            this.toolProvider.setCanUndo(enabled);
        }
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        // Forwarded to the tool provider's setCanRedo only once getToolProvider has created it.
        if (this.toolProvider != null) {
            this.toolProvider.setCanRedo(readOnly);
        }
    }

    @Override
    public void onPageChanged(Page newPage) {
        if (this.sessionInteractor == null) {
            SdkLogger.error(TAG, "onPageSelected mSessionInteractor is null!");
            return;
        }

        // A null page stops screen sharing. A page equal to the one already shared returns early,
        // so no redundant switch request is sent.
        if (newPage == null) {

            //for sharing page, there must be one selected, so we only care about file
            this.sessionInteractor.stopScreenSharing(null);
        } else {
            if (this.sessionInteractor.getSharingPage() != null
                    && newPage.equals(this.sessionInteractor.getSharingPage())) {
                return;
            }
            //switchToPageImmediately
            this.sessionInteractor.switchPage(newPage.getId(), null);
        }
    }

    @Override
    public void updateProgress(String pageId, long px, long py) {
        if (this.sessionInteractor == null) {
            return;
        }

        // moveLaserPointer applies the 200 ms throttle, so a burst of progress updates reduces to
        // a few requests.
        this.moveLaserPointer(pageId, px, py);
    }

    @Override
    public void removeEntity(String requestId) {
        // The id is sent as the page id of a CLEAR_LASER_POINTER request.
        this.clearLaserPointer(requestId);
    }

    public void clearLaserPointer(String pageId) {
        // The timer is reset before the null check, so a clear pushes back the next permitted move
        // by 200 ms even when no request goes out.
        this.lastLaserMoveTime = System.currentTimeMillis();
        if (this.sessionInteractor == null) {
            return;
        }

        JsonRequest jreq = new JsonRequest("CLEAR_LASER_POINTER");
        jreq.setRequestId(UUID.randomUUID().toString());
        jreq.setObjectId(this.sessionInteractor.getBinderId());
        jreq.addDataItem("page_id", pageId);

        this.sdk.sendRequest(jreq, new LaserPointerResponseListener(this, jreq));
    }

    public void moveLaserPointer(String pageId, long px, long py) {
        if (this.sessionInteractor == null) {
            return;
        }

        // Example: with the last request at 1000 ms, a move at 1150 is dropped (150 < 200), and
        // one at 1200 is sent and moves the timer to 1200. Dropped moves are never sent later.
        if (System.currentTimeMillis() - this.lastLaserMoveTime < 200) {
            return;
        }

        this.lastLaserMoveTime = System.currentTimeMillis();

        JsonRequest jreq = new JsonRequest("MOVE_LASER_POINTER");
        jreq.setRequestId(UUID.randomUUID().toString());
        jreq.setObjectId(this.sessionInteractor.getBinderId());
        jreq.addDataItem("page_id", pageId);
        jreq.addDataItem("px", px);
        jreq.addDataItem("py", py);

        // With no response listener, a failed move is not logged, unlike clears.
        this.sdk.sendRequest(jreq, null);
    }

    /**
     * Each of these ShareControl callbacks reaches eventListener only when one is set; with none,
     * the event is dropped.
     */
    @Override
    public void pause() {
        if (this.eventListener != null) {
            this.eventListener.onPresentingResumed(this);
        }
    }

    @Override
    public void resume() {
        if (this.eventListener != null) {
            this.eventListener.onPresentingStopped(this);
        }
    }

    @Override
    public void addAnnotation(RectF rect, ShapeDrawTool drawTool, boolean isClear) {
        if (this.eventListener != null) {
            this.eventListener.onAnnotationAreaChanged(this, rect, drawTool, isClear);
        }
    }

    @Override
    public void clearAnnotations() {
        if (this.eventListener != null) {
            this.eventListener.onPresentingClosed(this);
        }
    }

    @Override
    public void setContent(Object content) {
        if (this.eventListener != null) {
            this.eventListener.onPresentingData(this, content);
        }
    }

    @Override
    public void setViewport(boolean isSplit, RectF rect) {
        if (this.eventListener != null) {
            this.eventListener.onPresentingToggled(this, isSplit, rect);
        }
    }
}
