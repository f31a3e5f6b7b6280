/*
 * Adapts the Void result of a join-screen-share call into a ScreenShareProvider result for the
 * caller's callback. Success passes on the session's current screenShareProvider field, so the
 * session must have set it before completion. Failure resets that provider, forwards the error,
 * and logs the code and message to the server log and locally.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.SessionError;

class JoinScreenShareCallback implements ApiCallback<Void> {
    final SessionCoreImpl session;
    final ApiCallback<ScreenShareProvider> callback;

    JoinScreenShareCallback(SessionCoreImpl session, ApiCallback<ScreenShareProvider> callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void onCompleted(Void v) {
        this.handleJoinSuccess(v);
    }

    @Override
    public void onFailed(SessionError error) {
        // The reset happens before the caller's onFailed runs.
        this.session.resetScreenShareProvider();
        this.callback.onFailed(error);

        this.session.postServerLog(SessionCoreImpl.TAG, "Failed to join screen share and error code is "
                + error.getErrorCode() + ", error message is " + error.getErrorMessage());
        SdkLogger.error(SessionCoreImpl.TAG, "Failed to join screen share and error code is "
                + error.getErrorCode() + ", error message is " + error.getErrorMessage());
    }

    public void handleJoinSuccess(Void ret) {
        // No null check on callback, so a non-null callback is required at construction.
        this.callback.onCompleted(this.session.screenShareProvider);

        this.session.postServerLog(SessionCoreImpl.TAG, "Join screen share successfully");
        SdkLogger.debug(SessionCoreImpl.TAG, "JoinScreenShare successfully");
    }
}
