/*
 * Turns the response to an end-meeting request into a result callback. Responses whose request is
 * not yet done are ignored. A successful one reports true, and a failed one is logged and reported
 * with the response's error code and description.
 */
package com.belrazo.binder.meet;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.core.SdkLogger;

class EndMeetResponseListener implements MxBinderSdk.OnResponseListener {

    final LiveSessionInteractorImpl meeting;
    final ApiCallbacks.ResultCallback callback;

    EndMeetResponseListener(LiveSessionInteractorImpl meeting,
                            ApiCallbacks.ResultCallback callback) {
        this.meeting = meeting;
        this.callback = callback;
    }

    @Override
    public void onResponse(JsonResponse response,
                           String requestID) {
        // Returning here keeps the callback from being invoked for responses that are still in
        // progress.
        if (!response.isRequestDone()) {
            // wait until the request is done
            return;
        }

        if (response.isRequestSuccess()) {
            callback.onSuccess(true);
        } else {
            SdkLogger.warn(LiveSessionInteractorImpl.TAG, "endMeet response=" + response.toString());
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

}
