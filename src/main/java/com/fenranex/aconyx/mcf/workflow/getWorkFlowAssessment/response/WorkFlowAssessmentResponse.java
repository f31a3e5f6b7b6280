/*
 * Decodes the full workflow assessment response envelope from JSON with Gson, mapping hyphenated
 * and camel-case keys to fields through SerializedName. Every field has a concrete type: Strings
 * for ids and message metadata, primitive booleans for the flags, and the response MessageBody for
 * the body. The caller reads the question through getMessageBody and then getAssessmentQuestion.
 * Either call may return null if its key was missing.
 */
package com.fenranex.aconyx.mcf.workflow.getWorkFlowAssessment.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class WorkFlowAssessmentResponse {

    /**
     * Declared String, whereas the same key in AssessedListResponse is Object, so a caller can
     * read it without casting.
     */
    @SerializedName("threadId")
    @Expose
    private String threadId;
    @SerializedName("accId")
    @Expose
    private String accId;
    /**
     * Primitive flags default to false. A missing key or a JSON null leaves them false, so false
     * cannot be told apart from absent.
     */
    @SerializedName("soundEnabled")
    @Expose
    private boolean soundEnabled;
    @SerializedName("attached")
    @Expose
    private boolean attached;
    @SerializedName("loggingDisabled")
    @Expose
    private boolean loggingDisabled;
    /**
     * Kept exactly as received; nothing in this class checks it against an expected message type.
     */
    @SerializedName("message-type")
    @Expose
    private String messageType;
    @SerializedName("message-ver")
    @Expose
    private String messageVer;
    @SerializedName("message-id")
    @Expose
    private String messageId;
    @SerializedName("message-priority")
    @Expose
    private String messagePriority;
    @SerializedName("message-timestamp")
    @Expose
    private String messageTimestamp;
    @SerializedName("message-to")
    @Expose
    private String messageTo;
    @SerializedName("message-expiry-date")
    @Expose
    private String messageExpiryDate;
    @SerializedName("acknowledgement-needed")
    @Expose
    private boolean acknowledgementNeeded;
    /**
     * Null when the message-body key is absent, so check it before calling getAssessmentQuestion
     * on it.
     */
    @SerializedName("message-body")
    @Expose
    private MessageBody messageBody;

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

    /**
     * Returns the body object itself; its getAssessmentQuestion and getStatus carry the actual
     * question and status.
     */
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
