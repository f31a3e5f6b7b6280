/*
 * Second stage of starting a recording: delivers the fetched recording URL to the original caller,
 * which the parent RecordingStartCallback holds.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.binder.meet.ApiCallbacks;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class RecordingUrlCallback implements ApiCallbacks.ResultCallback<String> {
    final RecordingStartCallback parent;

    RecordingUrlCallback(RecordingStartCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(String data) {
        SdkLogger.debug(SessionCoreImpl.TAG, "Get recording url successfully and url is " + data);
        if (parent.callback != null) {
            // The caller's success value is the URL string, not the Void of the start step.
            parent.callback.onCompleted(data);
        }
    }

    @Override
    public void onError(int code, String message) {
        SdkLogger.error(SessionCoreImpl.TAG, "Fail to get the recording url and error code is " + code + ", error message is " + message);
        if (parent.callback != null) {
            // The server's code is logged but replaced by 1794 in the SessionError, while its
            // message is kept.
            parent.callback.onFailed(SessionErrorImpl.create(1794, message));
        }
    }

}
