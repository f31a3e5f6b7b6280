/*
 * Sends telemedicine requests to one server as JSON and turns the JSON replies into strings or
 * model objects. Each public call builds its request through TeleMedicineRequests with the stored
 * account and user, logs it, posts it via a shared NetworkAdapter with a 20 second request
 * timeout, and hands a non-null reply to a matching process method. Typed replies throw
 * TeleMedicineException on a non-success status. Common replies return the status-reason text
 * instead. Both kinds return null when the message type differs or parsing fails. A single shared
 * instance is kept until clearInstance.
 */
package com.fenranex.aconyx.mcf.telemedicine;

import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.ContactLabel;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeleMedicineAdapter {
	/**
	 * Error code set on every TeleMedicineException this class throws for a non-success server
	 * status.
	 */
	public static final int ERROR_SERVER_REQUEST_FAIL = 111;

	/**
	 * Passed to the NetworkAdapter constructor; REQUEST_TIMEOUT goes with each individual request.
	 */
	private final static int CONNECTION_TIMEOUT = 5000; // 5 seconds
	private final static int REQUEST_TIMEOUT = 20000; // 20 seconds

	private final NetworkAdapter mNetworkAdapter;

	/**
	 * Fixed per instance: the server endpoint, plus the account and user sent with every request.
	 */
	private String mServer = null;
	private String mAccountNo = null;
	private String mAppUser = null;

	/**
	 * Shared instance; its server, account and user are fixed by the first getInstance call that
	 * creates it.
	 */
	private static TeleMedicineAdapter sTeleMedicineAdapterInstance = null;

	private TeleMedicineAdapter(String server, String accountNo,
			String appUser) {
		mServer = server;
		mAccountNo = accountNo;
		mAppUser = appUser;
		mNetworkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
	}

	/**
	 * The arguments only matter on the first call after start-up or after clearInstance. Later
	 * calls return the existing instance unchanged, even when they pass a different server or
	 * user.
	 */
	public synchronized static TeleMedicineAdapter getInstance(String server,
			String accountNo, String appUser) {
		if (sTeleMedicineAdapterInstance == null) {
			sTeleMedicineAdapterInstance = new TeleMedicineAdapter(server,
					accountNo, appUser);
		}
		return sTeleMedicineAdapterInstance;
	}

	/**
	 * The next getInstance call builds a new adapter with new settings; references already handed
	 * out keep working with the old ones.
	 */
	public synchronized static void clearInstance() {
		sTeleMedicineAdapterInstance = null;
	}

	/**
	 * Returns "success", the server's status-reason on failure, or null when the reply is missing,
	 * is not a Common-Response, or is malformed.
	 */
	public String changeTelemedicineStatus(String virtualVisitId, String virtualVisitAction,
										   String createdTs, String lastModifiedTs)
			throws NetworkException, IOException, TeleMedicineException {
		JSONObject jsonChangeStatusRequest = TeleMedicineRequests
				.getTMStatusChangeJSONRequest(mAccountNo, mAppUser,
						virtualVisitId, virtualVisitAction, createdTs, lastModifiedTs);
		LogAdapter.debug("Change TeleMedicine status request: "
				+ jsonChangeStatusRequest.toString());

		// A null reply skips parsing and the method returns null; network and IO failures
		// propagate as exceptions.
		JSONObject jsonChangeStatusResponse = mNetworkAdapter
				.executeJSONRequest(mServer, jsonChangeStatusRequest,
						REQUEST_TIMEOUT);
		if (jsonChangeStatusResponse != null) {
			LogAdapter.debug("Change TeleMedicine status response: "
					+ jsonChangeStatusResponse.toString());
			return processCommonJSONResponse(jsonChangeStatusResponse);
		}
		return null;
	}

	/**
	 * Returns the physicians found, or null when the reply is missing, has another message type,
	 * or lacks message-type; a non-success status throws TeleMedicineException.
	 */
	public ArrayList<Address> searchTMPhysician(String searchString, TeleMedicineFilter filter)
			throws NetworkException, IOException, TeleMedicineException {
		JSONObject jsonTMPhysicianRequest = TeleMedicineRequests.getTeleMedicinePhysicianJSONRequest(mAccountNo, mAppUser,
				searchString, filter);
		LogAdapter.debug("TeleMedicine Physician request: " + jsonTMPhysicianRequest.toString());

		JSONObject jsonTMPhysicianResponse = mNetworkAdapter.executeJSONRequest(mServer,
				jsonTMPhysicianRequest, REQUEST_TIMEOUT);
		if (jsonTMPhysicianResponse != null) {
			LogAdapter.debug("TeleMedicine Physician response: " + jsonTMPhysicianResponse.toString());
			return processSearchTMPhysicianResponse(jsonTMPhysicianResponse);
		}
		return null;
	}

	private ArrayList<Address> processSearchTMPhysicianResponse(
			JSONObject jsonPhysicianResponse) throws TeleMedicineException {

		try {
			// getString throws JSONException when message-type is absent, and the catch below
			// turns that into a null result.
			String msgType = jsonPhysicianResponse.getString("message-type");
			if (msgType != null
					&& msgType
					.equals("search-telemedicine-physician-response")) {
				String status = jsonPhysicianResponse.getJSONObject(
						"message-body").optString("status");
				// optString yields an empty string for a missing status, so a reply without a
				// status counts as a failure, with a reason that may also be empty.
				if (!status.equals("success")) {
					String failReason = jsonPhysicianResponse.getJSONObject(
							"message-body").optString("status-reason");
					throw new TeleMedicineException(
							ERROR_SERVER_REQUEST_FAIL, failReason);
				}
				return getTMPhysicianListFromJSONResponse(jsonPhysicianResponse);
			}
		} catch (JSONException e) {
			LogAdapter.trace("processPhysicianServerAddressResponse", e);
		}

		return null;
	}

	/**
	 * Builds one Address per physician-detail entry. If message-body or the array is missing, or
	 * an entry is not an object, the JSONException is logged and the entries parsed so far are
	 * returned; for example, 2 of 3 come back when the third entry fails.
	 */
	private ArrayList<Address> getTMPhysicianListFromJSONResponse(
			JSONObject jsonPhysicianResponse) {
		ArrayList<Address> psyList = new ArrayList<Address>();
		try {
			JSONObject msgBodyObj = jsonPhysicianResponse
					.getJSONObject("message-body");
			JSONArray physicianList = msgBodyObj
					.getJSONArray("physician-detail");
			for (int i = 0; i < physicianList.length(); i++) {
				Address address = getTMPhysician(physicianList.getJSONObject(i));
				psyList.add(address);
			}

		} catch (JSONException e) {
			LogAdapter.trace("processPhysicianServerAddressResponse", e);
		}

		return psyList;
	}

	/**
	 * Maps one physician JSON object onto an Address; every field uses opt*, so a missing key
	 * gives an empty string or 0 instead of an error.
	 */
	private Address getTMPhysician(JSONObject jsonAddObject) {
		ContactLabel label;

		if (null == jsonAddObject) {
			return null;
		}

		JSONArray labelArray;
		JSONObject labelObj;
		ArrayList<ContactLabel> labelList = new ArrayList<ContactLabel>();
		// Labels are optional: with no label-list, the address gets an empty label list.
		labelArray = jsonAddObject.optJSONArray("label-list");

		if (labelArray != null) {
			for (int index = 0; index < labelArray.length(); index++) {
				labelObj = labelArray.optJSONObject(index);
				// label-name, label-id and label-color-id default to an empty string or 0 when
				// absent.
				label = new ContactLabel(labelObj.optString("label-name"),
						labelObj.optInt("label-id"),
						labelObj.optInt("label-color-id"));
				labelList.add(label);
			}
		}

		Address address = new Address();
		address.setUserId(jsonAddObject.optString("user-name"));
		address.setTitle(jsonAddObject.optString("title"));
		address.setFirstName(jsonAddObject.optString("first-name"));
		address.setLastName(jsonAddObject.optString("last-name"));
		address.setDepartment(jsonAddObject.optString("department"));
		address.setPractice(jsonAddObject.optString("practice"));
		address.setRole(jsonAddObject.optString("role"));
		address.setLocation(jsonAddObject.optString("location"));
		// mc-status, sip-status and on-call-status are read as integers; any that are absent read
		// as 0.
		address.setMCStatus(jsonAddObject.optInt("mc-status"));
		address.setSipStatus(jsonAddObject.optInt("sip-status"));
		address.setOnCallStatus(jsonAddObject.optInt("on-call-status"));
		address.setBusyStatusReason(jsonAddObject.optString("user-status-reason"));
		address.setCoverUserId(jsonAddObject.optString("cover"));
		address.setPhoneNumber(jsonAddObject.optString("phone-number"));
		address.setHospitalName(jsonAddObject.optString("hospital-name"));
		// optLong gives 0 when avatar-last-updated-time is absent.
		address.setAvtarLastUpdatedTime(jsonAddObject.optLong("avatar-last-updated-time"));
		address.setSpeciality(jsonAddObject.optString("specialty"));
		address.setGender(jsonAddObject.optString("gender"));
		address.setLanguage(jsonAddObject.optString("language"));
		address.setLabelList(labelList);

		return address;
	}

	/**
	 * Same result contract as changeTelemedicineStatus: "success", a reason string, or null.
	 */
	public String createVideoVisitSession(String createdBy, VideoVisitSession vvSession)
			throws NetworkException, IOException, TeleMedicineException {
		JSONObject jsonCreateVVSessionRequest = TeleMedicineRequests
				.getCreateVVSessionJSONRequest(mAccountNo, mAppUser,
						createdBy, vvSession);
		LogAdapter.debug("Create Video Visit Session request: "
				+ jsonCreateVVSessionRequest.toString());

		JSONObject jsonCreateVVSessionResponse = mNetworkAdapter
				.executeJSONRequest(mServer, jsonCreateVVSessionRequest,
						REQUEST_TIMEOUT);
		if (jsonCreateVVSessionResponse != null) {
			LogAdapter.debug("Create Video Visit Session response: "
					+ jsonCreateVVSessionResponse.toString());
			return processCommonJSONResponse(jsonCreateVVSessionResponse);
		}
		return null;
	}

	/**
	 * Returns the session, or null for a missing, mismatched or malformed reply; a non-success
	 * status throws TeleMedicineException.
	 */
	public VideoVisitSession getVideoVisitSession(String sessionId, String createdBy)
			throws NetworkException, IOException, TeleMedicineException {
		JSONObject jsonGetVVSessionRequest = TeleMedicineRequests.getVVSessionJSONRequest(mAccountNo, mAppUser,
				sessionId, createdBy);
		LogAdapter.debug("Get Video Visit Session request: " + jsonGetVVSessionRequest.toString());

		JSONObject jsonGetVVSessionResponse = mNetworkAdapter.executeJSONRequest(mServer,
				jsonGetVVSessionRequest, REQUEST_TIMEOUT);
		if (jsonGetVVSessionResponse != null) {
			LogAdapter.debug("Get Video Visit Session response: " + jsonGetVVSessionResponse.toString());
			return processVVSessionJSONResponse(jsonGetVVSessionResponse);
		}
		return null;
	}

	private VideoVisitSession processVVSessionJSONResponse(
			JSONObject jsonVVSessionResponse) throws TeleMedicineException {
		try {
			String msgType = jsonVVSessionResponse.getString("message-type");
			if (msgType != null
					&& msgType
					.equals("get-virtual-visit-session-response")) {
				String status = jsonVVSessionResponse.getJSONObject(
						"message-body").optString("status");
				if (!status.equals("success")) {
					String failReason = jsonVVSessionResponse.getJSONObject(
							"message-body").optString("status-reason");
					throw new TeleMedicineException(
							ERROR_SERVER_REQUEST_FAIL, failReason);
				}
				return getVVSessionFromJSONResponse(jsonVVSessionResponse);
			}
		} catch (JSONException e) {
			LogAdapter.trace("processGetVVSessionResponse", e);
		}

		return null;
	}

	/**
	 * Reads the patient and session fields from the top level of the response object rather than
	 * from message-body. Missing keys become empty strings. The session's created-on value is
	 * taken from the notes key, and last-modified is always empty.
	 */
	private VideoVisitSession getVVSessionFromJSONResponse(
			JSONObject jsonVVSessionResponse) {
		String virtualVisitId, createdBy, createdOn, lastModifiedOn;
		TeleMedicine vvMedicine;

		if (null == jsonVVSessionResponse) {
			return null;
		}

		vvMedicine = new TeleMedicine(jsonVVSessionResponse.optString("patient-name"),
				jsonVVSessionResponse.optString("patient-age"),
				jsonVVSessionResponse.optString("patient-gender"),
				jsonVVSessionResponse.optString("complain"),
				jsonVVSessionResponse.optString("vital-temp"),
				jsonVVSessionResponse.optString("vital-hr"),
				jsonVVSessionResponse.optString("vital-bp"),
				jsonVVSessionResponse.optString("vital-ht"),
				jsonVVSessionResponse.optString("vital-wt"));

		virtualVisitId = jsonVVSessionResponse.optString("virtual-visit-id");
		createdBy = jsonVVSessionResponse.optString("created-by");
		createdOn = jsonVVSessionResponse.optString("notes");
		lastModifiedOn = "";
		return new VideoVisitSession(virtualVisitId, createdBy, createdOn, lastModifiedOn, vvMedicine);
	}

	/**
	 * Posts notes for a session and follows the same result contract as changeTelemedicineStatus.
	 */
	public String sendNotesToVvSession
			(String sessionId, String createdBy, String notes, String lastModifiedOn)
			throws NetworkException, IOException, TeleMedicineException {
		JSONObject jsonSendNotesToVVSessionRequest = TeleMedicineRequests
				.getSendNotesToVVSessionJSONRequest(mAccountNo, mAppUser,
						sessionId, createdBy, notes, lastModifiedOn);
		LogAdapter.debug("Send Notes to VVSession request: "
				+ jsonSendNotesToVVSessionRequest.toString());

		JSONObject jsonSendNotesToVVSessionResponse = mNetworkAdapter
				.executeJSONRequest(mServer,
						jsonSendNotesToVVSessionRequest, REQUEST_TIMEOUT);
		if (jsonSendNotesToVVSessionResponse != null) {
			LogAdapter.debug("Send Notes to VVSession response: "
					+ jsonSendNotesToVVSessionResponse.toString());
			return processCommonJSONResponse(jsonSendNotesToVVSessionResponse);
		}
		return null;
	}

	/**
	 * Returns the session's notes, or null for a missing, mismatched or malformed reply; a
	 * non-success status throws TeleMedicineException.
	 */
	public VideoVisitSessionNotes getVVSessionNotes(String sessionId,
			  String createdBy, String lastModifiedBy)
			throws NetworkException, IOException, TeleMedicineException {
		JSONObject jsonGetVVSessionNoteRequest = TeleMedicineRequests
				.getVVSessionNoteJSONRequest(mAccountNo, mAppUser,
						sessionId, createdBy, lastModifiedBy);
		LogAdapter.debug("Get VV Session Note request: "
				+ jsonGetVVSessionNoteRequest.toString());

		JSONObject jsonGetVVSessionNoteResponse = mNetworkAdapter
				.executeJSONRequest(mServer, jsonGetVVSessionNoteRequest,
						REQUEST_TIMEOUT);
		if (jsonGetVVSessionNoteResponse != null) {
			LogAdapter.debug("Get VV Session Note response: "
					+ jsonGetVVSessionNoteResponse.toString());
			return processgetVVSessionNotesResponse(jsonGetVVSessionNoteResponse);
		}
		return null;
	}

	private VideoVisitSessionNotes processgetVVSessionNotesResponse(
			JSONObject jsonGetVVSessionNoteResponse) throws TeleMedicineException {
		try {
			String msgType = jsonGetVVSessionNoteResponse
					.getString("message-type");
			if (msgType != null
					&& msgType
					.equals("get-virtual-visit-notes-response")) {
				String status = jsonGetVVSessionNoteResponse.getJSONObject(
						"message-body").optString("status");
				if (!status.equals("success")) {
					String failReason = jsonGetVVSessionNoteResponse
							.getJSONObject("message-body").optString(
									"status-reason");
					throw new TeleMedicineException(
							ERROR_SERVER_REQUEST_FAIL, failReason);
				}
				return getNoteListFromJSONResponse(jsonGetVVSessionNoteResponse);
			}
		} catch (JSONException e) {
			LogAdapter.trace("processSearchServerAddressResponse", e);
		}
		return null;
	}

	/**
	 * Unlike the physician parser, any JSONException here propagates, so one bad note entry makes
	 * the caller return null instead of a partial list.
	 */
	private VideoVisitSessionNotes getNoteListFromJSONResponse(
			JSONObject jsonSearchResponse) throws JSONException {
		JSONObject noteObj;

		if (null == jsonSearchResponse) {
			return null;
		}

		ArrayList<TeleMedicineNote> noteList = new ArrayList<TeleMedicineNote>();
		JSONObject msgBodyObj = jsonSearchResponse
				.getJSONObject("message-body");

		JSONArray noteArray = msgBodyObj.getJSONArray("notes");
		for (int i = 0; i < noteArray.length(); i++) {
			noteObj = noteArray.getJSONObject(i);
			TeleMedicineNote note = new TeleMedicineNote(noteObj.optString("note-id"),
					noteObj.optString("note"));
			noteList.add(note);
		}

		// The session id comes from message-body, not from the sessionId sent in the request.
		return new VideoVisitSessionNotes
				(msgBodyObj.optString("virtual-visit-id"), noteList);
	}

	/**
	 * Declares no TeleMedicineException because the common reply path never throws one; it returns
	 * "success", a reason, or null.
	 */
	public String closeVvSession(String sessionId, String createdBy)
			throws NetworkException, IOException {
		JSONObject jsonCloseVVsessionRequest = TeleMedicineRequests.getCloseVVSessionJSONRequest(mAccountNo, mAppUser,
				sessionId, createdBy);
		LogAdapter.debug("Close VVSession request: " + jsonCloseVVsessionRequest.toString());

		JSONObject jsonCloseVVsessionResponse = mNetworkAdapter.executeJSONRequest(mServer,
				jsonCloseVVsessionRequest, REQUEST_TIMEOUT);
		if (jsonCloseVVsessionResponse != null) {
			LogAdapter.debug("Close VVSession response: " + jsonCloseVVsessionResponse.toString());
			return processCommonJSONResponse(jsonCloseVVsessionResponse);
		}

		return null;
	}

	/**
	 * Shared by the status, create, notes and close calls. status is read with getString, so a
	 * missing status throws and yields null. Any value other than success returns status-reason,
	 * which may be empty. Callers therefore compare the result with "success" to tell the outcomes
	 * apart.
	 */
	private String processCommonJSONResponse(JSONObject jsonResponse) {
		try {
			String msgType = jsonResponse.getString("message-type");
			if (msgType != null
					&& msgType
							.equals("Common-Response")) {
				String status = jsonResponse.getJSONObject("message-body")
						.getString("status");
				if (status != null && status.equals("success")) {
					return status;
				} else {
					return jsonResponse.getJSONObject("message-body")
							.optString("status-reason");
				}
			}
		} catch (JSONException e) {
			LogAdapter.trace("processCommonJSONResponse", e);
		}
		return null;
	}
}
