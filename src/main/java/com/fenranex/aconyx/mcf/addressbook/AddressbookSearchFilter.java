/*
 * Holds the criteria for an address book search: a search string and type, two int flags,
 * department, label and practice id arrays, patient ids, a phone book value and a patient name. It
 * travels between Android components as a Parcelable, and writeToParcel and readFromParcel handle
 * the fields in the same order. The no-argument constructor starts every array empty rather than
 * null, so a new filter reports no system filter from isSystemContactFilterset.
 */
package com.fenranex.aconyx.mcf.addressbook;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * 
 * This class contain bean class for address book search filter.
 *
 */
public class AddressbookSearchFilter implements Parcelable {
	
	private String mSearchString;
	private String mSearchType;
	private int mOnCallOnly;
	private int mAvailableOnly;
	private int[] mDepartmentId;
	private int[] mLabelId;
	private int[] mPracticeId;
	private String[] mPatientId;
	private int mPhoneBook;
	private String mPatientName;
	
	public static final String SEARCH_TYPE_CONTACT = "Name";
	
	/**
	 * Defaults are an empty search string, the "Name" search type, all ints 0 and empty arrays;
	 * mPatientName stays null.
	 */
	public AddressbookSearchFilter() {
		mSearchString = "";
		mSearchType = SEARCH_TYPE_CONTACT;
		mOnCallOnly = 0;
		mAvailableOnly = 0;
		mPhoneBook = 0;
		mDepartmentId = new int[0];
        mLabelId = new int[0];
        mPracticeId = new int[0];
        mPatientId = new String[0];
        
	}
	
	public AddressbookSearchFilter(Parcel in) {
        readFromParcel(in);
    }
	
	/**
	 * The field order must match writeToParcel exactly.
	 */
	protected void readFromParcel(Parcel in) {
		// The phone book int comes after the three int arrays and before the patient ids, in both
		// directions.
		mSearchString = in.readString();
		mSearchType = in.readString();
		mOnCallOnly = in.readInt();
		mAvailableOnly = in.readInt();
		mDepartmentId = in.createIntArray();
		mLabelId = in.createIntArray();
		mPracticeId =in.createIntArray();
		mPhoneBook = in.readInt();
		mPatientId = in.createStringArray();
		mPatientName = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(mSearchString);
		dest.writeString(mSearchType);
		dest.writeInt(mOnCallOnly);
		dest.writeInt(mAvailableOnly);
		// Parcel writes a null array as length -1, and createIntArray reads that back as null, so
		// null arrays survive the round trip as null.
		dest.writeIntArray(mDepartmentId);
		dest.writeIntArray(mLabelId);
		dest.writeIntArray(mPracticeId);
		dest.writeInt(mPhoneBook);
		dest.writeStringArray(mPatientId);
		dest.writeString(mPatientName);
	}
	public static final Parcelable.Creator CREATOR = new Creator() {
		
		@Override
		public AddressbookSearchFilter[] newArray(int size) {
			return new AddressbookSearchFilter[size];
		}
		
		@Override
		public AddressbookSearchFilter createFromParcel(Parcel source) {
			// Rebuilds the filter through the Parcel constructor, which reads fields in write
			// order.
			return new AddressbookSearchFilter(source);
		}
	};

	public String getSearchString() {
		return mSearchString;
	}

	public void setSearchString(String mSearchString) {
		this.mSearchString = mSearchString;
	}

	public String getSearchType() {
		return mSearchType;
	}

	public void setSearchType(String mSearchType) {
		this.mSearchType = mSearchType;
	}

	public int getOnCallOnly() {
		return mOnCallOnly;
	}

	public void setOnCallOnly(int mOnCallOnly) {
		this.mOnCallOnly = mOnCallOnly;
	}

	public int getAvailableOnly() {
		return mAvailableOnly;
	}

	public void setAvailableOnly(int mAvailableOnly) {
		this.mAvailableOnly = mAvailableOnly;
	}

	public int[] getDepartmentIds() {
		return mDepartmentId;
	}

	public void setDepartmentIds(int[] mDepartmentId) {
		this.mDepartmentId = mDepartmentId;
	}

	public int[] getLabelIds() {
		return mLabelId;
	}

	public void setLabelIds(int[] mLabelId) {
		this.mLabelId = new int[0];
		// The caller's array is stored as given, so later changes to it show through this filter.
		this.mLabelId = mLabelId;
	}

	public int[] getPracticeIds() {
		return mPracticeId;
	}

	public void setPracticeIds(int[] mPracticeId) {
		this.mPracticeId = mPracticeId;
	}
	
	/**
	 * Builds a new practice array from number without any element equal to labelId, replaces
	 * mPracticeId with it and returns it; the current mPracticeId is not read. Example: number
	 * {3,5,3,7} and labelId 3 give {5,7}.
	 */
	public int[] removePracticeId(int [] number, int labelId){
		int[] remaining = new int[number.length];
	    int index = 0;
	    for(int k : number){
	        if(labelId != k){
	            remaining[index] = k;
	            index++;
	        }
	    }
	    mPracticeId = Arrays.copyOf(remaining, index);
	    return mPracticeId;
	}

	public String[] getPatientId() {
		return mPatientId;
	}

	public void setPatientId(String[] mPatientId) {
		this.mPatientId = mPatientId;
	}

	public int getPhoneBook() {
		return mPhoneBook;
	}

	public void setPhoneBook(int mPhoneBook) {
		this.mPhoneBook = mPhoneBook;
	}

	public String getPatientName() {
		return mPatientName;
	}

	public void setPatientName(String mFirstName) {
		this.mPatientName = mFirstName;
	}
	
	/**
	 * This method use to check is System Contact Filter is set ?
	 * @return: boolean : true, if system filter is set, else false. 
	 */
	public boolean isSystemContactFilterset() {
		// True when either flag is non-zero or any department, practice or label id is present;
		// search string, type, phone book and patient ids do not count. Example: all defaults but
		// label ids {4} gives true.
		return !(mAvailableOnly == 0 && mOnCallOnly==0 && mDepartmentId.length == 0 && mPracticeId.length == 0 && mLabelId.length == 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
