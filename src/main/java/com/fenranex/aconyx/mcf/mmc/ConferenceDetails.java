package com.fenranex.aconyx.mcf.mmc;

import java.util.ArrayList;

/**
 * Mutable holder for one conference's state as filled in by the SAX handlers in this package:
 * organizer id and names, conference id, PINs, status, type, video and screen-share flags,
 * presenter id and two participant lists. Every accessor is a plain field read or write, and the
 * list setters store the given list reference as is, so later changes to that list show through
 * the getters.
 */
public class ConferenceDetails {

	private String organizerId;
	private String organizerFirstName;
	private String organizerLastName;
	private String confId;
	private String recordingStatus;
	private String adminPin;
	private String partyPin;
	/**
	 * CurrentConfParser sets this true only when the ConfStatus text equals "true" ignoring case;
	 * "TRUE" gives true, while "1", other text or a missing element leaves false.
	 */
	private boolean confStatus;
	private String confType;
	/**
	 * Kept as the raw VideoConf text rather than a boolean, unlike confStatus and isScreenShared.
	 */
	private String isVideoConf; 
	/**
	 * Holds ErrorDescription text; the parsers put it on a freshly created instance, so the other
	 * fields of that instance are unset unless later elements fill them.
	 */
	private String responseStatus;
	private ArrayList<Participant> participantList;
	/**
	 * Entries here come from DialOutParticipant elements and carry only a name in firstName, a SIP
	 * URI and a phone number.
	 */
	private ArrayList<Participant> dialOutParticipantList;
	private boolean isScreenShared;
	/**
	 * Filled from a Presenter element whose text is not exactly one character long.
	 */
	private String presenterId;
	
	public String getOrganizerId() {
		return organizerId;
	}
	public void setOrganizerId(String organizerId) {
		this.organizerId = organizerId;
	}
	public String getOrganizerFirstName() {
		return organizerFirstName;
	}
	public void setOrganizerFirstName(String organizerFirstName) {
		this.organizerFirstName = organizerFirstName;
	}
	public String getOrganizerLastName() {
		return organizerLastName;
	}
	public void setOrganizerLastName(String organizerLastName) {
		this.organizerLastName = organizerLastName;
	}
	public String getConfId() {
		return confId;
	}
	public void setConfId(String confId) {
		this.confId = confId;
	}
	public String getRecordingStatus() {
		return recordingStatus;
	}
	public void setRecordingStatus(String recordingStatus) {
		this.recordingStatus = recordingStatus;
	}
	public String getAdminPin() {
		return adminPin;
	}
	public void setAdminPin(String adminPin) {
		this.adminPin = adminPin;
	}
	public String getPartyPin() {
		return partyPin;
	}
	public void setPartyPin(String partyPin) {
		this.partyPin = partyPin;
	}
	public boolean getConfStatus() {
		return confStatus;
	}
	public void setConfStatus(boolean confStatus) {
		this.confStatus = confStatus;
	}
	public String getConfType() {
		return confType;
	}
	public void setConfType(String confType) {
		this.confType = confType;
	}
	public String getIsVideoConf() {
		return isVideoConf;
	}
	public void setIsVideoConf(String isVideoConf) {
		this.isVideoConf = isVideoConf;
	}
	public String getResponseStatus() {
		return responseStatus;
	}
	public void setResponseStatus(String responseStatus) {
		this.responseStatus = responseStatus;
	}
	
	public ArrayList<Participant> getParticipantList() {
		return participantList;
	}
	public void setParticipantList(ArrayList<Participant> participantList) {
		this.participantList = participantList;
	}	
	public ArrayList<Participant> getDialOutParticipantList() {
		return dialOutParticipantList;
	}
	public void setDialOutParticipantList(ArrayList<Participant> dialOutParticipantList) {
		this.dialOutParticipantList = dialOutParticipantList;
	}
	public boolean isScreenShared() {
		return isScreenShared;
	}
	public void setScreenShared(boolean isScreenShared) {
		this.isScreenShared = isScreenShared;
	}
	public String getPresenterId() {
		return presenterId;
	}
	public void setPresenterId(String presenterId) {
		this.presenterId = presenterId;
	}
	
}
