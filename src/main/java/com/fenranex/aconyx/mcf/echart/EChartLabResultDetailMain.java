/*
 * Pairs a lab result id and a patient with a list of lab result details. The constructor passes
 * each argument to its setter, and the order does not matter because the setters are independent.
 * The id and the list are stored as given, with no null check and no copy.
 */
package com.fenranex.aconyx.mcf.echart;

import java.util.ArrayList;

public class EChartLabResultDetailMain {
	private EChartPatient mPatientInfo;
	private ArrayList<EChartLabResultDetail> mLabResultDetail;
	private  String labResultId;
	
	public EChartLabResultDetailMain(String id, EChartPatient patientInfo,
			ArrayList<EChartLabResultDetail> labResultDetail) {

		setPatientInfo(patientInfo);
		setLabResultDetail(labResultDetail);
		setLabResultId(id);
	}
	
	public void setPatientInfo(EChartPatient patientInfo) {
		this.mPatientInfo = patientInfo;
	}
	public EChartPatient getPatientInfo() {
		return mPatientInfo;
	}
	
	public void setLabResultDetail(ArrayList<EChartLabResultDetail> labResultDetail) {
		this.mLabResultDetail = labResultDetail;
	}
	public ArrayList<EChartLabResultDetail> getLabResultDetail() {
		return mLabResultDetail;
	}

	public void setLabResultId(String labResultId) {
		this.labResultId = labResultId;
	}

	public String getLabResultId() {
		return labResultId;
	}
}
