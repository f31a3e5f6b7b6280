package com.quabeza;

import android.graphics.Path;

/**
 * One segment of a path, ending at the absolute point (x, y).
 */
public abstract class PathSegment {
    public enum SegmentType {moveTo, lineTo, curveToCubic, curveToQuadratic, arcTo}

    protected final float x, y;

    protected PathSegment(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public abstract SegmentType getType();

    /** Adds the segment to path, which is at (fromX, fromY). */
    abstract void appendTo(Path path, float fromX, float fromY);
}
