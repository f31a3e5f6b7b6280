/*
 * Holds one recipient's delivery status for a pager message together with that recipient's profile
 * and presence details, as plain fields set through a constructor or setters. Nothing here
 * validates or converts the values; getters return exactly what was last set.
 */
package com.fenranex.aconyx.mcf.pager;

public class MessageStatusReport {

	/**
	 * These int codes are not referenced by this class's fields or methods; mMessageStatus is a
	 * String.
	 */
	public static final int SENDING=0;
	public static final int DELIVERED=1;
	public static final int CANNOT_BE_DELIVERED=2;
	public static final int PENDING=3;
	public static final int READ=4;
	public static final int FAILED=5;


	private String mMessageId;
	private String mThreadId;
	private String mPriority;
	private String mRecipient;
	private String mFirstName;
	private String mLastName;
	private String mDepartment;
	private String mLocation;
	private String mMessageStatus;
	/**
	 * Times are kept as long values; the class does not fix their unit or origin.
	 */
	private long mStatusUpdateTime;
	private String mPhoneNumber;
	private String mHospitalName;
	private String mTitle;
	private String mPractice;
	private String mRole;
	/**
	 * mReadTime and the int and long fields after it are not set by the full constructor, so they
	 * stay 0 until their setters are called.
	 */
	private long mReadTime;
	private int mMCStatus;
	private int mSipStatus;
	private int mOnCallStatus;
	private int mLoginDeviceType;
	private long mAvatarLUT;

	/**
	 * Leaves every String field null and every numeric field 0.
	 */
	public MessageStatusReport() {		
	}

	/**
	 * Parameter order differs from field order: title comes right after recipient, and practice
	 * and role come between department and location, so callers passing values by position must
	 * follow this order.
	 */
	public MessageStatusReport(String messageId, String threadId, String priority, String recipient, String title, String firstName, 
			String lastName, String department, String practice, String role, 
			String location, String messageStatus, long statusUpdateTime, String phoneNumber,
			String hospitalName) {
		this.mThreadId = threadId;
		this.mMessageId = messageId;
		this.mPriority = priority;
		this.mRecipient = recipient;
		this.mTitle = title;
		this.mFirstName = firstName;
		this.mLastName = lastName;
		this.mDepartment = department;
		this.mPractice = practice;
		this.mRole = role;
		this.mLocation = location;
		this.mMessageStatus = messageStatus;		
		this.mStatusUpdateTime = statusUpdateTime;
		this.mPhoneNumber = phoneNumber;
		this.mHospitalName = hospitalName;
	}

	
	public String getThreadId() {
		return mThreadId;
	}

	public void setThreadId(String threadId) {
		this.mThreadId = threadId;
	}

	public String getMessageId() {
		return mMessageId;
	}

	public void setMessageId(String messageId) {
		this.mMessageId = messageId;
	}

	public String getRecipient() {
		return mRecipient;
	}

	public void setRecipient(String recipient) {
		this.mRecipient = recipient;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String firstName) {
		this.mFirstName = firstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String lastName) {
		this.mLastName = lastName;
	}

	public String getDepartment() {
		return mDepartment;
	}

	public void setDepartment(String department) {
		this.mDepartment = department;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String location) {
		this.mLocation = location;
	}

	public String getMessageStatus() {
		return mMessageStatus;
	}

	public void setMessageStatus(String messageStatus) {
		this.mMessageStatus = messageStatus;
	}

	public long getStatusUpdateTime() {
		return mStatusUpdateTime;
	}

	public void setStatusUpdateTime(long statusUpdateTime) {
		this.mStatusUpdateTime = statusUpdateTime;
	}

	public void setHospitalName(String hospitalName) {
		this.mHospitalName = hospitalName;
	}

	public String getHospitalName() {
		return mHospitalName;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.mPhoneNumber = phoneNumber;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getPractice() {
		return mPractice;
	}

	public void setPractice(String practice) {
		this.mPractice = practice;
	}

	public String getRole() {
		return mRole;
	}

	public void setRole(String role) {
		this.mRole = role;
	}

	public int getMCStatus() {
		return mMCStatus;
	}

	public void setMCStatus(int inMCStatus) {
		this.mMCStatus = inMCStatus;
	}

	public int getSipStatus() {
		return mSipStatus;
	}

	public void setSipStatus(int mSipStatus) {
		this.mSipStatus = mSipStatus;
	}

	public int getOnCallStatus() {
		return mOnCallStatus;
	}

	public void setOnCallStatus(int mOnCallStatus) {
		this.mOnCallStatus = mOnCallStatus;
	}

	public int getLoginDeviceType() {
		return mLoginDeviceType;
	}

	public void setLoginDeviceType(int type) {
		this.mLoginDeviceType = type;
	}

	public long getAvatarLUT() {
		return mAvatarLUT;
	}

	public void setAvatarLUT(long avatarLUT) {
		this.mAvatarLUT = avatarLUT;
	}

	public String getPriority() {
		return mPriority;
	}

	public void setPriority(String priority) {
		this.mPriority = priority;
	}

	public long getReadTime() {
		return mReadTime;
	}

	public void setReadTime(long readTime) {
		this.mReadTime = readTime;
	}




}
