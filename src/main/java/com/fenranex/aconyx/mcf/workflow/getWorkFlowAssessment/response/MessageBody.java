/*
 * Holds the decoded body of a workflow assessment response: a status string and, under the
 * assesment-question key, the nested AssessmentQuestion.
 */
package com.fenranex.aconyx.mcf.workflow.getWorkFlowAssessment.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class MessageBody {

    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Gson matches key text exactly, so this spelling must equal the key in the received JSON or
     * the field stays null.
     */
    @SerializedName("assesment-question")
    @Expose
    private AssessmentQuestion assessmentQuestion;

    public AssessmentQuestion getAssessmentQuestion() {
        return assessmentQuestion;
    }

    public void setAssessmentQuestion(AssessmentQuestion assessmentQuestion) {
        this.assessmentQuestion = assessmentQuestion;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
