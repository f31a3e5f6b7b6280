/*
 * Callback that sharePage receives when onPageAdded switches to a new page under the
 * pending-select flag. onCompleted passes a Void-cast result to an empty handler, and failures are
 * ignored.
 */
package com.belrazo.meetsdk.annotation;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

class PageCreatedSelectCallback implements ApiCallback {
    final FilePresentingProviderImpl owner;

    PageCreatedSelectCallback(FilePresentingProviderImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onFailed(SessionError error) {
    }

    @Override
    public void onCompleted(Object param) {
        handlePageSelected((Void) param);
    }

    public void handlePageSelected(Void param) {
    }
}
