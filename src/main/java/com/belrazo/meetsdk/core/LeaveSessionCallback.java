/*
 * Completes a leave-session request. On both success and failure it first fires the session's end
 * handler, then notifies the optional caller. JoinSessionResultCallback sets that handler to a
 * listener that runs MxSessionManager.cleanup.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.binder.meet.ApiCallbacks;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class LeaveSessionCallback implements ApiCallbacks.ResultCallback<Boolean> {
    final SessionCoreImpl session;
    final ApiCallback callback;

    LeaveSessionCallback(SessionCoreImpl session, ApiCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Boolean result) {
        // Because the handler fires before the caller's callback, teardown has already run when
        // the caller hears the result.
        if (session.sessionEndHandler != null) {
            session.sessionEndHandler.onReady();
        }
        if (callback != null) {
            // Success carries no data, so null is passed.
            callback.onCompleted(null);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        SdkLogger.error(SessionCoreImpl.TAG, "onSessionLeaveFailed, code=" + errorCode + " message=" + errorMsg);
        // A failed leave still fires the end handler, so local teardown happens even when the
        // server call failed.
        if (session.sessionEndHandler != null) {
            session.sessionEndHandler.onReady();
        }
        if (callback != null) {
            callback.onFailed(SessionErrorImpl.create(errorCode, errorMsg));
        }
    }
}
