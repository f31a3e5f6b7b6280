/*
 * Handles the result of uploading a shared file. A null document counts as an upload failure. A
 * document whose first page exists is shared at once. A document with no first page is still
 * converting: its callback is stored in sharedFileCallbacks under that document, so the share can
 * finish once the file is ready.
 */
package com.belrazo.meetsdk.annotation;

import com.belrazo.binder.content.Document;
import com.belrazo.binder.meet.ApiCallbacks.ResultCallback;
import com.belrazo.meetsdk.core.SdkLogger;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class UploadFileCallback implements ResultCallback<Document> {
    final ShareFileCallback parent;

    UploadFileCallback(ShareFileCallback shareFileCallback) {
        this.parent = shareFileCallback;
    }

    @Override
    public void onSuccess(Document data) {
        // A successful call with no document is treated as failure code 772; the return stops any
        // attempt to share.
        if (data == null) {
            if (this.parent.callback != null) {
                this.parent.callback.onFailed(SessionErrorImpl.create(772, "Failed to upload file"));
            }

            SdkLogger.error(FilePresentingProviderImpl.TAG, "Failed to upload file and filepath is " + this.parent.filePath);
            return;
        }

        // The first page is what gets shared; the caller's callback goes along to sharePage, which
        // completes the chain.
        if (data.getFirstPage() != null) {
            this.parent.presenter.sharePage(data.getFirstPage(), this.parent.callback);
        } else {
            SdkLogger.warn(FilePresentingProviderImpl.TAG, "shareFile file is Converting");
            // The callback is stored under the document while nothing is shared yet, so the caller
            // hears nothing until that entry is used.
            this.parent.presenter.sharedFileCallbacks.put(data, this.parent.callback);
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // The caller receives the original code and message; the error is logged only when there
        // is no callback to receive it.
        if (this.parent.callback != null) {
            this.parent.callback.onFailed(SessionErrorImpl.create(errorCode, errorMessage));
        } else {
            SdkLogger.error(FilePresentingProviderImpl.TAG, "Failed to upload file and error code is " + errorCode + ", error message is " + errorMessage);
        }

    }
}
