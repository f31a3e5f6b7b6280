/*
 * A read-only, typed view over a single JSONObject. Each getter first checks for a null key or
 * null content and then uses the org.json opt methods, so a missing key or a value of another type
 * yields a default (false, null, 0 or an empty list) instead of an exception. Nested objects, and
 * objects inside arrays, are wrapped in new instances that share the same underlying JSON.
 */
package com.belrazo.isdk.protocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonResponseData {
	private JSONObject mContent;

	public JsonResponseData(JSONObject data) {
		mContent = data;
	}
	public boolean hasKey(String key) {
		if (key == null || mContent == null) {
			return false;
		} else {
			return mContent.has(key);
		}
	}

	public boolean boolValueWithKey(String key) {
		if (key == null || mContent == null) {
			return false;
		} else {
			return mContent.optBoolean(key, false);
		}
	}
	public String stringValueWithKey(String key) {
		if (key == null || mContent == null) {
			return null;
		} else {
			// The null fallback applies only when the key is missing; a value of another type,
			// such as 5, comes back as "5".
			return mContent.optString(key, null);
		}
	}

	public long longValueWithKey(String key) {
		if (key == null || mContent == null) {
			return 0;
		} else {
			// optLong coerces values: the string "12" gives 12, and "x" gives 0.
			return mContent.optLong(key, 0);
		}
	}

	public int intValueWithKey(String key) {
		if (key == null || mContent == null) {
			return 0;
		} else {
			// optInt truncates decimals, so 2.9 gives 2.
			return mContent.optInt(key, 0);
		}
	}

	public double doubleValueWithKey(String key) {
		if (key == null || mContent == null) {
			return 0;
		} else {
			return mContent.optDouble(key, 0);
		}
	}

	/**
	 * Array entries that are not objects are skipped, so [{...}, 3] gives a single element and the
	 * list can be shorter than dataSizeWithKey.
	 */
	public List<JsonResponseData> datasWithKey(String key) {
		List<JsonResponseData> results = new ArrayList<JsonResponseData>();
		if (key == null || mContent == null) {
			return results;
		} else {
			JSONArray array = mContent.optJSONArray(key);
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.optJSONObject(i);
					if (jsonObject != null) {
						results.add(new JsonResponseData(jsonObject));
					}
				}
			}
		}
		return results;
	}

    /**
     * A missing key gives an empty list here, whereas JsonResponse.stringArrayValueWithKey returns
     * null in that case.
     */
    public List<String> stringArrayValueWithKey(String key) {
        List<String> results = new ArrayList<String>();
        if (key == null || mContent == null) {
            return results;
        } else {
            JSONArray array = mContent.optJSONArray(key);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    results.add(array.optString(i));
                }
            }
        }
        return results;
    }

	/**
	 * Counts every element whatever its type, and gives 0 when the key holds no array.
	 */
	public int dataSizeWithKey(String key) {
		if (key == null || mContent == null) {
			return 0;
		} else {
			JSONArray array = mContent.optJSONArray(key);
			if (array != null) {
				return array.length();
			}
			return 0;
		}
	}

	public JsonResponseData dataWithKey(String key) {
		if (key == null || mContent == null) {
			return null;
		} else {
			JSONObject jsonObject = mContent.optJSONObject(key);
			if (jsonObject != null) {
				return new JsonResponseData(jsonObject);
			}
			return null;
		}
	}
}
