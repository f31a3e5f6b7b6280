package com.belrazo.binder.meet;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;

/**
 * Basic API result listener, passing only the result or the error code
 */
class VoidResultListener implements MxBinderSdk.OnResponseListener {
    final PageElementManager owner;

    final ApiCallbacks.ResultCallback callback;

    VoidResultListener(PageElementManager owner, ApiCallbacks.ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResponse(JsonResponse response, String requestId) {
        // Any code other than SUCCESS goes to onError with the response's own code and
        // description. A missing callback drops the result silently.
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            if (callback != null)
                callback.onSuccess(null);
        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }
}
