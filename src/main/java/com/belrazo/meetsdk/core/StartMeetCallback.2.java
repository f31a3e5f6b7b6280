/*
 * Bridges the meet layer's ResultCallback<String> to the SDK's ApiCallback<String>. Success passes
 * the session key straight through, and an error's code and message become a SessionError. The
 * callback is optional. On success the key is always logged at DEBUG through the session, while an
 * error is logged locally only when no callback exists.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.binder.meet.ResultCallback;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class StartMeetCallback implements ResultCallback<String> {
    final SessionCoreImpl session;
    final ApiCallback<String> callback;

    StartMeetCallback(SessionCoreImpl session, ApiCallback<String> callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String sessionKey) {
        if(this.callback != null) {
            this.callback.onCompleted(sessionKey);
        }

        SessionCoreImpl.logAtLevel(this.session, SdkLogger.LogLevel.DEBUG, "Session is started sessionKey=" + sessionKey);
    }

    @Override
    public void onError(int code, String message) {
        if(this.callback != null) {
            this.callback.onFailed(SessionErrorImpl.create(code, message));
        } else {
            SdkLogger.error(SessionCoreImpl.TAG, "startMeet failed, code=" + code + " message=" + message);
        }

    }
}
