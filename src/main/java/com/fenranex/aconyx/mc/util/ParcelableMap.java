/*
 * Wraps a String-keyed HashMap so it can be written to an Android Parcel and rebuilt from one.
 * writeToParcel writes the map with Parcel.writeMap, and CREATOR rebuilds it through the Parcel
 * constructor, which calls readHashMap with this class's class loader, so values must be types a
 * Parcel can write. getMap returns the stored map instance itself.
 */
package com.fenranex.aconyx.mc.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ParcelableMap<T> implements Parcelable{

    private HashMap<String, T> recipientMap = new HashMap<String, T>();

    public ParcelableMap(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Keeps the given map itself, not a copy, so later changes through either reference are seen
     * by both.
     */
    public ParcelableMap(HashMap<String,T> map) {
        this.recipientMap = map;
    }
    
    public HashMap<String, T> getMap(){
        return recipientMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(recipientMap);
    }

    public void readFromParcel(Parcel in){
        // Replaces the field with a new map read from the parcel, discarding whatever map was held
        // before.
        recipientMap = in.readHashMap(getClass().getClassLoader());
    }

    public static final Parcelable.Creator CREATOR
    = new Parcelable.Creator() {

        public ParcelableMap createFromParcel(Parcel in) {
            return new ParcelableMap(in);
        }

        public ParcelableMap[] newArray(int size) {
            return new ParcelableMap[size];
        }
    };
}
