/*
 * Holds one patient's name, demographic, room, avatar and workflow values and moves them between
 * Android components as a Parcel. The full constructor sends most values through setters, so
 * setFirstName's comma splitting runs first and setLastName then replaces the last name it
 * derived. writeToParcel and readFromParcel must keep the same field order. The group, favourite
 * and flagged booleans are not parcelled and come back false. Equality uses the patient id alone,
 * while compareTo sorts by last name ignoring case.
 */
package com.fenranex.aconyx.mcf.echart;

import android.os.Parcel;
import android.os.Parcelable;

public class EChartPatient implements Parcelable, Comparable<EChartPatient> {

	protected String mPatientId;
	protected String mFirstName;
	protected String mLastName;
	protected String mAge;
	protected String mGender;
	protected String mMaritalStatus;
	protected String mAddress;
	protected String mpatientMRN;
	protected String mRoomLocationName;
	protected String mRoomLocation;
	protected String mRoomId;
	protected String mBedId;
	private long 	 mPatientAvatarLUT;
	private String   mConfidential;
	private boolean  mIsGroupPatient;
	private boolean isFavPatient;
	private String deviceFlag;
	private boolean  isPatientFlagged;
	private String  workFlowTag;
	private String  workFlowStatus;
	private String  workFlowPercentage;
	
	public EChartPatient(
			String patientId, 
			String firstName, 
			String lastName, 
			String gender, 
			String age,
			String maritalStatus, 
			String address, 
			String patientMRN, 
			String roomLocationName,
			String roomLocation, 
			String roomId, 
			String bedId,
			long patientAvatarLut,
			String confidential,
			String deviceFlag,
			String workFlowTag,
		    String workFlowStatus,
		    String workFlowPercentage) {

		super();

		setPatientId(patientId);
		setFirstName (firstName);
		setLastName(lastName);
		setGender(gender);
		setAge(age);
		setMaritalStatus(maritalStatus);
		setAddress(address);
		setPatientMRN(patientMRN);
		setRoomLocationName(roomLocationName);
		setRoomLocation(roomLocation);
		setRoomId(roomId);
		setBedId(bedId);
		setPatientAvatarLUT(patientAvatarLut);
		mConfidential = confidential;
		this.deviceFlag = deviceFlag;
		this.workFlowTag = workFlowTag;
		this.workFlowStatus = workFlowStatus;
		this.workFlowPercentage = workFlowPercentage;
	}

	public EChartPatient(Parcel source) 
	{
		readFromParcel(source);
	}

	public EChartPatient() {

	}

	/**
	 * Reads in exactly the order writeToParcel writes, which differs from declaration order: MRN
	 * comes after bed id, and the workflow strings arrive as percentage, status, tag. It is
	 * protected so EChartPatientDetails can read this base block before its own fields.
	 */
	protected void readFromParcel(Parcel in) 
	{
		mPatientId          = in.readString();
		mFirstName          = in.readString();
		mLastName           = in.readString();
		mGender             = in.readString();
		mAge                = in.readString();
		mMaritalStatus      = in.readString();
		mAddress            = in.readString();
		mRoomLocationName   = in.readString();
		mRoomLocation       = in.readString();
		mRoomId             = in.readString();
		mBedId              = in.readString();
		mpatientMRN         = in.readString();
		mPatientAvatarLUT   = in.readLong();
		mConfidential		= in.readString();
		deviceFlag          = in.readString();
		workFlowPercentage  = in.readString();
		workFlowStatus      = in.readString();
		workFlowTag         = in.readString();
	}


	@Override
	public int describeContents() {

		// 0 means the parcelled data holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(mPatientId);
		dest.writeString(mFirstName);
		dest.writeString(mLastName);
		dest.writeString(mGender);
		dest.writeString(mAge);
		dest.writeString(mMaritalStatus);
		dest.writeString(mAddress);
		dest.writeString(mRoomLocationName);
		dest.writeString(mRoomLocation);
		dest.writeString(mRoomId);
		dest.writeString(mBedId);
		dest.writeString(mpatientMRN);
		dest.writeLong(mPatientAvatarLUT);
		dest.writeString(mConfidential);
		dest.writeString(deviceFlag);
		dest.writeString(workFlowPercentage);
		dest.writeString(workFlowStatus);
		dest.writeString(workFlowTag);
	}

	/**
	 * Android looks up this static field to rebuild an EChartPatient from a Parcel through the
	 * Parcel constructor; newArray only allocates a typed array of nulls.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public EChartPatient createFromParcel(Parcel source) {
			return new EChartPatient(source);
		}

		@Override
		public EChartPatient[] newArray(int size) {
			return new EChartPatient[size];
		}
	};

	public String getAge() 
	{
		// Removes the word Years together with any spaces around it and writes the result back
		// into mAge, so later reads and parcels see the stripped value; "45 Years" becomes "45". A
		// null age throws NullPointerException here.
		mAge = mAge.replaceAll("\\s*\\bYears\\b\\s*", "");
		return mAge.trim();
	}

	public void setAge(String age) {
		mAge = age;
	}

	public String getFirstName() {

		return mFirstName;
	}

	/**
	 * Splits on commas and also writes the last name: "Doe,Jane" gives first "Doe" and last
	 * "Jane"; "A,B,C" gives last "B, C"; parts after the third are dropped. A null name throws
	 * NullPointerException.
	 */
	public void setFirstName(String name) {

		String[] temp = name.split(",");
		mFirstName = temp[0];
		
		// With no comma there is no second part, so the index failure is caught and the last name
		// becomes empty; "A" gives first "A" and last "".
		try
		{
			mLastName=temp[1];
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			mLastName="";
		}
		if(temp.length>=3)
		{
			mLastName = mLastName + ", " +temp[2];
		}
		// Cuts a dangling comma left by an empty third part. "A,B,,C" splits to A, B, empty, C, so
		// the last name becomes "B, "; the trimmed text "B," ends with a comma and substring(0, 1)
		// leaves "B".
		if(mLastName.trim().endsWith(","))
		{
			 mLastName = mLastName.substring(0,mLastName.trim().length()-1);
		}
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	public String getMaritalStatus() {

		return mMaritalStatus;
	}

	public void setMaritalStatus(String maritalStatus) {
		mMaritalStatus = maritalStatus;
	}

	public String getPatientId() {

		return mPatientId;
	}

	public void setPatientId(String patientId) {
		mPatientId = patientId;
	}

	public String getGender() {
		return mGender;
	}

	public void setGender(String gender) {
		mGender = gender;
	}

	/**
	 * Treats null, empty and the text "null" in any case as missing. With both names present the
	 * result is "first, last" trimmed, so "A" and "B" give "A, B". With only the last name it is
	 * returned trimmed, with only the first it is returned as is, and with neither it is the empty
	 * string.
	 */
	public String getFullName() 
	{
		if (mFirstName == null || 
				mFirstName.equalsIgnoreCase("null") || 
				mFirstName.equalsIgnoreCase("")) 
		{
			if (mLastName == null ||
					mLastName.equalsIgnoreCase("") || 
					mLastName.equalsIgnoreCase("null")) 
			{
				return "";
			}
			else
				return mLastName.trim();
		}
		else
		{
			if (mLastName == null || 
					mLastName.equalsIgnoreCase("null") || 
					mLastName.equalsIgnoreCase("")) 
			{
				return mFirstName;
			}
			else

				return (mFirstName + ", " + mLastName).trim();
		}
	}

	public String getAddress() {

		return mAddress;
	}

	public void setAddress(String address) {
		mAddress = address;
	}

	public void setPatientMRN(String patientMRN) {

		mpatientMRN = patientMRN;
	}

	public String getPatientMRN() {

		return mpatientMRN;
	}
	public void setBedId(String bedId) {

		mBedId = bedId;
	}

	public String getBedId() {
		return mBedId;
	}


	public void setRoomLocationName(String roomLocationName) {

		mRoomLocationName = roomLocationName;
	}

	public String getRoomLocationName() {
		return mRoomLocationName;
	}

	public void setRoomLocation(String roomLocation) {

		mRoomLocation = roomLocation;
	}

	public String getRoomLocation() {
		return mRoomLocation;
	}


	public void setRoomId(String roomId) {

		mRoomId = roomId;
	}

	public String getRoomId() {
		return mRoomId;
	}



	@Override
	public int compareTo(EChartPatient patient) 
	{
		// If either last name is null the two compare as equal (0). Otherwise last names compare
		// ignoring case, so "smith" and "Smith" tie.
		if(null == mLastName || null == patient.mLastName)
		{
			return 0;
		}
		else
		{
			return mLastName.compareToIgnoreCase(patient.mLastName);
		}
	}
	public long getPatientAvatarLUT() {
		return mPatientAvatarLUT;
	}

	public void setPatientAvatarLUT(long mPatientAvatarLUT) {
		this.mPatientAvatarLUT = mPatientAvatarLUT;
	}

	public String getConfidential() {
		return mConfidential;
	}

	public void setConfidential(String mConfidential) {
		this.mConfidential = mConfidential;
	}

	public boolean isGroupPatient() {
		return mIsGroupPatient;
	}

	public void setGroupPatient(boolean isGroupPatient) 
	{
		mIsGroupPatient = isGroupPatient;
	}
	
	public boolean isFavPatient() {
		return isFavPatient;
	}

	public void setFavPatient(boolean isFavPatient) {
		this.isFavPatient = isFavPatient;
	}
	public boolean isPatientFlagged() {
		return isPatientFlagged;
	}

	public void setPatientFlagged(boolean isPatientFlagged) {
		this.isPatientFlagged = isPatientFlagged;
	}
	public String getDeviceFlag() {
		return deviceFlag;
	}

	public void setDeviceFlag(String deviceFlag) {
		this.deviceFlag = deviceFlag;
	}

	/**
	 * Two patients are equal when both ids are null or the ids are equal strings; every other
	 * field is ignored, and an object that is not an EChartPatient never matches.
	 */
	@Override
	public boolean equals(Object obj) {

		if(obj == this)
			return true;
		
		if(obj instanceof EChartPatient)
		{
			EChartPatient patient = ( EChartPatient) obj;
			if(mPatientId == null)
				return (patient.getPatientId() == null);
			else
				return mPatientId.equals(patient.getPatientId());
		}
		return false;
	}
	
	public String getWorkFlowTag() {
		return workFlowTag;
	}

	public void setWorkFlowTag(String workFlowTag) {
		this.workFlowTag = workFlowTag;
	}

	public String getWorkFlowStatus() {
		return workFlowStatus;
	}

	public void setWorkFlowStatus(String workFlowStatus) {
		this.workFlowStatus = workFlowStatus;
	}
	
	public String getWorkFlowPercentage() {
		return workFlowPercentage;
	}

	public void setWorkFlowPercentage(String workFlowPercentage) {
		this.workFlowPercentage = workFlowPercentage;
	}

	
}
