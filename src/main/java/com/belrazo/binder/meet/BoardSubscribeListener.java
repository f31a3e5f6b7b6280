/*
 * Adapts the SDK's subscription callbacks for a board to one of two owners; which one depends on
 * the constructor used.
 */
package com.belrazo.binder.meet;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.core.SdkLogger;

/**
 * Subscription callback of a board: for a BoardManagerImpl it hands every response to the
 * controller; for a BoardEventSubscriber it passes board payloads to the owning subscriber, and
 * success with no data is still treated as ready.
 */
class BoardSubscribeListener implements MxBinderSdk.OnSubscribeListener {
    /**
     * Exactly one of controller and board is non-null; the null check on controller picks the mode
     * in both callbacks.
     */
    final BoardManagerImpl controller;
    final BoardEventSubscriber board;

    BoardSubscribeListener(BoardManagerImpl controller) {
        this.controller = controller;
        this.board = null;
    }

    BoardSubscribeListener(BoardEventSubscriber board) {
        this.board = board;
        this.controller = null;
    }

    @Override
    public void onExecute(JsonResponse response, String requestId) {
        // In controller mode, both callback kinds forward the response unchanged, so
        // BoardManagerImpl handles them the same way.
        if (controller != null) {
            controller.handleSubscribeResponse(response);
            return;
        }
        // A pending result falls through both branches and is ignored; any other unsuccessful
        // result is read as the end of the session.
        if (response.isRequestSuccess()) {
            if (response.getDatas() == null) {
                SdkLogger.error(BoardEventSubscriber.TAG, "onExecute response.getDatas() IS NULL!");
                if (this.board.sessionListener != null) {
                    // A successful result without data skips onSubscribed and reports the session
                    // ready instead.
                    this.board.sessionListener.onSessionReady();
                }
                return;
            }
            this.board.onSubscribed(response.getDatas());
        } else if (!response.isRequestPending()) {
            SdkLogger.error(BoardEventSubscriber.TAG, "onExecute response=" + response + " requestId=" + requestId);

            if (this.board.sessionListener != null) {
                SdkLogger.error(BoardEventSubscriber.TAG, "onExecute think it is session ended!");
                this.board.sessionListener.onSessionEnded();
            }
        }
    }

    @Override
    public void onResponse(JsonResponse response, String requestId) {
        if (controller != null) {
            controller.handleSubscribeResponse(response);
            return;
        }
        SdkLogger.debug(BoardEventSubscriber.TAG, "onResponse response=" + response + " requestId=" + requestId);
        // Unlike onExecute, any response that is not done, pending ones included, ends the
        // session, and a done response is passed on even when its data is null.
        if (response.isRequestDone()) {
            this.board.onSubscribed(response.getDatas());
        } else {
            SdkLogger.error(BoardEventSubscriber.TAG, "onResponse response=" + response);

            if (this.board.sessionListener != null) {
                SdkLogger.error(BoardEventSubscriber.TAG, "onResponse think it is session ended!");
                this.board.sessionListener.onSessionEnded();
            }
        }
    }

}
