/*
 * Extends EChartPatient with phone, record, birth and admission, language, occupation, race,
 * relation and next-of-kin values. Its own address field hides the base one, and getAddress and
 * setAddress are overridden to use the subclass copy, so the base and subclass addresses can hold
 * different values. A Parcel round trip restores both patient blocks through the overriding
 * readFromParcel.
 */
package com.fenranex.aconyx.mcf.echart;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels the base fields first, then its own; relation and next-of-kin fields are not parcelled,
 * and confidential travels only in the base value.
 */
public class EChartPatientDetails extends EChartPatient implements Parcelable {

	private String mHomePhone;
	private String mContactPhone;
	/**
	 * This field is separate from the base patient MRN: setMrn and getMRN use this field, while
	 * setPatientMRN and getPatientMRN use the base one. Both are parcelled.
	 */
	private String mMRN;
	private String mPatientClass;
	private long   mDOB;
	private long   mAdmissionDate;
	private String mLanguage;
	private String mOccupation;
	private String mRace;
	/**
	 * The base readFromParcel fills the base address, but getAddress returns this field, which is
	 * read later in the subclass block.
	 */
	private String mAddress;
	private String mRelation;
	private String mPatientNkName;
	private String mPatientNkRelation;
	private String mPatientNkPhone;
	/**
	 * Hides the base confidential value; getConfidential returns this one when set, else the base
	 * value. This one is never parcelled and stays null after unparcelling; setConfidencial also
	 * sets the base value, which is parcelled.
	 */
	private String mConfidential;
	
	/**
	 * Runs the implicit no-argument base constructor, then the overriding readFromParcel, which
	 * reads the base block before this class's fields.
	 */
	public EChartPatientDetails (Parcel patientInfo)
	{
		readFromParcel (patientInfo);
	}
	
		
	public EChartPatientDetails ()
	{
		super ();
	}
	@Override
	protected void readFromParcel(Parcel in) {
		
		// This call must come first because writeToParcel writes the base block first; any other
		// order would shift every later value read from the parcel.
		super.readFromParcel(in);
		
		mHomePhone        = in.readString();
		mContactPhone     = in.readString();
		mMRN              = in.readString();
		mPatientClass     = in.readString();
		// Date of birth sits between patient class and occupation, and admission date comes last,
		// matching writeToParcel rather than declaration order.
		mDOB              = in.readLong();
		mOccupation       = in.readString();
		mRace             = in.readString();
		mAddress          = in.readString();
		mLanguage         = in.readString();
		mAdmissionDate    = in.readLong();
	}


	@Override
	public int describeContents() {
		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		super.writeToParcel(dest, flags);
		
		dest.writeString(mHomePhone);
		dest.writeString(mContactPhone);
		dest.writeString(mMRN);
		dest.writeString(mPatientClass);
		dest.writeLong(mDOB);
		dest.writeString(mOccupation);
		dest.writeString(mRace);
		dest.writeString(mAddress);
		dest.writeString(mLanguage);
		dest.writeLong(mAdmissionDate);
	}
	
	/**
	 * This class needs its own CREATOR so unparcelling builds an EChartPatientDetails; the
	 * inherited CREATOR would create the base type and skip these fields.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public EChartPatientDetails createFromParcel(Parcel source) {
			return new EChartPatientDetails(source);
		}
		@Override
		public EChartPatientDetails[] newArray(int size) {
			return new EChartPatientDetails[size];
		}
	};
	

	public String getHomePhone() {
		return mHomePhone;
	}

	public void setHomePhone(String homePhone) {
		
		mHomePhone = homePhone;
	}

	public String getContactPhone() {
		return mContactPhone;
	}

	public void setContactPhone(String contactPhone) {
		
		mContactPhone = contactPhone;
	}

	public String getMRN() {
		return mMRN;
	}

	public void setMrn(String mrn) {
	
		mMRN = mrn;
	}

	public String getPatientClass() {
		
		return mPatientClass;
	}

	public void setPatientClass(String patientClass) {
		
		mPatientClass = patientClass;
	}

	public long getDOB() {
		
		return mDOB;
	}

	public void setDOB(long dob) {
		
		mDOB = dob;
	}

	public String getOccupation() {
		return mOccupation;
	}

	public void setOccupation(String occupation) {
	
		mOccupation = occupation;
	}

	public String getRace() {
		return mRace;
	}

	public void setRace(String race) {
	
		mRace = race;
	}
	
	@Override
	public String getAddress ()
	{
		return mAddress;
	}
	@Override
	public void setAddress (String address)
	{
		mAddress = address;
	}	
	
	public void setRelation (String relation)
	{
		mRelation = relation;
	}
	
	public String getRelation ()
	{
		return mRelation;
	}


	public String getPatientNkName() {
		return mPatientNkName;
	}


	public void setPatientNkName(String patientNkName) {
		this.mPatientNkName = patientNkName;
	}


	public String getPatientNkRelation() {
		return mPatientNkRelation;
	}


	public void setPatientNkRelation(String patientNkRelation) {
		this.mPatientNkRelation = patientNkRelation;
	}


	public String getPatientNkPhone() {
		return mPatientNkPhone;
	}


	public void setPatientNkPhone(String patientNkPhone) {
		this.mPatientNkPhone = patientNkPhone;
	}
	
	@Override
	public String getConfidential ()
	{
		return mConfidential != null ? mConfidential : super.getConfidential();
	}
	
	public void setConfidencial (String confidential)
	{
		mConfidential = confidential;
		setConfidential(confidential);
	}


	public void setLanguage(String language) {
		this.mLanguage = language;
	}


	public String getLanguage() {
		return mLanguage;
	}


	public long getAdmissionDate() {
		return mAdmissionDate;
	}


	public void setAdmissionDate(long admissionDate) {
		this.mAdmissionDate = admissionDate;
	}

	
}
