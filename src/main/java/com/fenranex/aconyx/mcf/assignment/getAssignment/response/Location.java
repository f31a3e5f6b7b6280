/*
 * Describes one location as Gson reads it from JSON, filling each of its eight String fields from
 * the camelCase key of the same name. No value is parsed or checked, so identifiers, floor and
 * phone number stay exactly as the text received.
 */
package com.fenranex.aconyx.mcf.assignment.getAssignment.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Location {

	/**
	 * A key missing from the JSON leaves its field null, and a numeric value such as a floor of 3
	 * is stored as "3".
	 */
	@Expose
	@SerializedName("id")
	private String id;
	@Expose
	@SerializedName("locationUnit")
	private String locationUnit;
	@Expose
	@SerializedName("roomId")
	private String roomId;
	@Expose
	@SerializedName("bedId")
	private String bedId;
	@Expose
	@SerializedName("floor")
	private String floor;
	@Expose
	@SerializedName("roomLocationName")
	private String roomLocationName;
	@Expose
	@SerializedName("roomLocation")
	private String roomLocation;
	@Expose
	@SerializedName("phoneNumber")
	private String phoneNumber;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLocationUnit() {
		return locationUnit;
	}

	public void setLocationUnit(String locationUnit) {
		this.locationUnit = locationUnit;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getBedId() {
		return bedId;
	}

	public void setBedId(String bedId) {
		this.bedId = bedId;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getRoomLocationName() {
		return roomLocationName;
	}

	public void setRoomLocationName(String roomLocationName) {
		this.roomLocationName = roomLocationName;
	}

	public String getRoomLocation() {
		return roomLocation;
	}

	public void setRoomLocation(String roomLocation) {
		this.roomLocation = roomLocation;
	}

	/**
	 * The phone number is kept as a String, so leading zeros and symbols such as a plus sign
	 * survive unchanged.
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

}
