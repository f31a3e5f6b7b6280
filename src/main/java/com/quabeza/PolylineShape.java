/*
 * Keeps an ordered list of points and joins them into an open Android Path, which is drawn with
 * the element's fill and stroke paints. Translate moves the points in place and rebuilds the path,
 * so the drawing follows the moved points. Unlike the polygon, the path is never closed, so no
 * edge joins the last point back to the first.
 */
package com.quabeza;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

import java.util.ArrayList;
import java.util.List;

public class PolylineShape extends SvgElement {
    private ArrayList<PointF> points = new ArrayList<>();

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Copies each of the source's points into a new PointF, so a translate on one shape leaves the
     * other where it is. Throws ClassCastException if obj is not a PolylineShape.
     */
    @Override
    public void copyFrom(SvgElement obj) {
        super.copyFrom(obj);
        PolylineShape shape = (PolylineShape) obj;
        points = new ArrayList<PointF>(shape.getPoints().size());
        for (PointF pt : shape.getPoints()) {
            points.add(new PointF(pt.x, pt.y));
        }
    }

    public void addPoint(float x, float y) {
        points.add(new PointF(x, y));
    }

    /**
     * Returns the live list. Points added or edited through it show up only after computePath runs
     * again.
     */
    public List<PointF> getPoints() {
        return points;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgPolyline;
    }

    @Override
    public String toSvgString() {
        return null;
    }

    @Override
    public void computePath() {
        // Rewinds the existing Path instead of making a new one, so a rebuild leaves no old
        // segments behind.
        if (this.path == null)
            this.path = new Path();
        else
            this.path.rewind();
        // The first point starts the contour with moveTo and each later point adds a segment with
        // lineTo.
        boolean firstPt = true;
        for (PointF pt : getPoints()) {
            if (firstPt) {
                this.path.moveTo(pt.x, pt.y);
                firstPt = false;
            } else {
                this.path.lineTo(pt.x, pt.y);
            }
        }
        // No close call here. The points (0,0), (10,0), (10,10) give two segments, not a triangle.
        setPath(this.path);
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (!isDrawable()) return;
        // computePath always assigns the path, so the draws below have one even on the first call.
        if (this.path == null)
            computePath();
        Paint fillPaint = this.createFillPaint();
        if (fillPaint != null)
            canvas.drawPath(this.path, fillPaint);
        Paint strokePaint = this.createStrokePaint();
        if (strokePaint != null)
            canvas.drawPath(this.path, strokePaint);
    }

    @Override
    public void translate(float dx, float dy) {
        // Moves the shared PointF objects themselves, then rebuilds the path so the drawing
        // matches.
        for (PointF pt : getPoints()) {
            pt.x += dx;
            pt.y += dy;
        }
        computePath();
    }

    @Override
    public ShapeDrawTool getAnnotationType() {
        return ShapeDrawTool.None;
    }
}
