/*
 * Receives the reply to a create-staff-assignment message, with each field filled by Gson from the
 * JSON key named in its @SerializedName. The header keys are hyphenated, while loggingDisabled,
 * accId, threadId, soundEnabled and attached use camelCase keys, so each key must match the
 * sender's spelling exactly or the field keeps its default. Nothing is computed here: Gson writes
 * the fields directly by reflection without calling the setters, and callers read the values back
 * through the getters.
 */
package com.fenranex.aconyx.mcf.assignment.createAssignment.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreateAssignmentResponse {

	@Expose
	@SerializedName("message-type")
	private String messageType;
	/**
	 * Boolean fields are primitives, so a key missing from the reply leaves the value false, the
	 * same as an explicit false.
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
	 * Unlike the request, which sends timestamp and expiry as longs, these are Strings; Gson's
	 * String reading accepts a JSON number and keeps its text, so 1500 arrives as "1500" and any
	 * arithmetic needs the caller to parse it first.
	 */
	@Expose
	@SerializedName("message-timestamp")
	private String messageTimestamp;
	/**
	 * The reply names a recipient under message-to, where the request carries message-from.
	 */
	@Expose
	@SerializedName("message-to")
	private String messageTo;
	@Expose
	@SerializedName("message-expiry-date")
	private String messageExpiryDate;
	@Expose
	@SerializedName("acknowledgement-needed")
	private boolean acknowledgementNeeded;
	/**
	 * No constructor creates a body here, so getMessageBody returns null when the reply has no
	 * message-body key.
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
