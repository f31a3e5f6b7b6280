/*
 * Holds the reply to a patient-list request as Gson reads it, with the envelope under the same
 * hyphenated keys the request uses plus extra camelCase keys. No field has an initializer, so a
 * key absent from the JSON leaves a String or the body null and a boolean false. The message-body
 * key maps onto the MessageBody type of this package, not the request-side class, since no import
 * names that one.
 */
package com.fenranex.aconyx.mcf.assignment.activePatientList.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActivePatientListResponse {

	@Expose
	@SerializedName("message-type")
	private String messageType;

	/**
	 * Primitive booleans read false when their key is missing, so a sent false cannot be told
	 * apart from an absent key.
	 */
	@Expose
	@SerializedName("loggingDisabled")
	private boolean loggingDisabled;

	@Expose
	@SerializedName("accId")
	private String accId;

	@Expose
	@SerializedName("threadId")
	private String threadId;

	@Expose
	@SerializedName("soundEnabled")
	private boolean soundEnabled;

	@Expose
	@SerializedName("attached")
	private boolean attached;

	@Expose
	@SerializedName("message-ver")
	private String messageVer;

	@Expose
	@SerializedName("message-id")
	private String messageId;

	@Expose
	@SerializedName("message-priority")
	private String messagePriority;

	/**
	 * A String here, while the request sends an int; Gson reads a JSON number into a String as its
	 * text, so 1491313444 becomes "1491313444".
	 */
	@Expose
	@SerializedName("message-timestamp")
	private String messageTimestamp;

	@Expose
	@SerializedName("message-to")
	private String messageTo;

	/**
	 * Also a String, so an expiry sent as the number 0 is read as "0".
	 */
	@Expose
	@SerializedName("message-expiry-date")
	private String messageExpiryDate;

	@Expose
	@SerializedName("acknowledgement-needed")
	private boolean acknowledgementNeeded;

	/**
	 * Stays null when the reply has no message-body key, so callers must check it before reading
	 * its contents.
	 */
	@Expose
	@SerializedName("message-body")
	private MessageBody messageBody;

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public boolean isLoggingDisabled() {
		return loggingDisabled;
	}

	public void setLoggingDisabled(boolean loggingDisabled) {
		this.loggingDisabled = loggingDisabled;
	}

	public String getAccId() {
		return accId;
	}

	public void setAccId(String accId) {
		this.accId = accId;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	public void setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}

	public boolean isAttached() {
		return attached;
	}

	public void setAttached(boolean attached) {
		this.attached = attached;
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

	public String getMessageTimestamp() {
		return messageTimestamp;
	}

	public void setMessageTimestamp(String messageTimestamp) {
		this.messageTimestamp = messageTimestamp;
	}

	public String getMessageTo() {
		return messageTo;
	}

	public void setMessageTo(String messageTo) {
		this.messageTo = messageTo;
	}

	public String getMessageExpiryDate() {
		return messageExpiryDate;
	}

	public void setMessageExpiryDate(String messageExpiryDate) {
		this.messageExpiryDate = messageExpiryDate;
	}

	public boolean isAcknowledgementNeeded() {
		return acknowledgementNeeded;
	}

	public void setAcknowledgementNeeded(boolean acknowledgementNeeded) {
		this.acknowledgementNeeded = acknowledgementNeeded;
	}

	public MessageBody getMessageBody() {
		return messageBody;
	}

	public void setMessageBody(MessageBody messageBody) {
		this.messageBody = messageBody;
	}

}
