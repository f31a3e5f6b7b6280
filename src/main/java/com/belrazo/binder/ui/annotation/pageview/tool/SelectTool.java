/*
 * Selects the shape under a touch down through selectCallback, drags all selected shapes by each
 * move's change in position, and on touch up reports each selected shape to movableCallback if a
 * drag moved any. The move delta is measured from lastX and lastY, which every event updates.
 */
package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.quabeza.SvgElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects the shape under a touch and drags the selection.
 */
public class SelectTool extends Tool {
    private List<SvgElement> selected = new ArrayList<>();
    private float lastX, lastY;

    @Override
    public ToolResult handleTouch(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // With no selectCallback set, every touch down clears the selection.
                SvgElement hit = selectCallback == null ? null : selectCallback.findElement(x, y);
                if (hit == null) {
                    // This empties the list object itself, so a list earlier returned by
                    // getSelectedElements is emptied too.
                    selected.clear();
                } else if (!selected.contains(hit)) {
                    selected = new ArrayList<>();
                    selected.add(hit);
                }
                modified = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: lastX 100 and x 110 move each selected shape 10 to the right.
                for (SvgElement e : selected) e.translate(x - lastX, y - lastY);
                modified |= !selected.isEmpty();
                break;
            case MotionEvent.ACTION_UP:
                if (modified && movableCallback != null) {
                    for (SvgElement e : selected) movableCallback.onShapeMoved(e);
                }
                break;
        }
        // Updated after every event, including actions the switch ignores.
        lastX = x;
        lastY = y;
        // Handled only while something is selected; redraw is always requested and the selection
        // is shown on touch up.
        return new ToolResult(!selected.isEmpty(), true, event.getActionMasked() == MotionEvent.ACTION_UP);
    }

    @Override
    public boolean isActive() {
        return super.isActive() || !selected.isEmpty();
    }

    public List<SvgElement> getSelectedElements() {
        return selected;
    }

    public void setSelectedElements(List<SvgElement> elements) {
        // Copies the given list, so later changes to the caller's list do not change the
        // selection.
        selected = elements == null ? new ArrayList<SvgElement>() : new ArrayList<>(elements);
    }

    /** The union of the selected shapes' bounds. */
    public RectF getSelectionBounds() {
        RectF rect = new RectF();
        // RectF.union ignores empty bounds and copies the first non-empty one, so an empty
        // selection gives an empty rect at 0,0.
        for (SvgElement e : selected) rect.union(e.getBounds());
        return rect;
    }

    @Override
    public void clear() {
        super.clear();
        selected.clear();
    }

    @Override
    public boolean hasStrokeStyle() {
        return false;
    }
}
