/*
 * Handles the binder SDK response to a set-recording-state request. It reports success with null,
 * or failure with a SessionError of code 1795 that carries the server's error description.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class SetRecordingStateCallback implements MxBinderSdk.OnResponseListener {
    final SessionCoreImpl session;
    final ApiCallback callback;

    SetRecordingStateCallback(SessionCoreImpl parent, ApiCallback callback) {
        this.session = parent;
        this.callback = callback;
    }

    @Override
    public void onResponse(JsonResponse response, String sid) {
        // A response that is neither successful nor done is ignored, so responses that are not
        // final never reach the caller; only a finished failure is reported.
        if (response.isRequestSuccess()) {
            if (callback != null) callback.onCompleted(null);
        } else if (response.isRequestDone()) {
            SdkLogger.error(SessionCoreImpl.TAG, "Failed to set recording status and error code is " + response.getErrorCode() + ", error message is " + response.getErrorDescription());
            // With no callback, the failure is logged a second time with the whole response.
            if (callback != null)
                callback.onFailed(SessionErrorImpl.create(1795, response.getErrorDescription()));
            else
                SdkLogger.error(SessionCoreImpl.TAG, "setRecordingState failed. response=" + response);
        }
    }

}
