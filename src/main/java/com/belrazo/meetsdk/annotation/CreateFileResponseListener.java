/*
 * Turns the server's reply to a whiteboard-creation request into a Document for the caller's
 * ResultCallback. On a successful reply it reads the "file_id" data value as a JSON array and
 * takes "item_id" from its first element as the new document's id. Any other outcome ends in
 * onError.
 */
package com.belrazo.meetsdk.annotation;

import com.belrazo.binder.content.Document;
import com.belrazo.binder.content.Page;
import com.belrazo.binder.meet.ApiCallbacks;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CreateFileResponseListener implements MxBinderSdk.OnResponseListener {
    final FilePresentingProviderImpl owner;
    final ApiCallbacks.ResultCallback callback;

    CreateFileResponseListener(FilePresentingProviderImpl owner, final ApiCallbacks.ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResponse(JsonResponse response, String s) {
        if (response.isRequestSuccess()) {
            final Document currentFile = new Document();
            final Page currentPage = new Page();
            currentPage.setObjectId(owner.sessionInteractor.getBinderId());
            currentFile.setObjectId(owner.sessionInteractor.getBinderId());
            String newFileId = response.getDatas().stringValueWithKey("file_id");
            try {
                // The "file_id" value is parsed as JSON array text. An empty array and a
                // JSONException both fall through to the generic error below, which carries the
                // response's own error code.
                JSONArray jsonArray = new JSONArray(newFileId);
                if (jsonArray.length() > 0) {
                    JSONObject newFile = jsonArray.getJSONObject(0);
                    String fileId = newFile.getString("item_id");
                    currentFile.setId(fileId);
                    callback.onSuccess(currentFile);
                    // Returning here keeps the success path from also reaching onError below.
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            callback.onError(response.getErrorCode(), "Invalid Reponse!");
        } else {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }
}
