/*
 * Runs after a presenter-privilege step succeeds and the sharing files are deleted, and moves on
 * to stopping the share through the owner's session interactor. A delete failure ends the chain:
 * the caller's callback gets an error and the failure is logged.
 */
package com.belrazo.meetsdk.annotation;

import com.belrazo.binder.meet.ApiCallbacks.ResultCallback;
import com.belrazo.meetsdk.core.SdkLogger;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class DeleteSharingFilesCallback implements ResultCallback<Void> {
    final PresenterPrivilegeCallback parent;

    DeleteSharingFilesCallback(PresenterPrivilegeCallback presenterCallback) {
        this.parent = presenterCallback;
    }

    @Override
    public void onSuccess(Void data) {
        // Passes itself into the next step so that the stop-sharing callback can reach the
        // caller's callback and owner through parent.parent.
        this.parent.owner.sessionInteractor.stopSharing(new StopFileSharingCallback(this));
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        if (this.parent.callback != null) {
            // Reports the fixed code 774 together with the server's message, not the errorCode it
            // received.
            this.parent.callback.onFailed(SessionErrorImpl.create(774, errorMessage));
        }

        SdkLogger.error(FilePresentingProviderImpl.TAG, "Failed to delete sharing files");
    }
}
