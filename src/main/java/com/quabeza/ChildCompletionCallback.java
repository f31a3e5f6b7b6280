package com.quabeza;

import android.util.Log;

import com.belrazo.binder.meet.ApiCallbacks;

/**
 * Counts child completions for one processChildren call and reports to the parent callback once
 * every child has finished.
 */
class ChildCompletionCallback implements ApiCallbacks.ResultCallback<Void> {

    final SvgElement owner;
    final ApiCallbacks.ResultCallback callback;
    private boolean errorReported;

    ChildCompletionCallback(SvgElement owner, ApiCallbacks.ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Void result) {
        owner.completedChildCount++;
        // Success fires only on an exact match with the child count, so after one child error the
        // parent callback gets the error instead of success.
        if (owner.completedChildCount == owner.children.size()) {
            callback.onSuccess(null);
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.d("SvgElement", "onError() called with: errorCode = [" + errorCode + "], message = [" + message + "]");
        if (!errorReported) {
            errorReported = true;
            callback.onError(errorCode, message);
        }
    }
}
