/*
 * Stores a rectangle as its top-left corner, size and corner radii. From these fields it builds a
 * rounded-rectangle Path for drawing, an SVG rect element with inline style, and four corner
 * handles for resizing. Every change to the geometry, whether by translate, setScale or dragging a
 * handle with moveHandle, updates the fields first and then calls computePath. This keeps the
 * path, and any drawing or bounds taken from it, in line with the fields. The corner radius is
 * clamped the same way for the path and for the SVG, so both show the same rounding.
 */
package com.quabeza;

import android.annotation.SuppressLint;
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

@SuppressLint("DefaultLocale")
public class RectShape extends SvgElement {
    /**
     * x and y give the top edge and left edge in canvas units, as computePath uses them.
     */
    private float x;
    private float y;
    private float width;
    private float height;
    /**
     * Only rx sets the rounding, and it is used for both axes. ry only decides, together with rx,
     * whether the SVG output includes radii.
     */
    private float rx;
    private float ry;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void copyFrom(SvgElement obj) {
        super.copyFrom(obj);
        RectShape shape = (RectShape) obj;
        this.x = shape.x;
        this.y = shape.y;
        this.width = shape.width;
        this.height = shape.height;
        this.rx = shape.rx;
        this.ry = shape.ry;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getRx() {
        return rx;
    }

    public void setRx(float rx) {
        this.rx = rx;
    }

    public float getRy() {
        return ry;
    }

    public void setRy(float ry) {
        this.ry = ry;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgRect;
    }


    @Override
    public String getStyleString() {
        // Colors are written as rgb() with alpha dropped, and a missing color becomes "none".
        // Opacity is divided by 255, so 128 gives 0.501961. The stroke width is truncated to an
        // int and used for both stroke-width and stroke-miterlimit. The cap is round or butt, and
        // the line join is always round.
        StringBuffer sb = new StringBuffer();
        String strokeColorString = "none";
        if (getStrokeColor() != null) {
            int r = Color.red(getStrokeColor());
            int g = Color.green(getStrokeColor());
            int b = Color.blue(getStrokeColor());
            strokeColorString = String.format(Locale.US, "rgb(%d,%d,%d)", r, g, b);
        }
        String fillColorString = "none";
        if (getFillColor() != null) {
            int r = Color.red(getFillColor());
            int g = Color.green(getFillColor());
            int b = Color.blue(getFillColor());
            fillColorString = String.format(Locale.US, "rgb(%d,%d,%d)", r, g, b);
        }
        sb.append(String.format(Locale.US, "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"", fillColorString,
                strokeColorString, getOpacity() * 1.0 / 255, (int) getStrokeWidth(), (getStrokeCap() == Paint.Cap.ROUND ? "round" : "butt"), "round", (int) getStrokeWidth()));
        return sb.toString();
    }

    @Override
    public String toSvgString() {
        String rectString = null;
        RectF bound = new RectF();
        bound.top = getY();
        bound.bottom = getY() + getHeight();
        bound.left = getX();
        bound.right = getX() + getWidth();

        // The radius is capped at half the shorter side minus 1. For a 40x20 rectangle with rx 15,
        // m is 20 and the radius becomes min(15, 9) = 9.
        float m = Math.min(bound.height(), bound.width());
        float rxTemp = getRx();

        rxTemp = Math.min(getRx(), m / 2.0f - 1);

        // 重新设置rx，ry
        if (rxTemp <= 0.0f) {
            // A negative result becomes zero. For example, a 1x1 rectangle gives 0.5 - 1 = -0.5,
            // which becomes 0.
            rxTemp = 0.0f;
        }
        // The form is chosen from the raw rx and ry, not the clamped radius. So rx 1 on a 2x2
        // rectangle still writes rx="0" ry="0". All numbers are truncated to ints, so x 3.7 is
        // written as 3.
        if (this.rx == 0.0f && this.ry == 0.0f) {
            // <rect x="1" y="1" width="50" height="50" style="fill:none;stroke:red;stroke-width:1"/>
            rectString = String.format(Locale.US, "<rect x=\"%d\" y=\"%d\"  width=\"%d\" height=\"%d\" %s/>", (int) x, (int) y, (int) width, (int) height, getStyleString());
        } else {
            // <rect x="1" y="1" rx="15" ry="15" width="50" height="50" style="fill:none;stroke:red;stroke-width:1"/>
            rectString = String.format(Locale.US, "<rect x=\"%d\" y=\"%d\" rx=\"%d\" ry=\"%d\"  width=\"%d\" height=\"%d\" %s/>", (int) x, (int) y, (int) rxTemp, (int) rxTemp, (int) width, (int) height,
                    getStyleString());
        }
        return rectString;
    }

    @Override
    public void computePath() {
        if (this.path == null)
            this.path = new Path();
        else
            this.path.rewind();

        RectF bound = new RectF();
        bound.top = getY();
        bound.bottom = getY() + getHeight();
        bound.left = getX();
        bound.right = getX() + getWidth();

        float m = Math.min(bound.height(), bound.width());
        float rxTemp = getRx();

        // Uses the same clamp as toSvgString, so the drawn corners match the exported ones.
        rxTemp = Math.min(getRx(), m / 2.0f - 1);

        // 重新设置rx，ry
        if (rxTemp <= 0.0f) {
            rxTemp = 0.0f;
        }
        // The same radius is used on both axes, and the contour runs clockwise.
        this.path.addRoundRect(bound, rxTemp, rxTemp, Path.Direction.CW);
        setPath(this.path);
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (!isDrawable()) return;
        if (this.path == null)
            computePath();
        // Only the stroke paint is drawn here, so the rectangle is never filled on the canvas.
        Paint strokePaint = createStrokePaint();
        if (strokePaint != null)
            canvas.drawPath(this.path, strokePaint);
    }

    /**
     * Scales position, size and radii about the origin, then rebuilds the path so drawing and hit
     * testing use the scaled geometry.
     */
    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        this.x *= scale;
        this.y *= scale;
        this.rx *= scale;
        this.ry *= scale;
        this.width *= scale;
        this.height *= scale;
        computePath();
    }

    @Override
    public void translate(float dx, float dy) {
        // Only the corner moves. Size and radii stay the same.
        x += dx;
        y += dy;
        computePath();
    }

    @Override
    public List<PointF> getHandles() {

        // The handles are listed in this order: top-left, bottom-left, top-right, bottom-right.
        final List<PointF> handles = new ArrayList<PointF>();
        handles.add(new PointF(x, y));
        handles.add(new PointF(x, y + height));
        handles.add(new PointF(x + width, y));
        handles.add(new PointF(x + width, y + height));
        return handles;
    }

    @Override
    public void moveHandle(float x, float y) {
        // Finds the dragged corner by exact float equality between touchedHandle and the corners
        // worked out from the current fields. The opposite corner stays fixed. Example: with x=10,
        // y=10, w=20, h=20, dragging the top-left corner from (10,10) to (5,8) gives w=25, h=22,
        // x=5, y=8, and the right and bottom edges stay at 30. If no corner matches, the geometry
        // is left unchanged. Dragging past the opposite corner gives a negative size.
        if (touchedHandle.x == this.x && touchedHandle.y == this.y) {
            // Width and height are worked out before x and y change, because the formulas need the
            // old corner.
            width = width + touchedHandle.x - x;
            height = height + touchedHandle.y - y;
            this.x = x;
            this.y = y;
        } else if (touchedHandle.x == this.x && touchedHandle.y == this.y + height) {
            width = width + touchedHandle.x - x;
            height = height - touchedHandle.y + y;
            this.x = x;
        } else if (touchedHandle.x == this.x + width && touchedHandle.y == this.y) {
            width = width - touchedHandle.x + x;
            height = height + touchedHandle.y - y;
            this.y = y;
        } else if (touchedHandle.x == this.x + width && touchedHandle.y == this.y + height) {
            width = width - touchedHandle.x + x;
            height = height - touchedHandle.y + y;
        }
        computePath();
        // Setting the handle to the new point keeps it equal to the moved corner, so the next call
        // matches the same branch. For the bottom-right corner, the new x+width works out to the
        // new x exactly.
        touchedHandle.x = x;
        touchedHandle.y = y;
    }

    @Override
    public ShapeDrawTool getAnnotationType() {
        return ShapeDrawTool.Rect;
    }
}
