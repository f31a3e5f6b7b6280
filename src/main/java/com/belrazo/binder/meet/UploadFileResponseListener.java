/*
 * Forwards the UPLOAD_ORIGINAL_FILE response, together with the caller's callback, to
 * handleCreateFileResponse, which builds the Document or reports the error.
 */
package com.belrazo.binder.meet;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;

class UploadFileResponseListener implements MxBinderSdk.OnResponseListener {
    final ResourceUploaderImpl uploader;

    final ApiCallbacks.ResultCallback callback;

    UploadFileResponseListener(ResourceUploaderImpl uploader, ApiCallbacks.ResultCallback callback) {
        this.uploader = uploader;
        this.callback = callback;
    }

    @Override
    public void onResponse(JsonResponse response, String requestId) {
        uploader.handleCreateFileResponse(response, callback);
    }
}
