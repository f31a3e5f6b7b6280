/*
 * Holds one cancel-staff-assignment request that Gson maps to and from JSON, using the hyphenated
 * key named on each field. Callers set the account, ids, times and a MessageBody naming the shift
 * and patients before serializing. Priority, version and type start with fixed defaults, so a new
 * instance needs only the remaining fields filled.
 */
package com.fenranex.aconyx.mcf.assignment.cancelAssignment.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CancelAssignmentRequest {

    /**
     * Defaults for the header fields below. Each is copied into its field at construction, and a
     * setter can still replace it per instance.
     */
    private static final String PRIORITY = "P1";
    private static final String VERSION = "1.0";
    private static final String CANCEL_STAFF_ASSIGNMENT = "cancel-staff-assignment";

    @SerializedName("account-no")
    @Expose
    private String accountNo;

    /**
     * This is a long, so Gson writes it as a JSON number, and if it is never set it is sent as 0
     * rather than dropped.
     */
    @SerializedName("message-expiry-date")
    @Expose
    private long messageExpiryDate;

    @SerializedName("message-from")
    @Expose
    private String messageFrom;

    @SerializedName("message-id")
    @Expose
    private String messageId;

    /**
     * Preset to "P1". Because Gson uses the no-argument constructor, JSON read without this key
     * also keeps "P1".
     */
    @SerializedName("message-priority")
    @Expose
    private String messagePriority = PRIORITY;

    @SerializedName("message-timestamp")
    @Expose
    private long messageTimestamp;

    @SerializedName("message-ver")
    @Expose
    private String messageVer = VERSION;

    @SerializedName("session-id")
    @Expose
    private String sessionId;

    /**
     * Defaults to "cancel-staff-assignment", which is the value that tells this message apart from
     * other request types.
     */
    @SerializedName("message-type")
    @Expose
    private String messageType = CANCEL_STAFF_ASSIGNMENT;

    /**
     * Null until set, and Gson by default omits null fields, so a request without a body has no
     * "message-body" key.
     */
    @SerializedName("message-body")
    @Expose
    private MessageBody messageBody;

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public long getMessageExpiryDate() {
        return messageExpiryDate;
    }

    public void setMessageExpiryDate(long messageExpiryDate) {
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

    public long getMessageTimestamp() {
        return messageTimestamp;
    }

    public void setMessageTimestamp(long messageTimestamp) {
        this.messageTimestamp = messageTimestamp;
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

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public MessageBody getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(MessageBody messageBody) {
        this.messageBody = messageBody;
    }
}
