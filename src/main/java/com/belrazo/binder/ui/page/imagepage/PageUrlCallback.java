/*
 * Receives the background path for pages whose type is not 0. The path is kept on the model for
 * redraws in onPageUpdated and shown with the rotation reduced modulo 360. The edit overlay ends
 * on both success and error, and nothing happens while no view is attached.
 */
package com.belrazo.binder.ui.page.imagepage;

import com.belrazo.binder.content.EntityBase;

class PageUrlCallback implements EntityBase.Callback {
    final ImagePageModel model;

    PageUrlCallback(ImagePageModel model) {
        this.model = model;
    }

    @Override
    public void onSuccess(String path) {
        model.resourcePath = path;
        if (model.presenter != null) {
            model.presenter.showImage(path, (int) (model.pageInfo.getRotate() % 360));
            model.presenter.onEditEnd();
        }
    }


    @Override
    public void onError(int errCode, String errStr) {
        ImagePageModel.LOG.logWarn("onError() called with: errorCode = [" + errCode + "], errorMessage = [" + errStr + "]");
        if (model.presenter != null) {
            model.presenter.onEditEnd();
        }
    }

    @Override
    public void onProgress(long progress, long totalSize) {

    }
}
