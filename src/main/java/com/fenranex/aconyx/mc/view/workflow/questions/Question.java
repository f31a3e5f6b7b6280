/*
 * Pairs a question's text with its answer options; creation goes through the static factory
 * because the constructor is private.
 */
package com.fenranex.aconyx.mc.view.workflow.questions;

import java.util.List;

public class Question {
    String question;
    List<String> options;

    private Question(String question, List<String> options) {
        this.question = question;
        this.options = options;
    }

    public static Question createQuestion(String question, List<String> options) {
        return new Question(question, options);
    }
}
