package com.fenranex.aconyx.mcf.addressbook;

import com.fenranex.aconyx.mcf.logger.LogAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class use to create MCF Request to send to server. 
 *
 */
public class AddressbookRequests {
	
	// Wrap message body into a full MCF request
	private static JSONObject getFullJSONRequest(String messageType, String accountNo, String userId, String sessionId, JSONObject body) throws JSONException {
		// Builds the common envelope shared by every request; each public builder only supplies
		// the message type and its own body, so changing a header key here changes it for all of
		// them.
		JSONObject fullRequest = new JSONObject();
		
		// Set message type
		fullRequest.put("message-type", messageType);

		// Set Message version
		fullRequest.put("message-ver", "1.0");
		
		// Set Message priority
		fullRequest.put("message-priority", "P1");
		
		// Set Message from
		fullRequest.put("message-from", userId);
		
		// Set session id
		fullRequest.put("session-id", sessionId);
		
		// Set Message ID
		fullRequest.put("message-id", ""+System.currentTimeMillis());
		
		// Set Message expiry date
		fullRequest.put("message-expiry-date", ""+System.currentTimeMillis());
		
		// Set Message timestamp
		fullRequest.put("message-timestamp", ""+System.currentTimeMillis());

		// Set account no
		fullRequest.put("account-no", accountNo);
		
		// Set Message body
		fullRequest.put("message-body", body);

		// Throws JSONException instead of catching it; every caller catches it, logs it and
		// returns null.
		return fullRequest;
	}
	
	/**
	 * This method generate MCF message  {@link JSONObject} for search contact
	 * @param accountNo
	 * @param userId
	 * @param sessionId
	 * @param searchFilter
	 * @return
	 */
	public static JSONObject getSearchContactsJSONRequest(String accountNo, String userId, String sessionId, AddressbookSearchFilter searchFilter) {
		// Stays null if any put fails, so callers must handle a null request.
		JSONObject request = null;
		
		JSONObject messageBody = new JSONObject();
		JSONObject criteria = new JSONObject();
		
		try {
			criteria.put("search-string", searchFilter.getSearchString());
			criteria.put("search-type", searchFilter.getSearchType());
			criteria.put("on-call-only", searchFilter.getOnCallOnly());
			criteria.put("available-only", searchFilter.getAvailableOnly());
			// The int arrays go through Arrays.toString, giving text such as "[3, 7]" that
			// JSONArray parses back into [3,7]; an empty array gives "[]" and an empty JSON array.
			// A null array would make Arrays.toString return "null", which JSONArray rejects.
			criteria.put("dept-id", new JSONArray(Arrays.toString(searchFilter.getDepartmentIds())));
			criteria.put("label-id", new JSONArray(Arrays.toString(searchFilter.getLabelIds())));
			criteria.put("practice-id", new JSONArray(Arrays.toString(searchFilter.getPracticeIds())));
			// The patient ids are Strings, so they are wrapped element by element and each goes
			// out as a quoted JSON string.
			criteria.put("patient-id", new JSONArray(Arrays.asList(searchFilter.getPatientId())));
			
			
			// Set message body as per message type and version
			messageBody.put("user-name", userId);
			// The criteria object holds a reference rather than a snapshot, and it is filled
			// before this point.
			messageBody.put("criteria", criteria);

			// Create full request JSONObject
			request = getFullJSONRequest("search_address_book", accountNo, userId, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("getSearchContactsJSONRequest", e);
		}
		
		return request;
	}
	
	/**
	 * This method generate MCF message  {@link JSONObject} for get user detail. 
	 * @param accountNo
	 * @param userId
	 * @param sessionId
	 * @param tempUserId
	 * @return
	 */
	public static JSONObject getUserDetailJSONRequest(String accountNo, String userId, String sessionId, String tempUserId) {
		// Here "user-name" in the body is the contact being looked up (tempUserId), while userId
		// only goes into the envelope as "message-from".
		JSONObject request = null;
		
		JSONObject messageBody = new JSONObject();
		
		try {
			// Set message body as per message type and version
			messageBody.put("user-name", tempUserId);

			// Create full request JSONObject
			request = getFullJSONRequest("contact-detail-request", accountNo, userId, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("getSearchContactsJSONRequest", e);
		}
		
		return request;
	}
	
	/**
	 * This method generate MCF message  {@link JSONObject} for personal address book
	 * @param accountNo
	 * @param userId
	 * @param sessionId
	 * @return
	 */
	public static JSONObject getPersonalAddressbookJSONRequest(String accountNo, String userId, String sessionId) {
		JSONObject request = null;
		
		JSONObject messageBody = new JSONObject();
		
		try {
			
			// Set message body as per message type and version
			messageBody.put("user-name", userId);

			// Create full request JSONObject
			request = getFullJSONRequest("get_personal_address_book", accountNo, userId, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("getPersonalAddressbookJSONRequest", e);
		}
		
		return request;
	}
	/**
	 * This method generate MCF message  {@link JSONObject} for get contact status.
	 * @param accountNo
	 * @param userId
	 * @param sessionId
	 * @param userIdList
	 * @return
	 */
	public static JSONObject getContactStatusJSONRequest(String accountNo, String userId, String sessionId, ArrayList<String> userIdList) {
		JSONObject request = null;
		
		JSONObject messageBody = new JSONObject();
		
		// JSONArray wraps the list's elements, so an empty list sends an empty "user-id-list".
		try {
			
			// Set message body as per message type and version
			messageBody.put("user-id-list", new JSONArray(userIdList));

			// Create full request JSONObject
			request = getFullJSONRequest("get-contact-status-request", accountNo, userId, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("getContactStatusJSONRequest", e);
		}
		
		return request;
	}

	/**
	 * Adds one user to the caller's personal address book; "user-name" is the owner and "add-user"
	 * is the entry being added.
	 */
	public static JSONObject getAddPersonalAddressbookUserJSONRequest(String accountNo, String userId, String sessionId, String addUserId) {
		JSONObject request = null;
		JSONObject messageBody = new JSONObject();
		try {
			messageBody.put("user-name", userId);
			messageBody.put("add-user", addUserId);
			request = getFullJSONRequest("add_personal_address_book_user", accountNo, userId, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("getAddPersonalAddressbookUserJSONRequest", e);
		}
		
		return request;
	}

	/**
	 * Mirrors the add request, with the entry named under "remove-user".
	 */
	public static JSONObject getRemovePersonalAddressbookUserJSONRequest(String accountNo, String userId, String sessionId, String removeUserId) {
		JSONObject request = null;
		JSONObject messageBody = new JSONObject();
		try {
			messageBody.put("user-name", userId);
			messageBody.put("remove-user", removeUserId);
			request = getFullJSONRequest("remove_personal_address_book_user", accountNo, userId, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("getRemovePersonalAddressbookUserJSONRequest", e);
		}
		
		return request;
	}

	/**
	 * Group id and group type are both sent; the add and remove group requests differ only in
	 * message type.
	 */
	public static JSONObject getAddPersonalAddressbookGroupJSONRequest(String accountNo, String userId, String sessionId, String groupId, String groupType) {
		JSONObject request = null;
		JSONObject messageBody = new JSONObject();
		try {
			messageBody.put("user-name", userId);
			messageBody.put("group-id", groupId);
			messageBody.put("group-type", groupType);
			request = getFullJSONRequest("add_personal_address_book_group", accountNo, userId, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("getAddPersonalAddressbookGroupJSONRequest", e);
		}
		
		return request;
	}

	public static JSONObject getRemovePersonalAddressbookGroupJSONRequest(String accountNo, String userId, String sessionId, String groupId, String groupType) {
		JSONObject request = null;
		JSONObject messageBody = new JSONObject();
		try {
			messageBody.put("user-name", userId);
			messageBody.put("group-id", groupId);
			messageBody.put("group-type", groupType);
			request = getFullJSONRequest("remove_personal_address_book_group", accountNo, userId, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("getRemovePersonalAddressbookGroupJSONRequest", e);
		}
		
		return request;
	}

	/**
	 * Unlike the other group requests, this body has no "user-name"; the requester shows up only
	 * as "message-from".
	 */
	public static JSONObject getGroupUsersJSONRequest(String accountNo, String userId, String sessionId, String groupId, String groupType) {
		JSONObject request = null;
		
		JSONObject messageBody = new JSONObject();
		
		try {
			messageBody.put("group-id", groupId);
			messageBody.put("group-type", groupType);
			request = getFullJSONRequest("get_group_users", accountNo, userId, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("getGroupUsersJSONRequest", e);
		}
		
		return request;
	}
	/**
	 * This method create MCF Json message for get user presence status. 
	 * @param accountNo
	 * @param userId
	 * @param sessionId
	 * @param tempUserId
	 * @return {@link JSONObject}
	 */
	public static JSONObject getUserPresenceJSONRequest(String accountNo, String userId, String sessionId, String tempUserId) {
		JSONObject request = null;
		
		JSONObject messageBody = new JSONObject();
		
		try {
			//Set user name
			messageBody.put("user-name", tempUserId);

			// Create full request JSONObject
			request = getFullJSONRequest("get_user_presence_status", accountNo, userId, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("getUserPresenceJSONRequest", e);
		}
		
		return request;
	}
	
	/**
	 * This method create MCF Json message to fetch all department list. 
	 * @param accountNo
	 * @param userName
	 * @param sessionId
	 * @return {@link JSONObject}
	 */
	public static JSONObject getDepartmentListJSONRequest(String accountNo, String userName, String sessionId) {
		
		JSONObject messageBody = new JSONObject();
		JSONObject createJSONRequest = null;
		
		// The account number appears twice: as "accountId" in the body and as "account-no" in the
		// envelope.
		try {
			// Set message body as per message type and version
			messageBody.put("accountId", accountNo);
			// Create full request JSONObject
			createJSONRequest = getFullJSONRequest("get_department_list_request", accountNo, userName, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("getDepartmentListJSONRequest", e);
		}
		
		return createJSONRequest;
	}
	
	/**
	 * This method create MCF Json message to fetch all practice list. 
	 * @param accountNo
	 * @param userName
	 * @param sessionId
	 * @return {@link JSONObject}
	 */
	public static JSONObject getPracticeListJSONRequest(String accountNo, String userName, String sessionId) {
		
		JSONObject messageBody = new JSONObject();
		JSONObject createJSONRequest = null;
		
		try {
			// Sends an empty body, so the request is only the envelope with its message type.
			createJSONRequest = getFullJSONRequest("get-practice-list-request", accountNo, userName, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("getPracticeListJSONRequest", e);
		}
		
		return createJSONRequest;
	}
	
	
	/**
	 * This method create MCF Json message to fetch all location list. 
	 * @param accountNo
	 * @param userName
	 * @param sessionId
	 * @return {@link JSONObject}
	 */
	public static JSONObject getLocationListJSONRequest(String accountNo, String userName, String sessionId) {
		
		JSONObject messageBody = new JSONObject();
		JSONObject createJSONRequest = null;
		
		try {
			// Set message body as per message type and version
			messageBody.put("accountId", accountNo);
			// Create full request JSONObject
			createJSONRequest = getFullJSONRequest("get_location_list_request", accountNo, userName, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("getLocationListJSONRequest", e);
		}
		
		return createJSONRequest;
	}
	
	/**
	 * This method create MCF Json message to fetch all label list. 
	 * @param accountNo
	 * @param userName
	 * @param sessionId
	 * @return {@link JSONObject}
	 */
	public static JSONObject getLabelListJSONRequest(String accountNo, String userName, String sessionId) {
		
		JSONObject messageBody = new JSONObject();
		JSONObject createJSONRequest = null;
		
		try {
			createJSONRequest = getFullJSONRequest("label-list-request", accountNo, userName, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("getLabelListJSONRequest", e);
		}
		
		return createJSONRequest;
	}
	
	
	/**
	 * This method generate mcf JSONObject to get saved search filter
	 * @param accountNo
	 * @param userId
	 * @param sessionId
	 * @return
	 */
	public static JSONObject getSearchFilterJSONRequest(String accountNo, String userId, String sessionId) {
		
		JSONObject messageBody = new JSONObject();
		JSONObject createJSONRequest = null;
		
		try {
			createJSONRequest = getFullJSONRequest("get-contact-filters-request", accountNo, userId, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("getSearchFilterJSONRequest", e);
		}
		
		return createJSONRequest;
	}
	
	/**
	 * This method generate mcf JSONObject to save search filter
	 * @param accountNo
	 * @param userId
	 * @param sessionId
	 * @param searchFilter
	 * @return
	 */
	public static JSONObject setSearchFilterJSONRequest(String accountNo, String userId, String sessionId, AddressbookSearchFilter searchFilter) {
		
		JSONObject messageBody = new JSONObject();
		JSONObject createJSONRequest = null;
		
		try {
			// Uses the saved filter key names ("oncall-filter" and so on), which differ from the
			// search criteria keys; the search string, search type and patient ids are not saved.
			messageBody.put("oncall-filter", searchFilter.getOnCallOnly());
			messageBody.put("available-filter", searchFilter.getAvailableOnly());
			messageBody.put("dept-filter", new JSONArray(Arrays.toString(searchFilter.getDepartmentIds())));
			messageBody.put("practice-filter", new JSONArray(Arrays.toString(searchFilter.getPracticeIds())));
			messageBody.put("label-filter", new JSONArray(Arrays.toString(searchFilter.getLabelIds())));
			messageBody.put("phonebook-filter", searchFilter.getPhoneBook());
			
			createJSONRequest = getFullJSONRequest("set-contact-filters-request", accountNo, userId, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("getSearchFilterJSONRequest", e);
		}
		
		return createJSONRequest;
	}
	
	/**
	 * This method generate mcf JSONObject
	 * @param accountNo
	 * @param userId
	 * @param sessionId
	 * @param labelId
	 * @param contactUserId
	 * @return
	 */
	public static JSONObject setlabelToUserJSONRequest(String accountNo, String userId, String sessionId, int labelId, String contactUserId) {
		
		JSONObject messageBody = new JSONObject();
		JSONObject createJSONRequest = null;
		
		try {
			// labelId is an int, so it goes out as a JSON number, not a string.
			messageBody.put("label-id", labelId);
			messageBody.put("user-name", contactUserId);
			
			createJSONRequest = getFullJSONRequest("assign-label-request", accountNo, userId, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("setLabelToUserJSONRequest", e);
		}
		
		return createJSONRequest;
	}
	
	/**
	 * This method generate mcf JSONObject
	 * @param accountNo
	 * @param userId
	 * @param sessionId
	 * @param labelId
	 * @param contactUserId
	 * @return
	 */
	public static JSONObject removeLabelFromUserJSONRequest(String accountNo, String userId, String sessionId, int labelId, String contactUserId) {
		
		JSONObject messageBody = new JSONObject();
		JSONObject createJSONRequest = null;
		
		try {
			messageBody.put("label-id", labelId);
			messageBody.put("user-name", contactUserId);
			
			createJSONRequest = getFullJSONRequest("remove-label-request", accountNo, userId, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("removeLabelFromUserJSONRequest", e);
		}
		
		return createJSONRequest;
	}
	
	/**
	 * This method generate mcf JSONObject
	 * @param accountNo
	 * @param userId
	 * @param sessionId
	 * @param contactLabel
	 * @return
	 */
	public static JSONObject cateLabelJSONRequest(String accountNo, String userId, String sessionId, ContactLabel contactLabel) {
		
		JSONObject messageBody = new JSONObject();
		JSONObject createJSONRequest = null;
		
		try {
			// Sends the label's id, name and color id; the delete request sends only the id and
			// color id.
			messageBody.put("label-id", contactLabel.getLabelId());
			messageBody.put("label-name", contactLabel.getLabelName());
			messageBody.put("label-color-id", contactLabel.getLabelColorId());
			
			createJSONRequest = getFullJSONRequest("create-label-request", accountNo, userId, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("createLabelJSONRequest", e);
		}
		
		return createJSONRequest;
	}
	
	/**
	 * This method generate mcf JSONObject
	 * @param accountNo
	 * @param userId
	 * @param sessionId
	 * @param contactLabel
	 * @return
	 */
	public static JSONObject deleteLabelJSONRequest(String accountNo, String userId, String sessionId, ContactLabel contactLabel) {
		
		JSONObject messageBody = new JSONObject();
		JSONObject createJSONRequest = null;
		
		try {
			messageBody.put("label-id", contactLabel.getLabelId());
			messageBody.put("label-color-id", contactLabel.getLabelColorId());
			
			createJSONRequest = getFullJSONRequest("delete-label-request", accountNo, userId, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("createLabelJSONRequest", e);
		}
		
		return createJSONRequest;
	}
	
	/**
	 * This method generate mcf JSONObject
	 * @param accountNo
	 * @param userId
	 * @param sessionId
	 * @return
	 */
	public static JSONObject getLanguageJSONRequest(String accountNo, String userId, String sessionId) {
		
		JSONObject messageBody = new JSONObject();
		JSONObject createJSONRequest = null;
		
		try {
			createJSONRequest = getFullJSONRequest("get-languages-request", accountNo, userId, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("getLanguageJSONRequest", e);
		}
		
		return createJSONRequest;
	}
	
	/**
	 * This method generate mcf JSONObject.
	 * @param accountNo
	 * @param userId
	 * @param sessionId
	 * @return
	 */
	public static JSONObject getSpecialitesJSONRequest(String accountNo, String userId, String sessionId) {
		
		JSONObject messageBody = new JSONObject();
		JSONObject createJSONRequest = null;
		
		try {
			createJSONRequest = getFullJSONRequest("get-specialties-request", accountNo, userId, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("getSpecialitesJSONRequest", e);
		}
		
		return createJSONRequest;
	}
	
	/**
	 * This method generate mcf JSONObject.
	 * @param accountNo
	 * @param userId
	 * @param sessionId
	 * @return
	 */
	public static JSONObject getServerAddressGroupJSONRequest(String accountNo, String userId,String sessionId) {

	 JSONObject messageBody = new JSONObject();
	 JSONObject createJSONRequest = null;
	 
	 try { 
		 // Empty body; only the "fetch-group" message type and envelope fields are sent.
		 createJSONRequest = getFullJSONRequest("fetch-group", accountNo,userId, sessionId, messageBody);
		 } catch (JSONException e) {
		 LogAdapter.trace("getServerGroupJSONRequest", e);
		 }
		 
		 return createJSONRequest;
	}
}
