/*
 * Wraps a callback that expects a string so that it can drive one that expects nothing: on success
 * it stores the path on the owning image element, and on error it still reports success.
 */
package com.quabeza;

class ImageLoadCallback implements com.belrazo.binder.meet.ApiCallbacks.ResultCallback<String> {

    final com.belrazo.binder.meet.ApiCallbacks.ResultCallback callback;

    final SvgImageElement owner;

    ImageLoadCallback(SvgImageElement ele,
                      final com.belrazo.binder.meet.ApiCallbacks.ResultCallback<Void> callback) {
        owner = ele;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String path) {
        owner.imagePath = path;
        callback.onSuccess(null);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // Errors are passed on as success with no path set, so the caller goes on and the element
        // keeps whatever imagePath it had.
        callback.onSuccess(null);
    }
}
