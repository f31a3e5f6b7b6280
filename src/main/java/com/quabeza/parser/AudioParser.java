package com.quabeza.parser;

import com.quabeza.Audio;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads an audio element; its attributes (such as the clip reference) stay in the attribute map.
 */
public class AudioParser extends BaseParser {
    public static void parse(XmlPullParser parser, Audio audio) {
        ElementParser.parseCommonAttributes(parser, audio);
        audio.setX(getNumber(parser, "x"));
        audio.setY(getNumber(parser, "y"));
    }
}
