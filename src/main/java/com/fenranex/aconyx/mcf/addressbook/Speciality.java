/*
 * Pairs a speciality id with its name; the no-argument constructor leaves the name null and the id
 * 0 until set.
 */
package com.fenranex.aconyx.mcf.addressbook;

public class Speciality implements Comparable<Speciality>{
	
	private String mSpecialityName;
	private int mSpecialityId;
	
	public Speciality(){};
	public Speciality(int id, String name){
		setSpecialityId(id);
		setSpecialityName(name);
	}
	
	@Override
	public int compareTo(Speciality another) {
		if(mSpecialityName != null && another.mSpecialityName != null){
			return mSpecialityName.compareToIgnoreCase(another.mSpecialityName);
		}
		return 0;
	}

	public int getSpecialityId() {
		return mSpecialityId;
	}

	public void setSpecialityId(int mSpecialityId) {
		this.mSpecialityId = mSpecialityId;
	}

	public String getSpecialityName() {
		return mSpecialityName;
	}

	public void setSpecialityName(String mSpecialityName) {
		this.mSpecialityName = mSpecialityName;
	}

}
