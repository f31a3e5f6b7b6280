package com.fenranex.aconyx.mcf.workflow.getNotAssessedReason.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Same shape as the assessment-record request body, but a separate class in its own package.
 */
public class MessageBody {

    /**
     * Both ids are set together here, since the enclosing request builds the body only through
     * this constructor.
     */
    public MessageBody(String patientId, String workflowId) {
        super();
        this.patientId = patientId;
        this.workflowId = workflowId;
    }

    @Expose
    @SerializedName("patient-id")
    private String patientId;
    @Expose
    @SerializedName("workflow-id")
    private String workflowId;

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }
}
