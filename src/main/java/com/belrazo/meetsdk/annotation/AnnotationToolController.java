/*
 * Defines the contract for an annotation tool controller: it holds the active tool, reports the
 * current color and pen size, and is told by callers whether undo and redo are available. A
 * listener set through setListener is told when the controller is ready and when a tool is
 * selected, and clearListeners detaches listeners. The nested enum lists every tool the controller
 * can hold.
 */
package com.belrazo.meetsdk.annotation;

import com.belrazo.meetsdk.AnnotationToolProvider;

public interface AnnotationToolController extends AnnotationToolProvider {
    AnnotationTool getCurrentTool();

    void setCurrentTool(AnnotationTool tool);

    void setListener(AnnotationToolController.AnnotationToolListener listener);

    void setCanUndo(boolean canUndo);

    int getColor();

    void setCanRedo(boolean canRedo);

    int getPenSize();

    void clearListeners();

    public interface AnnotationToolListener {
        void onControllerReady(AnnotationToolController controller);

        void onToolSelected(AnnotationToolController controller, AnnotationTool tool);
    }

    /**
     * The order of the constants fixes their ordinal values, so reordering changes ordinal() and
     * any switch or persisted ordinal that depends on it.
     */
    public static enum AnnotationTool {
        None,
        Handwriting,
        Highlight,
        Arrow,
        Line,
        RoundRect,
        Ellipse,
        Eraser,
        LaserPointer,
        Select,
        Write,
        FilledRect,
        FilledEllipse,
        Text,
        Image,
        Signature,
        VoiceTag,
        TextTag,
        AudioBubble,
        Cut,
        UserPointer;

        /**
         * Maps the provider's tool type to the same-named constant for nine types; any other type,
         * including ones with a matching name here such as Select, falls to default and becomes
         * None. A null type throws NullPointerException, since Java switches on enums do.
         */
        static AnnotationTool fromProviderType(AnnotationToolProvider.AnnotationToolType type) {
            switch (type) {
                case Ellipse:
                    return Ellipse;
                case Eraser:
                    return Eraser;
                case Arrow:
                    return Arrow;
                case Handwriting:
                    return Handwriting;
                case Highlight:
                    return Highlight;
                case None:
                    return None;
                case RoundRect:
                    return RoundRect;
                case LaserPointer:
                    return LaserPointer;
                case Line:
                    return Line;
                default:
                    return None;
            }
        }
    }
}
