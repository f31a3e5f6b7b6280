/*
 * Fills a PolygonShape from a polygon start tag. It reads the shared attributes first, then the
 * points attribute. Batik's points parser splits that attribute into coordinate pairs. It hands
 * each pair to a small handler that appends it to the shape in document order.
 */
package com.quabeza.parser;

import com.quabeza.PolygonShape;

import org.apache.batik.parser.ParseException;
import org.apache.batik.parser.PointsHandler;
import org.apache.batik.parser.PointsParser;
import org.xmlpull.v1.XmlPullParser;

public class PolygonParser extends BaseParser {
	
	public static void parse(XmlPullParser parser,PolygonShape shape){
		ElementParser.parseCommonAttributes(parser, shape);
		String pointStr = getAttribute(parser, "points");
		PolygonListener builder = new PolygonListener(shape);
		PointsParser pointsParser = new PointsParser();
		pointsParser.setPointsHandler(builder);
		// Parsing is synchronous, so all points are on the shape when this returns.
		pointsParser.parse(pointStr);
	}
	
	/**
	 * Forwards each parsed pair to the shape; the start and end callbacks do no work.
	 */
	private static class PolygonListener implements PointsHandler {
		private PolygonShape polyShape;
		public PolygonListener(PolygonShape shape) {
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
