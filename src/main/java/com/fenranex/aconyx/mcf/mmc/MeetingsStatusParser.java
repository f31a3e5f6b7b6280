/*
 * SAX handler for a meeting status reply. The text of Status is kept as a plain string. A
 * MeetingStatus element creates an empty MyMeeting, and ErrorDescription replaces it with one that
 * carries the error text as its response status. Both results are read through the getters after
 * parsing.
 */
package com.fenranex.aconyx.mcf.mmc;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that reads only the Status text. An ErrorDescription is parsed into a MyMeeting.
 */
public class MeetingsStatusParser extends DefaultHandler{
    private MyMeeting meetingImpl;
    /**
     * Raw Status text; null when the reply has no Status element.
     */
    private String status;
    private StringBuilder tmpVal;

    public String getStatus() {
        return this.status;
    }

    /** The MyMeeting made at MeetingStatus, or at ErrorDescription with the error as its status. */
    public MyMeeting getResponse() {
        return this.meetingImpl;
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName,
            final Attributes attributes) throws SAXException {
        // Nothing in this handler fills this object, so on success it stays an empty MyMeeting.
        if (qName.equalsIgnoreCase("MeetingStatus")) {
            this.meetingImpl = new MyMeeting();
        }
        if (qName.equalsIgnoreCase("Status")) {
            this.tmpVal = new StringBuilder();
        }
        if (qName.equalsIgnoreCase("ErrorDescription")) {
            this.tmpVal = new StringBuilder();
        }
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName)
            throws SAXException {
        if (qName.equalsIgnoreCase("Status")) {
            this.status = this.tmpVal.toString();
        }
        if (qName.equalsIgnoreCase("ErrorDescription")) {
            // A new object is created rather than reusing the one from MeetingStatus, so it exists
            // even when MeetingStatus was absent.
            this.meetingImpl = new MyMeeting();
            this.meetingImpl.setResponseStatus(this.tmpVal.toString());
        }
    }

    @Override
    public void characters(final char[] ch, final int start, final int length)
            throws SAXException {

        // Appends each chunk, because SAX may split one text node across calls.
        if (this.tmpVal != null) {
            for (int i = start; i < start + length; i++) {
                this.tmpVal.append(ch[i]);
            }

        }

    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

}
