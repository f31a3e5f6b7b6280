/*
 * Only logs the reply to an unsubscribe request, under BoardEventSubscriber's tag: a finished
 * reply at debug level and any other at error level. Nothing is reported back, since
 * unsubscribeEvents has already cleared its own state before sending.
 */
package com.belrazo.binder.meet;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.core.SdkLogger;

class UnsubscribeResponseListener implements MxBinderSdk.OnResponseListener{
    final BoardEventSubscriber board;

    UnsubscribeResponseListener(BoardEventSubscriber board) {
        this.board = board;
    }

    @Override
    public void onResponse(JsonResponse response, String requestId) {
        if (response.isRequestDone()) {
            SdkLogger.debug(BoardEventSubscriber.TAG, "unsubscribeEvents onReponse response=" + response);
        } else {
            SdkLogger.error(BoardEventSubscriber.TAG, "unsubscribeEvents onResponse response=" + response);
        }
    }
}
