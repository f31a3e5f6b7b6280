/*
 * Receives the page list for MeetPagerPresenterImpl, puts it into the presenter's view, and then
 * moves the view to the presenter's current page. Errors are ignored.
 */
package com.belrazo.meetsdk.annotation;

import com.belrazo.binder.content.EntityBase;
import com.belrazo.binder.meet.ApiCallbacks.ResultCallback;
import com.belrazo.meetsdk.core.SdkLogger;

import java.util.List;

class PageListCallback implements ResultCallback<List<EntityBase>> {
    final MeetPagerPresenterImpl presenter;

    PageListCallback(MeetPagerPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(List<EntityBase> data) {
        // The items are set before jumpToPage so that the target page is already in the list when
        // the view moves to it. The view must already be attached, because it is not null-checked
        // here.
        this.presenter.view.setListItems(data);
        SdkLogger.debug(MeetPagerPresenterImpl.TAG, "reload() mOpenedPage=" + String.valueOf(this.presenter.currentPage));
        this.presenter.view.jumpToPage(this.presenter.currentPage);
    }

    /**
     * A failed load does nothing, so the view keeps whatever it showed before, such as the loading
     * state.
     */
    @Override
    public void onError(int errorCode, String errorMessage) {
    }
}
