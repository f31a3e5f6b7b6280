/*
 * Delivers a shared URL from a response to the caller. On success it reads the url value from the
 * response data and passes it to onSuccess; otherwise it passes the error code and description to
 * onError. A null callback is skipped in both cases.
 */
package com.belrazo.binder.meet;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

class ShareUrlResponseListener implements MxBinderSdk.OnResponseListener {

    final LiveSessionInteractorImpl meeting;
    final ApiCallbacks.ResultCallback callback;

    ShareUrlResponseListener(LiveSessionInteractorImpl meeting,
                             ApiCallbacks.ResultCallback callback) {
        this.meeting = meeting;
        this.callback = callback;
    }

    @Override
    public void onResponse(JsonResponse response,
                           String requestID) {
        if (response.isRequestSuccess()) {
            // Stays null when the response carries no data, so onSuccess can receive null.
            String url = null;
            JsonResponseData data = response.getDatas();
            if (data != null) {
                url = data.stringValueWithKey("url");
            }

            if (callback != null) {
                callback.onSuccess(url);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

}
