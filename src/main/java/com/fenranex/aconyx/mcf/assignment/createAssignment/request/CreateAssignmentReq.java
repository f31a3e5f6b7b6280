/*
 * Holds an outgoing message that asks for a staff assignment to be created, laid out for Gson so
 * each field is written under the hyphenated key in its @SerializedName. The no-argument
 * constructor fills the message type, version and priority from class constants and creates an
 * empty MessageBody, so a new instance already carries those header values and a non-null body.
 * The caller then sets the id, timestamp, sender, session, account and expiry through setters
 * before serializing.
 */
package com.fenranex.aconyx.mcf.assignment.createAssignment.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreateAssignmentReq {

	/**
	 * Gson skips static fields, so these three values reach the JSON only through the instance
	 * fields the constructor copies them into; a later setter call overrides the copy for that
	 * instance.
	 */
	private static final String CREATE_STAFF_ASSIGNMENT = "create-staff-assignment";
	private static final String VERSION = "1.0";
	private static final String PRIORITY = "P1";

	@Expose
	@SerializedName("message-type")
	private String messageType;
	@Expose
	@SerializedName("message-ver")
	private String messageVer;
	@Expose
	@SerializedName("message-priority")
	private String messagePriority;
	@Expose
	@SerializedName("message-id")
	private String messageId;
	/**
	 * Timestamp and expiry are primitive longs, so when their setters are never called they
	 * serialize as 0 rather than being left out.
	 */
	@Expose
	@SerializedName("message-timestamp")
	private long messageTimestamp;
	@Expose
	@SerializedName("message-from")
	private String messageFrom;
	@Expose
	@SerializedName("session-id")
	private String sessionId;
	@Expose
	@SerializedName("account-no")
	private String accountNo;
	@Expose
	@SerializedName("message-expiry-date")
	private long messageExpiryDate;
	@Expose
	@SerializedName("message-body")
	private MessageBody messageBody;

	public CreateAssignmentReq() {

		super();
		this.messageType = CREATE_STAFF_ASSIGNMENT;
		this.messageVer = VERSION;
		this.messagePriority = PRIORITY;
		// The body is created here so getMessageBody returns an object that can be filled at once;
		// setMessageBody replaces it, and passing null drops message-body from the output under
		// Gson's default settings, which omit nulls.
		this.messageBody = new MessageBody();
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMessageVer() {
		return messageVer;
	}

	public void setMessageVer(String messageVer) {
		this.messageVer = messageVer;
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

	public String getMessageFrom() {
		return messageFrom;
	}

	public void setMessageFrom(String messageFrom) {
		this.messageFrom = messageFrom;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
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

	public MessageBody getMessageBody() {
		return messageBody;
	}

	public void setMessageBody(MessageBody messageBody) {
		this.messageBody = messageBody;
	}

}
