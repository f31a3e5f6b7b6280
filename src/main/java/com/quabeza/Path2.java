/*
 * Replays its ordered segments into one Android Path, giving each the end point of the one before.
 * drawContent then fills that path and strokes it.
 */
package com.quabeza;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

import java.util.ArrayList;
import java.util.List;

/**
 * An SVG path element made of segments in absolute coordinates.
 */
public class Path2 extends SvgElement {
    private List<PathSegment> segments = new ArrayList<>();
    private boolean closed;

    public void addSegment(PathSegment segment) {
        segments.add(segment);
    }

    public PathSegment getLastSegment() {
        return segments.isEmpty() ? null : segments.get(segments.size() - 1);
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    @Override
    public void computePath() {
        // The cached Path is rewound, so a recompute replaces the old outline rather than adding
        // to it.
        if (this.path == null) this.path = new Path();
        else this.path.rewind();
        // The first segment starts from (0, 0), so an arc placed first is drawn from the origin.
        float fromX = 0, fromY = 0;
        for (PathSegment segment : segments) {
            segment.appendTo(this.path, fromX, fromY);
            fromX = segment.x;
            fromY = segment.y;
        }
        if (closed) this.path.close();
        setPath(this.path);
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (!isDrawable()) return;
        // The path is built only on the first draw; segments added later show only after
        // computePath runs again.
        if (this.path == null) computePath();
        Paint fillPaint = this.createFillPaint();
        if (fillPaint != null) canvas.drawPath(this.path, fillPaint);
        Paint strokePaint = this.createStrokePaint();
        if (strokePaint != null) canvas.drawPath(this.path, strokePaint);
    }

    @Override
    public ShapeDrawTool getAnnotationType() {
        return ShapeDrawTool.Points;
    }
}
