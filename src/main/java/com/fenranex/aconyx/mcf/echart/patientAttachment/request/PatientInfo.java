/*
 * Gson model for the patient-info object nested in MessageBody, holding a contextual message and a
 * patient id link.
 */
package com.fenranex.aconyx.mcf.echart.patientAttachment.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This class is used to create Patient Info for Push Notification request
 */

public class PatientInfo {
    /**
     * Starts as a fixed placeholder text, so a request sends that text unless setContextualMessage
     * replaces it; patientIdLink has no default and stays null until set.
     */
    @SerializedName("contextual-message")
    @Expose
    private String contextualMessage = "Test Contextual Message";
    @SerializedName("patient-id-link")
    @Expose
    private String patientIdLink;

    public String getContextualMessage() {
        return contextualMessage;
    }

    public void setContextualMessage(String contextualMessage) {
        this.contextualMessage = contextualMessage;
    }

    public String getPatientIdLink() {
        return patientIdLink;
    }

    public void setPatientIdLink(String patientIdLink) {
        this.patientIdLink = patientIdLink;
    }
}
