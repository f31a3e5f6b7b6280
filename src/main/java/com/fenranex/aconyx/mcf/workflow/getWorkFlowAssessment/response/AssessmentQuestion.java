/*
 * Describes one assessment question decoded from the response body: its text, the process instance
 * it belongs to, its type and a list of answer options.
 */
package com.fenranex.aconyx.mcf.workflow.getWorkFlowAssessment.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class AssessmentQuestion {

    @SerializedName("question")
    @Expose
    private String question;
    @SerializedName("process-instance-id")
    @Expose
    private String processInstanceId;
    @SerializedName("assesment-type")
    @Expose
    private String assesmentType;
    /**
     * Stays null when the JSON has no option-key-value key, so callers must check for null before
     * iterating.
     */
    @SerializedName("option-key-value")
    @Expose
    private List<OptionKeyValue> optionKeyValue = null;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public String getAssesmentType() {
        return assesmentType;
    }

    public void setAssesmentType(String assesmentType) {
        this.assesmentType = assesmentType;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made by the caller alter this
     * object.
     */
    public List<OptionKeyValue> getOptionKeyValue() {
        return optionKeyValue;
    }

    public void setOptionKeyValue(List<OptionKeyValue> optionKeyValue) {
        this.optionKeyValue = optionKeyValue;
    }

}
