package com.belrazo.binder.ui.pager;

import com.belrazo.binder.content.EntityBase;

import java.util.List;

/**
 * View that shows pages and is driven by its presenter.
 */
public interface PagerView {
    /**
     * Jumps to the given page, whereas addPages, updatePages and removePages take lists of any
     * element type.
     */
    void jumpToPage(EntityBase data);

    <T> void addPages(List<T> data);

    <T> void updatePages(List<T> data);

    <T> void removePages(List<T> data);

    void showLoading();

    void hideLoading();

    void clearPages();

    void setListItems(List<EntityBase> items);

    /**
     * Callback for the pager's page list. It reports either an empty list or the current item
     * position.
     */
    public static interface PagerListener {
        void onPagesEmpty();

        void onCurrentItem(int position);
    }
}
