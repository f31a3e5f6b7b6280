package com.fenranex.aconyx.mcf.assignment.cancelAssignment.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the cancel reply. Most envelope fields are typed Object, so Gson fills them with
 * whatever JSON type arrives: string, number (as Double), map or null.
 */
public class CancelAssignmentResponse {

    /**
     * With an Object field, a numeric id such as 42 comes back as the Double 42.0. Callers must
     * check the runtime type before casting.
     */
    @SerializedName("threadId")
    @Expose
    private Object threadId;
    /**
     * messageType stays a String, unlike its neighbours, so code can compare it directly.
     */
    @SerializedName("message-type")
    @Expose
    private String messageType;
    /**
     * The primitive booleans default to false when the key is absent.
     */
    @SerializedName("attached")
    @Expose
    private boolean attached;
    @SerializedName("loggingDisabled")
    @Expose
    private boolean loggingDisabled;
    @SerializedName("message-ver")
    @Expose
    private Object messageVer;
    @SerializedName("message-id")
    @Expose
    private Object messageId;
    /**
     * The timestamp and expiry arrive untyped. Convert them explicitly before any date arithmetic,
     * since a number and a string are both possible.
     */
    @SerializedName("message-timestamp")
    @Expose
    private Object messageTimestamp;
    @SerializedName("message-priority")
    @Expose
    private Object messagePriority;
    @SerializedName("message-to")
    @Expose
    private Object messageTo;
    @SerializedName("message-expiry-date")
    @Expose
    private Object messageExpiryDate;
    /**
     * This MessageBody is the one in the cancel response package, not the request body.
     */
    @SerializedName("message-body")
    @Expose
    private MessageBody messageBody;
    /**
     * accId is an Object here but a String in AddPatientResponse. Code shared by both replies
     * cannot treat the two alike without converting.
     */
    @SerializedName("accId")
    @Expose
    private Object accId;
    @SerializedName("acknowledgement-needed")
    @Expose
    private boolean acknowledgementNeeded;
    @SerializedName("soundEnabled")
    @Expose
    private boolean soundEnabled;

    /**
     * @return The messageType
     */
    public String getMessageType() {
        return messageType;
    }

    /**
     * @param messageType The message-type
     */
    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    /**
     * @return The loggingDisabled
     */
    public boolean isLoggingDisabled() {
        return loggingDisabled;
    }

    /**
     * @param loggingDisabled The loggingDisabled
     */
    public void setLoggingDisabled(boolean loggingDisabled) {
        this.loggingDisabled = loggingDisabled;
    }

    /**
     * @return The accId
     */
    public Object getAccId() {
        return accId;
    }

    /**
     * @param accId The accId
     */
    public void setAccId(Object accId) {
        this.accId = accId;
    }

    /**
     * @return The threadId
     */
    public Object getThreadId() {
        return threadId;
    }

    /**
     * @param threadId The threadId
     */
    public void setThreadId(Object threadId) {
        this.threadId = threadId;
    }

    /**
     * @return The soundEnabled
     */
    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    /**
     * @param soundEnabled The soundEnabled
     */
    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    /**
     * @return The attached
     */
    public boolean isAttached() {
        return attached;
    }

    /**
     * @param attached The attached
     */
    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    /**
     * @return The messageVer
     */
    public Object getMessageVer() {
        return messageVer;
    }

    /**
     * @param messageVer The message-ver
     */
    public void setMessageVer(Object messageVer) {
        this.messageVer = messageVer;
    }

    /**
     * @return The messageId
     */
    public Object getMessageId() {
        return messageId;
    }

    /**
     * @param messageId The message-id
     */
    public void setMessageId(Object messageId) {
        this.messageId = messageId;
    }

    /**
     * @return The messagePriority
     */
    public Object getMessagePriority() {
        return messagePriority;
    }

    /**
     * @param messagePriority The message-priority
     */
    public void setMessagePriority(Object messagePriority) {
        this.messagePriority = messagePriority;
    }

    /**
     * @return The messageTimestamp
     */
    public Object getMessageTimestamp() {
        return messageTimestamp;
    }

    /**
     * @param messageTimestamp The message-timestamp
     */
    public void setMessageTimestamp(Object messageTimestamp) {
        this.messageTimestamp = messageTimestamp;
    }

    /**
     * @return The messageTo
     */
    public Object getMessageTo() {
        return messageTo;
    }

    /**
     * @param messageTo The message-to
     */
    public void setMessageTo(Object messageTo) {
        this.messageTo = messageTo;
    }

    /**
     * @return The messageExpiryDate
     */
    public Object getMessageExpiryDate() {
        return messageExpiryDate;
    }

    /**
     * @param messageExpiryDate The message-expiry-date
     */
    public void setMessageExpiryDate(Object messageExpiryDate) {
        this.messageExpiryDate = messageExpiryDate;
    }

    /**
     * @return The acknowledgementNeeded
     */
    public boolean isAcknowledgementNeeded() {
        return acknowledgementNeeded;
    }

    /**
     * @param acknowledgementNeeded The acknowledgement-needed
     */
    public void setAcknowledgementNeeded(boolean acknowledgementNeeded) {
        this.acknowledgementNeeded = acknowledgementNeeded;
    }

    /**
     * @return The messageBody
     */
    public MessageBody getMessageBody() {
        return messageBody;
    }

    /**
     * @param messageBody The message-body
     */
    public void setMessageBody(MessageBody messageBody) {
        this.messageBody = messageBody;
    }
}
