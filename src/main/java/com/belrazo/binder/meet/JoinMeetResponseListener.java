/*
 * Handles the reply to a join request. On success the response data and the caller's callback go
 * to the owner's parseAndSubscribeSession, which then reports the result. A finished failure is
 * logged and sent to the callback, and a pending reply is only logged.
 */
package com.belrazo.binder.meet;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.core.SdkLogger;

class JoinMeetResponseListener implements MxBinderSdk.OnResponseListener {
    final LiveSessionInteractorImpl owner;
    final ApiCallbacks.ResultCallback callback;

    JoinMeetResponseListener(LiveSessionInteractorImpl owner, ApiCallbacks.ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResponse(JsonResponse response, String requestId) {
        if (response.isRequestSuccess()) {
            owner.parseAndSubscribeSession(response.getDatas(), callback);
        } else if (response.isRequestDone()){
            int code = response.getErrorCode();
            String errorStr = response.getErrorDescription();
            SdkLogger.error(LiveSessionInteractorImpl.TAG, "joinMeet OnResponse = " + code + " desc=" + errorStr);
            // The callback is used here without a null check, so callers must always supply one.
            callback.onError(code, errorStr);

        } else {
            SdkLogger.error(LiveSessionInteractorImpl.TAG, "joinMeet OnResponse, the request is pending, waiting for success");
        }
    }
}
