/*
 * View contract a web presenter uses to show a page from a URL, from markup stored in a file, or
 * from a file path, with progress calls from EditListener.
 */
package com.belrazo.binder.ui.page.web;

import com.belrazo.binder.ui.page.EditListener;

public interface WebPageView extends EditListener {

    public void loadContent(String content,boolean isUrl);

    public void loadUrl(String uri);

    public void loadFile(String path);
}
