package com.fenranex.aconyx.mcf.workflow.submitWorkFlowRequest.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Outgoing submit-workflow message; priority, type and version start with fixed values so a caller
 * only fills in identity, body and timing fields.
 */
public class SubmitWorkFlowRequest {
	private static final String PRIORITY = "P1";
	private static final String VERSION = "1.0";
	/**
	 * The misspelled "assesment" is the value actually sent as message-type; correcting the
	 * spelling changes what goes on the wire.
	 */
	private static final String SUBMIT_WORKFLOW_ASSESSMENT_REQUEST = "submit-workflow-assesment-request";

	@SerializedName("account-no")
	@Expose
	private String accountNo;
	@SerializedName("message-body")
	@Expose
	private MessageBody messageBody;
	@SerializedName("message-expiry-date")
	@Expose
	private String messageExpiryDate;
	@SerializedName("message-from")
	@Expose
	private String messageFrom;
	@SerializedName("message-id")
	@Expose
	private String messageId;
	@SerializedName("message-priority")
	@Expose
	private String messagePriority = PRIORITY;
	@SerializedName("message-timestamp")
	@Expose
	private String messageTimestamp;
	@SerializedName("message-type")
	@Expose
	private String messageType = SUBMIT_WORKFLOW_ASSESSMENT_REQUEST;
	@SerializedName("message-ver")
	@Expose
	private String messageVer = VERSION;
	/**
	 * Has no javadoc, unlike the rest; serialized under session-id like any other exposed field.
	 */
	@SerializedName("session-id")
	@Expose
	private String sessionId;

	/**
	 * 
	 * @return The accountNo
	 */
	public String getAccountNo() {
		return accountNo;
	}

	/**
	 * 
	 * @param accountNo
	 *            The account-no
	 */
	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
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
	 * @param patientId
	 *            The patient-id of the message-body
	 * @param workflowId
	 *            The workflow-id of the message-body
	 */
	public void setMessageBody(String patientId, String workflowId) {
		this.messageBody = new MessageBody(patientId, workflowId);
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
	 * @return The messageFrom
	 */
	public String getMessageFrom() {
		return messageFrom;
	}

	/**
	 * 
	 * @param messageFrom
	 *            The message-from
	 */
	public void setMessageFrom(String messageFrom) {
		this.messageFrom = messageFrom;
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

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

}
