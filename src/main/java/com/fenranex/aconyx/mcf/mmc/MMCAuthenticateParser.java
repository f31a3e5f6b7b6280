/*
 * SAX handler that reads a login response and keeps the auth key, user name, conference type,
 * mobile template number, logo URL, phone number and error details. startElement opens a fresh
 * text buffer for each tracked element, characters appends text into it, and endElement converts
 * or copies the buffer into the matching field. Most values are kept as raw strings; ConfType
 * becomes an enum value and MobileTemplate becomes an int. The getters return null, or 0 for the
 * template, for any element the response lacks.
 */
package com.fenranex.aconyx.mcf.mmc;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.fenranex.aconyx.mcf.mmc.MyMeetingsAdapter.ConferenceType;

/**
 * Parses the authentication response
 */
public class MMCAuthenticateParser extends DefaultHandler {

	private String authKey;
	private String mFirstName;
	private String mLastName;
	/**
	 * Derived from the ConfType text rather than stored as received.
	 */
	private ConferenceType confType;
	private String errorCode;
	/**
	 * Stays null until a tracked element starts, so text outside tracked elements is ignored.
	 */
	private StringBuilder tempVal;
	/**
	 * Defaults to 0 and keeps that value unless a MobileTemplate element with non-blank text is
	 * parsed.
	 */
	private int mobileTemplate;
	private String logoUrl;
	private String phNumber;
	private String errorDesc;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// Every tracked element gets a new buffer at its start so its value contains only its own
		// text.
		if (qName.equalsIgnoreCase("AuthKey")) {
			tempVal = new StringBuilder();
		} else if (qName.equalsIgnoreCase("FirstName")) {
			tempVal = new StringBuilder();
		} else if (qName.equalsIgnoreCase("LastName")) {
			tempVal = new StringBuilder();
		} else if (qName.equalsIgnoreCase("ConfType")) {
			tempVal = new StringBuilder();
		} else if (qName.equalsIgnoreCase("MobileTemplate")) {
			tempVal = new StringBuilder();
		} else if (qName.equalsIgnoreCase("Logo")) {
			tempVal = new StringBuilder();
		} else if (qName.equalsIgnoreCase("PhoneNumber")) {
			tempVal = new StringBuilder();
		}
		else if (qName.equalsIgnoreCase("ErrorCode")) {
			tempVal = new StringBuilder();
		}
		else if (qName.equalsIgnoreCase("ErrorDescription")) {
			tempVal = new StringBuilder();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Assumes the matching start tag has already created tempVal.
		if (qName.equalsIgnoreCase("AuthKey")) {
			authKey = tempVal.toString();
		} else if (qName.equalsIgnoreCase("FirstName")) {
			mFirstName = tempVal.toString();
		} else if (qName.equalsIgnoreCase("LastName")) {
			mLastName = tempVal.toString();
		} else if (qName.equalsIgnoreCase("ConfType")) {
			// Case is ignored, so "audio only" also gives AUDIOCONFERENCE; any other text,
			// including an empty element, gives VIDEOCONFERENCE.
			confType=tempVal.toString().equalsIgnoreCase("Audio Only")?ConferenceType.AUDIOCONFERENCE:ConferenceType.VIDEOCONFERENCE;
		} else if (qName.equalsIgnoreCase("ErrorCode")) {
			errorCode = tempVal.toString();
		}else if (qName.equalsIgnoreCase("MobileTemplate")) {
			// Padding around the number is dropped; an empty element leaves the template at 0, as
			// when the element is absent.
			String template = tempVal.toString().trim();
			if (template.length() > 0) {
				// Trimmed text such as "3" becomes 3; text that is not a whole number, such as
				// "3a", throws NumberFormatException out of endElement and ends the parse.
				mobileTemplate = Integer.valueOf(template);
			}
		}else if (qName.equalsIgnoreCase("Logo")) {
			logoUrl = tempVal.toString();
		}else if (qName.equalsIgnoreCase("PhoneNumber")) {
			phNumber = tempVal.toString();
		}else if (qName.equalsIgnoreCase("ErrorDescription")) {
			errorDesc = tempVal.toString();
		}
	}

	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		// SAX may split one element's text across several calls, so chunks are appended.
		if(tempVal != null){
			for(int i = start; i < start+length; i++){
				tempVal.append(ch[i]);
			}		
		}
	}

	public String getAuthKey() {
		return authKey;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public String getLastName() {
		return mLastName;
	}

	/**
	 * Null when the response carried no ConfType element.
	 */
	public ConferenceType getConfType() {
		return confType;
	}

	public int getMobileTemplate() {
		return mobileTemplate;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getPhNumber() {
		return phNumber;
	}

	public String getErrorCode() {
		return errorCode;
	}   
	public String getErrorDescription() {
		return errorDesc;
	}
}
