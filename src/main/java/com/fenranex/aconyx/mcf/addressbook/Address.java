/*
 * Holds one address book contact: identity and name parts, organisation details, status ints,
 * phone data, labels, escalation path and display flags. Ordering depends on the app user's name
 * mode, which is read on every compare, so a sort's result can change when that mode changes.
 * Equality and hashing are keyed on the user id, and a phone number check is added when either
 * side has address type 6. Parceling writes a fixed subset of fields in one order, which
 * readFromParcel must read back in exactly the same order. Every other field returns at its
 * initial value.
 */
package com.fenranex.aconyx.mcf.addressbook;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.fenranex.aconyx.mc.MobileCare;

import java.util.ArrayList;
import java.util.Arrays;

public class Address implements Comparable<Address>, Parcelable {
    public static final String TYPE_DEPARTMENT = "1";

    /**
     * Not written to the parcel, so an entry rebuilt from a parcel always has DEFAULT.
     */
    public enum PhoneBookType {
        PHONE,
        SIM,
        EMAIL,
        GOOGLE,
        SKYPE,
        FACEBOOK,
        DEFAULT
    }

    private String mUserId;
    /**
     * Name parts start as empty strings, so the no-argument constructor gives blank names rather
     * than null. setFirstName and setLastName store null as given; setTitle turns null into an
     * empty string.
     */
    private String mTitle = "";
    private String mFirstName = "";
    private String mLastName = "";
    private String mRole;
    private String mPractice;
    private String mDepartment;
    private String mLocation;
    /**
     * Status ints are stored as given; no range is checked anywhere in this class.
     */
    private int mMCStatus;
    private int mSipStatus;
    private int mOnCallStatus;
    private String mBusyStatusReason;
    private String mCoverUserId;
    private String mPhoneNumber;
    private String mPhoneNumberType;
    /**
     * Starts as "0" and is carried across the parcel.
     */
    private String contactType = "0";
    private String mHospitalName;
    private String mClinitianType;
    private String mSpeciality;
    private String mGender;
    private String mLanguage;
    /**
     * mFavorite and mSelected are left out of the parcel, equals and hashCode, so toggling them
     * never changes an entry's identity in a set or map.
     */
    private boolean mFavorite = false;
    private boolean mSelected = false;
    private long mAvtarLastUpdatedTime = 0L;
    /**
     * Value 6 makes equals also compare phone numbers. The field is not parceled, so an entry
     * rebuilt from a parcel has type 0 and compares by user id alone, unless the other side is
     * type 6.
     */
    private int mAddressType = 0;
    private int mLabelID;
    private int mLoginDeviceType;
    /**
     * Avatar bytes are held by reference as passed to setUserAvtar and are not written to the
     * parcel.
     */
    private byte[] mUserAvtar;

    private ArrayList<ContactLabel> mLabelList;
    /**
     * Not written to the parcel, so it is null after rebuilding from one.
     */
    private ArrayList<Address> mEscalationPath;
    private int mEscalationLabel;
    private int callForwardType = 0;
    private PhoneBookType phnBookType = PhoneBookType.DEFAULT;
    /**
     * Parceled with writeList and readList; readFromParcel creates a fresh list before filling it.
     */
    private ArrayList<String> mOnCallShiftList;

    private String phnContactPhotoUri;

    private boolean mCovering007;


    private User007 mUser007;

    private long lastActiveTime;

    public Address() {

    }

    /**
     * Field initializers run before readFromParcel, so any field the parcel omits keeps its
     * default.
     */
    public Address(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Status ints stay 0. Names are stored as given, null included, without the null handling that
     * setTitle applies.
     */
    public Address(String userId, String title, String firstName, String lastName) {
        mUserId = userId;
        mTitle = title;
        mFirstName = firstName;
        mLastName = lastName;
    }

    public Address(String userId, String title, String firstName, String lastName, int mcStatus,
                   int sipStatus) {
        mUserId = userId;
        mTitle = title;
        mFirstName = firstName;
        mLastName = lastName;
        mMCStatus = mcStatus;
        mSipStatus = sipStatus;
    }

    public String getContactType() {
        return contactType;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
    }


    /**
     * Built by AddressbookAdapter.formatName from title, first name and last name.
     */
    public String getFullName() {
        return AddressbookAdapter.formatName(mTitle, mFirstName, mLastName);
    }


    /**
     * @return the userId
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * @param mUserId the userId to set
     */
    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        // A null title, or the text "null" in any letter case (for example "NULL"), is stored as
        // "". After this setter runs, getTitle() never returns null.
        if (title == null || title.equalsIgnoreCase("null")) {
            title = "";
        }
        mTitle = title;
    }

    /**
     * @return the firstName
     */
    public String getFirstName() {
        return mFirstName;
    }

    /**
     * @param mFirstName the firstName to set
     */
    public void setFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    /**
     * @return the lastName
     */
    public String getLastName() {
        return mLastName;
    }

    /**
     * @param mLastName the lastName to set
     */
    public void setLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    /**
     * @return the coverUserId
     */
    public String getCoverUserId() {
        return mCoverUserId;
    }

    /**
     * @param mCoverUserId the coverUserId to set
     */
    public void setCoverUserId(String mCoverUserId) {
        this.mCoverUserId = mCoverUserId;
    }

    /**
     * @return the mcStatus
     */
    public int getMCStatus() {
        return mMCStatus;
    }

    /**
     * @param mMCStatus the mcStatus to set
     */
    public void setMCStatus(int mMCStatus) {
        this.mMCStatus = mMCStatus;
    }

    /**
     * @return the sipStatus
     */
    public int getSipStatus() {
        return mSipStatus;
    }

    /**
     * @param mSipStatus the sipStatus to set
     */
    public void setSipStatus(int mSipStatus) {
        this.mSipStatus = mSipStatus;
    }

    /**
     * @return the on-call status
     */
    public int getOnCallStatus() {
        return mOnCallStatus;
    }

    /**
     * @param mOnCallStatus the on-call status to set
     */
    public void setOnCallStatus(int mOnCallStatus) {
        this.mOnCallStatus = mOnCallStatus;
    }

    /**
     * @return the login device type
     */
    public int getLoginDeviceType() {
        return mLoginDeviceType;
    }

    /**
     * @param mLoginDeviceType the login device type
     */
    public void setLoginDeviceType(int mLoginDeviceType) {
        this.mLoginDeviceType = mLoginDeviceType;
    }

    /**
     * @return reason for status is busy.
     */
    public String getBusyStatusReason() {
        return mBusyStatusReason;
    }

    /**
     * @param mBusyStatusReason reason for status is busy.
     */
    public void setBusyStatusReason(String mBusyStatusReason) {
        this.mBusyStatusReason = mBusyStatusReason;
    }

    @Override
    public int compareTo(@NonNull Address another) {
        // Name mode 1 sorts by last name and mode 0 by first name; any other mode makes all
        // entries compare equal. In either sorting mode, a null name on either side also yields 0,
        // so such entries keep their relative order under a stable sort.
        if (MobileCare.getAppUser().getNameMode() == 1) // last name
            if (mLastName != null && another.mLastName != null) {
                // A blank last name is replaced by the first name, if there is one, on either
                // side, so both entries are compared by the name they sort under.
                if (mLastName.trim().isEmpty() && mFirstName != null) {
                    // Example in last-name mode: this entry has last "" and first "Ann", the other
                    // has last "Bell", so "Ann" is compared with "Bell" and this entry sorts
                    // first. Blankness is tested after trim, but the untrimmed names are what get
                    // compared.
                    return mFirstName.compareToIgnoreCase(another.mLastName.trim().isEmpty()
                            && another.mFirstName != null ? another.mFirstName : another.mLastName);
                } else if (another.mLastName.trim().isEmpty() && another.mFirstName != null) {
                    // Only the other side's last name is blank here. For example, last name "Cole"
                    // against the other's first name "Ames" gives a positive result.
                    return mLastName.compareToIgnoreCase(another.mFirstName);
                }
                // Neither last name is blank, or the blank side has a null first name: a plain
                // case-insensitive comparison.
                return mLastName.compareToIgnoreCase(another.mLastName);
            } else
                return 0;
        else
            if (MobileCare.getAppUser().getNameMode() == 0) // first name
                if (mFirstName != null && another.mFirstName != null) {
                    if (mFirstName.trim().isEmpty() && mLastName != null) {
                        // Mirror of the last-name branch with the roles swapped. Example: this
                        // entry has first " " and last "Cole", the other has first "" and last
                        // "Ames", so "Cole" is compared with "Ames" and the result is positive.
                        return mLastName.compareToIgnoreCase(another.mFirstName.trim().isEmpty()
                                && another.mLastName != null
                                ? another.mLastName : another.mFirstName);
                    } else if (another.mFirstName.trim().isEmpty() && another.mLastName != null) {
                        return mFirstName.compareToIgnoreCase(another.mLastName);
                    }
                    return mFirstName.compareToIgnoreCase(another.mFirstName);
                } else
                    return 0;
            else
                return 0;
    }

    /**
     * @return the department
     */
    public String getDepartment() {
        return mDepartment;
    }

    /**
     * @param mDepartment the department to set
     */
    public void setDepartment(String mDepartment) {
        this.mDepartment = mDepartment;
    }

    /**
     * @return the location
     */
    public String getLocation() {
        return mLocation;
    }

    /**
     * @param mLocation the location to set
     */
    public void setLocation(String mLocation) {
        this.mLocation = mLocation;
    }

    public boolean isCoverPresent() {

        // True only for a non-null id that is neither "" nor exactly "null". Unlike setTitle, this
        // check is case-sensitive, so "NULL" counts as present.
        return ((mCoverUserId != null) && !mCoverUserId.equals("null") && !mCoverUserId.equals(""));
    }

    /**
     * @return the selected state
     */
    public boolean isSelected() {
        return mSelected;
    }

    /**
     * @param bSelected the selected to set
     */
    public void setSelected(boolean bSelected) {
        this.mSelected = bSelected;
    }

    public boolean isFavorites() {
        return mFavorite;
    }

    public void setFavoritesStatus(boolean bFavorite) {
        this.mFavorite = bFavorite;
    }

    public String getPhoneNumber() {

        return mPhoneNumber;
    }

    public long getAvtarLastUpdatedTime() {
        return mAvtarLastUpdatedTime;
    }

    public void setAvtarLastUpdatedTime(long mAvtarLastUpdatedTime) {
        this.mAvtarLastUpdatedTime = mAvtarLastUpdatedTime;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    /**
     * @return the userAvtar
     */
    public byte[] getUserAvtar() {
        return mUserAvtar;
    }

    public void setUserAvtar(byte[] bytes) {
        this.mUserAvtar = bytes;
    }

    /**
     * @param hospitalName the hospitalName to set
     */
    public void setHospitalName(String hospitalName) {
        this.mHospitalName = hospitalName;
    }

    /**
     * @return the hospitalName
     */
    public String getHospitalName() {
        return mHospitalName;
    }

    /**
     * @return the mRole
     */
    public String getRole() {
        return mRole;
    }

    /**
     * @param mRole the mRole to set
     */
    public void setRole(String mRole) {
        this.mRole = mRole;
    }

    /**
     * @return the labelList
     */
    public ArrayList<ContactLabel> getLabelList() {
        return mLabelList;
    }

    /**
     * @param mLabelList the labelList to set
     */
    public void setLabelList(ArrayList<ContactLabel> mLabelList) {
        this.mLabelList = mLabelList;
    }

    /**
     * @return the mPractice
     */
    public String getPractice() {
        return mPractice;
    }

    /**
     * @param mPractice the mPractice to set
     */
    public void setPractice(String mPractice) {
        this.mPractice = mPractice;
    }

    /**
     * @return the EscalationPath
     */
    public ArrayList<Address> getEscalationPath() {
        return mEscalationPath;
    }

    /**
     * @param mEscalationPath the escalationPath to set
     */
    public void setEscalationPath(ArrayList<Address> mEscalationPath) {
        this.mEscalationPath = mEscalationPath;
    }

    /**
     * @param mEscalationLabel the escalationLabel to set
     */
    public void setEscalationLabel(int mEscalationLabel) {
        this.mEscalationLabel = mEscalationLabel;
    }

    /**
     * @return the EscalationLabel
     */
    public int getEscalationLabel() {
        return mEscalationLabel;
    }

    /**
     * @return the Speciality
     */
    public String getSpeciality() {
        return mSpeciality;
    }

    /**
     * @param mSpeciality the speciality to set
     */
    public void setSpeciality(String mSpeciality) {
        this.mSpeciality = mSpeciality;
    }

    /**
     * @return the gender
     */
    public String getGender() {
        return mGender;
    }

    /**
     * @param mGender the gender to set
     */
    public void setGender(String mGender) {
        this.mGender = mGender;
    }

    /**
     * @return the Language
     */
    public String getLanguage() {
        return mLanguage;
    }

    /**
     * @param mLanguage the language to set
     */
    public void setLanguage(String mLanguage) {
        this.mLanguage = mLanguage;
    }

    public void setAddressType(int addrType) {
        mAddressType = addrType;
    }

    /**
     * @return the type of contact address.
     */
    public int getAddressType() {
        return mAddressType;
    }

    public int getLabelID() {
        return mLabelID;
    }

    public void setLabelID(int labelID) {
        this.mLabelID = labelID;
    }

    public ArrayList<String> getOnCallShifts() {

        return mOnCallShiftList;
    }

    public void setOnCallShifts(ArrayList<String> mOnCallShiftList) {
        this.mOnCallShiftList = mOnCallShiftList;
    }

    public void setPhnBookType(PhoneBookType phnType) {
        this.phnBookType = phnType;
    }

    public PhoneBookType getPhnBookType() {
        return this.phnBookType;
    }

    public void setCallForwardType(int callForwardType) {
        this.callForwardType = callForwardType;
    }

    public int getCallForwardType() {

        return callForwardType;
    }

    @Override
    public int hashCode() {
        // Only the user id feeds the hash, as equals matches entries by user id (and, for
        // type 6, by phone number too); selection, favourite and status can change while the
        // entry is held in a set or map.
        final int prime = 31;
        int result = 1;
        // Example: a null user id hashes to 31. Two entries with the same id share a hash whatever
        // their type or phone number, which keeps the hash consistent with equals.
        result = prime * result + ((mUserId == null) ? 0 : mUserId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so an instance of a subclass never equals a plain Address
        // with the same id.
        if (getClass() != obj.getClass())
            return false;
        Address other = (Address) obj;
        // Two null user ids count as a match and fall through to the type check.
        if (mUserId == null) {
            if (other.mUserId != null)
                return false;
        } else if (!mUserId.equals(other.mUserId)) {
            return false;
        }

        // address type 6 on either side: compare by phone number as well
        if (mAddressType == 6 || other.getAddressType() == 6) {

            // TextUtils.equals is null-safe, so two null numbers match. Example: both ids are
            // "42", one side is type 6 with "555" and the other has "556", so the result is false
            // even though the ids agree.
            if (TextUtils.equals(other.getPhoneNumber(), this.mPhoneNumber)) {
                return true;
            } else {
                return false;
            }

        }

        // The ids matched and neither side is type 6, so differing phone numbers, names or
        // statuses do not matter.
        return true;
    }

    @Override
    public String toString() {
        // Arrays.toString prints every avatar byte, so this string grows with the image size.
        // mClinitianType, mLoginDeviceType, mOnCallShiftList, phnContactPhotoUri, mCovering007,
        // mUser007 and lastActiveTime are not included.
        return "Address [mUserId=" + mUserId + ", mTitle=" + mTitle + ", mFirstName=" + mFirstName +
                ", mLastName=" + mLastName + ", mRole=" + mRole + ", mPractice=" + mPractice +
                ", mDepartment=" + mDepartment + ", mLocation=" + mLocation + ", mMCStatus=" +
                mMCStatus + ", mSipStatus=" + mSipStatus + ", mOnCallStatus=" + mOnCallStatus +
                ", mBusyStatusReason=" + mBusyStatusReason + ", mCoverUserId=" + mCoverUserId +
                ", mPhoneNumber=" + mPhoneNumber + ", mPhoneNumberType=" + mPhoneNumberType +
                ", contactType=" + contactType + ", mHospitalName=" + mHospitalName +
                ", mSpeciality=" + mSpeciality + ", mGender=" + mGender + ", mLanguage=" +
                mLanguage + ", mFavorite=" + mFavorite + ", mSelected=" + mSelected +
                ", mAvtarLastUpdatedTime=" + mAvtarLastUpdatedTime + ", mAddressType=" +
                mAddressType + ", mLabelID=" + mLabelID + ", mUserAvtar=" +
                Arrays.toString(mUserAvtar) + ", mLabelList=" + mLabelList + ", mEscalationPath=" +
                mEscalationPath + ", mEscalationLabel=" + mEscalationLabel + ", callForwardType=" +
                callForwardType + ", phnBookType=" + phnBookType + "]";
    }


    protected void readFromParcel(Parcel in) {
        // Field order must match writeToParcel one for one. A new field has to go at the same
        // position in both methods, or every later read gets the wrong data.
        mUserId = in.readString();
        mTitle = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mRole = in.readString();
        mPractice = in.readString();
        mDepartment = in.readString();
        mLocation = in.readString();
        mMCStatus = in.readInt();
        mSipStatus = in.readInt();
        mOnCallStatus = in.readInt();
        mAvtarLastUpdatedTime = in.readLong();
        // Both lists are created before reading, so they are non-null afterwards. This class's
        // class loader resolves the list items.
        mLabelList = new ArrayList<ContactLabel>();
        in.readList(mLabelList, getClass().getClassLoader());
        mOnCallShiftList = new ArrayList<String>();
        in.readList(mOnCallShiftList, getClass().getClassLoader());
        mPhoneNumber = in.readString();
        mPhoneNumberType = in.readString();
        contactType = in.readString();
        phnContactPhotoUri = in.readString();
        // The boolean travels as one byte, written as 1 or 0; any non-zero byte reads back as
        // true.
        mCovering007 = in.readByte() != 0;
        lastActiveTime = in.readLong();
        mUser007 = in.readParcelable(User007.class.getClassLoader());

    }


    @Override
    public int describeContents() {
        // No file descriptors are flagged in the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        // Fields not written here are lost across a parcel and come back at their initial values:
        // busy reason, cover user id, hospital, clinician type, speciality, gender, language,
        // favourite, selected, address type, label id, login device type, avatar, escalation path
        // and label, call-forward type and phone book type.
        dest.writeString(mUserId);
        dest.writeString(mTitle);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mRole);
        dest.writeString(mPractice);
        dest.writeString(mDepartment);
        dest.writeString(mLocation);
        dest.writeInt(mMCStatus);
        dest.writeInt(mSipStatus);
        dest.writeInt(mOnCallStatus);
        dest.writeLong(mAvtarLastUpdatedTime);
        dest.writeList(mLabelList);
        dest.writeList(mOnCallShiftList);
        dest.writeString(mPhoneNumber);
        dest.writeString(mPhoneNumberType);
        dest.writeString(contactType);
        dest.writeString(phnContactPhotoUri);
        dest.writeByte((byte) (mCovering007 ? 1 : 0));
        dest.writeLong(lastActiveTime);
        // The flags argument is passed through unchanged to the nested parcelable.
        dest.writeParcelable(mUser007, arg1);
    }


    /**
     * Rebuilds each entry through the Parcel constructor; newArray only sizes the array and leaves
     * its slots null.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    /**
     * @return the clinitianType
     */
    public String getClinitianType() {
        return mClinitianType;
    }

    /**
     * @param clinitianType the clinitianType to set
     */
    public void setClinitianType(String clinitianType) {
        this.mClinitianType = clinitianType;
    }

    public String getPhoneContactPhotoUri() {
        return phnContactPhotoUri;
    }

    public void setPhoneContactPhotoUri(String phnPhotoUri) {
        this.phnContactPhotoUri = phnPhotoUri;
    }

    public String getPhoneNumberType() {
        return mPhoneNumberType;
    }

    public void setPhoneNumberType(String phoneNumberType) {
        this.mPhoneNumberType = phoneNumberType;
    }

    public boolean isCovering007() {
        return mCovering007;
    }

    public void setCovering007(boolean covering007) {
        this.mCovering007 = covering007;
    }

    public User007 getUser007() {
        return mUser007;
    }

    public void setUser007(User007 user007) {
        this.mUser007 = user007;
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public void setLastActiveTime(long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }
}
