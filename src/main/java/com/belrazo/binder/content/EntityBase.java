/*
 * Base for items stored in the SDK, each addressed by an object id and an item id. The synchronous
 * getters read a property by key and fall back to 0, false or null when no SDK is set.
 * retrieveProperty instead sends an asynchronous request, and PropertyListener turns its replies
 * into Callback calls. Equality and hashing use the two ids and the exact class.
 */
package com.belrazo.binder.content;

import com.belrazo.binder.sdk.BinderSdkManager;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;

import java.util.Arrays;
import java.util.UUID;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class EntityBase {

    protected MxBinderSdk sdk;
    protected String objectId;
    protected String id;

    public EntityBase(MxBinderSdk sdk, String objectId, String id) {
        this.sdk = sdk;
        this.objectId = objectId;
        this.id = id;
    }

    public EntityBase() {
        // Uses empty ids and, through the two-argument constructor, whatever SDK BinderSdkManager
        // holds at this moment. Callers such as Document.getFirstPage set the ids afterwards with
        // setId and setObjectId.
        this("", "");
    }

    public EntityBase(String objectId, String id) {
        // The SDK is captured once here, so an entity built before initSdk keeps a null SDK and
        // its getters return defaults.
        this(BinderSdkManager.getSdk(), objectId, id);
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    protected int getPropertyInt(String key) {
        if (sdk == null) {
            return 0;
        }

        return sdk.getPropertyIntValue(objectId, id, key);
    }

    protected long getPropertyLong(String key) {
        if (sdk == null) {
            return 0;
        }

        return sdk.getPropertyLongValue(objectId, id, key);
    }

    protected String getPropertyString(String key) {
        if (sdk == null) {
            return null;
        }

        return sdk.getPropertyStringValue(objectId, id, key);
    }

    protected boolean getPropertyBool(String key) {
        if (sdk == null) {
            return false;
        }

        return sdk.getPropertyBoolValue(objectId, id, key);
    }

    protected void retrieveProperty(String key, Callback callback) {
        if (sdk == null) {
            return;
        }

        JsonRequest req = new JsonRequest("RETRIEVE_PROPERTY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        req.setItemId(id);
        // The request asks for one property as a one-element list, and PropertyListener reads the
        // value back under the same key.
        req.addDataItem("properties", Arrays.asList(key));
        // Progress reports are requested only when there is a callback to receive them.
        if (callback != null) {
            req.setReportProgress(true);
        }

        sdk.sendRequest(req, new PropertyListener(this, key, callback));
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("EntityBase{");
        sb.append("mId='").append(id).append('\'');
        sb.append(", mObjectId='").append(objectId).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means that a Page and a Document with the same ids are not
        // equal.
        if (o == null || getClass() != o.getClass()) return false;

        EntityBase entityBase = (EntityBase) o;

        return new EqualsBuilder().append(this.id, entityBase.id).append(this.objectId, entityBase.objectId).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(this.id).append(this.objectId).toHashCode();
    }

    public interface Callback {
        void onSuccess(String value);

        void onProgress(long current, long total);

        void onError(int errorCode, String errorDescription);

    }
}
