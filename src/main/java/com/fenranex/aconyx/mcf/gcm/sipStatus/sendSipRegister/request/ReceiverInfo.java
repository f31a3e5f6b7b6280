/*
 * Describes the receiver nested inside the acknowledgement body: its id, presence and SIP status
 * as free-form strings, plus a pushkit-type that starts as "0". sendSipRegisterAck fills the first
 * three and leaves the type at its default.
 */
package com.fenranex.aconyx.mcf.gcm.sipStatus.sendSipRegister.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReceiverInfo {

    @SerializedName("receiver-id")
    @Expose
    private String receiverId;
    /**
     * No validation or fixed set of values applies; whatever string the caller gives
     * sendSipRegisterAck is sent unchanged.
     */
    @SerializedName("receiver-mobilecare-presence")
    @Expose
    private String receiverMobilecarePresence;
    @SerializedName("receiver-sip-status")
    @Expose
    private String receiverSipStatus;
    @SerializedName("pushkit-type")
    @Expose
    private String pushkitType = "0";

    /**
     * 
     * @return
     *     The pushkitType
     */
    public String getPushkitType() {
        return pushkitType;
    }

    /**
     * 
     * @param pushkitType
     *     The pushkit-type
     */
    public void setPushkitType(String pushkitType) {
        this.pushkitType = pushkitType;
    }

    /**
     * 
     * @return
     *     The receiverId
     */
    public String getReceiverId() {
        return receiverId;
    }

    /**
     * 
     * @param receiverId
     *     The receiver-id
     */
    public void setReceiverId(String receiverId) {
        // In the send flow this receives the adaptor's own username, not the user named in a
        // register request.
        this.receiverId = receiverId;
    }

    /**
     * 
     * @return
     *     The receiverMobilecarePresence
     */
    public String getReceiverMobilecarePresence() {
        return receiverMobilecarePresence;
    }

    /**
     * 
     * @param receiverMobilecarePresence
     *     The receiver-mobilecare-presence
     */
    public void setReceiverMobilecarePresence(String receiverMobilecarePresence) {
        this.receiverMobilecarePresence = receiverMobilecarePresence;
    }

    /**
     * 
     * @return
     *     The receiverSipStatus
     */
    public String getReceiverSipStatus() {
        return receiverSipStatus;
    }

    /**
     * 
     * @param receiverSipStatus
     *     The receiver-sip-status
     */
    public void setReceiverSipStatus(String receiverSipStatus) {
        this.receiverSipStatus = receiverSipStatus;
    }

}
