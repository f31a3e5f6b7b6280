/*
 * Builds the JSON request objects for sending, fetching, reporting on, acknowledging, recalling,
 * deleting, restoring and archiving pager messages, and for template, tag and thread queries. Each
 * public builder fills a body object with its own keys and passes it to getFullJSONRequest, which
 * wraps it in a shared envelope of type, version, priority, sender, session, account and
 * clock-based ids. Several builders then overwrite the envelope's message-id with the pager id.
 * Every builder catches JSONException, hands it to LogAdapter.trace and returns its request
 * reference, which is null if the failure came before the envelope was built. All methods are
 * static and keep no state between calls.
 */
package com.fenranex.aconyx.mcf.pager;

import com.fenranex.aconyx.mcf.logger.LogAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageRequests{

	/**
	 * Wraps a body in the common envelope; version is always "1.0" and priority always "P1",
	 * whatever the body holds.
	 */
	private static JSONObject getFullJSONRequest(String messageType, String accountNo, String messageFrom, String sessionId, JSONObject body) throws JSONException {
		JSONObject request = new JSONObject();
		request.put("message-type", messageType);
		request.put("message-ver", "1.0");
		request.put("message-priority", "P1");
		request.put("message-from",  messageFrom);
		request.put("session-id",  sessionId);
		// The clock is read three separate times, so message-id, expiry and timestamp are usually
		// the same millisecond string but can differ by one if the clock ticks between reads.
		request.put("message-id",  "" + System.currentTimeMillis());
		request.put("message-expiry-date",  "" + System.currentTimeMillis());
		request.put("message-timestamp",  ""+ System.currentTimeMillis());
		request.put("account-no",  accountNo);		
		// The body goes under "message-body" only for the listed types; every other type built in
		// this class (get_pager_messages, delete-messages, restore-messages,
		// archive-message-thread) gets it under "messageBody". A new message type must be added
		// here if its receiver expects the hyphenated key. messageType must be non-null.
		if((messageType.equals("Send-Pager")) || (messageType.equals("acknowledge-message")) || (messageType.equals("get_templates")) || (messageType.equals("add_template_request")) 
				|| (messageType.equals("delete_template_request")) || (messageType.equals("get-message-thread-request")) || (messageType.equals("get-thread-messages-request"))
				|| (messageType.equals("get-message-tags-request")) || (messageType.equals("get-tag-messages-request")) 
				|| (messageType.equals("latest_template_used"))) {
			request.put("message-body", body);
		}else {
			request.put("messageBody", body);
			
		}
		return request;
	}

	/**
	 * Builds a Send-Pager request; receiverNo must be non-null with no null elements, since each
	 * entry is trimmed before use.
	 */
	public static JSONObject getSendMessageJSONRequest(String accountNo, String messageFrom, String sessionId, 
			String pagerId, String threadId, String[] receiverNo, String pagerPriority, String pagerMessage, 
			JSONObject optionalValue, boolean escalateMessage, ArrayList<String> messageTagList, boolean virtualFlag) {
		JSONObject request = null;
		JSONObject messageBodyObject = new JSONObject();
		int receiverNoLenght = receiverNo.length;
		// Trims in place, so the caller's array is changed too: {" 123 ", "456"} becomes {"123",
		// "456"} both in the request and in the caller's hands.
		for (int j=0; j<receiverNoLenght; j++) {
			receiverNo[j] = receiverNo[j].trim();
		}

		try {
			messageBodyObject.put("pager-id", pagerId);
			messageBodyObject.put("thread-id", threadId);
			messageBodyObject.put("receiver-no", new JSONArray(Arrays.asList(receiverNo)));
			messageBodyObject.put("pager-priority", pagerPriority);
			messageBodyObject.put("message", pagerMessage);		
			// Tags pass through MessageAdapter.formatTags before being placed in the array under
			// message_tag_list.
			JSONArray jsonArray = new JSONArray(MessageAdapter.formatTags(messageTagList));
			messageBodyObject.put("message_tag_list", jsonArray);
			// escalate-message is written only as 0 when escalation is off; when it is on the key
			// is left out entirely.
			if(!escalateMessage) {
				messageBodyObject.put("escalate-message", 0);

			}
			// virtual-flag is the reverse: written as 1 only when set, absent otherwise.
			if(virtualFlag) {
				messageBodyObject.put("virtual-flag", 1);
			}

			if (optionalValue != null) {
				messageBodyObject.put("optional-value", optionalValue);
			}
			request = getFullJSONRequest("Send-Pager", accountNo, messageFrom, sessionId, messageBodyObject);
			// Replaces the clock-based message-id with the pager id, so the envelope id matches
			// pager-id in the body.
			request.put("message-id", pagerId);
		} catch (JSONException e) {
			LogAdapter.trace("getSendMessageJSONRequest", e);
		}		
		return request;
	}


	/**
	 * Builds a get_pager_messages request for delivered messages filtered by date, ack status,
	 * pager ids and range.
	 */
	public static JSONObject getFetchMessageJSONRequest(String accountNo, String username, String sessionId, int isDeleted, long beforeDate, 
			long afterDate, String[] messageReportType, String[] pagerId, int rangeStart, int rangeEnd) {
		JSONObject messageBodyObject = new JSONObject();
		JSONObject request = null;
		try { 			
			// A date of 0 or less is sent as explicit JSON null rather than omitted, so the key is
			// always present; e.g. beforeDate 0 gives "beforeThisDate": null.
			if(beforeDate>0) {
				messageBodyObject.put("beforeThisDate", beforeDate);
			} else {
				messageBodyObject.put("beforeThisDate", JSONObject.NULL);
			}

			if(afterDate>0) {
				messageBodyObject.put("afterThisDate", afterDate);
			}else {
				messageBodyObject.put("afterThisDate", JSONObject.NULL);
			}
			
			messageBodyObject.put("username", username);
			messageBodyObject.put("deliveryType", "MESSAGE");
			// messageReportType is not null-checked like pagerId, so it must be a non-null array.
			messageBodyObject.put("ackStatus",  new JSONArray(Arrays.asList(messageReportType)));
			if (pagerId != null) {
				messageBodyObject.put("pagerIds", new JSONArray(Arrays.asList(pagerId)));
			} else {
				messageBodyObject.put("pagerIds", JSONObject.NULL);
			}

			// Range keys are sent as a pair when either bound is positive: (0, 20) sends
			// rangeStart 0 and rangeEnd 20, while (0, 0) sends neither.
			if(rangeStart > 0 || rangeEnd > 0) {
				messageBodyObject.put("rangeStart", rangeStart);
				messageBodyObject.put("rangeEnd", rangeEnd);
			}
			messageBodyObject.put("isDeleted", isDeleted);

			// The username doubles as the envelope's message-from.
			request = getFullJSONRequest("get_pager_messages", accountNo, username, sessionId, messageBodyObject);
		} catch (JSONException e) {
			LogAdapter.trace("getFetchMessageJSONRequest", e);
		}		
		return request;
	}

	
	/**
	 * Requests message threads for a user matching searchString.
	 */
	public static JSONObject getMessageThreadJSONRequest(String accountNo, String username, String sessionId, String searchString) {
		JSONObject request = null;
		JSONObject messageBodyObject = new JSONObject();
		try {
			messageBodyObject.put("user-name", username);
			messageBodyObject.put("search-string", searchString);
			request = getFullJSONRequest("get-message-thread-request", accountNo, username, sessionId, messageBodyObject);			
		} catch (JSONException e) {
			LogAdapter.trace("getMessageThreadJSONRequest", e);
		}		
		return request;
	}

	/**
	 * Requests the tag list for a user; the body carries only the user name.
	 */
	public static JSONObject getMessageTagsJSONRequest(String accountNo, String username, String sessionId) {
		JSONObject request = null;
		JSONObject messageBodyObject = new JSONObject();
		try {
			messageBodyObject.put("user-name", username);
			request = getFullJSONRequest("get-message-tags-request", accountNo, username, sessionId, messageBodyObject);			
		} catch (JSONException e) {
			LogAdapter.trace("getMessageTagThreadJSONRequest", e);
		}		
		return request;
	}

	
	/**
	 * Requests messages carrying the given tags, formatted the same way as when sending, with the
	 * optional range pair.
	 */
	public static JSONObject getTagConversationsJSONRequest(String accountNo, String username, String sessionId, ArrayList<String> messageTagList, int rangeStart, int rangeEnd) {
		JSONObject request = null;
		JSONObject messageBodyObject = new JSONObject();
		try {
			JSONArray jsonArray = new JSONArray(MessageAdapter.formatTags(messageTagList));
			messageBodyObject.put("message_tag_list", jsonArray);
			if(rangeStart > 0 || rangeEnd > 0) {
				messageBodyObject.put("rangeStart", rangeStart);
				messageBodyObject.put("rangeEnd", rangeEnd);
			}
			request = getFullJSONRequest("get-tag-messages-request", accountNo, username, sessionId, messageBodyObject);
		} catch (JSONException e) {
			LogAdapter.trace("getTagConversationsJSONRequest", e);
		}		
		return request;
	}
	
	/**
	 * Requests the messages of one thread filtered by searchString.
	 */
	public static JSONObject getThreadConversationsJSONRequest(String accountNo, String username, String sessionId, String searchString, 
			String threadId, int rangeStart, int rangeEnd) {
		JSONObject request = null;
		JSONObject messageBodyObject = new JSONObject();
		try {		 
			messageBodyObject.put("search-string", searchString);
			messageBodyObject.put("thread-id", threadId);
			if(rangeStart > 0 || rangeEnd > 0) {
				messageBodyObject.put("rangeStart", rangeStart);
				messageBodyObject.put("rangeEnd", rangeEnd);
			}
			request = getFullJSONRequest("get-thread-messages-request", accountNo, username, sessionId, messageBodyObject);		
		} catch (JSONException e) {
			LogAdapter.trace("getThreadConversationsJSONRequest", e);
		}		
		return request;
	}
	
	/**
	 * Same request as the overload above but without a search-string key in the body.
	 */
	public static JSONObject getThreadConversationsJSONRequest(String accountNo, String username, String sessionId, 
			String threadId, int rangeStart, int rangeEnd) {
		JSONObject request = null;
		JSONObject messageBodyObject = new JSONObject();
		try {		 			
			messageBodyObject.put("thread-id", threadId);
			if(rangeStart > 0 || rangeEnd > 0) {
				messageBodyObject.put("rangeStart", rangeStart);
				messageBodyObject.put("rangeEnd", rangeEnd);
			}
			request = getFullJSONRequest("get-thread-messages-request", accountNo, username, sessionId, messageBodyObject);		
		} catch (JSONException e) {
			LogAdapter.trace("getThreadConversationsJSONRequest", e);
		}		
		return request;
	}
	
	/**
	 * Builds a get_pager_messages report query whose ack statuses come from deliveryType;
	 * deliveryType must be non-null.
	 */
	public static JSONObject getFetchReportJSONRequest(String accountNo, String username, String sessionId, String deliveryType, 
			long beforeDate, long afterDate, String[] pagerId) {
		JSONObject messageBodyObject = new JSONObject();
		JSONObject request = null;
		String[] reportAckStatus;
		// MESSAGE_READ_REPORT asks for READ, MESSAGE_RESPONSE_REPORT for ACCEPTED and DECLINED,
		// and any other value falls back to DELIVERED and CANNOT_BE_DELIVERED.
		if(deliveryType.equals("MESSAGE_READ_REPORT")) {
			reportAckStatus = new String[] {"READ"};
		}else if(deliveryType.equals("MESSAGE_RESPONSE_REPORT")) {
			reportAckStatus = new String[] {"ACCEPTED", "DECLINED"};
		}else {
			reportAckStatus = new String[] {"DELIVERED", "CANNOT_BE_DELIVERED"};
		}
		try {			
			messageBodyObject.put("username", username);
			messageBodyObject.put("deliveryType", deliveryType);
			messageBodyObject.put("ackStatus", new JSONArray(Arrays.asList(reportAckStatus)));
		 
			if(beforeDate > 0) {
				messageBodyObject.put("beforeThisDate", beforeDate);
			}else {
				messageBodyObject.put("beforeThisDate", JSONObject.NULL);
			}

			if(afterDate > 0) {
				messageBodyObject.put("afterThisDate", afterDate);
			}else {
				messageBodyObject.put("afterThisDate", JSONObject.NULL);
			}

			if (pagerId != null) {
				messageBodyObject.put("pagerIds", new JSONArray(Arrays.asList(pagerId)));
			}else {
				messageBodyObject.put("pagerIds", JSONObject.NULL);				
			}

			// Uses the same message type as getFetchMessageJSONRequest; only the body differs, and
			// no range keys are sent here.
			request = getFullJSONRequest("get_pager_messages", accountNo, username, sessionId, messageBodyObject);
		} catch (JSONException e) {
			LogAdapter.trace("getFetchReportJSONRequest", e);
		}		
		return request;
	}

	/**
	 * Builds a recall acknowledgement for one pager id with delivery type MESSAGE.
	 */
	public static JSONObject getMessageRecallJSONRequest(String accountNo, String username, String sessionId, String pagerId) {
		JSONObject messageBodyObject = new JSONObject();
		JSONObject messageBodyData = new JSONObject();
		JSONObject request = null;
		try {
			messageBodyData.put("deliveryType", new JSONArray(Arrays.asList("MESSAGE")));
			messageBodyData.put("pager_Id", new JSONArray(Arrays.asList(pagerId)));
			messageBodyObject.put("acknowledge_Data", messageBodyData);
			
			messageBodyObject.put("acknowledge_type", "pager_recall_acknowledge");
			messageBodyObject.put("messageIdToAcknowledge", pagerId);

			request = getFullJSONRequest("acknowledge-message", accountNo, username, sessionId, messageBodyObject);
			// message-id is set to the pager id, as in the other single-message acknowledgements.
			request.put("message-id", pagerId);

		} catch (JSONException e) {
			LogAdapter.trace("getMessageRecallJSONRequest", e);
		}
		return request;
	}

	/**
	 * Differs from getMessageRecallJSONRequest only in sending delivery type MESSAGE_RECALL;
	 * acknowledge_type is the same.
	 */
	public static JSONObject getMessageRecallAckJSONRequest(String accountNo, String username, String sessionId, String pagerId) {
		JSONObject messageBodyObject = new JSONObject();
		JSONObject messageBodyData = new JSONObject();
		JSONObject request = null;
		try {
			messageBodyData.put("deliveryType", new JSONArray(Arrays.asList("MESSAGE_RECALL")));
			messageBodyData.put("pager_Id", new JSONArray(Arrays.asList(pagerId)));
			messageBodyObject.put("acknowledge_Data", messageBodyData);

			messageBodyObject.put("acknowledge_type", "pager_recall_acknowledge");
			messageBodyObject.put("messageIdToAcknowledge", pagerId);

			request = getFullJSONRequest("acknowledge-message", accountNo, username, sessionId, messageBodyObject);
			request.put("message-id", pagerId);

		} catch (JSONException e) {
			LogAdapter.trace("getMessageRecallJSONRequest", e);
		}
		return request;
	}

	/**
	 * Fetches sent messages across all seven ack statuses, with the caller choosing deliveryType.
	 */
	public static JSONObject getFetchSentMessageJSONRequest(String accountNo, String username, String sessionId, String deliveryType, 
			long beforeDate, long afterDate, String[] pagerId, int rangeStart, int rangeEnd) {
		String[] reportAckStatus = new String[] {"NOT_IN_QUEUE", "TO_BE_DELIVERED", "DELIVERED", 
				"CANNOT_BE_DELIVERED",
				"READ", "ACCEPTED", "DECLINED"};
		JSONObject messageBodyObject = new JSONObject();
		JSONObject request = null;
		try {
			messageBodyObject.put("username", username);
			messageBodyObject.put("deliveryType", deliveryType);
			messageBodyObject.put("ackStatus", new JSONArray(Arrays.asList(reportAckStatus)));
		 
			if(beforeDate > 0) {
				messageBodyObject.put("beforeThisDate", beforeDate);
			}else {
				messageBodyObject.put("beforeThisDate", JSONObject.NULL);
			}

			if(afterDate > 0) {
				messageBodyObject.put("afterThisDate", afterDate);
			}else {
				messageBodyObject.put("afterThisDate", JSONObject.NULL);
			}
			if (pagerId != null) {
				messageBodyObject.put("pagerIds", new JSONArray(Arrays.asList(pagerId)));
			}else {
				messageBodyObject.put("pagerIds", JSONObject.NULL);				
			}
			if(rangeStart > 0 || rangeEnd > 0) {
				messageBodyObject.put("rangeStart", rangeStart);
				messageBodyObject.put("rangeEnd", rangeEnd);
			}
			request = getFullJSONRequest("get_pager_messages", accountNo, username, sessionId, messageBodyObject);
		} catch (JSONException e) {
			LogAdapter.trace("getFetchSentMessageJSONRequest", e);
		}		
		return request;
	}

	/**
	 * Builds a read acknowledgement for one pager id, naming the user as the recipient address.
	 */
	public static JSONObject getMessageReadAckJSONRequest(String accountNo, String username, String sessionId, String pagerId) {
		JSONObject messageBodyObject = new JSONObject();
		JSONObject messageBodyData = new JSONObject();
		JSONObject request = null;
		try {
			messageBodyData.put("deliveryType", new JSONArray(Arrays.asList("MESSAGE")));
			messageBodyData.put("pager_Id", new JSONArray(Arrays.asList(pagerId)));
			messageBodyData.put("recipient_Address", new JSONArray(Arrays.asList(username)));

			messageBodyObject.put("acknowledge_Data", messageBodyData);
			messageBodyObject.put("acknowledge_type", "pager_read_acknowledge");
			messageBodyObject.put("messageIdToAcknowledge", pagerId);
			// Status is sent as the string "200", not a number.
			messageBodyObject.put("status", "200");

			request = getFullJSONRequest("acknowledge-message", accountNo, username, sessionId, messageBodyObject);
			request.put("message-id", pagerId);
		} catch (JSONException e) {
			LogAdapter.trace("getMessageReadAckJSONRequest", e);
		}
		return request;
	}

	
	/**
	 * Read acknowledgement for several pager ids at once, taken from the list as given.
	 */
	public static JSONObject getThreadReadAckJSONRequest(String accountNo, String username, String sessionId, ArrayList<String> pagerId) {
		JSONObject messageBodyObject = new JSONObject();
		JSONObject messageBodyData = new JSONObject();
		JSONObject request = null;
		try {
			messageBodyData.put("deliveryType", new JSONArray(Arrays.asList("MESSAGE")));
			messageBodyData.put("recipient_Address", new JSONArray(Arrays.asList(username)));
			messageBodyData.put("pager_Id", new JSONArray(pagerId));

			messageBodyObject.put("acknowledge_Data", messageBodyData);
			messageBodyObject.put("acknowledge_type", "pager_read_acknowledge");
			messageBodyObject.put("status", "200");

			// Unlike the single-message acknowledgements there is no messageIdToAcknowledge and
			// message-id stays clock-based, since no single pager id applies.
			request = getFullJSONRequest("acknowledge-message", accountNo, username, sessionId, messageBodyObject);
		} catch (JSONException e) {
			LogAdapter.trace("getThreadReadAckJSONRequest", e);
		}
		return request;
	}

	/**
	 * deleteMessageIds must be non-null; its body goes under "messageBody" because delete-messages
	 * is not in the envelope's list.
	 */
	public static JSONObject getDeleteMessagesJSONRequest(String accountNo, String username, String sessionId, String[] deleteMessageIds) {
		JSONObject messageBodyObject = new JSONObject();
		JSONObject request = null;
		try {
			messageBodyObject.put("pagerIds", new JSONArray(Arrays.asList(deleteMessageIds)));		 
			request = getFullJSONRequest("delete-messages", accountNo, username, sessionId, messageBodyObject);
		} catch (JSONException e) {
			LogAdapter.trace("getDeleteMessageJSONRequest", e);
		}		
		return request;
	}

	
	/**
	 * Mirrors the delete request with type restore-messages, using the same pagerIds key.
	 */
	public static JSONObject getRestoreMessageJSONRequest(String accountNo, String username, String sessionId, String[] restoreMessageIds) {
		JSONObject messageBodyObject = new JSONObject();
		JSONObject request = null;
		try {
			messageBodyObject.put("pagerIds", new JSONArray(Arrays.asList(restoreMessageIds)));		 
			request = getFullJSONRequest("restore-messages", accountNo, username, sessionId, messageBodyObject);
		} catch (JSONException e) {
			LogAdapter.trace("getRestoreMessageJSONRequest", e);
		}		
		return request;
	}

	/**
	 * The body is left empty; the envelope alone identifies the user and session.
	 */
	public static JSONObject getFetchTemplatesJSONRequest(String accountNo, String username, String sessionId) {
		JSONObject request = null;
		JSONObject messageBodyObject = new JSONObject();
		try {			 
			request = getFullJSONRequest("get_templates", accountNo, username, sessionId, messageBodyObject);
		} catch (JSONException e) {
			LogAdapter.trace("getFetchTemplatesJSONRequest", e);
		}		
		return request;
	}

	public static JSONObject getAddTemplateJSONRequest(String accountNo, String username, String sessionId, String templateName, String templateText) {
		JSONObject request = null;
		JSONObject messageBodyObject = new JSONObject();
		try {
			messageBodyObject.put("user-name", username);
			// The template name is sent under template-id, so the name serves as the template's
			// identifier.
			messageBodyObject.put("template-id", templateName);
			messageBodyObject.put("template-text", templateText);

			request = getFullJSONRequest("add_template_request", accountNo, username, sessionId, messageBodyObject);
		} catch (JSONException e) {
			LogAdapter.trace("getAddTemplateJSONRequest", e);
		}		
		return request;
	}
	public static JSONObject getDeleteTemplateJSONRequest(String accountNo, String username, String sessionId, String templateId) {
		JSONObject request = null;
		JSONObject messageBodyObject = new JSONObject();
		try {
			messageBodyObject.put("user-name", username);
			messageBodyObject.put("template-id", templateId);
			request = getFullJSONRequest("delete_template_request", accountNo, username, sessionId, messageBodyObject);
		} catch (JSONException e) {
			LogAdapter.trace("getDeleteTemplateJSONRequest", e);
		}		
		return request;
	}
	
	/**
	 * Builds a latest_template_used request for one template id.
	 */
	public static JSONObject getTempletLTURequest(String accountNo, String username, String sessionId, String templateId) {
		JSONObject request = null;
		JSONObject messageBodyObject = new JSONObject();
		try {
			messageBodyObject.put("user-name", username);
			messageBodyObject.put("template-id", templateId);
			request = getFullJSONRequest("latest_template_used", accountNo, username, sessionId, messageBodyObject);
		} catch (JSONException e) {
			LogAdapter.trace("getTempletLUTRequest", e);
		}		
		return request;
	}
	
	/**
	 * Builds a response acknowledgement, passing the caller's ackStatus unchanged as status.
	 */
	public static JSONObject getMessageResponseAckJSONRequest(String accountNo, String username, String sessionId, String pagerId, String ackStatus) {
		JSONObject messageBodyObject = new JSONObject();
		JSONObject messageBodyData = new JSONObject();
		JSONObject request = null;
		try {
			messageBodyData.put("deliveryType", new JSONArray(Arrays.asList("MESSAGE")));
			messageBodyData.put("pager_Id", new JSONArray(Arrays.asList(pagerId)));
			messageBodyData.put("recipient_Address", new JSONArray(Arrays.asList(username)));

			messageBodyObject.put("acknowledge_Data", messageBodyData);			
			messageBodyObject.put("acknowledge_type", "pager_response_acknowledge");
			messageBodyObject.put("messageIdToAcknowledge", pagerId);
			messageBodyObject.put("status", ackStatus);

			request = getFullJSONRequest("acknowledge-message", accountNo, username, sessionId, messageBodyObject);
			request.put("message-id", pagerId);
		} catch (JSONException e) {
			LogAdapter.trace("getMessageResponseAckJSONRequest", e);
		}
		return request;
	}

	public static JSONObject getArchiveMessagesJSONRequest(String accountNo, String username, String sessionId, String threadId, boolean isArchived) {
		JSONObject request = null;
		JSONObject messageBodyObject = new JSONObject();
		try {
			messageBodyObject.put("thread-id", threadId);
			// The boolean is sent as 1 or 0.
			messageBodyObject.put("archived", isArchived?1:0);
			request = getFullJSONRequest("archive-message-thread", accountNo, username, sessionId, messageBodyObject);
		} catch (JSONException e) {
			LogAdapter.trace("getArchiveMessagesJSONRequest", e);
		}		
		return request;
	}
}
