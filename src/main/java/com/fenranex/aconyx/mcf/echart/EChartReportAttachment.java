/*
 * Carries the identifiers needed to attach one report to a patient: patient id, MRN and name,
 * report id and name, lab result id, order type and number, and a device string. Instances travel
 * through Parcels, with all nine strings in one fixed order shared by writeToParcel and
 * readFromParcel. The static header builder works from plain arguments rather than instance state
 * and joins the same kind of values into one pipe-separated line. The public int constants are not
 * used inside the class itself.
 */
package com.fenranex.aconyx.mcf.echart;

import android.os.Parcel;
import android.os.Parcelable;

public class EChartReportAttachment implements Parcelable {

	/**
	 * Each code has a distinct value between 1 and 19, and no constant has the value 14.
	 */
	public final static int PATIENT_HOME                            = 1;
	public final static int PATIENT_DETAIL                          = 2;
	public final static int PATIENT_VITAL_SIGN                      = 3;
	public final static int PATIENT_VITAL_SIGN_DETAIL               = 4;
	public final static int PATIENT_LAB_RESULT                      = 5;
	public final static int PATIENT_LAB_RESULT_DETAIL               = 6;
	public final static int PATIENT_LAB_RESULT_HISTORY              = 7;
	public final static int PATIENT_MEDICATION                      = 8;
	public final static int PATIENT_CLINICAL_NOTES                  = 9;
	public final static int PATIENT_IMAGE_REPORT                    = 10;
	public final static int PATIENT_IMAGE_REPORT_DETAIL             = 11;
	public final static int PATIENT_VITAL_SIGN_TABLE                = 12;
	public final static int PATIENT_IMAGE_REPORT_GROUP              = 13;
	public final static int PATIENT_MONITOR_VITAL_SIGN              = 15;
	public final static int PATIENT_MONITOR_VITAL_SIGN_GRAPHICAL    = 16;
	public final static int PATIENT_MONITOR_VITAL_SIGN_TABLE        = 17;
	public final static int PATIENT_MONITOR_NOTES                   = 18;
	public final static int WORK_FLOW_ALERT                   		= 19;
	
	private String         mPatientId         = null;
	private String         mPatientMRN        = null;
	private String         mPatientName       = null;
	private String         mReportId          = null;
	private String         mReportName        = null;
	private String         mLabResultId      = null;
	private String         mReportOrderType   = null;
	private String         mReportOrderNumber = null;
	private String         mVisiDevice        = null;
	
	public String getPatientId() {
		return mPatientId;
	}
	public void setPatientId(String patientId) {
		this.mPatientId = patientId;
	}
	public String getPatientMRN() {
		return mPatientMRN;
	}
	public void setPatientMRN(String patientMRN) {
		this.mPatientMRN = patientMRN;
	}
	public String getPatientName() {
		return mPatientName;
	}
	public void setPatientName(String patientName) {
		this.mPatientName = patientName;
	}
	public String getReportId() {
		return mReportId;
	}
	public void setReportId(String reportId) {
		this.mReportId = reportId;
	}
	public String getReportName() {
		return mReportName;
	}
	public void setReportName(String reportName) {
		this.mReportName = reportName;
	}

	public void setLabResultId(String labResultId) {
		this.mLabResultId = labResultId;
	}
	public String getLabResultId() {
		return mLabResultId;
	}
	public String getReportOrderType() {
		return mReportOrderType;
	}
	public void setReportOrderType(String mReportOrderType) {
		this.mReportOrderType = mReportOrderType;
	}
	public String getReportOrderNumber() {
		return mReportOrderNumber;
	}
	public void setReportOrderNumber(String mReportOrderNumber) {
		this.mReportOrderNumber = mReportOrderNumber;
	}
	public String getmVisiDevice() {
		return mVisiDevice;
	}
	public void setmVisiDevice(String mVisiDevice) {
		this.mVisiDevice = mVisiDevice;
	}
	/**
	 * The reportType argument is stored as the report name and labOrderId as the lab result id.
	 * All nine values are kept as given, nulls included.
	 */
	public EChartReportAttachment(String patientId, 
												 						String patientMRN, 
												 						String patientName,
												 						String reportId, 
												 						String reportType, 
												 						String labOrderId,
												 						String reportOrderType,
												 						String reportOrderNumber,
												 						String visiDevice)
	{
		mPatientId         = patientId;
		mPatientMRN        = patientMRN;
		mPatientName       = patientName;
		mReportId          = reportId;
		mReportName        = reportType;
		mLabResultId       = labOrderId;
		mReportOrderType   = reportOrderType;
		mReportOrderNumber = reportOrderNumber;
		mVisiDevice        = visiDevice;
	}
	
	// Builds a '|' separated header; empty ids become "0" and commas are replaced by spaces
	public static String getReportAttachmentHeader (String patientId, 
																	      String patientMRN, 
																	      String patientName, 
																	      String tableId,
																	      String tableName, 
																	      String labOrderId, 
																	      String reportOrderType, 
																	      String reportOrderNumber,
																	      String visiDevice)
	{
			// The fields run patient id, name, table id, table name, lab order id, order type,
			// order number, MRN, device, so the MRN comes eighth although it is the second
			// parameter. Null values other than the three defaulted ids become the text "null"
			// through string concatenation.
			String reportAttachmentHeader = (patientId + '|' + 
																  	    patientName + '|' +
																        tableId + '|' +
																        tableName + '|' + 
																  			  ((labOrderId == null || labOrderId.equals("")) ? "0" : labOrderId) + '|' +
																  			  ((reportOrderType == null || reportOrderType.equals("")) ? "0" : reportOrderType) + '|' +
																  	    ((reportOrderNumber == null || reportOrderNumber.equals("")) ? "0" : reportOrderNumber) + '|' +
																				patientMRN + '|' +
																				visiDevice);
			
			// The comma swap covers the whole line, names included. For example, ids P1 and M1,
			// name "X, Y", table T and Lab, lab id null, type "", number 9 and device D give "P1|X
			// Y|T|Lab|0|0|9|M1|D".
			return reportAttachmentHeader.replaceAll(",", " ");
	}
	
	public EChartReportAttachment (Parcel source) 
	{
		// Fills every field from the parcel in the order writeToParcel writes them.
		readFromParcel(source);
	}

	public EChartReportAttachment() {

	}
	@Override
	public int describeContents() {
		// 0 means the parcelled data holds no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the nine strings in declaration order; readFromParcel must read them back in this
		// same sequence.
		dest.writeString(mPatientId);
		dest.writeString(mPatientMRN);
		dest.writeString(mPatientName);
		dest.writeString(mReportId);
		dest.writeString(mReportName);
		dest.writeString(mLabResultId);
		dest.writeString(mReportOrderType);
		dest.writeString(mReportOrderNumber);
		dest.writeString(mVisiDevice);
	}
	
	/**
	 * Android looks up this static field to rebuild an attachment through the Parcel constructor;
	 * newArray only allocates a typed array of nulls.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		
		@Override
		public EChartReportAttachment createFromParcel(Parcel source) {
			return new EChartReportAttachment(source);
		}

		@Override
		public EChartReportAttachment[] newArray(int size) {
			return new EChartReportAttachment[size];
		}
	};
	
	/**
	 * Parcel strings carry no field names, so this public reader must follow writeToParcel's
	 * sequence exactly, or every value lands in the wrong field.
	 */
	public void readFromParcel(Parcel in) {
		mPatientId          = in.readString();
		mPatientMRN         = in.readString();
		mPatientName        = in.readString();
		mReportId           = in.readString();
		mReportName         = in.readString();
		mLabResultId        = in.readString();
		mReportOrderType    = in.readString();
		mReportOrderNumber  = in.readString();
		mVisiDevice         = in.readString();
	}
	
}
