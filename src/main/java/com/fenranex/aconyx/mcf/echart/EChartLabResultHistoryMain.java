/*
 * Pairs one patient with a list of lab result history entries. Both are stored through their
 * setters exactly as passed. The list is the caller's own reference, so changes made after
 * construction show through the getter.
 */
package com.fenranex.aconyx.mcf.echart;

import java.util.ArrayList;

public class EChartLabResultHistoryMain {
	private EChartPatient mPatientInfo;
	private ArrayList<MCLabResultDetailsHistory> mLabResultHistoryList;
	
	public EChartLabResultHistoryMain(EChartPatient patientInfo,
			ArrayList<MCLabResultDetailsHistory> labResultHistoryList) {
		setPatientInfo(patientInfo);
		setLabResultHistoryList(labResultHistoryList);
	}

	public void setPatientInfo(EChartPatient patientInfo) {
		this.mPatientInfo = patientInfo;
	}

	public EChartPatient getPatientInfo() {
		return mPatientInfo;
	}

	public void setLabResultHistoryList(
			ArrayList<MCLabResultDetailsHistory> labResultHistoryList) {
		this.mLabResultHistoryList = labResultHistoryList;
	}

	public ArrayList<MCLabResultDetailsHistory> getLabResultHistoryList() {
		return mLabResultHistoryList;
	}

}
