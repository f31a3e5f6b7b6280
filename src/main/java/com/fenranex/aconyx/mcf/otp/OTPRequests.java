package com.fenranex.aconyx.mcf.otp;

import com.fenranex.aconyx.mcf.logger.LogAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Module Name   : MCF
 * @Class Name    : OTPRequests
 * @Description   : The class {@link OTPRequests} is responsible for creating the jsonrequests.
 */
public class OTPRequests {
	
	/**
	 * Gets the JSON request for OTP generation.
	 * @param enterpriseId The enterprise user id.
	 * @param userName     The user name associated with the user
	 * @param password     The password associated with the user.
	 * @param sessionId    The session id.
	 * @param deviceId     The device id.
	 * @return JSONObject  The JSON request that was created.
	 */
	static public JSONObject getOTPGenerationJSONRequest(final String enterpriseId, 
			                                                  final String userName, final String password,
			                                                  final String sessionId, final String deviceId) {
		// Stays null if any put fails, so callers must accept a null request.
		JSONObject jsonReq = null;
    	final JSONObject params = new JSONObject();
    	
    	try {
    		// Keys are built in a separate object and wrapped by getFullJSONRequest under
    		// "messageParams", the same envelope the response parser reads.
    		params.put("userName", userName);
			params.put("enterpriseId", enterpriseId);
			params.put("deviceId", deviceId);
			// The password is placed in the request body, which is why the sender does not log it.
			params.put("password", password);
			
    		jsonReq = getFullJSONRequest(params);
		} catch (JSONException e) {
			LogAdapter.trace("getOTPGenerationJSONRequest", e);
		}
    	return jsonReq;
    }
	
	/**
	 * Gets the JSON request for OTP validation.
	 * @param enterpriseId    The enterprise user id.
	 * @param userName        The user name associated with the user
     * @param sessionId       The session id.
	 * @param deviceId        The device id.
     * @param otp             The one time password that was entered by the user.
	 * @return JSONObject     The JSON request that was created.
	 */
	static public JSONObject getOTPValidationJSONRequest(final String enterpriseId, 
			                                               final String userName, 
								                           final String sessionId, final String deviceId, final String otp) {
		// Stays null if any put fails; the exception is only traced.
		JSONObject jsonReq = null;
    	final JSONObject params = new JSONObject();
    	
    	try {
    		params.put("userName", userName);
			params.put("enterpriseId", enterpriseId);
			params.put("deviceId", deviceId);
			// Validation omits the password and the session id, even though a session id is passed
			// in.
			params.put("otp", otp);
			
			jsonReq = getFullJSONRequest(params);
		} catch (JSONException e) {
			LogAdapter.trace("getOTPValidationJSONRequest", e);
		}
    	return jsonReq;
    }
	
	// Packages the request using the default and request specific parameters. 
	private static JSONObject getFullJSONRequest(final JSONObject params) throws JSONException {
		final JSONObject jsonReq = new JSONObject();
		
		jsonReq.put("messageVersion", "1.0");
		jsonReq.put("messageParams", params);
		
		return jsonReq;
	}
}
