/*
 * Wraps the leader-details array of a shift-leader reply. The list starts empty, so a reply
 * without that key gives an empty list instead of null.
 */
package com.fenranex.aconyx.mcf.assignment.shiftLeader.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MessageBody {
	@SerializedName("leader-details")
	@Expose
	private List<ShiftLeader> shiftLeadersList = new ArrayList<ShiftLeader>() ;

	public List<ShiftLeader> getShiftLeadersList() {
		return shiftLeadersList;
	}

	public void setShiftLeadersList(List<ShiftLeader> shiftLeadersList) {
		this.shiftLeadersList = shiftLeadersList;
	}
	
}
