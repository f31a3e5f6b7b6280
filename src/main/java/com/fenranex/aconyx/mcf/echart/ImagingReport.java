/*
 * Holds one imaging order and its report as plain strings plus an integer id, with a getter and
 * setter for each field. The fourteen-argument constructor fills every field except the verified
 * date and the two report URLs. Those three stay null until setVerifiedDate, setReportUrl and
 * setImageReportUrl are called.
 */
package com.fenranex.aconyx.mcf.echart;

public class ImagingReport {
	/**
	 * The id is the only numeric field; every other field is a String.
	 */
	private int mId;
	private String mProcedure;
	private String mOrderBy;
	/**
	 * Order and verified dates are kept as raw strings; this class does no parsing or format
	 * checking on them.
	 */
	private String mOrderDate;
	private String mOrderNo;
	private String mOrderType;
	private String mPatientId;
	/**
	 * The SSN is stored and returned exactly as given; this class does not mask it.
	 */
	private String mPatientSSN;
	private String mReportStatus;
	private String mUrgency;
	private String mCollectedFrom;
	private String mOccupation;
	private String mFindings;
	private String mVerifier;
	private String mVerifiedDate;
	private String mReportUrl;
	private String mImageReportUrl;

	/**
	 * Leaves every String field null and the id at 0 until setters run.
	 */
	public ImagingReport() {
		
	}

	public ImagingReport(int id, String procedure, String orderBy, String orderDate, String orderNo, String orderType, String patientId,
			String patientSSN, String reportStatus, String urgency, String collectedFrom, String occupation, String findings, String verifiedBy) {
		// Assigns the fields directly rather than through the setters. The arguments follow the
		// field declaration order from mId through mVerifier.
		mId = id;
		mProcedure = procedure;
		mOrderBy = orderBy;
		mOrderDate = orderDate;
		mOrderNo = orderNo;
		mOrderType = orderType;
		mPatientId = patientId;
		mPatientSSN = patientSSN;
		mReportStatus = reportStatus;
		mUrgency = urgency;
		mCollectedFrom = collectedFrom;
		mOccupation = occupation;
		mFindings = findings;
		// The verifiedBy argument is stored in mVerifier and is read back with getVerifier.
		mVerifier = verifiedBy;
	}

	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public String getProcedure() {
		return mProcedure;
	}

	public void setProcedure(String mProcedure) {
		this.mProcedure = mProcedure;
	}

	public String getOrderBy() {
		return mOrderBy;
	}

	public void setOrderBy(String mOrderBy) {
		this.mOrderBy = mOrderBy;
	}

	public String getOrderDate() {
		return mOrderDate;
	}

	public void setOrderDate(String mOrderDate) {
		this.mOrderDate = mOrderDate;
	}

	public String getOrderNo() {
		return mOrderNo;
	}

	public void setOrderNo(String mOrderNo) {
		this.mOrderNo = mOrderNo;
	}

	public String getOrderType() {
		return mOrderType;
	}

	public void setOrderType(String mOrderType) {
		this.mOrderType = mOrderType;
	}

	public String getPatientId() {
		return mPatientId;
	}

	public void setPatientId(String mPatientId) {
		this.mPatientId = mPatientId;
	}

	public String getPatientSSN() {
		return mPatientSSN;
	}

	public void setPatientSSN(String mPatientSSN) {
		this.mPatientSSN = mPatientSSN;
	}

	public String getReportStatus() {
		return mReportStatus;
	}

	public void setReportStatus(String mReportStatus) {
		this.mReportStatus = mReportStatus;
	}

	public String getUrgency() {
		return mUrgency;
	}

	public void setUrgency(String mUrgency) {
		this.mUrgency = mUrgency;
	}

	public String getCollectedFrom() {
		return mCollectedFrom;
	}

	public void setCollectedFrom(String mCollectedFrom) {
		this.mCollectedFrom = mCollectedFrom;
	}

	public String getOccupation() {
		return mOccupation;
	}

	public void setOccupation(String mOccupation) {
		this.mOccupation = mOccupation;
	}

	public String getFindings() {
		return mFindings;
	}

	public void setFindings(String mFindings) {
		this.mFindings = mFindings;
	}

	public String getVerifier() {
		return mVerifier;
	}

	public void setVerifier(String mVerifier) {
		this.mVerifier = mVerifier;
	}

	public void setVerifiedDate(String mVerifiedDate) {
		this.mVerifiedDate = mVerifiedDate;
	}

	public String getVerifiedDate() {
		return mVerifiedDate;
	}

	public void setReportUrl(String mReportUrl) {
		this.mReportUrl = mReportUrl;
	}

	public String getReportUrl() {
		return mReportUrl;
	}

	public void setImageReportUrl(String mImageReportUrl) {
		this.mImageReportUrl = mImageReportUrl;
	}

	public String getImageReportUrl() {
		return mImageReportUrl;
	}
}
