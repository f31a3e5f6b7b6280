/*
 * Fills an SvgImageElement from an image start tag. It reads the common attributes, position and
 * size, the image reference and a local path. A translate in the transform attribute is then
 * folded into the position, and a rotation is read about the image center.
 */
package com.quabeza.parser;

import android.graphics.PointF;

import com.quabeza.SvgImageElement;

import org.xmlpull.v1.XmlPullParser;

public class ImageParser extends BaseParser {
	
	public static void parse(XmlPullParser parser,SvgImageElement shape){
		ElementParser.parseCommonAttributes(parser, shape);
		shape.setPosX(getNumber(parser, "x"));
		shape.setPosY(getNumber(parser, "y"));
		shape.setWidth(getNumber(parser, "width"));
		shape.setHeight(getNumber(parser, "height"));
		// The xlink:href form is tried first; plain href is read only when that gives null.
		shape.setHref(getAttribute(parser, "xlink:href"));
		if (shape.getHref() == null) {
			shape.setHref(getAttribute(parser, "href"));
		}
		shape.setImagePath(getAttribute(parser, "localLink"));
		// handle transform
		String transformValue = getAttribute(parser, "transform");
		if (transformValue != null) {
			transformValue = transformValue.replace(" ", "");
			String[] transformArray = transformValue.split("\\)");
			for (String transform : transformArray) {
				if (transform.startsWith("translate(")) {
					transform = transform.replace("translate(", "");
					transform = transform.replace(")", "");
					String[] values = transform.split(",");
					if (values.length == 2) {
						// A translate shifts the stored position instead of being kept as a
						// transform: x=10 with translate(5,3) ends at x=15, and y grows by 3.
						shape.setPosX(shape.getPosX() + Float.parseFloat(values[0]));
						shape.setPosY(shape.getPosY() + Float.parseFloat(values[1]));
					} else if (values.length == 1) {
						// A single translate value moves only x and leaves y unchanged.
						shape.setPosX(shape.getPosX() + Float.parseFloat(values[0]));
					}
				} else if (transform.startsWith("scaleTo(")) {
					
				} else if (transform.startsWith("rotate")) {
					transform = transform.replace("rotate(", "");
					transform = transform.replace(")", "");
					String[] values = transform.split(",");
					// x y width height
					shape.setCenter(new PointF(shape.getPosX() + shape.getWidth() / 2f, shape.getPosY() + shape.getHeight() / 2f));
					if (values.length >= 1) {
						// The angle is truncated to an int: 45.9 becomes 45.
						shape.setRotation((int) Float.parseFloat(values[0]));
					}
				}
			}
		}
	}
}
