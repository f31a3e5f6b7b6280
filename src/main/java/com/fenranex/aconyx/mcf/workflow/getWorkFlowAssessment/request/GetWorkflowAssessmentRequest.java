/*
 * Builds the outgoing request envelope that asks for a workflow assessment, to be serialized to
 * JSON by Gson under the hyphenated keys given in SerializedName. Priority, message type and
 * version start with fixed constants through field initializers. Account, id, sender, timestamps,
 * expiry and session stay null until the caller sets them. The body is built in one step by
 * setMessageBody, which wraps the five body values in a new request MessageBody.
 */
package com.fenranex.aconyx.mcf.workflow.getWorkFlowAssessment.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class GetWorkflowAssessmentRequest {

    /**
     * Default priority copied into messagePriority at construction; setMessagePriority can still
     * replace it for a single request.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private static final String PRIORITY = "P1";
    /**
     * Default message-type value given to every new request; setMessageType can replace it.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private static final String GET_WORKFLOW_ASSESSMENT_REQUEST = "get-workflow-assesment-request";
    @SuppressWarnings("FieldCanBeLocal")
    private static final String VERSION = "1.0";

    @SerializedName("message-priority")
    @Expose
    private String messagePriority = PRIORITY;
    /**
     * Null until setAccountNo is called, and Gson by default leaves null fields out of the output
     * JSON.
     */
    @SerializedName("account-no")
    @Expose
    private String accountNo;
    @SerializedName("message-type")
    @Expose
    private String messageType = GET_WORKFLOW_ASSESSMENT_REQUEST;
    @SerializedName("message-body")
    @Expose
    private MessageBody messageBody;
    @SerializedName("message-ver")
    @Expose
    private String messageVer = VERSION;
    @SerializedName("message-id")
    @Expose
    private String messageId;
    @SerializedName("message-from")
    @Expose
    private String messageFrom;
    @SerializedName("message-timestamp")
    @Expose
    private String messageTimestamp;
    @SerializedName("message-expiry-date")
    @Expose
    private String messageExpiryDate;
    @SerializedName("session-id")
    @Expose
    private String sessionId;

    /**
     * No args constructor for use in serialization
     *
     */
    public GetWorkflowAssessmentRequest() {
    }


    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public MessageBody getMessageBody() {
        return messageBody;
    }

    /**
     * Replaces any earlier body with a new one. The arguments pass straight to the MessageBody
     * constructor in the same order, so workflowID comes first and previousAnswer last. Because
     * four of them are Strings, swapped arguments still compile.
     */
    public void setMessageBody(String workflowID, String processInstanceId, String patientId, long count, String previousAnswer) {
        this.messageBody = new MessageBody(workflowID, processInstanceId, patientId, count, previousAnswer);
    }

    public String getMessageExpiryDate() {
        return messageExpiryDate;
    }

    public void setMessageExpiryDate(String messageExpiryDate) {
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

    public String getMessageTimestamp() {
        return messageTimestamp;
    }

    public void setMessageTimestamp(String messageTimestamp) {
        this.messageTimestamp = messageTimestamp;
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

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

}
