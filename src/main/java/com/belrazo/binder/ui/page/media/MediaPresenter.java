/*
 * Presenter contract for media pages: the page lifecycle from PageListener plus a play action.
 */
package com.belrazo.binder.ui.page.media;

import com.belrazo.binder.ui.page.PageListener;

public interface MediaPresenter extends PageListener<MediaPageView> {

    public void play();

}
