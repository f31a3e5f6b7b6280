/*
 * Groups one lab result component's name and unit with its list of timed observations.
 */
package com.fenranex.aconyx.mcf.echart;

import java.util.ArrayList;
import java.util.List;

public class MCLabResultDetailsHistory {
	private String labResultComponentName;
	private String labResultComponentUnit;
	private List<MCLabResultObservation> labResultComponentData;

	public MCLabResultDetailsHistory() {
		
	}
	
	public MCLabResultDetailsHistory(String labResultComponentName, String labResultComponentUnit,
			List<MCLabResultObservation> labResultComponentData) {
		this.labResultComponentName 			= labResultComponentName;
		this.labResultComponentUnit 			= labResultComponentUnit;
		// Copies the caller's observations into a new ArrayList, so later edits to the source list
		// do not reach this object. A null list throws NullPointerException in the loop.
		this.labResultComponentData 			= new ArrayList<MCLabResultObservation>();
		for(MCLabResultObservation vitalObws : labResultComponentData){
			this.labResultComponentData.add(vitalObws);
		}
		
	}

	public String getLabResultComponentName() {
		return labResultComponentName;
	}

	public void setLabResultComponentName(String labResultComponentName) {
		this.labResultComponentName = labResultComponentName;
	}

	public String getLabResultComponentUnit() {
		return labResultComponentUnit;
	}

	public void setLabResultComponentUnit(String labResultComponentUnit) {
		this.labResultComponentUnit = labResultComponentUnit;
	}

	/**
	 * The getter is named getLabResultData while the setter is setLabResultComponentData, but both
	 * use the same field. The getter returns the live list, so edits the caller makes to it change
	 * this object.
	 */
	public List<MCLabResultObservation> getLabResultData() {
		return labResultComponentData;
	}

	public void setLabResultComponentData(List<MCLabResultObservation> labResultComponentData) {
		this.labResultComponentData = labResultComponentData;
	}
}
