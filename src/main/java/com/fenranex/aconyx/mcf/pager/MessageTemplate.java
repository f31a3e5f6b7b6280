/*
 * Holds a message template's id and text; the no-argument constructor leaves both null until the
 * setters are called.
 */
package com.fenranex.aconyx.mcf.pager;

public class MessageTemplate {
	private String mTempletId;
	private String mTempletText;
	public MessageTemplate(String templetId, String templetText){
		this.mTempletId = templetId;
		this.mTempletText = templetText;
	}
	
	public MessageTemplate() {
    }

    public String getId() {
		return mTempletId;
	}

	public void setId(String mTempletId) {
		this.mTempletId = mTempletId;
	}

	public String getText() {
		return mTempletText;
	}

	public void setText(String mTempletText) {
		this.mTempletText = mTempletText;
	}


}
