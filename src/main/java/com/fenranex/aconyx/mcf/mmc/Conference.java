package com.fenranex.aconyx.mcf.mmc;

import java.util.ArrayList;

/**
 * A meeting as given to the MCFMeetings facade to create, schedule, list or reschedule.
 * Dates and times are the MMC server's text forms; alertTime is in minutes.
 */
public class Conference {

    private String conferenceId;
    private String meetingTitle;
    private String meetingAgenda;
    private String confType;
    private String confControl;
    private String startDate;
    private String startTime;
    private String endDate;
    private String endTime;
    private String startDateTime;
    private String endDateTime;
    private String timeZone;
    private int alertTime;
    private ArrayList<String> invitees;
    private ArrayList<String> umcInvitees;
    private Recurrence recurrence;

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getMeetingTitle() {
        return meetingTitle;
    }

    public void setMeetingTitle(String meetingTitle) {
        this.meetingTitle = meetingTitle;
    }

    public String getMeetingAgenda() {
        return meetingAgenda;
    }

    public void setMeetingAgenda(String meetingAgenda) {
        this.meetingAgenda = meetingAgenda;
    }

    public String getConfType() {
        return confType;
    }

    public void setConfType(String confType) {
        this.confType = confType;
    }

    public String getConfControl() {
        return confControl;
    }

    public void setConfControl(String confControl) {
        this.confControl = confControl;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public int getAlertTime() {
        return alertTime;
    }

    public void setAlertTime(int alertTime) {
        this.alertTime = alertTime;
    }

    public ArrayList<String> getInvitees() {
        return invitees;
    }

    public void setInvitees(ArrayList<String> invitees) {
        this.invitees = invitees;
    }

    public ArrayList<String> getUmcInvitees() {
        return umcInvitees;
    }

    public void setUmcInvitees(ArrayList<String> umcInvitees) {
        this.umcInvitees = umcInvitees;
    }

    public Recurrence getRecurrence() {
        return recurrence;
    }

    public void setRecurrence(Recurrence recurrence) {
        this.recurrence = recurrence;
    }
}
