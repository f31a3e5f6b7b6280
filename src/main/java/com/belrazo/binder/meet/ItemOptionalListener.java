/*
 * Turns a successful item response into an SvgResource for the caller's callback, and passes any
 * other result to onError.
 */
package com.belrazo.binder.meet;

import com.belrazo.binder.content.SvgResource;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

class ItemOptionalListener implements MxBinderSdk.OnResponseListener {
    final PageElementManager owner;

    final ApiCallbacks.ResultCallback callback;

    ItemOptionalListener(PageElementManager owner, ApiCallbacks.ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }


    @Override
    public void onResponse(JsonResponse response, String requestId) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData datas = response.getDatas();
            SvgResource svg = null;
            if (datas != null) {
                String itemId = datas.stringValueWithKey("item_id");
                // The owner's elementCache is checked first, so a known item id yields the cached
                // object; a miss builds a new SvgResource with the page's object id, which is not
                // put into the cache.
                svg = owner.elementCache.get(itemId);
                if (svg == null) {
                    svg = new SvgResource();
                    svg.setId(itemId);
                    svg.setObjectId(owner.page.getObjectId());
                }
            }
            // A success response without data calls onSuccess with null.
            if (callback != null)
                callback.onSuccess(svg);
        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }
}
