/*
 * Gson model for the message-body object of a push notification request: the nested PatientInfo
 * plus sender, recipient and acknowledgement type, each written under the JSON key given in its
 * @SerializedName.
 */
package com.fenranex.aconyx.mcf.echart.patientAttachment.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This class is used to create Message Body for Push Notification Request
 */

public class MessageBody {
    @SerializedName("patient-info")
    @Expose
    private PatientInfo patientInfo;
    @SerializedName("message-from")
    @Expose
    private String messageFrom;
    @SerializedName("message-to")
    @Expose
    private String messageTo;
    /**
     * Defaults to the same text as PatientAttachmentGCM.NATIVE_DIALER_PATIENT_LINK, but as a
     * separate literal, so changing one leaves the other as it was; this key uses an underscore
     * while the others here use hyphens.
     */
    @SerializedName("acknowledge_type")
    @Expose
    private String acknowledgeType = "native-dialer-patient-link";


    public String getAcknowledgeType() {
        return acknowledgeType;
    }

    public void setAcknowledgeType(String acknowledgeType) {
        this.acknowledgeType = acknowledgeType;
    }

    public String getMessageFrom() {
        return messageFrom;
    }

    public void setMessageFrom(String messageFrom) {
        this.messageFrom = messageFrom;
    }

    public String getMessageTo() {
        return messageTo;
    }

    public void setMessageTo(String messageTo) {
        this.messageTo = messageTo;
    }

    public PatientInfo getPatientInfo() {
        return patientInfo;
    }

    public void setPatientInfo(PatientInfo patientInfo) {
        this.patientInfo = patientInfo;
    }
}
