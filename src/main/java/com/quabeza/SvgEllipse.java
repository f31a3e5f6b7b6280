/*
 * Models an ellipse as a center point and two radii and rebuilds an Android Path from them after
 * each geometry change (scale, translate, handle drag), so drawing, bounds and hit tests follow
 * the fields. The four handles are the corners of the bounding box; the base selectHandle stores
 * the touched corner point, and moveHandle identifies it by comparing its coordinates with the
 * current corners, then recomputes center and radii while keeping the opposite corner fixed.
 * toSvgString writes an ellipse tag with whole-number geometry plus a style attribute. drawContent
 * strokes the outline only; the fill color appears in the style string but is not painted.
 */
package com.quabeza;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Ellipse is defined by a center point and two radius r, one for the x axis (horizontal) and the other for the y axis (vertical).
 * This element can be create from the <ellipse> tag.
 * More reference from http://www.w3.org/TR/SVG/shapes.html#EllipseElement
 */
public class SvgEllipse extends SvgElement {

    private float centerX, centerY;
    private float radiusX, radiusY;

    /**
     * The base copies the shared state and children first. The cast requires the source to be an
     * SvgEllipse; any other subtype throws ClassCastException.
     */
    @Override
    public void copyFrom(SvgElement source) {
        super.copyFrom(source);
        SvgEllipse element = (SvgEllipse) source;
        this.centerX = element.centerX;
        this.centerY = element.centerY;
        this.radiusX = element.radiusX;
        this.radiusY = element.radiusY;
    }

    /**
     * The base clone calls copyFrom on the new object, which dispatches to the override above, so
     * the center and radii are copied without further work here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Get center x of current Ellipse
     *
     * @return
     */
    public float getCenterX() {
        return centerX;
    }

    /**
     * Set center x of current Ellipse
     *
     * @param cx
     */
    public void setCenterX(float cx) {
        this.centerX = cx;
    }

    /**
     * Get center y of current Ellipse
     *
     * @return
     */
    public float getCenterY() {
        return centerY;
    }

    /**
     * Set center y of current Ellipse
     *
     * @param cy
     */
    public void setCenterY(float cy) {
        this.centerY = cy;
    }

    /**
     * Get radius x of current Ellipse.
     *
     * @return
     */
    public float getRadiusX() {
        return radiusX;
    }

    /**
     * Set radius x of current Ellipse
     *
     * @param radiusX
     */
    public void setRadiusX(float radiusX) {
        this.radiusX = radiusX;
    }

    /**
     * Get radius y of current Ellipse
     *
     * @return
     */
    public float getRadiusY() {
        return radiusY;
    }

    /**
     * Set radius y of current Ellipse
     *
     * @param radiusY
     */
    public void setRadiusY(float radiusY) {
        this.radiusY = radiusY;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgEllipse;
    }

    /**
     * Colors become rgb(r,g,b) with alpha dropped; a missing color is written as none. Opacity
     * 0..255 maps to 0..1, e.g. 255 gives 1.000000 and 128 gives 0.501961. The stroke width is
     * truncated to an int and also used as the miter limit, e.g. 2.7 gives 2. Only ROUND writes
     * round; every other cap writes butt.
     */
    @Override
    public String getStyleString() {
        StringBuffer sb = new StringBuffer();
        String strokeColor;
        if (this.getStrokeColor() != null) {
            int red = Color.red(this.getStrokeColor());
            int green = Color.green(this.getStrokeColor());
            int blue = Color.blue(this.getStrokeColor());
            strokeColor = String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
        } else {
            strokeColor = "none";
        }
        String fillColor = "none";
        if (this.getFillColor() != null) {
            int red = Color.red(this.getFillColor());
            int green = Color.green(this.getFillColor());
            int blue = Color.blue(this.getFillColor());
            fillColor = String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
        }

        sb.append(String.format(Locale.US,
                "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"",
                fillColor, strokeColor,
                1.0 * this.getOpacity() / 255,
                (int) this.getStrokeWidth(),
                (this.getStrokeCap() == Paint.Cap.ROUND) ? "round" : "butt",
                "round",
                (int) this.getStrokeWidth()));

        return sb.toString();
    }


    @Override
    public String toSvgString() {
        StringBuffer sb = new StringBuffer();

        sb.append("<ellipse ");
        // %.0f rounds to whole units, e.g. a center of (10.6, 4.2) is written as cx="11" cy="4".
        sb.append(String.format(Locale.US, "cx=\"%.0f\" cy=\"%.0f\" ", centerX, centerY));
        sb.append(String.format(Locale.US, "rx=\"%.0f\" ry=\"%.0f\" ", radiusX, radiusY));
        sb.append(this.getStyleString());
        sb.append(" />");

        return sb.toString();
    }

    @Override
    public void computePath() {
        // An existing Path is rewound instead of replaced, so its contours are cleared while the
        // same object stays in use.
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }

        RectF boundRect = new RectF();
        boundRect.top = getCenterY() - getRadiusY();
        boundRect.bottom = getCenterY() + getRadiusY();
        boundRect.left = getCenterX() - getRadiusX();
        boundRect.right = getCenterX() + getRadiusX();

        // The oval is inscribed in the box; for center (50,40) and radii (20,10) the box is left
        // 30, top 30, right 70, bottom 50.
        path.addOval(boundRect, Path.Direction.CCW);

        // setPath stores the path and refreshes the cached bounds through getBounds, which widens
        // them by the stroke width when a stroke color exists.
        setPath(path);
    }

    @Override
    public void drawContent(Canvas canvas) {
        // Nothing is drawn while the element is selected or marked to skip drawing.
        if (!isDrawable()) return;

        if (path == null) {
            computePath();
        }

        Paint outlinePaint = createStrokePaint();

        if (outlinePaint != null)
            canvas.drawPath(path, outlinePaint);
    }

    /**
     * The base multiplies the stroke width and stores the scale; here the geometry is scaled about
     * the origin. Calls compound: scaling by 2 twice multiplies the radii by 4.
     */
    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        centerX *= scale;
        centerY *= scale;

        radiusX *= scale;
        radiusY *= scale;
        computePath();
    }

    /**
     * Only the center moves; the radii, and therefore the size, stay unchanged.
     */
    @Override
    public void translate(float dx, float dy) {
        centerX += dx;
        centerY += dy;

        computePath();
    }

    /**
     * Each call returns new points in the order left-top, left-bottom, right-bottom, right-top.
     */
    @Override
    public List<PointF> getHandles() {
        List<PointF> handles = new ArrayList<>(4);
        // Corners of the bounding rectangle
        handles.add(new PointF(centerX - radiusX, centerY - radiusY));
        handles.add(new PointF(centerX - radiusX, centerY + radiusY));
        handles.add(new PointF(centerX + radiusX, centerY + radiusY));
        handles.add(new PointF(centerX + radiusX, centerY - radiusY));

        return handles;
    }

    /**
     * touchedHandle must have been set by selectHandle; a null value throws NullPointerException.
     * Matching uses exact float equality, so it succeeds only while the stored point still equals
     * a current corner. Each branch writes the new corner back into touchedHandle so later drag
     * events still match. Example: center (50,40), radii (20,10), left-top dragged to (20,25)
     * gives center (45,37.5), radii (25,12.5), and the handle becomes (20,25). If the drag crosses
     * the opposite corner, abs keeps the radii positive. If no corner matches, only the path is
     * rebuilt.
     */
    @Override
    public void moveHandle(float x, float y) {
        float left = centerX - radiusX;
        float top = centerY - radiusY;
        float right = centerX + radiusX;
        float bottom = centerY + radiusY;

        if (touchedHandle.x == left && touchedHandle.y == top) // left top handle
        {
            centerX = (x + right) / 2;
            centerY = (y + bottom) / 2;
            radiusX = Math.abs(x - right) / 2;
            radiusY = Math.abs(y - bottom) / 2;

            touchedHandle.x = centerX - radiusX;
            touchedHandle.y = centerY - radiusY;
        } else if (touchedHandle.x == left && touchedHandle.y == bottom) // left bottom handle
        {
            centerX = (x + right) / 2;
            centerY = (y + top) / 2;
            radiusX = Math.abs(((x - right) / 2));
            radiusY = Math.abs((y - top) / 2);

            touchedHandle.x = centerX - radiusX;
            touchedHandle.y = centerY + radiusY;
        } else if (touchedHandle.x == right && touchedHandle.y == bottom) // right bottom handle
        {
            centerX = (x + left) / 2;
            centerY = (y + top) / 2;
            radiusX = Math.abs((x - left) / 2);
            radiusY = Math.abs((y - top) / 2);

            touchedHandle.x = centerX + radiusX;
            touchedHandle.y = centerY + radiusY;
        } else if (touchedHandle.x == right && touchedHandle.y == top) // right top handle
        {
            centerX = (x + left) / 2;
            centerY = (y + bottom) / 2;
            radiusX = Math.abs((x - left) / 2);
            radiusY = Math.abs(((y - bottom) / 2));

            touchedHandle.x = centerX + radiusX;
            touchedHandle.y = centerY - radiusY;
        }
        computePath();
    }

    @Override
    public ShapeDrawTool getAnnotationType() {
        return ShapeDrawTool.Ellipse;
    }
}
