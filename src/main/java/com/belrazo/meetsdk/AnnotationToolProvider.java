/*
 * Controls the annotation tools of a presented file: the tool type, pen size and pen color, and
 * undo and redo, with queries for whether each is possible.
 */
package com.belrazo.meetsdk;

public interface AnnotationToolProvider {
    void setToolType(AnnotationToolType type);

    void setPenSize(int size);

    void setPenColor(int color);

    boolean undo();

    boolean redo();

    boolean canUndo();

    boolean canRedo();

    void setOnToolsEventListener(OnToolsEventListener listener);

    enum AnnotationToolType {None, Line, Arrow, Ellipse, RoundRect, Handwriting, Highlight, Eraser, LaserPointer}

    /**
     * Tells the listener, with the provider that changed, about a new tool type or a change in
     * whether undo or redo is possible.
     */
    interface OnToolsEventListener {
        void onToolTypeChanged(AnnotationToolProvider provider, AnnotationToolType type);

        void onToolUndoChanged(AnnotationToolProvider provider, boolean canUndo);

        void onToolRedoChanged(AnnotationToolProvider provider, boolean canRedo);
    }
}
