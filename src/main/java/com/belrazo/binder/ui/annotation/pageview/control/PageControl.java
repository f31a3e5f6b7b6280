package com.belrazo.binder.ui.annotation.pageview.control;

import android.graphics.RectF;
import android.graphics.Typeface;

import com.belrazo.binder.ui.annotation.model.BaseTagData;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

/*
 * This interface define the annotation page methods.
 * 
 */
public interface PageControl {

    /**
     * Notify the text content has changed.
     * @param text: the input text.
     */
    public void onTextChanged(String text);

    /**
     * Get the text content of edit box.
     *
     * @return this text content.
     */
    public String getTextContent();

    /** Clear the content of edit box.*/
    public void onClear();

    /**
     * Edit box starts editing.
     * @param isEditing: true means edit box starts editing,
     *                   otherwise the edit is accomplished.
     */
    public void setTextEditing(boolean isEditing);

    /** Confirm the operation. */
    public void onDone();

    /** Annotation status changed.*/
    public void onAnnotationChanged();

    /** Annotation style information changed.*/
    public void onTextStyleChanged(String fontColor, float fontSize, float lineGap, Integer colorInt,
            float strokeWidth, Integer fillColor, float letterGap, Typeface typeFace);

    /**
     * Reports the stroke style of the current tool so the style controls can show it.
     */
    public void onColorChanged(Integer strokeColor, float strokeWidth);

    public void onRangeChanged(String type, long start, long end);

    /**
     * Reports that the tag moved to the given point.
     */
    public void onPositionChanged(BaseTagData tagData, float x, float y);

    /**
     * The createNew flag tells whether the bounds belong to a new annotation rather than an
     * existing one.
     */
    public void onBoundsChanged(boolean createNew, RectF bounds);

    /** Cancel the operation. */
    public void onCancel();

    /**
     * The isMultiSelection flag is true when the bounds enclose several selected elements.
     */
    void showAnnotation(RectF bounds, ShapeDrawTool shapeDrawTool, boolean isMultiSelection);

    /** set edit mode for page control. */
    public void setEditMode(boolean isEditMode);

    /**
     * Callback for the annotation that is selected.
     * 
     * @param tagData the selected annotation.
     */
    public void onAnnotationSelected(BubbleTagData tagData);

    /**
     * Current shape draw tool is changed
     * 
     * @param shapeDrawTool who owns this shape
     */
    public void onShapeChanged(ShapeDrawTool shapeDrawTool);

}
