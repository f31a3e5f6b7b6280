/*
 * Reports the result of making a participant the presenter. Success calls onSuccess(true). Failure
 * logs an error naming the participant by email, then passes the response's error code and
 * description to onError.
 */
package com.belrazo.binder.meet;

import com.belrazo.binder.content.RosterParticipant;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.core.SdkLogger;

class SetPresenterResponseListener implements MxBinderSdk.OnResponseListener {

    final LiveSessionInteractorImpl meeting;
    final ApiCallbacks.ResultCallback callback;
    final Participant participant;

    SetPresenterResponseListener(LiveSessionInteractorImpl meeting,
                                 ApiCallbacks.ResultCallback callback,
                                 Participant participant) {
        this.meeting = meeting;
        this.callback = callback;
        this.participant = participant;
    }

    @Override
    public void onResponse(JsonResponse response, String requestID) {
        if (response.isRequestSuccess()) {
            callback.onSuccess(true);
        } else {
            // The participant is cast to RosterParticipant only on this failure path, to read the
            // email for the log line.
            String email = ((RosterParticipant) participant).getEmail();
            SdkLogger.error(LiveSessionInteractorImpl.TAG, "setPresenterTo failed to set presenter to " + email);
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

}
