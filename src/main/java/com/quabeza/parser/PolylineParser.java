/*
 * Fills a PolylineShape from a polyline start tag. It reads the shared attributes, then passes the
 * points attribute to Batik's points parser. The parser calls the handler below once per
 * coordinate pair, and the handler appends the pairs to the shape in document order.
 */
package com.quabeza.parser;

import com.quabeza.PolylineShape;

import org.apache.batik.parser.ParseException;
import org.apache.batik.parser.PointsHandler;
import org.apache.batik.parser.PointsParser;
import org.xmlpull.v1.XmlPullParser;

public class PolylineParser extends BaseParser {
	
	public static void parse(XmlPullParser parser,PolylineShape shape){
		ElementParser.parseCommonAttributes(parser, shape);
		String pointStr = getAttribute(parser, "points");
		PolylineListener builder = new PolylineListener(shape);
		PointsParser pointsParser = new PointsParser();
		pointsParser.setPointsHandler(builder);
		// Points are added during this call, so the shape's list is complete when it returns.
		pointsParser.parse(pointStr);
	}
	
	/**
	 * Forwards each parsed pair to the shape; the start and end callbacks do no work.
	 */
	private static class PolylineListener implements PointsHandler {
		private PolylineShape polyShape;
		public PolylineListener(PolylineShape shape) {
			polyShape = shape;
		}
		@Override
		public void point(float x, float y) throws ParseException {
			polyShape.addPoint(x, y);
		}

		@Override
		public void startPoints() throws ParseException {
			// do nothing.
		}

		@Override
		public void endPoints() throws ParseException {
			// do nothing.
		}
	}
	
}
