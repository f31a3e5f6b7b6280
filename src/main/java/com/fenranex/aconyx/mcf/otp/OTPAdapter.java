package com.fenranex.aconyx.mcf.otp;

import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Module Name   : MCF
 * @Class Name    : OTPAdapter
 * @Description   : The class {@link OTPAdapter} is responsible for all the outgoing otp requests.
 */
public class OTPAdapter {
	/**
	 * Passed to each NetworkAdapter as its connection timeout; presumably milliseconds, so five
	 * seconds.
	 */
	private static final int CONNECTION_TIMEOUT = 5000;
	/**
	 * Per-request timeout handed to executeOTPRequest, four times the connection timeout.
	 */
	private static final int REQUEST_TIMEOUT = 20000;
	private String mOTPServer;
	private final String mAccountNo;
	private final String mUser;
	private final String mPassword;
	private final String mSessionId;
	private final String mDeviceId;
	
	/**
	 * Constructor.
	 * @param otpServer The URL of the OTP server.
	 * @param accountId The Account ID.
	 * @param user      The current user.
	 * @param password  The current password.
	 * @param sessionId The current session id.
	 * @param deviceId  The device id.
	 */
	public OTPAdapter(final String otpServer, final String accountId, final String user, final String password, 
			           final String sessionId, final String deviceId) {
		// A single trailing slash is dropped so that appending "/validateOTP" or "/generateOTP"
		// yields one slash; only one is removed, so "host//" keeps one. A null server URL throws
		// here.
		if (otpServer.endsWith("/")) {
			mOTPServer = otpServer.substring(0, otpServer.length() - 1);
		} else {
			mOTPServer = otpServer;
		}
		
		mAccountNo = accountId;
		mUser = user;
		mPassword = password;
		mSessionId = sessionId;
		mDeviceId = deviceId;
	}
	
	/**
	 * Validates the otp at the OTP server.
	 * @param otp The one time password.
	 * @return String The response code returned from the server.
	 * @throws NetworkException The exception thrown when there is a network error.
	 * @throws IOException The exception thrown when there is an I/O error.
	 */
	public String validateOTP(final String otp) throws NetworkException, IOException {
		// If request building hit a JSONException this is null and is still passed on to the
		// network call.
		final JSONObject jsonReq = OTPRequests.getOTPValidationJSONRequest(mAccountNo, mUser, mSessionId, mDeviceId, otp);
		// A new NetworkAdapter is built per call, so no connection state is shared between
		// requests.
		final NetworkAdapter networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
		final JSONObject jsonResponse = networkAdapter.executeOTPRequest(mOTPServer +"/validateOTP", jsonReq, REQUEST_TIMEOUT);
		final String responseCode;
		
		// The request carries the otp, so its content is not logged.
		LogAdapter.debug("OTP validation request sent");
		
		// A null response is not an error here: the caller gets a null response code, the same as
		// a response missing the expected fields.
		if (null != jsonResponse) {
			LogAdapter.debug("OTP validation response: " + jsonResponse.toString());
			responseCode = processCommonOTPJSONResponse(jsonResponse);
		} else {
			responseCode = null;
		}
		
		return responseCode;
	}
    
    /**
     * Generates the otp from the OTP server.
     * @return String The response code from the server.
     * @throws NetworkException The exception thrown when there is a network error.
	 * @throws IOException The exception thrown when there is an I/O error.
     */
    public String generateOTP() throws NetworkException, IOException {
    	// The password is sent only for generation; validation sends the otp instead.
    	final JSONObject jsonReq = OTPRequests.getOTPGenerationJSONRequest(mAccountNo, mUser, mPassword, mSessionId, mDeviceId);
    	final NetworkAdapter networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
    	final JSONObject jsonResponse = networkAdapter.executeOTPRequest(mOTPServer +"/generateOTP", jsonReq, REQUEST_TIMEOUT);
    	final String responseCode;
    	
    	// The request carries the password, so its content is not logged.
    	LogAdapter.debug("OTP generation request sent");

		if (null != jsonResponse) {
			LogAdapter.debug("OTP generation response: " + jsonResponse.toString());
			responseCode = processCommonOTPJSONResponse(jsonResponse);
		} else {
			responseCode = null;
		}
		 
		return responseCode;
    }
	
	// The JSON response of validation and generation API share the same format, process the response using this function.
	private String processCommonOTPJSONResponse(final JSONObject jsonResponse) {
		String responseCode = null; 
		
		try {
			// getString throws rather than returning null when the key is missing, so this null
			// check never fails; the catch block handles absence.
			if (null != jsonResponse.getString("messageParams")) {
				final JSONObject messageParameter = jsonResponse.getJSONObject("messageParams");
				responseCode = messageParameter.getString("responseCode");
			}
		} catch (JSONException e) {
			LogAdapter.debug("processCommonOTPJSONResponse" + e.getMessage());
		}

		return responseCode;
	}
}
