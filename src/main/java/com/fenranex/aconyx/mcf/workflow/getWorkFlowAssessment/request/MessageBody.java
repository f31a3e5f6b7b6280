/*
 * Carries the body fields of a workflow assessment request, filled by its constructor and
 * serialized by Gson under hyphenated keys.
 */
package com.fenranex.aconyx.mcf.workflow.getWorkFlowAssessment.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class MessageBody {

    @SerializedName("patient-id")
    @Expose
    private String patientId;
    @SerializedName("workflow-id")
    @Expose
    private String workflowId;
    @SerializedName("process-instance-id")
    @Expose
    private String processInstanceId;
    @SerializedName("previous-answer")
    @Expose
    private String previousAnswer;
    /**
     * Primitive long, so it is always written to JSON, even when it is 0. It has no getter or
     * setter here, so only the constructor sets it.
     */
    @SerializedName("count")
    @Expose
    private long count;

    /**
     * The only constructor takes all five values. The assignments run in a different order from
     * the parameters, which has no effect because each one writes a separate field.
     */
    public MessageBody(String workflowId, String processInstanceId, String patientId, long count, String previousAnswer) {
        this.patientId = patientId;
        this.previousAnswer = previousAnswer;
        this.processInstanceId = processInstanceId;
        this.workflowId = workflowId;
        this.count = count;
    }


    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPreviousAnswer() {
        return previousAnswer;
    }

    public void setPreviousAnswer(String previousAnswer) {
        this.previousAnswer = previousAnswer;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(String workflowId) {
        this.workflowId = workflowId;
    }

}
