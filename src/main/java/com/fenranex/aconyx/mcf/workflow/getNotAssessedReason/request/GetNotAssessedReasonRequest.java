package com.fenranex.aconyx.mcf.workflow.getNotAssessedReason.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope asking which not-assessed reasons apply to a patient's workflow; it has the same layout
 * as the assessment-record request.
 */
public class GetNotAssessedReasonRequest {

    @Expose
    @SerializedName("account-no")
    private String accountNo;
    @Expose
    @SerializedName("message-body")
    private MessageBody messageBody;
    @Expose
    @SerializedName("message-expiry-date")
    private String messageExpiryDate;
    @Expose
    @SerializedName("message-from")
    private String messageFrom;
    @Expose
    @SerializedName("message-id")
    private String messageId;
    /**
     * Priority, type and version default from the constants below, so only the variable fields
     * need setting.
     */
    @Expose
    @SerializedName("message-priority")
    private String messagePriority = PRIORITY;
    @Expose
    @SerializedName("message-timestamp")
    private String messageTimestamp;
    @Expose
    @SerializedName("message-type")
    private String messageType = GET_NOT_ASSESSED_REASON;
    @Expose
    @SerializedName("message-ver")
    private String messageVer = VERSION;
    @Expose
    @SerializedName("session-id")
    private String sessionId;

    private static final String PRIORITY = "P1";
    private static final String VERSION = "1.0";
    private static final String GET_NOT_ASSESSED_REASON = "get-not-assessed-reason";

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

    public String getMessageTimestamp() {
        return messageTimestamp;
    }

    public void setMessageTimestamp(String messageTimestamp) {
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

    public String getMessageExpiryDate() {
        return messageExpiryDate;
    }

    public void setMessageExpiryDate(String messageExpiryDate) {
        this.messageExpiryDate = messageExpiryDate;
    }

    public MessageBody getMessageBody() {
        return messageBody;
    }

    /**
     * Always creates a new body from the two ids, replacing any earlier one.
     */
    public void setMessageBody(String patientId, String workflowId) {
        this.messageBody = new MessageBody(patientId, workflowId);
    }

}
