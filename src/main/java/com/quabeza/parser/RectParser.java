/*
 * Fills a RectShape from a rect start tag: shared attributes, position, size and two corner radii.
 * A single given radius is then copied onto the other.
 */
package com.quabeza.parser;

import com.quabeza.RectShape;

import org.xmlpull.v1.XmlPullParser;

public class RectParser extends BaseParser {
	
	public static void parse(XmlPullParser parser,RectShape rect){
		ElementParser.parseCommonAttributes(parser, rect);
		rect.setX(getNumber(parser, "x"));
		rect.setY(getNumber(parser, "y"));
		rect.setWidth(getNumber(parser, "width"));
		rect.setHeight(getNumber(parser, "height"));
		rect.setRx(getNumber(parser, "rx"));
		rect.setRy(getNumber(parser, "ry"));
		
		// When only one radius is positive, the other copies it: rx=0 and ry=4 give rx=ry=4. Both
		// zero stay zero.
		if (rect.getRx() == 0 && rect.getRy() > 0) {
			rect.setRx(rect.getRy());
		}
		if (rect.getRy() == 0 && rect.getRx() > 0) {
			rect.setRy(rect.getRx());
		}
	}
}
