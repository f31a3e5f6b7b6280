/*
 * Holds one decoded response envelope. Gson binds the JSON keys to fields through the
 * SerializedName names, including hyphenated keys such as message-type that cannot be Java
 * identifiers. A caller parses the JSON into this class, then reads the envelope fields and the
 * nested message-body through the getters. The setters only overwrite single fields and keep no
 * shared state. Most metadata fields are typed Object, so the Java type of each value depends on
 * the JSON received, not on this class.
 */
package com.fenranex.aconyx.mcf.workflow.getNotAssessedReason.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class AssessedListResponse {

    /**
     * Typed Object, so with Gson's default handling a JSON string arrives as String, a number as
     * Double, an object as a map and an array as a list. Callers must check the type before
     * casting.
     */
    @SerializedName("accId")
    @Expose
    private Object accId;
    /**
     * Boolean wrappers stay null when the key is absent, so unboxing one into a boolean without a
     * null check throws NullPointerException.
     */
    @SerializedName("attached")
    @Expose
    private Boolean attached;
    @SerializedName("loggingDisabled")
    @Expose
    private Boolean loggingDisabled;
    @SerializedName("threadId")
    @Expose
    private Object threadId;
    @SerializedName("soundEnabled")
    @Expose
    private Boolean soundEnabled;
    /**
     * The only String among the envelope fields, so it is the one value a caller can compare
     * without a cast.
     */
    @SerializedName("message-type")
    @Expose
    private String messageType;
    @SerializedName("message-ver")
    @Expose
    private Object messageVer;
    @SerializedName("message-id")
    @Expose
    private Object messageId;
    @SerializedName("message-priority")
    @Expose
    private Object messagePriority;
    @SerializedName("message-timestamp")
    @Expose
    private Object messageTimestamp;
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
     * Nested object for the message-body key. It is null when the key is missing, so check it
     * before reading into it.
     */
    @SerializedName("message-body")
    @Expose
    private MessageBody messageBody;


    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String str){
        this.messageType = str;
    }

    public Boolean getLoggingDisabled() {
        return loggingDisabled;
    }

    public void setLoggingDisabled(Boolean loggingDisabled) {
        this.loggingDisabled = loggingDisabled;
    }

    /**
     * Returns the raw decoded value, whose runtime type follows the JSON as described at the
     * field.
     */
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
