package com.fenranex.aconyx.mcf.mmc;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that parses the text of every Date element as a long and appends it to a list in
 * document order. The list is created once per handler, so parsing two documents with the same
 * handler appends both sets of dates to one list.
 */
public class DateListParser extends DefaultHandler {

	private StringBuilder tmpVal;
	private ArrayList<Long> dateList=new ArrayList<Long>();

	public DateListParser() {
	}

	public ArrayList<Long> getDateList() {
		return dateList;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attrs) throws SAXException {

		if (qName.equalsIgnoreCase("Date")) {
			tmpVal = new StringBuilder();
		
		}

	}

	public void endElement(String s, String s1, String element)
			throws SAXException {

		if (element.equalsIgnoreCase("Date")) {
			// Empty text or surrounding whitespace makes Long.parseLong throw
			// NumberFormatException, which propagates out of the parse.
			dateList.add(Long.parseLong(tmpVal.toString()));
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
