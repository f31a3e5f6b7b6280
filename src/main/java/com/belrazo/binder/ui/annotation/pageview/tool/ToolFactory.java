/*
 * Maps an annotation kind to a Tool: eight drawing kinds share ShapeTool, Eraser gets EraserTool,
 * and any other kind gets SelectTool. ShapeTool finishes the previous shape on each touch down,
 * then builds a new shape of the class for its kind. It reshapes that shape from the down point to
 * each new point and marks it modified on touch up, so the next finishEditing hands it on.
 * EraserTool asks selectCallback for the shape under each event and reports that shape erased.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.view.MotionEvent;

import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.quabeza.PolylineShape;
import com.quabeza.RectShape;
import com.quabeza.SvgElement;
import com.quabeza.SvgEllipse;
import com.quabeza.SvgHighlightElement;
import com.quabeza.SvgLineElement;
import com.quabeza.TextShape;

/**
 * Makes the tool for a kind of annotation: shapes are drawn by dragging, the eraser removes the
 * shapes it touches, other kinds select.
 */
public class ToolFactory {
    public static Tool create(ShapeDrawTool type) {
        // A null type throws NullPointerException here, as with any switch on an enum.
        switch (type) {
            case Points:
            case Signature:
            case Highlight:
            case Line:
            case ArrowLine:
            case Rect:
            case Ellipse:
            case Text:
                return new ShapeTool(type);
            case Eraser:
                return new EraserTool();
            default:
                return new SelectTool();
        }
    }

    /** Drags out one shape: from the touch down point to the current point, or along the path. */
    static class ShapeTool extends Tool {
        private final ShapeDrawTool type;
        /**
         * The touch down point, the fixed corner or end of the shape being dragged.
         */
        private float startX, startY;

        ShapeTool(ShapeDrawTool type) {
            this.type = type;
        }

        @Override
        public ToolResult handleTouch(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The shape finished on the previous touch up is handed on here; since no
                    // snapshot was taken for it, no undo step is recorded.
                    finishEditing();
                    startX = x;
                    startY = y;
                    element = newElement();
                    // The new shape takes the tool's current style; the setters keep applying to
                    // it while it is drawn.
                    element.setStrokeColor(strokeColor);
                    element.setStrokeWidth(strokeWidth);
                    element.setFillColor(fillColor);
                    if (element instanceof TextShape && textTagData != null) ((TextShape) element).fromAnnotation(textTagData);
                    // Applying the down point at once makes a plain tap give a zero-size shape or
                    // a one-point path.
                    update(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    update(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    update(x, y);
                    // Set only on touch up, so a gesture that ends in ACTION_CANCEL leaves the
                    // shape unmodified, and finishEditing drops it.
                    modified = true;
                    break;
            }
            return new ToolResult(true, true, event.getActionMasked() == MotionEvent.ACTION_UP);
        }

        private SvgElement newElement() {
            switch (type) {
                // Points and Signature fall to the default polyline, and ArrowLine gets the same
                // element class as Line.
                case Highlight: return new SvgHighlightElement();
                case Line:
                case ArrowLine: return new SvgLineElement();
                case Rect: return new RectShape();
                case Ellipse: return new SvgEllipse();
                case Text: return new TextShape();
                default: return new PolylineShape();
            }
        }

        private void update(float x, float y) {
            // Normalizes the drag into a box for any direction: start (100,50) and current (60,80)
            // give left 60, top 50, width 40, height 30.
            float left = Math.min(startX, x), top = Math.min(startY, y);
            float width = Math.abs(x - startX), height = Math.abs(y - startY);
            if (element instanceof PolylineShape) {
                ((PolylineShape) element).addPoint(x, y);
            } else if (element instanceof SvgLineElement) {
                SvgLineElement line = (SvgLineElement) element;
                // A line keeps the raw start and end rather than the box, so its direction is
                // preserved.
                line.setX1(startX);
                line.setY1(startY);
                line.setX2(x);
                line.setY2(y);
            } else if (element instanceof RectShape) {
                RectShape rect = (RectShape) element;
                rect.setX(left);
                rect.setY(top);
                rect.setWidth(width);
                rect.setHeight(height);
            } else if (element instanceof SvgEllipse) {
                SvgEllipse ellipse = (SvgEllipse) element;
                // The ellipse fits the box: the example above gives center (80,65) and radii 20
                // and 15.
                ellipse.setCenterX(left + width / 2);
                ellipse.setCenterY(top + height / 2);
                ellipse.setRadiusX(width / 2);
                ellipse.setRadiusY(height / 2);
            } else if (element instanceof TextShape) {
                TextShape text = (TextShape) element;
                text.setX(left);
                text.setY(top);
                text.setWidth(width);
                text.setHeight(height);
            }
            element.refresh();
        }
    }

    /** Removes every shape the touch passes over. */
    static class EraserTool extends Tool {
        @Override
        public ToolResult handleTouch(MotionEvent event) {
            // Runs on every event, so each shape the finger passes over during down, move and up
            // is removed.
            SvgElement hit = selectCallback == null ? null : selectCallback.findElement(event.getX(), event.getY());
            if (hit != null) selectCallback.onShapeErased(hit);
            // Always handled; a redraw is requested only after an erase, and the selection is
            // never shown.
            return new ToolResult(true, hit != null, false);
        }

        @Override
        public boolean hasStrokeStyle() {
            return false;
        }
    }
}
