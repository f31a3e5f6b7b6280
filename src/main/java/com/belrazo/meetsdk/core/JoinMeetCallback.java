/*
 * Translates the binder meet layer's string result callback into the SDK's ApiCallback for a
 * join-meet call, turning a numeric code and a message into a SessionError.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.binder.meet.ApiCallbacks;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class JoinMeetCallback implements ApiCallbacks.ResultCallback<String> {
    final SessionCoreImpl session;
    final ApiCallback callback;

    JoinMeetCallback(SessionCoreImpl session, ApiCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String sessionKey) {
        // A null callback is allowed, and the join is still logged with its session key.
        if (callback != null) {
            callback.onCompleted(sessionKey);
        }
        session.logAtLevel(SdkLogger.LogLevel.DEBUG, "Session is joined sessionKey=" + sessionKey);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // With no callback, the failure is logged as a warning, so it still leaves a trace.
        if (callback != null) {
            callback.onFailed(SessionErrorImpl.create(errorCode, errorMsg));
        } else
            SdkLogger.warn(SessionCoreImpl.TAG, "joinMeet failed code=" + errorCode + " message=" + errorMsg);
    }
}
