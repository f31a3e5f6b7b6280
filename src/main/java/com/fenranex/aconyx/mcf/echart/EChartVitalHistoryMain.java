/*
 * Pairs one patient's information with that patient's list of vital histories, keeping both
 * references as given.
 */
package com.fenranex.aconyx.mcf.echart;

import java.util.ArrayList;

public class EChartVitalHistoryMain {
	private ArrayList<EChartVitalHistory> mVitalHistoryList;
	private EChartPatient mPatientInfo;
	
	/**
	 * The constructor goes through the setters, so either value may be null, and no copy of the
	 * list is made.
	 */
	public EChartVitalHistoryMain(EChartPatient mPatientInfo,ArrayList<EChartVitalHistory> mVitalHistoryList) {
		setPatientInfo(mPatientInfo);
		setVitalHistoryList(mVitalHistoryList);
	}
	public void setPatientInfo(EChartPatient mPatientInfo) {
		this.mPatientInfo = mPatientInfo;
	}
	public EChartPatient getPatientInfo() {
		return mPatientInfo;
	}
	public void setVitalHistoryList(ArrayList<EChartVitalHistory> mVitalHistoryList) {
		this.mVitalHistoryList = mVitalHistoryList;
	}
	public ArrayList<EChartVitalHistory> getVitalHistoryList() {
		return mVitalHistoryList;
	}
}
