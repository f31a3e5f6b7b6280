/*
 * Turns the reply to a desktop share status request into a ResultCallback outcome. Success calls
 * onSuccess with null. A finished failure passes the error code and description to onError, or is
 * logged when there is no callback. A reply that is neither successful nor done is ignored,
 * leaving the callback to wait for a later reply.
 */
package com.belrazo.binder.meet;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.core.SdkLogger;

class DesktopShareStatusListener implements MxBinderSdk.OnResponseListener {
    final LiveSessionInteractorImpl owner;
    final ApiCallbacks.ResultCallback callback;

    DesktopShareStatusListener(LiveSessionInteractorImpl owner, ApiCallbacks.ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResponse(JsonResponse response, String requestId) {
        if (response.isRequestSuccess()) {
            if (callback != null) {
                callback.onSuccess(null);
            }
        } else if (response.isRequestDone()){
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            } else {
                SdkLogger.error(LiveSessionInteractorImpl.TAG, "setDesktopShareStatus fail to set state=" + response);
            }
        }
    }
}
