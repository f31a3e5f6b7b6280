/*
 * Second step of forceEndShare. Once presenter privilege is held, it asks the controller to stop
 * sharing and hands the follow-up to DeleteSharingFilesCallback. If privilege cannot be obtained,
 * the caller gets error 770, and the controller's code and message are not passed on.
 */
package com.belrazo.meetsdk.annotation;

import com.belrazo.binder.meet.ApiCallbacks;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.core.SdkLogger;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class PresenterPrivilegeCallback implements ApiCallbacks.ResultCallback<Boolean> {
    final FilePresentingProviderImpl owner;
    final ApiCallback callback;

    PresenterPrivilegeCallback(FilePresentingProviderImpl owner, ApiCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Boolean param) {
        this.owner.sessionInteractor.stopSharing(new DeleteSharingFilesCallback(this));
    }

    @Override
    public void onError(int errorCode, String errorMesage) {
        if (callback != null) {
            callback.onFailed(SessionErrorImpl.createFromCode(770));
        }
        SdkLogger.error(FilePresentingProviderImpl.TAG, "Failed to get presenter privilege");
    }
}
