/*
 * Holds one timed lab result value with a critical flag and an abnormal marker string, and
 * compares observations by their time for sorting.
 */
package com.fenranex.aconyx.mcf.echart;

public class MCLabResultObservation implements Comparable<MCLabResultObservation>{
	private long 	observationTime;
	private String 	observationValue;
	private int 	mCritical;
	private String 	mAbnormal;
	

	public MCLabResultObservation() {
		
	}

	/**
	 * The time arrives as an int and is widened to the long field, so times passed here are
	 * limited to the int range, up to 2147483647. The setter accepts the full long range.
	 */
	public MCLabResultObservation(int observationTime,
			String observationValue, int critical) {
		setLabResultObservationTime(observationTime);
		setLabResultObservationValue(observationValue);
		setCritical(critical);
		
	}

	public long getLabResultObservationTime() {
		return observationTime;
	}

	public void setLabResultObservationTime(long observationTime) {
		this.observationTime = observationTime;
	}

	public String getLabResultObservationValue() {
		return observationValue;
	}

	public void setLabResultObservationValue(String observationValue) {
		this.observationValue = observationValue;
	}

	// Newest observation first
	@Override
	public int compareTo(MCLabResultObservation other) {
        // Example: times 500 and 300 compare as -1, so the 500 observation sorts ahead of the
        // other; equal times return 0.
        if(observationTime > other.observationTime){
        	return -1;
        }
        else if(observationTime < other.observationTime){
        	return 1;
        }
        else {
        	return 0;
        }
	}
	public int getCritical() {
		return mCritical;
	}

	public void setCritical(int mCritical) {
		this.mCritical = mCritical;
	}
	public String getAbnormal() {
		return mAbnormal;
	}

	public void setAbnormal(String mAbnormal) {
		this.mAbnormal = mAbnormal;
	}
}
