/*
 * Receives the results of loading a media page's background and forwards them to the presenter's
 * attached view, if one is attached.
 */
package com.belrazo.binder.ui.page.media;

import com.belrazo.binder.content.EntityBase;

class MediaLoadCallback implements EntityBase.Callback {

    final MediaPresenterImpl presenter;

    MediaLoadCallback(MediaPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(String path) {
        // The path is stored even when no view is attached, so a later attachView can show it
        // without loading again.
        presenter.url = path;
        if (presenter.pageView != null) {
            presenter.pageView.onEditEnd();
            presenter.pageView.onTextChanged(path);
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
            // Both counts are narrowed to int for the progress bar.
            presenter.pageView.onProgress((int)current, (int)max);
        }
    }
}
