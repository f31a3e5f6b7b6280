/*
 * Sends on-call schedule requests to one server and turns the JSON replies into model objects.
 * Each public call builds its request with OnCallScheduleRequests from the stored account number
 * and app user, logs it, sends it through the shared NetworkAdapter with REQUEST_TIMEOUT, and
 * returns null when no reply object comes back. Replies are checked for the expected message-type
 * and a "success" status before parsing: schedule lists become OnCallSchedule objects, pending
 * switches become OnCallPendingSchedule objects with an Address, and the switch, cancel and
 * acknowledge calls share processCommonJSONResponse. One process-wide instance keeps the server
 * and user details until clearInstance is called.
 */
package com.fenranex.aconyx.mcf.oncall;

import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.addressbook.ContactLabel;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnCallScheduleAdapter {

	/**
	 * The process-wide instance, created on the first getInstance call and dropped by
	 * clearInstance.
	 */
	private static OnCallScheduleAdapter sOnCallScheduleAdapterInstance = null;
	public static final int ERROR_SERVER_REQUEST_FAIL      = 111;
	/**
	 * 5 * 1000 = 5000, handed once to the NetworkAdapter constructor.
	 */
	private static final int CONNECTION_TIMEOUT            = 5 * 1000;
	/**
	 * 20 * 1000 = 20000, passed with every executeJSONRequest call.
	 */
	private static final int REQUEST_TIMEOUT               = 20 * 1000;
	/**
	 * Sent as message-from in every request envelope.
	 */
	private String mAppUser                                = null;
	private String mAccountNo                              = null;
	/**
	 * Target passed to executeJSONRequest on every call.
	 */
	private String mServer                                 = null;
	/**
	 * Built once in the constructor and reused by every request this instance makes.
	 */
	private final NetworkAdapter mNetworkAdapter;

	private OnCallScheduleAdapter(String server, String accountNO, String appuser) {
		this.mServer = server;
		this.mAccountNo = accountNO;
		this.mAppUser = appuser;
		this.mNetworkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
	}

	/**
	 * The arguments count only when no instance exists yet; later calls return the existing one
	 * unchanged. To change the server, account or user, call clearInstance first. The method is
	 * synchronized, so two concurrent first calls cannot create two instances.
	 */
	public static synchronized OnCallScheduleAdapter getInstance(String server, String accountNo, String appuser) {
		if (sOnCallScheduleAdapterInstance == null) {
			sOnCallScheduleAdapterInstance = new OnCallScheduleAdapter(server, accountNo, appuser);
		}

		return sOnCallScheduleAdapterInstance;
	} 

	/**
	 * The next getInstance builds a fresh instance with its own NetworkAdapter; callers still
	 * holding the old reference keep using it.
	 */
	public static synchronized void clearInstance() {
		sOnCallScheduleAdapterInstance = null;
	}
	
	/**
	 * Asks for the schedules between the two timestamps with the count flag off. Returns null when
	 * the network call yields no object, an empty list when the reply is not a successful
	 * get-oncall-schedule-response, and otherwise the parsed entries.
	 */
	public ArrayList<OnCallSchedule> getOnCallSchedules(String sessionID, long rangeStartTimestamp, long rangeEndTimestamp) 
			throws NetworkException, IOException, OnCallScheduleException {
		JSONObject request = OnCallScheduleRequests.getOnCallScheduleJSONRequest(mAccountNo, mAppUser, sessionID, rangeStartTimestamp, rangeEndTimestamp, false);
		LogAdapter.debug("get OnCallSchedule request: " + request.toString());
		JSONObject response = mNetworkAdapter.executeJSONRequest(mServer, request, REQUEST_TIMEOUT);
		if (response != null) {
			String result = response.toString();
			LogAdapter.debug("get OnCallSchedule response: " + result);
			return processOCScheduleResponse(response);
		} else {
			return null;
		}
	}
	
	/**
	 * Sends the same request as getOnCallSchedules with the count flag set, which adds
	 * schedule-count "1" to the body. The reply comes back as a map instead of schedule objects,
	 * or as null.
	 */
	public Map<String, Object> getOnCallScheduleCount(String sessionID, long rangeStartTimestamp, long rangeEndTimestamp) 
			throws NetworkException, IOException, OnCallScheduleException {
		JSONObject request = OnCallScheduleRequests.getOnCallScheduleJSONRequest(mAccountNo, mAppUser, sessionID, rangeStartTimestamp, rangeEndTimestamp, true);
		LogAdapter.debug("getOnCallScheduleCount request: " + request.toString());
		JSONObject response = mNetworkAdapter.executeJSONRequest(mServer, request, REQUEST_TIMEOUT);
		if (response != null) {
			String result = response.toString();
			LogAdapter.debug("getOnCallScheduleCount response: " + result);
			return processOCScheduleCountResponse(response);
		} else {
			return null;
		}
	}
	
	
	/**
	 * Starting from an empty list makes a wrong message-type, a non-success status, or a missing
	 * message-type key (getString throws and the catch below handles it) all return an empty list
	 * instead of null.
	 */
	private ArrayList<OnCallSchedule> processOCScheduleResponse(JSONObject response) 
			throws OnCallScheduleException {
		ArrayList<OnCallSchedule> ocScheduleList = new ArrayList<OnCallSchedule>();
		try {
			String messageType = response.getString("message-type");
			if (messageType != null && messageType.equals("get-oncall-schedule-response")) {
				JSONObject messageBody = response.getJSONObject("message-body");
				// optString gives an empty string when status is absent, and that fails the
				// success check.
				String statusStr = messageBody.optString("status");
				if (statusStr != null && statusStr.equals("success")) {
					ocScheduleList = getOCScheduleListFromJSONResponse(response);
				}
			}
		} catch (JSONException e) {
			LogAdapter.trace("processOCScheduleResponse", e);
		} 

		return ocScheduleList;
	}
	
	/**
	 * Unlike the list variant, every failure path here returns null, including a JSON error.
	 */
	private Map<String, Object> processOCScheduleCountResponse(JSONObject response) 
			throws OnCallScheduleException {
		try {
			String messageType = response.getString("message-type");
			if (messageType != null && messageType.equals("get-oncall-schedule-response")) {
				JSONObject messageBody = response.getJSONObject("message-body");
				String statusStr = messageBody.optString("status");
				if (statusStr != null && statusStr.equals("success")) {
					return getOCScheduleCountListFromJSONResponse(response);
				}
			}
		} catch (JSONException e) {
			LogAdapter.trace("processOCScheduleResponse", e);
		} 

		return null;
	} 

	/**
	 * Reads message-body.oncall-schedules one element at a time. If an element is not a JSON
	 * object, getJSONObject throws and the loop stops, but entries added before that are still
	 * returned; a missing array gives an empty list.
	 */
	private ArrayList<OnCallSchedule> getOCScheduleListFromJSONResponse(JSONObject response) {

		ArrayList<OnCallSchedule> onCallScheduleList = new ArrayList<OnCallSchedule>();
		try {
			JSONObject jresponse = response.getJSONObject("message-body");
			JSONArray jOnCallScheduleList = jresponse.getJSONArray("oncall-schedules");
			for (int i = 0; i < jOnCallScheduleList.length(); i++) {
				OnCallSchedule addr = getOCSchedule(jOnCallScheduleList.getJSONObject(i));
				onCallScheduleList.add(addr);
			}
		} catch (JSONException e) {
			LogAdapter.trace("processOCScheduleListResponse", e);
		}

		return onCallScheduleList;
	} 
	
	/**
	 * Only the first element of message-body.schedule-count is used, and an empty array returns
	 * null. For example, [{"total":4,"pending":1}] becomes a map of total→4 and pending→1.
	 */
	private Map<String, Object> getOCScheduleCountListFromJSONResponse(JSONObject response) {

		try {
			JSONObject jresponse = response.getJSONObject("message-body");
			JSONArray jOnCallScheduleList = jresponse.getJSONArray("schedule-count");
			if(jOnCallScheduleList != null && jOnCallScheduleList.length() > 0) {
				return convertJsonToMap(jOnCallScheduleList.getJSONObject(0));
			}
		} catch (JSONException e) {
			LogAdapter.trace("getOCScheduleCountListFromJSONResponse", e);
		}

		return null;
	} 
	
	
	/**
	 * Copies every key into a new HashMap and converts each value with fromJson, so nested objects
	 * become nested maps. For example, {"a":1,"b":{"c":null}} gives a→1 and b→{c→null}.
	 */
	public static Map<String, Object> convertJsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys  = json.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            map.put(key, fromJson(value));
        }
        return map;
    }

    /**
     * JSONObject.NULL becomes Java null and nested objects recurse. Arrays and plain values are
     * returned as they are, so a JSONArray inside the map stays a JSONArray.
     */
    private static Object fromJson(Object json) throws JSONException {
        if(json == JSONObject.NULL) {
            return null;
        } else if(json instanceof JSONObject)  {
            return convertJsonToMap((JSONObject)json);
        }  else {
            return json;
        }
    }
	
	/**
	 * Missing keys take the org.json defaults: an empty string for text fields and 0 for times and
	 * switch status. An entry without schedule-start therefore gets a start of 0.
	 */
	private OnCallSchedule getOCSchedule(JSONObject ja) {
		if (ja == null) {
			return null;
		}

		OnCallSchedule ocScheduleEntry = new OnCallSchedule();				

		ocScheduleEntry.setScheduleId(ja.optString("schedule-id"));
		ocScheduleEntry.setShiftId(ja.optString("shift-id"));
		ocScheduleEntry.setShiftName(ja.optString("shift-name"));
		ocScheduleEntry.setScheduleStart(ja.optLong("schedule-start"));
		ocScheduleEntry.setScheduleEnd(ja.optLong("schedule-end"));
		ocScheduleEntry.setSwitchStatus(ja.optInt("switch-status"));

		return ocScheduleEntry;
	}
	
	/**
	 * Asks to switch the given schedule with userId, which is sent as switch-with. Returns
	 * "success", the server's status-reason, or null when there is no reply or the reply is not a
	 * Common-Response.
	 */
	public String switchScheduleRequest(String sessionID, String ocScheduleID, String userId) 
			throws NetworkException, IOException, OnCallScheduleException {
		JSONObject request = OnCallScheduleRequests.getSwitchScheduleJSONRequest(mAccountNo, mAppUser, sessionID, ocScheduleID, userId);
		LogAdapter.debug("OC Switch schedule request: " + request.toString());
		JSONObject response = mNetworkAdapter.executeJSONRequest(mServer, request, REQUEST_TIMEOUT);
		if (response != null) {
			String result = response.toString();
			LogAdapter.debug("OC Switch schedule response: " + result);
			return processCommonJSONResponse(response);
		} else {
			return null;
		}
	}
	
	/**
	 * Answers a switch: userId goes out as respond-to, responseStatus as switch-response, and
	 * switchScheduleStart as a string schedule-start. The result follows
	 * processCommonJSONResponse.
	 */
	public String switchScheduleResponse(String sessionID, String ocScheduleID, String userId, int responseStatus, long switchScheduleStart) 
			throws NetworkException, IOException, OnCallScheduleException {
		JSONObject request = OnCallScheduleRequests.getSwitchScheduleResponseJSONRequest(mAccountNo, mAppUser, sessionID, ocScheduleID, userId, responseStatus, switchScheduleStart);
		LogAdapter.debug("OC Switch schedule response request: " + request.toString());
		JSONObject response = mNetworkAdapter.executeJSONRequest(mServer, request, REQUEST_TIMEOUT);
		if (response != null) {
			String result = response.toString();
			LogAdapter.debug("OC Switch schedule response response: " + result);
			return processCommonJSONResponse(response);			
		} else {
			return null;
		}
	}
	
	/**
	 * Cancels a switch on the given schedule, with the same result rules as switchScheduleRequest.
	 */
	public String cancelScheduleRequest(String sessionID, String ocScheduleID) 
			throws NetworkException, IOException, OnCallScheduleException {
		JSONObject request = OnCallScheduleRequests.getCancelScheduleJSONRequest(mAccountNo, mAppUser, sessionID, ocScheduleID);
		LogAdapter.debug("OC Cancel schedule request: " + request.toString());
		JSONObject response = mNetworkAdapter.executeJSONRequest(mServer, request, REQUEST_TIMEOUT);
		if (response != null) {
			String result = response.toString();
			LogAdapter.debug("OC Cancel schedule response: " + result);
			return processCommonJSONResponse(response);			
		} else {
			return null;
		}
	}
	
	/**
	 * Acknowledges a switch outcome, sending responseStatus as switch-response; the result rules
	 * match the other common calls.
	 */
	public String ackSwitchScheduleResponse(String sessionID, String ocScheduleID, int responseStatus) 
			throws NetworkException, IOException, OnCallScheduleException {
		JSONObject request = OnCallScheduleRequests.getAckSwitchScheduleStatusJSONRequest(mAccountNo, mAppUser, sessionID, ocScheduleID, responseStatus);
		LogAdapter.debug("OC Acknowledge switch schedule status request: " + request.toString());
		JSONObject response = mNetworkAdapter.executeJSONRequest(mServer, request, REQUEST_TIMEOUT);
		if (response != null) {
			String result = response.toString();
			LogAdapter.debug("OC Acknowledge switch schedule status response: " + result);
			return processCommonJSONResponse(response);			
		} else {
			return null;
		}
	}	
	
	/**
	 * Fetches incoming switch requests. The request body is empty, and the reply goes through
	 * processPendingScheduleFromResponse.
	 */
	public ArrayList<OnCallPendingSchedule> getIncomingSwitchSchedule(String sessionID) throws NetworkException, IOException, OnCallScheduleException {
		JSONObject request = OnCallScheduleRequests.geIncomingSwitchScheduleJSONRequest(mAccountNo, mAppUser, sessionID);
		LogAdapter.debug("incoming switch schedule request: " + request.toString());
		JSONObject response = mNetworkAdapter.executeJSONRequest(mServer, request, REQUEST_TIMEOUT);
		if (response != null) {
			String result = response.toString();
			LogAdapter.debug("incoming switch schedule response: " + result);
			return processPendingScheduleFromResponse(response);
			
		} else {
			return null;
		}
	}	

	/**
	 * Only a get-incoming-switch-schedule-response with status success is parsed. A JSON error
	 * while reading any entry propagates out of getPendingOCScheduleListFromJSONResponse and
	 * leaves this empty list in place, so one bad entry drops the whole result.
	 */
	private ArrayList<OnCallPendingSchedule> processPendingScheduleFromResponse(JSONObject response) 
			throws OnCallScheduleException {		
		ArrayList<OnCallPendingSchedule> pendingScheduleList = new ArrayList<OnCallPendingSchedule>();
		try {
			String messageType = response.getString("message-type");
			if (messageType != null && messageType.equals("get-incoming-switch-schedule-response")) {
				JSONObject messageBody = response.getJSONObject("message-body");
				String statusStr = messageBody.optString("status");
				if (statusStr != null && statusStr.equals("success")) {
					pendingScheduleList = getPendingOCScheduleListFromJSONResponse(response);
				}
			}
		} catch (JSONException e) {
			LogAdapter.trace("processSearchServerAddressResponse", e);
		} 

		return pendingScheduleList;
	} 
	
	/**
	 * Throws on a missing pending-schedules array or on a non-object element, instead of returning
	 * a partial list.
	 */
	private ArrayList<OnCallPendingSchedule> getPendingOCScheduleListFromJSONResponse(JSONObject response) throws JSONException {

		ArrayList<OnCallPendingSchedule> pendingScheduleList = new ArrayList<OnCallPendingSchedule>();
		JSONObject jresponse = response.getJSONObject("message-body");
		JSONArray jPendingScheduleList = jresponse.getJSONArray("pending-schedules");
		for (int i = 0; i < jPendingScheduleList.length(); i++) {
			OnCallPendingSchedule pendingSchedule = getPendingOCSchedule(jPendingScheduleList.getJSONObject(i));
			pendingScheduleList.add(pendingSchedule);
		}
		return pendingScheduleList;
	}

	/**
	 * Builds the schedule fields and an Address from the same JSON object. Absent keys give empty
	 * strings or 0, and a missing label-list gives an empty label list.
	 */
	private OnCallPendingSchedule getPendingOCSchedule(JSONObject ja) throws JSONException {
		if (ja == null) {
			return null;
		}

		ArrayList<ContactLabel> labelList = new ArrayList<ContactLabel>();
		Address address = new Address();
		OnCallPendingSchedule pendingScheduleEntry = new OnCallPendingSchedule();		
		JSONArray jlabelArray = ja.optJSONArray("label-list");
		if(jlabelArray != null) {
			for(int i=0; i< jlabelArray.length(); i++) {
				JSONObject jlabel = jlabelArray.optJSONObject(i);
				// Each label keeps its name, id and color id, and a missing id or color id becomes
				// 0.
				ContactLabel label = new ContactLabel(jlabel.optString("label-name"), jlabel.optInt("label-id"), jlabel.optInt("label-color-id"));
				labelList.add(label);		
			}
		}

		address.setUserId(ja.optString("user-name"));
		address.setTitle(ja.optString("title"));
		address.setFirstName(ja.optString("first-name"));
		address.setLastName(ja.optString("last-name"));
		address.setDepartment(ja.optString("department"));
		address.setPractice(ja.optString("practice"));
		address.setRole(ja.optString("role"));
		address.setLocation(ja.optString("location"));
		address.setMCStatus(ja.optInt("mc-status"));
		address.setLoginDeviceType(ja.optInt("login-device"));
		address.setSipStatus(ja.optInt("sip-status"));
		address.setOnCallStatus(ja.optInt("on-call-status"));
		address.setHospitalName(ja.optString("hospital-name"));
		address.setAvtarLastUpdatedTime(ja.optLong("avatar-last-updated-time"));
		// The label list is attached even when it is empty.
		address.setLabelList(labelList);

		pendingScheduleEntry.setUserDetails(address);

		pendingScheduleEntry.setOncallScheduleId(ja.optString("schedule-id"));
		pendingScheduleEntry.setOncallShiftId(ja.optString("shift-id"));
		pendingScheduleEntry.setOncallShiftName(ja.optString("shift-name"));    
		pendingScheduleEntry.setScheduleStartTime(ja.optLong("schedule-start"));
		pendingScheduleEntry.setScheduleEndTime(ja.optLong("schedule-end"));
		pendingScheduleEntry.setOncallScheduleType(ja.optInt("schedule-type"));  
		pendingScheduleEntry.setOncallSwitchStatus(ja.optInt("switch-status")); 

		return pendingScheduleEntry;
	}	
	
	/**
	 * Fetches the switch requests this user has sent. The reply goes through the same parser as
	 * incoming switches, so entries come back only when the reply carries the
	 * get-incoming-switch-schedule-response message type and a success status.
	 */
	public ArrayList<OnCallPendingSchedule> getSendOncallSwitchSchedule(String sessionID) throws NetworkException, IOException, OnCallScheduleException, AddressbookException {
		JSONObject request = OnCallScheduleRequests.getOnCallSendScheduleSwitchJSONRequest(mAccountNo, mAppUser, sessionID);
		LogAdapter.debug("send switch schedule request: " + request.toString());
		JSONObject response = mNetworkAdapter.executeJSONRequest(mServer, request, REQUEST_TIMEOUT);
		if (response != null) {
			String result = response.toString();
			LogAdapter.debug("send switch schedule response: " + result);
			return processPendingScheduleFromResponse(response);
		} else {
			return null;
		}
	}
	
	/**
	 * Returns "success" on success and otherwise status-reason, which is an empty string when that
	 * key is absent. Returns null for any other message-type, or when message-body or status is
	 * missing, because getString throws there and the exception is only logged.
	 */
	private String processCommonJSONResponse(JSONObject response) {
		String result = null;
		try {
			String messageType = response.getString("message-type");
			if (messageType != null && messageType.equals("Common-Response")) {
				JSONObject messageBody = response.getJSONObject("message-body");
				String statusStr = messageBody.getString("status");
				if (statusStr != null && statusStr.equals("success")) {
					result = statusStr;
				} else {
					String errorStr = messageBody.optString("status-reason");
					result = errorStr;
				}
			}
		} catch (JSONException e) {
			LogAdapter.trace("processCommonJSONResponse", e);
		} 

		return result;
	}


}
