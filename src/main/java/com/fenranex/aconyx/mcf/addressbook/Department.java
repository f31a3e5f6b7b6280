/*
 * Describes a department by numeric id, code, name, description and a location id held as a
 * string. Sorting uses the name, ignoring case, while equals uses only the numeric id. As a result
 * two departments can sort as equal yet not be equal, or be equal with different names.
 */
package com.fenranex.aconyx.mcf.addressbook;

public class Department implements Comparable<Department>{
	
	private String mDepartmentCode;
	private int mDepartmentId;
	private String mDepartmentName;
	private String mDescription;
	private String mDepartmentLocationId;
	
	public Department(int mDepartmentId,
			String mDepartmentCode, String mDepartmentName,
			String mDescription, String mDepartmentLocationId) {
		super();
		this.mDepartmentId = mDepartmentId;
		this.mDepartmentCode = mDepartmentCode;
		this.mDepartmentName = mDepartmentName;
		this.mDescription = mDescription;
		this.mDepartmentLocationId = mDepartmentLocationId;
	}
	public int getDepartmentId() {
		return mDepartmentId;
	}
	public void setDepartmentId(int mDepartmentId) {
		this.mDepartmentId = mDepartmentId;
	}
	public String getDepartmentCode() {
		return mDepartmentCode;
	}
	public void setDepartmentCode(String mDepartmentCode) {
		this.mDepartmentCode = mDepartmentCode;
	}
	public String getDepartmentName() {
		return mDepartmentName;
	}
	public void setDepartmentName(String mDepartmentName) {
		this.mDepartmentName = mDepartmentName;
	}
	public String getDescription() {
		return mDescription;
	}
	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}
	public String getDepartmentLocationId() {
		return mDepartmentLocationId;
	}
	public void setDepartmentLocationId(String mDepartmentLocationId) {
		this.mDepartmentLocationId = mDepartmentLocationId;
	}
	
	@Override
	public int compareTo(Department another) {
		if(mDepartmentName != null && another.mDepartmentName != null){
			return mDepartmentName.compareToIgnoreCase(another.mDepartmentName);
		}
		return 0;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o == this){
			return true;
		}
		if(!(o instanceof Department)){
			return false;
		}
		
		Department obj = (Department)o;
		
		int comparedVal = 0;
		if(getDepartmentId() == 0){
			comparedVal = obj.getDepartmentId() == 0 ? 0:1;
		}else{
			comparedVal = getDepartmentId() == obj.getDepartmentId() ? 0 : 1;
		}
		return comparedVal == 0;
	}
	
}
