/*
 * Adapts a join-chat result for the caller: success is reported with the session's chatProvider in
 * place of the Void data.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

class JoinChatCallback implements ApiCallback<Void> {
    final SessionCoreImpl session;
    final ApiCallback callback;

    JoinChatCallback(SessionCoreImpl session, ApiCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void onCompleted(Void data) {
        // callback is used without a null check in both methods, so it must be non-null.
        callback.onCompleted(session.chatProvider);
        session.logAtLevel(SdkLogger.LogLevel.DEBUG, "joinChat completed");
    }

    @Override
    public void onFailed(SessionError error) {
        // The failure is logged and passed on to the caller through callback.onFailed.
        session.logAtLevel(SdkLogger.LogLevel.ERROR, "joinChat failed");
        callback.onFailed(error);
    }
}
