/*
 * Holds the body of a workflow-list response as Gson fills it: the current and historical lists of
 * ClinicalWorkflow, a status string and a workflow percentage kept as text. Every field starts
 * null and changes only through the JSON or the setters. Callers must therefore check for null,
 * for example when a response has no historical-clinical-workflows key.
 */
package com.fenranex.aconyx.mcf.workflow.getWorkFlows.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageBody {

    /**
     *
     * @return
     * The clinicalWorkflows
     */
    @SerializedName("clinical-workflows")
    @Expose
    private List<ClinicalWorkflow> clinicalWorkflows = null;
    /**
     * The value is stored as received; no set of allowed statuses is checked here.
     */
    @SerializedName("status")
    @Expose
    private String status;
    /**
     *
     * @return
     * The workflowPercentage
     */
    @SerializedName("workflow-percentage")
    @Expose
    private String workflowPercentage = null;
    /**
     *
     * @return
     * The historicalWorkflows
     */
    @SerializedName("historical-clinical-workflows")
    @Expose
    private List<ClinicalWorkflow> historicalWorkflows = null;

    /**
     *
     * @return
     * The clinicalWorkflows
     */
    public List<ClinicalWorkflow> getClinicalWorkflows() {
        // Returns the stored list itself, not a copy, so changes the caller makes to it also
        // change this body.
        return clinicalWorkflows;
    }

    /**
     *
     * @param clinicalWorkflows
     * The clinical-workflows
     */
    public void setClinicalWorkflows(List<ClinicalWorkflow> clinicalWorkflows) {
        this.clinicalWorkflows = clinicalWorkflows;
    }
    /**
     *
     * @return
     * The historicalWorkflows
     */
    public List<ClinicalWorkflow> getHistoricalWorkflows() {
        return historicalWorkflows;
    }

    /**
     *
     * @param historicalWorkflows
     * The historical-clinical-workflows
     */
    public void setHistoricalWorkflows(List<ClinicalWorkflow> historicalWorkflows) {
        this.historicalWorkflows = historicalWorkflows;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The percentage is a String, so a caller must parse it before doing any arithmetic with it.
     */
    public String getWorkflowPercentage() {
        return workflowPercentage;
    }

    public void setWorkflowPercentage(String workflowPercentage) {
        this.workflowPercentage = workflowPercentage;
    }
}
