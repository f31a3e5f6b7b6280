package com.belrazo.binder.meet;

/**
 * Last step of the stopScreenSharing flow. It reports the result to the caller held in
 * StartSessionCallback.
 */
class PageRetrieveDoneCallback implements ApiCallbacks.ResultCallback<Void> {
    final PageRetrieveCallback parent;

    PageRetrieveDoneCallback(PageRetrieveCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Void result) {
        if (this.parent.parent.callback != null) {
            this.parent.parent.callback.onSuccess(null);
        }
    }

    @Override
    public void onError(int code, String errorStr) {
        if (this.parent.parent.callback != null) {
            this.parent.parent.callback.onError(code, errorStr);
        }
    }
}
