/*
 * Uploads a local file into a binder with two SDK requests. GET_UPLOAD_FEED_ID obtains a pair of
 * upload ids, and UPLOAD_ORIGINAL_FILE then carries the file path, the name and those ids. The ids
 * come back through UploadFeedResponseListener, which writes them into the UploadIds object that
 * uploadResourceFile checks. The upload's result reaches handleCreateFileResponse through
 * UploadFileResponseListener, which builds the Document for the caller's callback. init must be
 * called first, because every request uses the binder's object id.
 */
package com.belrazo.binder.meet;

import com.belrazo.binder.content.Document;
import com.belrazo.binder.content.Folder;
import com.belrazo.binder.content.Note;
import com.belrazo.binder.sdk.BinderSdkManager;
import com.belrazo.binder.sdk.util.FileUtils;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util2.TagLogger;
import com.belrazo.util2.TagLoggerFactory;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class ResourceUploaderImpl implements ResourceUploader {

    private static final TagLogger log = TagLoggerFactory.createForClass(ResourceUploaderImpl.class);

    private MxBinderSdk sdk;
    private Note binderInfo;

    public ResourceUploaderImpl() {
        sdk = BinderSdkManager.getSdk();
    }

    @Override
    public void init(Note binderInfo) {
        this.binderInfo = binderInfo;
    }

    /**
     * Upload resource file to folder <code>folderInfo</code> in feed <code>binderInfo</code>
     *
     * @param folderInfo If it's not null, upload to the folder's child files, else upload to the root level of feed.
     * @param filePath   Local path of the uploading file.
     */
    @Override
    public void uploadResourceFile(Folder folderInfo, String filePath, String fileName, ResultCallback<Document> callback) {
        // init must be called first, because every request needs the binder object id.
        if (binderInfo == null)
            throw new IllegalStateException("Please call init() first!");

        // Null and "" are both rejected, after the init check above.
        if (StringUtils.isEmpty(filePath))
            throw new IllegalArgumentException("<path> must not be empty!");

        UploadIds uploadIds = new UploadIds();
        // uploadIds is read right after this call, so the upload continues only when
        // UploadFeedResponseListener has already set both fields.
        generateUploadFeed(uploadIds);
        log.logError("uploadResourceFile(), uploadId={}, uploadFileId={}", uploadIds.uploadFeedId, uploadIds.uploadFileId);

        // generate upload Id failed
        if (StringUtils.isEmpty(uploadIds.uploadFeedId) || StringUtils.isEmpty(uploadIds.uploadFileId)) {
            // This return does not invoke the callback, so the caller gets neither onSuccess nor
            // onError.
            log.logDebug("uploadResourceFile(), generate upload id failed.");
            return;
        }

        // The path is resolved by FileUtils against the SDK's temp folder; a missing file also
        // returns without invoking the callback.
        File file = FileUtils.getLocalFile(filePath, sdk.getResourceTempFolder());
        if (!file.exists()) {
            log.logDebug("uploadResourceFile(), file is not exists.");
            return;
        }

        JsonRequest request = new JsonRequest("UPLOAD_ORIGINAL_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderInfo.getObjectId());

        // The absolute path of the resolved file is sent, not the caller's original string.
        request.addDataItem("path", file.getAbsolutePath());
        // A null name is sent as an empty string.
        request.addDataItem("name", fileName == null ? "" : fileName);
        request.addDataItem("upload_id", uploadIds.uploadFeedId);
        request.addDataItem("upload_file_id", uploadIds.uploadFileId);
        // With a folder, the upload targets that folder's item id; without one, it goes to the
        // binder's root level.
        if (folderInfo != null)
            request.setItemId(folderInfo.getId());

        log.logError("uploadResourceFile(), req={}", request);
        sdk.sendRequest(request, new UploadFileResponseListener(this, callback));
    }

    /**
     * Generate upload file id
     *
     * @param uploadIds Feed result object holds the feed id and upload file id.
     */
    public void generateUploadFeed(UploadIds uploadIds) {
        // A null holder is logged and ignored, and no request is sent.
        if (uploadIds == null) {
            log.logDebug("<feed> cannot be null!");
            return;
        }

        JsonRequest request = new JsonRequest("GET_UPLOAD_FEED_ID");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderInfo.getObjectId());

        log.logError("generateUploadFileFeed(), req={}", request);
        // The response listener writes the ids into this same uploadIds object.
        sdk.sendRequest(request, new UploadFeedResponseListener(this, uploadIds));
    }

    /**
     * Success with a "file_id" list takes "item_id" from its first element; otherwise "file_id" is
     * read as a plain string. An empty or missing id calls onSuccess with null, and any
     * non-success code goes to onError.
     */
    final void handleCreateFileResponse(JsonResponse response, ResultCallback<Document> callback) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            Document file = null;
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                String fileId = null;
                List<JsonResponseData> fileIdList = datas.datasWithKey("file_id");
                if (fileIdList != null && !fileIdList.isEmpty()) {
                    JsonResponseData idData = fileIdList.get(0);
                    fileId = idData != null ? idData.stringValueWithKey("item_id") : null;
                } else {
                    fileId = datas.stringValueWithKey("file_id");
                }
                log.logInfo("handleCreateFileResponse(), id={}", fileId);
                if (!StringUtils.isEmpty(fileId)) {
                    file = new Document();
                    file.setId(fileId);
                    file.setObjectId(binderInfo.getObjectId());
                }
            }
            if (callback != null)
                callback.onSuccess(file);
        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }
}
