/*
 * Page background image that zooms and scrolls with gestures. User zoom never goes below 1, and
 * scrolling is clamped so a zoomed image always covers the view. Alongside the inherited matrices
 * it keeps a fit matrix that maps a page of the size given to setFocusPoint into the view. Each
 * time the image matrix is rebuilt, the fit matrix is combined with the user matrix and sent to
 * every registered MatrixListener, so layers such as DrawLayer can follow zoom and scroll. The fit
 * matrix is rebuilt on layout, on setFocusPoint and before a bitmap is set, because both the view
 * size and the page size can change.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.belrazo.binder.ui.annotation.pageview.zoom.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

public class ZoomableBackgroundLayer extends ZoomImageView implements TransformableLayer {

    /**
     * Notified on every call to getImageViewMatrix, which includes each zoom, scroll and layout.
     */
    private List<MatrixListener> transformListeners = new ArrayList<MatrixListener>();
    /**
     * Unlike baseMatrix this has no rotation; it only scales and centers the page rectangle
     * (focusX, focusY).
     */
    private Matrix fitMatrix = new Matrix();
    private Matrix userMatrix = new Matrix();
    private float focusX, focusY;
    /**
     * Last requested user zoom, stored before zoomTo caps it. It starts at 0, so the first double
     * tap goes to 2x.
     */
    public float scale;

    public ZoomableBackgroundLayer(Context context) {
        super(context);
    }

    /*
     * Perform the scale operation. 
     * @param scaleFactor: the set of factor.
     * @param focusX : the focus X.
     * @param focusY : the focus Y.
     * @param deltaFactor : the factor of scale.
     */
    @Override
    public boolean onScale(float scaleFactor, float focusX, float focusY, float deltaFactor) {
        // With no bitmap there is nothing to zoom, so the gesture is reported as not handled.
        if (display == null || display.getBitmap() == null)
            return false;

        Log.d("BackgroundILayer", "scaleTo() called with: scaleFactor = [" + scaleFactor
                + "], focusX = [" + focusX + "], focusY = [" + focusY + "], deltaFactor = ["
                + deltaFactor + "]");
        // A pinch below 1, for example 0.7, becomes 1. zoomTo then caps the value at maxScale.
        if (scaleFactor >= 1.0) {
            scale = scaleFactor;
        } else {
            scale = 1.0f;
        }
        zoomTo(scale, focusX, focusY);
        return true;
    }

    /**
     * Perform the scroll operation. 
     * @param deltaX: the delta value of X.
     * @param deltaY : the delta value of Y.
     */
    @Override
    public boolean onScroll(float deltaX, float deltaY) {
        if (display == null || display.getBitmap() == null)
            return false;

        Log.d("BackgroundILayer", "scrollBy() called with: dx = [" + deltaX + "], dy = [" + deltaY
                + "]");

        scrollImageBy(deltaX, deltaY);
        return true;
    }

    /** On double tap, step the zoom through 2x, 4x and back to 1x. */
    @Override
    public boolean onDoubleTap(float startX, float startY) {
        if (display == null || display.getBitmap() == null)
            return false;

        // Cycles 1 → 2 → 4 → 1. After a pinch to 3, a tap goes to 4. The delta of 0 is ignored by
        // onScale.
        if (scale < 2.0f) {
            scale = 2.0f;
        } else if (scale < 4.0f) {
            scale = 4.0f;
        } else {
            scale = 1.0f;
        }
        onScale(scale, startX, startY, 0.0f);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // This runs before super.onLayout, which calls getImageViewMatrix, so listeners receive a
        // fit matrix built from the new view size.
        computeSizeFitMatrix(focusX, focusY, fitMatrix);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onKey(int keyCode) {
        // Do nothing.
        return false;
    }

    @Override
    public void onEditChanged() {
        // Do nothing.
    }

    @Override
    public void onEndEdit() {
        // Do nothing.
    }

    @Override
    public boolean isHit(float x, float y) {
        // Always false, whatever the visibility; DrawLayer reports a hit only when it is visible.
        return false;
    }

    @Override
    public void setFocusPoint(float focusX, float focusY) {
        // These are the page width and height, kept so that layout and bitmap changes can rebuild
        // fitMatrix.
        this.focusX = focusX;
        this.focusY = focusY;
        computeSizeFitMatrix(this.focusX, this.focusY, fitMatrix);

    }

    protected void computeSizeFitMatrix(float w2, float h2, Matrix M) {
        float w = getWidth();
        float h = getHeight();

        M.reset();

        // Example: a 600x800 page in a 1200x1200 view gives ratios 2 and 1.5, so the scale is 1.5.
        // The translation is then ((1200-900)/2, 0) = (150, 0). Each ratio is capped at maxZoom.
        float scale = Math.min(Math.min(w / w2, maxZoom), Math.min(h / h2, maxZoom));
        M.postScale(scale, scale);
        M.postTranslate((w - w2 * scale) / 2F, (h - h2 * scale) / 2F);
    }

    /*
     * Perform the scroll operation, keeping the image inside the view. 
     * @param deltaX: the delta value of X.
     * @param deltaY : the delta value of Y.
     */
    @Override
    protected void scrollImageBy(float deltaX, float deltaY) {
        // The displayed image size is the bitmap size times the current scale from the combined
        // matrix.
        float x = getMatrixValue(imageMatrix, Matrix.MTRANS_X);
        float y = getMatrixValue(imageMatrix, Matrix.MTRANS_Y);
        float currentScale = getMatrixValue(imageMatrix, Matrix.MSCALE_X);
        final float width = display.getWidth() * currentScale;
        final float height = display.getHeight() * currentScale;
        // The delta is clamped to [viewWidth-width-x, -x], so the left edge stays ≤0 and the right
        // edge stays ≥ the view width. Example: view 1000, width 1500, x=-200 gives the range
        // [-300, 200].
        if (viewWidth >= width) {
            deltaX = 0;
        } else {
            float minX = viewWidth - width - x;
            float maxX = -x;
            if (deltaX < minX) {
                deltaX = minX;
            }

            if (deltaX > maxX) {
                deltaX = maxX;
            }
        }

        // Same clamping vertically; an image shorter than the view cannot move.
        if (viewHeight >= height) {
            deltaY = 0;
        } else {
            float minY = viewHeight - height - y;
            float maxY = -y;
            if (deltaY < minY) {
                deltaY = minY;
            }
            if (deltaY > maxY) {
                deltaY = maxY;
            }
        }

        super.scrollImageBy(deltaX, deltaY);
    }

    @Override
    protected Matrix getImageViewMatrix() {
        // Listeners get fitMatrix followed by suppMatrix, while imageMatrix, built by super from
        // baseMatrix and suppMatrix, is what gets returned.
        super.getImageViewMatrix();
        userMatrix.set(fitMatrix);
        userMatrix.postConcat(suppMatrix);
        for (MatrixListener listener : transformListeners) {
            listener.onMatrixChanged(userMatrix);
        }
        return imageMatrix;
    }

    public void addTransformListener(MatrixListener listener) {
        transformListeners.add(listener);
    }

    /** Return if the bitmap has been zoomed-in by user. */
    public boolean isZoomedIn() {
        // The 0.01 margin stops float noise near 1 from counting as zoomed.
        return getMatrixScale(suppMatrix) > 1.01;
    }

    @Override
    public void setBitmapWithRotation(Bitmap bitmap, boolean center, int rotation) {
        computeSizeFitMatrix(focusX, focusY, fitMatrix);
        super.setBitmapWithRotation(bitmap, center, rotation);
    }

    @Override
    protected float computeMaxScale() {
        // A fixed cap of 8 replaces the size-based maximum; zoomTo clamps to it.
        return 8;
    }

}
