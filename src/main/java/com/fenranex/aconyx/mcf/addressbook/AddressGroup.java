/*
 * Holds a group id and name and carries them across a Parcel. writeToParcel writes the id and then
 * the name, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.fenranex.aconyx.mcf.addressbook;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An address book group ("group-id", "group-name").
 */
public class AddressGroup implements Parcelable {

    private String mGroupId;
    private String mGroupName;

    /**
     * Leaves both fields null; only the name can be set later.
     */
    public AddressGroup() {
    }

    public AddressGroup(String groupId, String groupName) {
        mGroupId = groupId;
        mGroupName = groupName;
    }

    /**
     * Must read in the order writeToParcel writes; swapping the two reads would swap the id and
     * the name.
     */
    protected AddressGroup(Parcel in) {
        mGroupId = in.readString();
        mGroupName = in.readString();
    }

    public String getGroupId() {
        return mGroupId;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public void setGroupName(String groupName) {
        mGroupName = groupName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mGroupId);
        dest.writeString(mGroupName);
    }

    public static final Creator<AddressGroup> CREATOR = new Creator<AddressGroup>() {
        @Override
        public AddressGroup createFromParcel(Parcel in) {
            return new AddressGroup(in);
        }

        @Override
        public AddressGroup[] newArray(int size) {
            return new AddressGroup[size];
        }
    };
}
