/*
 * Turns the reply to a resource path request into one ResultCallback call: the path on success, or
 * the error code and description otherwise.
 */
package com.belrazo.binder.content;

import com.belrazo.binder.meet.ApiCallbacks;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

class SvgResourceListener implements MxBinderSdk.OnResponseListener {

    final SvgResource svg;
    final ApiCallbacks.ResultCallback callback;

    SvgResourceListener(SvgResource svg, ApiCallbacks.ResultCallback callback) {
        this.svg = svg;
        this.callback = callback;
    }

    @Override
    public void onResponse(JsonResponse jsonResponse, String requestId) {
        // Only SUCCESS counts as success; every other code, pending included, goes to onError.
        if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            // onSuccess gets null when the reply lacks data, the properties object or the
            // resource_path key.
            String path = null;

            JsonResponseData data = jsonResponse.getDatas();
            if (data != null) {
                JsonResponseData childData = data.dataWithKey("properties");
                if (childData != null) {
                    path = childData.stringValueWithKey("resource_path");
                }
            }

            if (callback != null) {
                callback.onSuccess(path);
            }
        } else {
            if (callback != null) {
                callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
            }
        }
    }
}
