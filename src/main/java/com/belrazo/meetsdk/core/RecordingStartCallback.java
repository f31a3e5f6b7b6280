/*
 * First stage of starting a recording. Once the start succeeds, it asks the session interactor for
 * the recording URL, and RecordingUrlCallback delivers that URL to the caller. A failed start goes
 * straight to the caller.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;

class RecordingStartCallback implements ApiCallback<Void> {
    final SessionCoreImpl session;
    final ApiCallback callback;

    RecordingStartCallback(SessionCoreImpl parent, ApiCallback callback) {
        this.session = parent;
        this.callback = callback;
    }

    @Override
    public void onCompleted(Void data) {
        SdkLogger.debug(SessionCoreImpl.TAG, "Start recording successfully!");
        // sessionInteractor is dereferenced without a null check, so it must be non-null when the
        // start succeeds.
        session.sessionInteractor.fetchRecordingUrl(new RecordingUrlCallback(this));
    }

    @Override
    public void onFailed(SessionError error) {
        SdkLogger.error(SessionCoreImpl.TAG, "Fail to start recording and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
        // callback is optional; with none, the failure is only logged.
        if (callback != null) {
            callback.onFailed(error);
        }
    }

}
