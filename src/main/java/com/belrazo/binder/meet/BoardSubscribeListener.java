package com.belrazo.binder.meet;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;

class BoardSubscribeListener implements MxBinderSdk.OnSubscribeListener {
    final BoardManagerImpl controller;

    BoardSubscribeListener(BoardManagerImpl controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(JsonResponse response, String requestId) {
        controller.handleSubscribeResponse(response);
    }

    @Override
    public void onExecute(JsonResponse response, String requestId) {
        controller.handleSubscribeResponse(response);
    }
}
