/*
 * Turns the JSON response of a mute-all-peers request into an ApiCallback result. A successful
 * response completes the callback with null. A response that is done but not successful becomes a
 * SessionError built from its error code and description. A response that is neither successful
 * nor done makes no call at all. With no callback, both outcomes are only logged.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class MuteAllPeersListener implements MxBinderSdk.OnResponseListener {
    final SessionCoreImpl session;
    final ApiCallback<Void> callback;

    MuteAllPeersListener(SessionCoreImpl session, ApiCallback<Void> callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void onResponse(JsonResponse jsonBody, String where) {
        // Success is tested first, so a response that is both successful and done counts as
        // success.
        if(jsonBody.isRequestSuccess()) {
            SdkLogger.debug(SessionCoreImpl.TAG, "muteOthers muteAllPeers successfully!");
            if(this.callback != null) {
                this.callback.onCompleted(null);
            } else {
                SdkLogger.debug(SessionCoreImpl.TAG, "Mute all peers successfully");
            }
        } else if(jsonBody.isRequestDone()) {
            SdkLogger.error(SessionCoreImpl.TAG, "onResponse, fail to muteAllPeers...");
            if(this.callback != null) {
                this.callback.onFailed(SessionErrorImpl.create(jsonBody.getErrorCode(), jsonBody.getErrorDescription()));
            } else {
                SdkLogger.error(SessionCoreImpl.TAG, "Failed to mute all peers and error code is " + jsonBody.getErrorCode() + ", error message is " + jsonBody.getErrorDescription());
            }
        }

    }
}
