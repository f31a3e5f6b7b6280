/*
 * Mutable holder for one call thread: the caller's identity and profile fields, status values, a
 * seen value, the call ID, the list of MCCallDetailRow entries and the caller's contact labels.
 * Apart from the two getters that trim, each accessor reads or writes its field directly. Both
 * lists are stored and returned as the same references that were passed in.
 */
package com.fenranex.aconyx.mc.call;

import android.support.annotation.NonNull;

import com.fenranex.aconyx.mcf.addressbook.ContactLabel;

import java.util.ArrayList;

public class MCCallThreadDetail {

    private int           mStatus;
    private int           mSipStatus;
    /**
     * mOnCall and mSeenStatus are plain ints whose meanings are set by the callers; this class
     * never checks their values.
     */
    private int           mOnCall, mSeenStatus;
    private int           mLoginDeviceType;
    private String        mCover;
    private String        mStatusReason;
    /**
     * mUser, set through setUser, is kept apart from the caller number and the display name.
     */
    private String        mUser;
    private String        mCallId;
    private String        mCallerNumber;
    private String        mCallerDisplayName;
    /**
     * Held by reference, so changes the caller makes to the list after setCallDetailRow also show
     * through getCallDetailRow.
     */
    private ArrayList<MCCallDetailRow> mCallDetailRow;
    private ArrayList<ContactLabel> mCallerLabel;
    private String mCallerDepartment;
    private String mCallerLocation;
    private String mCallerRole;
	private String mCallerHospital;
	private String mPhoneNumnber;
	private String mCallerTitle;
	private String mCallerFirstName;
	private String mCallerLastName;
	private String mCallerPractice;
	private long   mCallerAvtarLUT;

    /**
     * getMCStatus and setMCStatus work on mStatus, which is separate from the SIP status below.
     */
    public int getMCStatus() {
        return mStatus;
    }

    public void setMCStatus(int status) {
        mStatus = status;
    }

    public int getSipStatus() {
        return mSipStatus;
    }

    public void setSipStatus(int status) {
        mSipStatus = status;
    }

    public int getOnCall() {
        return mOnCall;
    }

    public void setOnCall(int onCall) {
        this.mOnCall = onCall;
    }

    public int getLoginDeviceType() {
        return mLoginDeviceType;
    }

    public void setLoginDeviceType(int loginDeviceType) {
        this.mLoginDeviceType = loginDeviceType;
    }

    public String getCover() {
        return mCover;
    }

    public void setCover(String cover) {
        mCover = cover;
    }

    public void setStatusReason(String mStatusReason) {
        this.mStatusReason = mStatusReason;
    }

    public String getStatusReason() {
        return mStatusReason;
    }

    public String getUser() {
        return mUser;
    }

    public void setUser(String mUser) {
        this.mUser = mUser;
    }

    /**
     * Never returns null: an unset number becomes an empty string, and a set number comes back
     * with leading and trailing whitespace removed, so " 1001 " gives "1001".
     */
    @NonNull
    public String getCallerNumber() {
        if (mCallerNumber == null) return "";
        return mCallerNumber.trim();
    }

    public void setCallerNumber(String number) {
        mCallerNumber = number;
    }

    /**
     * Returns the stored display name with leading and trailing whitespace removed;
     * setCallerDisplayName must first have been called with a non-null value.
     */
    public String getCallerDisplayName() {
        return mCallerDisplayName.trim();
    }

    public void setCallerDisplayName(String displayName) {
        mCallerDisplayName = displayName;
    }

    public String getCallerDepartment() {
        return mCallerDepartment;
    }

    public void setCallerDepartment(String callerDepartment) {
        this.mCallerDepartment = callerDepartment;
    }

    public String getCallerLocation() {
        return mCallerLocation;
    }

    public void setCallerLocation(String callerLocation) {
        this.mCallerLocation = callerLocation;
    }

    public String getCallerRole() {
        return mCallerRole;
    }

    public void setCallerRole(String callerRole) {
        this.mCallerRole = callerRole;
    }

    public String getCallId() {
        return mCallId;
    }

    public void setCallId(String callId) {
        this.mCallId = callId;
    }

    public int getSeenStatus() {
        return mSeenStatus;
    }

    public void setSeenStatus(int seenStatus) {
        this.mSeenStatus = seenStatus;
    }

    public void setCallerHospital(String callerHospital) {
        this.mCallerHospital = callerHospital;
    }

    public String getCallerHospital() {
        return mCallerHospital;
    }

	/**
	 * This phone number lives in its own field, separate from mCallerNumber, and is returned
	 * exactly as set, without trimming.
	 */
	public void setCallerPhoneNumnber(String mPhoneNumnber) {
        this.mPhoneNumnber = mPhoneNumnber;
    }
	
	public String getCallerPhoneNumnber() {
        return mPhoneNumnber;
    }

    public String getCallerTitle() {
        return mCallerTitle;
    }

    public void setCallerTitle(String mCallerTitle) {
        this.mCallerTitle = mCallerTitle;
    }

    public String getCallerFirstName() {
        return mCallerFirstName;
    }

    public void setCallerFirstName(String mCallerFirstName) {
        this.mCallerFirstName = mCallerFirstName;
    }

    public String getCallerLastName() {
        return mCallerLastName;
    }

    public void setCallerLastName(String mCallerLastName) {
        this.mCallerLastName = mCallerLastName;
    }

    public String getCallerPractice() {
        return mCallerPractice;
    }

    public void setCallerPractice(String mCallerPractice) {
        this.mCallerPractice = mCallerPractice;
    }

    public long getCallerAvtarLUT() {
        return mCallerAvtarLUT;
    }

    public void setCallerAvtarLUT(long mCallerAvtarLUT) {
        this.mCallerAvtarLUT = mCallerAvtarLUT;
    }

    public ArrayList<MCCallDetailRow> getCallDetailRow() {
        return mCallDetailRow;
    }

    public void setCallDetailRow(ArrayList<MCCallDetailRow> mCallDetailRow) {
        this.mCallDetailRow = mCallDetailRow;
    }

    /**
     * Labels are stored by reference, just like the detail rows.
     */
    public void setCallerLabel(ArrayList<ContactLabel> lables) {
        this.mCallerLabel = lables;
    }

	public ArrayList<ContactLabel> getCallerLabel() {
		return mCallerLabel;
	}
}
