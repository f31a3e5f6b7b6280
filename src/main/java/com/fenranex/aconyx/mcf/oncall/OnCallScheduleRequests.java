/*
 * Builds the JSON requests the adapter sends for on-call schedule operations. Each public builder
 * fills a body specific to its operation and wraps it with getFullJSONRequest in the common
 * envelope, which carries the message type, sender, session and account. If a JSONException occurs
 * while building, it is logged and the builder returns null.
 */
package com.fenranex.aconyx.mcf.oncall;

import com.fenranex.aconyx.mcf.logger.LogAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class OnCallScheduleRequests {

	/**
	 * Envelope shared by every request, with fixed version 1.0 and priority P1. The message-id,
	 * expiry and timestamp each come from a separate System.currentTimeMillis call as a decimal
	 * string, so the three can differ by a millisecond, and two requests built in the same
	 * millisecond share a message-id.
	 */
	private static JSONObject getFullJSONRequest(String msgType, String accountNo, 
			String from, String sessionID, JSONObject body) throws JSONException {		
		JSONObject full = new JSONObject();		
		full.put("message-type", msgType);
		full.put("message-ver", "1.0");
		full.put("message-priority", "P1");
		full.put("message-from", from);
		full.put("session-id", sessionID);
		full.put("message-id", "" + System.currentTimeMillis());
		full.put("message-expiry-date", "" + System.currentTimeMillis());
		full.put("message-timestamp", "" + System.currentTimeMillis());
		full.put("account-no",	accountNo);
		full.put("message-body", body);//object
		return full;
	}	

	/**
	 * range-start and range-end are sent as numbers. schedule-count is added as the string "1"
	 * only for a count request and is left out otherwise.
	 */
	public static JSONObject getOnCallScheduleJSONRequest(String accountNo, String appUser, String sessionID, 
			long rangeStartTime, long rangeEndTime, boolean isScheduleCount) {
		JSONObject retObj = null;
		JSONObject body = new JSONObject();
		try {
			if(isScheduleCount) {
				body.put("schedule-count", "1");
			}
			body.put("range-start", rangeStartTime);
			body.put("range-end", rangeEndTime);
			retObj = getFullJSONRequest("get-oncall-schedule-request", accountNo, appUser, sessionID, body);
		} catch (JSONException e) {
			LogAdapter.trace("getOnCallScheduleJSONRequest", e);
		}
		return retObj;
	}
	
	/**
	 * switchWith is sent under the key switch-with, with the schedule id alongside.
	 */
	public static JSONObject getSwitchScheduleJSONRequest(String accountNo, String appUser, String sessionID, 
			String scheduleId, String switchWith) {
		JSONObject retObj = null;
		JSONObject body = new JSONObject();
		try {
			body.put("schedule-id", scheduleId);
			body.put("switch-with", switchWith);
			retObj = getFullJSONRequest("switch-oncall-schedule-request", accountNo, appUser, sessionID, body);
		} catch (JSONException e) {
			LogAdapter.trace("switchScheduleJSONRequest", e);
		}
		return retObj;
	}
	
	/**
	 * Here switchWith is sent as respond-to, and scheduleStart is sent as a string (42 becomes
	 * "42"), unlike the numeric range fields.
	 */
	public static JSONObject getSwitchScheduleResponseJSONRequest(String accountNo, String appUser, String sessionID, 
			String scheduleId, String switchWith, int switchResponse, long scheduleStart) {
		JSONObject retObj = null;
		JSONObject body = new JSONObject();
		try {
			body.put("schedule-id", scheduleId);
			body.put("switch-response", switchResponse);
			body.put("respond-to", switchWith);
			body.put("schedule-start", String.valueOf(scheduleStart));
			retObj = getFullJSONRequest("respond-switch-schedule-request", accountNo, appUser, sessionID, body);
		} catch (JSONException e) {
			LogAdapter.trace("switchScheduleResponseJSONRequest", e);
		}

		return retObj;
	}
	
	/**
	 * The body carries only the schedule id.
	 */
	public static JSONObject getCancelScheduleJSONRequest(String accountNo, String appUser, String sessionID, 
			String scheduleId) {
		JSONObject retObj = null;
		JSONObject body = new JSONObject();
		try {
			body.put("schedule-id", scheduleId);
			retObj = getFullJSONRequest("cancel-switch-schedule-request", accountNo, appUser, sessionID, body);
		} catch (JSONException e) {
			LogAdapter.trace("switchScheduleCancelResponseJSONRequest", e);
		}

		return retObj;
	}
	
	/**
	 * switchResponse is sent as a number under switch-response.
	 */
	public static JSONObject getAckSwitchScheduleStatusJSONRequest(String accountNo, String appUser, String sessionID, 
			String scheduleId, int switchResponse) {
		JSONObject retObj = null;
		JSONObject body = new JSONObject();
		try {
			body.put("schedule-id", scheduleId);
			body.put("switch-response", switchResponse);
			retObj = getFullJSONRequest("ack-switch-status-request", accountNo, appUser, sessionID, body);
		} catch (JSONException e) {
			LogAdapter.trace("switchScheduleAckResponseJSONRequest", e);
		}

		return retObj;
	}
	
	/**
	 * The body stays empty, so the request carries only the envelope fields.
	 */
	public static JSONObject geIncomingSwitchScheduleJSONRequest(String accountNo, String appUser, String sessionID) {
		JSONObject retObj = null;
		JSONObject body = new JSONObject();
		try {
			retObj = getFullJSONRequest("get-incoming-switch-schedule-request", accountNo, appUser, sessionID, body);
		} catch (JSONException e) {
			LogAdapter.trace("incomingSwitchScheduleJSONRequest", e);
		}
		return retObj;
	}
	
	/**
	 * Like the incoming variant, this sends an empty body and differs only in message type.
	 */
	public static JSONObject getOnCallSendScheduleSwitchJSONRequest(String accountNo, String appUser, String sessionID) {
		JSONObject retObj = null;
		JSONObject body = new JSONObject();
		try {
			
			retObj = getFullJSONRequest("get-sent-switch-schedule-request", accountNo, appUser, sessionID, body);
		} catch (JSONException e) {
			LogAdapter.trace("ScheduleSwitchJSONRequest", e);
		}
		return retObj;
	}
	
}
