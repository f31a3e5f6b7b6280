package com.belrazo.binder.ui.pager;

import com.belrazo.binder.content.EntityBase;
import com.belrazo.binder.meet.ApiCallbacks;

import java.util.List;

/**
 * Presenter for the pager; initialize must precede attachView, and cleanup releases what
 * initialize created.
 */
public interface PagerPresenter {
    /**
     * @param object the object which is needed to init the presenter.
     */
    void initialize(final PagerData object);
    void cleanup();

    void attachView(PagerView view);

    void detachView();

    void retrievePages(ApiCallbacks.ResultCallback<List<EntityBase>> callback);
}
