/*
 * Builds the JSON envelopes the client sends to the server for fetching alerts, threads, settings
 * and flagged patients, for acknowledging alerts, for updating settings, and for archiving or
 * deleting alerts. Each public method fills a message-specific body and wraps it with
 * getFullJSONRequest, or with getFullJSONRequestAlertArchival for archive and delete; the two
 * wrappers differ only in the key that holds the body. Every method catches JSONException, logs it
 * through LogAdapter and returns what it had built, which is null when the failure happens before
 * the envelope exists. Nothing is sent here; callers use the returned object.
 */
package com.fenranex.aconyx.mcf.alerts;

import com.fenranex.aconyx.mcf.logger.LogAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the alert JSON requests that need to be sent to the server.
 */
public class AlertRequests {
	/**
	 * This will return the JSONObject for the given messageBody which can
	 * be further used to call the users requested service.
	 */
	private static JSONObject getFullJSONRequest(final String messageType,
			final String accountNo, final String messageFrom,
			final String sessionId, final JSONObject messageBody)
			throws JSONException {
		// Fills the header fields shared by every request built here. The message-id, expiry date
		// and timestamp each come from a separate currentTimeMillis call, so they can differ by a
		// millisecond. All three are sent as strings.
		final JSONObject temp = new JSONObject();
		temp.put("message-type", messageType);
		temp.put("message-ver", "1.0");
		temp.put("message-priority", "P1");
		temp.put("message-from", messageFrom);
		temp.put("session-id", sessionId);
		// The single-alert acknowledgement builders overwrite this time-based message-id with the
		// alert id.
		temp.put("message-id", "" + System.currentTimeMillis());
		temp.put("message-expiry-date", "" + System.currentTimeMillis());
		temp.put("message-timestamp", "" + System.currentTimeMillis());
		temp.put("account-no", accountNo);
		temp.put("message-body", messageBody);

		return temp;
	}
	
	/**
	 * Request for fetching alerts with the given acknowledgement statuses.
	 * Dates not greater than zero are sent as null.
	 */
	public static JSONObject getFetchAlertsJSONRequest(final String accountNo,
			final String username, final String sessionId, final long beforeThisDate, final long afterThisDate, final String[] acknStatus, final String[] alertId) {
		// Stays null if a JSONException is caught, so callers must check the result for null.
		JSONObject temp = null;
		final JSONObject body = new JSONObject();
		
		try {
			// Zero or negative dates become explicit JSON nulls rather than being left out. For
			// example, beforeThisDate 0 and afterThisDate 1000 send null and 1000.
			if(beforeThisDate > 0){
				body.put("beforeThisDate", beforeThisDate);
			}
			else{
				body.put("beforeThisDate", JSONObject.NULL);
			}
			
			if(afterThisDate > 0){
				body.put("afterThisDate", afterThisDate);
			}
			else{
				body.put("afterThisDate", JSONObject.NULL);
			}
			body.put("username", username);
			body.put("deliveryType", "ALERT");
			// acknStatus must not be null. Arrays.asList rejects a null array with a
			// NullPointerException, which the JSONException handler does not catch. alertId, by
			// contrast, may be null and is then sent as JSON null.
			final JSONArray alertAckStatus = new JSONArray(Arrays.asList(acknStatus));
			body.put("ackStatus", alertAckStatus);
			if(alertId != null){
				final JSONArray alertIds = new JSONArray(Arrays.asList(alertId));
				body.put("alertIds", alertIds);
			}
			else{
				body.put("alertIds", JSONObject.NULL);
			}

			temp = AlertRequests.getFullJSONRequest(
					"get_alerts_request", accountNo,
					username, sessionId, body);
		} catch (final JSONException e) {
			LogAdapter.trace("getFetchAlertsJSONRequest", e);
		}
		return temp;
	}

	/**
	 * Returns JSONRequest for fetching patients alerts having given patientId
	 */
	public static JSONObject getFetchPatientAlertsJSONRequest(final String accountNo,
			final String username, final String sessionId, final String patientId, final long rangeStart, final long rangeEnd) {
		final JSONObject body = new JSONObject();
		JSONObject temp = null;
		try {
			// The range is sent only when either bound is positive, and then both keys go in. For
			// example, rangeStart 0 with rangeEnd 500 sends 0 and 500, while two non-positive
			// values send neither key.
			if (rangeStart > 0 || rangeEnd > 0) {
				body.put("rangeStart", rangeStart);
				body.put("rangeEnd", rangeEnd);
			}
			body.put("patient_id", patientId);
			temp = AlertRequests.getFullJSONRequest(
					"get-patient-alerts-request", accountNo, username, sessionId,
					body);
		} catch (final JSONException e) {
			LogAdapter.trace("getFetchPatientAlertsJSONRequest", e);
		}
		return temp;
	}

	/**
	 * Returns JSONReques for getting alert thread list for provided user.
	 */
	public static JSONObject getFetchAlertThreadsJSONRequest(
			final String accountNo, final String username,
			final String sessionId) {
		final JSONObject body = new JSONObject();
		JSONObject temp = null;
		try {
			// The body key here is user-name, while the fetch-alerts body uses username.
			body.put("user-name", username);
			temp = AlertRequests.getFullJSONRequest(
					"get-alert-thread-request", accountNo,
					username, sessionId, body);
		} catch (final JSONException e) {
			LogAdapter.trace("getFetchAlertThreadsJSONRequest", e);
		}
		return temp;
	}
	
	/**
	 * This is called to acknowledge the reading of the alert message.
	 * This also sets the message Id to acknowledge.
	 */
	public static JSONObject getAlertReadAckJSONRequest(
			final String accountNo, final String username,
			final String sessionId, final String alertId) {
		final JSONObject body = new JSONObject();
		JSONObject temp = null;
		final JSONObject ackData = new JSONObject();
		try {
			// The single delivery type, alert id and recipient are each wrapped in one-element
			// arrays inside acknowledge_Data. The same alert id is also sent as a plain string in
			// messageIdToAcknowledge.
			final JSONArray deliveryType = new JSONArray(Arrays.asList("ALERT"));
			ackData.put("deliveryType", deliveryType);
			final JSONArray alertIds = new JSONArray(Arrays.asList(alertId));
			ackData.put("alert_Id", alertIds);
			final JSONArray recipientAddr = new JSONArray(Arrays.asList(username));
			ackData.put("recipient_Address", recipientAddr);
			body.put("acknowledge_Data", ackData);
			body.put("acknowledge_type", "alert_read_acknowledge");
			body.put("messageIdToAcknowledge", alertId);
			// Status is always the string 200 for a read acknowledgement.
			body.put("status", "200");
			temp = AlertRequests.getFullJSONRequest(
					"acknowledge-message",
					accountNo, username, sessionId, body);
			// Replaces the envelope's timestamp message-id with the alert id, so the
			// acknowledgement carries the id of the alert it answers.
			temp.put("message-id", alertId);
		} catch (final JSONException e) {
			LogAdapter.trace("getAlertReadAckJSONRequest", e);
		}
		return temp;
	}

	/**
	 * This is called to acknowledge the reading of multiple alerts by the user.
	 */
	public static JSONObject getPatientAlertsReadAckJSONRequest(
			final String accountNo, final String username,
			final String sessionId, final ArrayList<String> alertList) {
		final JSONObject body = new JSONObject();
		JSONObject temp = null;
		final JSONObject ackData = new JSONObject();
		try {
			final JSONArray deliveryType = new JSONArray(Arrays.asList("ALERT"));
			ackData.put("deliveryType", deliveryType);
			// Puts all the given ids into one acknowledgement. Unlike the single-alert version,
			// there is no messageIdToAcknowledge, and the envelope keeps its timestamp message-id.
			final JSONArray alertIds = new JSONArray(alertList);
			ackData.put("alert_Id", alertIds);
			final JSONArray recipientAddr = new JSONArray(Arrays.asList(username));
			ackData.put("recipient_Address", recipientAddr);
			body.put("acknowledge_Data", ackData);
			body.put("acknowledge_type", "alert_read_acknowledge");
			body.put("status", "200");
			temp = AlertRequests.getFullJSONRequest(
					"acknowledge-message",
					accountNo, username, sessionId, body);
		} catch (final JSONException e) {
			LogAdapter.trace("getAlertReadAckJSONRequest", e);
		}
		return temp;
	}
	
	/**
	 * This is called to acknowledge the reply for given message/alert Id.
	 */
	public static JSONObject getAlertResponseAckJSONRequest(
			final String accountNo, final String username,
			final String sessionId, final String alertId, final String status) {
		final JSONObject body = new JSONObject();
		JSONObject temp = null;
		final JSONObject ackData = new JSONObject();
		try {
			final JSONArray deliveryType = new JSONArray(Arrays.asList("ALERT"));
			ackData.put("deliveryType", deliveryType);
			final JSONArray alertIds = new JSONArray(Arrays.asList(alertId));
			ackData.put("alert_Id", alertIds);
			final JSONArray recipientAddr = new JSONArray(Arrays.asList(username));
			ackData.put("recipient_Address", recipientAddr);
			body.put("acknowledge_Data", ackData);
			body.put("acknowledge_type", "alert_response_acknowledge");
			body.put("messageIdToAcknowledge", alertId);
			// Status is the caller's value here, whereas the read acknowledgements fix it to 200.
			body.put("status", status);
			temp = AlertRequests.getFullJSONRequest(
					"acknowledge-message",
					accountNo, username, sessionId, body);
			temp.put("message-id", alertId);
		} catch (final JSONException e) {
			LogAdapter.trace("getAlertResponseAckJSONRequest", e);
		}
		return temp;
	}
	
	/**
	 * Returns JSONRequest for getting alert filter settings for the provided user.
	 */
	public static JSONObject getFetchAlertFilterSettingsJSONRequest(
			final String accountNo, final String username, final String sessionId) {
		final JSONObject body = new JSONObject();
		JSONObject temp = null;
		try {
			body.put("user-name", username);
			temp = AlertRequests.getFullJSONRequest(
					"get_alert_settings_request",
					accountNo, username, sessionId, body);
		} catch (final JSONException e) {
			LogAdapter.trace("getFetchAlertSettingsJSONRequest", e);
		}
		return temp;
	}

	/**
	 * Returns JSONRequest for fetching the flagged patient list.
	 */
	public static JSONObject getFlaggedPatientListJSONRequest(
			final String accountNo, final String username, final String sessionId) {
		final JSONObject body = new JSONObject();
		JSONObject temp = null;
		try {
			body.put("user-name", username);
			temp = AlertRequests.getFullJSONRequest(
					"flagged_patients_settings_request",
					accountNo, username, sessionId, body);
		} catch (final JSONException e) {
			LogAdapter.trace("getFlaggedPatientListJSONRequest", e);
		}
		return temp;
	}

	/**
	 * Returns JSONRequest for updating the other patients alert filter settings.
	 */
	public static JSONObject getUpdateAlertFilterSettingsJSONRequest(
			final String accountNo, final String username, final String sessionId,
			AlertSettings otherPatientsSettings) {
		final JSONObject body = new JSONObject();
		JSONObject temp = null;
		try {
			JSONObject otherPatientsJson = new JSONObject();
			// Booleans are sent as 1 or 0. otherPatientsSettings must not be null, since its
			// getters are called without a check and a NullPointerException is not caught here.
			otherPatientsJson.put("bedside-monitor-alert", otherPatientsSettings.
					isBedSideMonitorAlert() ? 1 : 0);
			otherPatientsJson.put("lab-result-alert", otherPatientsSettings.
					isLabResultAlert() ? 1 : 0);
			otherPatientsJson.put("nurse-call-alert", otherPatientsSettings.
					isNurseCallAlert() ? 1 : 0);
			// Criticality is passed through as the string held in AlertSettings. With org.json, a
			// null value removes the key, so an unset criticality is left out of the body.
			otherPatientsJson.put("min-alert-criticality", otherPatientsSettings.
					getMinAlertCriticality());
			body.put("other-patient-settings", otherPatientsJson);
			temp = AlertRequests.getFullJSONRequest(
					"update_alert_settings_request",
					accountNo, username, sessionId, body);
		} catch (final JSONException e) {
			LogAdapter.trace("getUpdateAlertFilterSettingsJSONRequest", e);
		}
		return temp;
	}

	/**
	 * Returns JSON request for updating the flagged patients settings for the given details.
	 */
	public static JSONObject getUpdateFlaggedPatientsJSONRequest(
			final String accountNo, final String username, final String sessionId,
			ArrayList<PatientDetails> patientList) {
		final JSONObject body = new JSONObject();
		JSONObject temp = null;
		try {
			// A null list gives a body without the flagged-patient-settings key, but the envelope
			// is still built and returned.
			if (patientList != null) {
				body.put("flagged-patient-settings", convertToJSONArray(patientList));
			}
			temp = AlertRequests.getFullJSONRequest(
					"update_flagged_patients_settings_request",
					accountNo, username, sessionId, body);
		} catch (final JSONException e) {
			LogAdapter.trace("getUpdateFlaggedPatientsJSONRequest", e);
		}
		return temp;
	}

	/**
	 * Turns each patient into an object with patient-id, patient-name and flagged as 1 or 0,
	 * keeping list order. An empty list gives an empty array.
	 */
	private static JSONArray convertToJSONArray(ArrayList<PatientDetails> patientList) throws JSONException {
		final JSONArray jArray = new JSONArray();
		for (PatientDetails details : patientList) {
			JSONObject innerJSON = new JSONObject();
			innerJSON.put("patient-id", details.getPatientId());
			innerJSON.put("patient-name", details.getPatientName());
			innerJSON.put("flagged", details.isFlagged() ? 1 : 0);
			jArray.put(innerJSON);
		}
		return jArray;
	}

	/**
	 * Archive/un-archive thread once.
	 *
	 * @param isArchived true to archive, false to un-archive the thread
	 * @return JSONObject
	 */
	public static JSONObject getArchiveAlertJSONRequest(
			final String accountNo, final String username, final String sessionId,
			final String alertThreadId, final boolean isArchived) {
		final JSONObject body = new JSONObject();
		JSONObject temp = null;
		try {
			body.put("thread-id", alertThreadId);
			// true gives archived 1, and false gives 0.
			body.put("archived", isArchived ? 1 : 0);
			// Uses the archival envelope, so this body goes under messageBody instead of
			// message-body.
			temp = AlertRequests.getFullJSONRequestAlertArchival(
					"archive-message-thread",
					accountNo, username, sessionId, body);
		} catch (final JSONException e) {
			LogAdapter.trace("getArchiveMessagesJSONRequest", e);
		}
		return temp;
	}

	/**
	 * Same as getFullJSONRequest, but the body is put under "messageBody".
	 */
	private static JSONObject getFullJSONRequestAlertArchival(final String messageType,
																final String accountNo, final String messageFrom,
																final String sessionId, final JSONObject messageBody)
			throws JSONException {
		final JSONObject temp = new JSONObject();
		temp.put("message-type", messageType);
		temp.put("message-ver", "1.0");
		temp.put("message-priority", "P1");
		temp.put("message-from", messageFrom);
		temp.put("session-id", sessionId);
		temp.put("message-id", "" + System.currentTimeMillis());
		temp.put("message-expiry-date", "" + System.currentTimeMillis());
		temp.put("message-timestamp", "" + System.currentTimeMillis());
		temp.put("account-no", accountNo);
		// This key name is the only difference from getFullJSONRequest.
		temp.put("messageBody", messageBody);

		return temp;
	}

	/**
	 * Delete alerts.
	 *
	 * @return JSONObject
	 */
	public static JSONObject getDeleteMessagesJSONRequest(
			final String accountNo, final String username, final String sessionId,
			final List<Alert> alerts) {
		final JSONObject body = new JSONObject();
		JSONObject temp = null;
		// alerts must not be null, since its size is read before the try block. Ids are copied in
		// list order, and an empty list yields an empty pagerIds array.
		String[] alertIds = new String[alerts.size()];
		for (int i = 0; i < alerts.size(); i++) {
			alertIds[i] = alerts.get(i).getId();
		}
		try {
			final JSONArray alertIdsJSON = new JSONArray(Arrays.asList(alertIds));
			body.put("pagerIds", alertIdsJSON);
			temp = AlertRequests.getFullJSONRequestAlertArchival(
					"delete-alert-messages",
					accountNo, username, sessionId, body);
		} catch (final JSONException e) {
			LogAdapter.trace("getDeleteAlertJSONRequest", e);
		}
		return temp;
	}
}
