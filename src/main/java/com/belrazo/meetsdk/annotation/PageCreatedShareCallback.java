/*
 * Callback that sharePage receives when onPageAdded switches to a new page under the pending-share
 * flag. onCompleted passes a Void-cast result to an empty handler, and failures are ignored.
 */
package com.belrazo.meetsdk.annotation;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

class PageCreatedShareCallback implements ApiCallback {
    final FilePresentingProviderImpl owner;

    PageCreatedShareCallback(FilePresentingProviderImpl owner) {
        this.owner = owner;
    }

    public void handlePageShared(Void param) {

    }

    @Override
    public void onFailed(SessionError error) {

    }

    @Override
    public void onCompleted(Object param) {
        this.handlePageShared((Void) param);
    }
}
