/*
 * Forwards chat-message subscription results to the meeting. When the request succeeded, onExecute
 * and onResponse both pass the response data to handleComments. Failures are only logged as a
 * warning, so the meeting receives no error.
 */
package com.belrazo.binder.meet;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.core.SdkLogger;

class ChatSubscribeListener implements MxBinderSdk.OnSubscribeListener {

    final LiveSessionInteractorImpl meeting;

    ChatSubscribeListener(LiveSessionInteractorImpl meeting) {
        this.meeting = meeting;
    }

    @Override
    public void onExecute(JsonResponse response,
                          String requestID) {
        // Same check as onResponse; the two callbacks differ only in their warning text.
        if (response.isRequestSuccess()) {
            meeting.handleComments(response.getDatas());
        } else {
            SdkLogger.warn(LiveSessionInteractorImpl.TAG, "subscribeChatMessages onExecute error!");
        }
    }

    @Override
    public void onResponse(JsonResponse response,
                           String requestID) {
        if (response.isRequestSuccess()) {
            meeting.handleComments(response.getDatas());
        } else {
            SdkLogger.warn(LiveSessionInteractorImpl.TAG, "subscribeChatMessages onResponse invalid response!");
        }
    }

}
