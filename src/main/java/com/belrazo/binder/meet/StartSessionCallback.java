package com.belrazo.binder.meet;

/**
 * After the desktop share status is set, a sharing page of custom type is deleted first and then
 * page sharing is stopped. Only after that is the caller told of success.
 */
class StartSessionCallback implements ApiCallbacks.ResultCallback<Void> {
    final LiveSessionInteractorImpl owner;
    final ApiCallbacks.ResultCallback callback;

    StartSessionCallback(LiveSessionInteractorImpl owner, ApiCallbacks.ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Void result) {
        if (owner.getSharingPage() != null && owner.getSharingPage().isCustomPageType()) {
            // owner.getSharingPage() is called again here, so its value may change between the
            // check and this use.
            owner.deletePage(owner.getSharingPage(), new PageRetrieveCallback(this));
        } else {
            if (callback != null) {
                callback.onSuccess(null);
            }
        }
    }

    @Override
    public void onError(int code, String errorStr) {
        if (callback != null) {
            callback.onError(code, errorStr);
        }
    }
}
