/*
 * Pairs a patient's information with a list of vital reports. The list stays null until the
 * two-argument constructor or setVitalsReport supplies one.
 */
package com.fenranex.aconyx.mcf.echart;

import java.util.ArrayList;

public class EChartVitalReportMain {
	private ArrayList<EChartVitalReport> mVitalsReport = null;
	private EChartPatient mPatientInfo;

	public EChartVitalReportMain() {
		
	}
	
	/**
	 * Stores both references as given, without copying the list.
	 */
	public EChartVitalReportMain(EChartPatient patientInfo,ArrayList<EChartVitalReport> vitalsReport){
		setPatientInfo(patientInfo);
		setVitalsReport(vitalsReport);
	}
	
	public void setVitalsReport(ArrayList<EChartVitalReport> mVitalsReport) {
		this.mVitalsReport = mVitalsReport;
	}
	public ArrayList<EChartVitalReport> getVitalsReport() {
		return mVitalsReport;
	}

	public void setPatientInfo(EChartPatient mPatientInfo) {
		this.mPatientInfo = mPatientInfo;
	}

	public EChartPatient getPatientInfo() {
		return mPatientInfo;
	}
}
