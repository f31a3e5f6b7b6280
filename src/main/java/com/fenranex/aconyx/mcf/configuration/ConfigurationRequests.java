/*
 * Builds JSON request envelopes for configuration messages. Each public method fills a message
 * body and hands it to getFullJSONRequest, which wraps it with the caller's message type, account,
 * sender and session, fixed version and priority values, and id, expiry and timestamp strings
 * taken from the clock. A JSONException inside a public method is logged through LogAdapter.trace,
 * and that method then returns null instead of throwing.
 */
package com.fenranex.aconyx.mcf.configuration;

import com.fenranex.aconyx.mcf.logger.LogAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationRequests {

	/**
	 * The id, expiry and timestamp come from three separate clock reads, so they can differ by a
	 * millisecond. A failing put is caught here, so the caller gets a partly filled object rather
	 * than an exception.
	 */
	private static JSONObject getFullJSONRequest(String messageType,
			String accountNo, String messageFrom, String sessionId,
			JSONObject messageBody) throws JSONException {
		JSONObject request_data = new JSONObject();
		try {
			request_data.put("message-type", messageType);
			request_data.put("message-ver", "1.0");
			request_data.put("message-priority", "P1");
			request_data.put("message-from", messageFrom);
			request_data.put("session-id", sessionId);
			request_data.put("message-id", "" + System.currentTimeMillis());
			request_data.put("message-expiry-date", "" + System.currentTimeMillis());

			request_data.put("message-timestamp", "" + System.currentTimeMillis());
			request_data.put("account-no", accountNo);

			request_data.put("message-body", messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("getFullJSONRequest", e);
		}

		return request_data;
	}

	public static JSONObject getConfigurationListJSONRequest(String domainName) {
		JSONObject configurationListRequest = null;
		JSONObject messageBody = new JSONObject();
		try {
			// With a null domain the body stays an empty object, and the account, sender and
			// session go out as empty strings.
			if (null != domainName) {
				messageBody.put("domain-name", domainName);
			}
			configurationListRequest = getFullJSONRequest(
					"configuration-list-request", "", "",
					"", messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("getConfigurationListJSONRequest", e);
		}
		return configurationListRequest;
	}

	public static JSONObject getUserConfigurationsJSONRequest(
			String accountNumber, String userName, String sessionId) {
		JSONObject configurationListRequest = null;
		JSONObject messageBody = new JSONObject();
		try {
			messageBody.put("user-name", userName);
			configurationListRequest = getFullJSONRequest(
					"get-user-configuration-request",
					accountNumber, userName, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("getUserConfigurationsJSONRequest", e);
		}
		return configurationListRequest;
	}

	public static JSONObject getUpdateUserConfigurationsJSONRequest(
			String accountNumber, String userName, String sessionId,
			HashMap<String, String> hshmpNewSetting) {
		JSONObject configurationListRequest = null;
		JSONObject messageBody = new JSONObject();
		try {
			messageBody.put("user-name", userName);
			JSONArray configSettings = new JSONArray();
			JSONObject configData = null;

			// Each entry becomes one object with setting-key and setting-new-value, in the
			// HashMap's iteration order. An empty map yields an empty settings array, and a null
			// map throws a NullPointerException that the JSONException catch does not handle.
			for (String pKey : hshmpNewSetting.keySet()) {

				configData = new JSONObject();
				configData.put("setting-key", pKey);
				configData.put("setting-new-value", hshmpNewSetting.get(pKey));
				configSettings.put(configData);
			}
			messageBody.put("settings", configSettings);
			configurationListRequest = getFullJSONRequest(
					"set-user-configuration-request",
					accountNumber, userName, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("getUserConfigurationsJSONRequest", e);
		}
		return configurationListRequest;
	}

}
