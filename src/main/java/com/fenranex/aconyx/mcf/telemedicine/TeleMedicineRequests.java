/*
 * Builds the JSON request messages for telemedicine calls: physician search, status change, and
 * creating, fetching, noting and closing a video visit session. Each public builder fills its own
 * message-body object and hands it, with a message type string, to getFullJSONRequest, which wraps
 * it in a common envelope of account, sender, session id and time fields. No state is shared
 * between calls. On a JSONException a builder logs it through LogAdapter.trace and returns null,
 * so callers must check the result before sending it.
 */
package com.fenranex.aconyx.mcf.telemedicine;

import com.fenranex.aconyx.mcf.logger.LogAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class TeleMedicineRequests {

    /**
     * Wraps messageBody in the shared envelope and nests it as a JSON object, not a string.
     * Version "1.0" and priority "P1" are the same for every request. Message id, expiry and
     * timestamp each come from a separate System.currentTimeMillis call turned into a decimal
     * string, so they can differ by a millisecond. Any JSONException is passed up to the public
     * builder that called this.
     */
    private static JSONObject getFullJSONRequest(String messageType, String accountNo,
                                                  String messageFrom, String sessionId, JSONObject messageBody)
            throws JSONException {
        JSONObject fullJSONRequest = new JSONObject();
        fullJSONRequest.put("message-type", messageType);
        fullJSONRequest.put("message-ver", "1.0");
        fullJSONRequest.put("message-priority", "P1");
        fullJSONRequest.put("message-from", messageFrom);
        fullJSONRequest.put("session-id", sessionId);
        // The "" + long concatenation stores the time as a string such as "1700000000000", not as
        // a JSON number.
        fullJSONRequest.put("message-id", "" + System.currentTimeMillis());
        fullJSONRequest.put("message-expiry-date", "" + System.currentTimeMillis());
        fullJSONRequest.put("message-timestamp", "" + System.currentTimeMillis());
        fullJSONRequest.put("account-no", accountNo);
        fullJSONRequest.put("message-body", messageBody);
        return fullJSONRequest;
    }

    /**
     * Nests the filter values under "criteria" inside the body, so the body is {"criteria": {...}}
     * rather than flat fields. tmFilter must be non-null, because only JSONException is caught.
     * With org.json, a getter that returns null makes put drop that key instead of writing a null
     * value.
     */
    public static JSONObject getTeleMedicinePhysicianJSONRequest(String accountNo,
                                                                   String messageFrom, String sessionId, TeleMedicineFilter tmFilter) {
        JSONObject fullJSONRequest = null;
        JSONObject messageBody = new JSONObject();
        JSONObject criteria = new JSONObject();
        try {
            criteria.put("search-string", tmFilter.getSearchString());
            criteria.put("specialty", tmFilter.getSpeciality());
            criteria.put("language", tmFilter.getLanguage());
            criteria.put("gender", tmFilter.getGenderInitials());
            criteria.put("telemedicine-status", tmFilter.getTeleMedicineStatus());
            messageBody.put("criteria", criteria);
            fullJSONRequest = getFullJSONRequest("search-telemedicine-physician-request",
                    accountNo, messageFrom, sessionId, messageBody);

        } catch (JSONException e) {
            LogAdapter.trace("getTeleMEdicinePhysicianJSONRequest", e);
        }
        return fullJSONRequest;
    }

    /**
     * userName fills both the body's "user-name" and the envelope's "message-from", so the caller
     * has no separate sender argument. The status text, new status and telemedicine status are
     * sent as three separate fields.
     */
    public static JSONObject getTMStatusChangeJSONRequest(String accountNo, String userName,
                                                          String sessionId, String statusMessage, String status,
                                                          String telemedicineStatus) {
        JSONObject fullJSONRequest = null;
        JSONObject messageBody = new JSONObject();
        try {
            messageBody.put("user-name", userName);
            messageBody.put("status-reason", statusMessage);
            messageBody.put("new-status", status);
            messageBody.put("telemedicine-status", telemedicineStatus);
            fullJSONRequest = getFullJSONRequest("change-status", accountNo, userName, sessionId, messageBody);
        } catch (JSONException e) {
            LogAdapter.trace("getTMStatusChangeJSONRequest", e);

        }
        return fullJSONRequest;
    }

    /**
     * Reads the patient details and vitals from the TeleMedicine object held by vvSession.
     * vvSession and its TeleMedicine must both be non-null, because only JSONException is caught
     * here. The body carries the visit id, creator, patient fields and vitals; the session's notes
     * and location string are not placed in it.
     */
    public static JSONObject getCreateVVSessionJSONRequest(String accountNo,
                                                            String messageFrom, String sessionId, VideoVisitSession vvSession) {
        JSONObject fullJSONRequest = null;
        JSONObject messageBody = new JSONObject();
        try {
            TeleMedicine tmData = vvSession.getTeleMedicine();
            messageBody.put("virtual-visit-id", vvSession.getVVid());
            messageBody.put("created-by", vvSession.getCreatedBy());
            messageBody.put("patient-name", tmData.getPatientName());
            messageBody.put("patient-age", tmData.getPatientAge());
            messageBody.put("patient-gender", tmData.getPatientGender());
            messageBody.put("complain", tmData.getComplaint());
            messageBody.put("vital-temp", tmData.getTemperature());
            messageBody.put("vital-hr", tmData.getHeartRate());
            messageBody.put("vital-bp", tmData.getBloodPressure());
            messageBody.put("vital-ht", tmData.getHeight());
            messageBody.put("vital-wt", tmData.getWeight());
            fullJSONRequest = getFullJSONRequest("create-virtual-visit-session-request",
                    accountNo, messageFrom, sessionId, messageBody);
        } catch (JSONException e) {
            LogAdapter.trace("getCreateVVSessionJSONRequest", e);
        }
        return fullJSONRequest;
    }

    /**
     * Asks for one existing session by its id, so the body holds only "virtual-visit-id".
     */
    public static JSONObject getVVSessionJSONRequest(String accountNo,
                                                      String messageFrom, String sessionId, String VVid) {
        JSONObject fullJSONRequest = null;
        JSONObject messageBody = new JSONObject();
        try {
            messageBody.put("virtual-visit-id", VVid);
            fullJSONRequest = getFullJSONRequest("get-virtual-visit-session-request", accountNo,
                    messageFrom, sessionId, messageBody);
        } catch (JSONException e) {
            LogAdapter.trace("getVVSessionJSONRequest", e);
        }
        return fullJSONRequest;
    }

    /**
     * Sends a note for the visit; noteRecipient is passed through as given, without checks.
     */
    public static JSONObject getSendNotesToVVSessionJSONRequest(String accountNo,
                                                                 String messageFrom, String sessionId, String VVid,
                                                                 String notes, String noteRecipient) {
        JSONObject fullJSONRequest = null;
        JSONObject messageBody = new JSONObject();
        try {
            messageBody.put("virtual-visit-id", VVid);
            messageBody.put("note", notes);
            messageBody.put("note-recipient", noteRecipient);
            fullJSONRequest = getFullJSONRequest("send-virtual-visit-notes-request", accountNo,
                    messageFrom, sessionId, messageBody);
        } catch (JSONException e) {
            LogAdapter.trace("getSendNotesToVVSessionJSONRequest", e);
        }
        return fullJSONRequest;
    }

    /**
     * Sends lastNoteId as "after-note-id" with the visit id, so the request names the last note
     * the caller already holds.
     */
    public static JSONObject getVVSessionNoteJSONRequest(String accountNo,
                                                          String messageFrom, String sessionId, String VVid,
                                                          String lastNoteId) {
        JSONObject fullJSONRequest = null;
        JSONObject messageBody = new JSONObject();
        try {
            messageBody.put("virtual-visit-id", VVid);
            messageBody.put("after-note-id", lastNoteId);
            fullJSONRequest = getFullJSONRequest("get-virtual-visit-notes-request", accountNo,
                    messageFrom, sessionId, messageBody);
        } catch (JSONException e) {
            LogAdapter.trace("getSendNotesToVVSessionJSONRequest", e);
        }
        return fullJSONRequest;
    }

    /**
     * Builds the close request, which carries only the visit id, the same body as the fetch
     * request but a different message type.
     */
    public static JSONObject getCloseVVSessionJSONRequest(String accountNo,
                                                           String messageFrom, String sessionId, String VVid) {
        JSONObject fullJSONRequest = null;
        JSONObject messageBody = new JSONObject();
        try {
            messageBody.put("virtual-visit-id", VVid);
            fullJSONRequest = getFullJSONRequest("close-virtual-visit-session-request",
                    accountNo, messageFrom, sessionId, messageBody);
        } catch (JSONException e) {
            LogAdapter.trace("getCloseVVSessionJSONRequest", e);
        }
        return fullJSONRequest;
    }
}
