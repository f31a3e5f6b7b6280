/*
 * Works the same way as ItemOptionalListener: on SUCCESS it looks up the "item_id" in the owner's
 * elementCache, falls back to a new SvgResource tied to the page's object id (not cached), and
 * calls onSuccess, with null when the data is missing. Any other code goes to onError with the
 * response's own code and description.
 */
package com.belrazo.binder.meet;

import com.belrazo.binder.content.SvgResource;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

/**
 * Basic API result listener, passing only the result or the error code
 */
class ItemResultListener implements MxBinderSdk.OnResponseListener {
    final PageElementManager owner;

    final ApiCallbacks.ResultCallback callback;

    ItemResultListener(PageElementManager owner, ApiCallbacks.ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResponse(JsonResponse response, String requestId) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            SvgResource svg = null;
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                String itemId = datas.stringValueWithKey("item_id");
                svg = owner.elementCache.get(itemId);
                if (svg == null) {
                    svg = new SvgResource();
                    svg.setId(itemId);
                    svg.setObjectId(owner.page.getObjectId());
                }
            }
            if (callback != null)
                callback.onSuccess(svg);
        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }
}
