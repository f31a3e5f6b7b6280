/*
 * Reply handler for server log posts, with no caller callback: a successful reply is ignored, and
 * any other reply, pending or failed, logs its error description.
 */
package com.belrazo.binder.meet;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.core.SdkLogger;

class ServerLogResponseListener implements MxBinderSdk.OnResponseListener {
    final LiveSessionInteractorImpl owner;

    ServerLogResponseListener(LiveSessionInteractorImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JsonResponse response, String requestId) {
        if (!response.isRequestSuccess()) {
            SdkLogger.error(LiveSessionInteractorImpl.TAG, "postServerLog->onResponse error=" + response.getErrorDescription());
        }
    }
}
