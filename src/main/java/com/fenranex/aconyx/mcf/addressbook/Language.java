/*
 * Pairs a language id with its name; the empty constructor leaves the name null and the id 0 until
 * the setters are called.
 */
package com.fenranex.aconyx.mcf.addressbook;

public class Language implements Comparable<Language>{
	
	private String mLanguageName;
	private int mLanguageId;
	
	public Language(){};
	public Language(int id, String name){
		setLanguageId(id);
		setLanguageName(name);
	}
	
	@Override
	public int compareTo(Language another) {
		if(mLanguageName != null && another.mLanguageName != null){
			return mLanguageName.compareToIgnoreCase(another.mLanguageName);
		}
		return 0;
	}

	public int getLanguageId() {
		return mLanguageId;
	}

	public void setLanguageId(int mLanguageId) {
		this.mLanguageId = mLanguageId;
	}

	public String getLanguageName() {
		return mLanguageName;
	}

	public void setLanguageName(String mLanguageName) {
		this.mLanguageName = mLanguageName;
	}

}
