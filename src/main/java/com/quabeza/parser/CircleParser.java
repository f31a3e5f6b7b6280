/*
 * Fills a Circle from a circle start tag: the shared attribute handling first, then the cx, cy and
 * r numbers.
 */
package com.quabeza.parser;

import com.quabeza.Circle;

import org.xmlpull.v1.XmlPullParser;

public class CircleParser extends BaseParser {
	
	public static void parse(XmlPullParser parser,Circle shape){
		ElementParser.parseCommonAttributes(parser, shape);
		shape.setCx(getNumber(parser, "cx"));
		shape.setCy(getNumber(parser, "cy"));
		shape.setR(getNumber(parser, "r"));
	}
}
