package com.belrazo.meetsdk.annotation;

import com.belrazo.binder.sdk.BinderSdkManager;
import com.belrazo.binder.content.Document;
import com.belrazo.binder.content.EntityBase;
import com.belrazo.binder.content.Page;
import com.belrazo.binder.meet.ApiCallbacks.ResultCallback;
import com.belrazo.binder.meet.BoardEventSubscriber;
import com.belrazo.binder.meet.MeetingController;
import com.belrazo.binder.meet.MeetingController.ContentListener;
import com.belrazo.binder.ui.pager.PagerData;
import com.belrazo.binder.ui.pager.PagerPresenterImpl;
import com.belrazo.binder.ui.pager.PagerView;
import com.belrazo.meetsdk.core.MxSessionManager;
import com.belrazo.meetsdk.core.SdkLogger;

import java.util.List;

/**
 * Pager presenter for meeting content. It registers as the meeting's content listener and keeps
 * the pager view on the page the meeting is currently sharing.
 */
public class MeetPagerPresenterImpl extends PagerPresenterImpl implements ContentListener {
    static final String TAG = "u";
    /**
     * Taken from the active session during initialize and left null when there is no session.
     * While it is null, retrievePages returns nothing and PageSharingListener cannot read the
     * sharing page.
     */
    MeetingController fileSharingManager;
    /**
     * Subscription to board events for the current binder; it is created once in initialize and
     * released and nulled in cleanup.
     */
    private BoardEventSubscriber pageSharingManager;

    @Override
    public void initialize(PagerData value) {
        // A missing binder id is only logged; initialization goes on, without a subscriber when
        // there is no binder.
        SdkLogger.debug(TAG, "MeetPagerPresenterImpl->initialize value=" + value + " MeetPagerPresenterImpl");
        this.binder = value.getDetail();
        if (this.binder == null || this.binder.getObjectId() == null) {
            SdkLogger.error(TAG, "MeetPagerPresenterImpl->initialize binderId is null!");
        }

        this.binderInfo = value.getSettings();
        this.currentPage = value.getItem();
        // With a session, the meeting's sharing page replaces the item from PagerData as the page
        // to open, so the pager starts on whatever is being shared.
        if (MxSessionManager.getInstance().getSession() != null) {
            this.fileSharingManager = MxSessionManager.getInstance().getSession().getSession();
            this.fileSharingManager.setContentListener(this);
            this.currentPage = this.fileSharingManager.getSharingPage();
        }

        // The null check keeps a repeated initialize from creating and subscribing a second
        // subscriber before cleanup has released the first.
        if (this.pageSharingManager == null && this.binder != null) {
            this.pageSharingManager = new BoardEventSubscriber(BinderSdkManager.getSdk(), this.binder.getObjectId());
            this.pageSharingManager.setDocumentShareListener(new PageSharingListener(this));
            this.pageSharingManager.subscribeEvents();
        }

    }

    @Override
    public void cleanup() {
        SdkLogger.debug(TAG, "cleanup");
        // Base cleanup runs before the board subscriber is released; setting the field to null
        // lets a later initialize subscribe again.
        super.cleanup();
        if (this.pageSharingManager != null) {
            this.pageSharingManager.release();
            this.pageSharingManager = null;
        }

    }

    @Override
    public void attachView(PagerView view) {
        SdkLogger.debug(TAG, "onViewCreate");
        this.view = view;
        // Loading is shown first, and loadPages then asks for the pages, which reach the view
        // through PageListCallback.
        this.view.showLoading();
        this.loadPages();
    }

    @Override
    public void retrievePages(ResultCallback<List<EntityBase>> callback) {
        SdkLogger.debug(TAG, "reload");
        // With no session the callback is never invoked, neither onSuccess nor onError, so the
        // caller gets no result.
        if (this.fileSharingManager != null) {
            callback.onSuccess(this.fileSharingManager.getPages());
        }

    }

    @Override
    public void onFileAdded(Document file) {
        SdkLogger.debug(TAG, "onFileCreated");
    }

    @Override
    public void onFileRemoved(Document file) {
        SdkLogger.debug(TAG, "onFileDeleted");
    }

    @Override
    public void onPageAdded(Page page) {
        SdkLogger.debug(TAG, "onPageCreated page=" + page);
        // Page events can arrive before attachView sets the view, so a missing view is skipped.
        if (this.view != null) {
            this.view.updatePages(null);
        }

    }

    @Override
    public void onPageRemoved(Page page) {
        SdkLogger.debug(TAG, "onPageDeleted page=" + page);
        if (this.view != null) {
            this.view.addPages(null);
        }

    }

    /**
     * Pages come from the meeting controller through retrievePages, and PageListCallback applies
     * them to the view.
     */
    public void loadPages() {
        this.retrievePages(new PageListCallback(this));
    }
}
