package com.belrazo.meetsdk.annotation;

import com.belrazo.binder.meet.ApiCallbacks.ResultCallback;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.core.SdkLogger;
import com.belrazo.meetsdk.error.SessionErrorImpl;

/**
 * Holds the binder, file and caller callback so that later steps in the whiteboard share chain can
 * reach them.
 */
class WhiteBoardPresenterCallback implements ResultCallback<Boolean> {
    final FilePresentingProviderImpl presenter;
    final long binderId;

    final long fileId;

    final ApiCallback callback;

    WhiteBoardPresenterCallback(FilePresentingProviderImpl presenter,
                                long binderId, long fileId, ApiCallback callback) {
        this.presenter = presenter;
        this.binderId = binderId;
        this.fileId = fileId;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Boolean data) {
        // Runs once the presenter role is granted; the whiteboard is created with a null third
        // argument and the chain continues in WhiteBoardFileCallback.
        presenter.createWhiteboard(binderId, fileId, null, new WhiteBoardFileCallback(this));
    }

    @Override
    public void onError2(int errorCode, String errorMessage) {
        if (callback != null) {
            // Any failure to become presenter maps to code 770; the original code and message are
            // only logged, and only when no caller callback exists.
            callback.onFailed(SessionErrorImpl.createFromCode(770));
        } else {
            SdkLogger.error(FilePresentingProviderImpl.TAG,
                    "Failed to get presenter and error code is " + errorCode + ", error message is " + errorMessage);
        }
    }
}
