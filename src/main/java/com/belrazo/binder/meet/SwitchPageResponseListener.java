/*
 * Reports the outcome of a request to switch to a page. Success calls onSuccess with null. Failure
 * logs the target page id and passes the error code and description to onError. A null callback is
 * skipped in both cases.
 */
package com.belrazo.binder.meet;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.core.SdkLogger;

class SwitchPageResponseListener implements MxBinderSdk.OnResponseListener {

    final LiveSessionInteractorImpl meeting;
    final ApiCallbacks.ResultCallback callback;
    /**
     * Target page id, kept only to name the page in the failure log.
     */
    final String pageId;

    SwitchPageResponseListener(LiveSessionInteractorImpl meeting,
                               ApiCallbacks.ResultCallback callback,
                               String pageId) {
        this.meeting = meeting;
        this.callback = callback;
        this.pageId = pageId;
    }

    @Override
    public void onResponse(JsonResponse response,
                           String requestID) {
        if (response.isRequestSuccess()) {
            if (callback != null) {
                callback.onSuccess(null);
            }
        } else {
            SdkLogger.error(LiveSessionInteractorImpl.TAG, "switchToPage to " + pageId + " failed");
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

}
