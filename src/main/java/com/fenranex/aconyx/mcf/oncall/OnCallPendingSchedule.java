/*
 * Holds one pending schedule switch: schedule and shift ids, shift name, schedule type, start and
 * end times and switch status, plus an Address of user details. The adapter's getPendingOCSchedule
 * creates it and fills every field from one JSON entry, so missing JSON keys appear here as empty
 * strings or 0.
 */
package com.fenranex.aconyx.mcf.oncall;

import com.fenranex.aconyx.mcf.addressbook.Address;

public class OnCallPendingSchedule {
	
	private String mOncallScheduleId;
	private String mOncallShiftId;
	private String mOncallShiftName;
	private int mOncallScheduleType;
	private long mOncallScheduleStart;
	private long mOncallScheduleEnd;
	private int mOncallSwitchStatus;
	
	/**
	 * Built from the same JSON entry as the schedule fields, including that entry's label list,
	 * which is empty when the JSON has none.
	 */
	private Address userDetails;

	public String getOncallScheduleId() {
		return mOncallScheduleId;
	}
	public void setOncallScheduleId(String mOncallScheduleId) {
		this.mOncallScheduleId = mOncallScheduleId;
	}
	public String getOncallShiftId() {
		return mOncallShiftId;
	}
	public void setOncallShiftId(String mOncallShiftId) {
		this.mOncallShiftId = mOncallShiftId;
	}
	public String getOncallShiftName() {
		return mOncallShiftName;
	}
	public void setOncallShiftName(String mOncallShiftName) {
		this.mOncallShiftName = mOncallShiftName;
	}
	
	public int getOncallScheduleType() {
		return mOncallScheduleType;
	}
	public void setOncallScheduleType(int mOncallScheduleType) {
		this.mOncallScheduleType = mOncallScheduleType;
	}
	/**
	 * The accessor name differs from the field: this pair reads and writes mOncallScheduleStart,
	 * and the end-time pair below uses mOncallScheduleEnd.
	 */
	public long getScheduleStartTime() {
		return mOncallScheduleStart;
	}
	public void setScheduleStartTime(long mOncallScheduleStart) {
		this.mOncallScheduleStart = mOncallScheduleStart;
	}
	public long getScheduleEndTime() {
		return mOncallScheduleEnd;
	}
	public void setScheduleEndTime(long mOncallScheduleEnd) {
		this.mOncallScheduleEnd = mOncallScheduleEnd;
	}
	public int getOncallSwitchStatus() {
		return mOncallSwitchStatus;
	}
	public void setOncallSwitchStatus(int mOncallSwitchStatus) {
		this.mOncallSwitchStatus = mOncallSwitchStatus;
	}

	public Address getUserDetails() {
		return userDetails;
	}
	public void setUserDetails(Address userDetails) {
		this.userDetails = userDetails;
	}				
	
	
}
