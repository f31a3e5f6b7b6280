package com.belrazo.binder.meet;

import com.belrazo.binder.content.Document;
import com.belrazo.binder.content.Folder;
import com.belrazo.binder.content.Note;

public interface ResourceUploader extends ApiCallbacks {
    /**
     * Output holder filled in by UploadFeedResponseListener. Both ids stay null until a successful
     * response arrives.
     */
    class UploadIds {
        public String uploadFeedId;
        public String uploadFileId;
    }

    /**
     * Init the resource uploader with binder info.
     *
     * @param binderInfo      BinderInfo entity.
     */
    void init(Note binderInfo);

    /**
     * Upload resource file to folder.
     *
     * @param folderInfo If it's not null, upload to the folder's child files, else upload to the root level of feed.
     * @param filePath   Local path of the uploading file.
     */
    void uploadResourceFile(Folder folderInfo, String filePath, String fileName, ResultCallback<Document> callback);
}
