/*
 * Carries the patient, the workflow and the chosen reason, written as JSON under hyphenated keys;
 * the constructor is the only way to set them, and the class has no getters.
 */
package com.fenranex.aconyx.mcf.workflow.setNotAssessedReason.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the set-not-assessed-reason request.
 */
public class MessageBody {

    @SerializedName("patient-id")
    @Expose
    private String patientId;

    @SerializedName("workflow-id")
    @Expose
    private String workflowId;

    @SerializedName("reason")
    @Expose
    private String reason;

    public MessageBody(String patientId, String workflowId, String reason) {
        this.patientId = patientId;
        this.workflowId = workflowId;
        this.reason = reason;
    }
}
