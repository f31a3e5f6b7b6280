/*
 * Holds one add-patient-assignment request that Gson maps to and from JSON, using the hyphenated
 * key named on each field. Callers fill in the account, ids, times and a MessageBody through the
 * setters before serializing. Priority, version and type start with fixed defaults, so they need
 * setting only to change them.
 */
package com.fenranex.aconyx.mcf.assignment.addPatient.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddPatientRequest {

    /**
     * Defaults for the header fields below. Each is copied into its field when an instance is
     * built, and a setter can still replace it on that instance.
     */
    private static final String PRIORITY = "P1";
    private static final String VERSION = "1.0";
    private static final String ADD_PATIENT_REQUEST = "add-patient-assignment";

    @SerializedName("account-no")
    @Expose
    private String accountNo;

    /**
     * This is a long, so Gson writes it as a JSON number, and if it is never set it goes out as 0
     * rather than being omitted.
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
     * Preset to "P1". Gson builds this class through its no-argument constructor, so JSON read
     * without this key also leaves "P1" in place.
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
     * Fixed to "add-patient-assignment" by default, which is the value that marks what kind of
     * message this is.
     */
    @SerializedName("message-type")
    @Expose
    private String messageType = ADD_PATIENT_REQUEST;

    /**
     * Null until set, and Gson by default leaves null fields out, so a request without a body
     * carries no "message-body" key.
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
