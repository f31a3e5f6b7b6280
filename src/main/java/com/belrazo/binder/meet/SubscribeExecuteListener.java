/*
 * Routes both halves of a pages subscription to the owner: the onExecute reply goes to
 * handlePagesResponse together with the caller's callback, while onResponse pushes go to
 * handlePagesUpdate, which gets no callback.
 */
package com.belrazo.binder.meet;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;

class SubscribeExecuteListener implements MxBinderSdk.OnSubscribeListener {
    final LiveSessionInteractorImpl owner;
    final ApiCallbacks.ResultCallback callback;

    SubscribeExecuteListener(LiveSessionInteractorImpl owner, ApiCallbacks.ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onExecute(JsonResponse response, String requestId) {
        owner.handlePagesResponse(response, callback);
    }

    @Override
    public void onResponse(JsonResponse response, String requestId) {
        owner.handlePagesUpdate(response);
    }
}
