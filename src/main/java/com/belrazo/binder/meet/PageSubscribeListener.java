/*
 * Subscription listener that PageElementManager.subscribe registers: each pushed response is
 * handed to the manager's handlePageUpdated, while onExecute results are dropped.
 */
package com.belrazo.binder.meet;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;

class PageSubscribeListener implements MxBinderSdk.OnSubscribeListener {

    final PageElementManager manager;

    PageSubscribeListener(PageElementManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(JsonResponse response,
                           String requestID) {
        manager.handlePageUpdated(response);
    }

    @Override
    public void onExecute(JsonResponse response,
                          String requestID) {
    }

}
