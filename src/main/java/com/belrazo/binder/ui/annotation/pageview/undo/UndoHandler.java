package com.belrazo.binder.ui.annotation.pageview.undo;

import com.quabeza.SvgElement;

import java.util.List;

/**
 * Applies undo and redo steps; action 0 is add, 1 remove, 2 replace.
 */
public interface UndoHandler {
    void undoElement(int action, SvgElement element);

    void undoElements(int action, List<SvgElement> elements);

    void redoElement(int action, SvgElement element);

    void redoElements(int action, List<SvgElement> elements);
}
