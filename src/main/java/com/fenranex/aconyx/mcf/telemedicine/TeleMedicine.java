/*
 * Holds one patient's details and vital signs as strings and passes them between Android
 * components as a Parcelable. The adapter builds instances from a virtual visit session response.
 * The Parcel constructor and CREATOR rebuild an instance by reading the nine strings in the exact
 * order writeToParcel wrote them.
 */
package com.fenranex.aconyx.mcf.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

public class TeleMedicine implements Parcelable {
	
	/**
	 * All fields are free-form strings; when the adapter builds an instance, missing JSON keys
	 * arrive as empty strings rather than null.
	 */
	protected String mPatientName;
	protected String mPatientAge;
	protected String mPatientGender;
	protected String mComplaint;
	protected String mTemperature;
	protected String mHeartRate;
	protected String mBloodPressure;
	protected String mHeight;
	protected String mWeight;
	
	/**
	 * Stores each argument through its setter with no validation or conversion, so a null argument
	 * stays null.
	 */
	public TeleMedicine(String patientName, String patientAge, String patientGender, String complaint,
                        String temperature, String heartRate, String bloodPressure, String height, String weight) {
		this.setPatientName(patientName);
		this.setPatientAge(patientAge);
		this.setPatientGender(patientGender);
		this.setComplaint(complaint);
		this.setTemperature(temperature);
		this.setHeartRate(heartRate);
		this.setBloodPressure(bloodPressure);
		this.setHeight(height);
		this.setWeight(weight);
	}

	/**
	 * The read order must match writeToParcel exactly: name, age, gender, complaint, temperature,
	 * heart rate, blood pressure, height, weight. Reordering either side shifts every later field.
	 */
	protected void readFromParcel(Parcel in) {
		mPatientName = in.readString();
		mPatientAge = in.readString();
		mPatientGender = in.readString();
		mComplaint = in.readString();
		mTemperature = in.readString();
		mHeartRate = in.readString();
		mBloodPressure = in.readString();
		mHeight = in.readString();
		mWeight = in.readString();
	}

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mPatientName);
        parcel.writeString(mPatientAge);
        parcel.writeString(mPatientGender);
        parcel.writeString(mComplaint);
        parcel.writeString(mTemperature);
        parcel.writeString(mHeartRate);
        parcel.writeString(mBloodPressure);
        parcel.writeString(mHeight);
        parcel.writeString(mWeight);
    }

    /**
     * Used by CREATOR; all fields come from the parcel, and the setters are not used.
     */
    public TeleMedicine(Parcel in) {
		this.readFromParcel(in);
    }

    /**
     * Raw Creator type; createFromParcel returns an instance built by the Parcel constructor, and
     * newArray returns an empty array of the given size.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public TeleMedicine createFromParcel(Parcel in) {
            return new TeleMedicine(in);
        }

        public TeleMedicine[] newArray(int size) {
            return new TeleMedicine[size];
        }
    };

	public String getPatientName() {
		return mPatientName;
	}

	public void setPatientName(String mPatientName) {
		this.mPatientName = mPatientName;
	}

	public String getPatientGender() {
		return mPatientGender;
	}

	public void setPatientGender(String mPatientGender) {
		this.mPatientGender = mPatientGender;
	}

	public String getPatientAge() {
		return mPatientAge;
	}

	public void setPatientAge(String mPatientAge) {
		this.mPatientAge = mPatientAge;
	}

	public String getComplaint() {
		return mComplaint;
	}

	public void setComplaint(String mComplaint) {
		this.mComplaint = mComplaint;
	}

	public String getTemperature() {
		return mTemperature;
	}

	public void setTemperature(String mTemperature) {
		this.mTemperature = mTemperature;
	}

	public String getHeartRate() {
		return mHeartRate;
	}

	public void setHeartRate(String mHeartRate) {
		this.mHeartRate = mHeartRate;
	}

	public String getBloodPressure() {
		return mBloodPressure;
	}

	public void setBloodPressure(String mBloodPressure) {
		this.mBloodPressure = mBloodPressure;
	}

	public String getHeight() {
		return mHeight;
	}

	public void setHeight(String mHeight) {
		this.mHeight = mHeight;
	}

	public String getWeight() {
		return mWeight;
	}

	public void setWeight(String mWeight) {
		this.mWeight = mWeight;
	}

}
