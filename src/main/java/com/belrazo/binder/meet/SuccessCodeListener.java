/*
 * Decides success from the response code type, not from isRequestSuccess: only SUCCESS calls
 * onSuccess with null, and any other code type calls onError with the error code and description.
 * A null callback discards the reply. SuccessCodeResponseListener applies the same rule.
 */
package com.belrazo.binder.meet;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;

class SuccessCodeListener implements MxBinderSdk.OnResponseListener {
    final LiveSessionInteractorImpl owner;
    final ApiCallbacks.ResultCallback callback;

    SuccessCodeListener(LiveSessionInteractorImpl owner, ApiCallbacks.ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResponse(JsonResponse response, String requestId) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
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
