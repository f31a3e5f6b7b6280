/*
 * Serialization is layered: each override calls the ContactLabel version first and then handles
 * its own three ints, so reading and writing see the fields in the same order.
 */
package com.fenranex.aconyx.mcf.addressbook;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Adds a type plus background and remove-icon resource ids to a label. These three fields are
 * parcelled after the inherited ones, and CREATOR rebuilds a CustomLabel.
 */
public class CustomLabel extends ContactLabel{
	
	public int mLabelBgResId;
	public int mLabelRemoveIconResId;
	public int mLabelType;
	
	/**
	 * Empty constructor used by CREATOR, which then fills every field from the parcel.
	 */
	public CustomLabel(){}
	
	public CustomLabel(int type,String name, int id, int labelColorId, int labelbgResId, int removeResId){
		super(name, id, labelColorId);
		mLabelType = type;
		mLabelBgResId = labelbgResId;
		mLabelRemoveIconResId = removeResId;
	}
	
	public int getLabelType() {
		return mLabelType;
	}
	
	public void setLabelType(int mLabelType) {
		this.mLabelType = mLabelType;
	}

	public void setLabelBackgroundResId(int mLabelBgResId) {
		this.mLabelBgResId = mLabelBgResId;
	}
	public int getLabelBackgroundResId() {
		return mLabelBgResId;
	}
	public void setLabelRemoveIconResId(int mLabelRemoveIconResId) {
		this.mLabelRemoveIconResId = mLabelRemoveIconResId;
	}
	public int getLabelRemoveIconResId() {
		return mLabelRemoveIconResId;
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        // Builds the object with the no-argument constructor and then calls the overridden
        // readFromParcel, so all six fields are read, not just the inherited three.
        public CustomLabel createFromParcel(Parcel in) {
            CustomLabel label = new CustomLabel();
            label.readFromParcel(in);
            return label;
        }

        public CustomLabel[] newArray(int size) {
            return new CustomLabel[size];
        }
    };

	@Override
	protected void readFromParcel(Parcel in) {
		// The inherited name, id and colour id come first in the parcel, so they must be read
		// before the type and resource ids.
		super.readFromParcel(in);
		mLabelType = in.readInt();
		mLabelBgResId = in.readInt();
		mLabelRemoveIconResId = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// Writes the parent's fields first to match the read order in readFromParcel.
		super.writeToParcel(dest, arg1);
		dest.writeInt(mLabelType);
		dest.writeInt(mLabelBgResId);
		dest.writeInt(mLabelRemoveIconResId);
	}

}
