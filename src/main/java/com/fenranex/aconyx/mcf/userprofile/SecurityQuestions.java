/*
 * Holds one security question as an id string and its text. Both are stored through setid and
 * setQuestion, which the constructor calls.
 */
package com.fenranex.aconyx.mcf.userprofile;

public class SecurityQuestions {
	private String mQuestionId;
	private String mSecurityQuestion;

	public SecurityQuestions(String id, String content) {
		setid(id);
		setQuestion(content);
	}

	public void setid(String id) {
		mQuestionId = id;
	}

	public String getId() {
		return mQuestionId;
	}

	public void setQuestion(String question) {
		mSecurityQuestion = question;
	}

	public String getQuestion() {
		return mSecurityQuestion;
	}


}
