/*
 * Maps any reply to a callback outcome: success calls onSuccess with null, and every other reply,
 * including one that is not yet done, calls onError with the reply's code and description. With a
 * null callback the reply is discarded.
 */
package com.belrazo.binder.meet;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;

class SimpleResponseListener implements MxBinderSdk.OnResponseListener {
    final LiveSessionInteractorImpl owner;
    final ApiCallbacks.ResultCallback callback;

    SimpleResponseListener(LiveSessionInteractorImpl owner, ApiCallbacks.ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResponse(JsonResponse response, String requestId) {
        if (response.isRequestSuccess()) {
            if (callback != null) {
                callback.onSuccess(null);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }
}
