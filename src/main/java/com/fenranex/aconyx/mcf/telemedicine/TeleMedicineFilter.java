/*
 * Search criteria for physician lookups, passed between components as a Parcelable and handed to
 * the physician search request. The parcel read and write orders must match: three strings, then
 * the gender and status ints.
 */
package com.fenranex.aconyx.mcf.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

public class TeleMedicineFilter implements Parcelable {

	private String mSearchString;
	private String mSpeciality;
	private String mLanguage;
	private int mGender;
    private int mTeleMedicineStatus;

	/**
	 * Defaults: empty strings, status 1, and gender -1, which getGenderInitials maps to an empty
	 * string.
	 */
	public TeleMedicineFilter() {
		mSearchString = "";
		mSpeciality = "";
		mLanguage = "";
		mGender = -1;
        mTeleMedicineStatus = 1;
    }

	public TeleMedicineFilter(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Must read in writeToParcel's order; strings and ints read out of step would misread every
	 * later value.
	 */
	protected void readFromParcel(Parcel in) {
		mSearchString = in.readString();
		mSpeciality = in.readString();
		mLanguage = in.readString();
		mGender = in.readInt();
		mTeleMedicineStatus = in.readInt();
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mSearchString);
		dest.writeString(mSpeciality);
		dest.writeString(mLanguage);
		dest.writeInt(mGender);
		dest.writeInt(mTeleMedicineStatus);
    }

	/**
	 * Raw Creator; createFromParcel rebuilds a filter through the Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public TeleMedicineFilter createFromParcel(Parcel in) {
			return new TeleMedicineFilter(in);
		}

		public TeleMedicineFilter[] newArray(int size) {
			return new TeleMedicineFilter[size];
		}
	};

	public String getSearchString() {
		return mSearchString;
	}

	public void setSearchString(String searchString) {
		this.mSearchString = searchString;
	}

	public String getSpeciality() {
		return mSpeciality;
	}

	public void setSpeciality(String speciality) {
		this.mSpeciality = speciality;
	}

	public String getLanguage() {
		return mLanguage;
	}

	public void setLanguage(String language) {
		this.mLanguage = language;
	}
	
	public int getGender() {
		return mGender;
	}

	/**
	 * Maps 0 to "M" and 1 to "F"; any other value, including the default -1, returns an empty
	 * string.
	 */
	public String getGenderInitials() {
		if(mGender == 0) {
			return "M";
		}
		else if(mGender == 1) {
			return "F";
		}
		else {
			return "";
		}
	}

	public void setGender(int gender) {
		this.mGender = gender;
	}
	
	public int getTeleMedicineStatus() {
		return mTeleMedicineStatus;
    }

	public void setTeleMedicineStatus(int teleMedicineStatus) {
		this.mTeleMedicineStatus = teleMedicineStatus;
    }
}
