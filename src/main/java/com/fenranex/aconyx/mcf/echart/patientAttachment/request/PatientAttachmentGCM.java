/*
 * Gson model for the outer envelope of a patient attachment push request: routing, session and
 * timing strings plus a nested MessageBody that in turn carries PatientInfo. Priority, type and
 * version start from the class constants, so callers only need to set account, sender, recipient,
 * session, timestamps and body before serialising. Every field has @Expose and a @SerializedName
 * key, so it is written even when the Gson instance is limited to exposed fields.
 */
package com.fenranex.aconyx.mcf.echart.patientAttachment.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This class is used to form Patient Attachment Request
 */

public class PatientAttachmentGCM {

    /**
     * Private defaults copied into the fields below when an instance is created; the same "P1" and
     * "1.0" literals appear in the feedback and device registration envelopes that FeedbackAdapter
     * and ServerUtilities build by hand with JSONObject.
     */
    private static final String PRIORITY = "P1";
    private static final String VERSION = "1.0";
    /**
     * Public so other code can reuse or compare against the default message type; MessageBody
     * keeps its own copy of the same text as its acknowledgement type.
     */
    public static final String NATIVE_DIALER_PATIENT_LINK = "native-dialer-patient-link";
    /**
     * A field left null here is left out of the JSON by a Gson instance with default settings,
     * since null serialisation is off unless enabled.
     */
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
    @SerializedName("message-priority")
    @Expose
    private String messagePriority = PRIORITY;
    @SerializedName("message-timestamp")
    @Expose
    private String messageTimestamp;
    @SerializedName("message-to")
    @Expose
    private String messageTo;
    @SerializedName("message-type")
    @Expose
    private String messageType = NATIVE_DIALER_PATIENT_LINK;
    /**
     * The setters can overwrite priority, type and version, so these defaults hold only until a
     * caller replaces them.
     */
    @SerializedName("message-ver")
    @Expose
    private String messageVer = VERSION;
    @SerializedName("session-id")
    @Expose
    private String sessionId;

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public MessageBody getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(MessageBody messageBody) {
        this.messageBody = messageBody;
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

    public String getMessageTo() {
        return messageTo;
    }

    public void setMessageTo(String messageTo) {
        this.messageTo = messageTo;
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
