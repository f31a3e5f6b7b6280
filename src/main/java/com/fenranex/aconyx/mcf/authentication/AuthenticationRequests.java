package com.fenranex.aconyx.mcf.authentication;

import android.os.Build;

import com.fenranex.aconyx.mcf.logger.LogAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationRequests {

	/**
	 * Common envelope for every request. The message id, expiry date and timestamp all come from
	 * the current time in milliseconds, so two requests sent in the same millisecond share an id,
	 * and the expiry equals the send time.
	 */
	private static JSONObject getFullJSONRequest(String messageType,
			String accountNo, String messageFrom, String sessionId,
			JSONObject messageBody) throws JSONException {
		JSONObject authenticationRequest = new JSONObject();
		authenticationRequest.put("message-type", messageType);
		authenticationRequest.put("message-ver", "1.0");
		authenticationRequest.put("message-priority", "P1");
		authenticationRequest.put("message-from", messageFrom);
		// An empty session id is used before login; logout and heartbeat pass the real session id.
		authenticationRequest.put("session-id", sessionId);
		authenticationRequest.put("message-id", "" + System.currentTimeMillis());
		authenticationRequest.put("message-expiry-date", ""
				+ System.currentTimeMillis());
		authenticationRequest.put("message-timestamp", ""
				+ System.currentTimeMillis());
		authenticationRequest.put("account-no", accountNo);
		// A null body leaves the "message-body" key out, because JSONObject.put with null removes
		// the key.
		authenticationRequest.put("message-body", messageBody);

		return authenticationRequest;
	}

	/**
	 * Gets the authentication json request.
	 * 
	 * @param accountNo
	 *            the account no
	 * @param user
	 *            the user
	 * @param password
	 *            the password
	 * @param deviceId
	 *            the device id
	 * @param appMode
	 *            the app mode
	 * @param appVersion
	 *            the app version
	 * @param agreementStatus
	 *            the agreement status
	 * @param forcedLogin
	 *            the forced login
	 * @return the authentication json request
	 */
	public static JSONObject getAuthenticationJSONRequest(String accountNo, String user,
			String password, String deviceId, int appMode, String appVersion, 
			int agreementStatus, int forcedLogin) {
		// Returns null if any put fails; callers then call methods on null.
		JSONObject result = null;
		JSONObject authenticationMesssageBody = new JSONObject();
		try {
			authenticationMesssageBody.put("user-name", user);
			authenticationMesssageBody.put("password", password);
			// The device identifier is always "simulator", whatever device is in use; the real id
			// goes in "device-id".
			authenticationMesssageBody.put("device-identifier", "simulator");
			authenticationMesssageBody.put("device_type", "ANDROID");
			authenticationMesssageBody.put("device-name", "ANDROID " + Build.MODEL);
			authenticationMesssageBody.put("device-id", deviceId);
			// Always sent as a first-time login, never as re-authentication.
			authenticationMesssageBody.put("is-reauthenticate", 0);
			// Sent as the string "false", not as a JSON boolean.
			authenticationMesssageBody.put("start_persistent_connection",
					"false");
			authenticationMesssageBody.put("app-mode", appMode);
			authenticationMesssageBody.put("agreement-status", agreementStatus);
			authenticationMesssageBody.put("forced-login", forcedLogin);
			authenticationMesssageBody.put("app-ver", appVersion);
			
			result = getFullJSONRequest("authentication", accountNo, user, "",
					authenticationMesssageBody);

		} catch (JSONException e) {
			LogAdapter.trace("getAuthenticationJSONRequest",e);
		}
		return result;
	}

	/**
	 * Gets the logout json request.
	 * 
	 * @param accountNo the account no
	 * @param userId the user id
	 * @param sessionId the session id
	 * @return the logout json request
	 */
	public static JSONObject getLogoutJSONRequest(String accountNo,
			String userId, String sessionId) {
		JSONObject result = null;
		JSONObject logoutMessageBody = new JSONObject();
		try {
			logoutMessageBody.put("user-id", userId);
			logoutMessageBody.put("device-identifier", "simulator");
			logoutMessageBody.put("device_type", "ANDROID");

			result = getFullJSONRequest("logout", accountNo, userId, sessionId,
					logoutMessageBody);

		} catch (JSONException e) {
			LogAdapter.trace("getLogoutJSONRequest",e);
		}
		return result;
	}

	/**
	 * Gets the account lock json request.
	 * 
	 * @param accountNo the account no
	 * @param user the user
	 * @param lockReason the lock reason
	 * @return the account lock json request
	 */
	public static JSONObject getAccountLockJSONRequest(
			String accountNo, String user, String lockReason) {
		JSONObject result = null;
		JSONObject messageBody = new JSONObject();
		
		try {
			messageBody.put("user-name",user);
			messageBody.put("lock-reason",lockReason);
			
			result = getFullJSONRequest("account_lock_request", accountNo, user, "",
					messageBody);

		} catch (JSONException e) {
			LogAdapter.trace("getAccountLockJSONRequest",e);
		}
		return result;
	}

	/**
	 * Gets the remote wipe ack json request.
	 * 
	 * @param accountNo the account no
	 * @param user the user
	 * @param deviceId the device id
	 * @return the remote wipe ack json request
	 */
	public static JSONObject getRemoteWipeAckJSONRequest(
			String accountNo, String user, String deviceId) {
		JSONObject result = null;
		JSONObject messageBody = new JSONObject();
		
		try {
			messageBody.put("device-id", deviceId);
			
			result = getFullJSONRequest("remote-data-wipe-ack", accountNo, user, "",
					messageBody);

		} catch (JSONException e) {
			LogAdapter.trace("getRemoteWipeAckJSONRequest",e);
		}
		return result;
	}

	/**
	 * Gets the heartbeat json request.
	 * 
	 * @param accountNo the account no
	 * @param user the user
	 * @param sessionId the session id
	 * @return the heartbeat json request
	 */
	public static JSONObject getHeartbeatJSONRequest(
			String accountNo, String user, String sessionId) {
		JSONObject result = null;
		try {
			result = getFullJSONRequest("heart-beat-message-request", accountNo, user, sessionId,
					null);

		} catch (JSONException e) {
			LogAdapter.trace("getHeartbeatJSONRequest",e);
		}
		return result;
	}

}
