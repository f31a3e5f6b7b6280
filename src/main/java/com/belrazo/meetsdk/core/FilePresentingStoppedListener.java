/*
 * Dismiss listener for file presenting. When the presenting controller reports a dismissal, it
 * logs a warning and has the owning session reset its file-presenting provider.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.meetsdk.annotation.FilePresentingController;

class FilePresentingStoppedListener implements FilePresentingController.DismissListener {
    final SessionCoreImpl session;

    FilePresentingStoppedListener(SessionCoreImpl session) {
        this.session = session;
    }

    @Override
    public void onDismissed() {
        SdkLogger.warn(SessionCoreImpl.TAG, "onFilePresentingStopped");
        this.session.resetFilePresentingProvider();
    }
}
