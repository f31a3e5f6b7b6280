/*
 * Talks to one message server on behalf of a single account, sender and session. The JSON keys
 * call messages pagers. Each public call builds a JSON request through MessageRequests, posts it
 * with a NetworkAdapter to the server URL, and turns the JSON reply into Message,
 * MessageStatusReport or MessageTemplate objects. Sending first uploads any voice or image file,
 * then embeds the returned ids and pipe-joined report or meeting strings in an optional-values
 * object, which the parsers split again on the way back. Fetch calls treat a blank-response
 * network error as an empty result, and some of them acknowledge the raw reply to the server after
 * parsing it.
 */
package com.fenranex.aconyx.mcf.pager;

import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mcf.addressbook.ContactLabel;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.mmc.MyMeeting;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.file.FileAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance's only mutable state is the three endpoint paths; the server, account, sender and
 * session are fixed by the constructor and go into every request and URL.
 */
public class MessageAdapter {
	/**
	 * Delivery states, sent as filters by the fetch methods and compared with a message's readFlag
	 * while parsing; those comparisons ignore case, so "accepted" matches MESSAGE_ACCEPTED.
	 */
	public static final String	MESSAGE_TO_BE_DELIVERED			= "TO_BE_DELIVERED";
	public static final String	MESSAGE_ACCEPTED				= "ACCEPTED";
	public static final String	MESSAGE_DECLINED				= "DECLINED";
	public static final String	MESSAGE_CANNOT_DELIVERED		= "CANNOT_BE_DELIVERED";
	public static final String	MESSAGE_DELIVERED				= "DELIVERED";
	public static final String	MESSAGE_READ_STR				= "READ";
	public static final String	MESSAGE_NOT_IN_QUEUE			= "NOT_IN_QUEUE";
	/**
	 * Priority strings are passed through to the request builder and read back from replies
	 * unchanged; this class never checks a priority against these values.
	 */
	public static final String	MESSAGE_PRIORITY_URGENT			= "URGENT";
	public static final String	MESSAGE_PRIORITY_CRITICAL		= "CRITICAL";
	public static final String	MESSAGE_PRIORITY_NORMAL			= "NORMAL";

	public static final int		MESSAGE_INBOX					= 0x1;
	public static final int		MESSAGE_SENTBOX					= 0x2;
	public static final int		MESSAGE_OUTBOX					= 0x3;
	public static final int		MESSAGE_TRASH					= 0x4;
	
	/**
	 * Codes the populate methods store on a Message: a local read flag of 0 or 1, and a response
	 * status of 6 for accepted, 7 for declined and 5 otherwise.
	 */
	public static final int		MESSAGE_UNREAD					= 0x0;
	public static final int		MESSAGE_READ					= 0x1;
	public static final int		MESSAGE_RESPONSE_ACCEPTED		= 0x6;
	public static final int		MESSAGE_RESPONSE_DECLINED		= 0x7;
	public static final int		MESSAGE_NO_RESPONSE				= 0x5;
	public static final int		MESSAGE_FAILED					= 0x5;
	
	/**
	 * File-name prefixes that mark a local path as already uploaded: uploadVoiceFile and
	 * uploadImageFile skip both the upload and the encryption when the file name starts with one.
	 */
	public static final String	VOICE_ATTACHMENT_NAME_PREFIX	= "VoicePage";
	public static final String	IMAGE_ATTACHMENT_NAME_PREFIX	= "Image";
	public static final int		COLD_FEED						= 0x6;
	/**
	 * A sender id starting with BROADCAST_USER_ID makes the receive and thread builders blank the
	 * sender details and show BROADCAST_USER_NAME as the last name.
	 */
	public static final String	BROADCAST_USER_ID				= "noreply";
	public static final String	BROADCAST_USER_NAME				= "BROADCAST";

	private final NetworkAdapter	mNetworkAdapter;
	private final String			mAccountNo;
	private final String			mSender;
	private final String			mSessionId;
	/**
	 * Holds the server base URL with one trailing slash removed, so the endpoint paths, which the
	 * constructor and setters keep starting with a slash, can be appended directly.
	 */
	private String					mServer;
	private String					mUploadMessagePath;				// "/uploadAndroidVoicePage";
	private String					mUploadMessageAttachmentPath;	// "/UploadImagePage";
	private String					mDownloadMessagePath;			// "/DownloadVoicePage";

	/**
	 * CONNECTION_TIMEOUT is given to the NetworkAdapter once; REQUEST_TIMEOUT is passed on every
	 * request, upload and download call.
	 */
	private static final int		CONNECTION_TIMEOUT				= 5000;
	private static final int		REQUEST_TIMEOUT					= 50000;

	public MessageAdapter(String server, String accountNo, String sender, String sessionId) {

		if (server.endsWith("/")) {
			mServer = server.substring(0, server.length() - 1);
		} else {
			mServer = server;
		}

		mAccountNo = accountNo;
		mSender = sender;
		mSessionId = sessionId;
		mUploadMessagePath = "/uploadAndroidVoicePage";
		mDownloadMessagePath = "/DownloadVoicePage";
		mUploadMessageAttachmentPath = "/UploadImagePage";

		mNetworkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
	}

	public String getUploadMessagePath() {
		return mUploadMessagePath;
	}

	public String getUploadMessageAttachmentPath() {
		return mUploadMessageAttachmentPath;
	}

	public String getDownloadMessagePath() {
		return mDownloadMessagePath;
	}

	/**
	 * Adds a leading slash when missing, so "uploadVoice" becomes "/uploadVoice"; path must be
	 * non-null. The new value applies to uploads started after this call.
	 */
	public void setUploadMessagePath(String path) {
		if (path.startsWith("/")) {
			mUploadMessagePath = path;
		} else {
			mUploadMessagePath = "/" + path;
		}
	}

	/**
	 * Same leading-slash rule as setUploadMessagePath; this path is used only for image uploads.
	 */
	public void setUploadMessageAttachmentPath(String path) {
		if (path.startsWith("/")) {
			mUploadMessageAttachmentPath = path;
		} else {
			mUploadMessageAttachmentPath = "/" + path;
		}
	}

	/**
	 * Same leading-slash rule; both downloadAudio and the two-flag downloadPicture build their
	 * URLs from this path.
	 */
	public void setDownloadMessagePath(String path) {
		if (path.startsWith("/")) {
			mDownloadMessagePath = path;
		} else {
			mDownloadMessagePath = "/" + path;
		}
	}

	/**
	 * Returns a Message with the id, thread id, server timestamp and attachment ids only when the
	 * server confirms receipt. An IOException from an upload or the request, a null or
	 * unrecognised reply, or a parse error all give null. NetworkException from an upload or the
	 * request itself reaches the caller.
	 */
	public Message sendMessage(String messageId, String mapThreadId, String[] recipientList,
			String message, String priority, String voiceAttachmentFileName, String imageAttachmentFileName,
			boolean ackFlag, EChartReportAttachment reportDetails, ArrayList<String> tagList,
			MyMeeting mMeeting, boolean compress, boolean flag) throws NetworkException {
		// Zero is the failure marker: any path that does not set a confirmed timestamp leaves it
		// at 0, and the method then returns null.
		long messageTimeStamp = 0;
		Message windowsMessage = null;
		String voiceAttachResponse = null;
		String imageAttachResponse = null;
		// Created by whichever attachment step runs first, so a message without voice, image,
		// report or meeting is sent with null optional values.
		JSONObject optionalValues = null;
		try {
			// Uploads run before the request is built because their returned ids go into
			// optionalValues; if either upload throws IOException, nothing is sent.
			if (voiceAttachmentFileName != null && !voiceAttachmentFileName.equals("")) {
				optionalValues = new JSONObject();
				voiceAttachResponse = uploadVoiceFile(optionalValues, voiceAttachmentFileName, compress);
			}
			if (imageAttachmentFileName != null && !imageAttachmentFileName.equals("")) {
				if (optionalValues == null) {
					optionalValues = new JSONObject();
				}
				imageAttachResponse = uploadImageFile(optionalValues, imageAttachmentFileName, compress);
			}
			if (reportDetails != null) {
				if (optionalValues == null) {
					optionalValues = new JSONObject();
				}
				// Builds ten pipe-separated fields with an empty ninth:
				// patientId|patientName|reportId|reportName|labResultId|orderType|orderNumber|MRN||device.
				// getEchartAttachment reads index 7 back as its second argument and index 9 as its
				// last. Each getter except the device one must return non-null because trim is
				// called on it.
				JSONArray patientReportDetailArray = new JSONArray();
				patientReportDetailArray.put(reportDetails.getPatientId().trim() + "|" + reportDetails
						.getPatientName().trim() + "|" + reportDetails.getReportId().trim() + "|" + reportDetails
						.getReportName().trim() + "|" + reportDetails.getLabResultId().trim() + "|" + reportDetails
						.getReportOrderType().trim() + "|" + reportDetails.getReportOrderNumber().trim() + "|" +
						reportDetails.getPatientMRN().trim() + "||" + reportDetails.getmVisiDevice());
				try {
					optionalValues.put("patient-attachment", patientReportDetailArray);
				} catch (JSONException e) {
					LogAdapter.trace("patientAttachment", e);
				}
			}

			// A meeting is attached only when it has a conference id. Its eight fields are joined
			// in the order the parsers read back; the type, start time and end time are parsed
			// there as numbers.
			if (mMeeting != null && mMeeting.getConferenceId() != null) {
				if (optionalValues == null) {
					optionalValues = new JSONObject();
				}
				JSONArray meetingDetailArray = new JSONArray();
				meetingDetailArray.put(mMeeting.getMeetingType() + "|" + mMeeting.getAccessNumber()
						+ "|" + mMeeting.getConferenceId() + "|" + mMeeting.getAdminPin() +
						"|" + mMeeting.getPartyPin() + "|" + mMeeting.getStartTime() +
						"|" + mMeeting.getEndTime() + "|" + mMeeting.getConferenceType());
				try {
					optionalValues.put("meeting-attachment", meetingDetailArray);
				} catch (JSONException e) {
					LogAdapter.trace("Meeting Attachment", e);
				}
			}

			// The optional values, tags, ack flag and final flag go to MessageRequests unchanged;
			// how they appear in the request is decided there.
			JSONObject requestObject = MessageRequests.getSendMessageJSONRequest(mAccountNo,
					mSender, mSessionId, messageId, mapThreadId, recipientList, priority, message,
					optionalValues, ackFlag, tagList, flag);
			// The request is sent before the text is stripped below; doing the removal earlier
			// would send the request without its message text.
			JSONObject responseObject = mNetworkAdapter.executeJSONRequest(mServer, requestObject,
					REQUEST_TIMEOUT);

            // The removal changes the request object itself, which is no longer needed once sent;
            // a request without a message-body object only logs a trace.
            try{
                // keep the message text out of the log
				JSONObject body = requestObject.getJSONObject("message-body");
				body.remove("message");
            }catch(JSONException e){
                LogAdapter.trace("Not able to remove message from request",e);
            }
            
			LogAdapter.debug("Send message request: " + requestObject.toString());
			// A JSONException while reading the reply is logged and leaves the timestamp at 0, so
			// the caller sees null just as for a rejected message.
			if (responseObject != null) {
				LogAdapter.debug("Send message response: " + responseObject.toString());
				try {
					messageTimeStamp = processSendMessageJSONResonse(responseObject);
				} catch (JSONException e) {
					LogAdapter.trace("sendMessage", e);
				}
			}
		} catch (IOException e) {
			LogAdapter.trace("Could not send messgae.", e);
		}

		// A confirmed reply whose timestamp is 0 cannot be told apart from a failure here.
		if (messageTimeStamp != 0) {
			windowsMessage = new Message();
			windowsMessage.setId(messageId);
            windowsMessage.setThreadId(mapThreadId);
			windowsMessage.setServerTime(messageTimeStamp);
			// Attachment ids are null when no file was given. For an already uploaded path they
			// are the bare file name, and otherwise they are the id returned by the upload.
			windowsMessage.setVoiceMessageId(voiceAttachResponse);
			windowsMessage.setImageAttId(imageAttachResponse);
		}

		return windowsMessage;
	}

	/**
	 * if attachment is already uploaded bypass it and not to send again
	 * 
	 * @param voiceAttachmentFileName (need to provide full path) example "/sdcard/VoicePage1466495706423.amr"; the
	 *            server id is set in the optional values, and the file is encrypted when compress is set and it was
	 *            not bypassed
	 */
	private String uploadVoiceFile(JSONObject optionalValues, String voiceAttachmentFileName, boolean compress)
			throws IOException, NetworkException{
		// A name with no path separator is taken as an id already known to the server and used
		// unchanged. It skips the upload but, unlike a prefixed path, is still passed to
		// encryptFile when compress is set.
		String messageVoiceId = voiceAttachmentFileName;
		// Both separators are checked so Windows and Unix style paths are recognised. For
		// "/sdcard/note.amr", the name "note.amr" lacks the prefix, so the file is uploaded and
		// the returned id replaces the name.
		if (voiceAttachmentFileName.contains("/") || voiceAttachmentFileName.contains("\\")) {
			File s = new File(voiceAttachmentFileName);
			messageVoiceId = s.getName();
			// Clearing compress changes only this call's copy; it stops encryptFile from rewriting
			// a file that is treated as already uploaded.
			if (messageVoiceId.startsWith(VOICE_ATTACHMENT_NAME_PREFIX)) {
				// already uploaded
				compress = false;
			} else {
				// upload
				messageVoiceId = mNetworkAdapter.uploadFile(mServer + getUploadMessagePath() + "?accountNo=" + mAccountNo,
						voiceAttachmentFileName, REQUEST_TIMEOUT);
			}
		}
		// A null id, as uploadFile can give, leaves optionalValues without a voiceFile entry,
		// skips encryption and is returned as is.
		if (null != messageVoiceId) {
			try {
				JSONArray voiceFileArray = new JSONArray();
				voiceFileArray.put(messageVoiceId);
				optionalValues.put("voiceFile", voiceFileArray);
			} catch (JSONException e) {
				LogAdapter.trace("uploadVoiceFile", e);
			}

			// we need to encrypt it before returning
			if (compress) {
				// Encryption runs only after the upload, so the server receives the file as it was
				// on disk before the rewrite.
				encryptFile(voiceAttachmentFileName);
			}
		}
		return messageVoiceId;
	}

	/**
	 * Replaces a file in place with its secure-written copy. The copy goes to "tempFile" in the
	 * same directory, the original is deleted only after that write returns, and then the temp
	 * file is renamed to the original path. If the write throws IOException, the original stays
	 * and the stack trace is printed. A missing file is ignored. Image uploads use this too,
	 * despite the parameter name.
	 */
	private void encryptFile(String voiceAttachmentFileName) {
		File f = new File(voiceAttachmentFileName);
		if (f.exists()) {
			// Writing beside the original keeps the final rename within one directory.
			FileAdapter fileAdapter = new FileAdapter(f.getParentFile().getAbsolutePath(), "tempFile");
			try {
				fileAdapter.writeToSecureFile(new FileInputStream(f));
				// write success, delete existing
				f.delete();
				// rename temp
				fileAdapter.renameTo(voiceAttachmentFileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param imageAttachmentFileName (need to provide full path) example "/sdcard/Image1466495706423.jpeg"; the
	 *            file is encrypted when compress is set and it was not bypassed
	 */
	private String uploadImageFile(JSONObject optionalValues, String imageAttachmentFileName,
			boolean compress)
			throws IOException, NetworkException {
		// Follows the same flow as uploadVoiceFile but uses the image prefix, the attachment
		// upload path and the "attachmentFile" key. Both write into the same optionalValues
		// object, so one message can carry one voice id and one image id.
		String messageImageId = imageAttachmentFileName;
		// in case already uploaded
		if (imageAttachmentFileName.contains("/") || imageAttachmentFileName.contains("\\")) {
			File s = new File(imageAttachmentFileName);
			messageImageId = s.getName();
			if (messageImageId.startsWith(IMAGE_ATTACHMENT_NAME_PREFIX)) {
				// already uploaded
				compress = false;
			} else {
				// The account number is appended to the query string as given, without URL
				// encoding.
				messageImageId = mNetworkAdapter.uploadFile(mServer + getUploadMessageAttachmentPath() + "?accountNo="
						+ mAccountNo,
						imageAttachmentFileName, REQUEST_TIMEOUT);
			}
		}

		if (null != messageImageId) {
			try {
				JSONArray attachmentFileArray = new JSONArray();
				attachmentFileArray.put(messageImageId);
				optionalValues.put("attachmentFile", attachmentFileArray);
			} catch (JSONException e) {
				LogAdapter.trace("uploadImageFile", e);
			}
			if (compress) {
				encryptFile(imageAttachmentFileName);
			}
		}
		return messageImageId;
	}

	/**
	 * Returns the server's message-timestamp only when the type is "Send-Pager-Response",
	 * response-code is "200" and description is "Message Received"; any other combination returns
	 * 0. A missing type, body, code, description or timestamp throws JSONException, which
	 * sendMessage catches.
	 */
	private long processSendMessageJSONResonse(JSONObject responseObject) throws JSONException {
		String messageType = responseObject.getString("message-type");

		if (null != messageType && messageType.equals("Send-Pager-Response")) {
			JSONObject statusDescription = responseObject.getJSONObject("message-body");
			String description = statusDescription.getString("description");
			String responseCode = statusDescription.getString("response-code");
			if (responseCode.equals("200") && description.equals("Message Received")) {
				return responseObject.getLong("message-timestamp");
			}
		}

		return 0;
	}

	/**
	 * Uses folder 0, no time bounds and no range, filtered to TO_BE_DELIVERED; the zeros go to the
	 * request builder as they are.
	 */
	public ArrayList<Message> fetchPendingMessages() throws NetworkException, IOException {
		return fetchMessages(0, 0, 0, new String[] { MESSAGE_TO_BE_DELIVERED }, null, 0, 0);
	}

	/**
	 * The four filters cover the delivered, read, accepted and declined states;
	 * CANNOT_BE_DELIVERED and NOT_IN_QUEUE are left out.
	 */
	public ArrayList<Message> fetchDeliveredMessages(long fromTime, long toTime)
			throws NetworkException, IOException {
		return fetchMessages(
				0,
				fromTime,
				toTime,
				new String[] { MESSAGE_DELIVERED, MESSAGE_READ_STR, MESSAGE_ACCEPTED, MESSAGE_DECLINED },
				null, 0, 0);
	}

	/**
	 * Uses the same TO_BE_DELIVERED filter as fetchPendingMessages, narrowed to the given ids.
	 */
	public ArrayList<Message> fetchMessagesWithId(String[] messageIdArray) throws NetworkException,
			IOException {
		return fetchMessages(0, 0, 0, new String[] { MESSAGE_TO_BE_DELIVERED }, messageIdArray, 0, 0);
	}

	/**
	 * Sets only the upper time bound and passes startRange and endRange to the request unchanged,
	 * with the same four post-delivery filters as fetchDeliveredMessages.
	 */
	public ArrayList<Message> fetchDeliveredMessagesByRange(long toTime, int startRange, int endRange)
			throws NetworkException,
			IOException {
		return fetchMessages(
				0,
				0,
				toTime,
				new String[] { MESSAGE_DELIVERED, MESSAGE_READ_STR, MESSAGE_ACCEPTED, MESSAGE_DECLINED },
				null, startRange, endRange);
	}

	/**
	 * Uses folder 1 instead of 0 and only the DELIVERED and READ filters, unlike
	 * fetchDeliveredMessages, which also asks for accepted and declined messages.
	 */
	public ArrayList<Message> fetchDeletedMessages(long fromTime, long toTime) throws NetworkException,
			IOException {
		return fetchMessages(1, fromTime, toTime, new String[] { MESSAGE_DELIVERED, MESSAGE_READ_STR }, null, 0, 0);
	}

	/**
	 * Returns an empty list when the network layer reports a blank response. It returns null when
	 * no reply object arrives or the reply is not a receive-pager message. Otherwise it returns
	 * the parsed messages. Every non-null reply is acknowledged after parsing, even when parsing
	 * produced null. Other NetworkExceptions, IOExceptions and acknowledgement failures reach the
	 * caller.
	 */
	public ArrayList<Message> fetchMessages(int folderId, long fromTime, long toTime,
			String[] filter, String[] messageIdArray, int startRange, int endRange)
			throws NetworkException,
			IOException {

		JSONObject fetchMessageJSONRequest = MessageRequests.getFetchMessageJSONRequest(mAccountNo,
				mSender, mSessionId, folderId, fromTime, toTime, filter, messageIdArray, startRange, endRange);
		LogAdapter.debug("fetch message request: " + fetchMessageJSONRequest.toString());

		JSONObject fetchMessageJSONResponse = null;
		ArrayList<Message> conversationList = null;
		try {
			fetchMessageJSONResponse = mNetworkAdapter.executeJSONRequest(mServer,
					fetchMessageJSONRequest, REQUEST_TIMEOUT);
		} catch (NetworkException e) {
			// Only BLANK_RESPONSE_ERROR becomes an empty result; any other error code is rethrown,
			// so an empty inbox stays distinct from a failure.
			if (e.getErrorCode() == NetworkAdapter.BLANK_RESPONSE_ERROR) {
				conversationList = new ArrayList<Message>();
			} else {
				throw e;
			}
		}

		if (fetchMessageJSONResponse != null) {
			LogAdapter.debug("fetch message response received from server ");

			// Parsing comes before the acknowledgement, and the parser catches its own
			// JSONException, so a malformed reply is still acknowledged. A NumberFormatException
			// from a meeting string would skip the acknowledgement.
			conversationList = processFetchMessagesJSONResponse(fetchMessageJSONResponse);

			mNetworkAdapter.acknowledgeJSONResponse(mServer, mSessionId, fetchMessageJSONResponse,
					REQUEST_TIMEOUT);
		}

		return conversationList;
	}

	/**
	 * Handles blank responses and acknowledgement like fetchMessages, but the reply must be
	 * "get-message-thread-response", and each entry is built from its latest-pager object.
	 */
	public ArrayList<Message> fetchMessageThreads(String searchString)
			throws NetworkException, IOException {
		JSONObject fetchMessageThreadJSONRequest = MessageRequests.getMessageThreadJSONRequest(mAccountNo,
				mSender, mSessionId, searchString);
		LogAdapter.debug("fetch all message threads request: "
				+ fetchMessageThreadJSONRequest.toString());

		JSONObject fetchMessageJSONResponse = null;
		ArrayList<Message> threadList = null;
		try {
			fetchMessageJSONResponse = mNetworkAdapter.executeJSONRequest(mServer,
					fetchMessageThreadJSONRequest, REQUEST_TIMEOUT);
		} catch (NetworkException e) {
			if (e.getErrorCode() == NetworkAdapter.BLANK_RESPONSE_ERROR) {
				threadList = new ArrayList<Message>();
			} else {
				throw e;
			}
		}

		if (fetchMessageJSONResponse != null) {
			LogAdapter.debug("fetch all message threads response received from server");
			threadList = processGetThreadsJSONResponse(fetchMessageJSONResponse);

			mNetworkAdapter.acknowledgeJSONResponse(mServer, mSessionId, fetchMessageJSONResponse,
					REQUEST_TIMEOUT);
		}

		return threadList;
	}

	/**
	 * Reuses the thread parser on a "get-message-tags-response", so each result is a Message built
	 * from a latest-pager object. Unlike fetchMessageThreads, this reply is not acknowledged.
	 */
	public ArrayList<Message> fetchMessageTags()
			throws NetworkException, IOException {
		JSONObject fetchMessageTagJSONRequest = MessageRequests.getMessageTagsJSONRequest(mAccountNo,
				mSender, mSessionId);
		LogAdapter.debug("fetch all message tags request: "
				+ fetchMessageTagJSONRequest.toString());

		JSONObject fetchMessageJSONResponse = null;
		ArrayList<Message> tagList = null;
		try {
			fetchMessageJSONResponse = mNetworkAdapter.executeJSONRequest(mServer,
					fetchMessageTagJSONRequest, REQUEST_TIMEOUT);
		} catch (NetworkException e) {
			if (e.getErrorCode() == NetworkAdapter.BLANK_RESPONSE_ERROR) {
				tagList = new ArrayList<Message>();
			} else {
				throw e;
			}
		}

		if (fetchMessageJSONResponse != null) {
			LogAdapter.debug("fetch all message tags response received from server ");

			tagList = processGetTagsJSONResponse(fetchMessageJSONResponse);
		}

		return tagList;
	}

	/**
	 * Parses a "get-tag-messages-response" with the conversation builder; like fetchMessageTags,
	 * it does not acknowledge the reply.
	 */
	public ArrayList<Message> fetchTagConversations(ArrayList<String> tags, int startRange,
			int endRange) throws NetworkException, IOException {
		JSONObject fetchTagConversationsJSONRequest = MessageRequests.getTagConversationsJSONRequest(
				mAccountNo,
				mSender, mSessionId, tags, startRange, endRange);
		LogAdapter.debug("fetch tag conversations request: "
				+ fetchTagConversationsJSONRequest.toString());

		JSONObject fetchTagConversationJSONResponse = null;
		ArrayList<Message> tagConversationList = null;
		try {
			fetchTagConversationJSONResponse = mNetworkAdapter.executeJSONRequest(mServer,
					fetchTagConversationsJSONRequest, REQUEST_TIMEOUT);
		} catch (NetworkException e) {
			if (e.getErrorCode() == NetworkAdapter.BLANK_RESPONSE_ERROR) {
				tagConversationList = new ArrayList<Message>();
			} else {
				throw e;
			}
		}

		if (fetchTagConversationJSONResponse != null) {
			LogAdapter.debug("fetch tag conversations response received from server ");

			tagConversationList = processGetTagConversationsJSONResponse(fetchTagConversationJSONResponse);
		}

		return tagConversationList;
	}

	/**
	 * The request builder takes filter before threadId, the reverse of this method's parameter
	 * order. The reply is not acknowledged.
	 */
	public ArrayList<Message> fetchThreadConversations(String threadId, String filter,
			int startRange, int endRange) throws
			NetworkException, IOException {
		JSONObject fetchThreadConversationsJSONRequest = MessageRequests
				.getThreadConversationsJSONRequest(
						mAccountNo, mSender, mSessionId, filter, threadId, startRange, endRange);
		LogAdapter.debug("fetch thread conversations request: "
				+ fetchThreadConversationsJSONRequest.toString());

		JSONObject fetchThreadConversationsJSONResponse = null;
		ArrayList<Message> threadConversationList = null;
		try {
			fetchThreadConversationsJSONResponse = mNetworkAdapter.executeJSONRequest(mServer,
					fetchThreadConversationsJSONRequest, REQUEST_TIMEOUT);
		} catch (NetworkException e) {
			if (e.getErrorCode() == NetworkAdapter.BLANK_RESPONSE_ERROR) {
				threadConversationList = new ArrayList<Message>();
			} else {
				throw e;
			}
		}

		if (fetchThreadConversationsJSONResponse != null) {
			LogAdapter.debug("fetch thread conversations response received from server ");

			threadConversationList = processGetThreadConversationsJSONResponse(fetchThreadConversationsJSONResponse);
		}

		return threadConversationList;
	}

	/**
	 * Uses the request-builder overload without a filter; parsing and blank-response handling
	 * match fetchThreadConversations.
	 */
	public ArrayList<Message> getThreadConversation(String threadId, int startRange, int endRange)
            throws NetworkException, IOException {
        JSONObject fetchThreadConversationsJSONRequest = MessageRequests
                .getThreadConversationsJSONRequest(
                        mAccountNo, mSender, mSessionId, threadId, startRange, endRange);
        LogAdapter.debug("Get thread conversations request: "
                + fetchThreadConversationsJSONRequest.toString());

        JSONObject fetchThreadConversationsJSONResponse = null;
        ArrayList<Message> threadConversationList = null;
        try {
            fetchThreadConversationsJSONResponse = mNetworkAdapter.executeJSONRequest(mServer,
                    fetchThreadConversationsJSONRequest, REQUEST_TIMEOUT);
        } catch (NetworkException e) {
            if (e.getErrorCode() == NetworkAdapter.BLANK_RESPONSE_ERROR) {
                threadConversationList = new ArrayList<Message>();
            } else {
                throw e;
            }
        }

        if (fetchThreadConversationsJSONResponse != null) {
            LogAdapter.debug("fetch thread conversations response received from server ");

            threadConversationList = processGetThreadConversationsJSONResponse(fetchThreadConversationsJSONResponse);
        }

        return threadConversationList;
    }

    /**
     * The three wrappers each pick one report type with no time bounds, so only the ids narrow the
     * request.
     */
    public ArrayList<MessageStatusReport> fetchMessageDeliveryReports(String[] messageIdArray)
			throws NetworkException,
			IOException {
		return fetchMessageStatusReports("DELIVERY_REPORT", 0, 0, messageIdArray);
	}

	public ArrayList<MessageStatusReport> fetchMessageReadReports(String[] messageIdArray)
			throws NetworkException,
			IOException {
		return fetchMessageStatusReports("MESSAGE_READ_REPORT", 0, 0, messageIdArray);
	}

	public ArrayList<MessageStatusReport> fetchMessageResponseReports(String[] messageIdArray)
			throws NetworkException,
			IOException {
		return fetchMessageStatusReports("MESSAGE_RESPONSE_REPORT", 0, 0, messageIdArray);
	}

	/**
	 * The report type goes to the server unchanged. The parser accepts status, read and response
	 * report replies alike, so the list does not record which kind was asked for. The cast holds
	 * because both assignments produce an ArrayList. Non-null replies are acknowledged after
	 * parsing.
	 */
	public ArrayList<MessageStatusReport> fetchMessageStatusReports(String reportType, long fromTime,
			long toTime, String[] messageIdArray) throws NetworkException, IOException {
		JSONObject fetchReportJSONRequest = MessageRequests.getFetchReportJSONRequest(mAccountNo, mSender,
				mSessionId, reportType, fromTime, toTime, messageIdArray);
		LogAdapter.debug("delivery report request: " + fetchReportJSONRequest.toString());

		JSONObject fetchReportJSONResponse = null;
		List<MessageStatusReport> messageStatusReportList = null;
		try {
			fetchReportJSONResponse = mNetworkAdapter.executeJSONRequest(mServer,
					fetchReportJSONRequest, REQUEST_TIMEOUT);
		} catch (NetworkException e) {
			if (e.getErrorCode() == NetworkAdapter.BLANK_RESPONSE_ERROR) {
				messageStatusReportList = new ArrayList<MessageStatusReport>();
			} else {
				throw e;
			}
		}

		if (fetchReportJSONResponse != null) {
			LogAdapter.debug("delivery report response received from server ");
			messageStatusReportList = processMessageStatusReportJSONResponse(fetchReportJSONResponse);
			mNetworkAdapter.acknowledgeJSONResponse(mServer, mSessionId, fetchReportJSONResponse,
					REQUEST_TIMEOUT);
		}

		return (ArrayList<MessageStatusReport>) (messageStatusReportList);
	}

	/**
	 * Success means only that the reply is a non-empty JSON object; its content is not inspected.
	 * The catch just rethrows, so a NetworkException, including one with BLANK_RESPONSE_ERROR,
	 * reaches the caller rather than becoming false.
	 */
	public boolean recallMessage(String messageId) throws NetworkException, IOException {
		JSONObject recallMessageJSONRequest = MessageRequests.getMessageRecallJSONRequest(mAccountNo,
				mSender, mSessionId, messageId);
		LogAdapter.debug("Recall message request: " + recallMessageJSONRequest.toString());
		JSONObject recallMessageJSONResponse = null;
		try {
			recallMessageJSONResponse = mNetworkAdapter.executeJSONRequest(mServer,
					recallMessageJSONRequest,
					REQUEST_TIMEOUT);
		} catch (NetworkException e) {
			throw e;
		}

		boolean isMessageRecalled = false;
		if (null != recallMessageJSONResponse && recallMessageJSONResponse.length() > 0) {
			LogAdapter.debug("Recall message response: " + recallMessageJSONResponse.toString());
			isMessageRecalled = true;
		}

		return isMessageRecalled;
	}

	/**
	 * Sends the acknowledgement for a recalled message and follows the same non-empty-reply rule
	 * as recallMessage.
	 */
	public boolean removeRecalledMessage(String messageId) throws NetworkException, IOException {
		JSONObject recallMessageAckJSONRequest = MessageRequests.getMessageRecallAckJSONRequest(
				mAccountNo,
				mSender, mSessionId, messageId);
		LogAdapter.debug("Recall message ack request: " + recallMessageAckJSONRequest.toString());
		JSONObject recallMessageAckJSONResponse = null;
		try {
			recallMessageAckJSONResponse = mNetworkAdapter.executeJSONRequest(mServer,
					recallMessageAckJSONRequest,
					REQUEST_TIMEOUT);
		} catch (NetworkException e) {
			throw e;
		}

		boolean isRecallMessageAckSent = false;
		if (null != recallMessageAckJSONResponse && recallMessageAckJSONResponse.length() > 0) {
			LogAdapter.debug("Recall message ack response: " + recallMessageAckJSONResponse.toString());
			isRecallMessageAckSent = true;
		}

		return isRecallMessageAckSent;
	}

	/**
	 * Both wrappers fill the caller's lists instead of returning a result. The by-time form passes
	 * no ids, the by-id form passes no time bounds, and each uses a zero range.
	 */
	public void fetchSentMessagesByTimePeriod(long fromTime, long toTime,
			ArrayList<Message> sentMessages,
			ArrayList<MessageStatusReport> sentMessageStatusReports) throws NetworkException,
			IOException {
		fetchSentMessages(fromTime, toTime, null, 0, 0, sentMessages, sentMessageStatusReports);
	}

	public void fetchSentMessagesById(String[] messageIdArray, ArrayList<Message> sentMessages,
			ArrayList<MessageStatusReport> sentMessageStatusReports)
			throws
			NetworkException, IOException {
		fetchSentMessages(0, 0, messageIdArray, 0, 0, sentMessages, sentMessageStatusReports);
	}

	/**
	 * Appends results to sentMessages and sentMessageStatusReports, which must be non-null
	 * whenever a reply arrives. A blank response leaves both lists untouched, and a JSONException
	 * part-way keeps the entries already added. The report type is always DELIVERY_REPORT, and the
	 * reply is not acknowledged.
	 */
	public void fetchSentMessages(long fromTime, long toTime, String[] messageIdArray, int startRange,
			int endRange, ArrayList<Message> sentMessages,
			ArrayList<MessageStatusReport> sentMessageStatusReports) throws NetworkException,
			IOException {

		JSONObject fetchMessageJSONRequest = MessageRequests.getFetchSentMessageJSONRequest(mAccountNo,
				mSender,
				mSessionId, "DELIVERY_REPORT", fromTime, toTime, messageIdArray,
				startRange, endRange);
		LogAdapter.debug("fetch sent message request: " + fetchMessageJSONRequest.toString());

		JSONObject fetchMessageJSONResponse = null;
		try {
			fetchMessageJSONResponse = mNetworkAdapter.executeJSONRequest(mServer,
					fetchMessageJSONRequest,
					REQUEST_TIMEOUT);
		} catch (NetworkException e) {
			if (e.getErrorCode() != NetworkAdapter.BLANK_RESPONSE_ERROR) {
				throw e;
			}
		}

		if (fetchMessageJSONResponse != null) {
			LogAdapter.debug("fetch sent message response received from server ");
			processSentMessageJSONResponse(fetchMessageJSONResponse, sentMessages,
					sentMessageStatusReports);
		}

	}

	/**
	 * Returns null for any other message type. The list exists before the loop, so a JSONException
	 * part-way returns the messages built so far. Entries with an empty to-user-list come back
	 * null and are skipped, while an entry with no to-user-list throws and ends the loop there.
	 */
	private ArrayList<Message> processFetchMessagesJSONResponse(JSONObject jsonObject) {

		ArrayList<Message> messageList = null;
		try {
			String messageType = jsonObject.getString("message-type");
			if (null != messageType && messageType.equals("receive-pager")) {
				JSONObject messageDetail = jsonObject.getJSONObject("message-body");
				JSONArray messageArray = messageDetail.getJSONArray("pager");
				messageList = new ArrayList<Message>(messageArray.length());
				for (int i = 0; i < messageArray.length(); ++i) {
					JSONObject messageObject = messageArray.getJSONObject(i);
					Message encounterMessage = populateMessageFromJSONObject(messageObject);
					if (encounterMessage != null) {
						messageList.add(encounterMessage);
					}
				}
			}
		} catch (JSONException e) {
			LogAdapter.trace("processFetchMessagesJSONResponse", e);
		}

		return messageList;
	}

	/**
	 * Has the same shape as processFetchMessagesJSONResponse but expects
	 * "get-thread-messages-response" and uses the conversation builder, which reads readFlag
	 * relative to the current sender.
	 */
	private ArrayList<Message> processGetThreadConversationsJSONResponse(JSONObject jsonObject) {

		ArrayList<Message> messageList = null;
		try {
			String messageType = jsonObject.getString("message-type");
			if (null != messageType && messageType.equals("get-thread-messages-response")) {
				JSONObject messageDetail = jsonObject.getJSONObject("message-body");
				JSONArray messageArray = messageDetail.getJSONArray("pager");
				messageList = new ArrayList<Message>(messageArray.length());
				for (int i = 0; i < messageArray.length(); ++i) {
					JSONObject messageObject = messageArray.getJSONObject(i);
					Message encounterMessage = populateThreadConversationFromJSONObject(messageObject);
					if (encounterMessage != null) {
						messageList.add(encounterMessage);
					}
				}
			}
		} catch (JSONException e) {
			LogAdapter.trace("processGetThreadConversationsJSONResponse", e);
		}

		return messageList;
	}

	/**
	 * Differs from the thread-conversation parser only in the expected type,
	 * "get-tag-messages-response".
	 */
	private ArrayList<Message> processGetTagConversationsJSONResponse(JSONObject jsonObject) {

		ArrayList<Message> messageList = null;
		try {
			String messageType = jsonObject.getString("message-type");
			if (null != messageType && messageType.equals("get-tag-messages-response")) {
				JSONObject messageDetail = jsonObject.getJSONObject("message-body");
				JSONArray messageArray = messageDetail.getJSONArray("pager");
				messageList = new ArrayList<Message>(messageArray.length());
				for (int i = 0; i < messageArray.length(); ++i) {
					JSONObject messageObject = messageArray.getJSONObject(i);
					Message encounterMessage = populateThreadConversationFromJSONObject(messageObject);
					if (encounterMessage != null) {
						messageList.add(encounterMessage);
					}
				}
			}
		} catch (JSONException e) {
			LogAdapter.trace("processGetTagConversationsJSONResponse", e);
		}

		return messageList;
	}

	/**
	 * Reads the "message-thread" array, where each element wraps a latest-pager object that
	 * supplies the message fields. A thread without latest-pager throws and stops the loop,
	 * leaving the threads parsed so far.
	 */
	private ArrayList<Message> processGetThreadsJSONResponse(JSONObject jsonObject) {
		ArrayList<Message> threadMessageList = null;
		try {
			String messageType = jsonObject.getString("message-type");
			if (null != messageType && messageType.equals("get-message-thread-response")) {
				JSONObject messageDetail = jsonObject.getJSONObject("message-body");
				JSONArray messageArray = messageDetail.getJSONArray("message-thread");
				threadMessageList = new ArrayList<Message>(messageArray.length());
				for (int i = 0; i < messageArray.length(); ++i) {
					JSONObject messageObject = messageArray.getJSONObject(i);
					Message threadMessage = populateMessageThreadFromJSONObject(messageObject);
					if (threadMessage != null) {
						threadMessageList.add(threadMessage);
					}
				}
			}
		} catch (JSONException e) {
			LogAdapter.trace("processGetThreadsJSONResponse", e);
		}

		return threadMessageList;
	}

	/**
	 * Differs from processGetThreadsJSONResponse only in the expected type; tag replies use the
	 * same "message-thread" array.
	 */
	private ArrayList<Message> processGetTagsJSONResponse(JSONObject jsonObject) {
		ArrayList<Message> threadMessageList = null;
		try {
			String messageType = jsonObject.getString("message-type");
			if (null != messageType && messageType.equals("get-message-tags-response")) {
				JSONObject messageDetail = jsonObject.getJSONObject("message-body");
				JSONArray messageArray = messageDetail.getJSONArray("message-thread");
				threadMessageList = new ArrayList<Message>(messageArray.length());
				for (int i = 0; i < messageArray.length(); ++i) {
					JSONObject messageObject = messageArray.getJSONObject(i);
					Message threadMessage = populateMessageThreadFromJSONObject(messageObject);
					if (threadMessage != null) {
						threadMessageList.add(threadMessage);
					}
				}
			}
		} catch (JSONException e) {
			LogAdapter.trace("processGetTagsJSONResponse", e);
		}

		return threadMessageList;
	}

	/**
	 * Builds an incoming message from one receive-pager entry. optString, optInt and optLong fill
	 * missing keys with empty strings and zeros, so only a missing label-list or to-user-list
	 * changes control flow. Returns null when to-user-list is empty, which the caller uses to drop
	 * the entry.
	 */
	private Message populateMessageFromJSONObject(JSONObject messageObject) throws JSONException {
		Message message = new Message();

		message.setId(messageObject.optString("pager-id"));
		message.setThreadId(messageObject.optString("thread-id"));
		message.setEscalationFlag(messageObject.optInt("escalation-flag"));
		message.setSenderId(messageObject.optString("pager-sender"));
		message.setSenderFirstName(messageObject.optString("first-name"));
		message.setSenderLastName(messageObject.optString("last-name"));
		message.setSenderHospital(messageObject.optString("hospital-name"));
		message.setSenderDepartment(messageObject.optString("department"));
		message.setSenderLocation(messageObject.optString("location"));
		message.setSenderRole(messageObject.optString("role"));
		message.setSenderPractice(messageObject.optString("practice"));
		message.setSenderTitle(messageObject.optString("title"));

		message.setMessage(messageObject.optString("message"));
		message.setPriority(messageObject.optString("pager-priority"));
		message.setDeleteStatus(messageObject.optInt("isDeleted"));

		message.setExpiryDate(messageObject.optLong("expiry-date"));
		message.setServerTime(messageObject.optLong("message-time"));
		message.setSenderPhoneNumber(messageObject.optString("phone-number"));

		// A missing readFlag reads as "" and falls to the unread branch. "Accepted" in any case
		// gives read flag 1 with response 6, and "Read" gives 1 with 5. Anything else, such as
		// "DELIVERED", gives 0 with 5.
		String readFlag = messageObject.optString("readFlag");

		if (readFlag.equalsIgnoreCase(MESSAGE_ACCEPTED)) {
			message.setLocalReadFlag(1);
			message.setResponseStatus(MESSAGE_RESPONSE_ACCEPTED);
		}
		else if (readFlag.equalsIgnoreCase(MESSAGE_DECLINED)) {
			message.setLocalReadFlag(1);
			message.setResponseStatus(MESSAGE_RESPONSE_DECLINED);
		}
		else if (readFlag.equalsIgnoreCase("Read")) {
			message.setLocalReadFlag(1);
			message.setResponseStatus(MESSAGE_NO_RESPONSE);
		} else {
			message.setLocalReadFlag(0);
			message.setResponseStatus(MESSAGE_NO_RESPONSE);
		}

		try {
			// getJSONArray throws when label-list is absent or not an array; that is caught and
			// gives an empty list instead of failing the message. A non-numeric entry becomes
			// label 0 through optInt.
			JSONArray labelJSONArray = messageObject.getJSONArray("label-list");
			ArrayList<ContactLabel> labelList = new ArrayList<ContactLabel>(labelJSONArray.length());
			for (int i = 0; i < labelJSONArray.length(); i++) {
				int index = labelJSONArray.optInt(i);
				labelList.add(new ContactLabel("", index, 0));
			}
			message.setLabelList(labelList);
		} catch (JSONException e) {
			LogAdapter.debug("Label list is null");
			message.setLabelList(new ArrayList<ContactLabel>());
		}

		// A missing "optional-value" gives null and is handled like an empty object. Unlike the
		// other branches, the empty branch leaves the meeting details unset.
		JSONObject optionalValuesJsonObject = messageObject.optJSONObject("optional-value");
		if (optionalValuesJsonObject != null && optionalValuesJsonObject.length() > 0) {
			JSONArray attachment = optionalValuesJsonObject.optJSONArray("voiceFile");
			if (attachment != null && attachment.length() > 0) {
				message.setVoiceMessageId(attachment.optString(0));
			} else {
				message.setVoiceMessageId("");
			}

			attachment = optionalValuesJsonObject.optJSONArray("attachmentFile");
			if (attachment != null && attachment.length() > 0) {
				message.setImageAttId(attachment.optString(0));
			} else {
				message.setImageAttId("");
			}

			attachment = optionalValuesJsonObject.optJSONArray("patient-attachment");
			if (attachment != null && attachment.length() > 0) {
				// split drops trailing empty fields, so a report string ending "||" with no device
				// gives 8 parts; getEchartAttachment picks its constructor by that count.
				String[] attachSplit = attachment.optString(0).split("\\|");
				message.setPatientReportAttachment(getEchartAttachment(attachSplit));
			} else {
				message.setPatientReportAttachment(null);
			}

			attachment = optionalValuesJsonObject.optJSONArray("meeting-attachment");
			if (attachment != null && attachment.length() > 0) {
				String[] attachSplit = attachment.optString(0).split("\\|");
				// Fewer than eight parts leaves the meeting unset. A non-numeric type or time
				// throws NumberFormatException, which is not caught here or in
				// processFetchMessagesJSONResponse, unlike in populateMessageThreadFromJSONObject.
				if (attachSplit.length > 7) {
					message.setMeetingDetails(new MyMeeting(Integer.valueOf(attachSplit[0]), attachSplit[1],
							attachSplit[2], attachSplit[3], attachSplit[4], Long.parseLong(attachSplit[5]),
							Long.parseLong(attachSplit[6]), attachSplit[7]));
				}
			} else {
				message.setMeetingDetails(null);
			}

		}
		else {
			message.setVoiceMessageId("");
			message.setImageAttId("");
			message.setPatientReportAttachment(null);

		}
		// A missing or empty tag array gives an empty, non-null list; optString turns non-string
		// entries into text.
		ArrayList<String> tagList = null;
		JSONArray messageTAgArray = messageObject.optJSONArray("message_tag_list");
		if (messageTAgArray == null || messageTAgArray.length() == 0) {
			tagList = new ArrayList<String>(0);
		} else {
			tagList = new ArrayList<String>(messageTAgArray.length());
			for (int i = 0; i < messageTAgArray.length(); i++) {
				tagList.add(messageTAgArray.optString(i));
			}
		}
		message.setTagList(tagList);

		ArrayList<MessageAddress> toUserList = new ArrayList<MessageAddress>();
		// Unlike the optional fields, to-user-list is required: its absence throws JSONException
		// out of this method, and an empty array returns null so the caller skips the message.
		JSONArray toUserJsonArray = messageObject.getJSONArray("to-user-list");
		if (toUserJsonArray.length() == 0)
			return null;
		for (int i = 0; i < toUserJsonArray.length(); i++) {
			JSONObject toUserJsonObject = toUserJsonArray.getJSONObject(i);

			MessageAddress messageAddress = new MessageAddress(toUserJsonObject.optString("to-user-id"),
					toUserJsonObject.optString("title"),
					toUserJsonObject.optString("first-name"),
					toUserJsonObject.optString("last-name"),
					toUserJsonObject.optString("practice"),
					toUserJsonObject.optString("role"),
					toUserJsonObject.optString("department"),
					toUserJsonObject.optString("location"),
					toUserJsonObject.optString("hospital-name"),
					toUserJsonObject.optLong("avatar-last-updated-time"),
					toUserJsonObject.optString("status"),
					toUserJsonObject.optLong("lastModifiedTime"));
			toUserList.add(messageAddress);
		}
		message.setToUserList(toUserList);
		// Runs after every sender field is set, so the broadcast values overwrite them. For sender
		// "noreply", the last name becomes "BROADCAST" and first name, hospital, department and
		// location are blanked, while role, practice and title keep their parsed values here.
		if (message.getSenderId().startsWith(BROADCAST_USER_ID)) {
			message.setSenderFirstName("");
			message.setSenderLastName(BROADCAST_USER_NAME);
			message.setSenderHospital("");
			message.setSenderDepartment("");
			message.setSenderLocation("");
			message.setBroadcastMsgStatus(true);
		}
		return message;
	}

	/**
	 * Maps a split patient-attachment string to the nine-argument constructor by field count. With
	 * 4 to 7 parts the second argument stays empty. From 8 parts on, index 7 moves into it; index
	 * 8 is never read, so 8 and 9 parts build the same object. Fewer than 4 parts returns null.
	 * Example: "P1|NAME|R2|REP|L3|T|N4|M5||D" has 10 parts and gives (P1, M5, NAME, R2, REP, L3,
	 * T, N4, D).
	 */
	private EChartReportAttachment getEchartAttachment(String[] attachSplit) {
		if (attachSplit.length == 4) {
			return new EChartReportAttachment(attachSplit[0], "", attachSplit[1], attachSplit[2],
					attachSplit[3], "", "", "", "");
		} else if (attachSplit.length == 5) {
			return new EChartReportAttachment(attachSplit[0], "", attachSplit[1], attachSplit[2],
					attachSplit[3], attachSplit[4], "", "", "");
		} else if (attachSplit.length == 6) {
			return new EChartReportAttachment(attachSplit[0], "", attachSplit[1], attachSplit[2],
					attachSplit[3], attachSplit[4], attachSplit[5], "", "");
		} else if (attachSplit.length == 7) {
			return new EChartReportAttachment(attachSplit[0], "", attachSplit[1], attachSplit[2],
					attachSplit[3], attachSplit[4], attachSplit[5], attachSplit[6], "");
		} else if (attachSplit.length == 8) {
			return new EChartReportAttachment(attachSplit[0], attachSplit[7], attachSplit[1],
					attachSplit[2], attachSplit[3], attachSplit[4],
					attachSplit[5], attachSplit[6], "");
		}
		else if (attachSplit.length == 9) {
			return new EChartReportAttachment(attachSplit[0], attachSplit[7], attachSplit[1],
					attachSplit[2], attachSplit[3], attachSplit[4],
					attachSplit[5], attachSplit[6], "");
		}
		else if (attachSplit.length >= 10) {
			return new EChartReportAttachment(attachSplit[0], attachSplit[7], attachSplit[1],
					attachSplit[2], attachSplit[3], attachSplit[4],
					attachSplit[5], attachSplit[6], attachSplit[9]);
		} else {
			return null;
		}
	}

	/**
	 * Builds a thread summary: the thread id and escalation flag come from the wrapper, and
	 * everything else comes from its latest-pager object. A wrapper without latest-pager throws
	 * JSONException. An empty latest-pager returns a Message with only those two fields, and an
	 * empty to-user-list returns null.
	 */
	private Message populateMessageThreadFromJSONObject(JSONObject messageThreadObject)
			throws JSONException {
		Message message = new Message();

		message.setThreadId(messageThreadObject.optString("thread-id"));
		message.setEscalationFlag(messageThreadObject.optInt("escalation-flag"));

		JSONObject latestMessageObject = messageThreadObject.getJSONObject("latest-pager");
		if (latestMessageObject != null && latestMessageObject.length() > 0) {
			message.setSenderDepartment(latestMessageObject.optString("department"));

			message.setExpiryDate(latestMessageObject.optLong("expiry-date"));
			message.setSenderFirstName(latestMessageObject.optString("first-name"));
			message.setSenderHospital(latestMessageObject.optString("hospital-name"));
			message.setDeleteStatus(latestMessageObject.optInt("isDeleted"));
			// Only the integer 1 counts as archived; a missing value reads as 0 and so as not
			// archived.
			message.setArchivedThread((latestMessageObject.optInt("archived") == 1));
			message.setSenderLastName(latestMessageObject.optString("last-name"));
			message.setSenderLocation(latestMessageObject.optString("location"));
			message.setMessage(latestMessageObject.optString("message"));
			message.setServerTime(latestMessageObject.optLong("message-time"));

			JSONObject optionalValuesJsonObject = latestMessageObject.optJSONObject("optional-value");
			if (optionalValuesJsonObject != null && optionalValuesJsonObject.length() > 0) {
				JSONArray attachment = optionalValuesJsonObject.optJSONArray("voiceFile");
				if (attachment != null && attachment.length() > 0) {
					message.setVoiceMessageId(attachment.optString(0));
				} else {
					message.setVoiceMessageId("");
				}

				attachment = optionalValuesJsonObject.optJSONArray("attachmentFile");
				if (attachment != null && attachment.length() > 0) {
					message.setImageAttId(attachment.optString(0));
				} else {
					message.setImageAttId("");
				}

				attachment = optionalValuesJsonObject.optJSONArray("patient-attachment");
				if (attachment != null && attachment.length() > 0) {
					String[] attachSplit = attachment.optString(0).split("\\|");
					message.setPatientReportAttachment(getEchartAttachment(attachSplit));
				} else {
					message.setPatientReportAttachment(null);
				}

				attachment = optionalValuesJsonObject.optJSONArray("meeting-attachment");
				if (attachment != null && attachment.length() > 0) {
					String[] attachSplit = attachment.optString(0).split("\\|");
					// Only this builder catches a bad number in a meeting string; the meeting then
					// stays unset, and the rest of the thread summary is still built.
					try {
						if (attachSplit.length > 7) {
							message.setMeetingDetails(new MyMeeting(Integer.valueOf(attachSplit[0]), attachSplit[1],
									attachSplit[2], attachSplit[3], attachSplit[4], Long.parseLong(attachSplit[5]),
									Long.parseLong(attachSplit[6]), attachSplit[7]));
						}
					} catch (NumberFormatException nex) {
						LogAdapter.trace("Could not parse Meeting attachment", nex);
					}
				} else {
					message.setMeetingDetails(null);
				}

			} else {
				message.setVoiceMessageId("");
				message.setImageAttId("");
				message.setPatientReportAttachment(null);

			}

			message.setId(latestMessageObject.optString("pager-id"));
			message.setPriority(latestMessageObject.optString("pager-priority"));
			message.setSenderId(latestMessageObject.optString("pager-sender"));
			message.setSenderPhoneNumber(latestMessageObject.optString("phone-number"));

			// For the current sender's own message, matched without regard to case, the read flag
			// is 1, readFlag is ignored and no response status is set.
			if (message.getSenderId().equalsIgnoreCase(mSender)) {
				message.setLocalReadFlag(1);
			} else {
				String readFlag = latestMessageObject.optString("readFlag");
				if (readFlag.equalsIgnoreCase(MESSAGE_ACCEPTED)) {
					message.setLocalReadFlag(1);
					message.setResponseStatus(MESSAGE_RESPONSE_ACCEPTED);
				}
				else if (readFlag.equalsIgnoreCase(MESSAGE_DECLINED)) {
					message.setLocalReadFlag(1);
					message.setResponseStatus(MESSAGE_RESPONSE_DECLINED);
				}
				else if (readFlag.equalsIgnoreCase("Read")) {
					message.setLocalReadFlag(1);
					message.setResponseStatus(MESSAGE_NO_RESPONSE);
				} else if (readFlag.equalsIgnoreCase(MESSAGE_CANNOT_DELIVERED)) {
					message.setLocalReadFlag(0);
					message.setResponseStatus(MESSAGE_NO_RESPONSE);
				} else if (readFlag.equalsIgnoreCase(MESSAGE_TO_BE_DELIVERED)
						|| readFlag.equalsIgnoreCase("To Be Delivered")) {
					message.setToBeDelivered(true);
					message.setLocalReadFlag(0);
					message.setResponseStatus(MESSAGE_NO_RESPONSE);
				} else {
					message.setLocalReadFlag(0);
					message.setResponseStatus(MESSAGE_NO_RESPONSE);
				}
			}

			message.setSenderRole(latestMessageObject.optString("role"));
			message.setSenderPractice(latestMessageObject.optString("practice"));
			message.setSenderTitle(latestMessageObject.optString("title"));

			try {
				// Falls back to an empty label list, as in populateMessageFromJSONObject.
				JSONArray labelJSONArray = latestMessageObject.getJSONArray("label-list");
				ArrayList<ContactLabel> labelList = new ArrayList<ContactLabel>(labelJSONArray.length());
				for (int i = 0; i < labelJSONArray.length(); i++) {
					int index = labelJSONArray.optInt(i);
					labelList.add(new ContactLabel("", index, 0));
				}
				message.setLabelList(labelList);
			} catch (JSONException e) {
				LogAdapter.debug("Label list is null");
				message.setLabelList(new ArrayList<ContactLabel>());
			}

			ArrayList<String> tagList = null;
			JSONArray messageTAgArray = latestMessageObject.optJSONArray("message_tag_list");
			if (messageTAgArray == null || messageTAgArray.length() == 0) {
				tagList = new ArrayList<String>(0);
			} else {
				tagList = new ArrayList<String>(messageTAgArray.length());
				for (int i = 0; i < messageTAgArray.length(); i++) {
					tagList.add(messageTAgArray.optString(i));
				}
			}
			message.setTagList(tagList);

			ArrayList<MessageAddress> toUserList = new ArrayList<MessageAddress>();
			// An empty recipient list makes the whole thread summary null, so
			// processGetThreadsJSONResponse drops that thread.
			JSONArray toUserJsonArray = latestMessageObject.getJSONArray("to-user-list");
			if (toUserJsonArray.length() == 0)
				return null;
			for (int i = 0; i < toUserJsonArray.length(); i++) {
				JSONObject toUserJsonObject = toUserJsonArray.getJSONObject(i);

				MessageAddress messageAddress = new MessageAddress(toUserJsonObject.optString("to-user-id"),
						toUserJsonObject.optString("title"),
						toUserJsonObject.optString("first-name"),
						toUserJsonObject.optString("last-name"),
						toUserJsonObject.optString("practice"),
						toUserJsonObject.optString("role"),
						toUserJsonObject.optString("department"),
						toUserJsonObject.optString("location"),
						toUserJsonObject.optString("hospital-name"),
						toUserJsonObject.optLong("avatar-last-updated-time"),
						toUserJsonObject.optString("status"),
						toUserJsonObject.optLong("lastModifiedTime"));
				toUserList.add(messageAddress);

				// Overwritten on each pass, so the last recipient's values win: with recipients
				// reporting READ then DELIVERED, the message status ends as DELIVERED.
				message.setMessageStatus(toUserJsonObject.optString("status"));
				message.setResponseTime(toUserJsonObject.optLong("lastModifiedTime"));
			}
			message.setToUserList(toUserList);
			// This broadcast override also blanks title, role and practice, which
			// populateMessageFromJSONObject leaves as parsed.
			if (message.getSenderId().startsWith(BROADCAST_USER_ID)) {
				message.setSenderTitle("");
				message.setSenderFirstName("");
				message.setSenderLastName(BROADCAST_USER_NAME);
				message.setSenderHospital("");
				message.setSenderRole("");
				message.setSenderPractice("");
				message.setSenderDepartment("");
				message.setSenderLocation("");
				message.setBroadcastMsgStatus(true);
			}
		}
		return message;
	}

	/**
	 * Builds one message of a thread or tag conversation from the entry itself. It uses the same
	 * sender-relative read handling as the thread builder but has no archived flag and no pending
	 * or undeliverable branches. A bad number in a meeting string is not caught here, and an empty
	 * to-user-list returns null.
	 */
	private Message populateThreadConversationFromJSONObject(JSONObject jsonObject)
			throws JSONException {
		Message message = new Message();

		message.setThreadId(jsonObject.optString("thread-id"));
		message.setEscalationFlag(jsonObject.optInt("escalation-flag"));
		message.setSenderDepartment(jsonObject.optString("department"));

		message.setExpiryDate(jsonObject.optLong("expiry-date"));
		message.setSenderFirstName(jsonObject.optString("first-name"));
		message.setSenderHospital(jsonObject.optString("hospital-name"));
		message.setDeleteStatus(jsonObject.optInt("isDeleted"));
		message.setSenderLastName(jsonObject.optString("last-name"));
		message.setSenderLocation(jsonObject.optString("location"));
		message.setMessage(jsonObject.optString("message"));
		message.setServerTime(jsonObject.optLong("message-time"));

		JSONObject optionalValuesJsonObject = jsonObject.optJSONObject("optional-value");
		if (optionalValuesJsonObject != null && optionalValuesJsonObject.length() > 0) {
			JSONArray attachment = optionalValuesJsonObject.optJSONArray("voiceFile");
			if (attachment != null && attachment.length() > 0) {
				message.setVoiceMessageId(attachment.optString(0));
			} else {
				message.setVoiceMessageId("");
			}

			attachment = optionalValuesJsonObject.optJSONArray("attachmentFile");
			if (attachment != null && attachment.length() > 0) {
				message.setImageAttId(attachment.optString(0));
			} else {
				message.setImageAttId("");
			}

			attachment = optionalValuesJsonObject.optJSONArray("patient-attachment");
			if (attachment != null && attachment.length() > 0) {
				String[] attachSplit = attachment.optString(0).split("\\|");
				message.setPatientReportAttachment(getEchartAttachment(attachSplit));
			} else {
				message.setPatientReportAttachment(null);
			}

			attachment = optionalValuesJsonObject.optJSONArray("meeting-attachment");
			if (attachment != null && attachment.length() > 0) {
				String[] attachSplit = attachment.optString(0).split("\\|");
				if (attachSplit.length > 7) {
					message.setMeetingDetails(new MyMeeting(Integer.valueOf(attachSplit[0]), attachSplit[1],
							attachSplit[2], attachSplit[3], attachSplit[4], Long.parseLong(attachSplit[5]),
							Long.parseLong(attachSplit[6]), attachSplit[7]));
				}
			} else {
				message.setMeetingDetails(null);
			}

		} else {
			message.setVoiceMessageId("");
			message.setImageAttId("");
			message.setPatientReportAttachment(null);

		}

		message.setId(jsonObject.optString("pager-id"));
		message.setPriority(jsonObject.optString("pager-priority"));
		message.setSenderId(jsonObject.optString("pager-sender"));
		message.setSenderPhoneNumber(jsonObject.optString("phone-number"));

		if (message.getSenderId().equalsIgnoreCase(mSender)) {
			message.setLocalReadFlag(1);
		} else {
			String readFlag = jsonObject.optString("readFlag");
			if (readFlag.equalsIgnoreCase(MESSAGE_ACCEPTED)) {
				message.setLocalReadFlag(1);
				message.setResponseStatus(MESSAGE_RESPONSE_ACCEPTED);
			}
			else if (readFlag.equalsIgnoreCase(MESSAGE_DECLINED)) {
				message.setLocalReadFlag(1);
				message.setResponseStatus(MESSAGE_RESPONSE_DECLINED);
			}
			else if (readFlag.equalsIgnoreCase("Read")) {
				message.setLocalReadFlag(1);
				message.setResponseStatus(MESSAGE_NO_RESPONSE);
			} else {
				message.setLocalReadFlag(0);
				message.setResponseStatus(MESSAGE_NO_RESPONSE);
			}
		}

		message.setSenderRole(jsonObject.optString("role"));
		message.setSenderPractice(jsonObject.optString("practice"));
		message.setSenderTitle(jsonObject.optString("title"));

		try {
			JSONArray labelJSONArray = jsonObject.getJSONArray("label-list");
			ArrayList<ContactLabel> labelList = new ArrayList<ContactLabel>(labelJSONArray.length());
			for (int i = 0; i < labelJSONArray.length(); i++) {
				int index = labelJSONArray.optInt(i);
				labelList.add(new ContactLabel("", index, 0));
			}
			message.setLabelList(labelList);
		} catch (JSONException e) {
			LogAdapter.debug("Label list is null");
			message.setLabelList(new ArrayList<ContactLabel>());
		}

		ArrayList<String> tagList = null;
		JSONArray messageTAgArray = jsonObject.optJSONArray("message_tag_list");
		if (messageTAgArray == null || messageTAgArray.length() == 0) {
			tagList = new ArrayList<String>(0);
		} else {
			tagList = new ArrayList<String>(messageTAgArray.length());
			for (int i = 0; i < messageTAgArray.length(); i++) {
				tagList.add(messageTAgArray.optString(i));
			}
		}
		message.setTagList(tagList);

		ArrayList<MessageAddress> toUserList = new ArrayList<MessageAddress>();
		JSONArray toUserJsonArray = jsonObject.getJSONArray("to-user-list");
		if (toUserJsonArray.length() == 0)
			return null;
		for (int i = 0; i < toUserJsonArray.length(); i++) {
			JSONObject toUserJsonObject = toUserJsonArray.getJSONObject(i);

			MessageAddress messageAddress = new MessageAddress(toUserJsonObject.optString("to-user-id"),
					toUserJsonObject.optString("title"),
					toUserJsonObject.optString("first-name"),
					toUserJsonObject.optString("last-name"),
					toUserJsonObject.optString("practice"),
					toUserJsonObject.optString("role"),
					toUserJsonObject.optString("department"),
					toUserJsonObject.optString("location"),
					toUserJsonObject.optString("hospital-name"),
					toUserJsonObject.optLong("avatar-last-updated-time"),
					toUserJsonObject.optString("status"),
					toUserJsonObject.optLong("lastModifiedTime"));
			toUserList.add(messageAddress);

			// As in the thread builder, the last recipient's status and modified time are the ones
			// kept.
			message.setMessageStatus(toUserJsonObject.optString("status"));
			message.setResponseTime(toUserJsonObject.optLong("lastModifiedTime"));
		}
		message.setToUserList(toUserList);
		if (message.getSenderId().startsWith(BROADCAST_USER_ID)) {
			message.setSenderTitle("");
			message.setSenderFirstName("");
			message.setSenderLastName(BROADCAST_USER_NAME);
			message.setSenderHospital("");
			message.setSenderRole("");
			message.setSenderPractice("");
			message.setSenderDepartment("");
			message.setSenderLocation("");
			message.setBroadcastMsgStatus(true);
		}

		return message;
	}

	/**
	 * Flattens the reply to one report per recipient and copies the message's id, thread id and
	 * priority onto each: two messages with three and one recipients give four reports. The
	 * priority key here is "pagerPriority", not "pager-priority". Other types return null, and a
	 * JSONException returns the reports built so far.
	 */
	private ArrayList<MessageStatusReport> processMessageStatusReportJSONResponse(JSONObject jsonObject) {

		List<MessageStatusReport> messageStatusReportList = null;
		try {
			String messageType = jsonObject.getString("message-type");
			// Status, read and response report replies share one layout, so this parser serves all
			// three report types.
			if (null != messageType
					&& (messageType.equals("pager-status-report")
							|| messageType.equals("pager-read-report") || messageType
								.equals("pager-response-report"))) {
				JSONObject messageDetail = jsonObject.getJSONObject("message-body");
				JSONArray messageDetailArray = messageDetail.getJSONArray("message-detail");
				messageStatusReportList = new ArrayList<MessageStatusReport>(messageDetailArray.length());
				for (int i = 0; i < messageDetailArray.length(); ++i) {
					JSONObject messageDetailJsonObject = messageDetailArray.getJSONObject(i);
					String messageId = messageDetailJsonObject.optString("pager-id");
					String threadId = messageDetailJsonObject.optString("thread-id");
					String priority = messageDetailJsonObject.optString("pagerPriority");
					// A detail entry without recipient-detail throws and ends parsing, leaving the
					// reports from earlier entries.
					JSONArray recipientDetailArray = messageDetailJsonObject
							.getJSONArray("recipient-detail");
					for (int j = 0; j < recipientDetailArray.length(); ++j) {
						JSONObject recipientDetailJsonObject = recipientDetailArray.getJSONObject(j);
						MessageStatusReport messageStatusReport = new MessageStatusReport(messageId,
								threadId,
								priority,
								recipientDetailJsonObject.optString("recipient-address"),
								recipientDetailJsonObject.optString("title"),
								recipientDetailJsonObject.optString("first-name"),
								recipientDetailJsonObject.optString("last-name"),
								recipientDetailJsonObject.optString("department"),
								recipientDetailJsonObject.optString("practice"),
								recipientDetailJsonObject.optString("role"),
								recipientDetailJsonObject.optString("location"),
								recipientDetailJsonObject.optString("status"),
								recipientDetailJsonObject.optLong("lastModifiedTime"),
								recipientDetailJsonObject.optString("phone-number"),
								recipientDetailJsonObject.optString("hospital-name"));
						messageStatusReportList.add(messageStatusReport);
					}
				}

			}
		} catch (JSONException e) {
			LogAdapter.trace("processMessageStatusReportJSONResponse", e);
		}
		return (ArrayList<MessageStatusReport>) (messageStatusReportList);
	}

	/**
	 * Accepts only status and read report replies; a response-report reply adds nothing. For each
	 * detail entry it appends one Message and then one report per recipient to the caller's lists,
	 * so the two lists grow at different rates.
	 */
	private void processSentMessageJSONResponse(JSONObject jsonObject, ArrayList<Message> sentMessages,
			ArrayList<MessageStatusReport> sentMessageStatusReport) {
		try {
			String messageType = jsonObject.getString("message-type");
			if (null != messageType
					&& (messageType.equals("pager-status-report") || messageType
							.equals("pager-read-report"))) {
				JSONObject messageDetail = jsonObject.getJSONObject("message-body");
				JSONArray messageDetailArray = messageDetail.getJSONArray("message-detail");
				for (int i = 0; i < messageDetailArray.length(); ++i) {
					JSONObject messageDetailJsonObject = messageDetailArray.getJSONObject(i);
					// Adds a Message for each detail entry even when it has no recipients. A
					// missing "optionalMessageValue" is treated as having no attachments.
					sentMessages.add(populateSentMessageFromJSONObject(messageDetailJsonObject));

					String messageId = messageDetailJsonObject.optString("pager-id");
					String threadId = messageDetailJsonObject.optString("thread-id");
					String priority = messageDetailJsonObject.optString("pagerPriority");
					// A missing recipient-detail throws after this entry's Message was already
					// added, so sentMessages can hold one entry that has no reports.
					JSONArray recipientDetailArray = messageDetailJsonObject
							.getJSONArray("recipient-detail");
					for (int j = 0; j < recipientDetailArray.length(); ++j) {
						JSONObject recipientDetailJsonObject = recipientDetailArray.getJSONObject(j);
						MessageStatusReport messageStatusReport = new MessageStatusReport(messageId,
								threadId,
								priority,
								recipientDetailJsonObject.optString("recipient-address"),
								recipientDetailJsonObject.optString("title"),
								recipientDetailJsonObject.optString("first-name"),
								recipientDetailJsonObject.optString("last-name"),
								recipientDetailJsonObject.optString("department"),
								recipientDetailJsonObject.optString("practice"),
								recipientDetailJsonObject.optString("role"),
								recipientDetailJsonObject.optString("location"),
								recipientDetailJsonObject.optString("status"),
								recipientDetailJsonObject.optLong("lastModifiedTime"),
								recipientDetailJsonObject.optString("phone-number"),
								recipientDetailJsonObject.optString("hospital-name"));
						sentMessageStatusReport.add(messageStatusReport);
					}

				}

			}
		} catch (JSONException e) {
			LogAdapter.trace("processSentMessageJSONResponse", e);
		}
	}

	/**
	 * Reads the sent-message layout, whose keys differ from pager entries: "sender",
	 * "messageText", "messageTime", "pagerPriority" and "optionalMessageValue". No read flag,
	 * labels, recipients or broadcast handling are applied, and the method never returns null.
	 */
	private Message populateSentMessageFromJSONObject(JSONObject messageObject) throws JSONException {
		Message message = new Message();

		message.setId(messageObject.optString("pager-id"));
        message.setThreadId(messageObject.optString("thread-id"));
		message.setSenderId(messageObject.optString("sender"));
		message.setSenderFirstName(messageObject.optString("first-name"));
		message.setSenderLastName(messageObject.optString("last-name"));
		message.setSenderHospital(messageObject.optString("hospital-name"));
		message.setSenderDepartment(messageObject.optString("department"));
		message.setSenderLocation(messageObject.optString("location"));
		message.setSenderRole(messageObject.optString("role"));

		message.setMessage(messageObject.optString("messageText"));
		message.setPriority(messageObject.optString("pagerPriority"));

		message.setServerTime(messageObject.optLong("messageTime"));
		message.setSenderPhoneNumber(messageObject.optString("phone-number"));

		JSONObject optionalValuesJsonObject = messageObject.optJSONObject("optionalMessageValue");
		if (optionalValuesJsonObject != null && optionalValuesJsonObject.length() > 0) {
			JSONArray attachment = optionalValuesJsonObject.optJSONArray("voiceFile");
			if (attachment != null && attachment.length() > 0) {
				message.setVoiceMessageId(attachment.optString(0));
			} else {
				message.setVoiceMessageId("");
			}

			attachment = optionalValuesJsonObject.optJSONArray("attachmentFile");
			if (attachment != null && attachment.length() > 0) {
				message.setImageAttId(attachment.optString(0));
			} else {
				message.setImageAttId("");
			}

			attachment = optionalValuesJsonObject.optJSONArray("patient-attachment");
			if (attachment != null && attachment.length() > 0) {
				String[] attachSplit = attachment.optString(0).split("\\|");
				message.setPatientReportAttachment(getEchartAttachment(attachSplit));
			} else {
				message.setPatientReportAttachment(null);
			}

			attachment = optionalValuesJsonObject.optJSONArray("meeting-attachment");
			if (attachment != null && attachment.length() > 0) {
				String[] attachSplit = attachment.optString(0).split("\\|");
				// As in the receive builder, fewer than eight parts leaves the meeting unset, and
				// a non-numeric field throws NumberFormatException out of the parse.
				if (attachSplit.length > 7) {
					message.setMeetingDetails(new MyMeeting(Integer.valueOf(attachSplit[0]), attachSplit[1],
							attachSplit[2], attachSplit[3], attachSplit[4], Long.parseLong(attachSplit[5]),
							Long.parseLong(attachSplit[6]), attachSplit[7]));
				}

			} else {
				message.setMeetingDetails(null);
			}

		} else {
			message.setVoiceMessageId("");
			message.setImageAttId("");
			message.setPatientReportAttachment(null);
		}

		ArrayList<String> tagList = null;
		JSONArray messageTAgArray = messageObject.optJSONArray("message_tag_list");
		if (messageTAgArray == null || messageTAgArray.length() == 0) {
			tagList = new ArrayList<String>(0);
		} else {
			tagList = new ArrayList<String>(messageTAgArray.length());
			for (int i = 0; i < messageTAgArray.length(); i++) {
				tagList.add(messageTAgArray.optString(i));
			}
		}
		message.setTagList(tagList);

		return message;
	}

	/**
	 * Fetches the file by attachment id and writes it to path, through the secure writer when
	 * decompress is set and unchanged otherwise. A NetworkException or IOException from starting
	 * the download reaches the caller. An IOException while writing is logged, the partial file is
	 * deleted and the method returns normally.
	 */
	public void downloadAudio(String attId, String path, boolean decompress) throws NetworkException,
			IOException {

		// attId and the account number go into the query string as given, without URL encoding.
		String downloadMessagetUrl =
				mServer + getDownloadMessagePath() + "?fileName=" + attId + "&accountNo=" + mAccountNo;
		LogAdapter.debug("download path: " + downloadMessagetUrl);

		// The download starts before the FileAdapter exists, so a failure here leaves no local
		// file to clean up.
		InputStream downloadStream = mNetworkAdapter.downloadFile(downloadMessagetUrl, REQUEST_TIMEOUT);
		FileAdapter fileAdapter = new FileAdapter(path);
		try {
			if (decompress) {
				fileAdapter.writeToSecureFile(downloadStream);
			} else {
				fileAdapter.writeToFile(downloadStream);
			}
		} catch (IOException ioException) {
			LogAdapter.trace("Download attachment failed.", ioException);
			// Deleting on a write failure keeps a half-written file from standing in for the
			// complete attachment.
			fileAdapter.deleteFile();
		}

	}

	/**
	 * Uses the same download path as audio plus compressFlag, which is 1 when scaleDown is set and
	 * 0 otherwise; isEncrypted picks the secure writer. Write failures are handled as in
	 * downloadAudio.
	 */
	public void downloadPicture(String attId, String path, boolean scaleDown, boolean isEncrypted)
			throws
			NetworkException,
			IOException {

		String downloadMessagetUrl =
				mServer + getDownloadMessagePath() + "?fileName=" + attId + "&accountNo=" + mAccountNo
						+ "&compressFlag=" + (scaleDown ? 1 : 0);

		LogAdapter.debug("attachment download path: " + downloadMessagetUrl);

		InputStream downloadStream = mNetworkAdapter.downloadFile(downloadMessagetUrl, REQUEST_TIMEOUT);
		FileAdapter fileAdapter = new FileAdapter(path);
		try {
			if (isEncrypted) {
				fileAdapter.writeToSecureFile(downloadStream);
			} else {
				fileAdapter.writeToFile(downloadStream);
			}
		} catch (IOException ioException) {
			LogAdapter.trace("Download attachment failed.", ioException);
			fileAdapter.deleteFile();
		}

	}

	/**
	 * Downloads a cold feed image.
	 */
	public void downloadPicture(String attId, String path, boolean isEncrypted) throws NetworkException,
			IOException {

		// Uses the constant cold-feed path instead of the configurable download path, with a
		// lowercase "filename" parameter and no account number.
		String downloadMessagetUrl =
				mServer + MCConstants.DOWNLOAD_COLD_FEED_IMAGE_PATH + "?filename=" + attId;
		LogAdapter.debug("attachment download path: " + downloadMessagetUrl);

		InputStream downloadStream = mNetworkAdapter.downloadFile(downloadMessagetUrl, REQUEST_TIMEOUT);
		FileAdapter fileAdapter = new FileAdapter(path);
		try {
			if (isEncrypted) {
				fileAdapter.writeToSecureFile(downloadStream);
			} else {
				fileAdapter.writeToFile(downloadStream);
			}
		} catch (IOException ioException) {
			LogAdapter.trace("Download attachment failed.", ioException);
			fileAdapter.deleteFile();
		}

	}

	/**
	 * Has no blank-response handling, unlike the fetch methods: every NetworkException reaches the
	 * caller, and true means only that the reply was a non-empty object.
	 */
	public boolean acknowledgeMessageRead(String messageId) throws NetworkException, IOException {
		JSONObject messageReadAckJSONRequest = MessageRequests.getMessageReadAckJSONRequest(mAccountNo,
				mSender, mSessionId, messageId);
		LogAdapter.debug("Read Ack Request: " + messageReadAckJSONRequest.toString());
		JSONObject messageReadAckJSONResponse = null;
		messageReadAckJSONResponse = mNetworkAdapter.executeJSONRequest(mServer,
				messageReadAckJSONRequest, REQUEST_TIMEOUT);

		boolean isMessageRead = false;
		if (null != messageReadAckJSONResponse && messageReadAckJSONResponse.length() > 0) {
			LogAdapter.debug("Read Ack Response: " + messageReadAckJSONResponse.toString());
			isMessageRead = true;
		}

		return isMessageRead;
	}

	/**
	 * Sends all thread ids in one request, so the single boolean cannot show which threads the
	 * server accepted.
	 */
	public boolean acknowledgeThreadRead(ArrayList<String> threadIdList) throws NetworkException,
			IOException {
		JSONObject threadReadAckJSONRequest = MessageRequests.getThreadReadAckJSONRequest(mAccountNo,
				mSender, mSessionId, threadIdList);
		LogAdapter.debug("Thread Read Ack Request: " + threadReadAckJSONRequest.toString());
		JSONObject threadReadAckJSONResponse = null;
		threadReadAckJSONResponse = mNetworkAdapter.executeJSONRequest(mServer,
				threadReadAckJSONRequest, REQUEST_TIMEOUT);

		boolean isThreadRead = false;
		if (null != threadReadAckJSONResponse && threadReadAckJSONResponse.length() > 0) {
			LogAdapter.debug("Thread Read Ack Response: " + threadReadAckJSONResponse.toString());
			isThreadRead = true;
		}

		return isThreadRead;
	}

	/**
	 * responseStatus goes to the request builder unchanged; success follows the same
	 * non-empty-reply rule.
	 */
	public boolean acknowledgeMessageResponse(String messageId, String responseStatus)
			throws NetworkException,
			IOException {
		JSONObject messageResponseAckJSONRequest = MessageRequests.getMessageResponseAckJSONRequest(
				mAccountNo,
				mSender, mSessionId, messageId, responseStatus);
		LogAdapter.debug("Message Response Ack Request: " + messageResponseAckJSONRequest.toString());
		JSONObject messageResponseAckJSONResponse = null;
		messageResponseAckJSONResponse = mNetworkAdapter.executeJSONRequest(mServer,
				messageResponseAckJSONRequest,
				REQUEST_TIMEOUT);

		boolean isResponseAcknowledged = false;
		if (null != messageResponseAckJSONResponse && messageResponseAckJSONResponse.length() > 0) {
			LogAdapter.debug("Message Response Ack Response: "
					+ messageResponseAckJSONResponse.toString());
			isResponseAcknowledged = true;
		}

		return isResponseAcknowledged;
	}

	/**
	 * Delegates unchanged to deleteMessages.
	 */
	public boolean deleteMessage(String[] messageIdArray) throws NetworkException, IOException {
		return deleteMessages(messageIdArray);
	}

	/**
	 * Deletes all the given ids in one request and returns true only when the reply is a non-empty
	 * object.
	 */
	public boolean deleteMessages(String[] messageIdArray) throws NetworkException, IOException {
		JSONObject deleteMessagesJSONRequest = MessageRequests.getDeleteMessagesJSONRequest(mAccountNo,
				mSender,
				mSessionId, messageIdArray);
		LogAdapter.debug("delete message Request: " + deleteMessagesJSONRequest.toString());
		JSONObject deleteMessageJSONResponse = null;
		deleteMessageJSONResponse = mNetworkAdapter.executeJSONRequest(mServer,
				deleteMessagesJSONRequest, REQUEST_TIMEOUT);

		boolean isMessageDeleted = false;
		if (null != deleteMessageJSONResponse && deleteMessageJSONResponse.length() > 0) {
			LogAdapter.debug("delete message Response: " + deleteMessageJSONResponse.toString());
			isMessageDeleted = true;
		}

		return isMessageDeleted;
	}

	/**
	 * Mirrors deleteMessages with the restore request and the same non-empty-reply rule.
	 */
	public boolean restoreMessages(String[] messageIdArray) throws NetworkException, IOException {
		JSONObject restoreMessageJSONRequest = MessageRequests.getRestoreMessageJSONRequest(mAccountNo,
				mSender,
				mSessionId, messageIdArray);
		LogAdapter.debug("restore message Request: " + restoreMessageJSONRequest.toString());
		JSONObject restoreMessageJSONResponse = null;
		restoreMessageJSONResponse = mNetworkAdapter.executeJSONRequest(mServer,
				restoreMessageJSONRequest,
				REQUEST_TIMEOUT);

		boolean isMessageRestored = false;
		if (null != restoreMessageJSONResponse && restoreMessageJSONResponse.length() > 0) {
			LogAdapter.debug("restore messsage Response: " + restoreMessageJSONResponse.toString());
			isMessageRestored = true;
		}

		return isMessageRestored;
	}

	/**
	 * The archive flag goes to the request builder unchanged; a non-empty reply counts as success
	 * for either value.
	 */
	public boolean archiveMessageThread(String threadId, boolean archiveMessage) throws NetworkException,
			IOException {
		JSONObject archiveMessagesJSONRequest = MessageRequests.getArchiveMessagesJSONRequest(
				mAccountNo, mSender,
				mSessionId, threadId, archiveMessage);
		LogAdapter.debug("Archive message Request: " + archiveMessagesJSONRequest.toString());
		JSONObject archiveMessageJSONResponse = null;
		archiveMessageJSONResponse = mNetworkAdapter.executeJSONRequest(mServer,
				archiveMessagesJSONRequest, REQUEST_TIMEOUT);

		boolean isThreadArchived = false;
		if (null != archiveMessageJSONResponse && archiveMessageJSONResponse.length() > 0) {
			LogAdapter.debug("archive message Response: " + archiveMessageJSONResponse.toString());
			isThreadArchived = true;
		}

		return isThreadArchived;
	}

	/**
	 * Returns null only when no reply object arrives; otherwise it returns a list, possibly empty,
	 * because the parser never returns null.
	 */
	public ArrayList<MessageTemplate> fetchTemplates() throws NetworkException, IOException {
		JSONObject getTemplateJSONRequest = MessageRequests.getFetchTemplatesJSONRequest(mAccountNo,
				mSender, mSessionId);
		LogAdapter.debug("get template Request: " + getTemplateJSONRequest.toString());

		JSONObject getTemplateJsonResponse = null;
		ArrayList<MessageTemplate> messageTemplates = null;
		getTemplateJsonResponse = mNetworkAdapter.executeJSONRequest(mServer,
				getTemplateJSONRequest, REQUEST_TIMEOUT);

		if (null != getTemplateJsonResponse) {
			LogAdapter.debug("get template response: " + getTemplateJsonResponse.toString());
			messageTemplates = processFetchTemplatesJSONResponse(getTemplateJsonResponse);
		}
		return messageTemplates;
	}

	/**
	 * Starts with an empty list, so a wrong type, a missing templates-list or a JSONException
	 * still returns a list; templates parsed before an exception remain in it.
	 */
	private ArrayList<MessageTemplate> processFetchTemplatesJSONResponse(JSONObject jsonObject) {

		ArrayList<MessageTemplate> messageTemplates = new ArrayList<MessageTemplate>();
		try {
			String messageType = jsonObject.getString("message-type");
			if (messageType != null && messageType.equals("get_templates_response")) {
				JSONObject messageBody = jsonObject.getJSONObject("message-body");
				JSONArray templates = messageBody.optJSONArray("templates-list");
				if (null != templates) {
					for (int i = 0; i < templates.length(); i++) {
						JSONObject elementObject = templates.getJSONObject(i);
						MessageTemplate template = new MessageTemplate(
								elementObject.optString("template-id"),
								elementObject.optString("template-text"));
						messageTemplates.add(template);
					}
				}
			}
		} catch (JSONException e) {
			LogAdapter.trace("processFetchTemplatesJSONResponse", e);
		}

		return messageTemplates;
	}

	/**
	 * Returns "success", the server's status reason, or null when no reply arrives or the reply is
	 * not a Common-Response.
	 */
	public String addTemplate(String templateId, String templateText) throws NetworkException,
			IOException {
		JSONObject addTemplateJSONRequest = MessageRequests.getAddTemplateJSONRequest(mAccountNo,
				mSender, mSessionId, templateId, templateText);
		LogAdapter.debug("add templater request: " + addTemplateJSONRequest.toString());

		JSONObject addTemplateJsonResponse = null;
		String response = null;
		addTemplateJsonResponse = mNetworkAdapter.executeJSONRequest(mServer,
				addTemplateJSONRequest, REQUEST_TIMEOUT);

		if (null != addTemplateJsonResponse) {
			LogAdapter.debug("add templater response: " + addTemplateJsonResponse.toString());
			response = processCommonJSONResponse(addTemplateJsonResponse);
		}
		return response;
	}

	/**
	 * Uses the same reply handling as addTemplate, so the result is "success", a status reason or
	 * null.
	 */
	public String deleteTemplate(String templateId) throws NetworkException, IOException {
		JSONObject deleteTemplateJSONRequest = MessageRequests.getDeleteTemplateJSONRequest(mAccountNo,
				mSender, mSessionId, templateId);
		LogAdapter.debug("delete template request: " + deleteTemplateJSONRequest.toString());

		JSONObject deleteTemplateJsonResponse = null;
		String response = null;
		deleteTemplateJsonResponse = mNetworkAdapter.executeJSONRequest(mServer,
				deleteTemplateJSONRequest, REQUEST_TIMEOUT);

		if (null != deleteTemplateJsonResponse) {
			LogAdapter.debug("delete template response: " + deleteTemplateJsonResponse.toString());
			response = processCommonJSONResponse(deleteTemplateJsonResponse);
		}
		return response;
	}

	/**
	 * Has the same request and result shape as deleteTemplate, but the request is built by
	 * getTempletLTURequest.
	 */
	public String updateTemplateLUT(String templateId) throws NetworkException, IOException {

		JSONObject templetLTURequest = MessageRequests.getTempletLTURequest(mAccountNo,
				mSender, mSessionId, templateId);
		LogAdapter.debug("templetLUT template request: " + templetLTURequest.toString());

		JSONObject templetLTUResponse = null;
		String response = null;
		templetLTUResponse = mNetworkAdapter.executeJSONRequest(mServer, templetLTURequest,
				REQUEST_TIMEOUT);

		if (null != templetLTUResponse) {
			LogAdapter.debug("templetLUT template response: " + templetLTUResponse.toString());
			response = processCommonJSONResponse(templetLTUResponse);
		}
		return response;
	}

	/**
	 * Returns "success", or the status reason when the request failed.
	 */
	private String processCommonJSONResponse(JSONObject jsonObject) {
		// Stays null for other message types, and also when the body lacks status, because
		// getString throws before the assignment. A failed status with no status-reason gives ""
		// from optString.
		String responseStatus = null;

		try {
			String messageType = jsonObject.getString("message-type");
			if (null != messageType && messageType.equals("Common-Response")) {
				JSONObject messageBody = jsonObject.getJSONObject("message-body");
				responseStatus = messageBody.getString("status");
				if (null == responseStatus || !responseStatus.equals("success")) {
					responseStatus = messageBody.optString("status-reason");
				}
			}
		} catch (JSONException e) {
			LogAdapter.trace("MessageAdapter: processCommonJSONResponse", e);
		}

		return responseStatus;
	}

	/**
	 * @param tagList List of conversation tags
	 * @return {@link List<String>} Formatted tags list for backend
	 */
	protected static List<String> formatTags(ArrayList<String> tagList) {
		// Rewrites only a leading marker: "#flu" becomes "type::flu" and "*123" becomes
		// "mrn::123", while "flu#" is kept. A later marker stays, so "#a#b" becomes "type::a#b".
		// The star is escaped because replaceFirst takes a regex. Order and size are preserved,
		// and tagList and its entries must be non-null.
		List<String> formattedTagList = new ArrayList<String>();

		for (String tag : tagList) {
			String formattedTag;
			if (tag.startsWith("#")) {
				// disease type tag
				formattedTag = tag.replaceFirst("#", "type::");
			}
			else if (tag.startsWith("*")) {
				// MRN tag
				formattedTag = tag.replaceFirst("\\*", "mrn::");
			}
			else {
				formattedTag = tag;
			}
			formattedTagList.add(formattedTag);
		}
		return formattedTagList;
	}

}
