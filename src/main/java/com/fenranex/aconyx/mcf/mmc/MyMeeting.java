/*
 * Mutable data holder for one meeting, filled field by field by the SAX parsers in this package or
 * set all at once through the two convenience constructors. It holds no logic beyond getters and
 * setters. Three separate int fields carry different status-like values: status from ConfStatus,
 * confResponseStatus behind getMeetingStatus, and meetingFlag from MeetNowFlag. The text
 * responseStatus instead holds an ErrorDescription message, so a parser can return an error as a
 * MyMeeting.
 */
package com.fenranex.aconyx.mcf.mmc;

import java.util.ArrayList;

public class MyMeeting {

	private String organizerFirstName;
	private String organizerLastName ;
	private String confControl;
	private String patientId;
	/**
	 * Set by MeetingsListParser to true only when UserPersenceAs reads "admin", ignoring case.
	 */
	private boolean isAdminMeeting;
	private int meetingFlag;
	private String title;
	private String agenda;
	/**
	 * Milliseconds, as produced by MCUtil.convertDateStringToMillis in MeetingsListParser.
	 */
	private long startTime;
	/**
	 * Stays 0 when the EndDate was read inside a Recurrence, because that value goes to the
	 * recurrence instead.
	 */
	private long endTime;
	/**
	 * Filled from Alert; MeetingsListParser stores 5 when that text is not a number.
	 */
	private int alertTime;
	/**
	 * Stored and returned by reference, so changes through the getter's list change this meeting.
	 */
	private ArrayList<String> invitees;
	private ArrayList<String> umcParticipants;
	/**
	 * Backs getMeetingStatus and setMeetingStatus. It is separate from status, which ConfStatus
	 * sets.
	 */
	private int confResponseStatus;
	/**
	 * @return the meetingFlag
	 */
	public int getMeetingFlag() {
		return meetingFlag;
	}
	/**
	 * @param meetingFlag the meetingFlag to set
	 */
	public void setMeetingFlag(final int meetingFlag) {
		this.meetingFlag = meetingFlag;
	}
	/**
	 * Integer value of ConfStatus in MeetingsListParser.
	 */
	private int status;
	private Recurrence recurrence;

	private String conferenceId;
	private String conferenceType;
	private String accessNumber;
	private String adminPin;
	private String partyPin;

	/**
	 * Error text from an ErrorDescription element. Parsers set it on a MyMeeting that otherwise
	 * has only default fields.
	 */
	private String responseStatus;
	/**
	 * Set only through the constructors or setMeetingType; it is separate from meetingFlag.
	 */
	private int meetingTypeFlag;


	/**
	 * All fields keep their defaults (null, 0, false). The parsers use this constructor and then
	 * call setters.
	 */
	public MyMeeting() {

	}

	/**
	 * Leaves every other field at its default, including startTime and endTime at 0.
	 */
	public MyMeeting(final int meetingTypeFlag, final String accessNumber, final String conferenceId,
			final String adminPin, final String partyPin) {
		this.meetingTypeFlag = meetingTypeFlag;
		this.accessNumber = accessNumber;
		this.conferenceId = conferenceId;
		this.adminPin = adminPin;
		this.partyPin = partyPin;

	}

	public MyMeeting(final int meetingTypeFlag, final String accessNumber, final String conferenceId, final String adminPin, final String partyPin,
			final long startTime, final long endTime, final String conferenceType) {
		this.meetingTypeFlag = meetingTypeFlag;
		this.accessNumber = accessNumber;
		this.conferenceId = conferenceId;
		this.adminPin = adminPin;
		this.partyPin = partyPin;
		this.startTime = startTime;
		this.endTime = endTime;
		this.conferenceType = conferenceType;



	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}
	public String getAgenda() {
		return this.agenda;
	}
	public void setAgenda(final String agenda) {
		this.agenda = agenda;
	}
	public long getStartTime() {
		return this.startTime;
	}
	public void setStartTime(final long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return this.endTime;
	}
	public void setEndTime(final long endTime) {
		this.endTime = endTime;
	}
	public String getOrganizerFirstname() {
		return this.organizerFirstName;
	}
	public void setOrganizerFirstName(final String organizerFirstName) {
		this.organizerFirstName = organizerFirstName;
	}
	public String getOrganizerLastName() {
		return this.organizerLastName;
	}
	public void setOrganizerLastName(final String organizerLastName) {
		this.organizerLastName = organizerLastName;
	}
	public String getPatientId() {
		return this.patientId;
	}
	public void setPatientId(final String patientId) {
		this.patientId = patientId;
	}



	public int getAlertTime() {
		return this.alertTime;
	}
	public void setAlertTime(final int alertTime) {
		this.alertTime = alertTime;
	}
	/**
	 * Returns confResponseStatus, not the status field that getStatus returns.
	 */
	public int getMeetingStatus() {
		return this.confResponseStatus;
	}
	public void setMeetingStatus(final int confResponseStatus) {
		this.confResponseStatus = confResponseStatus;
	}
	public ArrayList<String> getInvitees() {
		return this.invitees;
	}
	public void setInvitees(final ArrayList<String> invitees) {
		this.invitees = invitees;
	}

	public ArrayList<String> getUmcParticipants() {
		return umcParticipants;
	}
	public void setUmcParticipants(final ArrayList<String> umcParticipants) {
		this.umcParticipants = umcParticipants;
	}


	public String getConferenceId() {
		return this.conferenceId;
	}

	public void setConferenceId(final String conferenceId) {
		this.conferenceId = conferenceId;
	}
	public String getConferenceType() {
		return this.conferenceType;
	}
	public void setConferenceType(final String conferenceType) {
		this.conferenceType = conferenceType;
	}
	public String getAccessNumber() {
		return this.accessNumber;
	}

	public void setAccessNumber(final String accessNumber) {
		this.accessNumber = accessNumber;
	}

	public String getAdminPin() {
		return this.adminPin;
	}

	public void setAdminPin(final String adminPin) {
		this.adminPin = adminPin;
	}
	public String getPartyPin() {
		return this.partyPin;
	}
	public void setPartyPin(final String partyPin) {
		this.partyPin = partyPin;
	}
	public String getResponseStatus() {
		return this.responseStatus;
	}

	public void setResponseStatus(final String responseStatus) {
		this.responseStatus = responseStatus;
	}


	/**
	 * Returns meetingTypeFlag, not meetingFlag.
	 */
	public int getMeetingType() {
		return this.meetingTypeFlag;
	}

	public void setMeetingType(final int meetingTypeFlag) {
		this.meetingTypeFlag = meetingTypeFlag;
	}

	public String getConfControl() {
		return this.confControl;
	}

	public void setConfControl(final String confControl) {
		this.confControl = confControl;
	}

	public boolean isAdminMeeting() {
		return this.isAdminMeeting;
	}

	public void setAdminMeeting(final boolean isAdminMeeting) {
		this.isAdminMeeting = isAdminMeeting;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(final int status) {
		this.status = status;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return this.status;
	}

	/**
	 * @return the recurrence
	 */
	public Recurrence getRecurrence() {
		return this.recurrence;
	}

	/**
	 * @param recurrence the recurrence to set
	 */
	public void setRecurrence(final Recurrence recurrence) {
		this.recurrence = recurrence;
	}
}
