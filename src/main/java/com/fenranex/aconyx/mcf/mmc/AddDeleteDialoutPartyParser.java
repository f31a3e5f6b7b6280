/*
 * SAX handler that reads two text values from a response document: the text of DialNumber,
 * returned by getSuccessResponse, and the text of ErrorDescription, returned by getErrorResponse.
 * Tag names match case-insensitively, and a value whose element never appears stays null.
 */
package com.fenranex.aconyx.mcf.mmc;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AddDeleteDialoutPartyParser extends DefaultHandler {

	 private StringBuilder tmpVal;
	
	 private String dialNumber;
	 private String errorDescription;
	 
	 private static final String DIAL_NUMBER="DialNumber";
	 private static final String ERROR_DESCRIPTION="ErrorDescription";

		public AddDeleteDialoutPartyParser (){
			
		  }

		  public String getSuccessResponse(){
		    return dialNumber;
		  }
		  
		  public String getErrorResponse() {
			return errorDescription;
		}

		  
		  public void startElement(String uri, String localName, String qName,
		            Attributes attrs) throws SAXException {
			  
			  // Each matched start tag swaps in a new buffer, so text collected for an earlier
			  // element never leaks into this one.
			  if (qName.equalsIgnoreCase(DIAL_NUMBER)) {
				  tmpVal=new StringBuilder();
			  }
			  if (qName.equalsIgnoreCase(ERROR_DESCRIPTION)) {
				  tmpVal=new StringBuilder();
			  }
			  			  
		  }

		  
		  public void endElement(String s, String s1, String element) throws SAXException {

			  if (element.equalsIgnoreCase(DIAL_NUMBER)) {
					dialNumber=tmpVal.toString();
				}
			  if (element.equalsIgnoreCase(ERROR_DESCRIPTION)) {
					errorDescription=tmpVal.toString();
				}
		  }

		  public void characters(char[] ch, int start, int length)
		            throws SAXException {
			  // Text seen before the first matched start tag is dropped because the buffer is
			  // still null.
			  if (tmpVal != null) {

				  for (int i = start; i < start + length; i++) {
					  tmpVal.append(ch[i]);
					  
				  }
			  }
		  }

}
