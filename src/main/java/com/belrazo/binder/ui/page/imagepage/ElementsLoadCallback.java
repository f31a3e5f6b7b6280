/*
 * Handles the element list requested in attachView: each resource is stored in the model's element
 * map under its id, then the whole list goes to the presenter to be drawn.
 */
package com.belrazo.binder.ui.page.imagepage;

import com.belrazo.binder.content.SvgResource;
import com.belrazo.binder.meet.ApiCallbacks;

import java.util.List;

class ElementsLoadCallback implements ApiCallbacks.ResultCallback<List<SvgResource>> {
    final ImagePageModel model;

    ElementsLoadCallback(ImagePageModel model) {
        this.model = model;
    }

    @Override
    public void onSuccess(List<SvgResource> response) {
        ImagePageModel.LOG.logError("onCompleted called with: response = {}", response);
        for (SvgResource resource : response) {
            model.elementMap.put(resource.getId(), resource);
        }
        // The map is filled even when no view is attached, so later update, delete and resource
        // lookups by id still find these elements.
        if (model.presenter != null && response != null && !response.isEmpty()) {
            model.presenter.addElements(response);
        }
    }

    @Override
    public void onError(int errCode, String errMessage) {
        ImagePageModel.LOG.logWarn("onError called with: errorCode = {}, message = {}", errCode, errMessage);
    }

}
