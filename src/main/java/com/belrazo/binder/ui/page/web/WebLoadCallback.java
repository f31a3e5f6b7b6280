/*
 * Forwards the results of loading a web page's vector path to the presenter's view. It hides the
 * progress layer on success or error, and on success it also loads the file.
 */
package com.belrazo.binder.ui.page.web;

import com.belrazo.binder.content.EntityBase;

class WebLoadCallback implements EntityBase.Callback {

    final WebPresenterImpl presenter;

    WebLoadCallback(WebPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(String path) {
        // Results that arrive after detachView has cleared pageView are dropped.
        if (presenter.pageView != null) {
            presenter.pageView.onEditEnd();
            presenter.pageView.loadFile(path);
        }
    }

    @Override
    public void onError(int code, String desc) {
        if (presenter.pageView != null) {
            presenter.pageView.onEditEnd();
        }
    }

    @Override
    public void onProgress(long current, long max) {
        if (presenter.pageView != null) {
            presenter.pageView.onProgress((int)current, (int)max);
        }
    }
}
