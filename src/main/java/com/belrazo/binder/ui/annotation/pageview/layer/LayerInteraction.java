package com.belrazo.binder.ui.annotation.pageview.layer;

import android.graphics.Matrix;

/** 
 * Interaction interface for the layers of the current page.
 * 
 */
public interface LayerInteraction {

    boolean onScroll(float dx, float dy);

    boolean onScale(float scaleFactor, float focusX, float focusY, float delta);

    boolean onDoubleTap(float x, float y);

    boolean onKey(int keyCode);

    /** Callback after the current edit has changed.*/
    void onEditChanged();

    /** Callback after free edit operation is completed.*/
    void onEndEdit();

    boolean isHit(float x, float y);

    /**
     * For ZoomableBackgroundLayer and DrawLayer the values are the page width and height, not a touch
     * point.
     */
    void setFocusPoint(float x, float y);

    /**
     * Receives the matrix that maps page coordinates to view coordinates after each transform
     * change.
     */
    interface MatrixListener {
        public void onMatrixChanged(Matrix matrix);
    }

}
