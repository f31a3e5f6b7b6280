/*
 * Sends alert requests to one server and turns its JSON replies into Alert, AlertSettings,
 * PatientDetails or status values. Each public method builds its request with AlertRequests from
 * the account, user and session fixed at construction. It sends the request through the single
 * NetworkAdapter to the normalized server address, logs both request and reply, then hands the
 * reply to a private parser matched to the expected message-type. The fetch methods turn a
 * blank-response network error into an empty list. The parsers catch JSONException and return
 * null, an empty string or a partial list. Only fetchAlerts acknowledges the server reply back
 * after parsing it.
 */
package com.fenranex.aconyx.mcf.alerts;

import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.file.FileAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Class Description: The AlertAdapter processes requests received from the alert module. This
 * class acts on the APIs by encapsulating them into JSON requests and then sending them to the
 * server. It decodes the JSON responses coming from the server into a standard type model objects
 * and passes it as a response.</p>
 */

public class AlertAdapter {
    /**
     * Alert status strings; ALERT_TO_BE_DELIVERED is the one status fetchAlertsWithId asks for,
     * and the ACCEPTED, DECLINED and READ values are compared case-insensitively against an
     * alert's readFlag when alerts are populated.
     */
    public static final String ALERT_TO_BE_DELIVERED = "TO_BE_DELIVERED";
    public static final String ALERT_DELIVERED = "DELIVERED";
    public static final String ALERT_READ = "READ";
    public static final String ALERT_ACCEPTED = "ACCEPTED";
    public static final String ALERT_DECLINED = "DECLINED";
    public static final String ALERT_CATEGORY_MONITOR = "MONITOR";
    public static final String ALERT_CATEGORY_NURSECALL = "NURSECALL";
    public static final String ALERT_CATEGORY_RADIOLOGY = "RADIOLOGY";
    /**
     * This category value contains a space and mixed case, unlike the other category constants, so
     * anything comparing a category against it must use this exact text.
     */
    public static final String ALERT_CATEGORY_LABRESULT = "Lab Result";

    public static final String ALERT_PRIORITY_CRITICAL = "CRITICAL";
    public static final String ALERT_PRIORITY_ABNORMAL = "ABNORMAL";
    public static final String ALERT_PRIORITY_NORMAL = "NORMAL";

    public static final String TEST_REPORT_IMAGE = "IMAGE";
    public static final String TEST_REPORT_TEXT = "TEXT";
    public static final String TEST_REPORT_VIDEO = "VIDEO";
    public static final String TEST_REPORT_WAVEFORM = "WAVEFORM";

    /**
     * Read-state values stored on each Alert by the populate methods; only UNREAD and READ are
     * ever set there.
     */
    public static final int UNREAD = 0;
    public static final int READ = 1;

    /**
     * Response-state values stored on each Alert, derived from readFlag: accepted and declined map
     * to 1 and 2, and every other flag maps to 0.
     */
    public static final int ALERT_NO_RESPONSE = 0;
    public static final int ALERT_RESPONSE_ACCEPTED = 1;
    public static final int ALERT_RESPONSE_DECLINED = 2;

    /**
     * Given once to the NetworkAdapter constructor, whereas REQUEST_TIMEOUT is passed on every
     * request, download and acknowledgement.
     */
    private static final int CONNECTION_TIMEOUT = 5000;
    private static final int REQUEST_TIMEOUT = 20000;         // 20 seconds

    /**
     * Assigned only in the constructor, and always without a trailing slash.
     */
    private String mServer;
    private final String mSessionId;
    private final String mAccountNo;
    private final String mUser;
    private final NetworkAdapter mNetworkAdapter;

    /**
     * <p>Description: Creates AlertAdapter instance with the server address. Initiates network
     * adapter to send/receive all requests/responses.</p>
     *
     * @param server - server address
     */
    public AlertAdapter(String server, String accountNo, String user, String sessionId) {
        // Removes a single trailing slash so that later requests see one consistent address:
        // "host/path/" becomes "host/path", while "host/path//" only becomes "host/path/". A null
        // server fails here with a NullPointerException.
        if (server.endsWith("/")) {
            mServer = server.substring(0, server.length() - 1);
        } else {
            mServer = server;
        }
        mAccountNo = accountNo;
        mUser = user;
        mSessionId = sessionId;
        // One NetworkAdapter per AlertAdapter is shared by every request this instance makes.
        mNetworkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
    }

     /**
     * <p>Description: Fetches alerts from the server.</p> <p>This method sends a request to the
     * server to get the alerts that are still to be delivered.</p>
     *
     * @return ArrayList of Alert objects
     * @throws NetworkException
     * @throws IOException 
     */
    public ArrayList<Alert> fetchAlertsWithId(String[] patientId) throws NetworkException, IOException {
        // Passes zero for both start and end time, with the to-be-delivered status as the only
        // status filter.
        return fetchAlerts(0, 0, new String[]{ALERT_TO_BE_DELIVERED}, patientId);
    }
    /**
     * Returns an empty list when the server sends a blank reply. It returns null when the reply
     * has another message-type or its body cannot be parsed, and also if the network call itself
     * returns null.
     */
    public ArrayList<Alert> fetchAlerts(long startTime, long endTime, String[] alertsStatus, String[] patientId)
            throws NetworkException, IOException {
        ArrayList<Alert> alerts = null;
        JSONObject request = AlertRequests.getFetchAlertsJSONRequest(
                mAccountNo, mUser, mSessionId, startTime, endTime, alertsStatus, patientId);
        LogAdapter.debug("fetch archivalAlert request: " + request.toString());
        JSONObject response = null;
        try {
            response = mNetworkAdapter.executeJSONRequest(mServer, request, REQUEST_TIMEOUT);
        } catch (NetworkException e) {
            // A blank reply means no alerts, so an empty list is returned; every other error code
            // is rethrown. In both cases response stays null, so the parse and acknowledge steps
            // below are skipped.
            if(e.getErrorCode() == NetworkAdapter.BLANK_RESPONSE_ERROR) {   // no alerts fetched
                alerts = new ArrayList<Alert>();
            } else {
                throw e;
            }
        }
        if (response != null) {
            LogAdapter.debug("fetch archivalAlert response: " + response.toString());
            alerts = processFetchAlertsJSONResponse(response);
            // Acknowledgement runs after parsing and even if parsing returned null, so any reply
            // of the right shape is acknowledged. The other fetch methods never send this
            // acknowledgement.
            mNetworkAdapter.acknowledgeJSONResponse(mServer, mSessionId, response, REQUEST_TIMEOUT);
        }
        return alerts;
    }

    /**
     * <p>Description: Fetches patient alerts from the server.</p> <p>This method sends a request to the
     * server to get patient alerts.</p>
     *
     * @return ArrayList of Alert objects
     * @throws NetworkException
     * @throws IOException 
     */
    public ArrayList<Alert> fetchPatientAlerts(String patientId, long startTime, long endTime) throws NetworkException, IOException {
        // Follows the same pattern as fetchAlerts, blank reply to empty list and other errors
        // rethrown, but expects a different message-type and sends no acknowledgement.
        ArrayList<Alert> alerts = null;
        JSONObject request = AlertRequests.getFetchPatientAlertsJSONRequest(
                mAccountNo, mUser, mSessionId, patientId, startTime, endTime);
        LogAdapter.debug("fetch patient alerts request: " + request.toString());
        JSONObject response = null;
        try {
            response = mNetworkAdapter.executeJSONRequest(mServer, request, REQUEST_TIMEOUT);
        } catch (NetworkException e) {
            if(e.getErrorCode() == NetworkAdapter.BLANK_RESPONSE_ERROR) {   // no patient alerts fetched
                alerts = new ArrayList<Alert>();
            } else {
                throw e;
            }
        }
        if (response != null) {
            LogAdapter.debug("fetch patient alerts response: " + response.toString());
            alerts = processPatientAlertsJSONResponse(response);
        }
        return alerts;
    }

    /**
     * Each thread in the reply becomes one Alert built from that thread's latest alert; an empty
     * list comes back for a blank reply, and null comes back on a type mismatch.
     */
    public ArrayList<Alert> fetchAlertThreads() throws NetworkException, IOException {
        ArrayList<Alert> alerts = null;
        JSONObject request = AlertRequests.getFetchAlertThreadsJSONRequest(
                mAccountNo, mUser, mSessionId);
        LogAdapter.debug("fetch archivalAlert threads request: " + request.toString());
        JSONObject response = null;
        try {
            response = mNetworkAdapter.executeJSONRequest(mServer, request, REQUEST_TIMEOUT);
        } catch (NetworkException e) {
            if(e.getErrorCode() == NetworkAdapter.BLANK_RESPONSE_ERROR) {     // no threads fetched
                alerts = new ArrayList<Alert>();
            } else {
                throw e;
            }
        }
        if (response != null) {
            LogAdapter.debug("fetch archivalAlert threads response: " + response.toString());
            alerts = processAlertThreadsJSONResponse(response);
        }
        return alerts;
    }

    public void downloadAlertLink(String link, String outputFile) throws NetworkException, IOException {
        // Only spaces are encoded, for example "a b.png" becomes "a%20b.png"; every other
        // character of the link is passed on unchanged.
        String alertLink = link.replace(" ", "%20");
        LogAdapter.debug("archivalAlert link: " + alertLink);
        InputStream inputStream = mNetworkAdapter.downloadFile(alertLink, REQUEST_TIMEOUT);
        File file = new File(outputFile);
        // The output path is resolved to an absolute path before FileAdapter writes the downloaded
        // stream to it.
        FileAdapter fileAdapter = new FileAdapter(file.getAbsolutePath());
        fileAdapter.writeToFile(inputStream);
    }

    /**
     * Returns true for any non-empty reply, whatever it contains; an empty reply gives false, and
     * network failures propagate as exceptions.
     */
    public boolean acknowledgeAlertRead(String rspId) throws NetworkException, IOException {
        boolean acknowledged = false;
        JSONObject alertReadAckRequest = AlertRequests.getAlertReadAckJSONRequest(
                mAccountNo, mUser, mSessionId, rspId);
        LogAdapter.debug("Alert Read Ack Request: " + alertReadAckRequest.toString());
        JSONObject response = mNetworkAdapter.executeJSONRequest(mServer, alertReadAckRequest, REQUEST_TIMEOUT);
        if (response != null && response.length() > 0) {
            LogAdapter.debug("Alert Read Ack Response: " + response.toString());
            acknowledged = true;
        }
        return acknowledged;
    }
    
    /**
     * Acknowledges a batch of response ids in one request; like acknowledgeAlertRead, any
     * non-empty reply counts as success.
     */
    public boolean acknowledgePatientAlertsRead(ArrayList<String> rspIds) throws NetworkException, IOException {
        boolean acknowledged = false;
        JSONObject patientAlertsReadAckRequest = AlertRequests.getPatientAlertsReadAckJSONRequest(
                mAccountNo, mUser, mSessionId, rspIds);
        LogAdapter.debug("Patient alerts read Ack Request: " + patientAlertsReadAckRequest.toString());
        JSONObject response = mNetworkAdapter.executeJSONRequest(mServer, patientAlertsReadAckRequest, REQUEST_TIMEOUT);
        if (response != null && response.length() > 0) {
            LogAdapter.debug("Patient alerts read Ack Response: " + response.toString());
            acknowledged = true;
        }
        return acknowledged;
    }

    /**
     * Sends msgBody with the response id; success again means only that the reply was non-empty.
     */
    public boolean acknowledgeAlertResponse(String rspId, String msgBody) throws NetworkException, IOException {
        boolean acknowledged = false;
        JSONObject alertResponseAckRequest = AlertRequests.getAlertResponseAckJSONRequest(
                mAccountNo, mUser, mSessionId, rspId, msgBody);
        LogAdapter.debug("Alert response Ack Request: " + alertResponseAckRequest.toString());
        JSONObject response = mNetworkAdapter.executeJSONRequest(mServer, alertResponseAckRequest, REQUEST_TIMEOUT);
        if (response != null && response.length() > 0) {
            LogAdapter.debug("Alert response Ack Response: " + response.toString());
            acknowledged = true;
        }
        return acknowledged;
    }

    /**
     * Returns "success" when the server accepts the change and otherwise the server's
     * status-reason. It returns an empty string when the reply is empty, has another message-type
     * or cannot be parsed.
     */
    public String updateAlertFilterSettings(AlertSettings alertSettings) throws NetworkException, IOException {
        String status = "";
        JSONObject updateAlertFilterSettingsRequest = AlertRequests.getUpdateAlertFilterSettingsJSONRequest(
                mAccountNo, mUser, mSessionId, alertSettings);
        LogAdapter.debug("Update Alert filter settings Request: " + updateAlertFilterSettingsRequest.toString());
        JSONObject response = mNetworkAdapter.executeJSONRequest(mServer, updateAlertFilterSettingsRequest, REQUEST_TIMEOUT);
        if (response != null && response.length() > 0) {
            LogAdapter.debug("Update Alert filter settings Response: " + response.toString());
            status = processCommonJSONResponse(response);
        }
        return status;
    }

    /**
     * Uses the same status convention as updateAlertFilterSettings, applied to the flagged-patient
     * list.
     */
    public String updateFlaggedPatientsSettings(ArrayList<PatientDetails> patientDetails) throws NetworkException, IOException {
        String status = "";
        JSONObject updateFlaggedPatientsRequest = AlertRequests.getUpdateFlaggedPatientsJSONRequest(
                mAccountNo, mUser, mSessionId, patientDetails);
        LogAdapter.debug("Update flagged patients Request: " + updateFlaggedPatientsRequest.toString());
        JSONObject response = mNetworkAdapter.executeJSONRequest(mServer, updateFlaggedPatientsRequest, REQUEST_TIMEOUT);
        if (response != null && response.length() > 0) {
            LogAdapter.debug("Update flagged patients Response: " + response.toString());
            status = processCommonJSONResponse(response);
        }
        return status;
    }

    /**
     * Returns null when the reply is empty, is not a get_alert_settings_response, or lacks the
     * expected body.
     */
    public AlertSettings getAlertFilterSettings() throws NetworkException, IOException {
        AlertSettings alertSettings = null;
        JSONObject fetchAlertFilterSettingsRequest = AlertRequests.getFetchAlertFilterSettingsJSONRequest(
                mAccountNo, mUser, mSessionId);
        LogAdapter.debug("Fetch Alert Filter Setting Request: " + fetchAlertFilterSettingsRequest.toString());
        JSONObject response = mNetworkAdapter.executeJSONRequest(mServer, fetchAlertFilterSettingsRequest, REQUEST_TIMEOUT);
        if (response != null && response.length() > 0) {
            LogAdapter.debug("Fetch Alert Filter Setting Response: " + response.toString());
            alertSettings = processFetchAlertFilterSettingsJSONResponse(response);
        }
        return alertSettings;
    }

    /**
     * Returns null when the reply is empty or of another message-type; otherwise it returns the
     * list built from flagged-patient-settings.
     */
    public ArrayList<PatientDetails> getFlaggedPatients() throws NetworkException, IOException {
        ArrayList<PatientDetails> flaggedPatientList = null;
        JSONObject flaggedPatientListRequest = AlertRequests.getFlaggedPatientListJSONRequest(
                mAccountNo, mUser, mSessionId);
        LogAdapter.debug("Fetch Flagged patient Request: " + flaggedPatientListRequest.toString());
        JSONObject response = mNetworkAdapter.executeJSONRequest(mServer, flaggedPatientListRequest, REQUEST_TIMEOUT);
        if (response != null && response.length() > 0) {
            LogAdapter.debug("Fetch Flagged patient Response: " + response.toString());
            flaggedPatientList = processFetchFlaggedPatientListJSONResponse(response);
        }
        return flaggedPatientList;
    }

    /**
     * A JSONException on one element ends the loop but keeps the list built so far. With three
     * entries and the second unreadable, a one-element list is returned.
     */
    private ArrayList<PatientDetails> processFetchFlaggedPatientListJSONResponse(JSONObject response) {
        ArrayList<PatientDetails> patientList = null;
        try {
            String msgType = response.getString("message-type");
            if (msgType != null && msgType.equals("flagged_patients_settings_response")) {
                JSONObject messageBody = response.getJSONObject("message-body");
                JSONArray patientArray = messageBody.getJSONArray("flagged-patient-settings");
                if(patientArray != null) {
                    patientList = new ArrayList<PatientDetails>(patientArray.length());
                    for (int i = 0; i < patientArray.length(); i++) {
                        JSONObject patientJson = patientArray.getJSONObject(i);
                        // Only a flagged value of 1 counts as flagged; a missing value reads as 0
                        // and any other number also gives false.
                        PatientDetails pd = new PatientDetails(patientJson.optString("patient-name"), patientJson.optString("patient-id"), patientJson.optInt("flagged")==1?true:false);
                        patientList.add(pd);
                    }
                }
            }
        } catch (JSONException e) {
            LogAdapter.trace("processFetchFlaggedPatientListJSONResponse", e);
        }
        return patientList;
    }

    private AlertSettings processFetchAlertFilterSettingsJSONResponse(JSONObject response) {
        AlertSettings alertSettings = null;
        try {
            String msgType = response.getString("message-type");
            if (msgType != null && msgType.equals("get_alert_settings_response")) {
                JSONObject messageBody = response.getJSONObject("message-body");
                // Only the other-patient-settings object inside message-body is read; a missing
                // object raises JSONException and yields null.
                JSONObject settingsJson = messageBody.getJSONObject("other-patient-settings");
                alertSettings = populateAlertSettings(settingsJson);
            }
        } catch (JSONException e) {
            LogAdapter.trace("processFetchAlertFilterSettingsJSONResponse", e);
        }
        return alertSettings;
    }

    //populate alert settings
    private AlertSettings populateAlertSettings(JSONObject settingsJson) {
        AlertSettings alertSettings = null;
        if (settingsJson != null) {
            alertSettings = new AlertSettings();
            alertSettings.setBedSideMonitorAlert(settingsJson.optInt("bedside-monitor-alert")==1?true:false);
            alertSettings.setNurseCallAlert(settingsJson.optInt("nurse-call-alert")==1?true:false);
            alertSettings.setLabResultAlert(settingsJson.optInt("lab-result-alert")==1?true:false);
            alertSettings.setMinAlertCriticality(settingsJson.optString("min-alert-criticality"));
        }
        return alertSettings;
    }

    /**
     * Reads message-body.status from a Common-Response. For {"status":"failed","status-reason":"no
     * access"} it returns "no access", for "success" it returns "success", and with no
     * status-reason it returns "".
     */
    private String processCommonJSONResponse(JSONObject response) {
        String status = "";
        try {
            String msgType = response.getString("message-type");
            if (msgType != null && msgType.equals("Common-Response")) {
                JSONObject messageBody = response.getJSONObject("message-body");
                status = messageBody.getString("status");
                if (status == null || !status.equals("success")) {
                    status = messageBody.optString("status-reason");
                }
            }
        } catch (JSONException e) {
            LogAdapter.trace("AlertAdapter.processCommonJSONResponse: ", e);
        }
        return status;
    }

    /**
     * The isArchiveReq flag goes into the request built by AlertRequests, so one method both
     * archives and unarchives; any non-empty reply counts as processed.
     */
    public boolean archiveUnArchiveAlertThread(String alertId, boolean isArchiveReq) throws NetworkException, IOException {
        boolean processed = false;
        JSONObject archiveAlertRequest = AlertRequests.getArchiveAlertJSONRequest(
                mAccountNo, mUser, mSessionId, alertId, isArchiveReq);
        LogAdapter.debug("Archive Alert Request: " + archiveAlertRequest.toString());
        JSONObject response = mNetworkAdapter.executeJSONRequest(mServer, archiveAlertRequest, REQUEST_TIMEOUT);
        if (response != null && response.length() > 0) {
            LogAdapter.debug("archive archivalAlert Response: " + response.toString());
            processed = true;
        }
        return processed;
    }
    
    /**
     * Unlike the acknowledgement methods, this one checks the reply's contents and returns true
     * only when message-body.status equals "success" in any letter case. A parse error leaves the
     * result false.
     */
    public boolean deleteAlert(List<Alert> alertObjects) throws NetworkException, IOException {
        boolean deleted = false;
        JSONObject deleteRequest = 
                AlertRequests.getDeleteMessagesJSONRequest(mAccountNo, mUser, mSessionId, alertObjects);
        LogAdapter.debug("delete Alert Request: " + deleteRequest.toString());
        JSONObject response = mNetworkAdapter.executeJSONRequest(mServer, deleteRequest, REQUEST_TIMEOUT);
        if (response != null && response.length() > 0) {
            LogAdapter.debug("delete Alert Response: " + response.toString());
            if (response.has("message-body")) {
                try {
                    JSONObject data = response.getJSONObject("message-body");
                    if (data.has("status")) {
                        String status = "" + data.getString("status");
                        if (status.equalsIgnoreCase("success")) {
                            deleted = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return deleted;
    }

    // process fetch alerts response
    private ArrayList<Alert> processFetchAlertsJSONResponse(JSONObject response) {
        ArrayList<Alert> alerts = null;
        try {
            String msgType = response.getString("message-type");
            if (msgType != null && msgType.equals("get_alerts_response")) {
                JSONObject messageBody = response.getJSONObject("message-body");
                JSONArray alertArray = messageBody.getJSONArray("alerts");
                alerts = new ArrayList<Alert>(alertArray.length());
                for (int i = 0; i < alertArray.length(); i++) {
                    // The try sits inside the loop, so one bad alert, such as one without
                    // patient-info, is skipped while the rest are kept. Given three alerts where
                    // the second lacks patient-info, a list of two comes back.
                    try {
                        JSONObject alertJson = alertArray.getJSONObject(i);
                        alerts.add(populateAlertFromJSONObject(alertJson));
                    } catch (JSONException e) {
                        LogAdapter.trace("processFetchAlertsJSONResponse", e);
                    }
                }
            }
        } catch (JSONException e) {
            LogAdapter.trace("processFetchAlertsJSONResponse", e);
        }
        return alerts;
    }

    // process patient alerts response
    private ArrayList<Alert> processPatientAlertsJSONResponse(JSONObject response) {
        ArrayList<Alert> alerts = null;
        try {
            String msgType = response.getString("message-type");
            if (msgType != null && msgType.equals("get-patient-alerts-response")) {
                JSONObject messageBody = response.getJSONObject("message-body");
                JSONArray alertArray = messageBody.getJSONArray("alerts");
                alerts = new ArrayList<Alert>(alertArray.length());
                for (int i = 0; i < alertArray.length(); i++) {
                    JSONObject alertJson = alertArray.getJSONObject(i);
                    alerts.add(populateAlertFromJSONObject(alertJson));
                }
            }
        } catch (JSONException e) {
            LogAdapter.trace("processPatientAlertsJSONResponse", e);
        }
        return alerts;
    }
    
    // process alert threads response
    private ArrayList<Alert> processAlertThreadsJSONResponse(JSONObject response) {
        ArrayList<Alert> alerts = null;
        try {
            String msgType = response.getString("message-type");
            if (msgType != null && msgType.equals("get-alert-thread-response")) {
                JSONObject messageBody = response.getJSONObject("message-body");
                JSONArray threadArray = messageBody.getJSONArray("alert-thread");
                alerts = new ArrayList<Alert>(threadArray.length());
                for (int i = 0; i < threadArray.length(); i++) {
                    JSONObject alertThreadsJson = threadArray.getJSONObject(i);
                    alerts.add(populateAlertThreadFromJSONObject(alertThreadsJson));
                }
            }
        } catch (JSONException e) {
            LogAdapter.trace("processAlertThreadsJSONResponse", e);
        }
        return alerts;
    }

    //populate archivalAlert object
    private Alert populateAlertFromJSONObject(JSONObject alertJson) throws JSONException {
        Alert alert = new Alert();
        alert.setId(alertJson.optString("alert_id"));
        alert.setEscalationFlag(alertJson.optInt("escalation-flag"));
        alert.setSentTime(alertJson.optLong("alert_time"));
        alert.setSenderType(alertJson.optString("alert_sender_type"));
        alert.setSenderName(alertJson.optString("alert_sender_name"));
        alert.setCategory(alertJson.optString("alert_category"));
        alert.setCriticality(alertJson.optString("alert_criticality"));
        alert.setText(alertJson.optString("alert_text"));
        alert.setLink(alertJson.optString("alert_link"));
        alert.setLinkContentType(alertJson.optString("alert_link_content_type"));
        alert.setReplyTo(alertJson.optString("alert_reply_to"));
        alert.setReplyToTitle(alertJson.optString("alert_reply_to_title"));
        alert.setReplyToFirstName(alertJson.optString("alert_reply_to_first_name"));
        alert.setReplyToLastName(alertJson.optString("alert_reply_to_last_name"));
        alert.setReplyToDepartment(alertJson.optString("alert_reply_to_department"));
        alert.setReplyToPractice(alertJson.optString("alert_reply_to_practice"));
        alert.setReplyToRole(alertJson.optString("alert_reply_to_role"));
        alert.setReplyToLocation(alertJson.optString("alert_reply_to_location"));
        alert.setOccurredTime(alertJson.optLong("alert-occured-time"));
        // The visi and resolved flags are true only for the text "1"; "0", any other text or a
        // missing key gives false.
        alert.setVisi(alertJson.optString("is-visi-alert").equalsIgnoreCase("1")?true:false);
        alert.setResolved(alertJson.optString("is-alert-resolved").equalsIgnoreCase("1")?true:false);
        alert.setPatientAttachment(alertJson.optString("patient-attachment"));
        alert.setArchived(alertJson.optInt("archived"));
        JSONObject patientJson = alertJson.getJSONObject("patient-info");
        EChartPatient patient = new EChartPatient();
        patient.setPatientId(patientJson.optString("patient_id"));
        patient.setFirstName(patientJson.optString("patient_first_name"));
        patient.setGender(patientJson.optString("patient_gender"));
        patient.setAge(patientJson.optString("patient_age"));
        patient.setRoomLocation(patientJson.optString("patient_room_location"));
        patient.setRoomLocationName(patientJson.optString("patient_room_location_name"));
        patient.setRoomId(patientJson.optString("patient_room_id"));
        patient.setBedId(patientJson.optString("patient_bed_id"));
        patient.setPatientAvatarLUT(patientJson.optLong("patient-avatar-last-updated-time"));
        patient.setPatientMRN(patientJson.optString("patient_mrn"));
        alert.setPatient(patient);

        alert.setReadStatus(alertJson.optString("readFlag").equalsIgnoreCase("Read")?1:0);

        // The same readFlag value is checked again below, and those branches set the final read
        // and response state. ACCEPTED gives READ and accepted, DECLINED gives READ and declined,
        // READ gives READ with no response, and anything else, including DELIVERED or a missing
        // flag, gives UNREAD with no response.
        String ackState = alertJson.optString("readFlag");

        if (ackState.equalsIgnoreCase(ALERT_ACCEPTED)) {
            alert.setReadStatus(READ);
            alert.setResponseStatus(ALERT_RESPONSE_ACCEPTED);
        } else if (ackState.equalsIgnoreCase(ALERT_DECLINED)) {
            alert.setReadStatus(READ);
            alert.setResponseStatus(ALERT_RESPONSE_DECLINED);

        } else if (ackState.equalsIgnoreCase(ALERT_READ)) {
            alert.setReadStatus(READ);
            alert.setResponseStatus(ALERT_NO_RESPONSE);
        } else {
            alert.setReadStatus(UNREAD);
            alert.setResponseStatus(ALERT_NO_RESPONSE);
        }
        return alert;
    }

    //populate archivalAlert thread object
    private Alert populateAlertThreadFromJSONObject(JSONObject alertThreadsJson) throws JSONException {
        Alert alert = new Alert();
        JSONObject alertJson = alertThreadsJson.getJSONObject("latest-alert");
        if (alertJson != null && alertJson.length() > 0) {
            alert.setId(alertJson.optString("alert_id"));
            alert.setEscalationFlag(alertJson.optInt("escalation-flag"));
            alert.setSentTime(alertJson.optLong("alert_time"));
            alert.setSenderType(alertJson.optString("alert_sender_type"));
            alert.setSenderName(alertJson.optString("alert_sender_name"));
            alert.setCategory(alertJson.optString("alert_category"));
            alert.setCriticality(alertJson.optString("alert_criticality"));
            alert.setText(alertJson.optString("alert_text"));
            alert.setLink(alertJson.optString("alert_link"));
            alert.setLinkContentType(alertJson.optString("alert_link_content_type"));
            alert.setReplyTo(alertJson.optString("alert_reply_to"));
            alert.setReplyToTitle(alertJson.optString("alert_reply_to_title"));
            alert.setReplyToFirstName(alertJson.optString("alert_reply_to_first_name"));
            alert.setReplyToLastName(alertJson.optString("alert_reply_to_last_name"));
            alert.setReplyToDepartment(alertJson.optString("alert_reply_to_department"));
            alert.setReplyToPractice(alertJson.optString("alert_reply_to_practice"));
            alert.setReplyToRole(alertJson.optString("alert_reply_to_role"));
            alert.setReplyToLocation(alertJson.optString("alert_reply_to_location"));
            alert.setArchived(alertJson.optInt("archived"));
            alert.setOccurredTime(alertJson.optLong("alert-occured-time"));
            alert.setVisi(alertJson.optString("is-visi-alert").equalsIgnoreCase("1")?true:false);
            alert.setResolved(alertJson.optString("is-alert-resolved").equalsIgnoreCase("1")?true:false);
            // patient-info is required here too; its absence throws and ends the caller's loop
            // over threads.
            JSONObject patientJson = alertJson.getJSONObject("patient-info");
            EChartPatient patient = new EChartPatient();
            patient.setPatientId(patientJson.optString("patient_id"));
            patient.setFirstName(patientJson.optString("patient_first_name"));
            patient.setGender(patientJson.optString("patient_gender"));
            patient.setAge(patientJson.optString("patient_age"));
            patient.setRoomLocation(patientJson.optString("patient_room_location"));
            patient.setRoomLocationName(patientJson.optString("patient_room_location_name"));
            patient.setRoomId(patientJson.optString("patient_room_id"));
            patient.setBedId(patientJson.optString("patient_bed_id"));
            patient.setPatientAvatarLUT(patientJson.optLong("patient-avatar-last-updated-time"));
            patient.setPatientMRN(patientJson.optString("patient_mrn"));
            alert.setPatient(patient);

            alert.setReadStatus(alertJson.optString("readFlag").equalsIgnoreCase("Read")?1:0);

            // The final read and response state is mapped the same way as for single alerts, so a
            // thread's state is the state of its latest alert.
            String ackState = alertJson.optString("readFlag");

            if (ackState.equalsIgnoreCase(ALERT_ACCEPTED)) {
                alert.setReadStatus(READ);
                alert.setResponseStatus(ALERT_RESPONSE_ACCEPTED);
            } else if (ackState.equalsIgnoreCase(ALERT_DECLINED)) {
                alert.setReadStatus(READ);
                alert.setResponseStatus(ALERT_RESPONSE_DECLINED);

            } else if (ackState.equalsIgnoreCase(ALERT_READ)) {
                alert.setReadStatus(READ);
                alert.setResponseStatus(ALERT_NO_RESPONSE);
            } else {
                alert.setReadStatus(UNREAD);
                alert.setResponseStatus(ALERT_NO_RESPONSE);
            }
        }
        return alert;
    }
}
