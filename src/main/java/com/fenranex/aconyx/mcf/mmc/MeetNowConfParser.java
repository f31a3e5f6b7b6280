/*
 * SAX handler that turns one meeting-creation response into a single MyMeeting. startDocument
 * creates the MyMeeting. startElement opens a fresh text buffer for each of ConfId, DialNumber,
 * AdminPin, PartyPin and ErrorDescription, and characters appends text into that buffer.
 * endElement then copies the buffer into the matching setter. The caller reads the result through
 * getResponse once parsing ends.
 */
package com.fenranex.aconyx.mcf.mmc;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MeetNowConfParser extends DefaultHandler {
	private MyMeeting myMeetingImpl;
	/**
	 * Shared by the three callbacks and null until the first tracked element starts. Later text
	 * keeps landing in it until the next tracked element replaces it, so stray text between
	 * elements never reaches a setter.
	 */
	private StringBuilder tempVal;

	public MeetNowConfParser(){
		
	}
	
	/**
	 * Null before any parse, because the object is made in startDocument; parsing again with the
	 * same handler replaces it.
	 */
	public MyMeeting getResponse(){
		return this.myMeetingImpl;
	}
	
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		this.myMeetingImpl= new MyMeeting();
	}
	
		///////////event Handlers/////
		@Override
		public void startElement(String uri, String localName,
				String qName, Attributes attributes) throws SAXException {
			if(qName.equalsIgnoreCase("ConfId")){
				tempVal = new StringBuilder();
			}else if(qName.equalsIgnoreCase("DialNumber")){
				tempVal = new StringBuilder();
			}else if(qName.equalsIgnoreCase("AdminPin")){
				tempVal = new StringBuilder();
			}else if(qName.equalsIgnoreCase("PartyPin")){
				tempVal = new StringBuilder();
			}else if(qName.equalsIgnoreCase("ErrorDescription")){
				tempVal=new StringBuilder();
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if(qName.equalsIgnoreCase("ConfId")){
				myMeetingImpl.setConferenceId((tempVal.toString()));
			}else if(qName.equalsIgnoreCase("DialNumber")){
				myMeetingImpl.setAccessNumber((tempVal.toString()));
			}
			else if(qName.equalsIgnoreCase("AdminPin")){
				myMeetingImpl.setAdminPin((tempVal.toString()));
			}else if(qName.equalsIgnoreCase("PartyPin")){
				myMeetingImpl.setPartyPin((tempVal.toString()));
			}else if(qName.equalsIgnoreCase("ErrorDescription")){
				myMeetingImpl.setResponseStatus((tempVal.toString()));
			}

		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {

			if(tempVal != null ){
				// SAX may deliver one element's text in several chunks, so each chunk is appended
				// rather than assigned, which keeps the whole value.
				for(int i=start;i<start+length;i++)
				{
					tempVal.append(ch[i]);
				}

			}

		}
		
		@Override
	    public  void endDocument () throws org.xml.sax.SAXException {
			super.endDocument();
	    }




}
