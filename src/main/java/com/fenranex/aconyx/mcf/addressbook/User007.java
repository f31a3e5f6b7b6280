/*
 * Immutable holder of the covering user's id, first name, last name and department, which travels
 * through a Parcel. CREATOR rebuilds it through the Parcel constructor.
 */
package com.fenranex.aconyx.mcf.addressbook;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The covering ("007") user of a contact, from the contact's "007-detail".
 */
public class User007 implements Parcelable {

    private final String mUserId;
    private final String mFirstName;
    private final String mLastName;
    private final String mDepartment;

    public User007(String userId, String firstName, String lastName, String department) {
        mUserId = userId;
        mFirstName = firstName;
        mLastName = lastName;
        mDepartment = department;
    }

    /**
     * Java evaluates the arguments left to right, so the four reads fill userId, firstName,
     * lastName and department in the order writeToParcel wrote them.
     */
    protected User007(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getUserId() {
        return mUserId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getDepartment() {
        return mDepartment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order or count must be matched in the Parcel constructor, or the
        // fields come back shifted.
        dest.writeString(mUserId);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mDepartment);
    }

    public static final Creator<User007> CREATOR = new Creator<User007>() {
        @Override
        public User007 createFromParcel(Parcel in) {
            return new User007(in);
        }

        @Override
        public User007[] newArray(int size) {
            return new User007[size];
        }
    };
}
