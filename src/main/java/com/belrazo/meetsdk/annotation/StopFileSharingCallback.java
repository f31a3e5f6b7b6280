/*
 * Last step of ending a share, run after the sharing files are deleted. On success it resets the
 * owner's share state and then completes the caller's callback. On failure it reports the received
 * code and message and logs the failure.
 */
package com.belrazo.meetsdk.annotation;

import com.belrazo.binder.meet.ApiCallbacks.ResultCallback;
import com.belrazo.meetsdk.core.SdkLogger;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class StopFileSharingCallback implements ResultCallback<Void> {
    final DeleteSharingFilesCallback parent;

    StopFileSharingCallback(DeleteSharingFilesCallback deleteCallback) {
        this.parent = deleteCallback;
    }

    @Override
    public void onSuccess(Void data) {
        // State is reset before the caller is notified, so code run in onCompleted sees the share
        // as already ended.
        this.parent.parent.owner.resetShareState();
        if (this.parent.parent.callback != null) {
            this.parent.parent.callback.onCompleted(null);
        }

    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        if (this.parent.parent.callback != null) {
            // Unlike the delete step, this passes the server's own errorCode through to the
            // caller.
            this.parent.parent.callback.onFailed(SessionErrorImpl.create(errorCode, errorMessage));
        }

        SdkLogger.error(FilePresentingProviderImpl.TAG, "Failed to stop file sharing");
    }
}
