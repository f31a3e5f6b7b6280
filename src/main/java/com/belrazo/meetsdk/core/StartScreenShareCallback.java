/*
 * Adapts the Void result of a start-screen-share call into a ScreenShareProvider result for the
 * caller's callback. On success it passes the session's current screenShareProvider, which must
 * already be set by then. On failure it resets that provider, forwards the error, and logs the
 * code and message both to the server log and locally.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.SessionError;

class StartScreenShareCallback implements ApiCallback<Void> {
    final SessionCoreImpl session;
    final ApiCallback<ScreenShareProvider> callback;

    StartScreenShareCallback(SessionCoreImpl session, ApiCallback<ScreenShareProvider> callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void onCompleted(Void v) {
        this.handleStartSuccess(v);
    }

    @Override
    public void onFailed(SessionError error) {
        // The provider is reset before the caller is notified of the failure.
        this.session.resetScreenShareProvider();
        this.callback.onFailed(error);

        this.session.postServerLog(SessionCoreImpl.TAG, "Failed to start screen share and error code is "
                + error.getErrorCode() + ", error message is " + error.getErrorMessage());
        SdkLogger.error(SessionCoreImpl.TAG, "Failed to start screen share and error code is "
                + error.getErrorCode() + ", error message is " + error.getErrorMessage());
    }

    public void handleStartSuccess(Void ret) {
        // callback is dereferenced without a check, so construction needs a non-null callback.
        this.callback.onCompleted(this.session.screenShareProvider);

        this.session.postServerLog(SessionCoreImpl.TAG, "Start screen share successfully");
        SdkLogger.debug(SessionCoreImpl.TAG, "StartScreenShare successfully");
    }
}
