/*
 * Fills an SvgGroup from a g start tag: common attributes, then a scale and a rotation taken from
 * the transform attribute. The transform text is cut into pieces at each closing parenthesis. Each
 * piece is matched by its leading function name.
 */
package com.quabeza.parser;

import android.graphics.PointF;

import com.quabeza.SvgGroup;

import org.xmlpull.v1.XmlPullParser;

public class GroupParser extends BaseParser {
		
	public static void parse(XmlPullParser parser,SvgGroup group){
		ElementParser.parseCommonAttributes(parser, group);
		String transform = getAttribute(parser, "transform");
		if (transform != null) {
			// All spaces are removed first, so "rotate(30, 5, 5)" splits into the values 30, 5 and
			// 5.
			transform = transform.replace(" ", "");
			String[] transforms = transform.split("\\)");
			for (String transValue : transforms) {
				if (transValue.startsWith("transform(")) {
					// do nothing
				} else if (transValue.startsWith("scale(")) {
					transValue = transValue.replace("scale(", "");
					transValue = transValue.replace(")", "");
					String[] values = transValue.split(",");
					if (values.length >= 1) {
						// Only the first scale value is used: "scale(2,3)" sets a scale of 2.
						group.setTransformScale(Float.parseFloat(values[0]));
					} else {
						group.setTransformScale(0);
					}
				} else if (transValue.startsWith("rotate")) {
					transValue = transValue.replace("rotate(", "");
					transValue = transValue.replace(")", "");
					String[] values = transValue.split(",");
					if (values.length >= 1) {
						group.setTransformRotation(Float.parseFloat(values[0]));
					} else {
						group.setTransformRotation(0.0f);
					}
					
					if (values.length >= 3) {
						// The optional rotation center is truncated to whole numbers before it
						// goes into the PointF: "rotate(30,10.7,5.2)" gives a center of (10, 5).
						group.setCenter(new PointF((int) Float.parseFloat(values[1]), (int) Float.parseFloat(values[2])));
					} else {
						group.setCenter(new PointF(0, 0));
					}
				}
			}
		}
	}
}
