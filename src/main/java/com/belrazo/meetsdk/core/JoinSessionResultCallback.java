/*
 * Finishes a join for MxSessionManager. On success it attaches a session-end handler that runs the
 * manager's cleanup, then returns the manager's current session. Failures are logged and forwarded
 * unchanged.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

class JoinSessionResultCallback implements ApiCallback<String> {
    final MxSessionManager manager;
    final ApiCallback callback;

    JoinSessionResultCallback(MxSessionManager manager, ApiCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onCompleted(String sessionId) {
        // The handler is set before the caller is told, so the session already carries it when the
        // caller receives it; the caller gets manager.session, not the sessionId string.
        manager.session.setSessionEndHandler(new SessionEndedListener(this));
        callback.onCompleted(manager.session);
    }

    @Override
    public void onFailed(SessionError e) {
        SdkLogger.error(MxSessionManager.TAG, "joinSession onFailed error=" + e.toString());
        callback.onFailed(e);
    }
}
