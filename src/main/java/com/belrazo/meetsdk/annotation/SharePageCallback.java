/*
 * Adapts a controller page-switch result to the ApiCallback given to sharePage. Success completes
 * the caller with null. A failure is logged and reported as code 773 with the controller's
 * message, while the controller's own code appears only in the log. With no caller callback, both
 * outcomes are only logged.
 */
package com.belrazo.meetsdk.annotation;

import com.belrazo.binder.meet.ApiCallbacks;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.core.SdkLogger;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class SharePageCallback implements ApiCallbacks.ResultCallback<Void> {
    final FilePresentingProviderImpl owner;
    final ApiCallback callback;

    SharePageCallback(FilePresentingProviderImpl owner, ApiCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Void param) {
        if (this.callback != null) {
            this.callback.onCompleted(null);
        } else {
            SdkLogger.debug(FilePresentingProviderImpl.TAG, "Share page successfully");
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        SdkLogger.error(FilePresentingProviderImpl.TAG, "switchToPage onError: errorCode=" + errorCode
                + " message=" + errorMessage);
        if (this.callback != null) {
            this.callback.onFailed(SessionErrorImpl.create(773, errorMessage));
        } else {
            SdkLogger.error(FilePresentingProviderImpl.TAG, "Failed to share page and error code is "
                    + errorCode + ", error message is " + errorMessage);
        }
    }
}
