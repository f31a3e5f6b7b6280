/*
 * Copies the attributes that every element kind shares from the parser's current start tag onto an
 * SvgElement. These are the id, the style string, a few stroke settings read back from the parsed
 * style, and a map of the remaining attributes. Each shape parser calls it before reading its own
 * geometry. As a result, geometry attributes such as cx or points also end up in that map.
 */
package com.quabeza.parser;

import android.graphics.Paint;

import com.belrazo.util2.TagLogger;
import com.belrazo.util2.TagLoggerFactory;
import com.quabeza.SvgElement;
import com.quabeza.SvgElement.Style;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ElementParser extends BaseParser {
	private static TagLogger logger = TagLoggerFactory.createForClass(ElementParser.class);
	
	public static void parseCommonAttributes(XmlPullParser parser, SvgElement element){
		String id = getAttribute(parser, "id");
		String styleStr = getAttribute(parser, "style");
		element.setSvgId(id);
		element.setStyle(styleStr);
		// process some important common styles.
		Style style = element.getStyle();
		if (style != null) {
			try {
				String opacity = style.getProperty("stroke-opacity");
				// The literal text ${stroke-opacity} is skipped so that it never reaches
				// parseFloat.
				if (opacity != null && !opacity.equals("${stroke-opacity}")) {
					// Opacity is scaled from the 0..1 range to an int, truncating: 0.5 gives 127.
					element.setOpacity((int) (Float.parseFloat(opacity) * 255));
				}
				String strokeWidth = style.getProperty("stroke-width");
				if (strokeWidth != null) {
					// Every "px" is removed after lower-casing, then the value is truncated:
					// "2.7PX" becomes 2.
					element.setStrokeWidth((int) Float.parseFloat(strokeWidth.toLowerCase().replaceAll("px", "")));
				}
				String strokeCap = style.getProperty("stroke-linecap");
				if (strokeCap != null) {
					// Only round and butt change the cap; any other value leaves the element's cap
					// as it was.
					if (strokeCap.equalsIgnoreCase("round")) {
						element.setStrokeCap(Paint.Cap.ROUND);
					} else if (strokeCap.equalsIgnoreCase("butt")) {
						element.setStrokeCap(Paint.Cap.BUTT);
					}
				}
			} catch (Exception e) {
				// A parse failure, such as a non-numeric opacity, stops the later stroke settings
				// from being read, but the id and style set above remain.
				logger.logWarn("Error when parse svg", e);
			}
		}
		
		try {
			int attrCount = parser.getAttributeCount();
			Map<String, String> attrs = new HashMap<String, String>();
			for (int i = 0; i < attrCount; i++) {
				String name = parser.getAttributeName(i);
				// id and style are skipped in any letter case because they are already stored
				// separately above.
				if (name != null && !name.equalsIgnoreCase("id") && !name.equalsIgnoreCase("style")) {
					attrs.put(name, parser.getAttributeValue(i));
				}
			}
			element.setAttributes(attrs);
		} catch (Exception e) {
			
		}
	}
}
