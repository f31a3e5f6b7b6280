/*
 * Forwards the comment-list subscription results to ChatProviderImpl. Both the first answer and
 * later pushes go to handleChatsOperated when the request succeeded; failures are only logged.
 */
package com.belrazo.meetsdk.chat;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.core.SdkLogger;

class CommentSubscriber implements MxBinderSdk.OnSubscribeListener {
    final ChatProviderImpl chatProvider;

    CommentSubscriber(ChatProviderImpl chatProvider) {
        this.chatProvider = chatProvider;
    }

    @Override
    public void onExecute(JsonResponse response, String requestID) {
        if (response.isRequestSuccess()) {
            // handleChatsOperated itself drops the data if the provider is no longer active.
            chatProvider.handleChatsOperated(response.getDatas());

        } else {
            SdkLogger.warn(ChatProviderImpl.TAG, "onExecute error!");
        }


    }

    @Override
    public void onResponse(JsonResponse response, String sessionID) {
        if(response.isRequestSuccess()){
            chatProvider.handleChatsOperated(response.getDatas());

        }else{
            SdkLogger.warn(ChatProviderImpl.TAG, "onResponse invalid response!");
        }
    }
}
