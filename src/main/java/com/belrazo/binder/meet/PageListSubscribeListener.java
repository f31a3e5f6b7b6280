/*
 * Routes page-list subscription callbacks to the owning PageRetrieverImpl: onExecute passes the
 * listing, along with the caller's callback, to handlePagesResponse, and onResponse passes change
 * feeds to handleFeedResponse.
 */
package com.belrazo.binder.meet;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;

class PageListSubscribeListener implements MxBinderSdk.OnSubscribeListener {
    final PageRetrieverImpl owner;

    /**
     * Used only for the listing; feed changes are reported through the owner's ElementListener.
     */
    final ApiCallbacks.ResultCallback callback;

    PageListSubscribeListener(PageRetrieverImpl owner, ApiCallbacks.ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResponse(JsonResponse response, String requestId) {
        owner.handleFeedResponse(response);
    }

    @Override
    public void onExecute(JsonResponse response, String requestId) {
        owner.handlePagesResponse(response, callback);
    }
}
