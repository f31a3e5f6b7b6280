/*
 * Turns SAX events of a speak-participant response into a ConferenceDetails with a conference id
 * and a participant list. A SpeakParticipant start tag creates new details and a new Participant.
 * ParticipantName and StateValue fill that participant, and the SpeakParticipant end tag adds it
 * to the list and attaches the list. getSpeakParticipantResponse returns null until
 * SpeakParticipant or ErrorDescription has been seen.
 */
package com.fenranex.aconyx.mcf.mmc;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SpeakParticipantParser extends DefaultHandler {
  
  private Participant participant;
  private StringBuilder tmpVal;
  private ConferenceDetails conferenceDetails;
  /**
   * Package-private and created only at a ParticipantName start tag, so it stays null until one is
   * seen.
   */
  ArrayList<Participant> participantList;
  
  public ConferenceDetails getSpeakParticipantResponse() {
    return conferenceDetails;
    
  }
  
  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes)
          throws SAXException {
    if (qName.equalsIgnoreCase("SpeakParticipant")) {
      conferenceDetails = new ConferenceDetails();
      participant = new Participant();
    }
    if (qName.equalsIgnoreCase("ConfId")) {
      tmpVal = new StringBuilder();
    }
    if (qName.equalsIgnoreCase("ParticipantName")) {
      tmpVal = new StringBuilder();
      // A new list is made at each ParticipantName start, so earlier entries are dropped whenever
      // another name begins.
      participantList = new ArrayList<Participant>();
    }
    if (qName.equalsIgnoreCase("StateValue")) {
      tmpVal = new StringBuilder();
    }
    
    if (qName.equalsIgnoreCase("ErrorDescription")) {
      tmpVal = new StringBuilder();
    }
  }
  
  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    if (qName.equalsIgnoreCase("ConfId") && conferenceDetails != null)
      conferenceDetails.setConfId(tmpVal.toString());
    if (qName.equalsIgnoreCase("ParticipantName") && participant != null)
      participant.setParticipantId(tmpVal.toString());
    if (qName.equalsIgnoreCase("StateValue") && participant != null)
      participant.setSpeakState(tmpVal.toString());
    if (qName.equalsIgnoreCase("SpeakParticipant")) {
      if (participantList != null)
        participantList.add(participant);
      if (conferenceDetails != null)
        conferenceDetails.setParticipantList(participantList);
    }
    if (qName.equalsIgnoreCase("ErrorDescription")) {
      // Replaces the details built so far, leaving only the error text.
      conferenceDetails = new ConferenceDetails();
      conferenceDetails.setResponseStatus(tmpVal.toString());
    }
    
  }
  
  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    if (tmpVal != null) {
      for (int i = start; i < start + length; i++) {
        tmpVal.append(ch[i]);
      }
    }
  }
}
