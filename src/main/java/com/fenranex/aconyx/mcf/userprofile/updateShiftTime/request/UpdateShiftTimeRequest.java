/*
 * Gson-mapped envelope for a shift-length update: a header of message type, version, id, priority,
 * timestamp, sender, session, account and expiry, plus a nested MessageBody from this package that
 * carries the user name and shift length. Three header fields start with defaults taken from the
 * constants ("shift-length-request", "1.0", "P1"). The other fields stay null or 0 until a caller
 * sets them. Each field maps to a hyphenated JSON key through @SerializedName, so renaming a Java
 * field does not change the wire format, but changing a key string does.
 */
package com.fenranex.aconyx.mcf.userprofile.updateShiftTime.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateShiftTimeRequest {

    /**
     * These values are only defaults, copied into the header fields when an instance is created;
     * the setters can still replace them for each instance.
     */
    private static final String PATIENT_LIST_REQUEST = "shift-length-request";
    private static final String PRIORITY =  "P1";
    private static final String VERSION = "1.0";
    /**
     * Starts out as "shift-length-request", even though the constant's name differs; only a call
     * to setMessageType changes it.
     */
    @SerializedName("message-type")
    @Expose
    private String messageType = PATIENT_LIST_REQUEST;
    @SerializedName("message-ver")
    @Expose
    private String messageVer = VERSION;
    @SerializedName("message-id")
    @Expose
    private String messageId;
    @SerializedName("message-priority")
    @Expose
    private String messagePriority = PRIORITY;
    /**
     * Declared long, so it is written as a JSON number and is 0 when never set.
     */
    @SerializedName("message-timestamp")
    @Expose
    private long messageTimestamp;
    @SerializedName("message-from")
    @Expose
    private String messageFrom;
    @SerializedName("session-id")
    @Expose
    private String sessionId;
    @SerializedName("account-no")
    @Expose
    private String accountNo;
    /**
     * Also a long, so an expiry that was never set is written as 0 rather than being left out.
     */
    @SerializedName("message-expiry-date")
    @Expose
    private long messageExpiryDate;
    /**
     * Refers to the MessageBody of this request package, whose keys are "user-name" and
     * "shift-length"; it stays null until setMessageBody is called.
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

    public long getMessageTimestamp() {
        return messageTimestamp;
    }

    public void setMessageTimestamp(long messageTimestamp) {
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

    public long getMessageExpiryDate() {
        return messageExpiryDate;
    }

    public void setMessageExpiryDate(long messageExpiryDate) {
        this.messageExpiryDate = messageExpiryDate;
    }

    public MessageBody getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(MessageBody messageBody) {
        this.messageBody = messageBody;
    }
}
