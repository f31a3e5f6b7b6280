package com.belrazo.binder.ui.pager;

import com.belrazo.binder.content.EntityBase;
import com.belrazo.binder.meet.ApiCallbacks;

import java.util.List;

/**
 * a callback when request reloading.
 */
class PagesLoadListener implements ApiCallbacks.ResultCallback<List<EntityBase>> {
    final BinderPager pager;

    PagesLoadListener(BinderPager pageContainer) {
        pager = pageContainer;
    }

    @Override
    public void onSuccess(List<EntityBase> pages) {
        pager.setListItems(pages);

        if (pager.coreListener != null) {
            // An empty or null list reports onPagesEmpty; otherwise onCurrentItem is called with the
            // current item.
            if (pages == null || pages.isEmpty()) {
                pager.coreListener.onPagesEmpty();
            } else {
                pager.coreListener.onCurrentItem(pager.getCurrentItem());
            }
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        BinderPager.LOG.logWarn("reload(), errorCode={}, message={}", errorCode , message);
    }
}
