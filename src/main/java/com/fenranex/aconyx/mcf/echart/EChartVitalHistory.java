/*
 * Holds one vital sign's name, its unit and a list of timed observations.
 */
package com.fenranex.aconyx.mcf.echart;

import java.util.ArrayList;
import java.util.List;

public class EChartVitalHistory {
	private String vitalName;
	private String vitalUnit;
	private List<EChartVitalObservation> vitalData;

	public EChartVitalHistory() {
		
	}
	
	public EChartVitalHistory(String vitalName, String vitalUnit,List<EChartVitalObservation> vitalData) {
		this.vitalName 			= vitalName;
		this.vitalUnit 			= vitalUnit;
		// The constructor copies the given observations into a new ArrayList, so later changes to
		// the caller's list do not reach this object. A null list throws NullPointerException in
		// the loop.
		this.vitalData 			= new ArrayList<EChartVitalObservation>();
		for(EChartVitalObservation vitalObws : vitalData){
			this.vitalData.add(vitalObws);
		}
		
	}

	public String getVitalName() {
		return vitalName;
	}

	public void setVitalName(String vitalName) {
		this.vitalName = vitalName;
	}

	public String getVitalUnit() {
		return vitalUnit;
	}

	public void setVitalUnit(String vitalUnit) {
		this.vitalUnit = vitalUnit;
	}

	public List<EChartVitalObservation> getVitalData() {
		return vitalData;
	}

	/**
	 * Unlike the constructor, this stores the list reference as passed, with no copy.
	 */
	public void setVitalData(List<EChartVitalObservation> vitalData) {
		this.vitalData = vitalData;
	}
}
