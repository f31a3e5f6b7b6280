package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.ui.annotation.model.BaseTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.annotation.pageview.listener.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.listener.ToolListener;
import com.belrazo.binder.ui.annotation.pageview.listener.TouchTarget;
import com.belrazo.binder.ui.annotation.pageview.tool.SelectTool;
import com.belrazo.binder.ui.annotation.pageview.tool.Tool;
import com.belrazo.binder.ui.annotation.pageview.tool.ToolFactory;
import com.belrazo.binder.ui.annotation.pageview.tool.ToolResult;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoHandler;
import com.quabeza.SvgElement;
import com.quabeza.TextShape;

import java.util.ArrayList;
import java.util.List;

/*
 * Layer that is able to draw the annotation.
 * 
 */
public class DrawLayer extends View implements StyleableLayer,
        LayerInteraction.MatrixListener, UndoHandler {

    /** The TextTagData of Text tool. */
    private BaseTagData textTagData;
    /** text buffer to draw. */
    private StringBuilder textBuffer;
    /** The current drawing tool. */
    private Tool tool;

    /** The color of brush. */
    private Integer strokeColor = Color.BLUE;
    /** The strokeWidth of brush. */
    private float strokeWidth = 3.0f;
    /** The fill color. */
    private Integer fillColor;
    /** The fontsize of text. */
    private float fontSize;
    /** Callback for draw actions. */
    private ToolListener drawCallback;
    /** Callback for select actions. */
    private TouchTarget selectCallback;
    /** Callback for move actions. */
    private DrawCallback movableCallback;
    /** The page control. */
    private PageControl pageControl;
    /** Current style in use. */
    private ShapeDrawTool shapeDrawTool;

    /**
     * The page size set through setFocusPoint; it is mapped through the page matrix to get the
     * drawing bounds on screen.
     */
    private float originX;
    private float originY;
    private RectF bounds = new RectF();

    public DrawLayer(Context context) {
        super(context);
        textBuffer = new StringBuilder();
    }

    /**
     * Perform the scale operation. 
     * @param scaleFactor: the set of factor.
     * @param focusX : the focus X.
     * @param focusY : the focus Y.
     * @param deltaFactor : the factor of scale.
     */
    @Override
    public boolean onScale(float scaleFactor, float focusX, float focusY, float deltaFactor) {
        // Gestures go to the tool only while it is editing something; otherwise they fall through
        // to other layers.
        if (tool != null && tool.isActive()) {
            boolean handled = tool.onScale(scaleFactor, focusX, focusY, deltaFactor);
            if (handled) {
                invalidate(tool.getSvgElement().getDirtyRect());
            }
            return handled;
        }
        return false;
    }

    /**
     * Perform the scroll operation. 
     * @param deltaX: the delta value of X.
     * @param deltaY : the delta value of Y.
     */
    @Override
    public boolean onScroll(float deltaX, float deltaY) {
        if (tool != null && tool.isActive()) {
            boolean handled = tool.onScroll(deltaX, deltaY);
            // A select tool repaints itself through its callbacks, so no dirty rect is invalidated
            // for it here.
            if (handled && !(tool instanceof SelectTool)) {
                invalidate(tool.getSvgElement().getDirtyRect());
            }
            return handled;
        }
        return false;
    }

    /**
     * Double tap event.
     * @param startX: the start point of X.
     * @param startY: the start point of Y.
     * @return: if it is double tap.
     */
    @Override
    public boolean onDoubleTap(float startX, float startY) {
        if (tool != null && tool.isActive()) {
            boolean handled = tool.onDoubleTap(startX, startY);
            if (handled) {
                invalidate(tool.getSvgElement().getDirtyRect());
            }
            return handled;
        }
        return false;
    }

    /**
     * Perform the key event operation. 
     * @param keyCode: the code of press key.
     */
    @Override
    public boolean onKey(int keyCode) {
        if (tool != null && tool.isActive()) {
            boolean handled = tool.onKey(keyCode);
            if (handled) {
                invalidate(tool.getSvgElement().getDirtyRect());
            }
            return handled;
        }
        return false;
    }

    @Override
    public boolean isHit(float x, float y) {
        // A visible draw layer claims every touch point.
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void onEditChanged() {
        if (tool != null && tool.isActive()) {
            if (tool.getSvgElement() != null) {
                // mark the annotation as changed
                pageControl.onAnnotationChanged();
            }
        }
    }

    @Override
    public void onEndEdit() {
        if (tool != null && tool.isActive()) {
            if (tool.getSvgElement() != null) {
                // show the edited annotation
                notifySelection();
            }
        }
    }

    @Override
    public void setFocusPoint(float focusX, float focusY) {
        originX = focusX;
        originY = focusY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (tool != null) {
            tool.draw(canvas);
        }
    }

    /**
     * Set the callback which listens to each draw action.
     * @param drawCallback: the callback object.
     */
    public void setDrawCallback(ToolListener drawCallback) {
        this.drawCallback = drawCallback;
        if (tool != null)
            tool.setDrawCallback(this.drawCallback);
    }

    /**
     * Set the callback which listens to each select action.
     * @param selectCallback: the callback object.
     */
    public void setSelectCallback(TouchTarget selectCallback) {
        this.selectCallback = selectCallback;
        if (tool != null)
            tool.setSelectCallback(this.selectCallback);
    }

    /**
     * Set the callback which listens to each move action.
     * @param movableCallback: the callback object.
     */
    public void setMovableCallback(DrawCallback movableCallback) {
        this.movableCallback = movableCallback;
        if (tool != null)
            tool.setMovableCallback(this.movableCallback);
    }

    /**
     * Set the drawing tool, including selection, freehand, line and
     * etc. tool is used for drawing the subsequent annotation.
     * @param shapeDrawTool: new tool of drawing.
     */
    public void setShapeDrawTool(ShapeDrawTool shapeDrawTool) {
        Log.d("DrawLayer", "setShapeDrawTool() called with: " + "shapeDrawStyle = ["
                + shapeDrawTool + "]");
        applyShapeDrawTool(shapeDrawTool, false);
    }

    /**
     * Apply the new selection mode..
     * @param shapeDrawTool: new tool of drawing.
     * @param isDoubleTapTriggered: if this action is triggered by double tap.
     */
    public void applyShapeDrawTool(ShapeDrawTool shapeDrawTool, boolean isDoubleTapTriggered) {
        Log.d("DrawLayer", "setShapeDrawTool() called with: " + "shapeDrawStyle = ["
                + shapeDrawTool + "], isDoubleTapTriggered = [" + isDoubleTapTriggered + "]");
        // None drops the tool but keeps the last shapeDrawTool, so getShapeDrawTool still returns
        // the previous one.
        if (shapeDrawTool == ShapeDrawTool.None) {
            tool = null;
            return;
        }
        this.shapeDrawTool = shapeDrawTool;
        // Each switch makes a new tool, so any element being edited by the old tool is dropped
        // without finishEditing.
        tool = ToolFactory.create(this.shapeDrawTool);

        // The stored callbacks and styles are copied in because the new tool starts with none of
        // them.
        tool.setDrawCallback(drawCallback);
        tool.setSelectCallback(selectCallback);
        tool.setMovableCallback(movableCallback);

        tool.setStrokeColor(strokeColor);
        tool.setStrokeWidth(strokeWidth);
        tool.setFillColor(fillColor);
        tool.setPageControl(pageControl);
        tool.setFontSize(fontSize);
        tool.setUndoHandler(this);

        if (bounds != null) {
            tool.setBounds(bounds);
        }

        if (tool.hasStrokeStyle()) {
            // use the color user inputs
            if (pageControl != null)
                pageControl.onColorChanged(strokeColor, strokeWidth);
        }

        // after the changes of "this.shapeDrawTool" and "this.tool", reset
        // the state of the image picker page
        if (!isDoubleTapTriggered) {
            if (this.shapeDrawTool == ShapeDrawTool.Image) {
                // pageControl is dereferenced without a null check here, so the Image tool needs
                // the page control set first.
                pageControl.onCancel();
            }
        }
    }

    /**
     * Get the current used drawing tool.
     * @return: current tool of drawing.
     */
    public ShapeDrawTool getShapeDrawTool() {
        return shapeDrawTool;
    }

    /**
     * Set the stroke color.
     * @param strokeColor: stroke color.
     */
    @Override
    public void setStrokeColor(Integer strokeColor) {
        this.strokeColor = strokeColor;
        if (tool != null)
            tool.setStrokeColor(strokeColor);
    }

    /**
     * Set the stroke width.
     * @param size: stroke width.
     */
    @Override
    public void setStrokeWidth(float size) {
        this.strokeWidth = size;
        if (tool != null)
            tool.setStrokeWidth(size);
    }

    /**
     * Set up the fill color.
     * @param fillColor: the fill color.
     */
    @Override
    public void setFillColor(Integer fillColor) {
        this.fillColor = fillColor;
        if (tool != null)
            tool.setFillColor(fillColor);
    }

    /**
     * Set the font size of text tool.
     * @param fontSize: the desired size of font.
     */
    @Override
    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        if (tool != null)
            tool.setFontSize(this.fontSize);
    }

    /**
     * Edit the new selected element. 
     * @param svgElement: current svg element.
     */
    public void editSelectedElement(SvgElement svgElement) {
        Log.d("DrawLayer", "editSelectedElement() called with: svgElement = [" + svgElement + "]");
        setVisibility(VISIBLE);
        // Requires a current tool; with ShapeDrawTool.None this throws.
        tool.editElement(svgElement);
        if (pageControl != null) {
            notifySelection();
        }
        invalidate(svgElement.getDirtyRect());
    }

    /**
     * Select several elements at once with the Select tool.
     * @param svgElements: the collection of element to edit.
     */
    public void setMultipleSelection(List<SvgElement> svgElements) {
        if (tool instanceof SelectTool) {
            setVisibility(VISIBLE);
            ((SelectTool) tool).setSelectedElements(svgElements);
            invalidate();
        } else {
            Log.w("DrawLayer", "The multiple selection can only apply to Select tool");
        }
    }

    /** Clear the draw tool. */
    public void clearAll() {
        if (tool != null) {
            tool.clear();
            textBuffer.setLength(0);
            invalidate();
        }
    }

    /**
     * Set up the page control listener.
     * @param pageControl: the page control object.
     */
    public void setPageControl(PageControl pageControl) {
        this.pageControl = pageControl;
        if (tool != null)
            tool.setPageControl(this.pageControl);
    }

    /** Finish the editing. */
    public void finishEditing() {
        if (tool != null)
            tool.finishEditing();
        invalidate();
    }

    /**
     * Get the current svg element handled by the draw tool.
     * @return the SvgElement handled by the current tool.
     */
    public SvgElement getCurrentSvgElement() {
        if (tool != null) {
            return tool.getSvgElement();
        } else {
            return null;
        }
    }

    /**
     * Get the current svg elements selected.
     * @return:the collection of SvgElements handled by the current tool.
     */
    public List<SvgElement> getCurrentSvgElements() {
        if (tool instanceof SelectTool) {
            return ((SelectTool) tool).getSelectedElements();
        } else {
            return null;
        }
    }

    public boolean isActive() {
        if (tool != null) {
            return tool.isActive();
        }
        return false;
    }

    /** Handle the touch event. */
    public boolean handleTouchEvent(MotionEvent event) {
        if (tool != null) {
            ToolResult result = tool.handleTouch(event);
            if (result.needsRedraw) {
                // Changes are reported only when there is an element or a non-empty
                // multi-selection and the tool says it was modified.
                if ((tool.getSvgElement() != null || tool instanceof SelectTool
                        && ((SelectTool) tool).getSelectedElements() != null
                        && ((SelectTool) tool).getSelectedElements().size() > 0) && pageControl != null) {
                    if (tool.isModified()) {
                        if (result.showSelection) {
                            notifySelection();
                        } else {
                            pageControl.onAnnotationChanged();
                        }
                    }
                }
                if (result.dirtyRect != null) {
                    invalidate(result.dirtyRect);
                } else {
                    invalidate();
                }
            }

            return result.handled;
        }
        return false;
    }

    /**
     * Set up the text tag data.
     * @param textTagData: the desired text tag data.
     */
    public void setTextTagData(BaseTagData textTagData) {
        this.textTagData = textTagData;
        if (tool != null) {
            tool.setTextTagData(textTagData);
        }
        if (tool != null && tool.getSvgElement() != null
                && shapeDrawTool == ShapeDrawTool.Text) {
            ((TextShape) tool.getSvgElement()).fromAnnotation(textTagData);
        }
    }

    @Override
    public void onMatrixChanged(Matrix matrix) {
        // The page rectangle from the origin to the page size, mapped to view coordinates.
        // Example: page 100x200 with scale 2 and no pan gives 0,0 to 200,400.
        RectF orig = new RectF(0, 0, originX, originY);
        matrix.mapRect(bounds, orig);

        if (tool != null) {
            tool.setBounds(bounds);
        }

    }

    /**
     * Order matters: the change is reported first, then the current edit is committed before the
     * replacement is loaded into the tool.
     */
    private void replaceElement(SvgElement element) {
        pageControl.onAnnotationChanged();
        tool.finishEditing();
        tool.editElement(element);
        invalidate();
        notifySelection();
    }

    private void replaceSelection(List<SvgElement> elements) {
        pageControl.onAnnotationChanged();
        // Restoring several elements needs the Select tool; it is set up like any other tool
        // switch.
        if (!(tool instanceof SelectTool)) {
            applyShapeDrawTool(ShapeDrawTool.Select, false);
        }
        tool.finishEditing();
        ((SelectTool) tool).setSelectedElements(elements);
        invalidate();
        notifySelection();
    }

    private List<SvgElement> copyElements(List<SvgElement> elements) {
        List<SvgElement> elementsCopy = new ArrayList<>(elements.size());
        for (SvgElement element : elements) {
            elementsCopy.add(element.copy());
        }
        return elementsCopy;
    }

    @Override
    public void undoElement(int action, SvgElement element) {
        switch (action) {
            case 0: // add
            case 1: // remove
                Log.e("DrawLayer", "undo: Unsupported type ADD or REMOVE");
                break;
            case 2: // replace
                // A copy is used so that later edits do not change the instance held by the undo
                // history.
                replaceElement(element.copy());
                break;
        }
    }

    @Override
    public void undoElements(int action, List<SvgElement> elements) {
        switch (action) {
            case 0: // add
            case 1: // remove
                Log.e("DrawLayer", "undo: Unsupported type ADD or REMOVE");
                break;
            case 2: // replace
                replaceSelection(copyElements(elements));
                break;
        }
    }

    @Override
    public void redoElement(int action, SvgElement element) {
        switch (action) {
            case 0: // add
            case 1: // remove
                Log.e("DrawLayer", "undo: Unsupported type ADD or REMOVE");
                break;
            case 2: // replace
                replaceElement(element.copy());
                break;
        }
    }

    @Override
    public void redoElements(int action, List<SvgElement> elements) {
        switch (action) {
            case 0: // add
            case 1: // remove
                Log.e("DrawLayer", "undo: Unsupported type ADD or REMOVE");
                break;
            case 2: // replace
                replaceSelection(copyElements(elements));
                break;
        }
    }

    /**
     * Single-element bounds take priority over a multi-selection.
     */
    private void notifySelection() {
        if (pageControl != null) {
            if (tool.getSvgElement() != null) {
                pageControl.showAnnotation(tool.getSvgElement().getBounds(),
                        tool.getSvgElement().getAnnotationType(), false);
            } else {
                if (tool instanceof SelectTool) {
                    pageControl.showAnnotation(((SelectTool) tool).getSelectionBounds(),
                            ShapeDrawTool.Select, true);
                }
            }
        }
    }

}
