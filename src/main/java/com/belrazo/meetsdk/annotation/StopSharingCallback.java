/*
 * Finishes quitShare for a presenter after the controller stops screen sharing. The local share
 * state is reset only on success, before the caller is completed. On failure the state stays as it
 * was, and the caller receives the controller's code and message unchanged.
 */
package com.belrazo.meetsdk.annotation;

import com.belrazo.binder.meet.ApiCallbacks;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.core.SdkLogger;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class StopSharingCallback implements ApiCallbacks.ResultCallback<Void> {
    final FilePresentingProviderImpl owner;
    final ApiCallback callback;

    StopSharingCallback(FilePresentingProviderImpl owner, ApiCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Void param) {
        owner.resetShareState();
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void onError(int errorCode, String errorMesage) {
        if (callback != null) {
            callback.onFailed(SessionErrorImpl.create(errorCode, errorMesage));
        }
        SdkLogger.error(FilePresentingProviderImpl.TAG, "Failed to stop file sharing");
    }
}
