package com.belrazo.binder.meet;

/**
 * Second step of the stopScreenSharing flow: once the page is deleted, page sharing is stopped.
 */
class PageRetrieveCallback implements ApiCallbacks.ResultCallback<Void>  {
    final StartSessionCallback parent;

    PageRetrieveCallback(StartSessionCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Void result) {
        parent.owner.stopSharing(new PageRetrieveDoneCallback(this));
    }

    @Override
    public void onError(int code, String errorStr) {
        // A delete failure stops the chain, so stopSharing is never called.
        if (parent.callback != null) {
            parent.callback.onError(code, errorStr);
        }
    }
}
