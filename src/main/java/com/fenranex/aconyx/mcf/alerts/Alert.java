/*
 * Holds the data for one alert: its sender, category, text, link, reply-to contact details,
 * several integer status codes, an optional patient, and flags for list display such as expanded,
 * visible and selected for delete. Almost every member is a plain accessor that stores or returns
 * its value unchecked. Only two methods add logic: setCategory rewrites one category code into a
 * display label, and isCoverPresent works out from the stored cover user id whether a cover user
 * is set. Fields default to Java's zero values except the cover id.
 */
package com.fenranex.aconyx.mcf.alerts;

import com.fenranex.aconyx.mcf.echart.EChartPatient;

public class Alert {
	/**
	 * Kept apart from mReadStatus and unReadAlertsCriticality; nothing in this class keeps these
	 * counts and statuses consistent with each other, so callers must set each one.
	 */
	private int unreadCount;
	private String mId;
	private long mSentTime;
	private String mSenderType;
	private String mSenderName;
	private String mCategory;
	private String mCriticality;
	private String mText;
	private String mLink;
	private String mLinkContentType;
	private String mReplyTo;
	private String mReplyToFirstName;
	private String mReplyToLastName;
	private String mReplyToDepartment;
	private String mReplyToLocation;
	private String mReplyToTitle;
	private String mReplyToPractice;
	private String mReplyToRole;
	private int mReadStatus;
	private boolean mPresenceAvailable;
	/**
	 * Starts as an empty string rather than null, so a freshly built Alert reports no cover user
	 * from isCoverPresent until setCoverUserId supplies an id.
	 */
	private String mCoverUserId = "";
	private int mMCStatus;
	private int mSIPStatus;
	private int mOnCallStatus;
	private int mLoginDeviceType;
	private boolean mIsExpand;
	private EChartPatient mPatient;
	private int mResponseStatus;
	private String mStatusReason;
	/**
	 * Read and written only through getEscalationFlag and setEscalationFlag, whose names differ
	 * from this field's.
	 */
	private int mEscalationStatus;
	private long mReplyToAvtarLUT;
	private String patientAttachment;
	private int unReadAlertsCriticality;
	private int archived;
	private boolean isSlectedForDelete;
	private boolean isVisi;
	private boolean isResolved;
	/**
	 * Stored separately from mSentTime; the class does not derive either time from the other, so
	 * both must be set.
	 */
	private long occurredTime;

	
	public long getOccurredTime() {
		return occurredTime;
	}

	public void setOccurredTime(long occurredTime) {
		this.occurredTime = occurredTime;
	}

	public boolean isResolved() {
		return isResolved;
	}

	public void setResolved(boolean isResolved) {
		this.isResolved = isResolved;
	}

	public boolean isVisi() {
		return isVisi;
	}

	public void setVisi(boolean isVisi) {
		this.isVisi = isVisi;
	}

	public boolean isSlectedForDelete() {
		return isSlectedForDelete;
	}

	public void setSlectedForDelete(boolean isSlectedForDelete) {
		this.isSlectedForDelete = isSlectedForDelete;
	}

	public int getArchived() {
		return archived;
	}

	public void setArchived(int archived) {
		this.archived = archived;
	}

	public int getUnReadAlertsCriticality() {
		return unReadAlertsCriticality;
	}

	public void setUnReadAlertsCriticality(int unReadAlertsCriticality) {
		this.unReadAlertsCriticality = unReadAlertsCriticality;
	}

	public String getPatientAttachment() {
		return patientAttachment;
	}

	public void setPatientAttachment(String patientAttachment) {
		this.patientAttachment = patientAttachment;
	}

	public long getReplyToAvtarLUT() {
		return mReplyToAvtarLUT;
	}

	public void setReplyToAvtarLUT(long mReplyToAvtarLUT) {
		this.mReplyToAvtarLUT = mReplyToAvtarLUT;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getId() {
		return mId;
	}

	public void setId(String mId) {
		this.mId = mId;
	}

	public long getSentTime() {
		return mSentTime;
	}

	public void setSentTime(long mSentTime) {
		this.mSentTime = mSentTime;
	}

	public String getSenderType() {
		return mSenderType;
	}

	public void setSenderType(String mSenderType) {
		this.mSenderType = mSenderType;
	}

	public String getSenderName() {
		return mSenderName;
	}

	public void setSenderName(String mSenderName) {
		this.mSenderName = mSenderName;
	}

	public String getCategory() {
		return mCategory;
	}

	/**
	 * The argument is dereferenced before it is stored, so a null category throws
	 * NullPointerException and leaves the old value in place; callers must pass a non-null string.
	 */
	public void setCategory(String mCategory) {
		// Exact, case-sensitive match: "LABRESULT" is stored as "Lab Result", while "labresult" or
		// "Lab Result" are kept exactly as given, so getCategory may return either form.
		if (mCategory.equals("LABRESULT")) {
			this.mCategory = "Lab Result";
		} else {
			this.mCategory = mCategory;
		}
	}

	public String getCriticality() {
		return mCriticality;
	}

	public void setCriticality(String mCriticality) {
		this.mCriticality = mCriticality;
	}

	public String getText() {
		return mText;
	}

	public void setText(String mText) {
		this.mText = mText;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String mLink) {
		this.mLink = mLink;
	}

	public String getLinkContentType() {
		return mLinkContentType;
	}

	public void setLinkContentType(String mLinkContentType) {
		this.mLinkContentType = mLinkContentType;
	}

	public String getReplyTo() {
		return mReplyTo;
	}

	public void setReplyTo(String mReplyTo) {
		this.mReplyTo = mReplyTo;
	}

	public String getReplyToFirstName() {
		return mReplyToFirstName;
	}

	public void setReplyToFirstName(String mReplyToFirstName) {
		this.mReplyToFirstName = mReplyToFirstName;
	}

	public String getReplyToLastName() {
		return mReplyToLastName;
	}

	public void setReplyToLastName(String mReplyToLastName) {
		this.mReplyToLastName = mReplyToLastName;
	}

	public String getReplyToDepartment() {
		return mReplyToDepartment;
	}

	public void setReplyToDepartment(String mReplyToDepartment) {
		this.mReplyToDepartment = mReplyToDepartment;
	}

	public String getReplyToLocation() {
		return mReplyToLocation;
	}

	public void setReplyToLocation(String mReplyToLocation) {
		this.mReplyToLocation = mReplyToLocation;
	}

	public int getReadStatus() {
		return mReadStatus;
	}

	public EChartPatient getPatient() {
		return mPatient;
	}

	public void setPatient(EChartPatient mPatient) {
		this.mPatient = mPatient;
	}

	public void setReadStatus(int mReadStatus) {
		this.mReadStatus = mReadStatus;
	}

	public boolean isPresenceAvailable() {
		return mPresenceAvailable;
	}

	public void setPresenceAvailable(boolean mPresenceAvailable) {
		this.mPresenceAvailable = mPresenceAvailable;
	}

	public String getCoverUserId() {
		return mCoverUserId;
	}

	/**
	 * Any string is accepted here, including null, the text "null" or an empty string;
	 * isCoverPresent treats all three as no cover.
	 */
	public void setCoverUserId(String mCoverUserId) {
		this.mCoverUserId = mCoverUserId;
	}

	public int getMCStatus() {
		return mMCStatus;
	}

	public void setMCStatus(int mMCStatus) {
		this.mMCStatus = mMCStatus;
	}

	public int getSIPStatus() {
		return mSIPStatus;
	}

	public void setSIPStatus(int mSIPStatus) {
		this.mSIPStatus = mSIPStatus;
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

	public void setLoginDeviceType(int mLoginDeviceType) {
		this.mLoginDeviceType = mLoginDeviceType;
	}

	public void setExpand(boolean mIsExpand) {
		this.mIsExpand = mIsExpand;
	}

	public boolean isExpand() {
		return mIsExpand;
	}

	/**
	 * Derived on each call from the current cover id rather than cached, so it follows any later
	 * setCoverUserId call.
	 */
	public boolean isCoverPresent() {
		// Treats null, the literal four-letter text "null" and the empty string as absent. For
		// example, an id of "u42" gives true, while "null" gives false; any other non-empty text,
		// even whitespace such as " ", counts as a cover user.
		if (mCoverUserId == null || mCoverUserId.equals("null")
				|| mCoverUserId.equals(""))
			return false;
		else
			return true;
	}

	public int getResponseStatus() {
		return mResponseStatus;
	}

	public void setResponseStatus(int mResponseStatus) {
		this.mResponseStatus = mResponseStatus;
	}

	public String getStatusReason() {
		return mStatusReason;
	}

	public void setStatusReason(String mStatusReason) {
		this.mStatusReason = mStatusReason;
	}

	/**
	 * Returns the value stored in mEscalationStatus; there is no separate flag field.
	 */
	public int getEscalationFlag() {
		return mEscalationStatus;
	}

	public void setEscalationFlag(int mEscalationStatus) {
		this.mEscalationStatus = mEscalationStatus;
	}

	public String getReplyToTitle() {
		return mReplyToTitle;
	}

	public void setReplyToTitle(String mReplyToTitle) {
		this.mReplyToTitle = mReplyToTitle;
	}

	public String getReplyToPractice() {
		return mReplyToPractice;
	}

	public void setReplyToPractice(String mReplyToPractice) {
		this.mReplyToPractice = mReplyToPractice;
	}

	public String getReplyToRole() {
		return mReplyToRole;
	}

	public void setReplyToRole(String mReplyToRole) {
		this.mReplyToRole = mReplyToRole;
	}

}
