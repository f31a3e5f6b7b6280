/*
 * Holds one video visit session (its id, creator, notes, location string and attached TeleMedicine
 * record) and makes it Parcelable, so it can be passed between Android components. writeToParcel
 * and readFromParcel must handle the fields in the same order, because a Parcel is read back by
 * position, not by name.
 */
package com.fenranex.aconyx.mcf.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoVisitSession implements android.os.Parcelable {


    protected String mVVid;
    protected String mCreatedBy;
    protected TeleMedicine mTeleMedicine;
    protected String mNotes;
    protected String mTCCLocation;

    public VideoVisitSession(String vVid, String createdBy, String tmNotes,
                              String tccLocation, TeleMedicine teleMedicine) {
        this.mVVid = vVid;
        this.mCreatedBy = createdBy;
        this.mNotes = tmNotes;
        this.mTCCLocation = tccLocation;
        this.mTeleMedicine = teleMedicine;
    }


    /**
     * Android calls this creator to rebuild a session from a Parcel and to make typed arrays for
     * parcelled lists.
     */
    public static final Parcelable.Creator<VideoVisitSession> CREATOR = new Parcelable.Creator<VideoVisitSession>() {
        public VideoVisitSession createFromParcel(Parcel in) {
            return new VideoVisitSession(in);
        }

        public VideoVisitSession[] newArray(int size) {
            return new VideoVisitSession[size];
        }
    };

    /**
     * Fills the fields only by reading them from the Parcel, so the Parcel must have been written
     * by writeToParcel.
     */
    public VideoVisitSession(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Returns 0 because the session holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }


    /**
     * Writes the fields in the order id, creator, notes, location, TeleMedicine; readFromParcel
     * reads them in this exact order. Reordering one side shifts every later value into the wrong
     * field.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mVVid);
        out.writeString(mCreatedBy);
        out.writeString(mNotes);
        out.writeString(mTCCLocation);
        // TeleMedicine must implement Parcelable. Its class name is written with it, so the reader
        // can find its creator.
        out.writeParcelable(mTeleMedicine, flags);
    }

    public void readFromParcel(Parcel in) {

        mVVid = in.readString();
        mCreatedBy = in.readString();
        mNotes = in.readString();
        mTCCLocation = in.readString();
        // Uses this class's loader to load the TeleMedicine class when the object is rebuilt.
        mTeleMedicine = in.readParcelable(getClass().getClassLoader());


    }

    public String getVVid() {
        return mVVid;
    }

    public void setVVid(String mVVid) {
        this.mVVid = mVVid;
    }

    public String getCreatedBy() {
        return mCreatedBy;
    }

    public void setCreatedBy(String mCreatedBy) {
        this.mCreatedBy = mCreatedBy;
    }

    public TeleMedicine getTeleMedicine() {
        return mTeleMedicine;
    }

    public void setTeleMedicine(TeleMedicine mTeleMedicine) {
        this.mTeleMedicine = mTeleMedicine;
    }

    public String getNotes() {
        return mNotes;
    }

    public void setNotes(String mNotes) {
        this.mNotes = mNotes;
    }

    public String getTCCLocation() {
        return mTCCLocation;
    }

    public void setTCCLocation(String mTCCLocation) {
        this.mTCCLocation = mTCCLocation;
    }
}
