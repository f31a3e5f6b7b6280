/*
 * Plain mutable holder for one conference participant's identity, contact details, conference
 * credentials and audio states, with no validation; strings start null and the presenter flag
 * starts false.
 */
package com.fenranex.aconyx.mcf.mmc;

public class Participant {

	private String firstName;
	private String lastName;
	private String sipUri;
	private String phNumber;
	/**
	 * SpeakParticipantParser stores the ParticipantName element text here, not in the name fields.
	 */
	private String participantId;
	private String responseStatus;

	private boolean isPresenter;
	private String confId;
	private String confPin;
	private String loginDevice;
	/**
	 * SpeakParticipantParser fills this from the StateValue element text and keeps it as received.
	 */
	private String speakState;
	private String listenState;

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

	public String getParticipantId() {
		return participantId;
	}

	public void setParticipantId(String participantId) {
		this.participantId = participantId;
	}

	public String getSpeakState() {
		return speakState;
	}

	public void setSpeakState(String speakState) {
		this.speakState = speakState;
	}

	public String getListenState() {
		return listenState;
	}

	public void setListenState(String listenState) {
		this.listenState = listenState;
	}

	public String getSipUri() {
		return sipUri;
	}

	public void setSipUri(String sipUri) {
		this.sipUri = sipUri;
	}

	public String getPhNumber() {
		return phNumber;
	}

	public void setPhNumber(String phNumber) {
		this.phNumber = phNumber;
	}

	public String getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(String responseStatus) {
		this.responseStatus = responseStatus;
	}

	public String getConfId() {
		return confId;
	}

	public void setConfId(String confId) {
		this.confId = confId;
	}

	public String getConfPin() {
		return confPin;
	}

	public void setConfPin(String confPin) {
		this.confPin = confPin;
	}

	public String getLoginDevice() {
		return loginDevice;
	}

	public void setLoginDevice(String loginDevice) {
		this.loginDevice = loginDevice;
	}

	public boolean isPresenter() {
		return isPresenter;
	}

	/**
	 * The boolean field starts with "is", so its accessors are isPresenter and setPresenter,
	 * following the JavaBeans convention for booleans.
	 */
	public void setPresenter(boolean isPresenter) {
		this.isPresenter = isPresenter;
	}

}
