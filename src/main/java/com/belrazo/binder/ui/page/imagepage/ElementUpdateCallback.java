/*
 * Receives the result of an element update request and only logs it; the model's stored resources
 * are replaced only in onElementsUpdated, never by this callback.
 */
package com.belrazo.binder.ui.page.imagepage;

import com.belrazo.binder.content.SvgResource;
import com.belrazo.binder.meet.ApiCallbacks;

class ElementUpdateCallback implements ApiCallbacks.ResultCallback<SvgResource> {
    final ImagePageModel model;

    ElementUpdateCallback(ImagePageModel model) {
        this.model = model;
    }

    @Override
    public void onSuccess(SvgResource response) {
        ImagePageModel.LOG.logError("updateElement() - onCompleted called with: response = {}", response);
    }

    @Override
    public void onError(int errCode, String errMessage) {
        ImagePageModel.LOG.logWarn("updateElement() - onError called with: errorCode = {}, message = {}", errCode, errMessage);
    }
}
