/*
 * Holds child elements and applies one group rotation and scale around the center of the
 * children's combined bounds when drawing, measuring and serializing. getChildrenBounds unions the
 * child bounds and skips Audio children; getBounds, applyTransform and toSvgString all build on
 * that union. Drawing saves the canvas, applies the transform and draws each child with its
 * selection flag cleared for the duration, then restores both. translate moves the center and
 * forwards the offset to every child, and the editing checks gather their answers from the
 * children's canCombine results.
 */
package com.quabeza;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Hold multiple SVGElements as children group.
 */
public class SvgGroup extends SvgElement {
    /**
     * Degrees, passed unchanged to Canvas.rotate, Matrix.postRotate and the SVG rotate transform.
     */
    private float rotation = 0; // 0 - 360
    /**
     * Overwritten from the children's bounds by getBounds and toSvgString, so a value set through
     * setCenter does not last past those calls.
     */
    protected PointF center = new PointF();
    /**
     * The group's own transform scale, kept apart from the base scale, which sizes handles and
     * stroke width.
     */
    private float scale2 = 1;
    private View view = null;

    /**
     * A null or non-group source returns silently and leaves this object unchanged. The center
     * gets a new PointF, so getBounds writing into it cannot change the source; the view is shared
     * by reference.
     */
    @Override
    public void copyFrom(SvgElement source) {
        if (source == null || !(source instanceof SvgGroup)) return;

        SvgGroup element = (SvgGroup) source;
        super.copyFrom(element);
        this.rotation = element.rotation;
        this.center = new PointF(element.center.x, element.center.y);
        this.scale2 = element.scale2;
        this.view = element.view;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgGroup;
    }

    /**
     * Set rotation for current group.
     *
     * @param rotation 0-360 as rotation value.
     */
    public void setTransformRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * Get rotation for group.
     *
     * @return
     */
    public float getRotation() {
        return this.rotation;
    }

    /**
     * Set translate center for group.
     *
     * @param center
     */
    public void setCenter(PointF center) {
        this.center = center;
    }

    /**
     * Get Center of this group.
     *
     * @return
     */
    public PointF getCenter() {
        return this.center;
    }

    public void setTransformScale(float scale) {
        this.scale2 = scale;
    }

    public float getScale() {
        return this.scale2;
    }

    /**
     * Return a Rect which has a size and width of this group.
     *
     * @return
     */
    public RectF getChildrenBounds() {
        // getChildren must not be null, or the loop throws NullPointerException. The union starts
        // from an empty rect, so with no usable children the result is (0,0,0,0). A child whose
        // getBounds throws is skipped.
        RectF rect = new RectF();

        for (SvgElement element : this.getChildren()) {

            try {
                // Will skip check for audio
                if (element instanceof Audio) continue;
                RectF bounds = element.getBounds();
                rect.union(bounds);
            } catch (Exception ex) {
                continue;
            }

        }

        return rect;
    }

    @Override
    public void translate(float offsetX, float offsetY) {
        // Move this center
        this.center = new PointF(center.x + offsetX, center.y + offsetY);

        // Will be same
        for (SvgElement element : this.getChildren()) {
            element.translate(offsetX, offsetY);
        }
    }

    /**
     * The steps apply right to left to drawn points, so scale and rotation happen about the
     * children's center. Example: center (100,100), scale 2, rotation 0: point (110,100) becomes
     * (10,0), then (20,0), then (120,100).
     */
    protected void applyTransform(Canvas canvas) {
        RectF childBounds = this.getChildrenBounds();

        // Center calculations
        PointF centerPoint = new PointF(childBounds.centerX(), childBounds.centerY());

        // Apply above info to canvas
        canvas.translate(centerPoint.x, centerPoint.y);
        canvas.scale(scale2, scale2);
        canvas.rotate(rotation);
        canvas.translate(-centerPoint.x, -centerPoint.y);
    }

    /**
     * Only the source list decides the result; the target list is discarded.
     */
    @Override
    public boolean isEditable() {
        ArrayList<String> sourceColors = new ArrayList<String>();
        ArrayList<String> targetColors = new ArrayList<String>();
        this.canCombine(sourceColors, targetColors);
        return sourceColors.size() > 0;
    }

    /**
     * A child's lists are merged only when that child produced targets. result is never changed,
     * so the return value depends only on the target list being non-empty, including entries the
     * caller already put there.
     */
    @Override
    public boolean canCombine(ArrayList<String> source, ArrayList<String> target) {
        if(source == null || target == null) {
            return false;
        }

        ArrayList<SvgElement> children = this.getChildren();
        if (children == null || children.size() == 0) {
            return false;
        }

        boolean result = false;
        for(SvgElement child : this.getChildren()) {
            ArrayList<String> subSource = new ArrayList<String>();
            ArrayList<String> subTarget = new ArrayList<String>();

            child.canCombine(subSource, subTarget);
            if (subTarget.size() > 0) {
                source.addAll(subSource);
                target.addAll(subTarget);
            }
        }

        return target.size() > 0 || result;
    }

    @Override
    public String getAttributesString() {
        if(attributes == null || attributes.size() == 0) {
            return "";
        }

        // This removes transform from the attribute map itself, which copyFrom shares by reference
        // with copies; toSvgString writes its own transform instead.
        attributes.remove("transform");
        if(attributes.size() == 0) return "";

        Boolean isFirst = true;
        StringBuffer sb = new StringBuffer();
        for(Map.Entry<String, String> entry : attributes.entrySet()) {
            Object key = entry.getKey();
            String val = entry.getValue();
            if(isFirst) {
                isFirst = false;
                // The first entry gets a leading space and every entry a trailing space, e.g. a
                // map holding fill=red gives ` fill="red" `.
                sb.append(String.format(Locale.US, " %s=\"%s\" ", key, val));
            } else {
                sb.append(String.format(Locale.US, "%s=\"%s\" ", key, val));
            }
        }

        return sb.toString();
    }


    @Override
    public String toSvgString() {
        StringBuffer sb = new StringBuffer();

        sb.append("<g ");
        String tmpStr = this.getAttributesString();
        if(tmpStr.length() > 0) {
            sb.append(tmpStr);
        }

        RectF boundingRect = this.getChildrenBounds();
        // Writes the children's center back into the center field as a side effect of serializing.
        this.setCenter(new PointF(boundingRect.centerX(), boundingRect.centerY()));

        // translate(c(1-s)) followed by scale(s) scales about the center c. With c=(100,100) and
        // s=2, point (110,100) becomes (220,200) then (120,100), matching applyTransform.
        sb.append(String.format(Locale.US, " transform=\"rotate(%.3f, %.3f, %.3f) translate(%.3f, %.3f) scale(%.3f)\"",
                this.getRotation(),
                this.getCenter().x,
                this.getCenter().y,
                this.getCenter().x * (1.0 - this.getScale()),
                this.getCenter().y * (1.0 - this.getScale()),
                this.getScale()
        ));

        if(this.getSvgId() != null && this.getSvgId().length() > 0) {
            sb.append(" id=\"");
            sb.append(this.getSvgId());
            sb.append("\" ");
        }
        sb.append(">");

        if(this.getChildren() != null && this.getChildren().size() > 0) {
            for (SvgElement child : this.getChildren()) {
                String svgStr = child.toSvgString();
                if(svgStr != null && svgStr.length() != 0)
                    sb.append(svgStr);
            }
        }

        sb.append(" </g>");

        return sb.toString();
    }

    @Override
    public void drawContent(Canvas canvas) {
        this.drawChildren(canvas, false);
    }

    /**
     * Children are deselected during the draw because isDrawable returns false for selected
     * elements, so selected children would otherwise vanish inside the group. With
     * highlightToCompare, Image children are cast to SvgImageElement and drawn with the gray
     * half-transparent inactive paint. save and restore are paired, so the group transform does
     * not reach later drawing.
     */
    protected void drawChildren(Canvas canvas, boolean highlightToCompare) {
        if (!this.isDrawable()) return;

        // Save
        canvas.save();
        this.applyTransform(canvas);

        for (SvgElement element : getChildren()) {
            // Deselect temporarily, but will restore later
            boolean isElementSelected = element.isSelected();
            element.setSelected(false);

            if (element.getAnnotationType() == ShapeDrawTool.Image && highlightToCompare) {
                SvgImageElement image = (SvgImageElement) element;
                image.drawHighlighted(canvas, element.getInactiveHandlePaint());
            } else {
                element.drawContent(canvas);
            }

            // Restore
            element.setSelected(isElementSelected);
        }

        // Restore
        canvas.restore();
    }

    /**
     * The matrix output is used only for its width and height, which are re-centered on the
     * children's center, so the translation step does not move the result. Example: children
     * bounds (0,0,100,50), rotation 90, scale 1 gives a 50 by 100 box and the result
     * (25,-25,75,75). This also writes the center field.
     */
    @Override
    public RectF getBounds() {
        // Use the children bounds
        RectF bounds = getChildrenBounds();

        RectF newBounds = new RectF();
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        center.x = bounds.centerX();
        center.y = bounds.centerY();
        matrix.postTranslate(center.x, center.y);
        matrix.postScale(scale2, scale2);
        matrix.mapRect(newBounds, bounds);

        // Check
        float width = newBounds.width();
        float height = newBounds.height();

        // Get Half bounds
        float hWidth = width / 2;
        float hHeight = height / 2;

        // Get Updated Rect
        RectF rect = new RectF(center.x - hWidth, center.y - hHeight, center.x + hWidth, center.y + hHeight);

        // Return the rect
        return rect;
    }

    @Override
    public ShapeDrawTool getAnnotationType() {
        return ShapeDrawTool.None;
    }

    public ElementSnapshot createSnapshot() {
        ElementSnapshot snapshot = new ElementSnapshot();
        snapshot.setElement(this);
        return snapshot;
    }
}
