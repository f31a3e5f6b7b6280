/*
 * Response handler for CLEAR_LASER_POINTER requests. A failed reply is logged as a warning with
 * the request text, and a successful one does nothing. The request is held only so it can be
 * printed; no retry or callback follows.
 */
package com.belrazo.meetsdk.annotation;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.core.SdkLogger;

class LaserPointerResponseListener implements MxBinderSdk.OnResponseListener {
    final FilePresentingProviderImpl owner;
    final JsonRequest request;

    LaserPointerResponseListener(FilePresentingProviderImpl owner, JsonRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void onResponse(JsonResponse response, String s) {
        if (!response.isRequestSuccess()) {
            SdkLogger.warn(FilePresentingProviderImpl.TAG, "notifyLaserPointerMoved onResponse not success, request=" + request.toString());
        }
    }
}
