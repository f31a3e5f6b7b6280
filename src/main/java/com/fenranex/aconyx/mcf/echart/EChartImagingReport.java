/*
 * Holds one imaging report: order details, patient identifiers, status, urgency, findings,
 * verifier, a verified date and two report URLs. Most fields are plain stored values. The findings
 * setter strips some font text and ignores null. The two long dates are stored as given, and this
 * class sets no unit or epoch for them.
 */
package com.fenranex.aconyx.mcf.echart;

public class EChartImagingReport {

   //Imaging Report
    private int mId;
    private String mProcedure;
    private String mOrderBy;
    private long mOrderDate;
    private String mOrderNo;
    private String mOrderType;
    private String mPatientId;
    private String mPatientSSN;
    private String mReportStatus;
    private String mUrgency;
    private String mCollectedFrom;
    private String mOccupation;
    private String mFindings;
    private String mVerifier;
    private long mVerifiedDate;
    private String mReportUrl;
    private String mImageReportUrl;
    public  EChartImagingReport(){
    }

    /**
     * Sets fourteen fields. The verified date stays 0 and both URLs stay null until their setters
     * run. Findings are assigned here exactly as passed, so none of the text that setFindings
     * strips is removed on this path.
     */
    public EChartImagingReport(int id, String procedure, String orderby, long orderdate, String orderno,
                               String ordertype, String patientid, String patientssn, String reportstatus,
                               String urgency, String collectedfrom, String occupation, String findings,
                               String verifier) {

        mId = id;
        mProcedure = procedure;
        mOrderBy = orderby;
        mOrderDate = orderdate;
        mOrderNo = orderno;
        mOrderType = ordertype;
        mPatientId = patientid;
        mPatientSSN = patientssn;
        mReportStatus = reportstatus;
        mUrgency = urgency;
        mCollectedFrom = collectedfrom;
        mOccupation = occupation;
        mFindings = findings;
        mVerifier = verifier;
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

    public long getOrderDate() {
        return mOrderDate;
    }

    public void setOrderDate(long mOrderDate) {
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

    public void setFindings(String findings) {

        if (findings != null) {
            // Removes "Arial 4Bd " or "Arial 4d " together with any newlines that follow it, and
            // "Times New Roman 4d" with a line break in any of the three places shown. Example:
            // "Arial 4d \n\nNormal" becomes "Normal". A null argument is ignored and the earlier
            // findings are kept.
            String removeDiv = "(Arial 4(Bd|d) \n*)|(Times New\n Roman 4d)|(Times New Roman 4d)|(Times New \nRoman 4d)";
            findings = findings.replaceAll(removeDiv, "");
            mFindings = findings;
        }
    }

    public String getVerifier() {
        return mVerifier;
    }

    public void setVerifier(String mVerifier) {
        this.mVerifier = mVerifier;
    }

    public void setVerifiedDate(long mVerifiedDate) {
        this.mVerifiedDate = mVerifiedDate;
    }

    public long getVerifiedDate() {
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
