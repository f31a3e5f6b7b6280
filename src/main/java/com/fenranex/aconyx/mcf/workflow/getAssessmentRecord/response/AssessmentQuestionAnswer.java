/*
 * Holds one recorded question with its answer and question type, filled from a JSON reply; the
 * three getters only read, and any key missing from the reply leaves its field null.
 */
package com.fenranex.aconyx.mcf.workflow.getAssessmentRecord.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One recorded question with its answer and question type.
 */
public class AssessmentQuestionAnswer {

    @SerializedName("question")
    @Expose
    private String question;

    @SerializedName("answer")
    @Expose
    private String answer;

    /**
     * The JSON key is hyphenated, so this mapping is what ties it to the field name.
     */
    @SerializedName("question-type")
    @Expose
    private String questionType;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public String getQuestionType() {
        return questionType;
    }
}
