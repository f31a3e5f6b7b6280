/*
 * Copies an Address into a sortable address-book entry holding names and presence values (MC, SIP
 * and on-call status). It also keeps the cover user, department, location, busy reason, hospital
 * and avatar update time. addAddress fills these in one step; afterwards the getters serve them
 * and a few setters adjust the last name, hospital and avatar time. Entries sort by last name
 * ignoring case.
 */
package com.fenranex.aconyx.mcf.addressbook;

/**
 * Implements POJO for the presence
 */
public class MCAddressbookEntity implements Comparable<MCAddressbookEntity>{

	private int mResultType;
	private String mUserId;
	private String mCommonName; // LastName
	private String mFirstName;
	private String mGroup;
	private int mMCStatus;
	private int mSipStatus;
	private int mOnCallStatus;
	private String mGroupType;
	private String mGroupId;
	private String mCoverUserId;
	private String mDepartment;
	private String mLocation;
	private String mBusyStatusReason;
	private String mHospitalName;
	private long mAvtarLastUpdatedTime;

	public void addAddress(Address addressEntity) {
		// Each call resets the result type to 0 and overwrites all the copied fields, so reusing
		// an entity replaces its previous contents; the group fields are left untouched.
		mResultType = 0;
		mUserId = addressEntity.getUserId();
		mFirstName = addressEntity.getFirstName();
		mCommonName = addressEntity.getLastName();
		mMCStatus = addressEntity.getMCStatus();
		mSipStatus = addressEntity.getSipStatus();
		mOnCallStatus = addressEntity.getOnCallStatus();
		mCoverUserId = addressEntity.getCoverUserId();
		mDepartment = addressEntity.getDepartment();
		mLocation = addressEntity.getLocation();
		mBusyStatusReason = addressEntity.getBusyStatusReason();
		mHospitalName = addressEntity.getHospitalName();
		mAvtarLastUpdatedTime = addressEntity.getAvtarLastUpdatedTime();
	}
	

	public int getResultType() {
		return mResultType;
	}


	public String getUserId() {
		return mUserId;
	}


	public String getFullName() {
		// Joins first and last name with one space, for example "Ann" and "Lee" give "Ann Lee"; a
		// null part appears as the text "null".
		return (mFirstName + " " +mCommonName);
	}

	public String getFirstName() {
		return mFirstName;
	}
	
	public String getLastName() {
		return mCommonName;
	}

	public String getGroup() {
		return mGroup;
	}

	public int getMCStatus() {
		return mMCStatus;
	}
	
	public int getSipStatus() {
		return mSipStatus;
	}

	public int getOnCallStatus() {
		return mOnCallStatus;
	}


	public String getGroupType() {
		return mGroupType;
	}


	public String getGroupId() {
		return mGroupId;
	}


	/**
	 * Returns the same last-name field as getLastName.
	 */
	public String getGroupName() {
		return mCommonName;
	}


	@Override
	public int compareTo(MCAddressbookEntity another) {
		if(mCommonName != null && another.mCommonName != null){
			return mCommonName.compareToIgnoreCase(another.mCommonName);
		}else{
			return 0;
		}
	}
	
	public void setLastName(String lastName){
		this.mCommonName = lastName;
	}


	public String getCoverUserId() {
		return mCoverUserId;
	}


	public String getDepartment() {
		return mDepartment;
	}


	public String getLocation() {
		return mLocation;
	}


	public CharSequence getBusyStatusReason() {
		return mBusyStatusReason;
	}
	
	public boolean isCoverPresent(){
		// Treats the literal string "null" and the empty string the same as a missing value, so
		// only a non-empty id other than "null" counts as a cover.
		if(mCoverUserId != null && !mCoverUserId.equals("null") && !mCoverUserId.equals("")){
			return true;
		}else{
			return false;
		}
	}


	public void setHospitalName(String hospitalName) {
		mHospitalName = hospitalName;
		
	}


	public String getHospitalName() {
		return mHospitalName;
	}


	public long getAvtarLastUpdatedTime() {
		return mAvtarLastUpdatedTime;
	}
	
	
	/**
	 * Set last updated time.
	 * @param avatarLastUpdateTime
	 */
	public void setAvtarLastUpdatedTime(long avatarLastUpdateTime) {
		mAvtarLastUpdatedTime=avatarLastUpdateTime;
	}

}
