/*
 * Pairs a practice id with its name and orders practices by name, ignoring case.
 */
package com.fenranex.aconyx.mcf.addressbook;

public class ContactPractice implements Comparable<ContactPractice>{
	
	private String mPracticeName;
	private int mPracticeId;
	
	public ContactPractice(int id, String name){
		setPracticeId(id);
		setPracticeName(name);
	}
	
	@Override
	public int compareTo(ContactPractice another) {
		if(mPracticeName != null && another.mPracticeName != null){
			return mPracticeName.compareToIgnoreCase(another.mPracticeName);
		}
		return 0;
	}

	public int getPracticeId() {
		return mPracticeId;
	}

	public void setPracticeId(int mPracticeId) {
		this.mPracticeId = mPracticeId;
	}

	public String gePracticeName() {
		return mPracticeName;
	}

	public void setPracticeName(String mPracticeName) {
		this.mPracticeName = mPracticeName;
	}

}
