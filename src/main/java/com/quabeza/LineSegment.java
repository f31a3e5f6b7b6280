/*
 * Draws a straight line from the current point to (x, y); fromX and fromY go unused.
 */
package com.quabeza;

import android.graphics.Path;

public class LineSegment extends PathSegment {
    public LineSegment(float x, float y) {
        super(x, y);
    }

    public SegmentType getType() {
        return SegmentType.lineTo;
    }

    void appendTo(Path path, float fromX, float fromY) {
        path.lineTo(x, y);
    }
}
