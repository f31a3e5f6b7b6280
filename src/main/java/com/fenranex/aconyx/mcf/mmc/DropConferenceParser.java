package com.fenranex.aconyx.mcf.mmc;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a MyMeeting from a drop-conference response: DroppedConference creates
 * it and ConfId fills its conference id, while ErrorDescription always replaces it with a new
 * MyMeeting whose response status is the error text. getDropConfResponse returns null when neither
 * element appears.
 */
public class DropConferenceParser extends DefaultHandler {

	 private StringBuilder tmpVal;
	
	 private MyMeeting myMeeting;
	
	 private static final String DROPPED_CONFERENCE="DroppedConference";
	 private static final String CONFERENCE_ID="ConfId";
	 private static final String ERROR_DESCRIPTION="ErrorDescription";
	 
	
	public DropConferenceParser() {
		
	  }

	  public MyMeeting getDropConfResponse(){
	    return myMeeting;
	  }
	  
	  public void startElement(String uri, String localName, String qName,
	            Attributes attrs) throws SAXException {
		  
		  if (qName.equalsIgnoreCase(DROPPED_CONFERENCE)) {
			  myMeeting=new MyMeeting();
		  }
		  if (qName.equalsIgnoreCase(CONFERENCE_ID)) {
			  tmpVal=new StringBuilder();
		  }
		  if (qName.equalsIgnoreCase(ERROR_DESCRIPTION)) {
			  tmpVal=new StringBuilder();
		  }
	  }

	  
	  public void endElement(String s, String s1, String element) throws SAXException {

		  if (element.equalsIgnoreCase(CONFERENCE_ID)) {
			 // A ConfId before any DroppedConference tag is skipped by this check.
			 if(myMeeting!=null){
				myMeeting.setConferenceId(tmpVal.toString());
			 }
		}
		  
		  if (element.equalsIgnoreCase(ERROR_DESCRIPTION)) {
				// Replacing the object drops any conference id read earlier; a ConfId that comes
				// after the error element is still stored on the new object.
				myMeeting=new MyMeeting();
			    myMeeting.setResponseStatus(tmpVal.toString());
				
			}
	  }

	  public void characters(char[] ch, int start, int length)
	            throws SAXException {
		  if (tmpVal != null) {

			  for (int i = start; i < start + length; i++) {
				  tmpVal.append(ch[i]);
			  }
		  }
	  }

}
