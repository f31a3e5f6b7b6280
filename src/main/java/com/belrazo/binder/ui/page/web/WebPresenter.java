package com.belrazo.binder.ui.page.web;

import com.belrazo.binder.content.Page;

/**
 * Presenter for WebPage, tied to the view's attach and detach.
 */
public interface WebPresenter {

    /**
     * Sets the page whose content is shown in the attached view.
     */
    public void setPage(Page page);

    /**
     * Shows the page content at once if a page was set before.
     */
    public void attachView(WebPageView view);

    public void detachView();
}
