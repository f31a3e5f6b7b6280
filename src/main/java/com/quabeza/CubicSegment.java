package com.quabeza;

import android.graphics.Path;

/**
 * Cubic Bezier to (x, y) with control points (x1, y1) and (x2, y2).
 */
public class CubicSegment extends PathSegment {
    private final float x1, y1, x2, y2;

    public CubicSegment(float x, float y, float x1, float y1, float x2, float y2) {
        super(x, y);
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public float getX2() {
        return x2;
    }

    public float getY2() {
        return y2;
    }

    public SegmentType getType() {
        return SegmentType.curveToCubic;
    }

    void appendTo(Path path, float fromX, float fromY) {
        path.cubicTo(x1, y1, x2, y2, x, y);
    }
}
