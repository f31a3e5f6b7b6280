package com.fenranex.aconyx.mcf.workflow.getAssessmentRecord.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body with the patient and workflow ids, serialized as "patient-id" and "workflow-id".
 */
public class MessageBody {

    /**
     * The constructor is the only way the enclosing request sets this body, so both ids are set
     * together.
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
