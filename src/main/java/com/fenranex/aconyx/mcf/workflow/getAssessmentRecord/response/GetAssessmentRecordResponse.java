package com.fenranex.aconyx.mcf.workflow.getAssessmentRecord.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope of the assessed-workflow-record reply; field names follow the wire keys, which mix
 * camelCase and hyphenated forms.
 */
public class GetAssessmentRecordResponse {

    /**
     * These keys are camelCase, unlike the hyphenated message keys, and must match the reply
     * exactly for Gson to fill them.
     */
    @Expose
    @SerializedName("accId")
    private String accId;
    /**
     * The primitive booleans read false when their key is absent from the reply.
     */
    @Expose
    @SerializedName("acknowledgement-needed")
    private boolean acknowledgementNeeded;
    @Expose
    @SerializedName("attached")
    private boolean attached;
    @Expose
    @SerializedName("loggingDisabled")
    private boolean loggingDisabled;
    /**
     * Holds the answer list and status; it stays null if the reply has no "message-body".
     */
    @Expose
    @SerializedName("message-body")
    private MessageBody messageBody;
    @Expose
    @SerializedName("message-expiry-date")
    private String messageExpiryDate;
    @Expose
    @SerializedName("message-id")
    private String messageId;
    @Expose
    @SerializedName("message-priority")
    private String messagePriority;
    @Expose
    @SerializedName("message-timestamp")
    private String messageTimestamp;
    /**
     * Replies carry "message-to" where requests carry "message-from".
     */
    @Expose
    @SerializedName("message-to")
    private String messageTo;
    @Expose
    @SerializedName("message-type")
    private String messageType;
    @Expose
    @SerializedName("message-ver")
    private String messageVer;
    @Expose
    @SerializedName("soundEnabled")
    private boolean soundEnabled;
    @Expose
    @SerializedName("threadId")
    private String threadId;

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public boolean getAcknowledgementNeeded() {
        return acknowledgementNeeded;
    }

    public void setAcknowledgementNeeded(boolean acknowledgementNeeded) {
        this.acknowledgementNeeded = acknowledgementNeeded;
    }

    public boolean getAttached() {
        return attached;
    }

    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    public boolean getLoggingDisabled() {
        return loggingDisabled;
    }

    public void setLoggingDisabled(boolean loggingDisabled) {
        this.loggingDisabled = loggingDisabled;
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

    public boolean getSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

}
