/*
 * Sends patient-chart queries as JSON messages to one server address and turns the replies into
 * model objects. Most public calls follow one path: an EChartRequest builder makes the message,
 * the shared static NetworkAdapter posts it to mServer with REQUEST_TIMEOUT, and a private process
 * method checks message-type and the status in message-body before a parse helper copies fields
 * into the models. Report parsers share getEchartPatientInfo for the patient header. Avatar upload
 * and download build URLs from mServer plus settable paths, while the active-patient and
 * monitor-notes calls build their requests with Gson instead.
 */
package com.fenranex.aconyx.mcf.echart;

import android.support.annotation.Nullable;

import com.fenranex.aconyx.mc.view.feature_monitor.request.MonitorNotesRequest;
import com.fenranex.aconyx.mc.view.feature_monitor.response.MoniterNotesAddResponse;
import com.fenranex.aconyx.mc.view.feature_monitor.response.MoniterNotesListResponse;
import com.fenranex.aconyx.mcf.McfUtil;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.ContactLabel;
import com.fenranex.aconyx.mcf.assignment.activePatientList.request.ActivePatientRequest;
import com.fenranex.aconyx.mcf.assignment.activePatientList.request.MessageBody;
import com.fenranex.aconyx.mcf.assignment.activePatientList.response.ActivePatient;
import com.fenranex.aconyx.mcf.assignment.activePatientList.response.ActivePatientListResponse;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.file.FileAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EChartAdapter {

    /**
     * Code given to every EChartException thrown here, whether the request could not be built or
     * the server reported a non-success status, so callers can tell those cases apart only by the
     * message text.
     */
    public static final int ERROR_SERVER_REQUEST_FAIL = 111;
    private static final String TAG = "EChartAdapter";
    /**
     * Static, so one adapter built with 5000 is shared by every EChartAdapter instance and used
     * for every JSON request below; the avatar methods instead build a new adapter on each call
     * with CONNECTION_TIMEOUT.
     */
    private static final NetworkAdapter mNetworkAdapter = new NetworkAdapter(5000);
    /**
     * Passed only to the per-call NetworkAdapter constructors in the avatar methods.
     */
    private static final int CONNECTION_TIMEOUT = 5000;
    /**
     * Handed to every execute, upload and download call in this class.
     */
    private static final int REQUEST_TIMEOUT = 20000;

    /**
     * Base address for all traffic: JSON messages are posted to it as is, while the avatar calls
     * append a path and a query string to it.
     */
    private final String mServer;
    /**
     * Path appended to mServer for avatar uploads; the setter keeps a leading slash so that
     * mServer + path joins with exactly the slash the stored value begins with.
     */
    private String mUploadPatientAvatarPath;
    private String mDownloadPatientAvatarPath;


    /**
     * Package-private, so instances are made only inside this package; both avatar paths hold
     * their defaults until a setter replaces them.
     */
    EChartAdapter(String server) {
        mServer = server;
        mUploadPatientAvatarPath = "/UploadAvatarImage";
        mDownloadPatientAvatarPath = "/DownloadVoicePage";
    }

    public String getUploadPatientAvatarPath() {
        return mUploadPatientAvatarPath;
    }

    /**
     * Adds a leading slash when it is missing, so 'UploadAvatarImage' and '/UploadAvatarImage'
     * store the same value. A value already starting with '/' is stored unchanged. The argument
     * must be non-null, since startsWith is called on it directly.
     */
    public void setUploadPatientAvatarPath(String uploadPatientAvatarPath) {
        if (uploadPatientAvatarPath.startsWith("/")) {
            mUploadPatientAvatarPath = uploadPatientAvatarPath;
        } else {
            mUploadPatientAvatarPath = "/" + uploadPatientAvatarPath;
        }
    }

    public String getDownloadPatientAvatarPath() {
        return mDownloadPatientAvatarPath;
    }

    /**
     * Same normalising as the upload setter: 'x' is stored as '/x', '/x' is kept; a null argument
     * throws before anything is stored.
     */
    public void setDownloadPatientAvatarPath(String downloadPatientAvatarPath) {
        if (downloadPatientAvatarPath.startsWith("/")) {
            mDownloadPatientAvatarPath = downloadPatientAvatarPath;
        } else {
            mDownloadPatientAvatarPath = "/" + downloadPatientAvatarPath;
        }
    }

    /**
     * Delegates to getPatientListResponse, so both names send the same request and share its null
     * and exception behaviour.
     */
    public List<EChartPatient> getAssignedPatients(RequestCarrier requestConfig)
        throws EChartException, NetworkException, IOException {
        return getPatientListResponse(requestConfig);
    }

    /**
     * Builds the patient-list message, posts it and parses the reply. A JSONException while
     * building is rethrown as EChartException; a null reply gives null; a reply of another
     * message-type or with malformed JSON also gives null, while a non-success status throws
     * EChartException carrying the server's status-reason. NetworkException and IOException from
     * the network layer pass straight through.
     */
    public List<EChartPatient> getPatientListResponse(RequestCarrier requestConfig)
        throws EChartException, NetworkException, IOException {
        JSONObject jsObject = null;
        try {
            jsObject = EChartRequest.getPatientListReq(requestConfig);
        } catch (JSONException e) {
            // The builder's JSONException message is kept, so request-building faults reach
            // callers as EChartException with code ERROR_SERVER_REQUEST_FAIL.
            throw new EChartException(ERROR_SERVER_REQUEST_FAIL, e.getMessage());
        }
        LogAdapter.debug(TAG + ".getPatientListReport -- Patient List request: " + jsObject.toString());
        // Synchronous: the parsed reply object is returned from this call, so the calling thread
        // waits here for the server.
        JSONObject object = mNetworkAdapter.executeJSONRequest(mServer, jsObject, REQUEST_TIMEOUT);
        if (object != null) {
            LogAdapter.debug(TAG + ".getPatientListReport " + " -- Patient List response received ");
            return processPatientListResponse(object);
        }
        // A null reply is logged and reported as a null list, not as an exception, so callers must
        // check for null as well as catching EChartException.
        LogAdapter.error(TAG + ".getPatientListReport " + " -- response null from server");
        return null;
    }

    /**
     * Delegates to the workflow list call; the two names send the same request.
     */
    public List<EChartPatient> getAssignedPatientsWorkflow(RequestCarrier requestConfig) throws EChartException, NetworkException, IOException {
        return getPatientWorkflowListResponse(requestConfig);
    }

    /**
     * Same flow as getPatientListResponse but with the workflow request builder;
     * processPatientListResponse also accepts patient-list-workflow-response, so the workflow tag,
     * status and percentage fields are filled when the reply carries them.
     */
    public List<EChartPatient> getPatientWorkflowListResponse(RequestCarrier requestConfig)
            throws EChartException, NetworkException, IOException {
        JSONObject jsObject = null;
        try {
            jsObject = EChartRequest.getPatientWorkflowListReq(requestConfig);
        } catch (JSONException e) {
            throw new EChartException(ERROR_SERVER_REQUEST_FAIL, e.getMessage());
        }
        LogAdapter.debug(TAG + ".getPatientListWorkflowReport -- Patient List request: " + jsObject.toString());
        JSONObject object = mNetworkAdapter.executeJSONRequest(mServer, jsObject, REQUEST_TIMEOUT);
        if (object != null) {
            LogAdapter.debug(TAG + ".getPatientListWorkflowReport " + " -- Patient List response received ");
            return processPatientListResponse(object);
        }
        LogAdapter.error(TAG + ".getPatientListWorkflowReport " + " -- response null from server");
        return null;
    }

    /**
     * Returns the reply's status text: 'success', otherwise the server's status-reason, or null
     * when the reply is null or of a type other than set-favorite-patient-response. A missing
     * message-type or status key throws JSONException out of this method, which is why it is
     * declared beside EChartException.
     */
    public String getFavPatientResponse(RequestCarrier requestConfig)
        throws EChartException, NetworkException, IOException, JSONException {
        JSONObject jsObject = null;
        try {
            jsObject = EChartRequest.getFavouritePatientReq(requestConfig);
        } catch (JSONException e) {
            throw new EChartException(ERROR_SERVER_REQUEST_FAIL, e.getMessage());
        }
        // Logs the target address before the request body, so a failing call can be matched to the
        // server it went to.
        LogAdapter.debug(TAG + ".getFavouritePatient -- Favourite Patient url: " + mServer);
        LogAdapter.debug(TAG + ".getFavouritePatient -- Favourite Patient request: " + jsObject.toString());
        JSONObject object = mNetworkAdapter.executeJSONRequest(mServer, jsObject, REQUEST_TIMEOUT);
        if (object != null) {
            // Logs the whole reply before parsing it, so the raw status and reason are visible
            // even when parsing later returns null.
            LogAdapter.debug(TAG + ".getFavouritePatient " + " -- Favourite Patient response: " + object.toString());
            LogAdapter.debug(TAG + ".getFavouritePatient " + " -- Favourite Patient response received ");
            return processFavPatientJSONResponse(object);
        }
        LogAdapter.error(TAG + ".getFavouritePatient " + " -- response null from server");
        return null;
    }

    /**
     * Mirrors getFavPatientResponse with the flag request builder; only the expected message-type
     * differs, set-flag-patient-response, and a mismatching type gives null rather than an
     * exception.
     */
    public String setFlaggedPatient(RequestCarrier requestConfig)
        throws EChartException, NetworkException, IOException, JSONException {
        JSONObject jsObject = null;
        try {
            jsObject = EChartRequest.setFlaggedPatientReq(requestConfig);
        } catch (JSONException e) {
            throw new EChartException(ERROR_SERVER_REQUEST_FAIL, e.getMessage());
        }
        LogAdapter.debug(TAG + ".setFlaggedPatient -- Flagged Patient request: " + jsObject.toString());
        JSONObject object = mNetworkAdapter.executeJSONRequest(mServer, jsObject, REQUEST_TIMEOUT);
        if (object != null) {
            LogAdapter.debug(TAG + ".getFlaggedPatient " + " -- Flagged Patient response: " + object.toString());
            return processFlaggedPatientJSONResponse(object);
        }
        LogAdapter.error(TAG + ".getFlaggedPatient " + " -- response null from server");
        return null;
    }

    /**
     * Search replies use the same patient-list layout, so the shared list parser handles them; the
     * reply's message-type must be search-patient-response or one of the other three accepted list
     * types.
     */
    public List<EChartPatient> getPatientSearchListResponse(RequestCarrier requestConfig)
        throws EChartException, NetworkException, IOException {
        JSONObject jsObject = null;
        try {
            jsObject = EChartRequest.getPatientSearchListReq(requestConfig);
        } catch (JSONException e) {
            throw new EChartException(ERROR_SERVER_REQUEST_FAIL, e.getMessage());
        }
        LogAdapter.debug(TAG + ".getPatientListReport -- Patient Search List request: " + jsObject.toString());
        JSONObject object = mNetworkAdapter.executeJSONRequest(mServer, jsObject, REQUEST_TIMEOUT);
        if (object != null) {
            LogAdapter.debug(TAG + ".getPatientListReport " + " -- Patient Search List response received");
            return processPatientListResponse(object);
        }
        LogAdapter.error(TAG + ".getPatientListReport " + " -- response null from server");
        return null;

    }

    /**
     * Workflow variant of the search call, built by getPatientSearchLisWorkflowtReq and parsed by
     * the same list parser, which accepts search-patient-workflow-response.
     */
    public List<EChartPatient> getPatientSearchListWorkflowResponse(RequestCarrier requestConfig) throws EChartException, NetworkException, IOException {
        JSONObject jsObject = null;
        try {
            jsObject = EChartRequest.getPatientSearchLisWorkflowtReq(requestConfig);
        } catch (JSONException e) {
            throw new EChartException(ERROR_SERVER_REQUEST_FAIL, e.getMessage());
        }
        LogAdapter.debug(TAG + ".getPatientListReport -- Patient Search List request: " + jsObject.toString());
        JSONObject object = mNetworkAdapter.executeJSONRequest(mServer, jsObject, REQUEST_TIMEOUT);
        if (object != null) {
            LogAdapter.debug(TAG + ".getPatientListReport " + " -- Patient Search List response received");
            return processPatientListResponse(object);
        }
        LogAdapter.error(TAG + ".getPatientListReport " + " -- response null from server");
        return null;
    }

    /**
     * Two-step avatar upload: the file at filePath is first sent to mServer plus the upload path,
     * then the string that upload returns is wrapped by EChartRequest into a JSON message posted
     * to mServer. The URL always names png as the extension and uses patientId as accountNo.
     * Returns null when the upload reply is empty, the second reply is null, or JSON handling
     * fails; otherwise the common status text.
     */
    public String uploadPatientAvatar(RequestCarrier carrier, String patientId, String avatarFileName, String downloadFileName,
                                      String filePath) throws IOException, NetworkException,
        EChartException {
        NetworkAdapter adapter = new NetworkAdapter(CONNECTION_TIMEOUT);
        // Example: with mServer S, the default path, patientId 'A1' and downloadFileName 'p.png'
        // the URL is S + '/UploadAvatarImage?accountNo=A1&fileExtension=png&fileName=p.png'.
        String url = mServer + getUploadPatientAvatarPath() + "?accountNo=" + patientId + "&fileExtension=" + "png" + "&fileName=" + downloadFileName;
        String response = adapter.uploadFile(url, filePath, REQUEST_TIMEOUT);
        // An empty or null upload reply ends the call with null before the second message is
        // built, so no JSON request is sent in that case.
        if (response == null || response.equals("")) {
            return null;
        }

        try {
            // The upload reply string goes into the request builder, so the second message is
            // built from what the first request returned.
            JSONObject requestCarrier = EChartRequest.getPatientAvatarUploadReq(carrier, response);
            LogAdapter.debug("Upload patient avtar request: " + requestCarrier.toString());
            // Posted through the per-call adapter made above, not the shared static one.
            JSONObject patientAvatarUploadRespObj = adapter.executeJSONRequest(mServer,
                requestCarrier, REQUEST_TIMEOUT);

            if (patientAvatarUploadRespObj == null) {
                return null;
            }

            LogAdapter.debug("Upload patient avtar response: " + patientAvatarUploadRespObj
                .toString
                    ());
            return processCommonJSONResponse(patientAvatarUploadRespObj);
        } catch (JSONException e) {
            // Only JSON errors are caught here; they are logged and the method falls through to
            // null, while NetworkException and IOException still reach the caller.
            LogAdapter.trace("uploadPatientAvtar", e);
        }
        return null;
    }

    /**
     * Posts an avatar-removal message and returns the common status text, or null when the reply
     * is null, of a type other than Common-Response, or JSON handling fails. It never throws
     * EChartException, unlike the list calls.
     */
    public String removePatientAvatar(RequestCarrier requestCarrier) throws
        NetworkException, IOException {
        try {
            JSONObject patientAvatarRemovalReq = EChartRequest
                .getPatientAvatarRemovalReq(requestCarrier);
            LogAdapter.debug("Remove patient avtar request: " + patientAvatarRemovalReq
                .toString());
            NetworkAdapter adapter = new NetworkAdapter(CONNECTION_TIMEOUT);
            JSONObject removePatientAvatarRespObj = adapter.executeJSONRequest(mServer,
                patientAvatarRemovalReq, REQUEST_TIMEOUT);
            if (removePatientAvatarRespObj == null) {
                return null;
            }

            LogAdapter.debug("Remove patient avtar response: " + removePatientAvatarRespObj
                .toString());
            return processCommonJSONResponse(removePatientAvatarRespObj);
        } catch (JSONException e) {
            LogAdapter.trace("removeUserAvatarPicture", e);
        }
        return null;
    }

    /**
     * Returns the download stream without reading it, so the caller owns and must close it.
     * Example with the default path: fileName 'p.png' and account number 'A1' give S +
     * '/DownloadVoicePage?fileName=p.png&accountNo=A1'.
     */
    public InputStream downloadPatientAvatar(RequestCarrier carrier, String fileName) throws
        NetworkException, IOException {
        String url = mServer + getDownloadPatientAvatarPath() + "?fileName=" + fileName +
            "&accountNo=" + carrier.getAccountNo();
        LogAdapter.debug("Patient avtar download path: " + url);

        return new NetworkAdapter(CONNECTION_TIMEOUT).downloadFile(url,
            REQUEST_TIMEOUT);
    }

    /**
     * Returns null unless message-type is Common-Response. For a matching reply a status of
     * 'success' is returned as is; any other status, such as 'failed', is replaced by
     * status-reason, or by an empty string when that key is absent. getString throws JSONException
     * when message-type or status is missing, and getJSONObject does when message-body is missing.
     */
    private String processCommonJSONResponse(JSONObject response) throws JSONException {
        String typeOfResponse = response.getString("message-type");
        String msg = null;
        if (typeOfResponse != null && typeOfResponse.equals("Common-Response")) {
            JSONObject msgBody = response.getJSONObject("message-body");
            msg = msgBody.getString("status");
            if (msg == null || !msg.equals("success")) {
                msg = msgBody.optString("status-reason");
            }
        }
        return msg;
    }

    /**
     * Same logic as processCommonJSONResponse, matching only set-favorite-patient-response; a
     * reply of any other type gives null.
     */
    private String processFavPatientJSONResponse(JSONObject response) throws JSONException {
        String typeOfResponse = response.getString("message-type");
        String msg = null;
        if (typeOfResponse != null && typeOfResponse.equals("set-favorite-patient-response")) {
            JSONObject msgBody = response.getJSONObject("message-body");
            msg = msgBody.getString("status");
            if (msg == null || !msg.equals("success")) {
                msg = msgBody.optString("status-reason");
            }
        }
        return msg;
    }

    /**
     * Same logic again for set-flag-patient-response: 'success' is returned as is, any other
     * status gives status-reason or an empty string.
     */
    private String processFlaggedPatientJSONResponse(JSONObject response) throws JSONException {
        String typeOfResponse = response.getString("message-type");
        String msg = null;
        if (typeOfResponse != null && typeOfResponse.equals("set-flag-patient-response")) {
            JSONObject msgBody = response.getJSONObject("message-body");
            msg = msgBody.getString("status");
            if (msg == null || !msg.equals("success")) {
                msg = msgBody.optString("status-reason");
            }
        }
        return msg;
    }

    /**
     * Accepts four reply types compared ignoring case, so 'Patient-List-Response' also passes; any
     * other type is logged and gives null. A status other than 'success' throws EChartException
     * with status-reason. The catch covers JSONException only, so that EChartException leaves the
     * method, while a malformed reply is logged and gives null.
     */
    private List<EChartPatient> processPatientListResponse(JSONObject response)
        throws EChartException {
        try {
            String typeOfResponse = response.getString("message-type");
            if (typeOfResponse == null ||
                !(typeOfResponse.equalsIgnoreCase("patient-list-response") ||
                    typeOfResponse.equalsIgnoreCase("search-patient-response") ||
                typeOfResponse.equalsIgnoreCase("patient-list-workflow-response") ||
                typeOfResponse.equalsIgnoreCase("search-patient-workflow-response")
                )
                ) {
                LogAdapter.error(TAG + ".processPatientListResponse response type recieved null");
                return null;
            }
            // optString turns a missing status into an empty string, which is not 'success' and so
            // goes to the failure branch instead of throwing JSONException.
            String status = response.getJSONObject("message-body").optString("status");
            if (status.equals("success")) {
                return getPatientListFromJSONResp(response);
            } else {
                String errorString = response.getJSONObject("message-body").optString("status-reason");
                throw new EChartException(ERROR_SERVER_REQUEST_FAIL, errorString);
            }
        } catch (JSONException e) {
            LogAdapter.trace(TAG + ".processPatientListResponse JSON " +
                "exception occured", e);
        }
        return null;
    }

    /**
     * Turns each patient-list entry into an EChartPatient in array order. Missing string keys
     * become empty strings and a missing avatar time becomes 0, but a missing patient-list array
     * or a non-object entry throws JSONException, which the caller logs and turns into null for
     * the whole list. An empty array gives an empty list, not null.
     */
    private List<EChartPatient> getPatientListFromJSONResp(JSONObject response) throws JSONException {
        JSONArray patientListArray = response.getJSONObject("message-body").getJSONArray
            ("patient-list");
        List<EChartPatient> patientList = new ArrayList<>();
        for (int i = 0; i < patientListArray.length(); i++) {
            JSONObject patientData = patientListArray.getJSONObject(i);
            EChartPatient patientItem = new EChartPatient();
            patientItem.setPatientId(patientData.optString("patient-id"));
            patientItem.setFirstName(patientData.optString("first-name"));
            patientItem.setGender(patientData.optString("patient-gender"));
            patientItem.setAge(patientData.optString("patient-age"));
            patientItem.setMaritalStatus(patientData.optString("marital-status"));
            patientItem.setAddress(patientData.optString("patient-address"));
            patientItem.setPatientMRN(patientData.optString("patient-mrn"));
            patientItem.setRoomLocationName(patientData.optString("room-location-name"));
            patientItem.setRoomLocation(patientData.optString("room-location"));
            patientItem.setRoomId(patientData.optString("room-id"));
            patientItem.setBedId(patientData.optString("bed-id"));
            patientItem.setPatientAvatarLUT(patientData.optLong("patient-avatar-last-updated-time"));
            patientItem.setConfidential(patientData.optString("confidential"));
            // Integer flags map to booleans by equality with 1: a value of 1 gives true, while 0,
            // 2 or an absent key, which optInt reads as 0, give false. The same rule holds for the
            // favourite and flagged flags below.
            int group_flag = patientData.optInt("isGroupPatient");
            patientItem.setGroupPatient(group_flag == 1);
            int fav_flag = patientData.optInt("isFavorite");
            patientItem.setFavPatient(fav_flag == 1);
            int flag = patientData.optInt("isFlagged");
            patientItem.setPatientFlagged(flag == 1);
            patientItem.setDeviceFlag(patientData.optString("device-flag"));
            // JSON key lookups are case-sensitive, so the upper-case WORK-FLOW-TAG key must match
            // the reply exactly while the other workflow keys are lower-case.
            patientItem.setWorkFlowTag(patientData.optString("WORK-FLOW-TAG"));
            patientItem.setWorkFlowStatus(patientData.optString("workflow-status"));
            patientItem.setWorkFlowPercentage(patientData.optString("workflow-percentage"));
            patientList.add(patientItem);
        }
        return patientList;
    }

    /**
     * Delegates to the private detail call, so both share its null and exception behaviour.
     */
    public EChartPatientDetails getPatientDetails(RequestCarrier requestConfig)
        throws EChartException, NetworkException, IOException {
        return getPatientDetailResponse(requestConfig);
    }

    /**
     * Same request flow as the list calls, ending in processPatientDetailsResponse; a null reply
     * gives null.
     */
    private EChartPatientDetails getPatientDetailResponse(RequestCarrier requestConfig)
        throws EChartException, NetworkException, IOException {
        JSONObject jsObject = null;
        try {
            jsObject = EChartRequest.getPatientDetail(requestConfig);
        } catch (JSONException e) {
            throw new EChartException(ERROR_SERVER_REQUEST_FAIL, e.getMessage());
        }
        LogAdapter.debug(TAG + ".getPatientDetail -- Patient detail request: " + jsObject.toString());
        JSONObject object = mNetworkAdapter.executeJSONRequest(mServer, jsObject, REQUEST_TIMEOUT);
        if (object != null) {
            LogAdapter.debug(TAG + ".getPatientDetail " + " -- Patient detail response received");
            return processPatientDetailsResponse(object);
        }
        LogAdapter.error(TAG + ".getPatientDetail " + " -- response null from server");
        return null;
    }

    /**
     * Expects patient-detail-response and, on success, reads a nested patient-detail object inside
     * message-body; if that object is absent the JSONException is logged and null returned.
     * patient-mrn is read into both the patient MRN and the MRN setter. Date of birth and
     * admission date are read as longs, so an absent value becomes 0.
     */
    private EChartPatientDetails processPatientDetailsResponse(JSONObject response)
        throws EChartException {
        try {
            String typeOfResponse = response.getString("message-type");
            if (typeOfResponse == null || !typeOfResponse.equals("patient-detail-response")) {
                LogAdapter.error(TAG + ".processVitalReportResponse response type recieved null");
                return null;
            }
            String status = response.getJSONObject("message-body").optString("status");
            if (status.equals("success")) {
                EChartPatientDetails patientDetail = new EChartPatientDetails();
                JSONObject details = response.getJSONObject("message-body").
                    getJSONObject("patient-detail");
                patientDetail.setPatientId(details.optString("patient-id"));
                patientDetail.setFirstName(details.optString("first-name"));
                patientDetail.setGender(details.optString("patient-gender"));
                patientDetail.setAge(details.optString("patient-age"));
                patientDetail.setMaritalStatus(details.optString("marital-status"));
                patientDetail.setPatientMRN(details.optString("patient-mrn"));
                patientDetail.setRoomLocationName(details.optString("room-location-name"));
                patientDetail.setRoomLocation(details.optString("room-location"));
                patientDetail.setRoomId(details.optString("room-id"));
                patientDetail.setBedId(details.optString("bed-id"));
                patientDetail.setPatientAvatarLUT(details.optLong("patient-avatar-last-updated-time"));
                patientDetail.setConfidencial(details.optString("confidential"));
                patientDetail.setHomePhone(details.optString("home-phone"));
                patientDetail.setContactPhone(details.optString("cell-phone"));
                patientDetail.setMrn(details.optString("patient-mrn"));
                patientDetail.setPatientClass(details.optString("patient-class"));
                patientDetail.setDOB(details.optLong("patient-dob"));
                patientDetail.setOccupation(details.optString("patient-occupation"));
                patientDetail.setRace(details.optString("patient-race"));
                patientDetail.setPatientNkRelation(details.optString("patient-nk-relation"));
                patientDetail.setPatientNkName(details.optString("patient-nk-name"));
                patientDetail.setPatientNkPhone(details.optString("patient-nk-phone"));
                patientDetail.setAddress(details.optString("patient-address"));
                // The language comes from the key prefferedLanguage and the admission date from
                // recordDate, so both keys must match the reply's spelling exactly.
                patientDetail.setLanguage(details.optString("prefferedLanguage"));
                patientDetail.setAdmissionDate(details.optLong("recordDate"));
                return patientDetail;
            } else {
                String errorString = response.getJSONObject("message-body").optString("status-reason");
                throw new EChartException(ERROR_SERVER_REQUEST_FAIL, errorString);
            }
        } catch (JSONException e) {
            LogAdapter.trace(TAG + ".processVitalReportResponse JSON " +
                "exception occured", e);
        }
        return null;
    }

    /**
     * Returns a map with keys contact-detail and oncall-detail, or null only when the reply itself
     * is null. It throws EChartException only when the request cannot be built: the parser does
     * not read the reply's status.
     */
    public Map<String, ArrayList<Address>> getPatientAttendantListResponse
        (RequestCarrier requestConfig) throws NetworkException, IOException, EChartException {
        JSONObject requestJson = null;
        try {
            requestJson = EChartRequest.getPatientAttendeeListReq(requestConfig);
        } catch (JSONException e) {
            throw new EChartException(ERROR_SERVER_REQUEST_FAIL, e.getMessage());
        }
        LogAdapter.debug("get Attendant list request: " + requestJson.toString());
        JSONObject response = mNetworkAdapter.executeJSONRequest(mServer, requestJson, REQUEST_TIMEOUT);
        if (response != null) {
            LogAdapter.debug("get Attendant list response: "
                + response.toString());
            Map<String, ArrayList<Address>> medicationReportList = processAttendantListResponse
                (response);
            return medicationReportList;
        }
        LogAdapter.error(TAG + ".getPatientMedicationListReport " +
            " -- response null from server");
        return null;
    }

    /**
     * Values are put only after both arrays parse. A matching reply gives both lists, possibly
     * empty; a reply of another message-type gives both keys mapped to null; a JSONException
     * anywhere, such as a missing oncall-detail array, leaves the map with no keys at all. Callers
     * must handle both null values and absent keys.
     */
    private Map<String, ArrayList<Address>> processAttendantListResponse(JSONObject jsonObject) {
        Map<String, ArrayList<Address>> map = new HashMap<>(2);
        try {
            String typeOfResponse = jsonObject.getString("message-type");
            ArrayList<Address> contactList = null;
            ArrayList<Address> oncallDetail = null;
            if (typeOfResponse != null && typeOfResponse.equals("patient-attendant-list-response")) {
                JSONArray attendantList = jsonObject.getJSONObject("message-body")
                    .getJSONArray("attendant-list");
                // Sized to the array length so adding each attendant does not grow the list.
                contactList = new ArrayList<Address>(attendantList.length());
                addAttendantsIntoList(contactList, attendantList);

                JSONArray oncallarray = jsonObject.getJSONObject("message-body").
                    getJSONArray("oncall-detail");
                oncallDetail = new ArrayList<Address>(oncallarray.length());

                addAttendantsIntoList(oncallDetail, oncallarray);
            }

            map.put("contact-detail", contactList);
            map.put("oncall-detail", oncallDetail);
        } catch (JSONException e) {
            LogAdapter.trace("processAttendantListResponse", e);
        }
        return map;
    }

    /**
     * Appends one Address per array entry to list, in array order. label-list is optional: when it
     * is missing each attendant gets an empty label list. Each label takes label-name, label-id
     * and label-color-id, with empty strings and zeros for missing fields. A non-object entry in
     * the outer array throws JSONException, which ends the whole map build.
     */
    private void addAttendantsIntoList(List<Address> list, JSONArray array) throws JSONException {
        JSONObject json;
        for (int i = 0; i < array.length(); i++) {
            json = array.getJSONObject(i);
            //Label list
            ArrayList<ContactLabel> labelList = new ArrayList<ContactLabel>();
            JSONArray labelArray = json.optJSONArray("label-list");
            if (labelArray != null) {
                JSONObject labelJson;
                ContactLabel label;
                for (int index = 0; index < labelArray.length(); index++) {
                    labelJson = labelArray.optJSONObject(index);
                    label = new ContactLabel(labelJson.optString("label-name"),
                        labelJson.optInt("label-id"), labelJson.optInt("label-color-id"));
                    labelList.add(label);
                }
            }
            Address attendant = new Address();
            attendant.setTitle(json.optString("title"));
            // The user id is read from the user-name key, and the cover user id further down from
            // the cover key.
            attendant.setUserId(json.optString("user-name"));
            attendant.setFirstName(json.optString("first-name"));
            attendant.setLastName(json.optString("last-name"));
            attendant.setLocation(json.optString("location"));
            attendant.setDepartment(json.optString("department"));
            attendant.setPractice(json.optString("practice"));
            attendant.setRole(json.optString("role"));
            // Status fields are read with optInt, so a missing or non-numeric status becomes 0.
            attendant.setMCStatus(json.optInt("mc-status"));
            attendant.setSipStatus(json.optInt("sip-status"));
            attendant.setOnCallStatus(json.optInt("on-call-status"));
            attendant.setBusyStatusReason(json.optString("user-status-reason"));
            attendant.setCoverUserId(json.optString("cover"));
            attendant.setPhoneNumber(json.optString("phone-number"));
            attendant.setHospitalName(json.optString("hospital"));
            attendant.setAvtarLastUpdatedTime(json.optLong("avatar-last-updated-time"));
            attendant.setLabelList(labelList);
            list.add(attendant);
        }
    }

    /**
     * Same request flow as the list calls; the reply must be patient-clinical-notes-response or
     * the result is null, and a non-success status throws EChartException.
     */
    public EChartClinicalNotesMain getClinicalNotes(RequestCarrier requestConfig) throws NetworkException, IOException, EChartException {
        JSONObject jsObject = null;
        try {
            jsObject = EChartRequest.getClinicalNotesListReq(requestConfig);
        } catch (JSONException e) {
            throw new EChartException(ERROR_SERVER_REQUEST_FAIL, e.getMessage());
        }
        LogAdapter.debug(TAG + ".getClinicalNotes -- Clinical Notes List request: " + jsObject.toString());
        JSONObject object = mNetworkAdapter.executeJSONRequest(mServer, jsObject, REQUEST_TIMEOUT);
        if (object != null) {
            LogAdapter.debug(TAG + ".getClinicalNotes " + " -- Clinical Notes List response received ");
            return processClinicalNotesListResponse(object);
        }
        LogAdapter.error(TAG + ".getClinicalNotes " + " -- response null from server");
        return null;
    }

    /**
     * Checks the type, then the status; only JSONException is caught, so a failing status reaches
     * the caller as EChartException while malformed replies give null.
     */
    private EChartClinicalNotesMain processClinicalNotesListResponse(JSONObject response)
        throws EChartException {
        try {
            String typeOfResponse = response.getString("message-type");
            if (typeOfResponse == null ||
                !typeOfResponse.equals("patient-clinical-notes-response")) {
                LogAdapter.error(TAG + ".processVitalReportResponse response type recieved null");
                return null;
            }
            String status = response.getJSONObject("message-body").optString("status");
            if (status.equals("success")) {
                return getClinicalNotesListFromJSONResp(response);
            } else {
                String errorString = response.getJSONObject("message-body").optString("status-reason");
                throw new EChartException(ERROR_SERVER_REQUEST_FAIL, errorString);
            }
        } catch (JSONException e) {
            LogAdapter.trace(TAG + ".processVitalReportResponse JSON " +
                "exception occured", e);
        }
        return null;
    }

    /**
     * Reads the array under the key cllinical-notes-list, which must match the reply's spelling; a
     * reply without it throws JSONException and the caller returns null. Each entry gives the note
     * text, observation time (0 when absent), observer and type, and the patient header comes from
     * message-body through getEchartPatientInfo.
     */
    private EChartClinicalNotesMain getClinicalNotesListFromJSONResp(JSONObject response) throws JSONException {
        JSONArray notesListArray = response.getJSONObject("message-body").getJSONArray
            ("cllinical-notes-list");
        ArrayList<EChartClinicalNotes> notesList = new ArrayList<>();
        for (int i = 0; i < notesListArray.length(); i++) {
            JSONObject notesListData = notesListArray.getJSONObject(i);
            EChartClinicalNotes notesItem = new EChartClinicalNotes();
            notesItem.setClinicalNotes(notesListData.optString("clinical-note"));
            notesItem.setObservationTime(notesListData.optLong("observation-time"));
            notesItem.setObserverDoctor(notesListData.optString("observer-doctor"));
            notesItem.setObservationType(notesListData.optString("observation-type"));
            notesList.add(notesItem);
        }
        return new EChartClinicalNotesMain(getEchartPatientInfo(response), notesList);
    }

    /**
     * Same request flow; the reply must be patient-lab-results-response, otherwise null is
     * returned.
     */
    public EChartLabResultMain getPatientLabResults(RequestCarrier requestConfig)
        throws NetworkException, IOException, EChartException {
        JSONObject jsObject = null;
        try {
            jsObject = EChartRequest.getLabResultReq(requestConfig);
        } catch (JSONException e) {
            throw new EChartException(ERROR_SERVER_REQUEST_FAIL, e.getMessage());
        }
        LogAdapter.debug(TAG + ".getPatientLabResults -- Lab Result List request: " + jsObject.toString());
        JSONObject object = mNetworkAdapter.executeJSONRequest(mServer, jsObject, REQUEST_TIMEOUT);
        if (object != null) {
            LogAdapter.debug(TAG + ".getPatientLabResults " + " -- Lab Result List response received");
            return processLabResultListResponse(object);
        }
        LogAdapter.error(TAG + ".getPatientLabResults " + " -- response null from server");
        return null;
    }

    /**
     * Type check, then status check, as in the other process methods; a failing status throws
     * EChartException, malformed JSON gives null.
     */
    private EChartLabResultMain processLabResultListResponse(JSONObject response)
        throws EChartException {
        try {
            String typeOfResponse = response.getString("message-type");
            if (typeOfResponse == null ||
                !typeOfResponse.equals("patient-lab-results-response")) {
                LogAdapter.error(TAG + ".processVitalReportResponse response type recieved null");
                return null;
            }
            String status = response.getJSONObject("message-body").optString("status");
            if (status.equals("success")) {
                return getLabResultListFromJSONResp(response);
            } else {
                String errorString = response.getJSONObject("message-body").optString("status-reason");
                throw new EChartException(ERROR_SERVER_REQUEST_FAIL, errorString);
            }
        } catch (JSONException e) {
            LogAdapter.trace(TAG + ".processVitalReportResponse JSON " +
                "exception occured", e);
        }
        return null;
    }

    /**
     * Each lab-results-list entry becomes an EChartLabResult from its observation-time (0 when
     * absent) and lab-result-description (empty when absent).
     */
    private EChartLabResultMain getLabResultListFromJSONResp(JSONObject response) throws JSONException {
        JSONArray notesListArray = response.getJSONObject("message-body").getJSONArray
            ("lab-results-list");
        ArrayList<EChartLabResult> resultList = new ArrayList<>();
        for (int i = 0; i < notesListArray.length(); i++) {
            JSONObject notesListData = notesListArray.getJSONObject(i);
            resultList.add(new EChartLabResult(notesListData.optLong("observation-time"),
                notesListData.optString("lab-result-description")));
        }
        return new EChartLabResultMain(getEchartPatientInfo(response), resultList);
    }

    /**
     * Same request flow for one lab result's components; the reply must be
     * patient-lab-result-details-response.
     */
    public EChartLabResultDetailMain getLabResultDetails(RequestCarrier requestConfig)
        throws EChartException, IOException, NetworkException {
        JSONObject jsObject = null;
        try {
            jsObject = EChartRequest.getLabResultDetailReq(requestConfig);
        } catch (JSONException e) {
            throw new EChartException(ERROR_SERVER_REQUEST_FAIL, e.getMessage());
        }
        LogAdapter.debug(TAG + ".getLabResultDetails -- Patient lab result Detail request: " + jsObject.toString());

        JSONObject object = mNetworkAdapter.executeJSONRequest(mServer, jsObject, REQUEST_TIMEOUT);
        if (object != null) {
            LogAdapter.debug(TAG + ".getLabResultDetails " + " -- Patient lab result detail response received");
            return processLabResultDetailResponse(object);
        }
        LogAdapter.error(TAG + ".getLabResultDetails " + " -- response null from server");
        return null;
    }

    /**
     * Type check, then status check; only JSONException is caught, so a non-success status reaches
     * the caller as EChartException with status-reason.
     */
    private EChartLabResultDetailMain processLabResultDetailResponse(JSONObject response)
        throws EChartException {
        try {
            String typeOfResponse = response.getString("message-type");
            if (typeOfResponse == null || !typeOfResponse.equals("patient-lab-result-details-response")) {
                LogAdapter.error(TAG + ".processLabResultDetailResponse response type received null");
                return null;
            }
            String status = response.getJSONObject("message-body").optString("status");
            if (status.equals("success")) {
                return getLabResultDetailListFromJsonResponse(response);
            } else {
                String errorString = response.getJSONObject("message-body").optString("status-reason");
                throw new EChartException(ERROR_SERVER_REQUEST_FAIL, errorString);
            }
        } catch (JSONException e) {
            LogAdapter.trace(TAG + ".processLabResultDetailResponse JSON exception occurred", e);
        }
        return null;
    }

    /**
     * Builds one EChartLabResultDetail per lab-result-detail-list entry. Thresholds are kept as
     * strings, read from min-threshold and max_threshold exactly as keyed, critical as an int and
     * the time from lab-result-component-time. The lab-result-id is read once from message-body,
     * not per entry.
     */
    private EChartLabResultDetailMain getLabResultDetailListFromJsonResponse(JSONObject response) throws JSONException {
        JSONArray labResultDetailArray = response.getJSONObject("message-body").getJSONArray
            ("lab-result-detail-list");
        ArrayList<EChartLabResultDetail> resultDetailArrayList = new ArrayList<>();
        int size = labResultDetailArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject labResultObject = labResultDetailArray.getJSONObject(i);
            EChartLabResultDetail labResult = new EChartLabResultDetail();
            labResult.setName(labResultObject.optString("name"));
            labResult.setValue(labResultObject.optString("value"));
            labResult.setUnit(labResultObject.optString("unit"));
            labResult.setMinThreshold(labResultObject.optString("min-threshold"));
            labResult.setMaxThreshold(labResultObject.optString("max_threshold"));
            labResult.setCritical(labResultObject.optInt("critical"));
            labResult.setAbnormal(labResultObject.optString("abnormal-flag"));
            labResult.setObservationTime(labResultObject.optLong("lab-result-component-time"));
            resultDetailArrayList.add(labResult);
        }
        return new EChartLabResultDetailMain(response.getJSONObject("message-body").optString("lab-result-id"),
            getEchartPatientInfo(response), resultDetailArrayList);
    }

    /**
     * Same request flow for a result history; the reply must be
     * patient-lab-results-history-response.
     */
    public EChartLabResultHistoryMain getLabResultHistory(RequestCarrier requestConfig)
        throws EChartException, IOException, NetworkException {
        JSONObject jsObject = null;
        try {
            jsObject = EChartRequest.getLabResultHistoryReq(requestConfig);
        } catch (JSONException e) {
            throw new EChartException(ERROR_SERVER_REQUEST_FAIL, e.getMessage());
        }
        LogAdapter.debug(TAG + ".getLabResultHistory -- Patient lab result history request: " + jsObject.toString());

        JSONObject object = mNetworkAdapter.executeJSONRequest(mServer, jsObject, REQUEST_TIMEOUT);
        if (object != null) {
            LogAdapter.debug(TAG + ".getLabResultHistory " + " -- Patient lab result history response received");
            return processLabResultHistoryResponse(object);
        }
        LogAdapter.error(TAG + ".getLabResultHistory " + " -- response null from server");
        return null;
    }

    /**
     * Type check, then status check; malformed JSON is logged and gives null.
     */
    private EChartLabResultHistoryMain processLabResultHistoryResponse(JSONObject response)
        throws EChartException {
        try {
            String typeOfResponse = response.getString("message-type");
            if (typeOfResponse == null || !typeOfResponse.equals("patient-lab-results-history-response")) {
                LogAdapter.error(TAG + ".processLabResultHistoryResponse response type received null");
                return null;
            }
            String status = response.getJSONObject("message-body").optString("status");
            if (status.equals("success")) {
                return getLabResultHistoryListFromJsonResponse(response);
            } else {
                String errorString = response.getJSONObject("message-body").optString("status-reason");
                throw new EChartException(ERROR_SERVER_REQUEST_FAIL, errorString);
            }
        } catch (JSONException e) {
            LogAdapter.trace(TAG + ".processLabResultHistoryResponse JSON exception occurred", e);
        }
        return null;
    }

    /**
     * Two-level parse: each component carries a lab-result-history array that is required, so one
     * component without it fails the whole parse. Example: two components holding 3 and 0
     * observations give two MCLabResultDetailsHistory objects with lists of 3 and 0 observations.
     */
    private EChartLabResultHistoryMain getLabResultHistoryListFromJsonResponse(JSONObject response) throws JSONException {
        JSONArray labResultDetailArray = response.getJSONObject("message-body").getJSONArray
            ("lab-result-history-list");
        ArrayList<MCLabResultDetailsHistory> resultHistoryArrayList = new ArrayList<>();

        int size = labResultDetailArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject labResultObject = labResultDetailArray.getJSONObject(i);
            MCLabResultDetailsHistory labResultData = new MCLabResultDetailsHistory();
            labResultData.setLabResultComponentName(labResultObject.optString("lab-result-component-name"));
            labResultData.setLabResultComponentUnit(labResultObject.optString("lab-result-component-unit"));
            JSONArray labResultHistory = labResultObject.getJSONArray("lab-result-history");
            int historySize = labResultHistory.length();
            ArrayList<MCLabResultObservation> labResultObservationList = new ArrayList<>(historySize);
            for (int cCounter = 0; cCounter < historySize; cCounter++) {
                MCLabResultObservation observation = new MCLabResultObservation();
                JSONObject observeObject = labResultHistory.getJSONObject(cCounter);
                observation.setLabResultObservationTime(observeObject.optLong("lab-result-component-time"));
                observation.setLabResultObservationValue(observeObject.optString("lab-result-component-value"));
                observation.setCritical(observeObject.optInt("critical"));
                observation.setAbnormal(observeObject.optString("abnormal-flag"));
                labResultObservationList.add(observation);
            }
            labResultData.setLabResultComponentData(labResultObservationList);
            resultHistoryArrayList.add(labResultData);
        }
        return new EChartLabResultHistoryMain(getEchartPatientInfo(response), resultHistoryArrayList);
    }

    /**
     * Reads the patient header fields directly from message-body, not from a nested object, so
     * report replies carry patient fields beside their lists. Only message-body itself must exist;
     * any missing field becomes an empty string or 0. Address, flags and workflow fields are left
     * unset here.
     */
    private EChartPatient getEchartPatientInfo(JSONObject response) throws JSONException {
        JSONObject details = response.getJSONObject("message-body");
        EChartPatient patientInfo = new EChartPatient();
        patientInfo.setPatientId(details.optString("patient-id"));
        patientInfo.setFirstName(details.optString("first-name"));
        patientInfo.setGender(details.optString("patient-gender"));
        patientInfo.setAge(details.optString("patient-age"));
        patientInfo.setMaritalStatus(details.optString("marital-status"));
        patientInfo.setPatientMRN(details.optString("patient-mrn"));
        patientInfo.setRoomLocationName(details.optString("room-location-name"));
        patientInfo.setRoomLocation(details.optString("room-location"));
        patientInfo.setRoomId(details.optString("room-id"));
        patientInfo.setBedId(details.optString("bed-id"));
        patientInfo.setPatientAvatarLUT(details.optLong("patient-avatar-last-updated-time"));
        patientInfo.setConfidential(details.optString("confidential"));
        return patientInfo;
    }

    /**
     * Same request flow; the reply must be patient-vital-response, otherwise null.
     */
    public EChartVitalReportMain getPatientVitals(RequestCarrier requestConfig)
        throws EChartException, NetworkException, IOException {
        JSONObject jsObject = null;
        try {
            jsObject = EChartRequest.getPatientVitalReportReq(requestConfig);
        } catch (JSONException e) {
            throw new EChartException(ERROR_SERVER_REQUEST_FAIL, e.getMessage());
        }
        LogAdapter.debug(TAG + ".getPatientVitals -- Patient vitals report request: " + jsObject.toString());
        JSONObject object = mNetworkAdapter.executeJSONRequest(mServer, jsObject, REQUEST_TIMEOUT);
        if (object != null) {
            LogAdapter.debug(TAG + ".getPatientVitals " + " -- Patient vitals report response received");
            return processVitalReportResponse(object);
        }
        LogAdapter.error(TAG + ".getPatientVitals " + " -- response null from server");
        return null;
    }

    /**
     * Monitor variant: it logs the full reply instead of the request. It shares
     * processVitalReportResponse, so the monitor reply must also be typed patient-vital-response.
     */
    public EChartVitalReportMain getPatientMonitorVitals(RequestCarrier requestConfig)
        throws EChartException, NetworkException, IOException {
        JSONObject jsObject = null;
        try {
            jsObject = EChartRequest.getPatientMonitorVitalReportReq(requestConfig);
        } catch (JSONException e) {
            throw new EChartException(ERROR_SERVER_REQUEST_FAIL, e.getMessage());
        }
        JSONObject object = mNetworkAdapter.executeJSONRequest(mServer, jsObject, REQUEST_TIMEOUT);
        if (object != null) {
            LogAdapter.debug(TAG + ".getPatientVitals " + " -- Patient vitals report response: " + object.toString());
            LogAdapter.debug(TAG + ".getPatientVitalsMonitor " + " -- Patient vitals Monitor report response received");
            return processVitalReportResponse(object);
        }
        LogAdapter.error(TAG + ".getPatientVitalsMonitor " + " -- response null from server");
        return null;
    }

    /**
     * Type check, then status check; a failing status throws EChartException, malformed JSON gives
     * null.
     */
    private EChartVitalReportMain processVitalReportResponse(JSONObject response)
        throws EChartException {
        try {
            String typeOfResponse = response.getString("message-type");
            if (typeOfResponse == null || !typeOfResponse.equals("patient-vital-response")) {
                LogAdapter.error(TAG + ".processVitalReportResponse response type recieved null");
                return null;
            }
            String status = response.getJSONObject("message-body").optString("status");
            if (status.equals("success")) {
                return getVitalListFromJSONResp(response);
            } else {
                String errorString = response.getJSONObject("message-body").optString("status-reason");
                throw new EChartException(ERROR_SERVER_REQUEST_FAIL, errorString);
            }
        } catch (JSONException e) {
            LogAdapter.trace(TAG + ".processVitalReportResponse JSON " +
                "exception occured", e);
        }
        return null;
    }

    /**
     * One EChartVitalReport per vital-sign-list entry. Thresholds, critical and device-flag are
     * read with optInt here, so a missing or non-numeric value becomes 0, unlike lab thresholds
     * which stay strings.
     */
    private EChartVitalReportMain getVitalListFromJSONResp(JSONObject response) throws JSONException {
        JSONArray vitalListArray = response.getJSONObject("message-body").getJSONArray
            ("vital-sign-list");
        ArrayList<EChartVitalReport> vitalList = new ArrayList<>();
        for (int i = 0; i < vitalListArray.length(); i++) {
            JSONObject vitalData = vitalListArray.getJSONObject(i);
            EChartVitalReport vitalItem = new EChartVitalReport();
            vitalItem.setVitalName(vitalData.optString("vital-name"));
            vitalItem.setVitalValue(vitalData.optString("vital-value"));
            vitalItem.setVitalUnit(vitalData.optString("vital-unit"));
            vitalItem.setVitalSource(vitalData.optString("source"));
            vitalItem.setObservationTime(vitalData.optLong("observation-time"));
            vitalItem.setMaxThreshold(vitalData.optInt("max-threshold"));
            vitalItem.setMinThreshold(vitalData.optInt("min-threshold"));
            vitalItem.setCritical(vitalData.optInt("critical"));
            vitalItem.setDeviceFlag(vitalData.optInt("device-flag"));
            vitalList.add(vitalItem);
        }
        return new EChartVitalReportMain(getEchartPatientInfo(response), vitalList);
    }

    /**
     * Same request flow for vital sign history; the reply must be patient-vital-history-response.
     */
    public EChartVitalHistoryMain getPatientVitalsHistory(RequestCarrier requestConfig) throws EChartException, IOException, NetworkException {
        JSONObject jsObject = null;
        try {
            jsObject = EChartRequest.getPatientVitalHistoryReq(requestConfig);
        } catch (JSONException e) {
            throw new EChartException(ERROR_SERVER_REQUEST_FAIL, e.getMessage());
        }
        LogAdapter.debug(TAG + ".getPatientVitalsHistory -- Patient vital sign history request: " + jsObject.toString());

        JSONObject object = mNetworkAdapter.executeJSONRequest(mServer, jsObject, REQUEST_TIMEOUT);
        if (object != null) {
            LogAdapter.debug(TAG + ".getPatientVitalsHistory " + " -- Patient vital sign history response received");
            return processVitalHistoryResponse(object);
        }
        LogAdapter.error(TAG + ".getPatientVitalsHistory " + " -- response null from server");
        return null;
    }

    /**
     * Monitor variant of the history call, differing only in the request builder; it shares the
     * same parser and expected type.
     */
    public EChartVitalHistoryMain getPatientMonitorVitalsHistory(RequestCarrier requestConfig) throws EChartException, IOException, NetworkException {
        JSONObject jsObject = null;
        try {
            jsObject = EChartRequest.getPatientMonitorVitalHistoryReq(requestConfig);
        } catch (JSONException e) {
            throw new EChartException(ERROR_SERVER_REQUEST_FAIL, e.getMessage());
        }
        LogAdapter.debug(TAG + ".getPatientVitalsHistory -- Patient vital sign history request: " + jsObject.toString());

        JSONObject object = mNetworkAdapter.executeJSONRequest(mServer, jsObject, REQUEST_TIMEOUT);
        if (object != null) {
            LogAdapter.debug(TAG + ".getPatientVitalsMonitorHistory " + " -- Patient vital sign history response received");
            return processVitalHistoryResponse(object);
        }
        LogAdapter.error(TAG + ".getPatientVitalsMonitorHistory " + " -- response null from server");
        return null;
    }

    /**
     * Type check, then status check, then getVitalHistoryListFromJsonResponse on success.
     */
    private EChartVitalHistoryMain processVitalHistoryResponse(JSONObject response) throws EChartException {
        try {
            String typeOfResponse = response.getString("message-type");
            if (typeOfResponse == null || !typeOfResponse.equals("patient-vital-history-response")) {
                LogAdapter.error(TAG + ".processVitalHistoryResponse response type received null");
                return null;
            }
            String status = response.getJSONObject("message-body").optString("status");
            if (status.equals("success")) {
                return getVitalHistoryListFromJsonResponse(response);
            } else {
                String errorString = response.getJSONObject("message-body").optString("status-reason");
                throw new EChartException(ERROR_SERVER_REQUEST_FAIL, errorString);
            }
        } catch (JSONException e) {
            LogAdapter.trace(TAG + ".processVitalHistoryResponse JSON exception occurred", e);
        }
        return null;
    }

    /**
     * Same request flow; the reply must be patient-medication-response, otherwise null.
     */
    public EChartMedicationReportMain getMedications(RequestCarrier requestConfig)
        throws EChartException, NetworkException, IOException {
        JSONObject jsObject = null;
        try {
            jsObject = EChartRequest.getPatientMedicationListReq(requestConfig);
        } catch (JSONException e) {
            throw new EChartException(ERROR_SERVER_REQUEST_FAIL, e.getMessage());
        }
        LogAdapter.debug(TAG + ".getMedications -- Medication List request: " + jsObject.toString());
        JSONObject object = mNetworkAdapter.executeJSONRequest(mServer, jsObject, REQUEST_TIMEOUT);
        if (object != null) {
            LogAdapter.debug(TAG + ".getMedications " + " -- Medication List response received");
            return processPatientMedicationListResponse(object);
        }
        LogAdapter.error(TAG + ".getMedications " + " -- response null from server");
        return null;
    }

    /**
     * Type check, then status check; a failing status throws EChartException with status-reason.
     */
    private EChartMedicationReportMain processPatientMedicationListResponse(JSONObject response)
        throws EChartException {
        try {
            String typeOfResponse = response.getString("message-type");
            if (typeOfResponse == null ||
                !typeOfResponse.equals("patient-medication-response")) {
                LogAdapter.error(TAG + ".processPatientMedicationListResponse response type recieved null");
                return null;
            }
            String status = response.getJSONObject("message-body").optString("status");
            if (status.equals("success")) {
                return getMedicationReportListFromJSONResp(response);
            } else {
                String errorString = response.getJSONObject("message-body").optString("status-reason");
                throw new EChartException(ERROR_SERVER_REQUEST_FAIL, errorString);
            }
        } catch (JSONException e) {
            LogAdapter.trace(TAG + ".processPatientMedicationListResponse JSON " + "exception occured", e);
        }
        return null;
    }

    /**
     * medication-list is required and parsed entry by entry; start and end are read as longs and
     * expired as an int, so absent values become 0. Allergies are collected as strings after the
     * medications, and an absent array leaves an empty list rather than null.
     */
    private EChartMedicationReportMain getMedicationReportListFromJSONResp(JSONObject response) throws JSONException {
        JSONArray medicationListArray = response.getJSONObject("message-body").getJSONArray
            ("medication-list");
        ArrayList<EChartMedicationReport> medicationList = new ArrayList<>();
        for (int i = 0; i < medicationListArray.length(); i++) {
            JSONObject medData = medicationListArray.getJSONObject(i);
            EChartMedicationReport medication = new EChartMedicationReport();
            medication.setMedName(medData.optString("medicine-name"));
            medication.setMedQty(medData.optString("medicine-quantity"));
            medication.setMedUnit(medData.optString("medicine-quantity-unit"));
            medication.setMedFrequency(medData.optString("medicine-frequency"));
            medication.setMedIntake(medData.optString("medicine-intake"));
            medication.setMedForm(medData.optString("medicine-form"));
            medication.setMedStartDate(medData.optLong("medicine-start"));
            medication.setMedEndDate(medData.optLong("medicine-end"));
            medication.setMedExpired(medData.optInt("expired"));
            medicationList.add(medication);
        }
        JSONArray allergicToArray = response.getJSONObject("message-body").optJSONArray
            ("Allergies");
        ArrayList<String> allergicList = new ArrayList<>();
        // The allergies array is optional in the response
        if (allergicToArray != null) {
            for(int j=0; j<allergicToArray.length(); j++) {
                String allergicToItem = allergicToArray.optString(j);
                allergicList.add(allergicToItem);
            }
        }
        return new EChartMedicationReportMain(getEchartPatientInfo(response), allergicList, medicationList);
    }

    /**
     * Same request flow with the radiology report builder; the reply must be
     * imaging-report-list-response.
     */
    public EChartImagingReportMain getImagingReports(RequestCarrier requestConfig)
        throws EChartException, NetworkException, IOException {
        JSONObject requestJson;
        try {
            requestJson = EChartRequest.getRadiologyReportReq(requestConfig);
        } catch (JSONException e) {
            throw new EChartException(ERROR_SERVER_REQUEST_FAIL, e
                .getMessage());
        }
        LogAdapter.debug(TAG + ".getImagingReports -- Patient list rad report request: " + requestJson
            .toString());
        JSONObject response = mNetworkAdapter.executeJSONRequest(mServer, requestJson, REQUEST_TIMEOUT);
        if (response != null) {
            LogAdapter.debug(TAG + ".getImagingReports -- Patient list rad report " +
                " response received");
            return processImageReportListResponse(response);
        }
        LogAdapter.error(TAG + ".getImagingReports " + " -- response null from server");
        return null;
    }

    /**
     * Same request flow for report groups; the reply must be imaging-report-group-response and is
     * parsed with all report fields.
     */
    public EChartImagingReportMain getImagingReportGroups(RequestCarrier requestConfig) throws EChartException, NetworkException, IOException {
        JSONObject requestJson;
        try {
            requestJson = EChartRequest.getRadiologyReportGroupReq(requestConfig);
        } catch (JSONException e) {
            throw new EChartException(ERROR_SERVER_REQUEST_FAIL, e.getMessage());
        }
        LogAdapter.debug(TAG + ".getImagingReportGroups -- Patient list rad report request: " + requestJson
            .toString());
        JSONObject response = mNetworkAdapter.executeJSONRequest(mServer, requestJson, REQUEST_TIMEOUT);
        if (response != null) {
            LogAdapter.debug(TAG + ".getImagingReportGroups -- Patient list rad report " +
                " response received");
            return processImageReportGruopResponse(response);
        }
        LogAdapter.error(TAG + ".getImagingReportGroups " + " -- response null from server");
        return null;
    }

    /**
     * Same request flow for one report's details; the reply must be
     * imaging-report-detail-response.
     */
    public EChartImagingReportDetailMain getImagingReportDetails(RequestCarrier requestConfig) throws EChartException, NetworkException, IOException {
        JSONObject requestJson;
        try {
            requestJson = EChartRequest.getRadiologyReportDetailsReq(requestConfig);
        } catch (JSONException e) {
            throw new EChartException(ERROR_SERVER_REQUEST_FAIL, e.getMessage());
        }
        LogAdapter.debug(TAG + ".getImagingReportDetails -- Patient list rad report request: " + requestJson
            .toString());
        JSONObject response = mNetworkAdapter.executeJSONRequest(mServer, requestJson, REQUEST_TIMEOUT);
        if (response != null) {
            LogAdapter.debug(TAG + ".getImagingReportDetails -- Patient list rad report " +
                " response received");
            return processImageReportDetailsResponse(response);
        }
        LogAdapter.error(TAG + ".getImagingReportDetails " + " -- response null from server");
        return null;
    }

    /**
     * Type check, then status check, then the single-report parser on success.
     */
    private EChartImagingReportDetailMain processImageReportDetailsResponse(JSONObject response) throws EChartException {
        try {
            String typeOfResponse = response.getString("message-type");
            if (typeOfResponse == null || !typeOfResponse.equals("imaging-report-detail-response")) {
                LogAdapter.error(TAG + ".processListRadReportResponse response type recieved null");
                return null;
            }
            String status = response.getJSONObject("message-body").optString("status");
            if (status.equals("success")) {
                return getImageReportDetails(response);
            } else {
                String errorString = response.getJSONObject("message-body").optString("status-reason");
                throw new EChartException(ERROR_SERVER_REQUEST_FAIL, errorString);
            }
        } catch (JSONException e) {
            LogAdapter.trace(TAG + ".processListRadReportResponse JSON " +
                "exception occured", e);
        }
        return null;
    }

    /**
     * Type check, then status check, then the list parser that fills only the procedure.
     */
    private EChartImagingReportMain processImageReportListResponse(JSONObject response) throws EChartException {
        try {
            String typeOfResponse = response.getString("message-type");
            if (typeOfResponse == null || !typeOfResponse.equals("imaging-report-list-response")) {
                LogAdapter.error(TAG + ".processListRadReportResponse response type recieved null");
                return null;
            }
            String status = response.getJSONObject("message-body").optString("status");
            if (status.equals("success")) {
                return getImageReportListFromJsonResponse(response);
            } else {
                String errorString = response.getJSONObject("message-body").optString("status-reason");
                throw new EChartException(ERROR_SERVER_REQUEST_FAIL, errorString);
            }
        } catch (JSONException e) {
            LogAdapter.trace(TAG + ".processListRadReportResponse JSON " + "exception occured", e);
        }
        return null;
    }

    /**
     * Type check, then status check, then the group parser that fills every report field.
     */
    private EChartImagingReportMain processImageReportGruopResponse(JSONObject response) throws EChartException {
        try {
            String typeOfResponse = response.getString("message-type");
            if (typeOfResponse == null || !typeOfResponse.equals("imaging-report-group-response")) {
                LogAdapter.error(TAG + ".processListRadReportResponse response type recieved null");
                return null;
            }
            String status = response.getJSONObject("message-body").optString("status");
            if (status.equals("success")) {
                return getImageReportGroupFromJsonResponse(response);
            } else {
                String errorString = response.getJSONObject("message-body").optString("status-reason");
                throw new EChartException(ERROR_SERVER_REQUEST_FAIL, errorString);
            }
        } catch (JSONException e) {
            LogAdapter.trace(TAG + ".processListRadReportResponse JSON " +
                "exception occured", e);
        }
        return null;
    }

    /**
     * Fills only the procedure of each entry; the other report fields stay unset.
     */
    private EChartImagingReportMain getImageReportListFromJsonResponse(JSONObject response) throws JSONException {
        JSONArray imagingReportArray = response.getJSONObject("message-body").getJSONArray
            ("imaging-report-list");
        ArrayList<EChartImagingReport> imagingReportList = new ArrayList<>();
        for (int i = 0; i < imagingReportArray.length(); i++) {
            JSONObject imageReport = imagingReportArray.getJSONObject(i);
            EChartImagingReport imgReport = new EChartImagingReport();
            imgReport.setProcedure(imageReport.optString("procedure"));
            imagingReportList.add(imgReport);
        }
        return new EChartImagingReportMain(getEchartPatientInfo(response), imagingReportList);
    }

    /**
     * Fills every report field from each imaging-report-list entry; order and verified dates are
     * longs (0 when absent) and the image URL comes from the image-url key.
     */
    private EChartImagingReportMain getImageReportGroupFromJsonResponse(JSONObject response) throws JSONException {
        JSONArray imagingReportArray = response.getJSONObject("message-body").getJSONArray
            ("imaging-report-list");
        ArrayList<EChartImagingReport> imagingReportList = new ArrayList<>();
        for (int i = 0; i < imagingReportArray.length(); i++) {
            JSONObject imageReport = imagingReportArray.getJSONObject(i);
            EChartImagingReport imgReport = new EChartImagingReport();
            imgReport.setProcedure(imageReport.optString("procedure"));
            imgReport.setOrderBy(imageReport.optString("order-by"));
            imgReport.setOrderDate(imageReport.optLong("order-date"));
            imgReport.setOrderType(imageReport.optString("order-type"));
            imgReport.setOrderNo(imageReport.optString("order-no"));
            imgReport.setPatientId(imageReport.optString("patient-id"));
            imgReport.setPatientSSN(imageReport.optString("patient-ssn"));
            imgReport.setReportStatus(imageReport.optString("report-status"));
            imgReport.setUrgency(imageReport.optString("urgency"));
            imgReport.setCollectedFrom(imageReport.optString("collected-from"));
            imgReport.setOccupation(imageReport.optString("patient-occupation"));
            imgReport.setFindings(imageReport.optString("report-finding"));
            imgReport.setVerifier(imageReport.optString("verified-by"));
            imgReport.setVerifiedDate(imageReport.optLong("verified-date"));
            imgReport.setImageReportUrl(imageReport.optString("image-url"));
            imgReport.setReportUrl(imageReport.optString("report-url"));
            imagingReportList.add(imgReport);
        }
        return new EChartImagingReportMain(getEchartPatientInfo(response), imagingReportList);
    }

    /**
     * Two-level parse like the lab history: each vital needs a vital-history array or the whole
     * parse fails. Example: one vital with 4 observations gives one EChartVitalHistory holding 4
     * observations, each with time, value, critical, source and device flag.
     */
    private EChartVitalHistoryMain getVitalHistoryListFromJsonResponse(JSONObject response) throws JSONException {
        JSONArray vitalListArray = response.getJSONObject("message-body").getJSONArray
            ("vital-sign-history-list");
        ArrayList<EChartVitalHistory> vitalHistoryList = new ArrayList<>();
        int size = vitalListArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject vitalObject = vitalListArray.getJSONObject(i);
            EChartVitalHistory vitalData = new EChartVitalHistory();
            vitalData.setVitalName(vitalObject.optString("vital-name"));
            vitalData.setVitalUnit(vitalObject.optString("vital-unit"));
            JSONArray vitalHistory = vitalObject.getJSONArray("vital-history");
            int historySize = vitalHistory.length();
            ArrayList<EChartVitalObservation> vitalObservationList = new ArrayList<>(historySize);
            for (int cCounter = 0; cCounter < historySize; cCounter++) {
                EChartVitalObservation observation = new EChartVitalObservation();
                JSONObject observeObject = vitalHistory.getJSONObject(cCounter);
                observation.setObservationTime(observeObject.optLong("observation-time"));
                observation.setObservationValue(observeObject.optString("vital-value"));
                observation.setCritical(observeObject.optInt("critical"));
                observation.setVitalSource(observeObject.optString("source"));
                observation.setDeviceFlag(observeObject.optInt("device-flag"));
                vitalObservationList.add(observation);
            }
            vitalData.setVitalData(vitalObservationList);
            vitalHistoryList.add(vitalData);
        }
        return new EChartVitalHistoryMain(getEchartPatientInfo(response), vitalHistoryList);
    }

    /**
     * Reads one report straight from message-body rather than from a list, taking the image URL
     * from the image key, and pairs it with the patient header read from that same message-body.
     */
    private EChartImagingReportDetailMain getImageReportDetails(JSONObject response) throws JSONException {
        JSONObject imageReport = response.getJSONObject("message-body");
        EChartImagingReport imgReport = new EChartImagingReport();
        imgReport.setProcedure(imageReport.optString("procedure"));
        imgReport.setOrderBy(imageReport.optString("order-by"));
        imgReport.setOrderDate(imageReport.optLong("order-date"));
        imgReport.setOrderType(imageReport.optString("order-type"));
        imgReport.setOrderNo(imageReport.optString("order-no"));
        imgReport.setPatientId(imageReport.optString("patient-id"));
        imgReport.setPatientSSN(imageReport.optString("patient-ssn"));
        imgReport.setReportStatus(imageReport.optString("report-status"));
        imgReport.setUrgency(imageReport.optString("urgency"));
        imgReport.setCollectedFrom(imageReport.optString("collected-from"));
        imgReport.setOccupation(imageReport.optString("patient-occupation"));
        imgReport.setFindings(imageReport.optString("report-finding"));
        imgReport.setVerifier(imageReport.optString("verified-by"));
        imgReport.setVerifiedDate(imageReport.optLong("verified-date"));
        imgReport.setImageReportUrl(imageReport.optString("image"));
        imgReport.setReportUrl(imageReport.optString("report-url"));
        return new EChartImagingReportDetailMain(getEchartPatientInfo(response), imgReport);
    }

    /**
     * Downloads through the shared adapter and writes the stream to toFilePath; isSenstive chooses
     * FileAdapter's secure write instead of the plain one.
     */
    public void downloadReportAttachment(String url, String toFilePath, boolean isSenstive) throws NetworkException, IOException {
        // Only spaces are escaped: 'lab report.pdf' becomes 'lab%20report.pdf', while other
        // characters pass as given.
        url = url.replace(" ", "%20");
        LogAdapter.debug("Report attachment link: " + url);
        File downloadFile = new File(toFilePath);
        InputStream reportStream = mNetworkAdapter.downloadFile(url, REQUEST_TIMEOUT);
        FileAdapter fileAdapter = new FileAdapter(downloadFile.getAbsolutePath());
        if (isSenstive)
            fileAdapter.writeToSecureFile(reportStream);
        else
            fileAdapter.writeToFile(reportStream);
    }

    /**
     * Builds the request as a Gson object rather than through EChartRequest, posts it with
     * executeGSONRequest, and parses the reply with the same Gson instance. A NetworkException is
     * logged and treated as no reply, so a network failure, a missing message body and an absent
     * patient list each give an empty list, never null; IOException still propagates.
     */
    public ArrayList<EChartPatient> getActivePatientList(String mAccountNo, String mMessageFrom, String mSessionId, String mPatDept) throws NetworkException, IOException {
        Gson gson;
        ActivePatientRequest activePatientRequest = new ActivePatientRequest();
        activePatientRequest.setAccountNo(mAccountNo);
        activePatientRequest.setMessageFrom(mMessageFrom);
        activePatientRequest.setSessionId(mSessionId);

        MessageBody messageBody = new MessageBody();
        // A null department is sent as an empty string.
        messageBody.setPatientDepartment(mPatDept==null ? "" : mPatDept);
        activePatientRequest.setMessageBody(messageBody);

        // The same Gson, with McfUtil's NullToEmptyStringAdapterFactory registered, serialises the
        // request and later deserialises the reply, so both directions use that factory.
        gson = new GsonBuilder().registerTypeAdapterFactory(
            new McfUtil.NullToEmptyStringAdapterFactory<>()).create();
        JsonElement jsonElement = gson.toJsonTree(activePatientRequest);
        JSONObject jsonObject = null;
        try {
            jsonObject = mNetworkAdapter.executeGSONRequest(mServer, jsonElement.getAsJsonObject(), REQUEST_TIMEOUT);
        } catch (NetworkException io) {
            LogAdapter.debug("getActivePatientList: " + io);
        }

        ArrayList<EChartPatient> patientList = new ArrayList<EChartPatient>();
        if (jsonObject != null) {
            LogAdapter.debug("getActivePatientList " + jsonObject);
            // The org.json reply is turned back into text so Gson can read it into
            // ActivePatientListResponse.
            ActivePatientListResponse patientListResponse = gson.fromJson(jsonObject.toString(), ActivePatientListResponse.class);
            com.fenranex.aconyx.mcf.assignment.activePatientList.response.MessageBody m_msgBody = patientListResponse.getMessageBody();
            if (m_msgBody != null) {
                List<ActivePatient> pList = m_msgBody.getActivePatients();
                if (pList == null) {
                    LogAdapter.debug(TAG, "getActivePatientList: No Active Patient Found");
                } else {
                    // Copies fields one to one in list order; the last name is set here, while
                    // favourite, flag, group and workflow fields stay unset. The device flag comes
                    // from getVisiDeviceFlag.
                    for (ActivePatient activePatient: pList) {
                        EChartPatient patientItem = new EChartPatient();
                        patientItem.setPatientId(activePatient.getPatientId());
                        patientItem.setLastName(activePatient.getLastName());
                        patientItem.setFirstName(activePatient.getFirstName());
                        patientItem.setGender(activePatient.getPatientGender());
                        patientItem.setAge(activePatient.getPatientAge());
                        patientItem.setMaritalStatus(activePatient.getMaritalStatus());
                        patientItem.setAddress(activePatient.getPatientAddress());
                        patientItem.setPatientMRN(activePatient.getPatientMrn());
                        patientItem.setRoomLocationName(activePatient.getRoomLocationName());
                        patientItem.setRoomLocation(activePatient.getRoomLocation());
                        patientItem.setRoomId(activePatient.getRoomId());
                        patientItem.setBedId(activePatient.getBedId());

                        patientItem.setPatientAvatarLUT(activePatient.getPatientAvatarLastUpdatedTime());
                        patientItem.setConfidential(activePatient.getConfidential());
                        patientItem.setDeviceFlag(activePatient.getVisiDeviceFlag());
                        patientList.add(patientItem);
                    }
                }
            }
        }
        return patientList;
    }

    /* PATIENT NOTES FOR MONITOR */
    @Nullable
    public MoniterNotesListResponse getMoniterNotesList(String mPatientId, String mReserved/*not required*/, String mSessionId, String mAccountNo, String mMessageFrom) throws NetworkException, IOException {
        // Requests notes for one patient with message-type get-patient-notes. A NetworkException
        // is logged and gives null, as does no reply; a reply is mapped straight into
        // MoniterNotesListResponse with no type or status check.
        JSONObject jsonObject = null;
        Gson gson;
        MonitorNotesRequest monitorNotesRequest = new MonitorNotesRequest();
        com.fenranex.aconyx.mc.view.feature_monitor.request.MessageBody messageBody =
            new com.fenranex.aconyx.mc.view.feature_monitor.request.MessageBody();
        messageBody.setPatientId(mPatientId);
        // One clock reading serves as message id, timestamp and expiry date alike: a reading of 42
        // gives id '42', timestamp 42 and expiry 42. Two calls in the same millisecond therefore
        // share a message id.
        long timeId = System.currentTimeMillis();
        monitorNotesRequest.setMessageBody(messageBody);
        monitorNotesRequest.setSessionId(mSessionId);
        monitorNotesRequest.setAccountNo(mAccountNo);
        monitorNotesRequest.setMessageFrom(mMessageFrom);
        monitorNotesRequest.setMessageId(timeId + "");
        monitorNotesRequest.setMessageTimestamp(timeId);
        monitorNotesRequest.setMessageExpiryDate(timeId);
        monitorNotesRequest.setMessageType("get-patient-notes");

        gson = new GsonBuilder().registerTypeAdapterFactory(
            new McfUtil.NullToEmptyStringAdapterFactory<>()).create();
        JsonElement jsonElement = gson.toJsonTree(monitorNotesRequest);
        MoniterNotesListResponse moniterNotesListResponse = null;
        try {
            LogAdapter.debug(TAG, "getMoniterNotesListRequest: " + jsonElement.getAsJsonObject());
            jsonObject = mNetworkAdapter.executeGSONRequest(mServer, jsonElement.getAsJsonObject(), REQUEST_TIMEOUT);
        } catch (NetworkException io) {
            LogAdapter.debug(TAG, "getMoniterNotesList: " + io);
        }
        if (jsonObject != null) {
            LogAdapter.debug("getMoniterNotesList response: "+ jsonObject.toString());
            moniterNotesListResponse = gson.fromJson(jsonObject.toString(), MoniterNotesListResponse.class);
        }
        return moniterNotesListResponse;
    }

    /**
     * Same flow as getMoniterNotesList but sends message-type send-patient-notes and puts
     * mPatNotes in the message body; returns null on network failure or no reply, otherwise the
     * reply parsed into MoniterNotesAddResponse.
     */
    @Nullable
    public MoniterNotesAddResponse addMonitorNotesRequest(String mPatientId, String mReserved/*not required*/, String mSessionId, String mAccountNo, String mMessageFrom, String mPatNotes) throws NetworkException, IOException {
        JSONObject jsonObject = null;
        Gson gson;
        MonitorNotesRequest monitorNotesRequest = new MonitorNotesRequest();
        com.fenranex.aconyx.mc.view.feature_monitor.request.MessageBody messageBody =
            new com.fenranex.aconyx.mc.view.feature_monitor.request.MessageBody();
        messageBody.setPatientId(mPatientId);
        messageBody.setNotes(mPatNotes);
        long timeId = System.currentTimeMillis();
        monitorNotesRequest.setMessageBody(messageBody);
        monitorNotesRequest.setSessionId(mSessionId);
        monitorNotesRequest.setAccountNo(mAccountNo);
        monitorNotesRequest.setMessageFrom(mMessageFrom);
        monitorNotesRequest.setMessageId(timeId + "");
        monitorNotesRequest.setMessageTimestamp(timeId);
        monitorNotesRequest.setMessageExpiryDate(timeId);
        monitorNotesRequest.setMessageType("send-patient-notes");

        gson = new GsonBuilder().registerTypeAdapterFactory(
            new McfUtil.NullToEmptyStringAdapterFactory<>()).create();
        JsonElement jsonElement = gson.toJsonTree(monitorNotesRequest);
        MoniterNotesAddResponse moniterNotesAddResponse = null;
        try {
            LogAdapter.debug(TAG,"addMonitorNotesRequest: "+jsonElement.getAsJsonObject());
            jsonObject = mNetworkAdapter.executeGSONRequest(mServer, jsonElement.getAsJsonObject(), REQUEST_TIMEOUT);
        } catch (NetworkException io) {
            LogAdapter.debug(TAG, "addMonitorNotesRequest: " + io);
        }
        if (jsonObject != null) {
            LogAdapter.debug("addMonitorNotesRequest response: "+ jsonObject.toString());
            // Parsed with the same Gson used to build the request, so the reply passes through the
            // same adapter factory.
            moniterNotesAddResponse = gson.fromJson(jsonObject.toString(), MoniterNotesAddResponse.class);
        }
        return moniterNotesAddResponse;
    }
}
