/*
 * Fills an SvgEllipse from an ellipse start tag: shared attributes through ElementParser, then the
 * center cx, cy and the two radii rx, ry.
 */
package com.quabeza.parser;

import com.quabeza.SvgEllipse;

import org.xmlpull.v1.XmlPullParser;

public class EllipseParser extends BaseParser {
	
	public static void parse(XmlPullParser parser,SvgEllipse shape){
		ElementParser.parseCommonAttributes(parser, shape);
		shape.setCenterX(getNumber(parser, "cx"));
		shape.setCenterY(getNumber(parser, "cy"));
		shape.setRadiusX(getNumber(parser, "rx"));
		shape.setRadiusY(getNumber(parser, "ry"));
	}
}
