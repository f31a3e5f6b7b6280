package com.belrazo.binder.ui.annotation.pageview.undo;

import com.quabeza.SvgElement;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The undo and redo history of shape edits: each step is a shape before and after an edit.
 */
public class UndoRedoManager {
    private static final UndoRedoManager instance = new UndoRedoManager();
    private final Deque<Step> undoSteps = new ArrayDeque<>();
    private final Deque<Step> redoSteps = new ArrayDeque<>();

    private static class Step {
        final UndoHandler handler;
        final SvgElement before, after;

        Step(UndoHandler handler, SvgElement before, SvgElement after) {
            this.handler = handler;
            this.before = before;
            this.after = after;
        }
    }

    public static UndoRedoManager getInstance() {
        return instance;
    }

    /** Records a replace edit; a new edit drops the redo history. */
    public void record(UndoHandler handler, SvgElement before, SvgElement after) {
        undoSteps.push(new Step(handler, before, after));
        redoSteps.clear();
    }

    public void undo() {
        Step step = undoSteps.poll();
        if (step == null) return;
        redoSteps.push(step);
        step.handler.undoElement(2, step.before);
    }

    public void redo() {
        Step step = redoSteps.poll();
        if (step == null) return;
        undoSteps.push(step);
        step.handler.redoElement(2, step.after);
    }
}
