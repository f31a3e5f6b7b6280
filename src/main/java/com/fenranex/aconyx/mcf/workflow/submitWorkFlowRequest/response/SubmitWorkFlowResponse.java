package com.fenranex.aconyx.mcf.workflow.submitWorkFlowRequest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the reply to a submit-workflow request; same key layout as
 * SetNotAssessedReasonResponse, but the boolean getters use the is prefix.
 */
public class SubmitWorkFlowResponse {

	@SerializedName("accId")
	@Expose
	private String accId;
	/**
	 * Primitive boolean, so an absent key reads as false after parsing.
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
	 * MessageBody is not imported, so it resolves to a class in this response package, not the
	 * request MessageBody with patient-id and workflow-id.
	 */
	@SerializedName("message-body")
	@Expose
	private MessageBody messageBody;
	/**
	 * Kept as the raw string from the JSON; no date parsing is done here.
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
	public boolean isAcknowledgementNeeded() {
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
	public boolean isAttached() {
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
	public boolean isLoggingDisabled() {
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
	public boolean isSoundEnabled() {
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
