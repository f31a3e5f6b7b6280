/*
 * Handles the first step of sharing a file, which is obtaining the presenter role. On success it
 * uploads the file at filePath; on failure it reports code 770 to the caller. The caller's
 * callback is kept here so that UploadFileCallback can reach it through parent.
 */
package com.belrazo.meetsdk.annotation;

import com.belrazo.binder.meet.ApiCallbacks.ResultCallback;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.core.SdkLogger;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class ShareFileCallback implements ResultCallback<Boolean> {
    final FilePresentingProviderImpl presenter;
    final String filePath;
    final ApiCallback callback;

    ShareFileCallback(FilePresentingProviderImpl presenter, String filePath, ApiCallback callback) {
        this.presenter = presenter;
        this.filePath = filePath;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Boolean data) {
        // The upload starts only after the presenter step succeeds; UploadFileCallback takes the
        // result from there.
        presenter.uploadFile(this.filePath, new UploadFileCallback(this));
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        SdkLogger.error(FilePresentingProviderImpl.TAG, "Failed to get the presenter and error code is " + errorCode + ", error message is " + errorMessage);
        if (this.callback != null) {
            // Logs the server's code and message but reports the fixed code 770 to the caller, not
            // the errorCode received.
            this.callback.onFailed(SessionErrorImpl.createFromCode(770));
        }

    }
}
