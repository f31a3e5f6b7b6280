/*
 * Owns a page retriever and a board manager for one binder and turns their change callbacks into
 * reload requests on the view. initialize must run before attachView, which shows loading and
 * points the board manager at the binder ID, and before any retrievePages call; cleanup stops both
 * helpers and drops them. Element and page additions, updates and removals, and both order
 * changes, are forwarded to the attached view and ignored when none is attached. A connection
 * state change, connected or not, fetches the pages again with RetrievePagesCallback.
 */
package com.belrazo.binder.ui.pager;

import com.belrazo.binder.content.Document;
import com.belrazo.binder.content.EntityBase;
import com.belrazo.binder.content.Folder;
import com.belrazo.binder.content.Note;
import com.belrazo.binder.content.Owner;
import com.belrazo.binder.content.Page;
import com.belrazo.binder.meet.ApiCallbacks;
import com.belrazo.binder.meet.BoardManager;
import com.belrazo.binder.meet.BoardManagerImpl;
import com.belrazo.binder.meet.ElementListenerHost;
import com.belrazo.binder.meet.PageRetriever;
import com.belrazo.binder.meet.PageRetrieverImpl;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.util2.TagLogger;
import com.belrazo.util2.TagLoggerFactory;

import java.util.List;

public class PagerPresenterImpl implements ElementListenerHost.ElementListener, BoardManager.BoardListener, PagerPresenter {
    static final TagLogger LOG = TagLoggerFactory.createForClass(PagerPresenterImpl.class);

    protected BoardManager connector;
    protected Note binder;
    protected Folder binderInfo;
    protected PageRetriever pageLoader;
    public PagerView view;

    public EntityBase currentPage;

    @Override
    public void initialize(PagerData object) {
        LOG.logDebug("initialize value=" + object);
        binder = object.getDetail();
        binderInfo = object.getSettings();
        currentPage = object.getItem();
        // A Document opens at its first page; if it has none, the Document itself stays current.
        if (currentPage instanceof Document) {
            Page page = ((Document) currentPage).getFirstPage();
            if (page != null) {
                currentPage = page;
            }
        }

        // The retriever is bound to the binder with this presenter as its element listener, so
        // element callbacks arrive here.
        pageLoader = new PageRetrieverImpl();
        pageLoader.init(binder, this);

        connector = new BoardManagerImpl();
        connector.setListener(this);
    }

    @Override
    public void cleanup() {
        LOG.logDebug("cleanup");
        if (pageLoader != null) {
            pageLoader.stop();
            pageLoader = null;
        }
        if (connector != null) {
            connector.release();
            connector = null;
        }
    }

    @Override
    public void attachView(PagerView view) {
        this.view = view;
        this.view.showLoading();

        // An empty object ID leaves the board manager without a binder to follow.
        if (!TextUtils.isEmpty(binder.getObjectId())) {
            connector.setBinderId(binder.getObjectId());
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void retrievePages(ApiCallbacks.ResultCallback<List<EntityBase>> callback) {
        // Uses the folder settings from initialize; after cleanup pageLoader is null, so this must
        // not be called then.
        pageLoader.retrievePages(binderInfo, callback);
    }

    @Override
    public void onStateChanged(boolean isConnected) {
        // Ignores the flag and reloads in both cases.
        retrievePages(new RetrievePagesCallback(this));
    }

    @Override
    public void onElementsAdded(List<Document> elements) {
        // In BinderPager each of these view methods triggers the same full reload, so which one is
        // called does not change the result there.
        if (view != null) {
            view.updatePages(elements);
        }
    }

    @Override
    public void onElementsUpdated(List<Document> elements) {
        if (view != null) {
            view.removePages(elements);
        }
    }

    @Override
    public void onElementsRemoved(List<Document> elements) {
        if (view != null) {
            view.addPages(elements);
        }
    }

    @Override
    public void onFileOrderChanged(Folder element) {
        if (view != null) {
            view.clearPages();
        }
    }

    @Override
    public void onPagesAdded(List<Page> pages) {
        if (view != null) {
            view.updatePages(pages);
        }
    }

    @Override
    public void onPagesUpdated(List<Page> pages) {
        if (view != null) {
            view.removePages(pages);
        }
    }

    @Override
    public void onPagesRemoved(List<Page> pages) {
        if (view != null) {
            view.addPages(pages);
        }
    }

    @Override
    public void onThumbnailUpdated() { // do nothing
    }

    @Override
    public void onUserTyping(Owner owner, long millisec) {

    }

    @Override
    public void onBoardUpdated() {
    }

    @Override
    public void onUpToDate() {
    }

    @Override
    public void onPageOrderChanged() {
        if (view != null) {
            view.clearPages();
        }
    }

    @Override
    public void onError(int code, String message) {

    }
}
