/*
 * Adapts the Void result of a join-file-presenting call into a FilePresentingProvider result for
 * the caller's callback. On success it hands over whatever provider the session holds in
 * filePresentingProvider at that moment, so the session must have set it before completion. On
 * failure it resets that provider, forwards the error, and logs the code and message both to the
 * server log and locally.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.SessionError;

class JoinFilePresentingCallback implements ApiCallback<Void> {
    final SessionCoreImpl session;
    final ApiCallback<FilePresentingProvider> callback;

    JoinFilePresentingCallback(SessionCoreImpl session, ApiCallback<FilePresentingProvider> callback) {
        this.session = session;
        this.callback = callback;
    }
    @Override
    public void onCompleted(Void v) {
        this.handleJoinFilePresentingSuccess(v);
    }

    @Override
    public void onFailed(SessionError error) {
        // The reset runs before the caller is told of the failure, so the caller's onFailed
        // already runs after the session's provider was reset.
        this.session.resetFilePresentingProvider();
        this.callback.onFailed(error);

        this.session.postServerLog(SessionCoreImpl.TAG, "Failed to join File presenting and error code is "
                + error.getErrorCode() + ", error message is " + error.getErrorMessage());
        SdkLogger.error(SessionCoreImpl.TAG, "Failed to join File presenting and error code is "
                + error.getErrorCode() + ", error message is " + error.getErrorMessage());
    }

    public void handleJoinFilePresentingSuccess(Void ret) {
        // callback is used without a null check, so this class needs a non-null callback from
        // whoever builds it.
        this.callback.onCompleted(this.session.filePresentingProvider);

        SdkLogger.debug(SessionCoreImpl.TAG, "JoinFilePresenting successfully");
        this.session.postServerLog(SessionCoreImpl.TAG, "JoinFilePresenting successfully");
    }
}
