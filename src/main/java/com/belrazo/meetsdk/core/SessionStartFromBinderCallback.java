package com.belrazo.meetsdk.core;

import com.belrazo.binder.meet.ApiCallbacks;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.error.SessionErrorImpl;

/**
 * Result of starting a meet from a binder: reports the session key to the optional callback.
 */
class SessionStartFromBinderCallback implements ApiCallbacks.ResultCallback<String> {
    final SessionCoreImpl session;
    final ApiCallback<String> callback;

    SessionStartFromBinderCallback(SessionCoreImpl session, ApiCallback<String> callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String sessionKey) {
        if (callback != null) {
            callback.onCompleted(sessionKey);
        }
        session.logAtLevel(SdkLogger.LogLevel.DEBUG, "Session is started from binder sessionKey=" + sessionKey);
    }

    @Override
    public void onError(int code, String message) {
        if (callback != null) {
            callback.onFailed(SessionErrorImpl.create(code, message));
        } else {
            SdkLogger.error(SessionCoreImpl.TAG, "Session failed to start code" + code + " message=" + message);
        }
    }
}
