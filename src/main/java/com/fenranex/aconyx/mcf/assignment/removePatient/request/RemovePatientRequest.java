/*
 * Gson envelope for a remove-patient-assignment message: header fields under hyphenated keys plus
 * a MessageBody with the shift and its patients. Type, version and priority start from the class
 * constants, so a caller normally sets only sender, session, account, message id, timestamp,
 * expiry and body before serializing. Setters can still overwrite the three defaults.
 */
package com.fenranex.aconyx.mcf.assignment.removePatient.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RemovePatientRequest {

    /**
     * These are static, and Gson skips static fields by default, so they never appear as JSON
     * keys. They only seed the instance fields below.
     */
    private static final String REMOVE_PATIENT_ASSIGNMENT = "remove-patient-assignment";
    private static final String VERSION = "1.0";
    private static final String PRIORITY = "P1";
    @SerializedName("message-priority")
    @Expose
    private String messagePriority = PRIORITY;
    @SerializedName("message-from")
    @Expose
    private String messageFrom;
    /**
     * This is a primitive long, so it always goes out as a JSON number. If setMessageExpiryDate is
     * never called it is sent as 0 rather than being omitted.
     */
    @SerializedName("message-expiry-date")
    @Expose
    private long messageExpiryDate;
    @SerializedName("session-id")
    @Expose
    private String sessionId;
    /**
     * Null until setMessageBody is called, and a null body is dropped from the JSON by default.
     * The shift id and patients then never reach the receiver.
     */
    @SerializedName("message-body")
    @Expose
    private MessageBody messageBody;
    @SerializedName("message-ver")
    @Expose
    private String messageVer = VERSION;
    @SerializedName("message-id")
    @Expose
    private String messageId;
    /**
     * Like the expiry date, this defaults to 0 and is written as a number, not a string.
     */
    @SerializedName("message-timestamp")
    @Expose
    private long messageTimestamp;
    /**
     * The message type is the only header value that names the operation, so overwriting it with
     * setMessageType changes what the message asks for.
     */
    @SerializedName("message-type")
    @Expose
    private String messageType = REMOVE_PATIENT_ASSIGNMENT;
    @SerializedName("account-no")
    @Expose
    private String accountNo;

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
