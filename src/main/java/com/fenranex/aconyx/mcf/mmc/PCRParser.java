/*
 * Builds one MyMeeting from SAX events for a conference response, or a meeting holding only an
 * error text. Each tracked start tag opens a fresh text buffer, characters appends to it, and the
 * matching end tag copies the text into the meeting. The meeting is created at the Conference
 * start tag, so fields that close before it are dropped. getResponse returns null if neither
 * Conference nor ErrorDescription appeared.
 */
package com.fenranex.aconyx.mcf.mmc;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PCRParser extends DefaultHandler {
	private MyMeeting myMeetings;
	private String dialNumber;
	private StringBuilder tmpVal;

	public MyMeeting getResponse() {
		return myMeetings;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
	        Attributes attributes) throws SAXException {
		if (qName.equalsIgnoreCase("DialNumber")) {
			tmpVal = new StringBuilder();
		}
		if (qName.equalsIgnoreCase("Conference")) {
			myMeetings = new MyMeeting();
		}
		if (qName.equalsIgnoreCase("ConfId")) {
			tmpVal = new StringBuilder();
		}

		if (qName.equalsIgnoreCase("ConfTitle")) {
			tmpVal = new StringBuilder();
		}
		if (qName.equalsIgnoreCase("AdminPin")) {
			tmpVal = new StringBuilder();
		}

		if (qName.equalsIgnoreCase("PartyPin")) {
			tmpVal = new StringBuilder();
		}
		if (qName.equalsIgnoreCase("VideoConf")) {
			tmpVal = new StringBuilder();
		}
		if (qName.equalsIgnoreCase("ErrorDescription")) {
			tmpVal = new StringBuilder();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	        throws SAXException {
		if (qName.equalsIgnoreCase("DialNumber")) {

			// The number is held outside the meeting and applied only when Conference closes, so a
			// DialNumber that closes after Conference is never stored.
			dialNumber = tmpVal.toString();
		}

		if (qName.equalsIgnoreCase("Conference")) {
			myMeetings.setAccessNumber(dialNumber);
		}
		if (qName.equalsIgnoreCase("ConfId") && myMeetings != null) {
			myMeetings.setConferenceId(tmpVal.toString());

		}

		if (qName.equalsIgnoreCase("ConfTitle") && myMeetings != null) {

			myMeetings.setTitle(tmpVal.toString());

		}
		if (qName.equalsIgnoreCase("AdminPin") && myMeetings != null) {

			myMeetings.setAdminPin(tmpVal.toString());
		}

		if (qName.equalsIgnoreCase("PartyPin") && myMeetings != null) {

			myMeetings.setPartyPin(tmpVal.toString());
		}
		if (qName.equalsIgnoreCase("VideoConf") && myMeetings != null) {

			// This is an exact match: "1" gives Audio/Video, while "0", an empty value or " 1"
			// with spaces all give Audio Only.
			if (tmpVal.toString().equals("1"))
				myMeetings.setConferenceType("Audio/Video");
			else
				myMeetings.setConferenceType("Audio Only");
		}
		if (qName.equalsIgnoreCase("ErrorDescription")) {

			// Replaces any meeting built so far, so the result holds only the error text.
			myMeetings = new MyMeeting();
			myMeetings.setResponseStatus(tmpVal.toString());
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

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

}
