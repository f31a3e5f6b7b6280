package com.fenranex.aconyx.mcf.workflow.setNotAssessedReason.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson request envelope that sends the reason a workflow was not assessed. It is the same header
 * shape as the get-workflows request, with a different message type.
 */
public class SetNotAssessedReasonRequest {

    private static final String VERSION = "1.0";
    /**
     * The constant is named GET_ even though its value starts with set-. It is the value, not the
     * name, that goes out as message-type.
     */
    private static final String GET_NOT_ASSESSED_REASON = "set-not-assessed-reason";
    private static final String PRIORITY = "P1";

    /**
     * Priority is declared first, so it is written as the first JSON key. Gson follows field
     * declaration order.
     */
    @SerializedName("message-priority")
    @Expose
    private String messagePriority = PRIORITY;
    /**
     *
     * @return
     * The messageType
     */
    @SerializedName("message-type")
    @Expose
    private String messageType = GET_NOT_ASSESSED_REASON;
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
     * The messageBody
     */
    public MessageBody getMessageBody() {
        return messageBody;
    }

    /**
     * Builds the message-body from the workflow id, clinical level and reason.
     */
    public void setMessageBody(String workFlowId, String clinicalLevel, String reason) {
        // The parameters are passed as (workFlowId, reason, clinicalLevel), which is not the order
        // this method takes them in. The constructor's positional order decides which value lands
        // in which field, so reordering either signature swaps reason and clinical level.
        this.messageBody = new MessageBody(workFlowId,reason,clinicalLevel);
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
        this.messageExpiryDate = messageExpiryDate;
    }

    /**
     *
     * @return
     * The messageFrom
     */
    public String getMessageFrom() {
        return messageFrom;
    }

    /**
     *
     * @param messageFrom
     * The message-from
     */
    public void setMessageFrom(String messageFrom) {
        this.messageFrom = messageFrom;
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
        this.messageId = messageId;
    }

    /**
     *
     * @return
     * The messagePriority
     */
    public String getMessagePriority() {
        return messagePriority;
    }

    /**
     *
     * @param messagePriority
     * The message-priority
     */
    public void setMessagePriority(String messagePriority) {
        // Overrides the P1 default. A null value removes or nulls the priority field in the JSON,
        // depending on the Gson settings.
        this.messagePriority = messagePriority;
    }

    /**
     *
     * @return
     * The messageTimestamp
     */
    public String getMessageTimestamp() {
        return messageTimestamp;
    }

    /**
     *
     * @param messageTimestamp
     * The message-timestamp
     */
    public void setMessageTimestamp(String messageTimestamp) {
        this.messageTimestamp = messageTimestamp;
    }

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

}
