/*
 * Holds one patient entry from the patient-list reply, with each field filled by Gson from the
 * JSON key named in its @SerializedName. Keys mix camelCase and hyphenated forms, and only the
 * annotation string decides the mapping, not the Java field name. Every String field except the
 * device flag starts as an empty string. That default survives when the key is missing, so readers
 * get "" rather than null, although an explicit JSON null still replaces it with null. Getters and
 * setters pass values straight through with no checks or conversion.
 */
package com.fenranex.aconyx.mcf.assignment.activePatientList.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActivePatient {
	
	/**
	 * Phone numbers and similar values are kept as raw strings, and no format is checked here.
	 */
	@Expose
	@SerializedName("homePhone")
	private String homePhone = "";
	
	@Expose
	@SerializedName("businessPhone")
	private String businessPhone = "";
	
	@Expose
	@SerializedName("patientCategory")
	private String patientCategory = "";
	
	@Expose
	@SerializedName("attendingPhysician")
	private String attendingPhysician = "";
	
	@Expose
	@SerializedName("consultingPhysician")
	private String consultingPhysician = "";
	
	/**
	 * The key is matched letter for letter as written, so editing this annotation string changes
	 * which JSON property is read into the field.
	 */
	@Expose
	@SerializedName("admittingPhysican")
	private String admittingPhysican = "";
	
	@Expose
	@SerializedName("recordDate")
	private String recordDate = "";
	
	/**
	 * The confidential, isGroupPatient, isFavorite and isFlagged values are Strings, not booleans,
	 * and Gson stores a JSON true as the text "true", so callers must compare text.
	 */
	@Expose
	@SerializedName("confidential")
	private String confidential = "";
	
	@Expose
	@SerializedName("isGroupPatient")
	private String isGroupPatient = "";
	
	@Expose
	@SerializedName("isFavorite")
	private String isFavorite = "";
	
	@Expose
	@SerializedName("isFlagged")
	private String isFlagged = "";
	
	@Expose
	@SerializedName("patient-id")
	private String patientId = "";
	
	@Expose
	@SerializedName("first-name")
	private String firstName = "";
	
	@Expose
	@SerializedName("last-name")
	private String lastName = "";
	
	/**
	 * Age is a String too, so a numeric age in the JSON arrives as its digits; for example, 42
	 * becomes "42".
	 */
	@Expose
	@SerializedName("patient-age")
	private String patientAge = "";
	
	@Expose
	@SerializedName("patient-gender")
	private String patientGender = "";
	
	@Expose
	@SerializedName("marital-status")
	private String maritalStatus = "";
	
	@Expose
	@SerializedName("patient-address")
	private String patientAddress = "";
	
	/**
	 * Kept as the text that was sent, with no date parsing, so any format passes through
	 * unchanged.
	 */
	@Expose
	@SerializedName("dateOfBirth")
	private String dateOfBirth = "";
	
	@Expose
	@SerializedName("referringPhysician")
	private String referringPhysician = "";
	
	@Expose
	@SerializedName("patient-mrn")
	private String patientMrn = "";
	
	@Expose
	@SerializedName("room-location-name")
	private String roomLocationName = "";
	
	@Expose
	@SerializedName("room-location")
	private String roomLocation = "";
	
	@Expose
	@SerializedName("room-id")
	private String roomId = "";
	
	@Expose
	@SerializedName("bed-id")
	private String bedId = "";
	
	/**
	 * A long with no initializer, so it reads 0 when the key is absent, and it can hold values
	 * beyond the int range of the request's timestamp.
	 */
	@Expose
    @SerializedName("patient-avatar-last-updated-time")
	private long patientAvatarLastUpdatedTime;
	
	/**
	 * Unlike the other Strings it has no "" default, so it is null when device-flag is absent; the
	 * Java name differs from the JSON key, and only the annotation drives the mapping.
	 */
	@Expose
    @SerializedName("device-flag")
	private String visiDeviceFlag;

	public String getHomePhone() {
		return homePhone;
	}

	/**
	 * Setters accept null without checks and so can replace the empty-string default, after which
	 * readers of that field must allow for null.
	 */
	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public String getBusinessPhone() {
		return businessPhone;
	}

	public void setBusinessPhone(String businessPhone) {
		this.businessPhone = businessPhone;
	}

	public String getPatientCategory() {
		return patientCategory;
	}

	public void setPatientCategory(String patientCategory) {
		this.patientCategory = patientCategory;
	}

	public String getAttendingPhysician() {
		return attendingPhysician;
	}

	public void setAttendingPhysician(String attendingPhysician) {
		this.attendingPhysician = attendingPhysician;
	}

	public String getConsultingPhysician() {
		return consultingPhysician;
	}

	public void setConsultingPhysician(String consultingPhysician) {
		this.consultingPhysician = consultingPhysician;
	}

	public String getAdmittingPhysican() {
		return admittingPhysican;
	}

	public void setAdmittingPhysican(String admittingPhysican) {
		this.admittingPhysican = admittingPhysican;
	}

	public String getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(String recordDate) {
		this.recordDate = recordDate;
	}

	public String getConfidential() {
		return confidential;
	}

	public void setConfidential(String confidential) {
		this.confidential = confidential;
	}

	public String getIsGroupPatient() {
		return isGroupPatient;
	}

	public void setIsGroupPatient(String isGroupPatient) {
		this.isGroupPatient = isGroupPatient;
	}

	public String getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(String isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getIsFlagged() {
		return isFlagged;
	}

	public void setIsFlagged(String isFlagged) {
		this.isFlagged = isFlagged;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPatientAge() {
		return patientAge;
	}

	public void setPatientAge(String patientAge) {
		this.patientAge = patientAge;
	}

	public String getPatientGender() {
		return patientGender;
	}

	public void setPatientGender(String patientGender) {
		this.patientGender = patientGender;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public String getPatientAddress() {
		return patientAddress;
	}

	public void setPatientAddress(String patientAddress) {
		this.patientAddress = patientAddress;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getReferringPhysician() {
		return referringPhysician;
	}

	public void setReferringPhysician(String referringPhysician) {
		this.referringPhysician = referringPhysician;
	}

	public String getPatientMrn() {
		return patientMrn;
	}

	public void setPatientMrn(String patientMrn) {
		this.patientMrn = patientMrn;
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

	public long getPatientAvatarLastUpdatedTime() {
		return patientAvatarLastUpdatedTime;
	}

	public void setPatientAvatarLastUpdatedTime(long patientAvatarLastUpdatedTime) {
		this.patientAvatarLastUpdatedTime = patientAvatarLastUpdatedTime;
	}

	/**
	 * Returns null, not "", when no device-flag value was read.
	 */
	public String getVisiDeviceFlag() {
		return visiDeviceFlag;
	}

	public void setVisiDeviceFlag(String visiDeviceFlag) {
		this.visiDeviceFlag = visiDeviceFlag;
	}
	
}
