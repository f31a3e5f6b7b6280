package com.fenranex.aconyx.mcf.mmc;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns a cancel-event response into a MyMeeting: the Cancelled start tag creates
 * the object, and the ConfId and ErrorDescription texts become its conference id and response
 * status. Values are stored only after a Cancelled start tag, so getResponse returns null when
 * that tag is absent.
 */
public class DeleteEventParser  extends DefaultHandler {

	private MyMeeting myMeetingImpl;
	private StringBuilder tempVal;
	
	private static final String CANCELLED = "Cancelled";
	private static final String CONF_ID = "ConfId";
	private static final String ERROR_DESCRIPTION =  "ErrorDescription";
	
	public DeleteEventParser() {
		
	}
	
	public MyMeeting getResponse(){
		return myMeetingImpl;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attrs) throws SAXException {
		
		if (qName.equalsIgnoreCase(CANCELLED)) {
			myMeetingImpl = new MyMeeting();
		}

		if (qName.equalsIgnoreCase(CONF_ID)) {
			tempVal=new StringBuilder();
		}
		if (qName.equalsIgnoreCase(ERROR_DESCRIPTION)) {
			tempVal=new StringBuilder();
		}
	}

	@Override
	public void endElement(String s, String s1, String element)
			throws SAXException {
		
		if (element.equalsIgnoreCase(CONF_ID)) {
			// The null guard makes ConfId text before any Cancelled tag be ignored instead of
			// throwing.
			if(myMeetingImpl!=null){
				myMeetingImpl.setConferenceId(tempVal.toString());
			}
		}
		if (element.equalsIgnoreCase(ERROR_DESCRIPTION)) {
			// An ErrorDescription here does not create an object, so an error reply without a
			// Cancelled element still yields null.
			if(myMeetingImpl!=null){
				myMeetingImpl.setResponseStatus(tempVal.toString());
			}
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
