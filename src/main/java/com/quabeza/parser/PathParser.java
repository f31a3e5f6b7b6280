/*
 * Turns the d attribute of a path start tag into segments on a Path2. Batik's path parser reads
 * the data and calls PathBuilder once per command. The builder tracks the pen position and the
 * start of the current subpath, and turns every relative command into absolute coordinates. Smooth
 * curves read the last appended segment, so segments must be added in command order.
 */
package com.quabeza.parser;

import com.quabeza.ArcSegment;
import com.quabeza.CubicSegment;
import com.quabeza.LineSegment;
import com.quabeza.MoveSegment;
import com.quabeza.Path2;
import com.quabeza.PathSegment;
import com.quabeza.QuadSegment;

import org.apache.batik.parser.ParseException;
import org.apache.batik.parser.PathHandler;
import org.xmlpull.v1.XmlPullParser;

public class PathParser extends BaseParser {
	
	public static void parse(XmlPullParser parser,Path2 path){
		ElementParser.parseCommonAttributes(parser, path);
		String pathData = getAttribute(parser, "d");
		// The builder holds pen state for this one path, so a new one is made on each call.
		PathBuilder builder = new PathBuilder(path);
		org.apache.batik.parser.PathParser pathParser = new org.apache.batik.parser.PathParser();
		pathParser.setPathHandler(builder);
		// Batik calls the builder's methods synchronously, one per command in d, so every segment
		// is on path when this returns.
		pathParser.parse(pathData);		
	}
	
	private static class PathBuilder implements PathHandler {
		
		private Path2 path;
		/**
		 * The pen starts at the origin, so a leading relative move such as "m 5 5" lands at (5,
		 * 5).
		 */
		private  float currentX = 0f;
		private  float currentY = 0f;
		/**
		 * Start of the current subpath, recorded by each move and restored by closePath.
		 */
		private  float startX = 0f;
		private  float startY = 0f;
		
		public PathBuilder(Path2 path) {
			this.path = path;
		}
		
		@Override
		public void startPath() throws ParseException { // start
			// do nothing
		}

		@Override
		public void endPath() throws ParseException { // end
			// do nothing
		}
		
		@Override
		public void movetoRel(float x, float y) throws ParseException {
			offsetPosition(x, y);
			// The subpath start is recorded after the offset, so it holds the absolute point the
			// move reached.
			startX = currentX; startY = currentY;
			path.addSegment(new MoveSegment(currentX, currentY));
		}

		@Override
		public void movetoAbs(float x, float y) throws ParseException {
			setPosition(x, y);
			startX = currentX; startY = currentY;
			path.addSegment(new MoveSegment(currentX, currentY));
		}

		@Override
		public void closePath() throws ParseException {
			// No segment is added here. The whole path is flagged as closed and the pen returns to
			// the subpath start, so a following relative command is measured from there: after m
			// 10 10 l 5 0 z, the pen is back at (10, 10).
			path.setClosed(true);
			setPosition(startX, startY);
		}

		@Override
		public void linetoRel(float x, float y) throws ParseException {
			offsetPosition(x, y);
			path.addSegment(new LineSegment(currentX, currentY));
		}

		@Override
		public void linetoAbs(float x, float y) throws ParseException {
			setPosition(x, y);
			// Segment constructors take the end point first; for a line it is the only point.
			path.addSegment(new LineSegment(x, y));
		}
		
		@Override
		public void linetoHorizontalRel(float x) throws ParseException {
			offsetPosition(x, 0);
			path.addSegment(new LineSegment(currentX, currentY));
		}

		@Override
		public void linetoHorizontalAbs(float x) throws ParseException {
			setPosition(x, currentY);
			path.addSegment(new LineSegment(x, currentY));
		}

		@Override
		public void linetoVerticalRel(float y) throws ParseException {
			offsetPosition(0, y);
			path.addSegment(new LineSegment(currentX, currentY));
		}

		@Override
		public void linetoVerticalAbs(float y) throws ParseException {
			setPosition(currentX, y);
			path.addSegment(new LineSegment(currentX, currentY));
		}

		@Override
		public void curvetoCubicRel(float x1, float y1, float x2, float y2, float x, float y) throws ParseException {
			// Both control points are offsets from the pen before this command, so they are
			// resolved before offsetPosition moves it: from (10, 10), c 5 0 5 5 10 10 gives
			// controls (15, 10) and (15, 15) and an end of (20, 20).
			float x1A = currentX + x1;
			float y1A = currentY + y1;
			float x2A = currentX + x2;
			float y2A = currentY + y2;
			offsetPosition(x, y);
			// Arguments are the end point, the first control point, then the second control point.
			path.addSegment(new CubicSegment(currentX, currentY, x1A, y1A, x2A, y2A));
		}

		@Override
		public void curvetoCubicAbs(float x1, float y1, float x2, float y2, float x, float y) throws ParseException {
			setPosition(x, y);
			path.addSegment(new CubicSegment(currentX, currentY, x1, y1, x2, y2));
		}

		@Override
		public void curvetoCubicSmoothRel(float x2, float y2, float x, float y) throws ParseException {
			// Without a preceding cubic segment, the first control point is the current point
			// itself.
			float x1 = currentX;
			float y1 = currentY;
			float x2A = currentX + x2;
			float y2A = currentY + y2;
			PathSegment last = path.getLastSegment();
			if (last != null && last.getType() == PathSegment.SegmentType.curveToCubic) {
				CubicSegment lastC = (CubicSegment) last;
				// Reflects the previous second control point through the current point: pen (10,
				// 10) and previous control (8, 6) give (12, 14).
				x1 = currentX * 2 - lastC.getX2();
				y1 = currentY * 2 - lastC.getY2();
			}
			offsetPosition(x, y);
			path.addSegment(new CubicSegment(currentX, currentY, x1, y1, x2A, y2A));
		}

		@Override
		public void curvetoCubicSmoothAbs(float x2, float y2, float x, float y) throws ParseException {
			float x1 = currentX;
			float y1 = currentY;
			PathSegment last = path.getLastSegment();
			if (last != null && last.getType() == PathSegment.SegmentType.curveToCubic) {
				CubicSegment lastC = (CubicSegment) last;
				x1 = currentX * 2 - lastC.getX2();
				y1 = currentY * 2 - lastC.getY2();
			}
			setPosition(x, y);
			path.addSegment(new CubicSegment(currentX, currentY, x1, y1, x2, y2));
		}

		@Override
		public void curvetoQuadraticRel(float x1, float y1, float x, float y) throws ParseException {
			float x1A = currentX + x1;
			float y1A = currentY + y1;
			offsetPosition(x, y);
			path.addSegment(new QuadSegment(currentX, currentY, x1A, y1A));
		}

		@Override
		public void curvetoQuadraticAbs(float x1, float y1, float x, float y) throws ParseException {
			setPosition(x, y);
			path.addSegment(new QuadSegment(currentX, currentY, x1, y1));
		}

		@Override
		public void curvetoQuadraticSmoothRel(float x, float y) throws ParseException {
			// Same reflection rule for quadratics, using the previous segment's single control
			// point, and only when that segment is quadratic.
			float x1 = currentX;
			float y1 = currentY;
			PathSegment last = path.getLastSegment();
			if (last != null && last.getType() == PathSegment.SegmentType.curveToQuadratic) {
				QuadSegment lastC = (QuadSegment) last;
				x1 = currentX * 2 - lastC.getControlX();
				y1 = currentY * 2 - lastC.getControlY();
			}
			offsetPosition(x, y);
			path.addSegment(new QuadSegment(currentX, currentY, x1, y1));
		}

		@Override
		public void curvetoQuadraticSmoothAbs(float x, float y) throws ParseException {
			float x1 = currentX;
			float y1 = currentY;
			PathSegment last = path.getLastSegment();
			if (last != null && last.getType() == PathSegment.SegmentType.curveToQuadratic) {
				QuadSegment lastC = (QuadSegment) last;
				x1 = currentX * 2 - lastC.getControlX();
				y1 = currentY * 2 - lastC.getControlY();
			}
			setPosition(x, y);
			path.addSegment(new QuadSegment(currentX, currentY, x1,  y1));
		}

		@Override
		public void arcRel(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y)
				throws ParseException {
			// Arcs keep the radii, rotation and both flags exactly as given; only the end point is
			// turned into absolute coordinates.
			offsetPosition(x, y);
			path.addSegment(new ArcSegment(currentX, currentY, rx, ry, xAxisRotation, largeArcFlag, sweepFlag));
		}

		@Override
		public void arcAbs(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y)
				throws ParseException {
			setPosition(x, y);
			path.addSegment(new ArcSegment(currentX, currentY, rx, ry, xAxisRotation, largeArcFlag, sweepFlag));
		}
		
		/**
		 * Absolute commands replace the pen position, while relative ones go through
		 * offsetPosition and add to it.
		 */
		private void setPosition(float x, float y){
			currentX = x;
			currentY = y;
		}
		
		private void offsetPosition(float x, float y){
			currentX += x;
			currentY += y;
		}

	}
}
