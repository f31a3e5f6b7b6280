/*
 * Holds the outgoing patient-list request as a Gson-mapped object, with each field written under
 * the hyphenated key in its @SerializedName so the output matches the sample JSON above the class.
 * Message type, version and priority start from fixed constants. A caller normally fills in the
 * id, timestamp, sender, session, account, expiry and the nested body carrying the department.
 * Under Gson's default null handling, a field left null is omitted from the output rather than
 * written as null. Setters store whatever they are given with no validation.
 */
package com.fenranex.aconyx.mcf.assignment.activePatientList.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
* {
* "account-no":"",
* "message-body":{
*                 "patient-department" : "hr"
*             },
* "message-expiry-date":"0",
*      "message-from":"",
* 	"session-id":"",
* 	"message-type":"patient-list-request",
* 	"message-id":"1491313444114",
* 	"message-ver":"1.0",
* 	"message-priority":"P1",
* 	"message-timestamp":1491313444
* }
*/
public class ActivePatientRequest {

                /**
                 * These static constants only seed the instance fields at construction, and Gson
                 * skips static fields, so they never appear in the JSON themselves.
                 */
                private static final String PATIENT_LIST_REQUEST = "patient-list-request";
                
                private static final String VERSION = "1.0";
                
                private static final String PRIORITY = "P1";
                
                @Expose
                @SerializedName("message-type")
                private String messageType = PATIENT_LIST_REQUEST;

    /**
     * Has no default, so it stays null and is left out of the output until set; the sample fills
     * it with a numeric string.
     */
    @Expose
    @SerializedName("message-id")
    private String messageId;

    @Expose
    @SerializedName("message-ver")
    private String messageVer = VERSION;

    @Expose
    @SerializedName("message-priority")
    private String messagePriority = PRIORITY;

    /**
     * Plain int, so it is 0 until set and is written as a JSON number such as the sample's
     * 1491313444; values above 2147483647 cannot be held.
     */
    @Expose
    @SerializedName("message-timestamp")
    private int messageTimestamp;

    @Expose
    @SerializedName("message-from")
    private String messageFrom;

    @Expose
    @SerializedName("session-id")
    private String sessionId;

    @Expose
    @SerializedName("account-no")
    private String accountNo;

    /**
     * Written as a JSON number, so the default goes out as 0, not as the quoted "0" shown in the
     * sample.
     */
    @Expose
    @SerializedName("message-expiry-date")
    private int messageExpiryDate;

    /**
     * Carries the department filter; if it is left null, the whole message-body key is absent from
     * the serialized request.
     */
    @Expose
    @SerializedName("message-body")
    private MessageBody messageBody;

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
        // Replaces the patient-list-request default; passing null removes the message-type key
        // from the output.
        this.messageType = messageType;
    }

    /**
     * @return The messageVer
     */
    public String getMessageVer() {
        return messageVer;
    }

    /**
     * @param messageVer The message-ver
     */
    public void setMessageVer(String messageVer) {
        this.messageVer = messageVer;
    }

    /**
     * @return The messageId
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * @param messageId The message-id
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * @return The messagePriority
     */
    public String getMessagePriority() {
        return messagePriority;
    }

    /**
     * @param messagePriority The message-priority
     */
    public void setMessagePriority(String messagePriority) {
        this.messagePriority = messagePriority;
    }
    /**
     * @return The messageTimestamp
     */
    public int getMessageTimestamp() {
        return messageTimestamp;
    }

    /**
     * @param messageTimestamp The message-timestamp
     */
    public void setMessageTimestamp(int messageTimestamp) {
        this.messageTimestamp = messageTimestamp;
    }

    /**
     * @return The messageFrom
     */
    public String getMessageFrom() {
        return messageFrom;
    }

    /**
     * @param messageFrom The message-from
     */
    public void setMessageFrom(String messageFrom) {
        this.messageFrom = messageFrom;
    }

    /**
     * @return The sessionId
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * @param sessionId The session-id
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * @return The accountNo
     */
    public String getAccountNo() {
        return accountNo;
    }

    /**
     * @param accountNo The account-no
     */
    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }
    
    /**
     * @return The messageExpiryDate
     */
    public int getMessageExpiryDate() {
        return messageExpiryDate;
    }

    /**
     * @param messageExpiryDate The message-expiry-date
     */
    public void setMessageExpiryDate(int messageExpiryDate) {
        this.messageExpiryDate = messageExpiryDate;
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
