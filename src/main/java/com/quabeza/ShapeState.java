/*
 * Base state shared by every shape. It holds visibility, stacking order, selection, lock and
 * hidden flags, the kind of undo step, the page index and the linked annotation. By default a
 * shape reports that it is not editable and cannot merge undo steps. copyFrom copies every field
 * except modified.
 */
package com.quabeza;

import com.belrazo.binder.ui.annotation.model.StringMapper;

import java.util.ArrayList;

public abstract class ShapeState implements Cloneable {
    private boolean visible = false;
    private int zIndex = 0;
    private boolean selected = false;
    private boolean locked = false;
    private boolean hidden = false;
    private UndoType undoType;
    protected StringMapper annotation = null;
    private int pageIndex;
    private boolean modified = false;

    public void copyFrom(ShapeState shape) {
        this.visible = shape.visible;
        this.zIndex = shape.zIndex;
        this.selected = shape.selected;
        this.locked = shape.locked;
        this.hidden = shape.hidden;
        this.undoType = shape.undoType;
        // The annotation reference is copied, so both shapes point to the same StringMapper
        // object.
        this.annotation = shape.annotation;
        this.pageIndex = shape.pageIndex;
    }

    public StringMapper getAnnotation() {
        return annotation;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean isEditable() {
        return false;
    }

    /**
     * Says which kind of change an undo step stands for: none, added, removed or updated.
     */
    public enum UndoType {
        kUndoTypeNone, kUndoTypeAdded, kUndoTypeRemoved, kUndoTypeUpdate
    }

    /**
     * Always returns false here, whatever id lists are passed in.
     */
    public boolean canCombine(ArrayList<String> undo_aids, ArrayList<String> redo_aids) {
        return false;
    }
}
