/*
 * Handles the backend's reply to the request that tells it the local user has left video, which
 * VideoComponent sends while it releases the provider. A success is logged at debug level, and a
 * failure is logged as an error only once the request is done.
 */
package com.belrazo.meetsdk.video;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.core.SdkLogger;

class LeaveVideoListener implements MxBinderSdk.OnResponseListener {
    final VideoComponent component;

    LeaveVideoListener(VideoComponent component) {
        this.component = component;
    }

    @Override
    public void onResponse(JsonResponse response, String msgId) {

        // Success is checked first, so a failure is logged only for a response that is done but
        // not successful; other responses pass silently.
        if (response.isRequestSuccess()) {
            SdkLogger.debug(VideoComponent.TAG, "notifyVideoLeftStatus, notifyVideoLeftStatus successfully!");
        } else if (response.isRequestDone()) {
            SdkLogger.error(VideoComponent.TAG, "notifyVideoLeftStatus, fail to notifyVideoLeftStatus...");
        }
    }
}
