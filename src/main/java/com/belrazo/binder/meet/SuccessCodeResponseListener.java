/*
 * Same rule as SuccessCodeListener: a response whose code type is SUCCESS calls onSuccess with
 * null, every other code type calls onError with the reply's code and description, and with no
 * callback the reply is ignored.
 */
package com.belrazo.binder.meet;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;

class SuccessCodeResponseListener implements MxBinderSdk.OnResponseListener {
    final LiveSessionInteractorImpl owner;
    final ApiCallbacks.ResultCallback callback;

    SuccessCodeResponseListener(LiveSessionInteractorImpl owner, ApiCallbacks.ResultCallback callback) {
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
