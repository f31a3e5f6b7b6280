package com.quabeza.parser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Attribute readers shared by the element parsers.
 */
public class BaseParser {
    /** The attribute's value, null when missing. */
    public static String getAttribute(XmlPullParser parser, String name) {
        return parser.getAttributeValue(null, name);
    }

    /** The attribute as a number; 0 when missing or not a number. */
    public static float getNumber(XmlPullParser parser, String name) {
        String value = getAttribute(parser, name);
        try {
            return value == null ? 0 : Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A size attribute such as "100px": the number without its unit. */
    public static float getSize(XmlPullParser parser, String name) {
        String value = getAttribute(parser, name);
        if (value == null) return 0;
        value = value.trim().replaceAll("[a-zA-Z%]+$", "");
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
