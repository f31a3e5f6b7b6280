/*
 * SAX handler that turns a ListenParticipant response into ConferenceDetails holding the
 * conference id and a list of participants with their listen states. The ListenParticipant start
 * tag creates the details object and one Participant; ParticipantName and StateValue text fill
 * that participant, and the ListenParticipant end tag adds it to the list and attaches the list.
 * An ErrorDescription element replaces the details with a fresh object that carries only the error
 * text. For example, ConfId 12 with ParticipantName a and StateValue on yields details with id 12
 * and one participant a whose listen state is on.
 */
package com.fenranex.aconyx.mcf.mmc;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ListenParticipant Parser
 */
public class ListenParticipantParser extends DefaultHandler {

	private StringBuilder tmpVal;
	private ConferenceDetails conferenceDetails;
	/**
	 * Only one Participant exists per ListenParticipant element, so the list receives a single
	 * entry.
	 */
	private Participant participant;
	private ArrayList<Participant> participantsList;
	public ConferenceDetails getListenParticipantResponse()
	{
		return conferenceDetails;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equalsIgnoreCase("ListenParticipant")) {
			conferenceDetails = new ConferenceDetails();
			participant=new Participant();

		}
		if (qName.equalsIgnoreCase("ConfId")) {
			tmpVal = new StringBuilder();
		}
		// A new list is created at each ParticipantName start; a response without that element
		// leaves the list null, so no participant is added and a null list is attached.
		if (qName.equalsIgnoreCase("ParticipantName")) {
			tmpVal = new StringBuilder();	
			participantsList = new ArrayList<>();

		}
		if (qName.equalsIgnoreCase("StateValue")) {
			tmpVal = new StringBuilder();			
		} 
		if (qName.equalsIgnoreCase("ErrorDescription")) {
			tmpVal = new StringBuilder();			
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equalsIgnoreCase("ConfId")) {
			if(conferenceDetails!=null)
				conferenceDetails.setConfId(tmpVal.toString());
		} else if (qName.equalsIgnoreCase("ParticipantName")) {

			if(participant!=null)
				participant.setParticipantId(tmpVal.toString());	


		}else if (qName.equalsIgnoreCase("StateValue")) {
			if(participant!=null)
				participant.setListenState(tmpVal.toString());
		
		}else if (qName.equalsIgnoreCase("ListenParticipant")) {
			// The participant is added only once the enclosing ListenParticipant closes, after its
			// name and state have been filled.
			if(participantsList!=null){
				participantsList.add(participant);
			}
			if(conferenceDetails!=null){
				conferenceDetails.setParticipantList(participantsList);
			}

		}else if (qName.equalsIgnoreCase("ErrorDescription")) {
			// Discards any conference id or participants gathered so far; the result then holds
			// only the response status.
			conferenceDetails=new ConferenceDetails();
			conferenceDetails.setResponseStatus(tmpVal.toString());
		}
	}

	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		if (tmpVal != null) {
			for (int i = start; i < start + length; i++) {
				tmpVal.append(ch[i]);
			}
		}
	}

}
