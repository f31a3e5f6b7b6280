/*
 * Pairs one patient with a list of lab results. The constructor stores both through their setters,
 * and neither value is copied or checked for null.
 */
package com.fenranex.aconyx.mcf.echart;

import java.util.ArrayList;

public class EChartLabResultMain {
	private EChartPatient mPatientInfo;
	private ArrayList<EChartLabResult> mLabresultList;
	
	public EChartLabResultMain(EChartPatient patientInfo, ArrayList<EChartLabResult> labresultList) {
		setPatientInfo(patientInfo);
		setLabresultList(labresultList);

	}
	
	public void setPatientInfo(EChartPatient patientInfo) {
		this.mPatientInfo = patientInfo;
	}
	public EChartPatient getPatientInfo() {
		return mPatientInfo;
	}
	
	public void setLabresultList(ArrayList<EChartLabResult> labresultList) {
		this.mLabresultList = labresultList;
	}
	public ArrayList<EChartLabResult> getLabresultList() {
		return mLabresultList;
	}

}
