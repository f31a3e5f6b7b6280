/*
 * Fills a TextShape from a textArea start tag. It reads the shared attributes and the box position
 * and size. Font and color settings come from the parsed style, and the element's text content is
 * read last.
 */
package com.quabeza.parser;

import com.quabeza.SvgElement;
import com.quabeza.TextShape;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TextAreaParser extends BaseParser {
	
	public static void parse(XmlPullParser parser,TextShape shape){
		ElementParser.parseCommonAttributes(parser, shape);
		
		shape.setX(getNumber(parser, "x"));
		shape.setY(getNumber(parser, "y"));
		shape.setWidth(getNumber(parser, "width"));
		shape.setHeight(getNumber(parser, "height"));
		
		SvgElement.Style style = shape.getStyle();
		
		// Family, weight, alignment and style are copied as raw style strings without checking.
		shape.setFontFamily(style.getProperty("font-family"));
		shape.setFontWeight(style.getProperty("font-weight"));
		shape.setTextAlign(style.getProperty("text-align"));
		shape.setFontStyle(style.getProperty("font-style"));
		if (style.getProperty("font-size") != null) {
			String fontSizeStr = style.getProperty("font-size");
			// A trailing px is stripped and the rest must be an integer: "14px" gives 14, while
			// "14.5px" fails to parse and falls back to 12.
			if (fontSizeStr.endsWith("px")) {
				fontSizeStr = fontSizeStr.substring(0, fontSizeStr.length() - 2);
			}
			try {
				shape.setFontSize(Integer.parseInt(fontSizeStr));
			} catch (NumberFormatException e) {
				shape.setFontSize(12.0f);
			}
		}
		
		shape.setFillColor(style.getColor("fill"));
		shape.setStrokeColor(style.getColor("stroke"));
		
		String text = null;
		try {
			// nextText returns the element's text and leaves the parser on its end tag; on a read
			// error, text stays null.
			text = parser.nextText();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		shape.setText(text);
	}
	
}
