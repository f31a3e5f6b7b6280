package com.fenranex.aconyx.mcf.gcm.sipStatus.sendSipRegister.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request message of type send-sip-register-response, built by sendSipRegisterAck.
 */
public class SendSipRegister {

    /**
     * expose string indicating the send-sip-register-response
     */
    private final static String INIT_SIP_REGISTER = "send-sip-register-response";

    /**
     * expose string indicating the version of message
     */
    private final static String VERSION = "1.0";

    /**
     * expose string indicating the priority of message
     */
    private final static String PRIORITY = "P1";

    /**
     * The body is the MessageBody of this package, carrying dialler, receiver info and the
     * acknowledge type.
     */
    @SerializedName("message-body")
    @Expose
    private MessageBody messageBody;
    /**
     * Unlike InitSipRegister, this class has no message-id field at all.
     */
    @SerializedName("message-expiry-date")
    @Expose
    private String messageExpiryDate;
    @SerializedName("message-timestamp")
    @Expose
    private String messageTimestamp;
    @SerializedName("message-from")
    @Expose
    private String messageFrom;
    @SerializedName("session-id")
    @Expose
    private String sessionId;
    @SerializedName("account-no")
    @Expose
    private String accountNo;

    // default set data
    @SerializedName("message-priority")
    @Expose
    private String messagePriority = PRIORITY;
    @SerializedName("message-type")
    @Expose
    private String messageType = INIT_SIP_REGISTER;
    @SerializedName("message-ver")
    @Expose
    private String messageVer = VERSION;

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
     *     The messageTimestamp
     */
    public String getMessageTimestamp() {
        return messageTimestamp;
    }

    /**
     * 
     * @param messageTimestamp
     *     The messageTimestamp
     */
    public void setMessageTimestamp(String messageTimestamp) {
        this.messageTimestamp = messageTimestamp;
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

}
