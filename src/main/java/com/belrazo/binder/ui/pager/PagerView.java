package com.belrazo.binder.ui.pager;

import com.belrazo.binder.content.EntityBase;

import java.util.List;

/**
 * View that shows pages and is driven by its presenter.
 */
public interface PagerView {
    /**
     * Adds a single entry, whereas addPages, updatePages and removePages take lists of any element
     * type.
     */
    void addPage(EntityBase data);

    <T> void addPages(List<T> data);

    <T> void updatePages(List<T> data);

    <T> void removePages(List<T> data);

    void showLoading();

    void hideLoading();

    void clearPages();

    void setListItems(List<EntityBase> items);

    /**
     * Callback for a pager operation. It reports either completion or a numeric error code, with
     * no message.
     */
    public static interface PagerListener {
        void onDone();

        void onError(int errorCode);
    }
}
