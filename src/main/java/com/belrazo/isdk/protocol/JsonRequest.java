package com.belrazo.isdk.protocol;

import android.os.Build;

import com.belrazo.isdk.util.TextUtils;

import java.lang.reflect.Array;
import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSON request body in mContent; each setter updates both the field and the matching JSON
 * key, so toString always reflects the latest calls.
 */
public class JsonRequest {
    /**
     *  A sentinel value used to explicitly associate a key with a null value.
     */
    public static final Object NULL = new Object() {
        @Override
        public boolean equals(Object o) {
            return o == this || o == null;
        }

        @Override
        public String toString() {
            return "null";
        }
    };

    private String mRequestType;
    private String mRequestId;
    private String mObjectId;
    private String mItemId;
    private boolean mIsSubscribed;
    private boolean mIsSilent;
    private boolean mIsReportProgress;

    private JSONObject mContent = new JSONObject();

    public JsonRequest(String requestType) {
        mRequestType = requestType;
        try {
            // JSONObject.put with a null value removes the key, so a null type leaves no "type"
            // entry.
            mContent.put("type", mRequestType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set request type
     *
     * @param type
     */
    public void setType(String type) {
        // Only this setter rejects null or empty; the constructor accepts any value.
        if (TextUtils.isEmpty(type)) {
            throw new InvalidParameterException("type must not be null");
        }
        mRequestType = type;
        try {
            mContent.put("type", mRequestType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the type name of this request.
     *
     * @return The name of the type
     */
    public String getType() {
        return mRequestType;
    }

    /**
     * Set the unique id for the request
     *
     * @param reqId Can be Null or "" if you not have one reqId
     */
    public void setRequestId(String reqId) {
        mRequestId = reqId;
        try {
            // A null reqId removes "request_id" instead of writing a JSON null.
            mContent.put("request_id", mRequestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the request id of this json request
     *
     * @return The id of this json request
     */
    public String getRequestId() {
        return mRequestId;
    }

    /**
     * Set the id of the object related to this request. Can be Null or ""
     *
     * @param objectId
     */
    public void setObjectId(String objectId) {
        mObjectId = objectId;
        try {
            mContent.put("object_id", mObjectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the id of the item related to this request. Can be Null or ""
     *
     * @param itemId The id of the item
     */
    public void setItemId(String itemId) {
        mItemId = itemId;
        try {
            mContent.put("item_id", mItemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Indicate if we will subscribe the related channel.
     *
     * @return Yes if we will subscribe
     *
     */
    public boolean isSubscribed() {
        return mIsSubscribed;
    }

    /**
     * Set if we will subscribe the channel related to this request
     *
     * @param isSubscribe Yes if we will subscribe
     */
    public void setSubscribe(boolean isSubscribe) {
        // The subscribe, silent and report-progress flags share one "options" object, created on
        // first use and reused afterwards.
        mIsSubscribed = isSubscribe;
        try {
            JSONObject options = null;
            if (!mContent.has("options")) {
                options = new JSONObject();
                mContent.put("options", options);
            } else {
                options = mContent.getJSONObject("options");
            }
            options.put("is_subscribe", isSubscribe);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Indicate if we will post any notification for this request.
     *
     * @param isSilent Yes if we not need to post any notification.
     */
    public void setSilent(boolean isSilent) {
        mIsSilent = isSilent;
        try {
            JSONObject options = null;
            if (!mContent.has("options")) {
                options = new JSONObject();
                mContent.put("options", options);
            } else {
                options = mContent.getJSONObject("options");
            }
            options.put("silent", isSilent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Indicate if we will report the progress during the running of the request.
     *
     *@return Yes if we will report progress for the request
     */
    public boolean isReportProgress() {
        return mIsReportProgress;
    }

    /**
    *  Set if we will report the progress for the request
     *
     * @param isReportProgress Yes if we will report progress for the request
     */
    public void setReportProgress(boolean isReportProgress) {
        mIsReportProgress = isReportProgress;
        try {
            JSONObject options = null;
            if (!mContent.has("options")) {
                options = new JSONObject();
                mContent.put("options", options);
            } else {
                options = mContent.getJSONObject("options");
            }
            options.put("report_progress", isReportProgress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Values go under "data"; a repeated key replaces the earlier value.
     */
    public void addDataItem(String key, Object keyValue) {
        try {
            JSONObject datas = null;
            if (!mContent.has("data")) {
                datas = new JSONObject();
                mContent.put("data", datas);
            } else {
                datas = mContent.getJSONObject("data");
            }
            // JSONObject.wrap is only available from API 19, so older devices use the local copy
            // below.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                datas.put(key, wrap(keyValue));
            } else {
                datas.put(key, JSONObject.wrap(keyValue));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters append to a "filters" array, so adding the same filter twice stores it twice.
     */
    public void addFilter(String filter) {
        try {
            JSONArray filters = null;
            if (!mContent.has("filters")) {
                filters = new JSONArray();
                mContent.put("filters", filters);
            } else {
                filters = mContent.getJSONArray("filters");
            }
            filters.put(filter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return mContent.toString();
    }

    /**
     * Converts a value into something JSONObject accepts, with behavior like JSONObject.wrap.
     * Nested arrays are wrapped element by element, so an int[] {1, 2} becomes the JSONArray
     * [1,2].
     */
    private static Object wrap(Object o) {
        if (o == null) {
            return NULL;
        }
        if (o instanceof JSONArray || o instanceof JSONObject) {
            return o;
        }
        // Also true for the NULL sentinel itself, which is kept as it is.
        if (o.equals(NULL)) {
            return o;
        }
        try {
            if (o instanceof Collection) {
                return new JSONArray((Collection) o);
            } else if (o.getClass().isArray()) {
                JSONArray result = new JSONArray();
                int length = Array.getLength(o);
                for (int i = 0; i < length; ++i) {
                    result.put(wrap(Array.get(o, i)));
                }
                return result;
            }
            if (o instanceof Map) {
                return new JSONObject((Map) o);
            }
            if (o instanceof Boolean ||
                o instanceof Byte ||
                o instanceof Character ||
                o instanceof Double ||
                o instanceof Float ||
                o instanceof Integer ||
                o instanceof Long ||
                o instanceof Short ||
                o instanceof String) {
                return o;
            }
            // Other JDK types, such as BigDecimal, are stored by their string form.
            if (o.getClass().getPackage().getName().startsWith("java.")) {
                return o.toString();
            }
        } catch (Exception ignored) {
        }
        // Types that are neither recognised nor JDK types yield null, and put then drops the key.
        return null;
    }
}
