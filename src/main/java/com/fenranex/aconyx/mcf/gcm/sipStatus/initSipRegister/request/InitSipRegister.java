package com.fenranex.aconyx.mcf.gcm.sipStatus.initSipRegister.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request message of type send-pushkit-for-register sent to the server
 *
 */
public class InitSipRegister {

    /**
     * expose string indicating the init-sip-register message
     */
    private final static String INIT_SIP_REGISTER = "send-pushkit-for-register";

    /**
     * expose string indicating the version of message
     */
    private final static String VERSION = "1.0";

    /**
     * expose string indicating the priority of message
     */
    private final static String PRIORITY = "P1";

    /**
     * The message-id, timestamp and expiry date are all filled by SipStatusAdaptor from one
     * millisecond clock reading.
     */
    @SerializedName("message-body")
    @Expose
    private MessageBody messageBody;
    @SerializedName("message-expiry-date")
    @Expose
    private String messageExpiryDate;
    @SerializedName("message-id")
    @Expose
    private String messageId;
    /**
     * message-from, session-id and account-no come from the adaptor's constructor values, not from
     * the method call.
     */
    @SerializedName("message-from")
    @Expose
    private String messageFrom;
    @SerializedName("session-id")
    @Expose
    private String sessionId;
    @SerializedName("account-no")
    @Expose
    private String accountNo;
    @SerializedName("message-timestamp")
    @Expose
    private String messageTimestamp;

    // default init-register message
    @SerializedName("message-priority")
    @Expose
    private String messagePriority = PRIORITY;
    @SerializedName("message-ver")
    @Expose
    private String messageVer = VERSION;
    /**
     * The server tells the two request kinds apart by this message-type value.
     */
    @SerializedName("message-type")
    @Expose
    private String messageType = INIT_SIP_REGISTER;

    /**
     * @return the messageTimestamp
     */
    public String getMessageTimestamp() {
        return messageTimestamp;
    }

    /**
     * @param messageTimestamp the messageTimestamp to set
     */
    public void setMessageTimestamp(String messageTimestamp) {
        this.messageTimestamp = messageTimestamp;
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
     *     The messageBody
     */
    public void setMessageBody(MessageBody messageBody) {
        this.messageBody = messageBody;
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
     *     The messagePriority
     */
    public void setMessagePriority(String messagePriority) {
        this.messagePriority = messagePriority;
    }

    /**
     * 
     * @return
     *     The messageExpiryDate
     */
    public String getMessageExpiryDate() {
        return messageExpiryDate;
    }

    /**
     * 
     * @param messageExpiryDate
     *     The messageExpiryDate
     */
    public void setMessageExpiryDate(String messageExpiryDate) {
        this.messageExpiryDate = messageExpiryDate;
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
     *     The messageVer
     */
    public void setMessageVer(String messageVer) {
        this.messageVer = messageVer;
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
     *     The messageId
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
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
     *     The messageType
     */
    public void setMessageType(String messageType) {
        this.messageType = messageType;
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
     *     The messageFrom
     */
    public void setMessageFrom(String messageFrom) {
        this.messageFrom = messageFrom;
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
     *     The sessionId
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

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
     *     The accountNo
     */
    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

}
