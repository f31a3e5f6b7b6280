/*
 * Completes an element creation request by mapping the view's temporary element id to the id the
 * server gave the new SVG resource; failures are only logged.
 */
package com.belrazo.binder.ui.page.imagepage;

import com.belrazo.binder.content.SvgResource;
import com.belrazo.binder.meet.ApiCallbacks;

class ElementCreateCallback implements ApiCallbacks.ResultCallback<SvgResource> {
    final ImagePageModel model;
    final String elementId;

    ElementCreateCallback(ImagePageModel model, String elementId) {
        this.model = model;
        this.elementId = elementId;
    }

    @Override
    public void onSuccess(SvgResource response) {
        ImagePageModel.LOG.logError("createElement() - onCompleted called with: response = {}", response);
        // The presenter is null after onReset, so a reply that arrives once the view is detached
        // is dropped and the temporary id stays unmapped.
        if (model.presenter != null) {
            model.presenter.mapElementId(elementId, response.getId());
        }
    }

    @Override
    public void onError(int errCode, String errMessage) {
        ImagePageModel.LOG.logWarn("createElement() - onError called with: errorCode = {}, message = {}", errCode, errMessage);
    }
}
