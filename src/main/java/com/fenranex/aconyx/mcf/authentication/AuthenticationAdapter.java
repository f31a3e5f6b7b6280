/*
 * Talks to the authentication server in JSON. Each public request method builds its message
 * through AuthenticationRequests, creates a new NetworkAdapter with the connection timeout, posts
 * to the server address and logs both sides. Only authenticate and lockAccount read the reply;
 * logout, heartbeat and remote-wipe acknowledgement just log it. A successful authenticate stores
 * a UserProfile, and a failed one stores the decoded reason, agreement link and login option.
 * Neither path clears what the other set. Network and I/O failures propagate to the caller.
 */
package com.fenranex.aconyx.mcf.authentication;

import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends authentication related requests to the auth server.
 */
public class AuthenticationAdapter {

	/**
	 * Both values go straight to NetworkAdapter: the first to its constructor, the second with
	 * each request. That class decides their unit.
	 */
	private static final int CONNECTION_TIMEOUT = 5000;
	private static final int REQUEST_TIMEOUT = 20000;

	/**
	 * Kept without a trailing slash; only the constructor assigns it.
	 */
	private String mAuthServer;
	private final String mAccountNo;
	private final String mUser;
	private final String mPassword;

	/**
	 * Details from the last rejected authentication. The reason starts as "" and the other two
	 * start as null. A later success never resets them.
	 */
	private String mAuthFailureReason;
	private String mAgreementUrl;
	/**
	 * Profile from a successful authentication reply; null until one arrives.
	 */
	private UserProfile mAuthUser;
	private String mForcedLoginOption;
	
	/**
	 * Strips one trailing slash only, so "auth/" becomes "auth" but "auth//" becomes "auth/". A
	 * null server address throws NullPointerException here.
	 */
	public AuthenticationAdapter(String authServer, String accountNo,
			String user, String password) {
		if(authServer.endsWith("/"))
			mAuthServer = authServer.substring(0,authServer.length()-1);
		else
			mAuthServer = authServer;
		mAccountNo = accountNo;
		mUser = user;
		mPassword = password;
		mAuthFailureReason = "";
		mAuthUser = null;
	}

	/**
	 * Authenticates and returns true if successful.
	 * 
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
	 * 
	 * @return true, if successful
	 * @throws NetworkException
	 *             the network exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */

	public boolean authenticate(String deviceId, int appMode,
			String appVersion,int agreementStatus,int forcedLogin) throws NetworkException, IOException {

		JSONObject requestJSON = AuthenticationRequests
				.getAuthenticationJSONRequest(mAccountNo, mUser, mPassword, deviceId,
						appMode, appVersion,agreementStatus,forcedLogin);
		NetworkAdapter networkAdapter = null;
		
		LogAdapter.debug("Sending request for: " + mUser);
		
		networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
		JSONObject responseJSON = networkAdapter.executeJSONRequest(mAuthServer, requestJSON,
				REQUEST_TIMEOUT);

		// Keep the password out of the logged request
		try {
			// This runs only after sending, because it edits the same object that was posted.
			// Moving it earlier would send the request without a password.
			requestJSON.getJSONObject("message-body").remove("password");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		LogAdapter.debug("Auth request: " + requestJSON.toString());
		// A null reply, a missing key or a non-authentication reply all end in false. A
		// JSONException from reading the reply is traced, not thrown.
		if(responseJSON != null) {
			LogAdapter.debug("Auth response: " + responseJSON.toString());
			try {
				return processJSONResponse(responseJSON);
			} catch (JSONException e) {
				LogAdapter.trace("authenticate",e);
			}
		}
		return false;
	}

	/**
	 * Logs out from the server.
	 * 
	 * @param sessionId
	 *            the session id
	 * @throws NetworkException
	 *             the network exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public void logout(String sessionId) throws NetworkException,
			IOException {

		JSONObject requestJSON = AuthenticationRequests
				.getLogoutJSONRequest(mAccountNo, mUser, sessionId);
		NetworkAdapter networkAdapter = null;

		LogAdapter.debug("Logout request: " + requestJSON.toString());
		networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
		JSONObject responseJSON = networkAdapter.executeJSONRequest(mAuthServer, requestJSON,
				REQUEST_TIMEOUT);
		// The reply is only logged and changes no state.
		if(responseJSON != null) {
			LogAdapter.debug("Logout response: " + responseJSON.toString());
		}
	}

	/**
	 * Gets the auth failure reason.
	 * 
	 * @return the auth failure reason
	 */
	public String getAuthFailureReason() {
		// An unset reason, or the literal text "null", becomes a generic message. The initial ""
		// is returned as it is.
		if (mAuthFailureReason == null
				|| mAuthFailureReason.equals("null"))
			return "Authentication failed.";

		return mAuthFailureReason;
	}

	/**
	 * Gets the agreement url.
	 * 
	 * @return the agreement url
	 */
	public String getAgreementUrl() {
		return mAgreementUrl;
	}

	/**
	 * Gets the forced login option.
	 * 
	 * @return the forced login option
	 */
	public String getForcedLoginOption() {
		return mForcedLoginOption;
	}

	/**
	 * Gets the auth user.
	 * 
	 * @return the auth user
	 */
	public UserProfile getAuthUser() {
		return mAuthUser;
	}

	/**
	 * Lock account.
	 * 
	 * @param lockReason
	 *            the lock reason
	 * @return the string
	 * @throws NetworkException
	 *             the network exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public String lockAccount(String lockReason)
			throws NetworkException, IOException {
		// Returns null when no reply comes or the reply is not a readable Common-Response, and
		// "success" when the server accepts. Otherwise it returns the undecoded status-reason,
		// which is "" when that key is absent.
		String errorMessage = null;
		JSONObject requestJSON = AuthenticationRequests
				.getAccountLockJSONRequest(mAccountNo, mUser, lockReason);
		NetworkAdapter networkAdapter = null;

		LogAdapter.debug("Account lock request: " + requestJSON.toString());
		networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
		JSONObject responseJSON = networkAdapter.executeJSONRequest(mAuthServer, requestJSON,
				REQUEST_TIMEOUT);
		if(responseJSON != null) {
			LogAdapter.debug("Account lock response: " + responseJSON.toString());
			errorMessage =  processCommonJSONResponse(responseJSON);
		}
		return errorMessage;
	}

	/**
	 * Acknowledge remote wipe.
	 * 
	 * @param deviceId
	 *            the device id
	 * @return always null
	 * @throws NetworkException
	 *             the network exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public String acknowledgeRemoteWipe(String deviceId)
			throws NetworkException, IOException {
		JSONObject requestJSON = AuthenticationRequests
				.getRemoteWipeAckJSONRequest(mAccountNo, mUser, deviceId);
		NetworkAdapter networkAdapter = null;

		LogAdapter.debug("Remote wipe ack request: " + requestJSON.toString());
		networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
		JSONObject responseJSON = networkAdapter.executeJSONRequest(mAuthServer, requestJSON,
				REQUEST_TIMEOUT);
		// The reply is logged but never checked for success.
		if(responseJSON != null) {
			LogAdapter.debug("Remote wipe ack response: " + responseJSON.toString());
		}
		return null;
	}

	/**
	 * Send hearbeat request.
	 * 
	 * @param sessionId
	 *            the session id
	 * @throws NetworkException
	 *             the network exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public void sendHearbeatRequest(String sessionId)
			throws NetworkException, IOException {

		// The heartbeat has no message body; the session id travels in the envelope.
		JSONObject requestJSON = AuthenticationRequests
				.getHeartbeatJSONRequest(mAccountNo, mUser, sessionId);
		NetworkAdapter networkAdapter = null;

		LogAdapter.debug("Heartbeat request: " + requestJSON.toString());
		networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
		JSONObject responseJSON = networkAdapter.executeJSONRequest(mAuthServer, requestJSON,
				REQUEST_TIMEOUT);
		if(responseJSON != null) {
			LogAdapter.debug("Heartbeat response: " + responseJSON.toString());
		}
	}

	/**
	 * getString and getJSONObject throw JSONException for a missing key, and authenticate turns
	 * that into false. Any type other than "authentication-response" returns false and leaves the
	 * failure fields untouched.
	 */
	private boolean processJSONResponse(JSONObject responseJSON) throws JSONException {

		String messageType = responseJSON.getString("message-type");
		if(messageType != null && messageType.equals("authentication-response")) {
			
			JSONObject messageBody = responseJSON.getJSONObject("message-body"); 
			String status = messageBody.getString("status");
			if (status != null && status.equals("success")) {
				mAuthUser = popuateUserFromJSONObject(messageBody);
				return true;
			}else {
				// The values are URL-decoded, so "Wrong+password%21" reads "Wrong password!". A
				// missing key gives "" from optString, and that decodes to "".
				mAuthFailureReason = decode(messageBody.optString("status-reason"));
				mAgreementUrl = decode(messageBody.optString("agreement-url"));
				mForcedLoginOption = decode(messageBody.optString("login-option"));
			}
		}
		return false;
	}
	
	private String processCommonJSONResponse(JSONObject responseJSON)  {

		String errorMessage = null;
		try {
			// Unlike the authentication path, a parse error here is caught and yields null.
			String messageType = responseJSON.getString("message-type");
			if(messageType != null && messageType.equals("Common-Response")) {
				JSONObject messageBody = responseJSON.getJSONObject("message-body"); 
				String status = messageBody.getString("status");
				if(status != null && status.equals("success")) {
					
					return status;
				}
				
				errorMessage = messageBody.optString("status-reason");	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return errorMessage;
	}

	/**
	 * URLDecoder turns "+" into a space and %XX escapes into UTF-8 bytes. A malformed escape such
	 * as "%Z" throws IllegalArgumentException, which is not caught here. The fallback text
	 * survives only if UTF-8 is reported unsupported.
	 */
	private String decode(String statusReason) {
		String decodedMsg = "Couldn't decode error message";
		try {
			decodedMsg = URLDecoder.decode(statusReason,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Should not happens.
		}
		return decodedMsg;
	}
	
	/**
	 * Missing keys give "" for strings and 0 for numbers, so a flag is true only when its value is
	 * exactly 1; for example, "remote-wipe":2 gives false. The keys mix hyphens and underscores
	 * ("session_id", "escalation_path_available") and must match the server exactly. Only
	 * last-logged-device is URL-decoded.
	 */
	private UserProfile popuateUserFromJSONObject(JSONObject json) {
		UserProfile user = new UserProfile();
		user.setUserId(json.optString("user-name"));
		user.setTitle(json.optString("title"));
		user.setFirstName(json.optString("first-name"));
		user.setLastName(json.optString("last-name"));
		user.setDepartment(json.optString("department"));
		user.setPractice(json.optString("practice"));
		user.setRole(json.optString("role"));
		user.setPhoneNumber(json.optString("phone-number"));
		user.setShiftLength(json.optString("shift-length"));
		user.setGroup(json.optString("group"));
		user.setHospital(json.optString("hospital"));
		user.setAddress(json.optString("address"));
		user.setCurrentMCStatus(json.optString("current-mc-status"));
		user.setBusyStatusReason(json.optString("current-status-reason"));
		user.setSessionId(json.optString("session_id"));
		user.setPromoMessage(json.optString("promo-message"));
		user.setLocation(json.optString("location"));
		user.setLastLoginTimeMs(json.optLong("last-login-time"));
		user.setLastLoginDevice(decode(json.optString("last-logged-device")));
		user.setExpiryReminder(json.optString("expiry-reminder"));
		user.setPageNumber(json.optString("page-number"));
		user.setChangePasswordRequired(json.optInt("change-password-required") == 1);
		user.setChangePasscodeRequired(json.optInt("change-passcode-required") == 1);
		user.setLdapAuthenticationEnabled(json.optInt("ldap-enabled") == 1);
		user.setRemoteWipe(json.optInt("remote-wipe") == 1);
		user.setOnCallIntegrationStatus(json.optInt("is-oncall-integrated") == 1);
		user.setAvtarFileName(json.optString("avatar-filename"));
		user.setPasscode(json.optString("passcode"));
		user.setOnCall(json.optInt("oncall-status") == 1);
		user.setCoverType(json.optInt("cover-type"));
		user.setCoverUser(json.optString("cover-user"));
		user.setCoverFirstName(json.optString("cover-first-name"));
		user.setCoverLastName(json.optString("cover-last-name"));
		user.setEscalationPathAvailable(json.optInt("escalation_path_available") == 1);
		user.setTeleMedicineStatus(json.optInt("telemedicine-status") == 1);
		user.setTCCLocation(json.optString("tcc-location"));
		user.setNameMode(json.optInt("display-order"));
		user.setPatientDisabled(json.optInt("patient-disabled") == 1);
		user.setPatientLinkEnabled(json.optInt("patient-link") == 1);
		user.setBroadcastEnabled(json.optInt("broadcast-enabled") == 1);
		user.setMCAuthEnabled(json.optInt("mc-auth-enabled") == 1);
		user.setShiftLeader(json.optInt("shift-leader") == 1);
		user.setLastSeenInfo(json.optInt("last-active-time"));
		return user;
	}
}
