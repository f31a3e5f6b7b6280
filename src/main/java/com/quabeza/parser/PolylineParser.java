package com.quabeza.parser;

import com.quabeza.PolylineShape;

import org.a.a.b.g;
import org.a.a.b.j;
import org.a.a.b.k;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a polyline's common attributes and adds each point from the "points" list in order.
 */
public class PolylineParser extends BaseParser {
	
	public static void parse(XmlPullParser parser,PolylineShape shape){
		ElementParser.parseCommonAttributes(parser, shape);
		String pointStr = getAttribute(parser, "points");
		PolylineListener builder = new PolylineListener(shape);
		k pointsParser = new k();
		pointsParser.a(builder);
		pointsParser.a(pointStr);
	}
	
	/**
	 * Adds each parsed point to the polyline; the start and end callbacks need no action.
	 */
	private static class PolylineListener implements j {
		private PolylineShape polyShape;
		public PolylineListener(PolylineShape shape) {
			polyShape = shape;
		}
		@Override
		public void a(float x, float y) throws g {
			polyShape.addPoint(x, y);
		}

		@Override
		public void a() throws g {
			// do nothing.
		}

		@Override
		public void b() throws g {
			// do nothing.
		}
	}
	
}
