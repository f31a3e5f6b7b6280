package com.belrazo.binder.ui.page;

import com.belrazo.binder.content.Page;

/**
 * Presenter of a page view: gets the page, then the view, and is reset when the view goes.
 */
public interface PageListener<V> {
    void onPageEntity(Page page);

    void attachView(V view);

    void onReset();
}
