/*
 * Holds an outgoing request whose message type is get-clinical-workflow-request, with each field
 * mapped to a hyphenated JSON key through @SerializedName for Gson. Type, version and priority
 * start with fixed defaults. Id, timestamp, sender, session, account, expiry date and body stay
 * null until a caller sets them. The getters and setters only read and write their field: they run
 * no checks and share no state, so building a valid message is up to the caller.
 */
package com.fenranex.aconyx.mcf.workflow.getWorkFlows.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetAssessWorkFlowsRequest {

    /**
     * These constants give only the starting values of the three header fields below; any instance
     * can replace them through its setter.
     */
    private static final String VERSION = "1.0";
    private static final String GET_CLINICAL_WORKFLOW_REQUEST = "get-clinical-workflow-request";
    private static final String PRIORITY = "P1";

    /**
     *
     * @return
     * The messageType
     */
    @SerializedName("message-type")
    @Expose
    private String messageType = GET_CLINICAL_WORKFLOW_REQUEST;
    /**
     *
     * @return
     * The messageVer
     */
    @SerializedName("message-ver")
    @Expose
    private String messageVer = VERSION;
    /**
     *
     * @return
     * The messageId
     */
    @SerializedName("message-id")
    @Expose
    private String messageId;

    /**
     * Like the other defaulted headers it starts filled in, as P1, so a caller that never calls
     * setMessagePriority still sends a priority.
     */
    @SerializedName("message-priority")
    @Expose
    private String messagePriority = PRIORITY;
    /**
     *
     * @return
     * The messageTimestamp
     */
    @SerializedName("message-timestamp")
    @Expose
    private String messageTimestamp;
    /**
     *
     * @return
     * The messageFrom
     */
    @SerializedName("message-from")
    @Expose
    private String messageFrom;
    /**
     *
     * @return
     * The sessionId
     */
    @SerializedName("session-id")
    @Expose
    private String sessionId;
    /**
     *
     * @return
     * The accountNo
     */
    @SerializedName("account-no")
    @Expose
    private String accountNo;
    /**
     *
     * @return
     * The messageExpiryDate
     */
    @SerializedName("message-expiry-date")
    @Expose
    private String messageExpiryDate;
    /**
     *
     * @return
     * The messageBody
     */
    @SerializedName("message-body")
    @Expose
    private MessageBody messageBody;

    /**
     *
     * @return
     * The messageType
     */
    public String getMessageType() {
        return messageType;
    }

    /**
     *
     * @param messageType
     * The message-type
     */
    public void setMessageType(String messageType) {
        // Overwrites the preset type; passing null drops the default, and with Gson's default
        // settings a null field is left out of the JSON.
        this.messageType = messageType;
    }

    /**
     *
     * @return
     * The messageVer
     */
    public String getMessageVer() {
        return messageVer;
    }

    /**
     *
     * @param messageVer
     * The message-ver
     */
    public void setMessageVer(String messageVer) {
        this.messageVer = messageVer;
    }

    /**
     *
     * @return
     * The messageId
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     *
     * @param messageId
     * The message-id
     */
    public void setMessageId(String messageId) {
        // No id is generated here, so message-id stays null unless the caller sets it before
        // serializing.
        this.messageId = messageId;
    }

    public String getMessagePriority() {
        return messagePriority;
    }

    public void setMessagePriority(String messagePriority) {
        this.messagePriority = messagePriority;
    }

    /**
     *
     * @param messageTimestamp
     * The message-timestamp
     */
    public void setMessageTimestamp(String messageTimestamp) {
        // Stored as given with no format check; whatever text is passed appears as
        // message-timestamp.
        this.messageTimestamp = messageTimestamp;
    }
    /**
     *
     * @return
     * The messageTimestamp
     */
    public String getMessageTimestamp() {
        return messageTimestamp;
    }

    public String getMessageFrom() {
        return messageFrom;
    }

    public void setMessageFrom(String messageFrom) {
        this.messageFrom = messageFrom;
    }

    /**
     *
     * @return
     * The sessionId
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     *
     * @param sessionId
     * The session-id
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     *
     * @return
     * The accountNo
     */
    public String getAccountNo() {
        return accountNo;
    }

    /**
     *
     * @param accountNo
     * The account-no
     */
    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    /**
     *
     * @return
     * The messageExpiryDate
     */
    public String getMessageExpiryDate() {
        return messageExpiryDate;
    }

    /**
     *
     * @param messageExpiryDate
     * The message-expiry-date
     */
    public void setMessageExpiryDate(String messageExpiryDate) {
        // Kept as a plain string with no date parsing, so the caller chooses the format.
        this.messageExpiryDate = messageExpiryDate;
    }

    /**
     *
     * @return
     * The messageBody
     */
    public MessageBody getMessageBody() {
        return messageBody;
    }

    /**
     *
     * @param messageBody
     * The message-body
     */
    public void setMessageBody(MessageBody messageBody) {
        // Only the reference is stored, so later changes to the same MessageBody object show up
        // when this request is serialized.
        this.messageBody = messageBody;
    }

}
