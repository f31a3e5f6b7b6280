/*
 * Carries one vital's value together with its unit, source, observation time, integer minimum and
 * maximum thresholds, a critical flag and a device flag.
 */
package com.fenranex.aconyx.mcf.echart;

/**
 * A plain mutable bean with no validation: nothing here checks that the minimum threshold is below
 * the maximum or that the value text is numeric.
 */
public class EChartVitalReport{
	private String 	mVitalName;
	private String 	mVitalValue;
	private String 	mVitalUnit;
	private String	mVitalSource;
	private long	mObservationTime;
	private int 	mMinThreshold;
	private int 	mMaxThreshold;
	/**
	 * The critical flag and device flag are ints, and both are 0 when the no-argument constructor
	 * is used.
	 */
	private int 	mCritical;
	private int 	deviceFlag;

	public EChartVitalReport() {
		
	}
	
	/**
	 * Each argument goes through its setter. Source and device flag are not among the arguments,
	 * so they stay null and 0 until set.
	 */
	public EChartVitalReport(String vitalName, String vitalValue,
			String vitalUnit, long observationTime, int minThreshold, int maxThreshold,int critical) {
		setVitalName(vitalName);
		setVitalValue(vitalValue);
		setVitalUnit(vitalUnit);
		setObservationTime(observationTime);
		setMinThreshold(minThreshold);
		setMaxThreshold(maxThreshold);
		setCritical(critical);

	}

	public String getVitalName() {
		return mVitalName;
	}

	public void setVitalName(String mVitalName) {
		this.mVitalName = mVitalName;
	}

	public String getVitalValue() {
		return mVitalValue;
	}

	public void setVitalValue(String mVitalValue) {
		this.mVitalValue = mVitalValue;
	}

	public String getVitalUnit() {
		return mVitalUnit;
	}

	public void setVitalUnit(String mVitalUnit) {
		this.mVitalUnit = mVitalUnit;
	}

	public String getVitalSource() {
		return mVitalSource;
	}

	public void setVitalSource(String mVitalSource) {
		this.mVitalSource = mVitalSource;
	}

	public long getObservationTime() {
		return mObservationTime;
	}

	public void setObservationTime(long mObservationTime) {
		this.mObservationTime = mObservationTime;
	}

	public int getMinThreshold() {
		return mMinThreshold;
	}

	public void setMinThreshold(int mMinThreshold) {
		this.mMinThreshold = mMinThreshold;
	}

	public int getMaxThreshold() {
		return mMaxThreshold;
	}

	public void setMaxThreshold(int mMaxThreshold) {
		this.mMaxThreshold = mMaxThreshold;
	}
	
	public int getCritical() {
		return mCritical;
	}

	public void setCritical(int mCritical) {
		this.mCritical = mCritical;
	}
	
	public int getDeviceFlag() {
		return deviceFlag;
	}

	public void setDeviceFlag(int deviceFlag) {
		this.deviceFlag = deviceFlag;
	}
}
