/*
 * Holds one address book entry: user id, title, first and last name, on-call and login-device
 * ints, two status ints, a contact id and a phone book type. Constructors fill different subsets,
 * and unset fields keep Java defaults. The Parcelable methods carry only user id, title, names,
 * the two status ints and the type name, so on-call status, login device type and contact id come
 * back as 0 or null after parceling. equals and hashCode depend only on the user id, ignoring
 * case.
 */
package com.fenranex.aconyx.mcf.addressbook;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class is a bean class for each contact, which has all basic user info.
 *
 */
public class Contact implements Parcelable {
	
	private int mOnCallStatus;
	private int mLoginDeviceType;
	private String mUserId;
	private String mTitle;
	private String mFirstName;
	private String mLastName;
	private int mMCStatus;
	private int mSipStatus;
	/**
	 * Set only by the constructor that takes an id, or by setContactId.
	 */
	private String contactId;
	
	/**
	 * Null unless a constructor or setter supplies it; it crosses a Parcel as its enum name.
	 */
	private Address.PhoneBookType mContactType;
	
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

	public Contact(){}
	
	public Contact(String userId, String title, String firstName, String lastName) {
		this.mUserId = userId;
		this.mTitle = title;
		this.mFirstName = firstName;
		this.mLastName = lastName;
	}
	
	public Contact(String userId, String title, String firstName, String lastName, int MCStatus, int sipStatus){
		this.mUserId = userId;
		this.mTitle = title;
		this.mFirstName = firstName;
		this.mLastName = lastName;
		this.mMCStatus = MCStatus;
		this.mSipStatus = sipStatus;
	}

	public Contact(String userId, String title, String firstName,String lastName, 
			com.fenranex.aconyx.mcf.addressbook.Address.PhoneBookType contactType, int MCStatus, int sipStatus) {
		
		this.mUserId = userId;
		this.mTitle = title;
		this.mFirstName = firstName;
		this.mLastName = lastName;
		this.mContactType = contactType;
		this.mMCStatus = MCStatus;
		this.mSipStatus = sipStatus;
	}
	
	public Contact(String userId, String title, String firstName,String lastName, 
			com.fenranex.aconyx.mcf.addressbook.Address.PhoneBookType contactType) {
		
		this.mUserId = userId;
		this.mTitle = title;
		this.mFirstName = firstName;
		this.mLastName = lastName;
		this.mContactType = contactType;
	}
	
	public Contact(String userId, String title, String firstName,String lastName, String id,
			com.fenranex.aconyx.mcf.addressbook.Address.PhoneBookType contactType) {
		
		this.mUserId = userId;
		this.mTitle = title;
		this.mFirstName = firstName;
		this.mLastName = lastName;
		this.contactId = id;
		this.mContactType = contactType;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		this.mUserId = userId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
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

	public int getMCStatus() {
		return mMCStatus;
	}

	public void setMCStatus(int mCStatus) {
		this.mMCStatus = mCStatus;
	}

	public int getSipStatus() {
		return mSipStatus;
	}

	public void setSipStatus(int sipStatus) {
		this.mSipStatus = sipStatus;
	}
	
	public Address.PhoneBookType getContactType() {
		return mContactType;
	}
	
	public void setContactType(Address.PhoneBookType mContactType) {
		this.mContactType = mContactType;
	}
	
	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	/////////// Override method for Parcelable
    public Contact(Parcel in){//constructor with Parcel
        // Fills the fields in the same order writeToParcel wrote them.
        readFromParcel(in);
    }
	
	protected void readFromParcel(Parcel in) {
		mUserId  = in.readString();
		mTitle = in.readString();
		mFirstName = in.readString();
		mLastName = in.readString();
		mMCStatus = in.readInt();
		mSipStatus = in.readInt();
		try {
			// writeToParcel stores a null type as "", and valueOf rejects that with
			// IllegalArgumentException, so the catch turns it back into null.
			mContactType = Address.PhoneBookType.valueOf(in.readString());
		} catch (IllegalArgumentException  ie) {
			mContactType = null;
		}
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(mUserId);
		dest.writeString(mTitle);
		dest.writeString(mFirstName);
		dest.writeString(mLastName);
		dest.writeInt(mMCStatus);
		dest.writeInt(mSipStatus);
		// The empty string stands in for a null type because readFromParcel maps any name that
		// valueOf rejects to null.
		dest.writeString(mContactType==null?"":mContactType.name());
	}
	
	  // this is used to regenerate the object
    // all Parcelables must have a CREATOR that implements these two methods
    public static final Parcelable.Creator CREATOR = new Creator() {
        
        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
        
        @Override
        public Contact createFromParcel(Parcel source) {
            // Rebuilds the contact through the Parcel constructor.
            return new Contact(source);
        }
    };
	@Override
	public boolean equals(Object o) {
		// Only another Contact can be equal. The comparison ignores case and two null user ids
		// are equal. hashCode is overridden to match.
		if (this == o) {
			return true;
		}
		if (!(o instanceof Contact)) {
			return false;
		}
		Contact contact = (Contact)o;
		String otherId = contact.getUserId();
		return mUserId == null ? otherId == null : mUserId.equalsIgnoreCase(otherId);
	}

	@Override
	public int hashCode() {
		// A null user id hashes to 0, so two contacts with null ids, which equals treats as equal,
		// share a hash.
		int h = 0;
		if (mUserId != null) {
			for (int i = 0; i < mUserId.length(); i++) {
				// The same base-31 polynomial String.hashCode uses, applied to each character
				// after upper- then lower-casing, so ids that equalsIgnoreCase matches give the
				// same hash. Example: "Ab" and "aB" both become 'a' (97) then 'b' (98), giving
				// 97*31+98 = 3105.
				h = 31 * h + Character.toLowerCase(Character.toUpperCase(mUserId.charAt(i)));
			}
		}
		return h;
	}

	@Override
	public String toString() {
		// Leaves out contact type, contact id, on-call status and login device type.
		return "Contact [mUserId=" + mUserId + ", mTitle=" + mTitle
				+ ", mFirstName=" + mFirstName + ", mLastName=" + mLastName
				+ ", mMCStatus=" + mMCStatus + ", mSipStatus=" + mSipStatus
				+ "]";
	}
}
