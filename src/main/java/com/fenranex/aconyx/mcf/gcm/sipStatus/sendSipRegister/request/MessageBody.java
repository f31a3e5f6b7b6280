/*
 * Forms the "message-body" object of the acknowledgement sent by
 * SipStatusAdaptor.sendSipRegisterAck. It holds the dialler number, a nested receiver-info object,
 * and an acknowledge type that stays "push-kit-response" unless its setter changes it.
 */
package com.fenranex.aconyx.mcf.gcm.sipStatus.sendSipRegister.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageBody {

    /**
     * expose string indicating the acknowledgedType
     */
    private final static String ACKNOWLEDGE_TYPE = "push-kit-response";

    @SerializedName("dialler")
    @Expose
    private String dialler;
    /**
     * Null until setReceiverInfo is called; sendSipRegisterAck sets it before serializing.
     */
    @SerializedName("receiver-info")
    @Expose
    private ReceiverInfo receiverInfo;
    // default acknowledgedType 
    @SerializedName("acknowledge_type")
    @Expose
    private String acknowledgeType=ACKNOWLEDGE_TYPE;

    /**
     * 
     * @return
     *     The acknowledgeType
     */
    public String getAcknowledgeType() {
        return acknowledgeType;
    }

    /**
     * 
     * @param acknowledgeType
     *     The acknowledge_type
     */
    public void setAcknowledgeType(String acknowledgeType) {
        this.acknowledgeType = acknowledgeType;
    }

    /**
     * 
     * @return
     *     The dialler
     */
    public String getDialler() {
        return dialler;
    }

    /**
     * 
     * @param dialler
     *     The dialler
     */
    public void setDialler(String dialler) {
        this.dialler = dialler;
    }

    /**
     * 
     * @return
     *     The receiverInfo
     */
    public ReceiverInfo getReceiverInfo() {
        return receiverInfo;
    }

    /**
     * 
     * @param receiverInfo
     *     The receiver-info
     */
    public void setReceiverInfo(ReceiverInfo receiverInfo) {
        this.receiverInfo = receiverInfo;
    }

}
