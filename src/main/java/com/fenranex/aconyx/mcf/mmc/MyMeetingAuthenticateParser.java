/*
 * SAX handler for an authentication reply. It copies the text of AuthKey, ErrorCode and
 * ErrorDescription into three strings. The caller reads those strings through the getters after
 * parsing, and each stays null when its element is absent.
 */
package com.fenranex.aconyx.mcf.mmc;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyMeetingAuthenticateParser extends DefaultHandler {
	/**
	 * Null until the first tracked element. Each tracked start tag replaces it, so its text does
	 * not mix with an earlier value.
	 */
	private StringBuilder tempVal;

	private String authKey;
	private String errorCode;
	private String errorDesc;

	@Override
	public void startElement(final String uri, final String localName,
			final String qName, final Attributes attributes) throws SAXException {
		if(qName.equalsIgnoreCase("AuthKey")){
			this.tempVal = new StringBuilder();
		}
		if(qName.equalsIgnoreCase("ErrorCode")){
			this.tempVal=new StringBuilder();
		}
		if(qName.equalsIgnoreCase("ErrorDescription")){
			this.tempVal=new StringBuilder();
		}
	}

	@Override
	public void endElement(final String uri, final String localName, final String qName)
			throws SAXException {
		// Each tag name matches one branch at most, so the else chain skips needless comparisons.
		if(qName.equalsIgnoreCase("AuthKey")){
			this.authKey = this.tempVal.toString();
		}else if(qName.equalsIgnoreCase("ErrorCode")){
			this.errorCode = this.tempVal.toString();
		}else if(qName.equalsIgnoreCase("ErrorDescription")){
			this.errorDesc = this.tempVal.toString();
		}

	}

	@Override
	public void characters(final char[] ch, final int start, final int length)
			throws SAXException {

		// SAX may split text across calls, so every chunk is appended.
		if(this.tempVal != null ){
			for(int i=start;i<start+length;i++)
			{
				this.tempVal.append(ch[i]);
			}

		}

	}

	/**
	 * @return the authKey
	 */
	public String getAuthKey() {
		return this.authKey;
	}

	/**
	 * @return the errorCode
	 */
	public String getErrorCode() {
		return this.errorCode;
	}

	/**
	 * @return the errorDesc
	 */
	public String getErrorDescription() {
		return this.errorDesc;
	}

}
