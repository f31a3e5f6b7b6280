/*
 * Receives the result of a page-list fetch for PagerPresenterImpl and applies it to that
 * presenter's view field. On success it stops the loading indicator, hands the entities to the
 * view and then restores the presenter's current page; on error it only logs and stops loading.
 * Both paths skip the view when the presenter holds none.
 */
package com.belrazo.binder.ui.pager;

import com.belrazo.binder.content.EntityBase;
import com.belrazo.binder.meet.ApiCallbacks;

import java.util.List;

class RetrievePagesCallback implements ApiCallbacks.ResultCallback<List<EntityBase>> {
    final PagerPresenterImpl presenter;

    RetrievePagesCallback(PagerPresenterImpl presenterImpl) {
        this.presenter = presenterImpl;
    }

    @Override
    public void onSuccess(List<EntityBase> response) {
        PagerPresenterImpl.LOG.logDebug("retrievePages - onCompleted called with: response = {}", response);
        if (presenter.view != null) {
            presenter.view.hideLoading();
            presenter.view.setListItems(response);

            // The view jumps to the current page after the list is set, so the jump is not undone
            // by setListItems.
            if (presenter.currentPage != null) {
                presenter.view.jumpToPage(presenter.currentPage);
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        PagerPresenterImpl.LOG.logError("retrievePages - onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
        if (presenter.view != null) {
            presenter.view.hideLoading();
        }
    }
}
