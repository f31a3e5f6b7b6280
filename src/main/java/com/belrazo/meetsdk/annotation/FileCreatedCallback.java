/*
 * Completion callback that sharePage receives when onPageAdded switches to a pending file's first
 * page. Failures are ignored, and onCompleted only casts its argument to Void and passes it to an
 * empty handler.
 */
package com.belrazo.meetsdk.annotation;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

class FileCreatedCallback implements ApiCallback {
    final FilePresentingProviderImpl owner;

    FileCreatedCallback(FilePresentingProviderImpl owner) {
        this.owner = owner;
    }

    public void handleFileCreated(Void param) {

    }

    @Override
    public void onFailed(SessionError error) {

    }

    @Override
    public void onCompleted(Object param) {
        this.handleFileCreated((Void) param);
    }
}
