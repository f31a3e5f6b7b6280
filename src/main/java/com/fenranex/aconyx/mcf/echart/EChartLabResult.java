/*
 * Holds one lab result as an observation time and a description, both set through the constructor.
 * The time stays a boxed Long, so a null time is returned as null instead of failing on unboxing.
 */
package com.fenranex.aconyx.mcf.echart;

public class EChartLabResult {
	private Long mObservationTime;
	private String mDescription;
	
	public EChartLabResult(Long observationTime, String description) {
		setObservationTime(observationTime);
		setDescription(description);
	}
	
	public void setObservationTime(Long observationTime) {
		this.mObservationTime = observationTime;
	}
	public Long getObservationTime() {
		return mObservationTime;
	}
	public void setDescription(String description) {
		this.mDescription = description;
	}
	public String getDescription() {
		return mDescription;
	}

}
