/*
 * Its success path matches LeaveSessionCallback: it fires the session end handler, then the
 * caller. On error it only logs and forwards the failure without firing the handler, so a failed
 * leave keeps the session and manager state as they are.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.binder.meet.ApiCallbacks;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class LeaveSessionNoCleanupCallback implements ApiCallbacks.ResultCallback<Boolean> {
    final SessionCoreImpl session;
    final ApiCallback callback;

    LeaveSessionNoCleanupCallback(SessionCoreImpl session, ApiCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Boolean result) {
        if (session.sessionEndHandler != null) {
            session.sessionEndHandler.onReady();
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        SdkLogger.error(SessionCoreImpl.TAG, "onSessionLeaveFailed, code=" + errorCode + " message=" + errorMsg);
        // The error code and message are wrapped into a SessionError for the optional caller.
        if (callback != null) {
            callback.onFailed(SessionErrorImpl.create(errorCode, errorMsg));
        }
    }
}
