package com.fenranex.aconyx.mcf.echart;

import java.util.List;

/**
 * Holds one lab test line: a name, a value, a unit, minimum and maximum thresholds, a critical
 * marker, an abnormal marker, an observation time, a list of observations and an expanded flag.
 * The value and the thresholds are strings, and this class never compares them with each other.
 * Every field is stored as given.
 */
public class EChartLabResultDetail {

	private String  mName;
	private String mValue;
	private String mUnit;
	private String mMinThreshold;
	private String mMaxThreshold;
	/**
	 * Stored as an int with no check on which values are allowed.
	 */
	private int mCritical;
	/**
	 * The seven-argument constructor does not set this field, so it stays null until setAbnormal
	 * is called.
	 */
	private String mAbnormal;
	private long mObservationTime;
	/**
	 * Package-private and not set by either constructor, so it is null until the setter runs.
	 */
	List<MCLabResultObservation> labresultObserVationList;
	boolean isExpanded;
	

	public EChartLabResultDetail() {

	}

	/**
	 * Leaves the abnormal marker and the observation list null and the expanded flag false.
	 */
	public EChartLabResultDetail(String name, String value, String unit,
			String minThreshold,String maxThreshold, int critical, long observationTime) {

		this.mName = name;
		this.mValue = value;
		this.mUnit = unit;
		this.mMinThreshold = minThreshold;
		this.mMaxThreshold = maxThreshold;
		this.mCritical = critical;
		this.mObservationTime = observationTime;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		this.mValue = value;
	}

	public String getUnit() {
		return mUnit;
	}

	public void setUnit(String unit) {
		this.mUnit = unit;
	}

	public String getMinThreshold() {
		return mMinThreshold;
	}

	public void setMinThreshold(String minThreshold) {
		this.mMinThreshold = minThreshold;
	}

	public String getMaxThreshold() {
		return mMaxThreshold;
	}

	public void setMaxThreshold(String maxThreshold) {
		this.mMaxThreshold = maxThreshold;
	}
	
	public int getCritical() {
		return mCritical;
	}

	public void setCritical(int critical) {
		this.mCritical = critical;
	}

	public String getAbnormal() {
		return mAbnormal;
	}

	public void setAbnormal(String abnormal) {
		this.mAbnormal = abnormal;
	}
	
	public long getObservationTime() {
		return mObservationTime;
	}

	public void setObservationTime(long observationTime) {
		this.mObservationTime = observationTime;
	}
	public List<MCLabResultObservation> getLabresultObserVationList() {
		return labresultObserVationList;
	}

	public void setLabresultObserVationList(
			List<MCLabResultObservation> labresultObserVationList) {
		this.labresultObserVationList = labresultObserVationList;
	}
	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}
}
