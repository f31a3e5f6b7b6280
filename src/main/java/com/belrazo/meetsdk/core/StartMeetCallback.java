/*
 * Adapts the meet layer's string result for a start-meet call into the caller's ApiCallback,
 * wrapping an error code and message into a SessionError.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.binder.meet.ApiCallbacks;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class StartMeetCallback implements ApiCallbacks.ResultCallback<String> {
    final SessionCoreImpl session;
    final ApiCallback callback;

    StartMeetCallback(SessionCoreImpl session, ApiCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String result) {
        // Unlike JoinMeetCallback, the session key is logged only when no callback was given.
        if (callback != null) {
            callback.onCompleted(result);
        } else {
            session.logAtLevel(SdkLogger.LogLevel.DEBUG, "Session is started sessionKey=" + result);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // With no callback, a failure is logged as a warning rather than passing without a trace.
        if (callback != null) {
            callback.onFailed(SessionErrorImpl.create(errorCode, errorMsg));
        } else
            SdkLogger.warn(SessionCoreImpl.TAG, "startMeet failed code=" + errorCode + " message=" + errorMsg);
    }
}
