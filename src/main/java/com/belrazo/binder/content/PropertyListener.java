/*
 * Routes replies to a property request to the caller's callback by response code. SUCCESS delivers
 * the property value, PENDING delivers byte progress, and every other code delivers the error code
 * and description. The property name given at construction selects which field of the reply is
 * read.
 */
package com.belrazo.binder.content;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

/**
 * Turns a RETRIEVE_PROPERTY response into one Callback call per response.
 */
class PropertyListener implements MxBinderSdk.OnResponseListener {

    final EntityBase entity;
    final String property;
    final EntityBase.Callback callback;

    PropertyListener(EntityBase entity, String property, EntityBase.Callback callback) {
        this.entity = entity;
        this.property = property;
        this.callback = callback;
    }

    @Override
    public void onResponse(JsonResponse jsonResponse, String requestId) {
        JsonResponse.ResponseCodeType type = jsonResponse.getCodeType();
        if (type == JsonResponse.ResponseCodeType.SUCCESS) {
            // This stays null when the reply lacks data, the properties object or the key, and
            // onSuccess is still called with null.
            String url = null;
            JsonResponseData dataObj = jsonResponse.getDatas();
            if (dataObj != null) {
                JsonResponseData propertiesObj = dataObj.dataWithKey("properties");
                if (propertiesObj != null) {
                    url = propertiesObj.stringValueWithKey(this.property);
                }
            }

            if (this.callback != null) {
                this.callback.onSuccess(url);
            }
        } else if (type == JsonResponse.ResponseCodeType.PENDING) {
            // Both counts stay 0 when a pending reply has no data. For example, bytes 512 and
            // total_bytes 2048 give onProgress(512, 2048), current first.
            long total = 0;
            long progress = 0;

            JsonResponseData dataObj = jsonResponse.getDatas();
            if (dataObj != null) {
                total = dataObj.longValueWithKey("total_bytes");
                progress = dataObj.longValueWithKey("bytes");
            }

            if (this.callback != null) {
                this.callback.onProgress(progress, total);
            }
        } else {
            if (this.callback != null) {
                this.callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
            }
        }
    }
}
