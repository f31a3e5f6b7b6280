package com.fenranex.aconyx.mcf.workflow.getAssessmentRecord.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply payload with the answer list and a status string.
 */
public class MessageBody {

    /**
     * The wire key is spelled "assesment"; it must stay exactly as written or the list will not be
     * read.
     */
    @Expose
    @SerializedName("assesment-question-answer")
    private List<AssessmentQuestionAnswer> assessmentQuestionAnswer = null;
    @Expose
    @SerializedName("status")
    private String status;

    public List<AssessmentQuestionAnswer> getAssessmentQuestionAnswer() {
        return assessmentQuestionAnswer;
    }

    public void setAssessmentQuestionAnswer(List<AssessmentQuestionAnswer> assessmentQuestionAnswer) {
        this.assessmentQuestionAnswer = assessmentQuestionAnswer;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
