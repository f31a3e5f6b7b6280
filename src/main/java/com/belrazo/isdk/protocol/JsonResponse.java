/*
 * Wraps a JSON reply string and parses it once, at construction, into mJsonResponse and the public
 * code and state fields. The "code" string is mapped to a ResponseCodeType, which the isRequest
 * checks read. The int constructor puts a fixed JSON body in place of an empty or "null\n" reply,
 * chosen by the numeric code. The accessors read "data", "error" and top-level arrays, and return
 * null or 0 when parsing failed or the key is absent.
 */
package com.belrazo.isdk.protocol;

import com.belrazo.isdk.util.Log;
import com.belrazo.isdk.util.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponse {
    public String responseCode;
    public String responseState;
    public String responseStr;
    private ResponseCodeType responseCodeType;

    /**
     * These numeric codes are only used by the int constructor to choose a fallback body;
     * RESPONSE_CODE_ERROR, RESPONSE_CODE_NONE and any other value all fall back to the error body.
     */
    public static final int RESPONSE_CODE_NONE = 0;
    public static final int RESPONSE_CODE_SUCCESS = 10000;
    public static final int RESPONSE_CODE_PENDING = 10001;
    public static final int RESPONSE_CODE_ERROR = 10002;

    private JSONObject mJsonResponse;
    private static final String JSON_SUCCESS = "{\"code\": \"RESPONSE_SUCCESS\"}";
    private static final String JSON_PENDING = "{\"code\": \"RESPONSE_PENDING\"}";
    private static final String JSON_ERROR = "{\"code\": \"RESPONSE_ERROR\"}";
    /**
     * A reply whose exact text is "null\n" is handled like an empty reply by the int constructor.
     */
    private static final String INVALID_RESP = "null\n";

    public JsonResponse() {
        this(JSON_SUCCESS);
    }

    public JsonResponse(int code, String response) {
        // Example: code 10001 with "" becomes {"code": "RESPONSE_PENDING"} and parses as PENDING,
        // while code 0 or 10002 with "null\n" becomes the error body and parses as ERROR.
        if (TextUtils.isEmpty(response) || response.equals(INVALID_RESP)) {
            if (code == RESPONSE_CODE_PENDING) {
                response = JSON_PENDING;
            } else if (code == RESPONSE_CODE_SUCCESS) {
                response = JSON_SUCCESS;
            } else {
                response = JSON_ERROR;
            }
        }

        if (response.equals(INVALID_RESP)) {
            Log.e("JsonResponse", "JsonResponse response is INVALID_RESP, need check internal SDK!");
        }

        responseStr = response;
        parseResponse();
    }

    /**
     * Unlike the int constructor, an empty reply here is not parsed, so mJsonResponse and
     * responseCodeType stay null and every accessor returns its null or 0 default.
     */
    public JsonResponse(String response) {
        responseStr = response;
        if (!TextUtils.isEmpty(response)) {
            parseResponse();
        }
    }

    private void parseResponse() {
        try {
            // If the text is not a JSON object, the constructor throws before assigning, so
            // mJsonResponse stays null and the exception is only printed.
            mJsonResponse = new JSONObject(responseStr);
            // Without a "code" key, responseCodeType stays null rather than NONE, so all three
            // isRequest checks return false.
            if (mJsonResponse.has("code")) {
                responseCode = mJsonResponse.optString("code", null);
                setResponseCodeType();
            }
            if (mJsonResponse.has("state")) {
                responseState = mJsonResponse.optString("state", null);
                // The state is written back as text, so a numeric state 3 is stored in the object
                // as "3".
                mJsonResponse.put("state", responseState);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getState() {
        return responseState;
    }

    public  ResponseCodeType getCodeType() {
        return responseCodeType;
    }

    private void setResponseCodeType() {
        // "RESPONSE_FAILED" and the "RESPONSE_ERROR" written by the int constructor map to ERROR;
        // any other code falls through to NONE.
        switch (responseCode) {
            case "RESPONSE_SUCCESS":
                responseCodeType = ResponseCodeType.SUCCESS;
                break;
            case "RESPONSE_PENDING":
                responseCodeType = ResponseCodeType.PENDING;
                break;
            case "RESPONSE_ERROR":
            case "RESPONSE_FAILED":
                responseCodeType = ResponseCodeType.ERROR;
                break;
            default:
                responseCodeType = ResponseCodeType.NONE;
        }
    }

    /**
     * PENDING, NONE and an unset type all count as not done.
     */
    public boolean isRequestDone() {
        if (responseCodeType == ResponseCodeType.SUCCESS
                || responseCodeType == ResponseCodeType.ERROR) {
            return true;
        }
        return false;
    }

    public boolean isRequestSuccess() {
        if (responseCodeType == ResponseCodeType.SUCCESS) {
            return true;
        }
        return false;
    }

    public boolean isRequestPending() {
        if (responseCodeType == ResponseCodeType.PENDING) {
            return true;
        }
        return false;
    }
    @Override
    public String toString() {
        return this.responseStr;
    }

    /**
     * Returns null when parsing failed, or when "data" is missing or is not an object, such as an
     * array.
     */
    public JsonResponseData getDatas() {
        if (mJsonResponse != null) {
            JSONObject dataArray = mJsonResponse.optJSONObject("data");
            if (dataArray != null) {
                return new JsonResponseData(dataArray);
            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * A missing key and an empty array both give null rather than an empty array; each element
     * goes through optString, so ["a", 2] gives {"a", "2"}.
     */
    public String[] stringArrayValueWithKey(String key) {
        String[] resuls = null;
        if (mJsonResponse == null) {
            return resuls;
        }
        JSONArray array = mJsonResponse.optJSONArray(key);
        if (array != null && array.length() > 0) {
            resuls = new String[array.length()];
            for (int i = 0; i < resuls.length; i++) {
                resuls[i] = array.optString(i, null);
            }
        }
        return resuls;
    }

    @Deprecated
    public JsonResponseData getError() {
        if (mJsonResponse != null) {
            JSONObject errorObject = mJsonResponse.optJSONObject("error");
            if (errorObject != null) {
                return new JsonResponseData(errorObject);
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns 0 when parsing failed, when there is no "error" object, or when "detail_code" is
     * missing or not numeric, so 0 cannot be told apart from an explicit 0.
     */
    public int getErrorCode() {
        if (mJsonResponse == null) {
            return 0;
        }
        JSONObject errorObject = mJsonResponse.optJSONObject("error");
        if (errorObject != null) {
            return errorObject.optInt("detail_code", 0);
        } else {
            return 0;
        }
    }

    /**
     * Returns null when there is no "error" object, but "" when the object exists without a
     * "description".
     */
    public String getErrorDescription() {
        if (mJsonResponse == null) {
            return null;
        }
        JSONObject errorObject = mJsonResponse.optJSONObject("error");
        if (errorObject != null) {
            return errorObject.optString("description");
        } else {
            return null;
        }
    }

    /**
     * NONE marks a "code" that was present but not recognised.
     */
    public static enum ResponseCodeType {
        SUCCESS, ERROR, PENDING, NONE;
    }

    public enum ResponseErrorCode {
    }
}
