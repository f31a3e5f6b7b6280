/*
 * Reports the outcome of a CREATE_COMMENT request to the caller's callback. Success gives
 * onCompleted(null). Failure gives onFailed with an error built from the server's code and
 * description. With no callback, failures are logged and successes pass silently.
 */
package com.belrazo.meetsdk.chat;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.core.SdkLogger;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class SendChatCallback implements MxBinderSdk.OnResponseListener {
    final ChatProviderImpl chatProvider;
    final ApiCallback callback;

    SendChatCallback(ChatProviderImpl chatProvider, ApiCallback callback) {
        this.chatProvider = chatProvider;
        this.callback = callback;
    }


    @Override
    public void onResponse(JsonResponse response, String sessionId) {
        if (response.isRequestSuccess()) {
            if (callback != null) {
                callback.onCompleted(null);
            }

        } else {
            if (callback != null) {
                // The server's own code is kept; a null description becomes an empty message in
                // SessionErrorImpl.
                callback.onFailed(SessionErrorImpl.create(response.getErrorCode(), response.getErrorDescription()));
            } else {
                SdkLogger.error(ChatProviderImpl.TAG, "sendChat failed to send response=" + response);
            }
        }

    }
}
