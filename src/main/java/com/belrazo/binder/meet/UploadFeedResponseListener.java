/*
 * Receives the GET_UPLOAD_FEED_ID response and copies "upload_feed_id" and "upload_file_id" into
 * the UploadIds object shared with ResourceUploaderImpl.
 */
package com.belrazo.binder.meet;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

class UploadFeedResponseListener implements MxBinderSdk.OnResponseListener {
    final ResourceUploaderImpl uploader;
    final ResourceUploader.UploadIds ids;

    UploadFeedResponseListener(ResourceUploaderImpl uploader, ResourceUploader.UploadIds ids) {
        this.uploader = uploader;
        this.ids = ids;
    }

    @Override
    public void onResponse(JsonResponse response, String requestId) {
        // A failure or missing data leaves both fields unchanged and reports nothing;
        // uploadResourceFile treats empty ids as failure.
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                ids.uploadFeedId = datas.stringValueWithKey("upload_feed_id");
                ids.uploadFileId = datas.stringValueWithKey("upload_file_id");
            }
        }
    }
}
