package com.fenranex.aconyx.mcf.workflow.getWorkFlows.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson target for the workflow list reply. Several header fields are typed Object, so Gson fills
 * them with whatever JSON type arrives: String, Double, Map, List or null. Callers must check the
 * type before casting.
 */
public class WorkFlowListResponse {

    /**
     *
     * @return
     * The loggingDisabled
     */
    @SerializedName("loggingDisabled")
    @Expose
    private Boolean loggingDisabled;
    /**
     *
     * @return
     * The accId
     */
    @SerializedName("accId")
    @Expose
    private Object accId;
    /**
     *
     * @return
     * The threadId
     */
    @SerializedName("threadId")
    @Expose
    private Object threadId;
    /**
     *
     * @return
     * The soundEnabled
     */
    @SerializedName("soundEnabled")
    @Expose
    private Boolean soundEnabled;
    /**
     *
     * @return
     * The attached
     */
    @SerializedName("attached")
    @Expose
    private Boolean attached;
    /**
     *
     * @return
     * The messageType
     */
    @SerializedName("message-type")
    @Expose
    private String messageType;
    /**
     *
     * @return
     * The messageVer
     */
    @SerializedName("message-ver")
    @Expose
    private Object messageVer;
    /**
     *
     * @return
     * The messageId
     */
    @SerializedName("message-id")
    @Expose
    private Object messageId;
    /**
     *
     * @return
     * The messagePriority
     */
    @SerializedName("message-priority")
    @Expose
    private Object messagePriority;
    /**
     *
     * @return
     * The messageTimestamp
     */
    @SerializedName("message-timestamp")
    @Expose
    private Object messageTimestamp;
    /**
     *
     * @return
     * The messageTo
     */
    @SerializedName("message-to")
    @Expose
    private Object messageTo;
    /**
     *
     * @return
     * The messageExpiryDate
     */
    @SerializedName("message-expiry-date")
    @Expose
    private Object messageExpiryDate;
    /**
     *
     * @return
     * The acknowledgementNeeded
     */
    @SerializedName("acknowledgement-needed")
    @Expose
    private Boolean acknowledgementNeeded;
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
        // Plain accessors with no conversion, so the Object getters return the raw value Gson
        // produced.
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
     * The loggingDisabled
     */
    public Boolean getLoggingDisabled() {
        return loggingDisabled;
    }

    /**
     *
     * @param loggingDisabled
     * The loggingDisabled
     */
    public void setLoggingDisabled(Boolean loggingDisabled) {
        this.loggingDisabled = loggingDisabled;
    }

    /**
     *
     * @return
     * The accId
     */
    public Object getAccId() {
        return accId;
    }

    /**
     *
     * @param accId
     * The accId
     */
    public void setAccId(Object accId) {
        this.accId = accId;
    }

    /**
     *
     * @return
     * The threadId
     */
    public Object getThreadId() {
        return threadId;
    }

    /**
     *
     * @param threadId
     * The threadId
     */
    public void setThreadId(Object threadId) {
        this.threadId = threadId;
    }

    /**
     *
     * @return
     * The soundEnabled
     */
    public Boolean getSoundEnabled() {
        return soundEnabled;
    }

    /**
     *
     * @param soundEnabled
     * The soundEnabled
     */
    public void setSoundEnabled(Boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    /**
     *
     * @return
     * The attached
     */
    public Boolean getAttached() {
        return attached;
    }

    /**
     *
     * @param attached
     * The attached
     */
    public void setAttached(Boolean attached) {
        this.attached = attached;
    }

    /**
     *
     * @return
     * The messageVer
     */
    public Object getMessageVer() {
        return messageVer;
    }

    /**
     *
     * @param messageVer
     * The message-ver
     */
    public void setMessageVer(Object messageVer) {
        this.messageVer = messageVer;
    }

    /**
     *
     * @return
     * The messageId
     */
    public Object getMessageId() {
        return messageId;
    }

    /**
     *
     * @param messageId
     * The message-id
     */
    public void setMessageId(Object messageId) {
        this.messageId = messageId;
    }

    /**
     *
     * @return
     * The messagePriority
     */
    public Object getMessagePriority() {
        return messagePriority;
    }

    /**
     *
     * @param messagePriority
     * The message-priority
     */
    public void setMessagePriority(Object messagePriority) {
        this.messagePriority = messagePriority;
    }

    /**
     *
     * @return
     * The messageTimestamp
     */
    public Object getMessageTimestamp() {
        return messageTimestamp;
    }

    /**
     *
     * @param messageTimestamp
     * The message-timestamp
     */
    public void setMessageTimestamp(Object messageTimestamp) {
        this.messageTimestamp = messageTimestamp;
    }

    /**
     *
     * @return
     * The messageTo
     */
    public Object getMessageTo() {
        return messageTo;
    }

    /**
     *
     * @param messageTo
     * The message-to
     */
    public void setMessageTo(Object messageTo) {
        this.messageTo = messageTo;
    }

    /**
     *
     * @return
     * The messageExpiryDate
     */
    public Object getMessageExpiryDate() {
        return messageExpiryDate;
    }

    /**
     *
     * @param messageExpiryDate
     * The message-expiry-date
     */
    public void setMessageExpiryDate(Object messageExpiryDate) {
        this.messageExpiryDate = messageExpiryDate;
    }

    /**
     *
     * @return
     * The acknowledgementNeeded
     */
    public Boolean getAcknowledgementNeeded() {
        return acknowledgementNeeded;
    }

    /**
     *
     * @param acknowledgementNeeded
     * The acknowledgement-needed
     */
    public void setAcknowledgementNeeded(Boolean acknowledgementNeeded) {
        this.acknowledgementNeeded = acknowledgementNeeded;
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
        this.messageBody = messageBody;
    }

}
