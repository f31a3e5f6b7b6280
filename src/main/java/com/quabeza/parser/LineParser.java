/*
 * Fills an SvgLineElement from a line start tag: shared attributes through ElementParser, then the
 * two end points x1, y1 and x2, y2.
 */
package com.quabeza.parser;

import com.quabeza.SvgLineElement;

import org.xmlpull.v1.XmlPullParser;

public class LineParser extends BaseParser {
	
	public static void parse(XmlPullParser parser,SvgLineElement shape){
		ElementParser.parseCommonAttributes(parser, shape);
		shape.setX1(getNumber(parser, "x1"));
		shape.setY1(getNumber(parser, "y1"));
		shape.setX2(getNumber(parser, "x2"));
		shape.setY2(getNumber(parser, "y2"));
	}
	
}
