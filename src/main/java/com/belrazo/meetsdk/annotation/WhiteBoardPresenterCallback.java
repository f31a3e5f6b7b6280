/*
 * First step of sharing a whiteboard: once the presenter role is granted, it asks the presenter to
 * create a whiteboard of the given width and height, passing null as the third argument, and hands
 * the result to WhiteBoardFileCallback. A failure reports code 770 to the caller, or is logged
 * when there is no caller.
 */
package com.belrazo.meetsdk.annotation;

import com.belrazo.binder.meet.ApiCallbacks.ResultCallback;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.core.SdkLogger;
import com.belrazo.meetsdk.error.SessionErrorImpl;

/**
 * Holds the board size and caller callback so that later steps in the whiteboard share chain can
 * reach them.
 */
class WhiteBoardPresenterCallback implements ResultCallback<Boolean> {
    final FilePresentingProviderImpl presenter;
    final long width;

    final long height;

    final ApiCallback callback;

    WhiteBoardPresenterCallback(FilePresentingProviderImpl presenter,
                                long width, long height, ApiCallback callback) {
        this.presenter = presenter;
        this.width = width;
        this.height = height;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Boolean data) {
        // The Boolean result is not checked; any success goes on to create the board.
        presenter.createWhiteboard(width, height, null, new WhiteBoardFileCallback(this));
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        if (callback != null) {
            // Reports the fixed code 770, the same code ShareFileCallback uses when the presenter
            // step fails.
            callback.onFailed(SessionErrorImpl.createFromCode(770));
        } else {
            SdkLogger.error(FilePresentingProviderImpl.TAG,
                    "Failed to get presenter and error code is " + errorCode + ", error message is " + errorMessage);
        }
    }
}
