/*
 * Stacks three layers in one view: the zoomable background at the bottom, a plain view drawing the
 * saved SVG shapes, and the draw layer on top. The background reports its matrix through
 * onMatrixChanged. That single pageMatrix draws the shapes and the draw layer, and its inverse
 * brings touches back to page coordinates. A newly drawn shape is stored under a random temporary
 * id and sent to the ShapeEditor; updateTag later moves it under the server's id, and the erase
 * and move callbacks find the id by searching the map.
 */
package com.belrazo.binder.ui.annotation.pageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.ui.annotation.model.BaseTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.ZoomableBackgroundLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.DrawLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.LayerInteraction;
import com.belrazo.binder.ui.annotation.pageview.listener.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.listener.ShapeEditor;
import com.belrazo.binder.ui.annotation.pageview.listener.ToolListener;
import com.belrazo.binder.ui.annotation.pageview.listener.TouchTarget;
import com.quabeza.SvgElement;
import com.quabeza.parser.SvgParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * An annotated page: the background image, the saved shapes (each server element is a list of
 * shapes under its id) and the draw layer. Shapes and tools work in page coordinates; the page
 * matrix of the background maps them to the view.
 */
public class AnnotationView extends BaseAnnotationView implements LayerInteraction.MatrixListener, ToolListener, TouchTarget, DrawCallback {
    private final ZoomableBackgroundLayer background;
    private final View shapesLayer;
    private final DrawLayer drawLayer;
    private final Matrix pageMatrix = new Matrix();
    /**
     * Insertion order is draw order, and findElement scans it backwards, so the element added last
     * is drawn on top and hit first. Putting an id that is already present keeps its old place.
     */
    private final Map<String, List<SvgElement>> shapes = new LinkedHashMap<>();
    private ShapeEditor model;

    public AnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        background = new ZoomableBackgroundLayer(context);
        shapesLayer = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                // Shapes are stored in page coordinates, so this layer applies the matrix itself;
                // drawChild adds the matrix only for the draw layer.
                canvas.concat(pageMatrix);
                for (List<SvgElement> list : shapes.values()) {
                    for (SvgElement e : list) e.draw(canvas);
                }
            }
        };
        drawLayer = new DrawLayer(context);
        addView(background);
        addView(shapesLayer);
        addView(drawLayer);
        elements.add(background);
        elements.add(drawLayer);
        // Background zoom and pan come back through onMatrixChanged; the draw layer's three
        // callbacks all point at this view.
        background.addTransformListener(this);
        drawLayer.setDrawCallback(this);
        drawLayer.setSelectCallback(this);
        drawLayer.setMovableCallback(this);
    }

    public void setModelCallback(ShapeEditor model) {
        this.model = model;
    }

    public void setPageSize(long width, long height) {
        background.setFocusPoint(width, height);
        drawLayer.setFocusPoint(width, height);
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        background.setBitmapWithRotation(bitmap, false, 0);
    }

    public void showBackground(String path, int rotate) {
        // decodeFile returns null for an unreadable file, and the current background then stays.
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap != null) background.setBitmapWithRotation(bitmap, false, rotate);
    }

    /** Shows the shapes of element id, given as SVG. */
    public void showShapes(String id, int type, String svgTag) {
        try {
            // The parsed elements are copied into a list this view can change; a parse failure is
            // logged and leaves any earlier shapes for the id in place.
            shapes.put(id, new ArrayList<>(SvgParser.parse(svgTag).getElements()));
        } catch (Exception e) {
            Log.w("AnnotationView", "showShapes cannot parse element " + id, e);
        }
        shapesLayer.invalidate();
    }

    /** Takes the shapes of element id off the page. */
    public void hideShapes(String id) {
        shapes.remove(id);
        shapesLayer.invalidate();
    }

    /** Deletes element id, on the page and on the server. */
    public void removeShape(String id) {
        hideShapes(id);
        if (model != null) model.removeShape(id);
    }

    /** Moves shapes saved under a temporary id to the id the server gave. */
    public void updateTag(String tempId, String realId) {
        // Example: after onShapeFinished stores a shape under a UUID, updateTag(uuid, serverId)
        // removes it and puts it back at the end of the order, still on top; an unknown tempId
        // does nothing.
        List<SvgElement> list = shapes.remove(tempId);
        if (list != null) shapes.put(realId, list);
    }

    public boolean isAnnotating() {
        return drawLayer.isActive();
    }

    public boolean isZoomed() {
        return background.isZoomedIn();
    }

    public void selectTool(ShapeDrawTool tool) {
        drawLayer.setShapeDrawTool(tool);
    }

    public void setShapeDrawTool(ShapeDrawTool tool) {
        drawLayer.setShapeDrawTool(tool);
    }

    public void stopAnnotation() {
        drawLayer.finishEditing();
        drawLayer.setShapeDrawTool(ShapeDrawTool.None);
    }

    public void setStrokeWidth(float width) {
        drawLayer.setStrokeWidth(width);
    }

    public void setColor(int color) {
        drawLayer.setStrokeColor(color);
    }

    public void setPageControl(PageControl control) {
        drawLayer.setPageControl(control);
    }

    public void setTextTagData(BaseTagData tagData) {
        drawLayer.setTextTagData(tagData);
    }

    /** Maps page points to view points, or view points to page points when inverse. */
    public void mapPoints(float[] points, boolean inverse) {
        Matrix m = pageMatrix;
        if (inverse) {
            // A fresh inverse is made on each call; if pageMatrix cannot be inverted, the new
            // identity matrix is kept and points pass through unchanged.
            m = new Matrix();
            pageMatrix.invert(m);
        }
        // Example: with a matrix that scales by 2 and then shifts x by 10, the page point (5, 5)
        // maps to the view point (20, 10).
        m.mapPoints(points);
    }

    /** The primary page takes the key events. */
    public void setPrimary(boolean primary) {
        setFocusableInTouchMode(primary);
        if (primary) requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return drawLayer.onKey(keyCode) || super.onKeyDown(keyCode, event);
    }

    /** With a tool selected the touch draws, in page coordinates; otherwise it zooms and pans. */
    @Override
    public boolean dispatchTouch(MotionEvent e) {
        // A single finger starts drawing; once drawing is active, further pointers also go to the
        // draw layer, while a two-finger start goes to zoom and pan.
        if (drawLayer.getShapeDrawTool() != null && (drawLayer.isActive() || e.getPointerCount() == 1)) {
            Matrix inverse = new Matrix();
            pageMatrix.invert(inverse);
            // A copy is transformed so the original event stays in view coordinates for the
            // fallback below; the copy is recycled after use.
            MotionEvent pageEvent = MotionEvent.obtain(e);
            pageEvent.transform(inverse);
            boolean handled = drawLayer.handleTouchEvent(pageEvent);
            pageEvent.recycle();
            if (handled) return true;
        }
        boolean scaled = super.dispatchTouch(e);
        return dispatchGesture(e) || scaled;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child != drawLayer) return super.drawChild(canvas, child, drawingTime);
        // save and restore keep the matrix from leaking into any later drawing on this canvas.
        canvas.save();
        canvas.concat(pageMatrix);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return more;
    }

    @Override
    public void onMatrixChanged(Matrix matrix) {
        // Copies the values, so later changes to the background's matrix object do not reach this
        // one unless they are reported again.
        pageMatrix.set(matrix);
        drawLayer.onMatrixChanged(matrix);
        shapesLayer.invalidate();
        drawLayer.invalidate();
    }

    /** A drawn shape is kept under a temporary id until the server gives it its own. */
    @Override
    public void onShapeFinished(SvgElement element) {
        String tempId = UUID.randomUUID().toString();
        shapes.put(tempId, new ArrayList<>(Collections.singletonList(element)));
        shapesLayer.invalidate();
        if (model != null) {
            model.addShape(tempId, element.toSvgString(), element.getAnnotationType().ordinal(), new ArrayList<String>(), new ArrayList<String>());
        }
    }

    @Override
    public SvgElement findElement(float x, float y) {
        List<String> ids = new ArrayList<>(shapes.keySet());
        // Example: with ids [a, b] and a point inside both elements, b's element is returned, the
        // one drawn last.
        for (int i = ids.size() - 1; i >= 0; i--) {
            for (SvgElement e : shapes.get(ids.get(i))) {
                if (e.containsPoint(x, y)) return e;
            }
        }
        return null;
    }

    @Override
    public void onShapeErased(SvgElement element) {
        // Erasing a shape removes its whole element id, including any other shapes stored with it.
        String id = idOf(element);
        if (id != null) removeShape(id);
    }

    @Override
    public void onShapeMoved(SvgElement element) {
        String id = idOf(element);
        shapesLayer.invalidate();
        if (id == null || model == null) return;
        StringBuilder svg = new StringBuilder();
        // The whole element is sent again: every shape under the id, joined in list order.
        for (SvgElement e : shapes.get(id)) svg.append(e.toSvgString());
        model.updateShape(id, svg.toString(), new ArrayList<String>(), new ArrayList<String>());
    }

    private String idOf(SvgElement element) {
        for (Map.Entry<String, List<SvgElement>> entry : shapes.entrySet()) {
            // contains uses SvgElement's equals; the first matching id in draw order wins, and
            // null means the shape is not in the map.
            if (entry.getValue().contains(element)) return entry.getKey();
        }
        return null;
    }
}
