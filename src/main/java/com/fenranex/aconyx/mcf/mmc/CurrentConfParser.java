package com.fenranex.aconyx.mcf.mmc;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one ConferenceDetails from a conference-details response. startElement
 * creates the objects a section needs (the details object on the root tag, a list on Participants
 * or DialOutParticipants, a Participant on each entry) and gives each recognized leaf element a
 * new shared text buffer; characters appends into that buffer; endElement copies the buffer into
 * whichever object is current and attaches finished entries and lists. Tag names match
 * case-insensitively, and getResponse is meant to be read after the parse ends.
 */
public class CurrentConfParser extends DefaultHandler {

	private ConferenceDetails conferenceDetails;
	/**
	 * Recreated with each root tag and given the current details object at every Conference end
	 * tag; getResponse exposes only conferenceDetails, not this list.
	 */
	private ArrayList<ConferenceDetails> conferenceDetailsList;
	/**
	 * One buffer shared by all leaf elements; because each recognized start tag replaces it, an
	 * end handler sees only the text since its own start tag as long as leaf elements do not nest.
	 */
	private StringBuilder tmpVal;
	/**
	 * The participant currently being filled, live between a Participant start and end tag and
	 * reset to null after it is added.
	 */
	private Participant participant;
	private ArrayList<Participant> participantList;
	/**
	 * Unlike participant, this is not cleared after it is added, so it stays the last dial-out
	 * entry until the next DialOutParticipant start tag.
	 */
	private Participant dialoutParticipant;
	private ArrayList<Participant> dialoutParticipantList;

	/**
	 * All tag names below are compared with equalsIgnoreCase, so "confid" or "CONFID" also match.
	 */
	private static final String CONFERENCE_DETAILS_RESPONSE = "ConferenceDetailsResponse";
	private static final String CONFERENCE = "Conference";
	private static final String ORGANIZER = "Organizer";
	private static final String ORGNIZER_FIRST_NAME = "OrganizerFirstName";
	private static final String ORGNIZER_LAST_NAME = "OrganizerLastName";
	private static final String CONFERENCE_ID = "ConfId";
	private static final String RECORDING_STATUS = "RecordingStatus";
	private static final String ADMIN_PIN = "AdminPin";
	private static final String PARTY_PIN = "PartyPin";
	private static final String CONFERENCE_STATUS = "ConfStatus";
	private static final String CONFERENCE_TYPE = "ConfType";
	private static final String PARTICIPANTS = "Participants";
	private static final String PARTICIPANT = "Participant";
	private static final String NAME = "Name";
	private static final String FIRST_NAME = "FirstName";
	private static final String LAST_NAME = "LastName";
	private static final String SPEAK_STATE = "SpeakState";
	private static final String LISTEN_STATE = "ListenState";
	private static final String DEVICE = "Device";
	private static final String PRESENTER = "Presenter";
	private static final String DIAL_OUT_PARTICIPANTS = "DialOutParticipants";
	private static final String DIALOUT_PARTICIPANT = "DialOutParticipant";
	private static final String PARTICIPANT_NAME = "ParticipantName";
	private static final String SIP_URIS = "SipUriName";
	private static final String PH_NUMBER = "PhoneNumber";
	private static final String VIDEO_CONF="VideoConf";
	private static final String SCREEN_SHARED="ScreenShared";
	private static final String PRESENTER_DISPLAY_NAME="PresenterDisplayName";
	private static final String SCREENSHARED_SESSION_ID="ScreenshareSessionId";
	private static final String ERROR_DESCRIPTION="ErrorDescription";
	

	/**
	 * Null when the document had neither the root tag nor an ErrorDescription element.
	 */
	public ConferenceDetails getResponse() {
		return conferenceDetails;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attrs) throws SAXException {

		// Resets the details object and its list at the root tag, so reusing the handler for
		// another document starts these two fresh; the participant fields are only reset at their
		// own start tags.
		if (qName.equalsIgnoreCase(CONFERENCE_DETAILS_RESPONSE)) {
			conferenceDetails = new ConferenceDetails();
			conferenceDetailsList=new ArrayList<ConferenceDetails>();
		}
		
		if (qName.equalsIgnoreCase(ORGANIZER)) {
			tmpVal = new StringBuilder();
		}

		if (qName.equalsIgnoreCase(ORGNIZER_FIRST_NAME)) {
			tmpVal = new StringBuilder();
		}

		if (qName.equalsIgnoreCase(ORGNIZER_LAST_NAME)) {
			tmpVal = new StringBuilder();
		}

		if (qName.equalsIgnoreCase(CONFERENCE_ID)) {
			tmpVal = new StringBuilder();
		}

		if (qName.equalsIgnoreCase(RECORDING_STATUS)) {
			tmpVal = new StringBuilder();
		}

		if (qName.equalsIgnoreCase(ADMIN_PIN)) {
			tmpVal = new StringBuilder();
		}

		if (qName.equalsIgnoreCase(PARTY_PIN)) {
			tmpVal = new StringBuilder();
		}

		if (qName.equalsIgnoreCase(CONFERENCE_STATUS)) {
			tmpVal = new StringBuilder();

		}

		if (qName.equalsIgnoreCase(CONFERENCE_TYPE)) {
			tmpVal = new StringBuilder();

		}
		// The new list is attached to the details object only at the matching Participants end
		// tag.
		if (qName.equalsIgnoreCase(PARTICIPANTS)) {

			participantList = new ArrayList<Participant>();
		}

		if (qName.equalsIgnoreCase(PARTICIPANT)) {
			participant = new Participant();
		}

		// The Name text becomes the participant's id rather than a display name.
		if (qName.equalsIgnoreCase(NAME)) {
			tmpVal = new StringBuilder();
		}

		if (qName.equalsIgnoreCase(FIRST_NAME)) {
			tmpVal = new StringBuilder();
		}

		if (qName.equalsIgnoreCase(LAST_NAME)) {
			tmpVal = new StringBuilder();
		}

		if (qName.equalsIgnoreCase(SPEAK_STATE)) {
			tmpVal = new StringBuilder();
		}
		if (qName.equalsIgnoreCase(LISTEN_STATE)) {
			tmpVal = new StringBuilder();
		}

		if (qName.equalsIgnoreCase(DEVICE)) {
			tmpVal = new StringBuilder();
		}

		if (qName.equalsIgnoreCase(PRESENTER)) {
			tmpVal = new StringBuilder();
		}

		if (qName.equalsIgnoreCase(DIAL_OUT_PARTICIPANTS)) {

			dialoutParticipantList = new ArrayList<Participant>();
		}

		if (qName.equalsIgnoreCase(DIALOUT_PARTICIPANT)) {
			dialoutParticipant = new Participant();
		}

		if (qName.equalsIgnoreCase(PARTICIPANT_NAME)) {
			tmpVal = new StringBuilder();
		}

		if (qName.equalsIgnoreCase(SIP_URIS)) {
			tmpVal = new StringBuilder();
		}

		if (qName.equalsIgnoreCase(PH_NUMBER)) {
			tmpVal = new StringBuilder();
		}

		if (qName.equalsIgnoreCase(VIDEO_CONF)) {
			tmpVal = new StringBuilder();
		}
		if (qName.equalsIgnoreCase(SCREEN_SHARED)) {
			tmpVal = new StringBuilder();
		}
		if (qName.equalsIgnoreCase(PRESENTER_DISPLAY_NAME)) {
			tmpVal = new StringBuilder();
		}
		if (qName.equalsIgnoreCase(SCREENSHARED_SESSION_ID)) {
			tmpVal = new StringBuilder();
		}
		if (qName.equalsIgnoreCase(ERROR_DESCRIPTION)) {
			tmpVal = new StringBuilder();
		}
		
		
			
		

	}

	@Override
	public void endElement(String s, String s1, String element)
			throws SAXException {

		// The null check skips a Conference end tag seen before any root tag.
		if (element.equalsIgnoreCase(CONFERENCE)) {
			if (conferenceDetailsList != null) {
				conferenceDetailsList.add(conferenceDetails);
				
			}
		}
		
		if (element.equalsIgnoreCase(ORGANIZER)) {
			if (conferenceDetails != null) {
				conferenceDetails.setOrganizerId(tmpVal.toString());
			}
		}

		if (element.equalsIgnoreCase(ORGNIZER_FIRST_NAME)) {
			if (conferenceDetails != null) {
				conferenceDetails.setOrganizerFirstName(tmpVal.toString());
			}
		}

		if (element.equalsIgnoreCase(ORGNIZER_LAST_NAME)) {
			if (conferenceDetails != null) {
				conferenceDetails.setOrganizerLastName(tmpVal.toString());
			}
		}

		if (element.equalsIgnoreCase(CONFERENCE_ID)) {

			if (conferenceDetails != null) {
				conferenceDetails.setConfId(tmpVal.toString());
			}
		}

		if (element.equalsIgnoreCase(RECORDING_STATUS)) {

			if (conferenceDetails != null) {
				conferenceDetails.setRecordingStatus(tmpVal.toString());
			}
		}

		if (element.equalsIgnoreCase(ADMIN_PIN)) {

			if (conferenceDetails != null) {
				conferenceDetails.setAdminPin(tmpVal.toString());
			}
		}

		if (element.equalsIgnoreCase(PARTY_PIN)) {

			if (conferenceDetails != null) {
				conferenceDetails.setPartyPin(tmpVal.toString());
			}
		}

		if (element.equalsIgnoreCase(CONFERENCE_STATUS)) {

			if (conferenceDetails != null) {

				// Only a case-insensitive "true" yields true; any other text, including "1" or
				// "yes", yields false.
				conferenceDetails.setConfStatus(tmpVal.toString()
						.equalsIgnoreCase("true"));
			}
		}

		if (element.equalsIgnoreCase(CONFERENCE_TYPE)) {

			if (conferenceDetails != null) {
				conferenceDetails.setConfType(tmpVal.toString());
			}
		}

		// Attaches the whole list built since the Participants start tag; entries added later to
		// the same list would also appear.
		if (element.equalsIgnoreCase(PARTICIPANTS)) {
			if (participantList != null) {
				conferenceDetails.setParticipantList(participantList);
			}

		}

		if (element.equalsIgnoreCase(PARTICIPANT)) {
			if (participantList != null) {
				participantList.add(participant);
				// Nulling the participant matters for Presenter: once outside a participant, a
				// Presenter value always goes to the conference branch.
				participant = null;
			}

		}

		// Name, FirstName, LastName and the state elements only apply inside a Participant, where
		// participant is non-null.
		if (element.equalsIgnoreCase(NAME)) {
			if (participant != null) {
				participant.setParticipantId(tmpVal.toString());
			}

		}

		if (element.equalsIgnoreCase(FIRST_NAME)) {
			if (participant != null) {
				participant.setFirstName(tmpVal.toString());
			}
		}

		if (element.equalsIgnoreCase(LAST_NAME)) {
			if (participant != null) {
				participant.setLastName(tmpVal.toString());
			}

		}

		if (element.equalsIgnoreCase(SPEAK_STATE)) {
			if (participant != null) {
				participant.setSpeakState(tmpVal.toString());
			}
		}

		if (element.equalsIgnoreCase(LISTEN_STATE)) {
			if (participant != null) {
				participant.setListenState(tmpVal.toString());
			}

		}

		if (element.equalsIgnoreCase(DEVICE)) {
			if (participant != null) {
				participant.setLoginDevice(tmpVal.toString());
			}

		}

		if (element.equalsIgnoreCase(PRESENTER)) {

			// A single-character value is a participant's presenter flag, anything else the conference presenter id
			if (participant != null && tmpVal.toString().length() == 1) {
				// Inside a participant, "1" marks it as presenter and any other single character
				// such as "0" clears the flag; a value like "42" fails the length test and is
				// stored as the conference presenterId even inside a participant.
				participant.setPresenter(tmpVal.toString().equals("1"));
			} else if (conferenceDetails != null) {
				conferenceDetails.setPresenterId(tmpVal.toString());
			}
		}

		if (element.equalsIgnoreCase(DIAL_OUT_PARTICIPANTS)) {
			if (dialoutParticipantList != null) {
				conferenceDetails
						.setDialOutParticipantList(dialoutParticipantList);
			}

		}

		// The same object stays referenced after being added, so a dial-out field appearing after
		// this end tag would still change the entry just stored.
		if (element.equalsIgnoreCase(DIALOUT_PARTICIPANT)) {
			if (dialoutParticipantList != null) {
				dialoutParticipantList.add(dialoutParticipant);

			}
		}

		// The dial-out name goes into firstName; lastName and the id stay unset for dial-out
		// entries.
		if (element.equalsIgnoreCase(PARTICIPANT_NAME)) {
			if (dialoutParticipant != null) {
				dialoutParticipant.setFirstName(tmpVal.toString());
			}
		}

		if (element.equalsIgnoreCase(SIP_URIS)) {
			if (dialoutParticipant != null) {
				dialoutParticipant.setSipUri(tmpVal.toString());
			}

		}

		if (element.equalsIgnoreCase(PH_NUMBER)) {
			if (dialoutParticipant != null) {
				dialoutParticipant.setPhNumber(tmpVal.toString());
			}

		}
		if (element.equalsIgnoreCase(VIDEO_CONF)) {
			if(conferenceDetails!=null){
				conferenceDetails.setIsVideoConf(tmpVal.toString());
			}
		}
		
		if (element.equalsIgnoreCase(SCREEN_SHARED)) {
			if(conferenceDetails!=null){
				// Boolean.parseBoolean is case-insensitive: "True" gives true, while "yes", "1" or
				// empty text gives false.
				conferenceDetails.setScreenShared(Boolean.parseBoolean(tmpVal.toString()));
			}
		}
					
		// Discards everything parsed so far and starts a fresh details object holding only the
		// error text; elements that come after it still fill this new object.
		if (element.equalsIgnoreCase(ERROR_DESCRIPTION)) {
			conferenceDetails = new ConferenceDetails();
			conferenceDetails.setResponseStatus(tmpVal.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text seen before the first recognized leaf tag is ignored because the buffer is still
		// null.
		if (tmpVal != null) {

			for (int i = start; i < start + length; i++) {
				tmpVal.append(ch[i]);
			}
		}
	}
}
