/*
 * Holds the text of one selectable option, read from JSON under the key "option"; nothing in the
 * class sets it.
 */
package com.fenranex.aconyx.mcf.workflow.getWorkFlowAssessment.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One selectable option of an assessment question.
 */
public class OptionKeyValue {

    @SerializedName("option")
    @Expose
    private String option;

    public String getOption() {
        return option;
    }
}
