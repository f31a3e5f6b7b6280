/*
 * Turns the JSON response of a mute-peers request into an ApiCallback result. Success completes
 * with null, and a done but unsuccessful response fails with a SessionError from its code and
 * description. A response that is neither successful nor done is ignored. The callback may be
 * null, in which case each outcome is only logged.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class MutePeersListener implements MxBinderSdk.OnResponseListener {
    final SessionCoreImpl session;
    final ApiCallback<Void> callback;

    MutePeersListener(SessionCoreImpl session, ApiCallback<Void> callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void onResponse(JsonResponse jsonBody, String where) {
        // Success is checked before done, so done-and-successful responses complete rather than
        // fail.
        if(jsonBody.isRequestSuccess()) {
            if(this.callback != null) {
                this.callback.onCompleted(null);
            } else {
                SdkLogger.debug(SessionCoreImpl.TAG, "Mute peers successfully");
            }
        } else if(jsonBody.isRequestDone()) {
            if(this.callback != null) {
                this.callback.onFailed(SessionErrorImpl.create(jsonBody.getErrorCode(), jsonBody.getErrorDescription()));
            } else {
                SdkLogger.error(SessionCoreImpl.TAG, "Failed to mute peers and error code is" + jsonBody.getErrorCode() + ", error message is " + jsonBody.getErrorDescription());
            }
        }

    }
}
