package com.fenranex.aconyx.mcf.workflow.setNotAssessedReason.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetNotAssessedReasonResponse {

	@SerializedName("accId")
	@Expose
	private String accId;
	/**
	 * Primitive boolean: a reply that omits this key leaves it false, so a missing key and an
	 * explicit false look the same.
	 */
	@SerializedName("acknowledgement-needed")
	@Expose
	private boolean acknowledgementNeeded;
	@SerializedName("attached")
	@Expose
	private boolean attached;
	@SerializedName("loggingDisabled")
	@Expose
	private boolean loggingDisabled;
	/**
	 * MessageBody here has no package import, so it resolves to a MessageBody class in this
	 * response package, not the request-side one.
	 */
	@SerializedName("message-body")
	@Expose
	private MessageBody messageBody;
	/**
	 * Dates and timestamps stay raw strings; no format is parsed or checked here.
	 */
	@SerializedName("message-expiry-date")
	@Expose
	private String messageExpiryDate;
	@SerializedName("message-id")
	@Expose
	private String messageId;
	@SerializedName("message-priority")
	@Expose
	private String messagePriority;
	@SerializedName("message-timestamp")
	@Expose
	private String messageTimestamp;
	@SerializedName("message-to")
	@Expose
	private String messageTo;
	@SerializedName("message-type")
	@Expose
	private String messageType;
	@SerializedName("message-ver")
	@Expose
	private String messageVer;
	/**
	 * Like the other booleans, defaults to false when absent from the JSON.
	 */
	@SerializedName("soundEnabled")
	@Expose
	private boolean soundEnabled;
	@SerializedName("threadId")
	@Expose
	private String threadId;

	/**
	 * 
	 * @return The accId
	 */
	public String getAccId() {
		return accId;
	}

	/**
	 * 
	 * @param accId
	 *            The accId
	 */
	public void setAccId(String accId) {
		this.accId = accId;
	}

	/**
	 * 
	 * @return The acknowledgementNeeded
	 */
	public boolean getAcknowledgementNeeded() {
		return acknowledgementNeeded;
	}

	/**
	 * 
	 * @param acknowledgementNeeded
	 *            The acknowledgement-needed
	 */
	public void setAcknowledgementNeeded(boolean acknowledgementNeeded) {
		this.acknowledgementNeeded = acknowledgementNeeded;
	}

	/**
	 * 
	 * @return The attached
	 */
	public boolean getAttached() {
		return attached;
	}

	/**
	 * 
	 * @param attached
	 *            The attached
	 */
	public void setAttached(boolean attached) {
		this.attached = attached;
	}

	/**
	 * 
	 * @return The loggingDisabled
	 */
	public boolean getLoggingDisabled() {
		return loggingDisabled;
	}

	/**
	 * 
	 * @param loggingDisabled
	 *            The loggingDisabled
	 */
	public void setLoggingDisabled(boolean loggingDisabled) {
		this.loggingDisabled = loggingDisabled;
	}

	/**
	 * 
	 * @return The messageBody
	 */
	public MessageBody getMessageBody() {
		return messageBody;
	}

	/**
	 * 
	 * @param messageBody
	 *            The message-body
	 */
	public void setMessageBody(MessageBody messageBody) {
		this.messageBody = messageBody;
	}

	/**
	 * 
	 * @return The messageExpiryDate
	 */
	public String getMessageExpiryDate() {
		return messageExpiryDate;
	}

	/**
	 * 
	 * @param messageExpiryDate
	 *            The message-expiry-date
	 */
	public void setMessageExpiryDate(String messageExpiryDate) {
		this.messageExpiryDate = messageExpiryDate;
	}

	/**
	 * 
	 * @return The messageId
	 */
	public String getMessageId() {
		return messageId;
	}

	/**
	 * 
	 * @param messageId
	 *            The message-id
	 */
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	/**
	 * 
	 * @return The messagePriority
	 */
	public String getMessagePriority() {
		return messagePriority;
	}

	/**
	 * 
	 * @param messagePriority
	 *            The message-priority
	 */
	public void setMessagePriority(String messagePriority) {
		this.messagePriority = messagePriority;
	}

	/**
	 * 
	 * @return The messageTimestamp
	 */
	public String getMessageTimestamp() {
		return messageTimestamp;
	}

	/**
	 * 
	 * @param messageTimestamp
	 *            The message-timestamp
	 */
	public void setMessageTimestamp(String messageTimestamp) {
		this.messageTimestamp = messageTimestamp;
	}

	/**
	 * 
	 * @return The messageTo
	 */
	public String getMessageTo() {
		return messageTo;
	}

	/**
	 * 
	 * @param messageTo
	 *            The message-to
	 */
	public void setMessageTo(String messageTo) {
		this.messageTo = messageTo;
	}

	/**
	 * 
	 * @return The messageType
	 */
	public String getMessageType() {
		return messageType;
	}

	/**
	 * 
	 * @param messageType
	 *            The message-type
	 */
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	/**
	 * 
	 * @return The messageVer
	 */
	public String getMessageVer() {
		return messageVer;
	}

	/**
	 * 
	 * @param messageVer
	 *            The message-ver
	 */
	public void setMessageVer(String messageVer) {
		this.messageVer = messageVer;
	}

	/**
	 * 
	 * @return The soundEnabled
	 */
	public boolean getSoundEnabled() {
		return soundEnabled;
	}

	/**
	 * 
	 * @param soundEnabled
	 *            The soundEnabled
	 */
	public void setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}

	/**
	 * 
	 * @return The threadId
	 */
	public String getThreadId() {
		return threadId;
	}

	/**
	 * 
	 * @param threadId
	 *            The threadId
	 */
	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

}
