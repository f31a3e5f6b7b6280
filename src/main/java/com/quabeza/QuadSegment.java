/*
 * Draws a quadratic curve from the current point to (x, y), pulled toward (cx, cy); the getters
 * expose that control point, and the start point passed in goes unused.
 */
package com.quabeza;

import android.graphics.Path;

/**
 * Quadratic Bezier to (x, y) with control point (cx, cy).
 */
public class QuadSegment extends PathSegment {
    private final float cx, cy;

    public QuadSegment(float x, float y, float cx, float cy) {
        super(x, y);
        this.cx = cx;
        this.cy = cy;
    }

    public float getControlX() {
        return cx;
    }

    public float getControlY() {
        return cy;
    }

    public SegmentType getType() {
        return SegmentType.curveToQuadratic;
    }

    void appendTo(Path path, float fromX, float fromY) {
        path.quadTo(cx, cy, x, y);
    }
}
