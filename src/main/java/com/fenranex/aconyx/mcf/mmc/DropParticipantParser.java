package com.fenranex.aconyx.mcf.mmc;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a ConferenceDetails for a drop-participant response. The
 * DroppedParticipant start tag creates the details object and one Participant; the ParticipantName
 * start tag creates the list and its end tag sets the participant's id; the DroppedParticipant end
 * tag then adds that participant to the list and attaches the list. A normal reply therefore
 * yields a conference id and a one-entry participant list, and an ErrorDescription replaces the
 * result with a fresh object carrying the error text.
 */
public class DropParticipantParser extends DefaultHandler{

	private ConferenceDetails conferenceDetails;
	private StringBuilder tmpVal;
	private Participant participant;
	private ArrayList<Participant> participantList;
	
	private static final String DROPPED_PARTICIPANT = "DroppedParticipant";
	private static final String CONFERENCE_ID = "ConfId";
	private static final String PARTICIPANT_NAME = "ParticipantName";
	private static final String ERROR_DESCRIPTION="ErrorDescription";
	
	
	public DropParticipantParser() {
		
	}
	public ConferenceDetails getDropParticipantResponse() {
		return conferenceDetails;
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attrs) throws SAXException {
		if (qName.equalsIgnoreCase(DROPPED_PARTICIPANT)) {
			conferenceDetails = new ConferenceDetails();
			participant = new Participant();
		}
		if (qName.equalsIgnoreCase(CONFERENCE_ID)) {
			tmpVal = new StringBuilder();
		}
		if (qName.equalsIgnoreCase(PARTICIPANT_NAME)) {
			tmpVal = new StringBuilder();
			// The list exists only once a ParticipantName tag is seen; without one it stays null,
			// and the details object is given a null participant list.
			participantList = new ArrayList<Participant>();
		}
		if (qName.equalsIgnoreCase(ERROR_DESCRIPTION)) {
			tmpVal = new StringBuilder();
		}

	}

	@Override
	public void endElement(String s, String s1, String element)
			throws SAXException {
		if (element.equalsIgnoreCase(CONFERENCE_ID)) {
			if(conferenceDetails!=null)
			conferenceDetails.setConfId(tmpVal.toString());
		}

		if (element.equalsIgnoreCase(PARTICIPANT_NAME)) {
			if(participant!=null)
			participant.setParticipantId(tmpVal.toString());
		}
		
		// Relies on order: the participant's id was already set at the ParticipantName end tag,
		// which comes before this end tag.
		if(element.equalsIgnoreCase(DROPPED_PARTICIPANT)){
			if(participantList!=null)
			participantList.add(participant);
			if(conferenceDetails!=null)
			conferenceDetails.setParticipantList(participantList);
		}
		if (element.equalsIgnoreCase(ERROR_DESCRIPTION)) {
			// Replaces the result outright, so the conference id and participant list parsed
			// before the error are lost.
			conferenceDetails = new ConferenceDetails();
			conferenceDetails.setResponseStatus(tmpVal.toString());
			
		}
}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (tmpVal != null) {

			for (int i = start; i < start + length; i++) {
				tmpVal.append(ch[i]);
			}
		}
	}
}
