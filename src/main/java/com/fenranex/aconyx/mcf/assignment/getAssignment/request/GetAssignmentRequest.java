/*
 * Holds an outgoing message asking for a staff assignment to be fetched, serialized by Gson under
 * the hyphenated keys given by @SerializedName. The constructor presets the type, version and
 * priority from class constants. The caller supplies the id, timestamp, sender, account, session,
 * expiry and body through setters before serializing. Unlike the create request, the constructor
 * leaves the body null, so under Gson's default settings message-body is written only after
 * setMessageBody is called.
 */
package com.fenranex.aconyx.mcf.assignment.getAssignment.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetAssignmentRequest {

	/**
	 * These constants are read only by the constructor, and Gson ignores static fields, so the
	 * JSON carries them only through the instance fields.
	 */
	private static final String GET_ASSIGNMENT = "get-staff-assignment";
	private static final String VERSION = "1.0";
	private static final String PRIORITY = "P1";
	@Expose
	@SerializedName("message-priority")
	private String messagePriority;
	@Expose
	@SerializedName("message-ver")
	private String messageVer;
	@Expose
	@SerializedName("message-type")
	private String messageType;
	@Expose
	@SerializedName("message-id")
	private String messageId;
	/**
	 * This field and the expiry are primitive longs, so an unset value goes out as 0.
	 */
	@Expose
	@SerializedName("message-timestamp")
	private long messageTimestamp;
	@Expose
	@SerializedName("message-from")
	private String messageFrom;
	@Expose
	@SerializedName("account-no")
	private String accountNo;
	/**
	 * The blank line between the annotations and the field has no effect; both annotations still
	 * apply to sessionId.
	 */
	@Expose
	@SerializedName("session-id")

	private String sessionId;
	@Expose
	@SerializedName("message-expiry-date")
	private long messageExpiryDate;
	@Expose
	@SerializedName("message-body")
	private MessageBody messageBody;

	public GetAssignmentRequest() {
		super();

		this.messageType = GET_ASSIGNMENT;
		this.messageVer = VERSION;
		this.messagePriority = PRIORITY;

	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public long getMessageExpiryDate() {
		return messageExpiryDate;
	}

	public void setMessageExpiryDate(long messageExpiryDate) {
		this.messageExpiryDate = messageExpiryDate;
	}

	public String getMessageFrom() {
		return messageFrom;
	}

	public void setMessageFrom(String messageFrom) {
		this.messageFrom = messageFrom;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getMessagePriority() {
		return messagePriority;
	}

	public void setMessagePriority(String messagePriority) {
		this.messagePriority = messagePriority;
	}

	public long getMessageTimestamp() {
		return messageTimestamp;
	}

	public void setMessageTimestamp(long messageTimestamp) {
		this.messageTimestamp = messageTimestamp;
	}

	public String getMessageVer() {
		return messageVer;
	}

	public void setMessageVer(String messageVer) {
		this.messageVer = messageVer;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public MessageBody getMessageBody() {
		return messageBody;
	}

	public void setMessageBody(MessageBody messageBody) {
		this.messageBody = messageBody;
	}

}
