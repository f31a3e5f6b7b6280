/*
 * Handles responses to a start-meeting request in three cases. Success hands the response data and
 * the callback to the meeting's parseAndSubscribeSession and does not call the callback here. A
 * finished but failed request is logged and calls onError. Any other response is logged as pending
 * and leaves the callback untouched.
 */
package com.belrazo.binder.meet;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.core.SdkLogger;

class StartMeetResponseListener implements MxBinderSdk.OnResponseListener {

    final LiveSessionInteractorImpl meeting;
    final ApiCallbacks.ResultCallback callback;

    StartMeetResponseListener(LiveSessionInteractorImpl meeting,
                              ApiCallbacks.ResultCallback callback) {
        this.meeting = meeting;
        this.callback = callback;
    }

    @Override
    public void onResponse(JsonResponse response,
                           String requestID) {
        if (response.isRequestSuccess()) {
            meeting.parseAndSubscribeSession(response.getDatas(), callback);
        } else if (response.isRequestDone()) {
            int errorCode = response.getErrorCode();
            String errorDesc = response.getErrorDescription();
            SdkLogger.error(LiveSessionInteractorImpl.TAG, "startMeet, OnResponse = " + errorCode + " desc=" + errorDesc);
            callback.onError(errorCode, errorDesc);
        } else {
            SdkLogger.error(LiveSessionInteractorImpl.TAG, "startMeet, OnResponse, the request is pending, waiting for success");
        }
    }

}
