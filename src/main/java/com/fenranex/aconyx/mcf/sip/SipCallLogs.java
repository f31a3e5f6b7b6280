package com.fenranex.aconyx.mcf.sip;

import com.fenranex.aconyx.mcf.addressbook.Address;

/**
 * This object is used to capture current call data with all caller
 * properties.
 * */
public class SipCallLogs {

	/** The Constant CALL_TYPE_MISSED. */
	public static final int CALL_TYPE_MISSED = 0;
	
	/** The Constant CALL_TYPE_DIALED. */
	public static final int CALL_TYPE_DIALED = 1;
	
	/** The Constant CALL_TYPE_RECEIVED. */
	public static final int CALL_TYPE_RECEIVED = 2;
	
	/** The Constant CALL_TYPE_ALL. */
	public static final int CALL_TYPE_ALL = 3;
	
	/** The m user. */
	private String mUser;
	
	/** The m caller number. */
	private String mCallerNumber;
	
	/** The m caller display name. */
	private String mCallerDisplayName;
	
	/** The m caller title. */
	private String mCallerTitle;
	
	/** The m caller first name. */
	private String mCallerFirstName;
	
	/** The m caller last name. */
	private String mCallerLastName;
	
	/** The m caller practice name. */
	private String mCallerPractice;
	
	/** The m caller department. */
	private String mCallerDepartment;
	
	/** The m caller location. */
	private String mCallerLocation;
	
	/** The m caller Role. */
	private String mCallerRole;
	
	/** The m call id. */
	private String mCallId;
	
	/** The m call type. */
	private int mCallType;
	
	/** The m call time. */
	private long mCallTime;
	
	/** The m call duration. */
	private long mCallDuration;
	
	/** The m seen status. */
	private int mSeenStatus;
	
	/** The m caller hospital. */
	private String mCallerHospital;
	
	/** The m phone numnber. */
	private String mPhoneNumnber;
	
	/** The m caller avtar lut. */
	private long mCallerAvtarLUT;
	
	/** The contact type. */
	private String contactType = "0";

	/** The m last active time. */
	private long mLastActiveTime;

	/**
	 * Defaults to DEFAULT so getPhnBookType never returns null unless a caller sets null.
	 */
	private Address.PhoneBookType phnBookType = Address.PhoneBookType.DEFAULT;

	/**
	 * Instantiates a new sip call logs.
	 */
	public SipCallLogs() {

	}

	/**
	 * Instantiates a new sip call logs.
	 *
	 * @param user
	 *            the user
	 * @param callerNumber
	 *            the caller number
	 * @param callerDisplayName
	 *            the caller display name
	 * @param callerTitle
	 *            the caller title
	 * @param callerFirstName
	 *            the caller first name
	 * @param callerLastName
	 *            the caller last name
	 * @param callerGroup
	 *            the caller practice
	 * @param callerDepartment
	 *            the caller department
	 * @param callerLocation
	 *            the caller location
	 * @param callerRole
	 *            the caller role
	 * @param callId
	 *            the call id
	 * @param callType
	 *            the call type
	 * @param callTime
	 *            the call time
	 * @param callDuration
	 *            the call duration
	 * @param seenStatus
	 *            the seen status
	 * @param callerHospital
	 *            the caller hospital
	 * @param mPhoneNumnber
	 *            the m phone numnber
	 * @param lastActiveTime
	 *            the last active time
	 */
	public SipCallLogs(String user, String callerNumber,
					   String callerDisplayName, String callerTitle, String callerFirstName,
					   String callerLastName, String callerGroup, String callerDepartment,
					   String callerLocation, String callerRole, String callId, int callType,
					   long callTime, long callDuration, int seenStatus, String callerHospital,
					   String mPhoneNumnber, long lastActiveTime) {
		this.mUser = user;
		this.mCallerNumber = callerNumber;
		this.mCallerDisplayName = callerDisplayName;
		this.mCallerTitle = callerTitle;
		this.mCallerFirstName = callerFirstName;
		this.mCallerLastName = callerLastName;
		// The callerGroup argument is stored as the practice.
		this.mCallerPractice = callerGroup;
		this.mCallerDepartment = callerDepartment;
		this.mCallerLocation = callerLocation;
		this.mCallerRole = callerRole;
		this.mCallId = callId;
		this.mCallType = callType;
		this.mCallTime = callTime;
		this.mCallDuration = callDuration;
		this.mSeenStatus = seenStatus;
		this.mCallerHospital = callerHospital;
		this.mPhoneNumnber = mPhoneNumnber;
		this.mLastActiveTime = lastActiveTime;
	}

	public void setPhnBookType(Address.PhoneBookType phnBookType){
		this.phnBookType = phnBookType;
	}

	public Address.PhoneBookType getPhnBookType(){
		return phnBookType;
	}

	/**
	 * Gets the user.
	 *
	 * @return the user
	 */
	public String getUser() {
		return mUser;
	}

	/**
	 * Sets the user.
	 *
	 * @param mUser
	 *            the new user
	 */
	public void setUser(String mUser) {
		this.mUser = mUser;
	}

	/**
	 * Gets the caller number.
	 *
	 * @return the caller number
	 */
	public String getCallerNumber() {
		// Throws NullPointerException when the number was never set, unlike getCallerDisplayName,
		// which checks for null.
		return mCallerNumber.trim();
	}

	/**
	 * Sets the caller number.
	 *
	 * @param mCallerNumber
	 *            the new caller number
	 */
	public void setCallerNumber(String mCallerNumber) {
		this.mCallerNumber = mCallerNumber;
	}

	/**
	 * Gets the caller display name.
	 *
	 * @return the caller display name
	 */
	public String getCallerDisplayName() {
		// Trimmed only when present; a null name comes back as null.
		if (mCallerDisplayName != null)
			return mCallerDisplayName.trim();
		else
			return mCallerDisplayName;
	}

	/**
	 * Sets the caller display name.
	 *
	 * @param mCallerDisplayName
	 *            the new caller display name
	 */
	public void setCallerDisplayName(String mCallerDisplayName) {
		this.mCallerDisplayName = mCallerDisplayName;
	}

	/**
	 * Gets the caller department.
	 *
	 * @return the caller department
	 */
	public String getCallerDepartment() {
		return mCallerDepartment;
	}

	/**
	 * Sets the caller department.
	 *
	 * @param mCallerDepartment
	 *            the new caller department
	 */
	public void setCallerDepartment(String mCallerDepartment) {
		this.mCallerDepartment = mCallerDepartment;
	}

	/**
	 * Gets the caller location.
	 *
	 * @return the caller location
	 */
	public String getCallerLocation() {
		return mCallerLocation;
	}

	/**
	 * Sets the caller location.
	 *
	 * @param mCallerLocation
	 *            the new caller location
	 */
	public void setCallerLocation(String mCallerLocation) {
		this.mCallerLocation = mCallerLocation;
	}

	/**
	 * Gets the caller role.
	 *
	 * @return the caller role
	 */
	public String getCallerRole() {
		return mCallerRole;
	}

	/**
	 * Sets the caller role.
	 *
	 * @param mCallerRole
	 *            the new caller role
	 */
	public void setCallerRole(String mCallerRole) {
		this.mCallerRole = mCallerRole;
	}

	/**
	 * Gets the call id.
	 *
	 * @return the call id
	 */
	public String getCallId() {
		return mCallId;
	}

	/**
	 * Sets the call id.
	 *
	 * @param mCallId
	 *            the new call id
	 */
	public void setCallId(String mCallId) {
		this.mCallId = mCallId;
	}

	/**
	 * Gets the call time.
	 *
	 * @return the call time
	 */
	public long getCallTime() {
		return mCallTime;
	}

	/**
	 * Sets the call time.
	 *
	 * @param mCallTime
	 *            the new call time
	 */
	public void setCallTime(long mCallTime) {
		this.mCallTime = mCallTime;
	}

	/**
	 * Gets the call duration.
	 *
	 * @return the call duration
	 */
	public long getCallDuration() {
		return mCallDuration;
	}

	/**
	 * Sets the call duration.
	 *
	 * @param mCallDuration
	 *            the new call duration
	 */
	public void setCallDuration(long mCallDuration) {
		this.mCallDuration = mCallDuration;
	}

	/**
	 * Gets the call type.
	 *
	 * @return the call type
	 */
	public int getCallType() {
		return mCallType;
	}

	/**
	 * Sets the call type.
	 *
	 * @param mCallType
	 *            the new call type
	 */
	public void setCallType(int mCallType) {
		this.mCallType = mCallType;
	}

	/**
	 * Gets the seen status.
	 *
	 * @return the seen status
	 */
	public int getSeenStatus() {
		return mSeenStatus;
	}

	/**
	 * Sets the seen status.
	 *
	 * @param mSeenStatus
	 *            the new seen status
	 */
	public void setSeenStatus(int mSeenStatus) {
		this.mSeenStatus = mSeenStatus;
	}

	/**
	 * Sets the caller hospital.
	 *
	 * @param callerHospital
	 *            the new caller hospital
	 */
	public void setCallerHospital(String callerHospital) {
		this.mCallerHospital = callerHospital;
	}

	/**
	 * Gets the caller hospital.
	 *
	 * @return the caller hospital
	 */
	public String getCallerHospital() {
		return this.mCallerHospital;
	}

	/**
	 * Sets the caller phone numnber.
	 *
	 * @param callerPhoneNumnber
	 *            the new caller phone numnber
	 */
	public void setCallerPhoneNumnber(String callerPhoneNumnber) {
		this.mPhoneNumnber = callerPhoneNumnber;
	}

	/**
	 * Gets the caller phone numnber.
	 *
	 * @return the caller phone numnber
	 */
	public String getCallerPhoneNumnber() {
		return this.mPhoneNumnber;
	}

	/**
	 * Gets the caller title.
	 *
	 * @return the caller title
	 */
	public String getCallerTitle() {
		return this.mCallerTitle;
	}

	/**
	 * Sets the caller title.
	 *
	 * @param callerTitle
	 *            the new caller title
	 */
	public void setCallerTitle(String callerTitle) {
		this.mCallerTitle = callerTitle;
	}

	/**
	 * Gets the caller first name.
	 *
	 * @return the caller first name
	 */
	public String getCallerFirstName() {
		return this.mCallerFirstName;
	}

	/**
	 * Sets the caller first name.
	 *
	 * @param mCallerFirstName
	 *            the new caller first name
	 */
	public void setCallerFirstName(String mCallerFirstName) {
		this.mCallerFirstName = mCallerFirstName;
	}

	/**
	 * Gets the caller last name.
	 *
	 * @return the caller last name
	 */
	public String getCallerLastName() {
		return mCallerLastName;
	}

	/**
	 * Sets the caller last name.
	 *
	 * @param mCallerLastName
	 *            the new caller last name
	 */
	public void setCallerLastName(String mCallerLastName) {
		this.mCallerLastName = mCallerLastName;
	}

	/**
	 * Gets the caller practice.
	 *
	 * @return the caller practice
	 */
	public String getCallerPractice() {
		return mCallerPractice;
	}

	/**
	 * Sets the caller practice.
	 *
	 * @param mCallerPractice
	 *            the new caller practice
	 */
	public void setCallerPractice(String mCallerPractice) {
		this.mCallerPractice = mCallerPractice;
	}

	/**
	 * Gets the caller avtar lut.
	 *
	 * @return the caller avtar lut
	 */
	public long getCallerAvtarLUT() {
		return mCallerAvtarLUT;
	}

	/**
	 * Sets the caller avtar lut.
	 *
	 * @param mCallerAvtarLUT
	 *            the new caller avtar lut
	 */
	public void setCallerAvtarLUT(long mCallerAvtarLUT) {
		this.mCallerAvtarLUT = mCallerAvtarLUT;
	}

	/**
	 * Gets the contact type.
	 *
	 * @return the contact type
	 */
	public String getContactType() {
		return contactType;
	}

	/**
	 * Sets the contact type.
	 *
	 * @param contactType
	 *            the new contact type
	 */
	public void setContactType(String contactType) {
		this.contactType = contactType;
	}

	/**
	 * Gets the m last active time.
	 *
	 * @return the mLastActiveTime
	 */
	public long getmLastActiveTime() {
		return mLastActiveTime;
	}

	/**
	 * Sets the m last active time.
	 *
	 * @param mLastActiveTime
	 *            the mLastActiveTime to set
	 */
	public void setmLastActiveTime(long mLastActiveTime) {
		this.mLastActiveTime = mLastActiveTime;
	}

}
