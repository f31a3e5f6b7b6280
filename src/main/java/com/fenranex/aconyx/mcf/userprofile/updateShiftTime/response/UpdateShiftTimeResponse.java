/*
 * Gson target for the reply to a shift-length update. It reuses the hyphenated header keys of the
 * request and adds camelCase flags and ids (loggingDisabled, soundEnabled, attached, accId,
 * threadId). It uses "message-to" where the request has "message-from", and adds an
 * acknowledgement flag and a nested MessageBody from this response package. Eight fields are typed
 * Object, so Gson keeps whatever JSON type arrives: a string stays a String, a number becomes a
 * Double, and a nested object becomes a map. The class only holds parsed values, and callers read
 * them through the getters.
 */
package com.fenranex.aconyx.mcf.userprofile.updateShiftTime.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateShiftTimeResponse {

    @SerializedName("message-type")
    @Expose
    private String messageType;
    /**
     * Boolean wrappers stay null when the key is absent, so a missing flag can be told apart from
     * an explicit false.
     */
    @SerializedName("loggingDisabled")
    @Expose
    private Boolean loggingDisabled;
    /**
     * Typed Object, so the caller must check the runtime type before casting; a numeric id arrives
     * as a Double, not as an Integer or Long.
     */
    @SerializedName("accId")
    @Expose
    private Object accId;
    @SerializedName("threadId")
    @Expose
    private Object threadId;
    @SerializedName("soundEnabled")
    @Expose
    private Boolean soundEnabled;
    @SerializedName("attached")
    @Expose
    private Boolean attached;
    @SerializedName("message-ver")
    @Expose
    private Object messageVer;
    @SerializedName("message-id")
    @Expose
    private Object messageId;
    @SerializedName("message-priority")
    @Expose
    private Object messagePriority;
    /**
     * A numeric timestamp arrives as a Double, so 1234567890123 is held as 1.234567890123E12;
     * convert it before comparing it with long values.
     */
    @SerializedName("message-timestamp")
    @Expose
    private Object messageTimestamp;
    /**
     * Holds the "message-to" key, the counterpart of the request's "message-from".
     */
    @SerializedName("message-to")
    @Expose
    private Object messageTo;
    @SerializedName("message-expiry-date")
    @Expose
    private Object messageExpiryDate;
    @SerializedName("acknowledgement-needed")
    @Expose
    private Boolean acknowledgementNeeded;
    /**
     * This MessageBody is the one in the response package, not the request body with user name and
     * shift length.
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

    public Boolean getLoggingDisabled() {
        return loggingDisabled;
    }

    public void setLoggingDisabled(Boolean loggingDisabled) {
        this.loggingDisabled = loggingDisabled;
    }

    public Object getAccId() {
        return accId;
    }

    public void setAccId(Object accId) {
        this.accId = accId;
    }

    public Object getThreadId() {
        return threadId;
    }

    public void setThreadId(Object threadId) {
        this.threadId = threadId;
    }

    public Boolean getSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(Boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public Boolean getAttached() {
        return attached;
    }

    public void setAttached(Boolean attached) {
        this.attached = attached;
    }

    public Object getMessageVer() {
        return messageVer;
    }

    public void setMessageVer(Object messageVer) {
        this.messageVer = messageVer;
    }

    public Object getMessageId() {
        return messageId;
    }

    public void setMessageId(Object messageId) {
        this.messageId = messageId;
    }

    public Object getMessagePriority() {
        return messagePriority;
    }

    public void setMessagePriority(Object messagePriority) {
        this.messagePriority = messagePriority;
    }

    public Object getMessageTimestamp() {
        return messageTimestamp;
    }

    public void setMessageTimestamp(Object messageTimestamp) {
        this.messageTimestamp = messageTimestamp;
    }

    public Object getMessageTo() {
        return messageTo;
    }

    public void setMessageTo(Object messageTo) {
        this.messageTo = messageTo;
    }

    public Object getMessageExpiryDate() {
        return messageExpiryDate;
    }

    public void setMessageExpiryDate(Object messageExpiryDate) {
        this.messageExpiryDate = messageExpiryDate;
    }

    public Boolean getAcknowledgementNeeded() {
        return acknowledgementNeeded;
    }

    public void setAcknowledgementNeeded(Boolean acknowledgementNeeded) {
        this.acknowledgementNeeded = acknowledgementNeeded;
    }

    public MessageBody getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(MessageBody messageBody) {
        this.messageBody = messageBody;
    }
}
