/*
 * Handles the new whiteboard document created for sharing. It records the document as the
 * presenter's current file and shares its first page, or waits while the document converts. On
 * failure it releases the presenting listener and reports the error.
 */
package com.belrazo.meetsdk.annotation;

import com.belrazo.binder.content.Document;
import com.belrazo.binder.meet.ApiCallbacks.ResultCallback;
import com.belrazo.meetsdk.core.SdkLogger;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class WhiteBoardFileCallback implements ResultCallback<Document> {
    final WhiteBoardPresenterCallback parent;

    WhiteBoardFileCallback(WhiteBoardPresenterCallback presenterCallback) {
        this.parent = presenterCallback;
    }

    @Override
    public void onSuccess(Document data) {
        // The file is recorded before the branch, so currentFile is set even when sharing has to
        // wait for conversion. The document is assumed non-null.
        this.parent.presenter.currentFile = data;
        if (data.getFirstPage() != null) {
            this.parent.presenter.sharePage(data.getFirstPage(), this.parent.callback);
        } else {
            // With no first page yet, the share is marked pending, and the caller's callback is
            // stored under this document in sharedFileCallbacks.
            this.parent.presenter.pendingFileShare = true;
            SdkLogger.warn(FilePresentingProviderImpl.TAG, "shareWhiteBoard file is converting, waiting for callback!");
            this.parent.presenter.sharedFileCallbacks.put(data, this.parent.callback);
        }

    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // The presenting listener is released before the caller is notified, so a retry from
        // onFailed starts without it.
        this.parent.presenter.releasePresentingListener();
        if (this.parent.callback != null) {
            this.parent.callback.onFailed(SessionErrorImpl.create(errorCode, errorMessage));
        } else {
            // Logged only when no caller callback exists; otherwise the error goes to the callback
            // alone.
            SdkLogger.error(FilePresentingProviderImpl.TAG, "Failed to create white board file and error code is " + errorCode + ", error message is " + errorMessage);
        }

    }
}
