/*
 * Parses SAX events of a schedule-conference response into one MyMeeting plus a separate
 * Recurrence. startDocument creates the meeting, so getResponse is non-null after any parse that
 * began. Each tracked start tag opens a fresh text buffer that characters fills and the matching
 * end tag reads. Start date, time and time zone go to private fields, and the rest goes to the
 * meeting or the recurrence.
 */
package com.fenranex.aconyx.mcf.mmc;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ScheduleConfParser extends DefaultHandler {
	private MyMeeting myMeetingImpl;
	private StringBuilder tempVal;
	private String startTime;
	private String startDate;
	private String timezone;
	private Recurrence recurrence;

	public MyMeeting getResponse() {
		return myMeetingImpl;

	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// The meeting is created here rather than at a root tag, so ConfId, pins and
		// ErrorDescription are stored whatever element wraps them.
		myMeetingImpl = new MyMeeting();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
	        Attributes attributes) throws SAXException {
		if (qName.equalsIgnoreCase("ConfId")) {
			tempVal = new StringBuilder();
		} else if (qName.equalsIgnoreCase("StartDate")) {
			tempVal = new StringBuilder();
		} else if (qName.equalsIgnoreCase("StartTime")) {
			tempVal = new StringBuilder();
		}
		else if (qName.equalsIgnoreCase("TimeZone")) {
			tempVal = new StringBuilder();
		}
		else if (qName.equalsIgnoreCase("DialNumber")) {
			tempVal = new StringBuilder();
		} else if (qName.equalsIgnoreCase("AdminPin")) {
			tempVal = new StringBuilder();
		} else if (qName.equalsIgnoreCase("PartyPin")) {
			tempVal = new StringBuilder();
		} else if (qName.equalsIgnoreCase("Pattern")) {
			tempVal = new StringBuilder();
		} else if (qName.equalsIgnoreCase("EndDate")) {
			tempVal = new StringBuilder();
		} else if (qName.equalsIgnoreCase("OccurenceCount")) {
			tempVal = new StringBuilder();
		} else if (qName.equalsIgnoreCase("Recurrence")) {
			// Recurrence does not open a text buffer. Pattern and OccurenceCount below need this
			// object to exist, while EndDate checks for it.
			recurrence = new Recurrence();
		} else if (qName.equalsIgnoreCase("ErrorDescription")) {
			tempVal = new StringBuilder();
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
	        throws SAXException {
		if (qName.equalsIgnoreCase("ConfId")) {
			myMeetingImpl.setConferenceId(tempVal.toString());
		} else if (qName.equalsIgnoreCase("StartDate")) {
			startDate = tempVal.toString();
		} else if (qName.equalsIgnoreCase("StartTime")) {
			startTime = tempVal.toString();
		}
		else if (qName.equalsIgnoreCase("TimeZone")) {
			timezone = tempVal.toString();
		}
		else if (qName.equalsIgnoreCase("DialNumber")) {
			myMeetingImpl.setAccessNumber(tempVal.toString());
		} else if (qName.equalsIgnoreCase("AdminPin")) {
			myMeetingImpl.setAdminPin(tempVal.toString());
		} else if (qName.equalsIgnoreCase("PartyPin")) {
			myMeetingImpl.setPartyPin(tempVal.toString());
		} else if (qName.equalsIgnoreCase("Pattern")) {
			recurrence.setRepeatIntervalPattern(tempVal.toString());
		} else if (qName.equalsIgnoreCase("EndDate")) {
			if (myMeetingImpl != null && recurrence != null)
				recurrence.setRecurringEndDate(tempVal.toString());
		} else if (qName.equalsIgnoreCase("OccurenceCount")) {
			// Text such as "4" becomes 4; non-numeric or blank text makes Integer.valueOf throw
			// NumberFormatException, which escapes the handler.
			recurrence.setRecurringOcurrence(Integer
			        .valueOf(tempVal.toString()));
		} else if (qName.equalsIgnoreCase("ErrorDescription")) {
			// Unlike the other parsers here, the error text is added to the same meeting, so
			// fields parsed before it are kept.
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

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

}
