/*
 * Plain holder for one on-call schedule entry: schedule and shift ids, shift name, start and end
 * times as longs, and a switch status code.
 */
package com.fenranex.aconyx.mcf.oncall;

public class OnCallSchedule {
	private String mScheduleId;
	private String mShiftId;
	private String mShiftName;
	private long mScheduleStart;
	private long mScheduleEnd;
	private int mSwitchStatus;

	public String getScheduleId() {
	    return mScheduleId;
	}

	public void setScheduleId(String mScheduleId) {
	    this.mScheduleId = mScheduleId;
	}

	public String getShiftId() {
	    return mShiftId;
	}

	public void setShiftId(String mShiftId) {
	    this.mShiftId = mShiftId;
	}

	public String getShiftName() {
	    return mShiftName;
	}

	public void setShiftName(String mShiftName) {
	    this.mShiftName = mShiftName;
	}

	public long getScheduleStart() {
	    return mScheduleStart;
	}

	public void setScheduleStart(long mScheduleStart) {
	    this.mScheduleStart = mScheduleStart;
	}
	
	public long getScheduleEnd() {
	    return mScheduleEnd;
	}

	public void setScheduleEnd(long mScheduleEnd) {
	    this.mScheduleEnd = mScheduleEnd;
	}

	public int getSwitchStatus() {
	    return mSwitchStatus;
	}

	public void setSwitchStatus(int mSwitchStatus) {
	    this.mSwitchStatus = mSwitchStatus;
	}
	
	/**
	 * Every value goes through the matching setter, in the same order as the fields are declared.
	 */
	public OnCallSchedule(String id, String shiftId, String shiftName, long start, long end, int switchStatus) {
		this.setScheduleId(id);
		this.setShiftId(shiftId);
		this.setShiftName(shiftName);
		this.setScheduleStart(start);
		this.setScheduleEnd(end);
		this.setSwitchStatus(switchStatus);		
	}

	/**
	 * Leaves the strings null and the numbers 0; the adapter's getOCSchedule creates entries this
	 * way and then fills each field from JSON.
	 */
	public OnCallSchedule () {
		
	} 
}
