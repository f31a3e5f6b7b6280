/*
 * SAX handler that reads a PartyAuthenticationResponse into a MyMeeting holding the dial number,
 * title, conference type and error description. The PartyAuthenticationResponse start tag creates
 * the MyMeeting, the four text elements each open a fresh buffer, and endElement moves buffer text
 * into the MyMeeting. The dial number is held in its own field and copied only when the response
 * element closes, so it may appear anywhere inside the response.
 */
package com.fenranex.aconyx.mcf.mmc;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * JoinConference Parser
 */
public class JoinConferenceParser extends DefaultHandler{

	private StringBuilder tmpVal;
	private String dialNumber;
	/**
	 * Stays null until a PartyAuthenticationResponse element starts, so getResponse returns null
	 * for a document without one.
	 */
	private MyMeeting myMeetings;

	public MyMeeting getResponse(){
		return myMeetings;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if(qName.equalsIgnoreCase("PartyAuthenticationResponse")){
			myMeetings=new MyMeeting();
		}
		if(qName.equalsIgnoreCase("DialNumber")){
			tmpVal=new StringBuilder();
		}
		if(qName.equalsIgnoreCase("ConfTitle")){
			tmpVal=new StringBuilder();
		}
		if(qName.equalsIgnoreCase("ConfType")){
			tmpVal=new StringBuilder();
		}
		if(qName.equalsIgnoreCase("ErrorDescription")){
			tmpVal=new StringBuilder();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Kept apart from the MyMeeting because it is applied only at the closing response tag
		// below.
		if(qName.equalsIgnoreCase("DialNumber")){
			dialNumber=tmpVal.toString();
		}
		// If no DialNumber element came first, the access number is set to null.
		if(qName.equalsIgnoreCase("PartyAuthenticationResponse")){
			myMeetings.setAccessNumber(dialNumber);
		}
		// The null guard lets these elements be skipped when they appear outside a
		// PartyAuthenticationResponse.
		if(qName.equalsIgnoreCase("ConfTitle")&&myMeetings!=null){
			myMeetings.setTitle(tmpVal.toString());
		}
		if(qName.equalsIgnoreCase("ConfType")&&myMeetings!=null){
			myMeetings.setConferenceType(tmpVal.toString());
		}
		if(qName.equalsIgnoreCase("ErrorDescription")&&myMeetings!=null){
			myMeetings.setResponseStatus(tmpVal.toString());
		}


	}

	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		if(tmpVal != null){
			for(int i = start; i < start+length; i++){
				tmpVal.append(ch[i]);
			}
		}
	}
}
