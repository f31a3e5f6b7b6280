/*
 * One entry of the leader-details array: a leader's name and slot end time. Both are raw strings,
 * and each is null when its key is missing.
 */
package com.fenranex.aconyx.mcf.assignment.shiftLeader.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShiftLeader {
	@SerializedName("leader-name")
	@Expose
	private String leaderName;
	@SerializedName("slot-end-time")
	@Expose
	private String slotEndTime;

	public String getLeaderName() {
		return leaderName;
	}

	public void setLeaderName(String leaderName) {
		this.leaderName = leaderName;
	}

	public String getSlotEndTime() {
		return slotEndTime;
	}

	public void setSlotEndTime(String slotEndTime) {
		this.slotEndTime = slotEndTime;
	}

}
