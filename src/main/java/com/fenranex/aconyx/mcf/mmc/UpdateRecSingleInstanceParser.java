/*
 * Reads the conference id and error text of an update-recurring-instance response into one
 * MyMeeting through SAX events. Each tracked start tag opens a text buffer that characters fills
 * and the end tag reads.
 */
package com.fenranex.aconyx.mcf.mmc;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UpdateRecSingleInstanceParser extends DefaultHandler {
	private MyMeeting myMeetingImpl;
	private StringBuilder tempVal;

	public MyMeeting getResponse() {
		return myMeetingImpl;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
	        Attributes attributes) throws SAXException {
		if (qName.equalsIgnoreCase("UpdateRecurringInstanceResponse")) {
			// Only this root tag creates the meeting; without it, ConfId and ErrorDescription are
			// ignored and getResponse returns null.
			myMeetingImpl = new MyMeeting();
		}
		if (qName.equalsIgnoreCase("ConfId")) {
			tempVal = new StringBuilder();
		}
		if (qName.equalsIgnoreCase("ErrorDescription")) {
			tempVal = new StringBuilder();
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
	        throws SAXException {
		if (qName.equalsIgnoreCase("ConfId") && myMeetingImpl != null) {
			myMeetingImpl.setConferenceId(tempVal.toString());
		}
		// Writes to the same meeting as ConfId, so a response may carry both.
		if (qName.equalsIgnoreCase("ErrorDescription") && myMeetingImpl != null) {
			myMeetingImpl.setResponseStatus(tempVal.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	        throws SAXException {
		if (tempVal != null) {
			for (int i = start; i < start + length; i++) {
				tempVal.append(ch[i]);
			}
		}
	}

}
