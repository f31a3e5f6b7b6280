/*
 * Receives the result of an element deletion request and only logs it; the model's element map
 * loses entries only in onElementsRemoved.
 */
package com.belrazo.binder.ui.page.imagepage;

import com.belrazo.binder.meet.ApiCallbacks;

class ElementDeleteCallback implements ApiCallbacks.ResultCallback<Void> {
    final ImagePageModel model;

    ElementDeleteCallback(ImagePageModel model) {
        this.model = model;
    }

    @Override
    public void onSuccess(Void response) {
        ImagePageModel.LOG.logError("deleteElement() - onCompleted called with: response = {}", response);
    }

    @Override
    public void onError(int errCode, String errMessage) {
        ImagePageModel.LOG.logWarn("deleteElement() - onError called with: errorCode = {}, message = {}", errCode, errMessage);
    }
}
