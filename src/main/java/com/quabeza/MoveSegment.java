/*
 * Starts a new contour at (x, y) without drawing; the start point passed in goes unused.
 */
package com.quabeza;

import android.graphics.Path;

public class MoveSegment extends PathSegment {
    public MoveSegment(float x, float y) {
        super(x, y);
    }

    public SegmentType getType() {
        return SegmentType.moveTo;
    }

    void appendTo(Path path, float fromX, float fromY) {
        path.moveTo(x, y);
    }
}
