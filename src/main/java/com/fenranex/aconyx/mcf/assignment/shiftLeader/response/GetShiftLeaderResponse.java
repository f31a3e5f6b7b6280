/*
 * Holds the reply to a shift-leader request as Gson reads it. Each @SerializedName maps a
 * hyphenated or camel-case JSON key onto a field, and @Expose marks the field for a Gson instance
 * built to honour that annotation. The leader data sits two levels down: message-body is a
 * MessageBody, whose list holds ShiftLeader entries. Priority, timestamp and expiry date stay raw
 * strings with no parsing or checks, and the accessors only read and write fields.
 */
package com.fenranex.aconyx.mcf.assignment.shiftLeader.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetShiftLeaderResponse {
	@SerializedName("message-type")
	@Expose
	private String messageType;
	@SerializedName("accId")
	@Expose
	private String accId;
	/**
	 * When a boolean key is missing, its flag stays false. When a string key is missing, its field
	 * stays null.
	 */
	@SerializedName("attached")
	@Expose
	private boolean attached;
	@SerializedName("soundEnabled")
	@Expose
	private boolean soundEnabled;
	@SerializedName("threadId")
	@Expose
	private String threadId;
	@SerializedName("message-ver")
	@Expose
	private String messageVer;
	@SerializedName("loggingDisabled")
	@Expose
	private boolean loggingDisabled;
	@SerializedName("message-id")
	@Expose
	private String messageId;
	@SerializedName("message-priority")
	@Expose
	private String messagePriority;
	/**
	 * Kept exactly as the server sends it; nothing here turns it into a time value.
	 */
	@SerializedName("message-timestamp")
	@Expose
	private String messageTimestamp;
	@SerializedName("message-to")
	@Expose
	private String messageTo;
	@SerializedName("message-expiry-date")
	@Expose
	private String messageExpiryDate;
	@SerializedName("acknowledgement-needed")
	@Expose
	private boolean acknowledgementNeeded;
	/**
	 * Null when the reply has no message-body key, so check it before reading the leader list.
	 */
	@SerializedName("message-body")
	@Expose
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
