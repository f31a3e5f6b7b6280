package com.fenranex.aconyx.mcf.userprofile;

/**
 * Plain holder for one user's profile and settings. Only getUserId, getTitle, setTitle and
 * getPhoneNumber change values on the way in or out; every other getter and setter stores or
 * returns the value exactly as given, with no check and no synchronisation.
 */
public class UserProfile {
	
	


	/**
	 * Values for mCoverType. setCoverType does not check its argument against these three
	 * constants, so any int can be stored.
	 */
	public static final int COVER_TYPE_NONE = 0;
	public static final int COVER_TYPE_COVER = 1;
	public static final int COVER_TYPE_COVERING = 2;

	private String mUserId;
	private String mTitle = "";
	private String mFirstName;
	private String mLastName;
	private String mDepartment;
	private String mHospital;
	private String mPhoneNumber;
	private String mGroup;
	private String mAddress;
	private String mCurrentMCStatus;
	private String mBusyStatusReason;
	private boolean mCurrentSIPStatus;
	private String mSessionId;
	private String mPromoMessage;
	private String mLocation;
	/**
	 * Both login times default to 0 until they are set. The current login time is read and written
	 * through getCurrentLoginTime and setCurrentLoginTime, without the Ms suffix.
	 */
	private long mLastLoginTimeMs;
	private long mCurrentLoginTimeMs;
	
	private String mExpiryReminder;
	private String mPageNumber;

	private boolean mEscalationPathAvailable;
	private boolean mChangePasswordRequired;
	private boolean mChangePasscodeRequired;
	private boolean mLdapAuthenticationEnabled;
	private String mLastLoginDevice;
	private boolean mRemoteWipe;
	private boolean mOnCall;
	private String mAvtarFileName;
	/**
	 * The passcode is kept as plain text in memory and getPasscode returns it unchanged.
	 */
	private String mPasscode;
	private String mPractice;
	private String mRole;

	// sound settings
	private boolean mIsSound = true;
	private boolean mIsVibrate = false;
	private boolean mIsSilentModeNotification = false;
	private int mCallRingTone = 0;
	private int mAlertRingTone = 0;
	private int mMessageRingTone = 0;
	/**
	 * Defaults to 0; the setter does not check for negative values.
	 */
	private int mMessageAlertInterval = 0;

	// cover details
	private int mCoverType;
	/**
	 * The cover user and cover names are set independently of mCoverType, and nothing here clears
	 * them when the cover type returns to COVER_TYPE_NONE.
	 */
	private String mCoverUser;
	private String mCoverFirstName;
	private String mCoverLastName;

	// oncall settings
	private boolean mOnCallIntegrationStatus;
	// telemedicine settings
	private boolean mTeleMedicineStatus;
	private String mTCCLocation;
	/**
	 * Starts at 1 rather than Java's default of 0, so a profile whose name mode is never set reads
	 * as 1.
	 */
	private int mNameMode = 1;

	private boolean mPatientDisabled = false;

	/**
	 * Unlike most fields, this field and isShiftLeader and shiftLength have no "m" prefix; their
	 * accessors still follow the usual get, set and is naming.
	 */
	private boolean patientLinkEnabled = false;

	private boolean mBroadcastEnabled = false;

	private boolean mMCAuthEnabled = false;

	/**
	 * Held as a String, so no unit or number format is enforced here.
	 */
	private String shiftLength;

	/**
	 * Defaults to 0, and setmVideoStreamType applies no range check.
	 */
	private int mVideoStreamType;
	
	private boolean isShiftLeader = false;

	/**
	 * An int with a default of 0; its meaning is not defined in this class.
	 */
	private int lastSeenInfo;

	// Message Setting
	private boolean mMsgConversationToneEnable;
	private boolean mMsgCriticalToneEnable;
	private boolean mMsgNonCriticalToneEnable;
	private boolean mMsgGrpCriticalToneEnable;
	private boolean mMsgGrpNonCriticalToneEnable;
	private boolean mMsgCriticalReadReportEnable;
	private boolean mMsgNonCriticalReadReportEnable;
	private boolean mSmsOfflineEnable;

	/**
	 * Never returns null; a user id that was never set, or set to null, reads as "".
	 */
	public String getUserId() {
		return (mUserId != null) ? mUserId : "";
	}

	public void setUserId(String userId) {
		this.mUserId = userId;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * Throws NullPointerException on a null title, unlike most setters here. The text "null" in
	 * any case is stored as "" so getFullName does not print the word; the field starts as "" for
	 * the same reason.
	 */
	public void setTitle(String title) {
		this.mTitle = title.equalsIgnoreCase("null") ? "" : title;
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

	public String getFullName() {
		// Output is "Title Last, First". trim() only strips the outer edges, so an empty title
		// leaves no leading space, but a null last or first name still appears as the word "null"
		// in the result.
		return (mTitle + " " + mLastName + ", " + mFirstName).trim();
	}

	public String getDepartment() {
		return mDepartment;
	}

	public void setDepartment(String dep) {
		this.mDepartment = dep;
	}

	public String getHospital() {
		return mHospital;
	}

	public void setHospital(String hospital) {
		this.mHospital = hospital;
	}

	/**
	 * Null, or the text "null" in any case, comes back as "" so callers never get null here; any
	 * other value is returned with its outer whitespace trimmed. The stored field itself is left
	 * unchanged.
	 */
	public String getPhoneNumber() {
		return (mPhoneNumber != null
				&& !mPhoneNumber.equalsIgnoreCase("null")) ? mPhoneNumber
				.trim() : "";
	}

	public void setPhoneNumber(String phoneNumber) {
		this.mPhoneNumber = phoneNumber;
	}

	public String getGroup() {
		return mGroup;
	}

	public void setGroup(String group) {
		this.mGroup = group;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		this.mAddress = address;
	}

	public String getCurrentMCStatus() {
		return mCurrentMCStatus;
	}

	public void setCurrentMCStatus(String mcStatus) {
		this.mCurrentMCStatus = mcStatus;
	}

	public String getBusyStatusReason() {
		return mBusyStatusReason;
	}

	public void setBusyStatusReason(String statusReason) {
		this.mBusyStatusReason = statusReason;
	}

	public boolean getCurrentSIPStatus() {
		return mCurrentSIPStatus;
	}

	public void setCurrentSIPStatus(boolean sipStatus) {
		this.mCurrentSIPStatus = sipStatus;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public void setSessionId(String mSessionId) {
		this.mSessionId = mSessionId;
	}

	public String getPromoMessage() {
		return mPromoMessage;
	}

	public void setPromoMessage(String promoMessage) {
		this.mPromoMessage = promoMessage;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String location) {
		this.mLocation = location;
	}

	public long getLastLoginTimeMs() {
		return mLastLoginTimeMs;
	}

	public void setLastLoginTimeMs(long last_login_time) {
		this.mLastLoginTimeMs = last_login_time;
	}

	public String getExpiryReminder() {
		return mExpiryReminder;
	}

	public void setExpiryReminder(String expiryReminder) {
		this.mExpiryReminder = expiryReminder;
	}

	public String getPageNumber() {
		return mPageNumber;
	}

	public void setPageNumber(String pageNumber) {
		this.mPageNumber = pageNumber;
	}

	public int getCoverType() {
		return mCoverType;
	}

	public void setCoverType(int coverType) {
		this.mCoverType = coverType;
	}

	public String getCoverUser() {
		return mCoverUser;
	}

	public void setCoverUser(String coverUser) {
		this.mCoverUser = coverUser;
	}

	public String getCoverFirstName() {
		return mCoverFirstName;
	}

	public void setCoverFirstName(String coverFirstName) {
		this.mCoverFirstName = coverFirstName;
	}

	public String getCoverLastName() {
		return mCoverLastName;
	}

	public void setCoverLastName(String coverLastName) {
		this.mCoverLastName = coverLastName;
	}

	public boolean isChangePasswordRequired() {
		return mChangePasswordRequired;
	}

	public void setChangePasswordRequired(boolean changePasswordRequired) {
		this.mChangePasswordRequired = changePasswordRequired;
	}

	public boolean isChangePasscodeRequired() {
		return mChangePasscodeRequired;
	}

	public void setChangePasscodeRequired(boolean changePasscodeRequired) {
		this.mChangePasscodeRequired = changePasscodeRequired;
	}

	public boolean isLdapAuthenticationEnabled() {
		return mLdapAuthenticationEnabled;
	}

	public void setLdapAuthenticationEnabled(boolean ldapEnabled) {
		this.mLdapAuthenticationEnabled = ldapEnabled;
	}

	public boolean isOnCall() {
		return mOnCall;
	}

	public void setOnCall(boolean mOnCall) {
		this.mOnCall = mOnCall;
	}

	public String getLastLoginDevice() {
		return mLastLoginDevice;
	}

	public void setLastLoginDevice(String lastLoginDevice) {
		this.mLastLoginDevice = lastLoginDevice;
	}

	public boolean isRemoteWipe() {
		return mRemoteWipe;
	}

	public void setRemoteWipe(boolean mRemoteWipe) {
		this.mRemoteWipe = mRemoteWipe;
	}

	/**
	 * Reads mOnCallIntegrationStatus. This is separate from isOnCall, which reads mOnCall.
	 */
	public boolean isOnCallIntegrated() {
		return mOnCallIntegrationStatus;
	}

	public void setOnCallIntegrationStatus(boolean mOnCallIntegrationStatus) {
		this.mOnCallIntegrationStatus = mOnCallIntegrationStatus;
	}

	public void setAvtarFileName(String file) {
		mAvtarFileName = file;
	}

	public String getAvtarFileName() {
		return mAvtarFileName;
	}

	public String getPasscode() {
		return mPasscode;
	}

	public void setPasscode(String pin) {
		mPasscode = pin;
	}

	public void setEscalationPathAvailable(boolean escalation) {
		this.mEscalationPathAvailable = escalation;
	}

	public boolean isEscalationPathAvailable() {
		return mEscalationPathAvailable;
	}

	/**
	 * Returns the same millisecond value that was passed to setCurrentLoginTime.
	 */
	public long getCurrentLoginTime() {
		return mCurrentLoginTimeMs;
	}

	public void setCurrentLoginTime(long time) {
		this.mCurrentLoginTimeMs = time;
	}

	public String getPractice() {
		return mPractice;
	}

	public void setPractice(String mPractice) {
		this.mPractice = mPractice;
	}

	public String getRole() {
		return mRole;
	}

	public void setRole(String mRole) {
		this.mRole = mRole;
	}	

	/**
	 * Uses the get prefix rather than is, and getSilentModeNotification likewise, even though
	 * these return boolean values.
	 */
	public boolean getIsSound() {
		return mIsSound;
	}

	public void setIsSound(boolean isSound) {
		this.mIsSound = isSound;
	}

	public boolean getIsVibrate() {
		return mIsVibrate;
	}

	public void setIsVibrate(boolean isVibrate) {
		this.mIsVibrate = isVibrate;
	}

	public boolean getSilentModeNotification() {
		return mIsSilentModeNotification;
	}

	public void setSilentModeNotification(boolean mIsSilentModeNotification) {
		this.mIsSilentModeNotification = mIsSilentModeNotification;
	}

	public int getCallRingTone() {
		return mCallRingTone;
	}

	public void setCallRingTone(int callRingTone) {
		this.mCallRingTone = callRingTone;
	}

	public int getMessageRingTone() {
		return mMessageRingTone;
	}

	public void setMessageRingTone(int msgRingTone) {
		this.mMessageRingTone = msgRingTone;
	}

	public int getAlertRingTone() {
		return mAlertRingTone;
	}

	public void setAlertRingTone(int mAlertRingTone) {
		this.mAlertRingTone = mAlertRingTone;
	}

	public int getMessageAlertInterval() {
		return mMessageAlertInterval;
	}

	public void setMessageAlertInterval(int mMessageAlertInterval) {
		this.mMessageAlertInterval = mMessageAlertInterval;
	}

	public void setTeleMedicineStatus(boolean tmStatus) {
		this.mTeleMedicineStatus = tmStatus;
	}

	public boolean isTeleMedicineStatus() {
		return mTeleMedicineStatus;
	}

	public void setTCCLocation(String tccLoc) {
		this.mTCCLocation = tccLoc;
	}

	public String getTCCLocation() {
		return mTCCLocation;
	}

	public int getNameMode() {
		return mNameMode;
	}

	public void setNameMode(int mNameMode) {
		this.mNameMode = mNameMode;
	}

	public boolean isPatientDisabled() {
		return mPatientDisabled;
	}

	public void setPatientDisabled(boolean mPatientDisabled) {
		this.mPatientDisabled = mPatientDisabled;
	}

	/**
	 * @return the broadcastEnabled
	 */
	public boolean isBroadcastEnabled() {
		return mBroadcastEnabled;
	}

	/**
	 * @param broadcastEnabled
	 *            the broadcastEnabled to set
	 */
	public void setBroadcastEnabled(boolean broadcastEnabled) {
		this.mBroadcastEnabled = broadcastEnabled;
	}

	/**
	 * @return the mcAuthEnabled
	 */
	public boolean isMCAuthEnabled() {
		return mMCAuthEnabled;
	}

	/**
	 * @param mcAuthEnabled
	 *            the mcAuthEnabled to set
	 */
	public void setMCAuthEnabled(boolean mcAuthEnabled) {
		this.mMCAuthEnabled = mcAuthEnabled;
	}

	/**
	 * To check the coversation tone enable or disable
	 * @return true if enabled else false
	 */
	public boolean isMsgConversationToneEnable() {
		return mMsgConversationToneEnable;
	}

	/**
	 * To set the coversation tone enable or disable setting
	 * @param conversationToneEnable
	 *            enable or disable
	 */
	public void setMsgConversationToneEnable(boolean conversationToneEnable) {
		this.mMsgConversationToneEnable = conversationToneEnable;
	}

	/**
	 * To check the critical msg tone enable or disable
	 * @return true if enabled else false
	 */
	public boolean isMsgCriticalToneEnable() {
		return mMsgCriticalToneEnable;
	}

	/**
	 * To set the critical msg tone enable or disable setting
	 * @param criticalToneEnable
	 *            enable or disable
	 */
	public void setMsgCriticalToneEnable(boolean criticalToneEnable) {
		this.mMsgCriticalToneEnable = criticalToneEnable;
	}

	/**
	 * To check the non critical msg tone enable or disable
	 * @return true if enabled else false
	 */
	public boolean isMsgNonCriticalToneEnable() {
		return mMsgNonCriticalToneEnable;
	}

	/**
	 * To set the non critical msg tone enable or disable setting
	 * @param nonCriticalToneEnable
	 *            enable or disable
	 */
	public void setMsgNonCriticalToneEnable(boolean nonCriticalToneEnable) {
		this.mMsgNonCriticalToneEnable = nonCriticalToneEnable;
	}

	/**
	 * To check the critical group msg tone enable or disable
	 * @return true if enabled else false
	 */
	public boolean isMsgGrpCriticalToneEnable() {
		return mMsgGrpCriticalToneEnable;
	}

	/**
	 * To set the critical group msg tone enable or disable
	 * @param grpCriticalToneEnable
	 *            enable or disable
	 */
	public void setMsgGrpCriticalToneEnable(boolean grpCriticalToneEnable) {
		this.mMsgGrpCriticalToneEnable = grpCriticalToneEnable;
	}
	
	/**
	 * To check the non critical group msg tone enable or disable
	 * @return true if enabled else false
	 */
	public boolean isMsgGrpNonCriticalToneEnable() {
		return mMsgGrpNonCriticalToneEnable;
	}

	/**
	 * To set the non critical group msg tone enable or disable
	 * @param grpNonCriticalToneEnable
	 *            enable or disable
	 */
	public void setMsgGrpNonCriticalToneEnable(boolean grpNonCriticalToneEnable) {
		this.mMsgGrpNonCriticalToneEnable = grpNonCriticalToneEnable;
	}

	/**
	 * To check the critical msg read report enable or disable
	 * @return true if enabled else false
	 */
	public boolean isMsgCriticalReadReportEnable() {
		return mMsgCriticalReadReportEnable;
	}

	/**
	 * To set the critical msg read report enable or disable
	 * @param criticalReadReportEnable
	 *            enable or disable
	 */
	public void setMsgCriticalReadReportEnable(boolean criticalReadReportEnable) {
		this.mMsgCriticalReadReportEnable = criticalReadReportEnable;
	}

	/**
	 * To check the non critical msg read report enable or disable
	 * @return true if enabled else false
	 */
	public boolean isMsgNonCriticalReadReportEnable() {
		return mMsgNonCriticalReadReportEnable;
	}

	/**
	 * To set the non critical msg read report enable or disable
	 * @param nonCriticalReadReportEnable
	 *            enable or disable
	 */
	public void setMsgNonCriticalReadReportEnable(boolean nonCriticalReadReportEnable) {
		this.mMsgNonCriticalReadReportEnable = nonCriticalReadReportEnable;
	}

	/**
	 * @return smsOfflineEnable
	 */
	public boolean isOfflineSmsEnable() {
		return mSmsOfflineEnable;
	}

	/**
	 * To set offline Sms enable setting
	 * @param smsOfflineEnable
	 *            enable or disable
	 */
	public void setOfflineSmsEnable(boolean smsOfflineEnable) {
		this.mSmsOfflineEnable = smsOfflineEnable;
	}

	/**
	 * @return the patientLinkEnabled
	 */
	public boolean isPatientLinkEnabled() {
		return patientLinkEnabled;
	}

	/**
	 * @param patientLinkEnabled
	 *            the patientLinkEnabled to set
	 */
	public void setPatientLinkEnabled(boolean patientLinkEnabled) {
		this.patientLinkEnabled = patientLinkEnabled;
	}

	/**
	 * @return the shiftLength
	 */
	public String getShiftLength() {
		return shiftLength;
	}

	/**
	 * @param shiftLength
	 *            the shiftLength to set
	 */
	public void setShiftLength(String shiftLength) {
		this.shiftLength = shiftLength;
	}

	/**
	 * @return the mVideoStreamType
	 */
	public int getmVideoStreamType() {
		return mVideoStreamType;
	}

	/**
	 * @param mVideoStreamType
	 *            the mVideoStreamType to set
	 */
	public void setmVideoStreamType(int mVideoStreamType) {
		this.mVideoStreamType = mVideoStreamType;
	}

	public boolean isShiftLeader() {
		return isShiftLeader;
	}

	public void setShiftLeader(boolean isShiftLeader) {
		this.isShiftLeader = isShiftLeader;
	}

	public int getLastSeenInfo() {
		return lastSeenInfo;
	}

	public void setLastSeenInfo(int lastSeenInfo) {
		this.lastSeenInfo = lastSeenInfo;
	}
	

}
