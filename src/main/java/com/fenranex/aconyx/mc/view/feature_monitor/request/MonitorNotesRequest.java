/*
 * Holds the JSON request body for patient monitor notes, serialised by Gson. @SerializedName maps
 * each field to a hyphenated JSON key, and @Expose marks it for inclusion when Gson is set to skip
 * unannotated fields. Priority and version start from class constants and can be overridden
 * through their setters. The other fields are plain values set by the caller before the object is
 * serialised, and the body is nested as its own JSON object.
 */
package com.fenranex.aconyx.mc.view.feature_monitor.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 
 * Request structure for patient monitor notes.
 *
 */
public class MonitorNotesRequest {

    /**
     * Default written to message-priority on every new instance unless setMessagePriority replaces
     * it.
     */
    private static final String PRIORITY = "P1";
    /**
     * Default written to message-ver on every new instance unless setMessageVer replaces it.
     */
    private static final String VERSION = "1.0";

    @SerializedName("account-no")
    @Expose
    private String accountNo;

    /**
     * A primitive long, so an unset expiry is 0 and Gson still writes it, whereas unset String
     * fields are null and Gson leaves them out by default.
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
     * Initialised at construction, so a request is sent with P1 priority unless the caller sets
     * another.
     */
    @SerializedName("message-priority")
    @Expose
    private String messagePriority = PRIORITY;

    /**
     * Also a primitive long: an unset timestamp goes out as 0 rather than being omitted.
     */
    @SerializedName("message-timestamp")
    @Expose
    private long messageTimestamp;

    /**
     * Initialised at construction to VERSION, so every request carries the version unless
     * overridden.
     */
    @SerializedName("message-ver")
    @Expose
    private String messageVer = VERSION;

    @SerializedName("session-id")
    @Expose
    private String sessionId;

    @SerializedName("message-type")
    @Expose
    private String messageType;

    /**
     * Serialised as a nested JSON object under message-body using the field mapping of
     * MessageBody.
     */
    @SerializedName("message-body")
    @Expose
    private MessageBody messageBody;

    /**
     * 
     * @return
     *     The accountNo
     */
    public String getAccountNo() {
        return accountNo;
    }

    /**
     * 
     * @param accountNo
     *     The account-no
     */
    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

 

    /**
     * 
     * @return
     *     The messageExpiryDate
     */
    public long getMessageExpiryDate() {
        return messageExpiryDate;
    }

    /**
     * 
     * @param messageExpiryDate
     *     The message-expiry-date
     */
    public void setMessageExpiryDate(long messageExpiryDate) {
        this.messageExpiryDate = messageExpiryDate;
    }

    /**
     * 
     * @return
     *     The messageFrom
     */
    public String getMessageFrom() {
        return messageFrom;
    }

    /**
     * 
     * @param messageFrom
     *     The message-from
     */
    public void setMessageFrom(String messageFrom) {
        this.messageFrom = messageFrom;
    }

    /**
     * 
     * @return
     *     The messageId
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * 
     * @param messageId
     *     The message-id
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * 
     * @return
     *     The messagePriority
     */
    public String getMessagePriority() {
        return messagePriority;
    }

    /**
     * 
     * @param messagePriority
     *     The message-priority
     */
    public void setMessagePriority(String messagePriority) {
        // Passing null replaces the P1 default, and Gson then omits message-priority unless it is
        // set to serialise nulls.
        this.messagePriority = messagePriority;
    }

    /**
     * 
     * @return
     *     The messageTimestamp
     */
    public long getMessageTimestamp() {
        return messageTimestamp;
    }

    /**
     * 
     * @param messageTimestamp
     *     The message-timestamp
     */
    public void setMessageTimestamp(long messageTimestamp) {
        this.messageTimestamp = messageTimestamp;
    }

    /**
     * 
     * @return
     *     The messageVer
     */
    public String getMessageVer() {
        return messageVer;
    }

    /**
     * 
     * @param messageVer
     *     The message-ver
     */
    public void setMessageVer(String messageVer) {
        // Passing null replaces the VERSION default in the same way, dropping message-ver from
        // default Gson output.
        this.messageVer = messageVer;
    }

    /**
     * 
     * @return
     *     The sessionId
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * 
     * @param sessionId
     *     The session-id
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

 

    /**
     * 
     * @return
     *     The messageType
     */
    public String getMessageType() {
        return messageType;
    }

    /**
     * 
     * @param messageType
     *     The message-type
     */
    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    /**
     * 
     * @return
     *     The messageBody
     */
    public MessageBody getMessageBody() {
        return messageBody;
    }

    /**
     * 
     * @param messageBody
     *     The message-body
     */
    public void setMessageBody(MessageBody messageBody) {
        this.messageBody = messageBody;
    }

}
