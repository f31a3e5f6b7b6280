/*
 * Models an SVG line segment between two endpoints. Its outline path is rebuilt after each
 * endpoint change. It serialises to a line tag with its own stroke style and exposes the two
 * endpoints as drag handles for editing.
 */
package com.quabeza;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;

import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SvgLineElement extends SvgElement {

    private float x1;
    private float y1;
    private float x2;
    private float y2;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void copyFrom(SvgElement other) {
        super.copyFrom(other);

        SvgLineElement line = (SvgLineElement) other;
        this.x1 = line.x1;
        this.x2 = line.x2;
        this.y1 = line.y1;
        this.y2 = line.y2;
    }

    public float getX1() {
        return x1;
    }

    public void setX1(float x1) {
        this.x1 = x1;
    }

    public float getY1() {
        return y1;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }

    public float getX2() {
        return x2;
    }

    public void setX2(float x2) {
        this.x2 = x2;
    }

    public float getY2() {
        return y2;
    }

    public void setY2(float y2) {
        this.y2 = y2;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgLine;
    }

    /**
     * Colours are written as rgb() without their alpha; transparency comes only from
     * stroke-opacity, which maps opacity 0 to 255 onto 0 to 1.
     */
    @Override
    public String getStyleString() {
        StringBuffer sb = new StringBuffer();
        String strokeColor = "none";
        Integer color = getStrokeColor();
        if (color != null) {
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            strokeColor = String.format(Locale.US, "rgb(%d,%d,%d)", r, g, b);
        }

        String fillColor = "none";
        if (getFillColor() != null) {
            int r = Color.red(getFillColor());
            int g = Color.green(getFillColor());
            int b = Color.blue(getFillColor());
            fillColor = String.format(Locale.US, "rgb(%d,%d,%d)", r, g, b);
        }

        // For example, opacity 255 and stroke width 4.6 give stroke-opacity:1.000000,
        // stroke-width:4 and stroke-miterlimit:4, because the miter limit reuses the truncated
        // stroke width. The line join is always round.
        sb.append(String.format(Locale.US,
                "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"",
                fillColor,
                strokeColor,
                getOpacity() * 1.0 / 255,
                (int) getStrokeWidth(),
                getStrokeCap() == Paint.Cap.ROUND ? "round" : "butt",
                "round",
                (int) getStrokeWidth()));

        return sb.toString();
    }

    @Override
    public String toSvgString() {
        StringBuffer sb = new StringBuffer();
        sb.append("<line");
        // %.0f rounds the coordinates to whole numbers, so x1 = 3.6 is written as 4.
        sb.append(String.format(Locale.US, " x1=\"%.0f\" y1=\"%.0f\" ", x1, y1));
        sb.append(String.format(Locale.US, "x2=\"%.0f\" y2=\"%.0f\" ", x2, y2));
        sb.append(getStyleString());
        sb.append(" />");
        return sb.toString();
    }

    @Override
    public void computePath() {
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        path.moveTo(getX1(), getY1());
        path.lineTo(getX2(), getY2());
        setPath(path);
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (!isDrawable()) {
            return;
        }
        // The path is built lazily on first draw, for lines whose endpoints were set through
        // setters that do not rebuild it.
        if (path == null) {
            computePath();
        }
        Paint draftPaint = createStrokePaint();
        if (draftPaint != null) {
            canvas.drawPath(path, draftPaint);
        }
    }

    @Override
    public void setScale(float scale) {
        // The endpoints are scaled about the origin after the superclass has applied its own
        // scaling, and then the path is rebuilt.
        super.setScale(scale);
        x1 *= scale;
        y1 *= scale;
        x2 *= scale;
        y2 *= scale;
        computePath();
    }

    @Override
    public void translate(float deltaX, float deltaY) {
        x1 += deltaX;
        y1 += deltaY;
        x2 += deltaX;
        y2 += deltaY;
        computePath();
    }

    @Override
    public List<PointF> getHandles() {
        List<PointF> handles = new ArrayList<PointF>();
        handles.add(new PointF(x1, y1));
        handles.add(new PointF(x2, y2));
        return handles;
    }

    @Override
    public void moveHandle(float toX, float toY) {
        Log.d("SvgLineElement", "currentHandle: " + touchedHandle);
        Log.d("SvgLineElement", "current x1 = " + x1 + ", y1 = " + y1 + ", x2 = " + x2 + ", y2 =" +
                " " + y2);
        Log.d("SvgLineElement", "moveHandle() called with: toX = [" + toX + "], toY = " +
                "[" + toY + "]");
        // The handle is matched to an endpoint by exact float equality with touchedHandle. If
        // neither endpoint matches, no point moves, but the handle position below is still
        // updated.
        if (touchedHandle.x == x1 && touchedHandle.y == y1) {
            x1 = toX;
            y1 = toY;
        } else if (touchedHandle.x == x2 && touchedHandle.y == y2) {
            x2 = toX;
            y2 = toY;
        }
        computePath();
        // Moving touchedHandle with the endpoint keeps it equal to that endpoint, so the next drag
        // step matches the same one again.
        touchedHandle.x = toX;
        touchedHandle.y = toY;
    }

    @Override
    public String toString() {
        // A debug summary of the id, the hidden flag and both endpoints.
        return "uniqueId = " + getUniqueId() + " isHidden: " + isHidden() + " Line: [" + x1 + ", " + y1 + "] -> [" + x2 + ", " + y2 + "]";
    }

    @Override
    public ShapeDrawTool getAnnotationType() {
        return ShapeDrawTool.Line;
    }
}
