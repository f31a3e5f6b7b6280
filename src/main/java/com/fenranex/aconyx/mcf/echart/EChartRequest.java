/*
 * Builds JSON request messages for the e-chart service from a RequestCarrier. Each public builder
 * fills a message body from carrier getters and stores a fixed request-type string back into the
 * carrier with setRequestType. It then passes both to getFullJSONRequest, which wraps the body in
 * an envelope whose message-type is read from that same carrier. The set must therefore come
 * before the wrap, and the carrier keeps the last type written after the call returns. All methods
 * are static and share no state other than the carrier the caller passes in.
 */
package com.fenranex.aconyx.mcf.echart;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only holder; the private constructor stops instances from being created.
 */
public class EChartRequest {
	
	private EChartRequest() {
		
	}
	
	/**
	 * Wraps a prepared body in the envelope used by every request. Account, sender, type and
	 * session come from the carrier; the other fields are constants or clock readings.
	 */
	private static JSONObject getFullJSONRequest(RequestCarrier carrier,JSONObject msgBody) throws JSONException{
		JSONObject json = new JSONObject();
		json.put("account-no", carrier.getAccountNo());
		json.put("message-body", msgBody);
		// The expiry, id and timestamp fields each read the clock on their own and are sent as
		// decimal strings, so a clock reading of 12345 ms becomes "12345".
		json.put("message-expiry-date", ""+System.currentTimeMillis());
		json.put("message-from", carrier.getMsgFrom());
		json.put("message-id", ""+System.currentTimeMillis());
		// Priority and version are the same constants for every message, and no builder here
		// changes them.
		json.put("message-priority", "P1");
		json.put("message-timestamp", ""+System.currentTimeMillis());
		// Reads the type the calling builder just stored. Without that earlier setRequestType, the
		// envelope would carry whatever type the carrier held before.
		json.put("message-type",carrier.getRequestType());
		json.put("message-ver", "1.0");
		// In org.json, putting a null value removes the key, so a carrier with no session id gives
		// an envelope with no session-id entry at all.
		json.put("session-id", carrier.getSessionId());
		return json;
	}
	
	/**
	 * Creating Json message for the Patient list request
	 */
	public static JSONObject getPatientListReq(RequestCarrier carrier) throws JSONException{
		JSONObject body = new JSONObject();
		// The sender name is also used as the body's user-name, so getMsgFrom feeds both the
		// envelope sender and the list query.
		body.put("user-name", carrier.getMsgFrom());
		body.put("patient-type",carrier.getPatientType());
		carrier.setRequestType("patient-list-request");
		return getFullJSONRequest(carrier,body);
	}
	
	public static JSONObject getPatientWorkflowListReq(RequestCarrier carrier) throws JSONException{
		JSONObject body = new JSONObject();
		body.put("user-name", carrier.getMsgFrom());
		body.put("patient-type",carrier.getPatientType());
		// The body is the same as in getPatientListReq; only the message type differs, and that
		// type picks the workflow variant.
		carrier.setRequestType("patient-list-workflow-request");
		return getFullJSONRequest(carrier,body);
	}
	
	public static JSONObject getFavouritePatientReq(RequestCarrier carrier) throws JSONException{
		JSONObject body = new JSONObject();
		// Favourite and flag bodies use camelCase keys such as patientId and favoriteStatus, while
		// most other bodies use hyphenated keys like patient-id. The keys are sent exactly as
		// written, so keep their spelling when editing.
		body.put("patientId", carrier.getPatientId());
		body.put("mrn",carrier.getPatientMRN());
		// getStatus fills favoriteStatus here and flagStatus in setFlaggedPatientReq, so the
		// carrier's status must hold the intended value before each call.
		body.put("favoriteStatus",carrier.getStatus());
		carrier.setRequestType("set-favorite-patient-request");
		return getFullJSONRequest(carrier,body);
	}
	
	public static JSONObject setFlaggedPatientReq(RequestCarrier carrier) throws JSONException{
		JSONObject body = new JSONObject();
		body.put("patientId", carrier.getPatientId());
		body.put("mrn",carrier.getPatientMRN());
		body.put("flagStatus",carrier.getStatus());
		carrier.setRequestType("set-flag-patient-request");
		return getFullJSONRequest(carrier,body);
	}
	
	public static JSONObject getPatientSearchListReq(RequestCarrier carrier) throws JSONException{
		JSONObject body = new JSONObject();
		// The search text is read from the carrier's patient id, so to search, the caller must
		// have stored the query there; it is sent as search-string.
		body.put("search-string", carrier.getPatientId());
		carrier.setRequestType("search-patient-request");
		return getFullJSONRequest(carrier,body);
	}
	
	public static JSONObject getPatientSearchLisWorkflowtReq(RequestCarrier carrier) throws JSONException{
		JSONObject body = new JSONObject();
		body.put("search-string", carrier.getPatientId());
		carrier.setRequestType("search-patient-workflow-request");
		return getFullJSONRequest(carrier,body);
	}
	
	public static JSONObject getPatientAvatarUploadReq(RequestCarrier carrier,String fileName) throws JSONException{
		JSONObject body = new JSONObject();
		body.put("patient-id", carrier.getPatientId());
		// The file name comes from the method argument, not from carrier state.
		body.put("patient-avatar-filename", fileName);
		carrier.setRequestType("upload-patient-avatar-request");
		return getFullJSONRequest(carrier,body);
	}
	
	public static JSONObject getPatientAvatarRemovalReq(RequestCarrier carrier) throws JSONException{
		JSONObject body = new JSONObject();
		body.put("patient-id", carrier.getPatientId());
		carrier.setRequestType("remove-patient-avatar-request");
		return getFullJSONRequest(carrier,body);
	}
	
	public static JSONObject getPatientMedicationListReq(RequestCarrier carrier) throws JSONException{
		JSONObject body = new JSONObject();
		// The medication, clinical notes, lab results, detail, vital, monitor and imaging list
		// builders all send this patient-id plus mrn body and differ only in message type.
		body.put("patient-id", carrier.getPatientId());
		body.put("mrn", carrier.getPatientMRN());
		carrier.setRequestType("patient-medication-request");
		return getFullJSONRequest(carrier,body);
	}
	
	public static JSONObject getClinicalNotesListReq(RequestCarrier carrier) throws JSONException{
		JSONObject body = new JSONObject();
		body.put("patient-id", carrier.getPatientId());
		body.put("mrn", carrier.getPatientMRN());
		carrier.setRequestType("patient-clinical-notes-request");
		return getFullJSONRequest(carrier,body);
	}
	
	public static JSONObject getLabResultReq(RequestCarrier carrier) throws JSONException{
		JSONObject body = new JSONObject();
		body.put("patient-id", carrier.getPatientId());
		body.put("mrn", carrier.getPatientMRN());
		carrier.setRequestType("patient-lab-results-request");
		return getFullJSONRequest(carrier,body);
	}
	
	public static JSONObject getPatientDetail(RequestCarrier carrier) throws JSONException{
		JSONObject body = new JSONObject();
		body.put("patient-id", carrier.getPatientId());
		body.put("mrn", carrier.getPatientMRN());
		carrier.setRequestType("patient-detail-request");
		return getFullJSONRequest(carrier,body);
	}
	
	public static JSONObject getPatientVitalReportReq(RequestCarrier carrier) throws JSONException{
		JSONObject body = new JSONObject();
		body.put("patient-id", carrier.getPatientId());
		body.put("mrn", carrier.getPatientMRN());
		carrier.setRequestType("patient-vital-request");
		return getFullJSONRequest(carrier,body);
	}
	
	public static JSONObject getPatientMonitorVitalReportReq(RequestCarrier carrier) throws JSONException{
		JSONObject body = new JSONObject();
		body.put("patient-id", carrier.getPatientId());
		body.put("mrn", carrier.getPatientMRN());
		carrier.setRequestType("patient-monitor-request");
		return getFullJSONRequest(carrier,body);
	}
	
	public static JSONObject getPatientMonitorVitalHistoryReq(RequestCarrier carrier) throws JSONException{
		JSONObject body = new JSONObject();
		body.put("patient-id", carrier.getPatientId());
		body.put("mrn", carrier.getPatientMRN());
		carrier.setRequestType("patient-monitor-history-request");
		return getFullJSONRequest(carrier,body);
	}
	
	public static JSONObject getPatientVitalHistoryReq(RequestCarrier carrier) throws JSONException{
		JSONObject body = new JSONObject();
		body.put("patient-id", carrier.getPatientId());
		body.put("mrn", carrier.getPatientMRN());
		carrier.setRequestType("patient-vital-history-request");
		return getFullJSONRequest(carrier,body);
	}
	
	public static JSONObject getLabResultHistoryReq(RequestCarrier carrier) throws JSONException{
		JSONObject body = new JSONObject();
		body.put("patient-id", carrier.getPatientId());
		body.put("mrn", carrier.getPatientMRN());
		// Lab history and lab detail requests add the carrier's lab result id to the patient-id
		// and mrn pair.
		body.put("lab-result-id", carrier.getLabResultId());
		carrier.setRequestType("patient-lab-results-history-request");
		return getFullJSONRequest(carrier,body);
	}
	
	public static JSONObject getLabResultDetailReq(RequestCarrier carrier) throws JSONException{
		JSONObject body = new JSONObject();
		body.put("patient-id", carrier.getPatientId());
		body.put("mrn", carrier.getPatientMRN());
		body.put("lab-result-id", carrier.getLabResultId());
		carrier.setRequestType("patient-lab-result-details-request");
		return getFullJSONRequest(carrier,body);
	}
	
	public static JSONObject getRadiologyReportReq(RequestCarrier carrier) throws JSONException{
		JSONObject body = new JSONObject();
		body.put("patient-id", carrier.getPatientId());
		body.put("mrn", carrier.getPatientMRN());
		carrier.setRequestType("imaging-report-list-request");
		return getFullJSONRequest(carrier,body);
	}
	
	public static JSONObject getRadiologyReportGroupReq(RequestCarrier carrier) throws JSONException{
		JSONObject body = new JSONObject();
		body.put("patient-id", carrier.getPatientId());
		body.put("mrn", carrier.getPatientMRN());
		// The procedure field is filled from getLabResultId, so for this request the caller must
		// put the procedure value in the carrier's lab result id.
		body.put("procedure", carrier.getLabResultId());
		carrier.setRequestType("imaging-report-group-request");
		return getFullJSONRequest(carrier,body);
	}
	
	public static JSONObject getRadiologyReportDetailsReq(RequestCarrier carrier) throws JSONException{
		JSONObject body = new JSONObject();
		body.put("patient-id", carrier.getPatientId());
		body.put("mrn", carrier.getPatientMRN());
		// Here the order number and order type come from the carrier, whereas
		// getFetchRadiologyReportReq takes the order number as an argument.
		body.put("order-no", carrier.getOrderNo());
		body.put("order-type", carrier.getOrderType());
		carrier.setRequestType("imaging-report-detail-request");
		return getFullJSONRequest(carrier,body);
	}
	
	public static JSONObject getPatientAttendeeListReq(RequestCarrier carrier) throws JSONException{
		JSONObject body = new JSONObject();
		body.put("patient-id", carrier.getPatientId());
		body.put("mrn", carrier.getPatientMRN());
		carrier.setRequestType("patient-attendant-list-request");
		return getFullJSONRequest(carrier,body);
	}
	
	/**
	 * Builds either a radiology list request or a detail request. Its body sends user-name and
	 * patient-id with no mrn, and its type strings use underscores.
	 */
	public static JSONObject getFetchRadiologyReportReq(RequestCarrier carrier,String orderNo,boolean listOrDetail) throws JSONException{
		JSONObject body = new JSONObject();
		body.put("user-name", carrier.getMsgFrom());
		body.put("patient-id", carrier.getPatientId());
		// A null or empty order number leaves out the order-no key entirely; for example, orderNo
		// "" gives a body with only user-name and patient-id.
		if(orderNo!=null && !orderNo.equals(""))
			body.put("order-no", orderNo);
		// true selects radiology_report_list_request and false selects rad_report_detail_request;
		// in both cases the order number is added when it is present.
		if(listOrDetail)
			carrier.setRequestType("radiology_report_list_request");
		else
			carrier.setRequestType("rad_report_detail_request");
		return getFullJSONRequest(carrier,body);
	}
}
