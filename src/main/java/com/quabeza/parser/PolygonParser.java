package com.quabeza.parser;

import com.quabeza.PolygonShape;

import org.a.a.b.g;
import org.a.a.b.j;
import org.a.a.b.k;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a polygon's common attributes and adds each point from the "points" list in order.
 */
public class PolygonParser extends BaseParser {
	
	public static void parse(XmlPullParser parser,PolygonShape shape){
		ElementParser.parseCommonAttributes(parser, shape);
		String pointStr = getAttribute(parser, "points");
		PolygonListener builder = new PolygonListener(shape);
		k pointsParser = new k();
		pointsParser.a(builder);
		pointsParser.a(pointStr);
	}
	
	/**
	 * Adds each parsed point to the polygon; the start and end callbacks need no action.
	 */
	private static class PolygonListener implements j {
		private PolygonShape polyShape;
		public PolygonListener(PolygonShape shape) {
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
