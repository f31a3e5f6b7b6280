/*
 * Builds an SvgDocument from SVG text by walking the pull-parser events once. Each known start tag
 * creates a model object and passes the parser to the matching per-kind parser. The object is then
 * attached to the document's top level or to the innermost open g group and refreshed. Open groups
 * are tracked by the parent variable plus a stack that g end tags pop. Unknown tags are passed
 * over, so their children still land in the current group.
 */
package com.quabeza.parser;

import com.quabeza.Audio;
import com.quabeza.Circle;
import com.quabeza.Path2;
import com.quabeza.PolygonShape;
import com.quabeza.PolylineShape;
import com.quabeza.RectShape;
import com.quabeza.SvgDocument;
import com.quabeza.SvgEllipse;
import com.quabeza.SvgElement;
import com.quabeza.SvgGroup;
import com.quabeza.SvgImageElement;
import com.quabeza.SvgLineElement;
import com.quabeza.TextShape;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SvgParser extends BaseParser {
	
	/**
	 * Parse the svg string
	 */
	public static SvgDocument parse(String svgString) throws XmlPullParserException, IOException {
		// The string is encoded as UTF-8 bytes to match the utf-8 encoding that the stream
		// overload gives the parser.
		return parse(new ByteArrayInputStream(svgString.getBytes("UTF8")));
	}
	
	/**
	 * Parse svg from the input stream.
	 */
	public static SvgDocument parse(InputStream is) throws XmlPullParserException, IOException {
		SvgDocument doc = new SvgDocument();
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(is, "utf-8");
		int eventType = parser.getEventType();
		SvgGroup parent = null; // current group
		// Enclosing groups of the current group; a "g" end tag restores the previous one.
		ArrayList<SvgGroup> groupStack = new ArrayList<SvgGroup>();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("svg".equals(name)) {
		        	// Only the root's width and height are read from the svg tag.
		        	doc.setWidth(getSize(parser, "width"));
		        	doc.setHeight(getSize(parser, "height"));
		        } else if ("path".equals(name)) {
		        	Path2 path = new Path2();
					PathParser.parse(parser, path);
					// A null parent means no g is open, so the element goes to the document's top
					// level. Otherwise it joins the current group and records that group as its
					// parent.
					if(parent == null){
						doc.addElement(path);
					}else{
						parent.getChildren().add(path);
						path.setParent(parent);
					}
					// refresh runs only once the element has been parsed and attached.
					path.refresh();
		        } else if ("rect".equals(name)) {
		        	RectShape rect = new RectShape();
					RectParser.parse(parser, rect);
					if(parent == null){
						doc.addElement(rect);
					}else{
						parent.getChildren().add(rect);
						rect.setParent(parent);
					}
					rect.refresh();
		        } else if ("circle".equals(name)) {
		        	Circle circle = new Circle();
					CircleParser.parse(parser, circle);
					if(parent == null){
						doc.addElement(circle);
					}else{
						parent.getChildren().add(circle);
						circle.setParent(parent);
					}
					circle.refresh();
		        } else if ("ellipse".equals(name)) {
		        	SvgEllipse ellipse = new SvgEllipse();
					EllipseParser.parse(parser, ellipse);
					if(parent == null){
						doc.addElement(ellipse);
					}else{
						parent.getChildren().add(ellipse);
						ellipse.setParent(parent);
					}
					ellipse.refresh();
		        } else if ("line".equals(name)) {
		        	SvgLineElement line = new SvgLineElement();
					LineParser.parse(parser, line);
					if(parent == null){
						doc.addElement(line);
					}else{
						parent.getChildren().add(line);
						line.setParent(parent);
					}
					line.refresh();
		        } else if ("polyline".equals(name)) {
		        	PolylineShape polyline = new PolylineShape();
					PolylineParser.parse(parser, polyline);
					if(parent == null){
						doc.addElement(polyline);
					}else{
						parent.getChildren().add(polyline);
						polyline.setParent(parent);
					}
					polyline.refresh();
		        } else if ("polygon".equals(name)) {
		        	PolygonShape polygon = new PolygonShape();
					PolygonParser.parse(parser, polygon);
					if(parent == null){
						doc.addElement(polygon);
					}else{
						parent.getChildren().add(polygon);
						polygon.setParent(parent);
					}
					polygon.refresh();
		        } else if ("textArea".equals(name)) {
		        	TextShape textArea = new TextShape();
					// TextAreaParser reads the element's text and leaves the parser on the
					// textArea end tag; the next call at the bottom of the loop moves past it.
					TextAreaParser.parse(parser, textArea);
					if(parent == null){
						doc.addElement(textArea);
					}else{
						parent.getChildren().add(textArea);
						textArea.setParent(parent);
					}
					textArea.refresh();
		        } else if ("image".equals(name)) {
		        	SvgImageElement image = new SvgImageElement();
					ImageParser.parse(parser, image);
					if(parent == null){
						doc.addElement(image);
					}else{
						parent.getChildren().add(image);
						image.setParent(parent);
					}
					image.refresh();
				} else if ("audio".equals(name)) {
					Audio audio = new Audio();
					AudioParser.parse(parser, audio);
					// Unlike the other kinds, audio is refreshed before it is attached, so its
					// refresh runs before any parent is set.
					audio.refresh();
					if (parent == null) {
						doc.addElement(audio);
					} else {
						parent.getChildren().add(audio);
						audio.setParent(parent);
					}
		        } else if ("g".equals(name)) {
		        	SvgGroup group = new SvgGroup();
					GroupParser.parse(parser, group);
					if(parent == null){
						doc.addElement(group);
					}else{
						parent.getChildren().add(group);
						group.setParent(parent);
					}
					// The previous parent is pushed, including null for a top-level group, so the
					// matching end tag restores exactly the enclosing level.
					groupStack.add(parent);
					parent = group;
					// The group gets a fresh child list after GroupParser has run, and children
					// are appended to it until its end tag.
					parent.setChildren(new ArrayList<SvgElement>());
					parent.refresh();
		        } 
			} else if (eventType == XmlPullParser.END_TAG && "g".equals(parser.getName())) {
				// Pops back to the enclosing group: with g a holding g b, the end of b returns
				// parent to a and the end of a returns it to null.
				parent = groupStack.remove(groupStack.size() - 1);
			}
			eventType = parser.next();
		}
		return doc;
	}
}
