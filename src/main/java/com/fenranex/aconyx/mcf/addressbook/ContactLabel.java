/*
 * Holds a label's name, numeric id and colour id, sorts labels by name without regard to case, and
 * passes them between Android components as a Parcel. writeToParcel and readFromParcel must handle
 * the fields in the same order, the name string first and then the two ints. CustomLabel depends
 * on that order because it appends its own fields after these three.
 */
package com.fenranex.aconyx.mcf.addressbook;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactLabel implements Comparable<ContactLabel>, Parcelable{
	
	public String mLabelName;
	public int mLabelId;
	public int mLabelColorId;
	
	public ContactLabel(){
		
	}
	
	public ContactLabel(String name, int id, int colorId){
		setLabelName(name);
		setLabelId(id);
		setLabelColorId(colorId);
	}
	
	public void setLabelName(String mLabelName) {
		this.mLabelName = mLabelName;
	}
	public String getLabelName() {
		return mLabelName;
	}
	public void setLabelId(int mLabelId) {
		this.mLabelId = mLabelId;
	}
	public int getLabelId() {
		return mLabelId;
	}
	
	public void setLabelColorId(int colorId){
		this.mLabelColorId = colorId;
	}
	
	public int getLabelColorId(){
		return mLabelColorId;
	}

	@Override
	public int compareTo(ContactLabel tmpLabel) {
		String tmpLabelName = tmpLabel.mLabelName;
		return mLabelName.compareToIgnoreCase(tmpLabelName);
	}
	
	//implementation for Parcelable
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Rebuilds a plain ContactLabel through the Parcel constructor, so a subclass needs its own
	 * CREATOR to come back as itself, as CustomLabel has.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ContactLabel createFromParcel(Parcel in) {
            return new ContactLabel(in);
        }

        public ContactLabel[] newArray(int size) {
            return new ContactLabel[size];
        }
    };

	public ContactLabel(Parcel in) {
		super();
		readFromParcel(in);
	}

	protected void readFromParcel(Parcel in) {
		mLabelName = in.readString();
		mLabelId = in.readInt();
		mLabelColorId = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(mLabelName);
		dest.writeInt(mLabelId);
		dest.writeInt(mLabelColorId);
		
	}
}
