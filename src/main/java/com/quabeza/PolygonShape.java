/*
 * Keeps an ordered list of vertices and turns it into a closed Android Path that joins the last
 * vertex back to the first. Translate and scale change the vertices in place and then rebuild the
 * path, so drawing always uses the moved points. Copying gives the copy its own vertex objects, so
 * moving one shape never moves the other.
 */
package com.quabeza;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

import java.util.ArrayList;
import java.util.List;

public class PolygonShape extends SvgElement {
    private ArrayList<PointF> points = new ArrayList<PointF>();

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void copyFrom(SvgElement obj) {
        super.copyFrom(obj);
        // Throws ClassCastException if obj is not a PolygonShape.
        PolygonShape shape = (PolygonShape) obj;
        // Each vertex is copied into a new PointF, because translate and setScale change the
        // PointF objects in place.
        points = new ArrayList<PointF>(shape.getPoints().size());
        for (PointF pt : shape.getPoints()) {
            points.add(new PointF(pt.x, pt.y));
        }
    }

    public void addPoint(float x, float y) {
        points.add(new PointF(x, y));
    }

    public List<PointF> getPoints() {
        // Returns the live list. Changes made through it reach the drawing only after computePath
        // runs again.
        return points;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgPolygon;
    }

    @Override
    public String toSvgString() {
        return null;
    }

    @Override
    public void computePath() {
        // Reuses the Path object through rewind instead of making a new one on every rebuild.
        if (this.path == null)
            this.path = new Path();
        else
            this.path.rewind();
        // The first vertex starts the contour with moveTo and every later one adds a segment with
        // lineTo. An empty list gives an empty path.
        boolean firstPt = true;
        for (PointF pt : getPoints()) {
            if (firstPt) {
                this.path.moveTo(pt.x, pt.y);
                firstPt = false;
            } else {
                this.path.lineTo(pt.x, pt.y);
            }
        }
        // Closing adds the edge from the last vertex back to the first. For example, (0,0),
        // (10,0), (10,10) draws all three sides of a triangle.
        this.path.close();
        setPath(this.path);
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (!isDrawable()) return;
        // The path is built lazily on the first draw if nothing has built it yet.
        if (this.path == null)
            computePath();
        if (this.path != null) {
            // Fill is painted before stroke, so the outline lies on top of the filled area.
            Paint fillPaint = createFillPaint();
            if (fillPaint != null)
                canvas.drawPath(this.path, fillPaint);
            Paint strokePaint = createStrokePaint();
            if (strokePaint != null)
                canvas.drawPath(this.path, strokePaint);
        }
    }

    @Override
    public void translate(float dx, float dy) {
        for (PointF pt : getPoints()) {
            pt.x += dx;
            pt.y += dy;
        }
        computePath();
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        // Scales about the origin, so the vertex (10,20) at scale 2 becomes (20,40).
        for (PointF pt : getPoints()) {
            pt.x *= scale;
            pt.y *= scale;
        }
        computePath();
    }

    @Override
    public ShapeDrawTool getAnnotationType() {
        return ShapeDrawTool.None;
    }
}
