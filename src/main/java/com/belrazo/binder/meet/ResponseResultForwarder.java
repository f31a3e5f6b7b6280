/*
 * Adapts a request response to a boolean result callback. It calls onSuccess(true) when the
 * request succeeded or is still pending; otherwise it calls onError with the response's code and
 * description.
 */
package com.belrazo.binder.meet;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;

class ResponseResultForwarder implements MxBinderSdk.OnResponseListener {

    final LiveSessionInteractorImpl meeting;
    final ApiCallbacks.ResultCallback callback;

    ResponseResultForwarder(LiveSessionInteractorImpl meeting,
                            ApiCallbacks.ResultCallback callback) {
        this.meeting = meeting;
        this.callback = callback;
    }

    @Override
    public void onResponse(JsonResponse response,
                           String requestID) {
        // Pending is treated like success, so the callback can fire before the request has
        // finished.
        if (response.isRequestSuccess() || response.isRequestPending()) {
            callback.onSuccess(true);
        } else {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

}
