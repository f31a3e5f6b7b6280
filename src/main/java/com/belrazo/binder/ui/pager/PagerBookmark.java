/*
 * Holds a key and a value string that can be passed through a Parcel.
 */
package com.belrazo.binder.ui.pager;

import android.os.Parcel;
import android.os.Parcelable;

public class PagerBookmark implements Parcelable {

    private String key;
    private String value;

    /**
     * Reads in the order writeToParcel writes, key then value; both may be null.
     */
    protected PagerBookmark(Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
    }

    public PagerBookmark() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The platform finds this creator by the static field name CREATOR when unparceling.
     */
    public static final Parcelable.Creator<PagerBookmark> CREATOR = new PagerBookmarkCreator();
}
