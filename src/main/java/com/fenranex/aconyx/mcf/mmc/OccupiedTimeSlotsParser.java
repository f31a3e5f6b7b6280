/*
 * SAX handler that collects every OccupiedTime value as a long. The list is created in the
 * constructor, so a reply with no slots gives an empty list rather than null. An ErrorDescription
 * instead produces a MyMeeting holding the error text, returned by getErrorResponse.
 */
package com.fenranex.aconyx.mcf.mmc;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OccupiedTimeSlotsParser extends DefaultHandler{

    private ArrayList<Long> occupiedTimeList;
    private StringBuilder tmpVal;
    private MyMeeting myMeetings;

    /**
     * The list lives as long as the handler, so parsing twice with one instance adds the second
     * reply's values after the first.
     */
    public OccupiedTimeSlotsParser() {
        this.occupiedTimeList = new ArrayList<Long>();
    }

    public ArrayList<Long> getOccupiedTimeList() {
        return this.occupiedTimeList;
    }
    
	/**
	 * Null unless the reply had an ErrorDescription.
	 */
	public MyMeeting getErrorResponse(){
		return this.myMeetings;
	}

    @Override
    public void startElement(final String uri, final String localName, final String qName,
            final Attributes attributes) throws SAXException {
        if (qName.equalsIgnoreCase("OccupiedTime")) {
            this.tmpVal = new StringBuilder();
        }
        if (qName.equalsIgnoreCase("ErrorDescription")) {
            this.tmpVal = new StringBuilder();
        }
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName)
            throws SAXException {
        if (qName.equalsIgnoreCase("OccupiedTime")) {
            // Long.parseLong throws NumberFormatException on non-numeric text, including
            // surrounding whitespace, and that exception ends the parse.
            this.occupiedTimeList.add(Long.parseLong(tmpVal.toString()));
        }
        if (qName.equalsIgnoreCase("ErrorDescription")) {
            // keep the error as the response
            this.myMeetings = new MyMeeting();
            this.myMeetings.setResponseStatus(tmpVal.toString());
        }


    }

    @Override
    public void characters(final char[] ch, final int start, final int length)
            throws SAXException {

        // Appends each chunk, because SAX may deliver one value in several calls.
        if (this.tmpVal != null) {
            for (int i = start; i < start + length; i++) {
                this.tmpVal.append(ch[i]);
            }

        }

    }


}
