/*
 * Gson model for the reply to a remove-patient message. It has the usual hyphenated envelope keys,
 * plus camelCase keys accId, loggingDisabled, threadId, soundEnabled and attached, and an
 * acknowledgement-needed flag. Nothing is pre-filled, so every value comes from the parsed JSON:
 * Strings and the body stay null when their key is absent, and booleans stay false. Unlike the
 * request, message-timestamp and message-expiry-date are Strings here. Gson reads a JSON number in
 * those keys as its text, so callers must parse it themselves before comparing or doing
 * arithmetic.
 */
package com.fenranex.aconyx.mcf.assignment.removePatient.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RemovePatientResponse {

    /**
     * These camelCase keys sit beside hyphenated ones in the same object. Each SerializedName must
     * match the incoming JSON exactly, or Gson leaves the field at its default.
     */
    @SerializedName("accId")
    @Expose
    private String accId;
    /**
     * The primitive booleans cannot tell an absent key from an explicit false. Both leave the
     * field false.
     */
    @SerializedName("loggingDisabled")
    @Expose
    private boolean loggingDisabled;
    @SerializedName("threadId")
    @Expose
    private String threadId;
    @SerializedName("soundEnabled")
    @Expose
    private boolean soundEnabled;
    @SerializedName("attached")
    @Expose
    private boolean attached;
    @SerializedName("message-ver")
    @Expose
    private String messageVer;
    @SerializedName("message-id")
    @Expose
    private String messageId;
    @SerializedName("message-priority")
    @Expose
    private String messagePriority;
    /**
     * This is a String, while the request sends a long. For example, an incoming 1500 becomes the
     * text "1500", and ordering two values as text can differ from ordering them as numbers.
     */
    @SerializedName("message-timestamp")
    @Expose
    private String messageTimestamp;
    @SerializedName("message-type")
    @Expose
    private String messageType;
    @SerializedName("message-to")
    @Expose
    private String messageTo;
    @SerializedName("message-expiry-date")
    @Expose
    private String messageExpiryDate;
    /**
     * Defaults to false when the key is missing, so a reply without it is treated as needing no
     * acknowledgement.
     */
    @SerializedName("acknowledgement-needed")
    @Expose
    private boolean acknowledgementNeeded;
    /**
     * No import names this type, so it resolves to the MessageBody in this response package, not
     * the request one.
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

    public boolean isLoggingDisabled() {
        return loggingDisabled;
    }

    public void setLoggingDisabled(boolean loggingDisabled) {
        this.loggingDisabled = loggingDisabled;
    }

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public boolean isAttached() {
        return attached;
    }

    public void setAttached(boolean attached) {
        this.attached = attached;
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

    public String getMessageExpiryDate() {
        return messageExpiryDate;
    }

    public void setMessageExpiryDate(String messageExpiryDate) {
        this.messageExpiryDate = messageExpiryDate;
    }

    public boolean isAcknowledgementNeeded() {
        return acknowledgementNeeded;
    }

    public void setAcknowledgementNeeded(boolean acknowledgementNeeded) {
        this.acknowledgementNeeded = acknowledgementNeeded;
    }

    public MessageBody getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(MessageBody messageBody) {
        this.messageBody = messageBody;
    }

}
