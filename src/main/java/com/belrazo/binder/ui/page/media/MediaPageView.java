/*
 * View contract a media presenter uses to open a page's file, or to ask for a URL to be opened.
 */
package com.belrazo.binder.ui.page.media;

import com.belrazo.binder.ui.page.EditListener;

public interface MediaPageView extends EditListener {

    public void openFile(String url, String fileName);

    public void requestOpen(String url);
}
