/*
 * SAX handler that reads an immediate-meeting response and keeps the text of its ConfId,
 * AccessNumber, AdminPin and PartyPin elements. startElement gives each of those four elements a
 * fresh text buffer, characters appends parser text into whichever buffer is current, and
 * endElement copies the buffer into the matching field. The getters are meant to be read after the
 * parse has finished.
 */
package com.fenranex.aconyx.mcf.mmc;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Immediate Meeting Parser
 */
public class ImmediateMeetingParser extends DefaultHandler {

	private String status;
	/**
	 * Shared text buffer for the element being read; it stays null until the first tracked element
	 * starts, so text before that point is dropped.
	 */
	private StringBuilder tempVal;
	private String statusReason;
	private String conferenceId;
	private String accessNumber;
	private String partyPin;
	private String adminPin;

	public String getStatus() {
		return status;
	}

	public String getStatusReason() {
		return statusReason;
	}
	public String getConferenceId(){
		return conferenceId;
	}
	public String getPin(){
		return partyPin;

	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// Each tracked start tag replaces the buffer, so text from an earlier element never
		// carries into the next value.
		if (qName.equalsIgnoreCase("ConfId")) {
			tempVal = new StringBuilder();
		}

		if (qName.equalsIgnoreCase("AccessNumber")) {
			tempVal = new StringBuilder();
		}
		if (qName.equalsIgnoreCase("AdminPin")) {
			tempVal = new StringBuilder();
		}
		if (qName.equalsIgnoreCase("PartyPin")) {
			tempVal = new StringBuilder();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Relies on startElement having created tempVal for the same tag; the else-if chain
		// matches at most one name, and untracked end tags change nothing.
		if (qName.equalsIgnoreCase("ConfId")) {
			conferenceId = tempVal.toString();
		} else if (qName.equalsIgnoreCase("AccessNumber")) {
			accessNumber = tempVal.toString();
		} else if (qName.equalsIgnoreCase("AdminPin")) {
			adminPin = tempVal.toString();
		} else if (qName.equalsIgnoreCase("PartyPin")) {
			partyPin = tempVal.toString();
		} 
	}

	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		// SAX may deliver one element's text in several chunks, so the text is appended rather
		// than assigned.
		if (tempVal != null) {
			for (int i = start; i < start + length; i++) {
				tempVal.append(ch[i]);
			}
		}
	}

	@Override
	public void endDocument () throws SAXException {
		super.endDocument();
	}

}
