/*
 * Relays a property lookup from an SvgResource to the callback given to fetchResourcePath, passing
 * the path or the error code and message through unchanged.
 */
package com.belrazo.binder.ui.page.imagepage;

import com.belrazo.binder.meet.ApiCallbacks;

class ResourePathCallback implements ApiCallbacks.ResultCallback<String> {
    final ImagePageModel model;
    /**
     * Held as a raw type, so the String path is handed on without a generic type check.
     */
    final ApiCallbacks.ResultCallback callback;

    ResourePathCallback(ImagePageModel model, ApiCallbacks.ResultCallback callback) {
        this.model = model;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String path) {
        callback.onSuccess(path);
    }

    @Override
    public void onError(int errCode, String errMessage) {
        callback.onError(errCode, errMessage);
    }
}
