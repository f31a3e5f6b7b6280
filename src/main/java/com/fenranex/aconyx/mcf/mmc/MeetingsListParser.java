/*
 * SAX handler that builds a list of MyMeeting objects from a conference listing. A Conferences
 * element creates the list. Each Conference element starts a MyMeeting that its child elements
 * fill, and the meeting is appended when the Conference closes. The most recent DialNumber is
 * shared state: it is stamped onto every conference closed after it. A Recurrence block gathers
 * pattern, count, end date and dates, and is attached to the current meeting when it closes. An
 * ErrorDescription appends a MyMeeting that holds only the error text.
 */
package com.fenranex.aconyx.mcf.mmc;

import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mcf.logger.LogAdapter;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MeetingsListParser extends DefaultHandler{

    private ArrayList<MyMeeting> meetingList;
    /**
     * One buffer serves every text element. Each tracked start tag replaces it, and characters
     * appends while it is non-null.
     */
    private StringBuilder tmpVal;
    /**
     * The conference being filled. It is set back to null when a Conference closes, so child
     * handlers guarded by a null check ignore fields that appear outside a conference.
     */
    private MyMeeting myMeetings;
    /**
     * Never reset per conference: a DialNumber read once applies to every conference closed after
     * it, until another DialNumber replaces it.
     */
    private String dialNumber;
    private ArrayList<String> inviteeList;
    private ArrayList<String> umcParticipantsList;
    /**
     * While non-null, EndDate is read as the recurrence end instead of the meeting end time.
     */
    private Recurrence recurrence;
    /**
     * Dates of the current recurrence, created only when Dates appears inside a Recurrence.
     */
    private ArrayList<String> recurringDateList;



    /**
     * The list is null until a Conferences or ErrorDescription element is seen.
     */
    public ArrayList<MyMeeting> getResponse() {
        return this.meetingList;
    }



    @Override
    public void startElement(final String uri, final String localName, final String qName,
            final Attributes attributes) throws SAXException {
        // The checks are separate ifs rather than an else chain, and each name is compared
        // ignoring case, so each tag matches exactly one branch.
        if (qName.equalsIgnoreCase("Conferences")) {
            this.meetingList = new ArrayList<MyMeeting>();
        }
        if (qName.equalsIgnoreCase("DialNumber")) {
            this.tmpVal = new StringBuilder();
        }
        if (qName.equalsIgnoreCase("Conference")) {
            this.myMeetings = new MyMeeting();
        }
        if (qName.equalsIgnoreCase("ConfId")) {
            this.tmpVal = new StringBuilder();
        }
        if (qName.equalsIgnoreCase("ConfTitle")) {
            this.tmpVal = new StringBuilder();
        }
        if (qName.equalsIgnoreCase("ConfAgenda")) {
            this.tmpVal = new StringBuilder();
        }
        if (qName.equalsIgnoreCase("StartDate")) {
            this.tmpVal = new StringBuilder();
        }
        if (qName.equalsIgnoreCase("EndDate")) {
            this.tmpVal = new StringBuilder();
        }
        if (qName.equalsIgnoreCase("AdminFirstName")) {
            this.tmpVal = new StringBuilder();
        }
        if (qName.equalsIgnoreCase("AdminLastName")) {
            this.tmpVal = new StringBuilder();
        }
        if (qName.equalsIgnoreCase("ConfType")) {
            this.tmpVal = new StringBuilder();
        }
        if (qName.equalsIgnoreCase("ConfControl")) {
            this.tmpVal = new StringBuilder();
        }
        if (qName.equalsIgnoreCase("AdminPin")) {
            this.tmpVal = new StringBuilder();
        }
        if (qName.equalsIgnoreCase("PartyPin")) {
            this.tmpVal = new StringBuilder();
        }
        if (qName.equalsIgnoreCase("Invitees")) {
            this.inviteeList = new ArrayList<String>();
        }
        if (qName.equalsIgnoreCase("Invitee")) {
            this.tmpVal = new StringBuilder();
        }
        if (qName.equalsIgnoreCase("UMCParticipants")) {
            this.umcParticipantsList = new ArrayList<String>();
        }
        if (qName.equalsIgnoreCase("UMCParticipant")) {
            this.tmpVal = new StringBuilder();
        }
        if (qName.equalsIgnoreCase("UserPersenceAs")) {
            this.tmpVal = new StringBuilder();
        }
        if (qName.equalsIgnoreCase("ConfStatus")) {
            this.tmpVal = new StringBuilder();
        }
        if (qName.equalsIgnoreCase("ErrorDescription")) {
            this.tmpVal = new StringBuilder();
        }
        if (qName.equalsIgnoreCase("Alert")) {
            this.tmpVal = new StringBuilder();
        }
        if (qName.equalsIgnoreCase("MeetNowFlag")) {
            this.tmpVal = new StringBuilder();
        }
        if (qName.equalsIgnoreCase("Recurrence")) {
            this.recurrence = new Recurrence();
        }
        if (qName.equalsIgnoreCase("Pattern")) {
            this.tmpVal = new StringBuilder();
        }
        if (qName.equalsIgnoreCase("OccurrenceCount")) {
            this.tmpVal = new StringBuilder();
        }
        // A Dates element outside a Recurrence starts no list, so its Date children are not
        // collected.
        if (qName.equalsIgnoreCase("Dates") && this.recurrence != null) {
            this.recurringDateList = new ArrayList<String>();
        }
        if (qName.equalsIgnoreCase("Date")) {
            this.tmpVal = new StringBuilder();
        }
    }


    @Override
    public void endElement(final String uri, final String localName, final String qName)
            throws SAXException {
        if (qName.equalsIgnoreCase("DialNumber")) {
            this.dialNumber = this.tmpVal.toString();
        }
        // On close, the meeting gets the latest DialNumber, is appended, and is cleared so that
        // fields after it are ignored until the next Conference starts.
        if (qName.equalsIgnoreCase("Conference")) {
            // set dial number and add it to the list
            this.myMeetings.setAccessNumber(this.dialNumber);
            this.meetingList.add(this.myMeetings);
            this.myMeetings = null;
        }
        if (qName.equalsIgnoreCase("ConfId") && this.myMeetings != null) {
            this.myMeetings.setConferenceId(this.tmpVal.toString());
        }
        if (qName.equalsIgnoreCase("ConfTitle") && this.myMeetings != null) {
            this.myMeetings.setTitle(this.tmpVal.toString());
        }
        if (qName.equalsIgnoreCase("ConfAgenda") && this.myMeetings != null) {
            this.myMeetings.setAgenda(this.tmpVal.toString());
        }
        if (qName.equalsIgnoreCase("StartDate") && this.myMeetings != null) {
            // convert to millis
            this.myMeetings.setStartTime(
                    MCUtil.convertDateStringToMillis(this.tmpVal.toString()));
        }
        if (qName.equalsIgnoreCase("EndDate") && this.myMeetings != null) {
            // Inside a Recurrence, the EndDate text is kept raw as the recurrence end, and the
            // meeting's endTime stays at its default of 0.
            if(this.recurrence == null){
                // convert to millis
                this.myMeetings.setEndTime(MCUtil.convertDateStringToMillis(this.tmpVal.toString()));
            }else{
                this.recurrence.setRecurringEndDate(this.tmpVal.toString());
            }
        }
        if (qName.equalsIgnoreCase("AdminFirstName") && this.myMeetings != null) {
            this.myMeetings.setOrganizerFirstName(this.tmpVal.toString());
        }
        if (qName.equalsIgnoreCase("AdminLastName") && this.myMeetings != null) {
            this.myMeetings.setOrganizerLastName(this.tmpVal.toString());
        }
        if (qName.equalsIgnoreCase("ConfType") && this.myMeetings != null) {
            this.myMeetings.setConferenceType(this.tmpVal.toString());
        }
        if (qName.equalsIgnoreCase("ConfControl") && this.myMeetings != null) {
            this.myMeetings.setConfControl(this.tmpVal.toString());
        }
        if (qName.equalsIgnoreCase("AdminPin") && this.myMeetings != null) {
            this.myMeetings.setAdminPin(this.tmpVal.toString());
        }
        if (qName.equalsIgnoreCase("PartyPin") && this.myMeetings != null) {
            this.myMeetings.setPartyPin(this.tmpVal.toString());
        }
        if (qName.equalsIgnoreCase("Invitees") && this.myMeetings != null) {
            // The list is handed over by reference. Each Invitees start creates a new list, so two
            // conferences do not share one.
            this.myMeetings.setInvitees(this.inviteeList);
        }
        if (qName.equalsIgnoreCase("Invitee") && this.inviteeList != null) {
            this.inviteeList.add(this.tmpVal.toString());
        }
        if (qName.equalsIgnoreCase("UMCParticipants") && this.myMeetings != null) {
            this.myMeetings.setUmcParticipants(this.umcParticipantsList);
        }
        if (qName.equalsIgnoreCase("UMCParticipant") && this.umcParticipantsList != null) {
            this.umcParticipantsList.add(this.tmpVal.toString());
        }
        if (qName.equalsIgnoreCase("UserPersenceAs") && this.myMeetings != null) {
            // Only the text "admin", in any letter case, gives true; any other value, including
            // empty, gives false.
            final boolean adminMeeting = this.tmpVal.toString().equalsIgnoreCase("admin");
            this.myMeetings.setAdminMeeting(adminMeeting);
        }
        if (qName.equalsIgnoreCase("ConfStatus") && this.myMeetings != null) {
            // Integer.valueOf throws NumberFormatException on empty or non-numeric text. Unlike
            // Alert, nothing here catches it, so it ends the parse.
            this.myMeetings.setStatus(Integer.valueOf(this.tmpVal.toString()));
        }
        if (qName.equalsIgnoreCase("ErrorDescription")) {
            // set it, add it to the list
            this.myMeetings = new MyMeeting();
            this.myMeetings.setResponseStatus(this.tmpVal.toString());
            if (this.meetingList == null) {
                this.meetingList = new ArrayList<MyMeeting>();
            }
            meetingList.add(this.myMeetings);
        }
        if (qName.equalsIgnoreCase("Alert") && this.myMeetings != null) {
            try {
                // Non-numeric text, such as empty text, falls back to an alert time of 5, and the
                // exception is traced rather than rethrown.
                this.myMeetings.setAlertTime(Integer.valueOf(this.tmpVal.toString()));
            } catch (final NumberFormatException e) {
                // Send Default 5 min alert time in case of exception
                this.myMeetings.setAlertTime(5);
                LogAdapter.trace("Could not parse Meeting attachment", e);
            }

        }
        if (qName.equalsIgnoreCase("MeetNowFlag") && this.myMeetings != null) {
            // As with ConfStatus, non-numeric text throws out of the parse.
            this.myMeetings.setMeetingFlag(Integer.valueOf(this.tmpVal.toString()));
        }

        if(qName.equalsIgnoreCase("Pattern") && this.recurrence != null){
            this.recurrence.setRepeatIntervalPattern(this.tmpVal.toString());
        }

        if(qName.equalsIgnoreCase("OccurrenceCount") && this.recurrence != null){
            this.recurrence.setRecurringOcurrence(Integer.valueOf(this.tmpVal.toString()));
        }
        
        

        // Dates closes before its enclosing Recurrence, so the date list is already attached.
        // Clearing recurrence here makes later EndDate elements set the meeting end time again.
        if(qName.equalsIgnoreCase("Recurrence") && this.myMeetings != null){
            this.myMeetings.setRecurrence(this.recurrence);
            this.recurrence = null;
        }

        if(qName.equalsIgnoreCase("Dates") && this.myMeetings != null && this.recurrence != null){
            this.recurrence.setRecurringDateList(recurringDateList);

        }

        // recurringDateList is not cleared when a Recurrence ends. It stays the target until a
        // later Dates inside a Recurrence replaces it.
        if(qName.equalsIgnoreCase("Date") && this.recurringDateList != null){
            this.recurringDateList.add(this.tmpVal.toString());
        }


    }


    @Override
    public void characters(final char[] ch, final int start, final int length)
            throws SAXException {

        if (this.tmpVal != null) {
            // Chunks are appended, because SAX may split one text node across several calls.
            for (int i = start; i < start + length; i++) {
                this.tmpVal.append(ch[i]);
            }

        }

    }





}
