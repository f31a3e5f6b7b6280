/*
 * Base of the drawing tools: holds the one shape being edited, the style applied to it and the
 * callbacks a page sets. editElement takes a copy of an existing shape before editing;
 * finishEditing then records that copy and a copy of the edited shape with the UndoRedoManager
 * singleton as one step, and passes the live shape to drawCallback. A shape with no snapshot, such
 * as one a tool creates itself, is passed on without an undo step. Subclasses handle touches and
 * set modified when the shape changes, and finishEditing hands on only modified shapes.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.belrazo.binder.ui.annotation.model.BaseTagData;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.annotation.pageview.listener.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.listener.ToolListener;
import com.belrazo.binder.ui.annotation.pageview.listener.TouchTarget;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoHandler;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.quabeza.SvgElement;

/**
 * A drawing tool of a page: it edits one shape at a time, in view coordinates. Editing an existing
 * shape is recorded for undo when it is finished.
 */
public abstract class Tool {
    protected SvgElement element;
    /**
     * Snapshot of the shape as it was when editElement received it; null while no shape is being
     * edited.
     */
    private SvgElement original;
    protected boolean modified;
    /**
     * setBounds copies into this instance, so a caller may reuse its own rect.
     */
    protected RectF bounds = new RectF();
    protected Integer strokeColor;
    protected Integer fillColor;
    protected float strokeWidth;
    protected float fontSize;
    protected PageControl pageControl;
    protected UndoHandler undoHandler;
    protected ToolListener drawCallback;
    protected TouchTarget selectCallback;
    protected DrawCallback movableCallback;
    protected BaseTagData textTagData;

    public abstract ToolResult handleTouch(MotionEvent event);

    public void draw(Canvas canvas) {
        if (element != null) element.draw(canvas);
    }

    public SvgElement getSvgElement() {
        return element;
    }

    public void editElement(SvgElement svgElement) {
        // Any pending change to the previous shape is recorded and handed on before it is
        // replaced.
        finishEditing();
        element = svgElement;
        // Copied before any edit, so it keeps the pre-edit state as the undo step's "before".
        original = svgElement == null ? null : svgElement.copy();
    }

    /** Hands a changed shape on (and records an edit of an existing one) and stops editing it. */
    public void finishEditing() {
        if (element != null && modified) {
            if (original != null && undoHandler != null) {
                // The "after" is a copy, so later edits to the live shape do not alter the
                // recorded step.
                UndoRedoManager.getInstance().record(undoHandler, original, element.copy());
            }
            if (drawCallback != null) drawCallback.onShapeFinished(element);
        }
        // Reset whether or not anything changed, so an unmodified shape is dropped without notice.
        element = null;
        original = null;
        modified = false;
    }

    public boolean isActive() {
        return element != null;
    }

    public boolean isModified() {
        return modified;
    }

    public boolean onScale(float scaleFactor, float focusX, float focusY, float deltaFactor) {
        return false;
    }

    /** Moves the shape being edited with the gesture. */
    public boolean onScroll(float dx, float dy) {
        if (element == null) return false;
        // GestureDetector gives the previous position minus the current one, so negating it moves
        // the shape with the finger: a drag 10 to the right gives dx -10 and a move of +10.
        element.translate(-dx, -dy);
        modified = true;
        return true;
    }

    public boolean onDoubleTap(float x, float y) {
        return false;
    }

    public boolean onKey(int keyCode) {
        return false;
    }

    public void clear() {
        // Unlike finishEditing, this drops the shape without recording an undo step or notifying
        // drawCallback.
        element = null;
        original = null;
        modified = false;
    }

    public boolean hasStrokeStyle() {
        return true;
    }

    public void setBounds(RectF bounds) {
        this.bounds.set(bounds);
    }

    public void setStrokeColor(Integer strokeColor) {
        this.strokeColor = strokeColor;
        // Applied to the shape in progress at once; a new ShapeTool shape copies the current
        // values on touch down.
        if (element != null) element.setStrokeColor(strokeColor);
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        if (element != null) element.setStrokeWidth(strokeWidth);
    }

    public void setFillColor(Integer fillColor) {
        this.fillColor = fillColor;
        if (element != null) element.setFillColor(fillColor);
    }

    public void setFontSize(float fontSize) {
        // Only stored.
        this.fontSize = fontSize;
    }

    public void setPageControl(PageControl pageControl) {
        this.pageControl = pageControl;
    }

    public void setUndoHandler(UndoHandler undoHandler) {
        this.undoHandler = undoHandler;
    }

    public void setDrawCallback(ToolListener drawCallback) {
        this.drawCallback = drawCallback;
    }

    public void setSelectCallback(TouchTarget selectCallback) {
        this.selectCallback = selectCallback;
    }

    public void setMovableCallback(DrawCallback movableCallback) {
        this.movableCallback = movableCallback;
    }

    public void setTextTagData(BaseTagData textTagData) {
        this.textTagData = textTagData;
    }
}
