/*
 * An SVG resource item whose tag and tag type are SDK properties. Its file path is fetched
 * asynchronously by resource name and answered through SvgResourceListener.
 */
package com.belrazo.binder.content;

import com.belrazo.binder.meet.ApiCallbacks;
import com.belrazo.isdk.protocol.JsonRequest;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class SvgResource extends EntityBase {

    public int getSvgTagType() {
        // The long property value is narrowed to int.
        return (int) getPropertyLong("svg_tag_type");
    }

    public String getSvgTag() {
        return getPropertyString("svg_tag");
    }

    public void retrieveProperty(String resourceName, ApiCallbacks.ResultCallback<String> callback) {
        // A null or empty name returns without sending a request or calling the callback.
        if (StringUtils.isEmpty(resourceName)) {
            return;
        }

        JsonRequest req = new JsonRequest("GET_RESOURCE_PATH");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(id);
        req.setObjectId(objectId);
        req.addDataItem("resource_name", resourceName);
        sdk.sendRequest(req, new SvgResourceListener(this, callback));
    }
}
