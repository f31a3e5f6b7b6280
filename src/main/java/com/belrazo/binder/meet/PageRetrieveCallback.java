package com.belrazo.binder.meet;

/**
 * Second step of the start flow: once the page is deleted, the session is ended.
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
