/*
 * Holds one timed vital reading with its value text, critical and device flags and source, and
 * orders readings by observation time.
 */
package com.fenranex.aconyx.mcf.echart;

public class EChartVitalObservation implements Comparable<EChartVitalObservation>{
	private long mObservationTime;
	private String mObservationValue;
	private int mCritical;

	private int mDeviceFlag;
	private String vitalSource;
	
	public EChartVitalObservation() {
		
	}

	/**
	 * The source and device flag are not set here; they stay null and 0 until their setters are
	 * called.
	 */
	public EChartVitalObservation(long mObservationTime, String mObservationValue,int critical) {
		this.mObservationTime = mObservationTime;
		this.mObservationValue = mObservationValue;
		setCritical(critical);
	}

	public long getObservationTime() {
		return mObservationTime;
	}

	public void setObservationTime(long mObservationTime) {
		this.mObservationTime = mObservationTime;
	}

	public String getObservationValue() {
		return mObservationValue;
	}

	public void setObservationValue(String mObservationValue) {
		this.mObservationValue = mObservationValue;
	}

	public String getVitalSource() {
		return vitalSource;
	}

	public void setVitalSource(String vitalSource) {
		this.vitalSource = vitalSource;
	}
	public int getCritical() {
		return mCritical;
	}

	public void setCritical(int mCritical) {
		this.mCritical = mCritical;
	}
	public int getDeviceFlag() {
		return mDeviceFlag;
	}

	public void setDeviceFlag(int mDeviceFlag) {
		this.mDeviceFlag = mDeviceFlag;
	}
	
	// Newest observation first
	@Override
	public int compareTo(EChartVitalObservation other) {
        // Example: times 2000 and 1000 compare as -1, so Collections.sort puts the 2000 reading
        // ahead of the other. Equal times return 0, and that stable sort keeps such readings in
        // their original order.
        if(mObservationTime > other.mObservationTime){
        	return -1;
        }
        else if(mObservationTime < other.mObservationTime){
        	return 1;
        }
        else {
        	return 0;
        }
	}
}
