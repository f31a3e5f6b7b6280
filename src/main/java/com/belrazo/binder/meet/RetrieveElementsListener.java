/*
 * Routes the results of the element-list request made by PageElementManager.subscribeElements.
 * onExecute passes the response and the caller's callback to handleElementsResponse, which builds
 * the initial list. onResponse passes pushed changes to handleElementsUpdate, which notifies the
 * page listener instead of the callback.
 */
package com.belrazo.binder.meet;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;

class RetrieveElementsListener implements MxBinderSdk.OnSubscribeListener {

    final PageElementManager manager;
    final ApiCallbacks.ResultCallback callback;

    RetrieveElementsListener(PageElementManager manager,
                             ApiCallbacks.ResultCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onExecute(JsonResponse response,
                          String requestID) {
        manager.handleElementsResponse(response, callback);
    }

    @Override
    public void onResponse(JsonResponse response,
                           String requestID) {
        manager.handleElementsUpdate(response);
    }

}
