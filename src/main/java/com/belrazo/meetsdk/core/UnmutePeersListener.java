/*
 * Turns the JSON response of an unmute-peers request into an ApiCallback result. Success completes
 * with null. A done but unsuccessful response fails with a SessionError built from its error code
 * and description. Any other response is ignored. Without a callback, each outcome is only written
 * to the local log.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class UnmutePeersListener implements MxBinderSdk.OnResponseListener {
    final SessionCoreImpl session;
    final ApiCallback<Void> callback;

    UnmutePeersListener(SessionCoreImpl session, ApiCallback<Void> callback) {
        this.session = session;
        this.callback = callback;
    }
    @Override
    public void onResponse(JsonResponse jsonBody, String where) {
        // Success is tested before done, so a successful final response never reaches the failure
        // branch.
        if(jsonBody.isRequestSuccess()) {
            if(this.callback != null) {
                this.callback.onCompleted(null);
            } else {
                SdkLogger.debug(SessionCoreImpl.TAG, "unmutePeers successfully");
            }
        } else if(jsonBody.isRequestDone()) {
            if(this.callback != null) {
                this.callback.onFailed(SessionErrorImpl.create(jsonBody.getErrorCode(), jsonBody.getErrorDescription()));
            } else {
                SdkLogger.error(SessionCoreImpl.TAG, "Failed to unmute peers and error code is " + jsonBody.getErrorCode() + ", error message is " + jsonBody.getErrorDescription());
            }
        }
    }
}
