package com.belrazo.binder.ui.annotation.pageview.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

/*
 * Image view that is able to zoom and scroll the region of a bitmap.
 * 
 */
public abstract class ZoomImageView extends ImageView {

    /**
     * Receives a bitmap once it is replaced by a different one, so its owner can decide how to
     * free it.
     */
    public interface BitmapRecycler {
        void recycle(Bitmap bitmap);
    }

    /** The baseMatrix keep the scale to fit the view. */
    protected Matrix baseMatrix = new Matrix();
    /** The suppMatrix keep the scale for user zoom/scroll. */
    protected Matrix suppMatrix = new Matrix();
    /** The imageMatrix keep the combined matrix for base and supp. */
    protected final Matrix imageMatrix = new Matrix();
    /** Temporary variable. */
    private final float[] matrixValues = new float[9];
    /** The current display. */
    protected final RotatedBitmap display = new RotatedBitmap(null);
    /** The width of current view. */
    protected int viewWidth = -1;
    /** The height of current view. */
    protected int viewHeight = -1;
    /** The maximum scale for zoom, default value is 3. */
    protected float maxZoom = 3f;
    /** The maximum scale. */
    float maxScale;
    /** The handler for runnable. */
    protected Handler handler = new Handler();
    /** The runnable to run on the next layout. */
    private Runnable pendingRunnable = null;
    /** The recycler which used to recycle bitmap. */
    private BitmapRecycler recycler;

    /**
     * Constructor of this view.
     * 
     * @param context: The context to create view.
     */
    public ZoomImageView(Context context) {
        super(context);
        initScaleType();
    }

    public void setRecycler(BitmapRecycler recycler) {
        this.recycler = recycler;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Width and height are cached here because computeMaxScale and ZoomableBackgroundLayer.scrollImageBy
        // read them instead of getWidth and getHeight; they stay -1 until the first layout.
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;
        viewHeight = bottom - top;
        if (pendingRunnable != null) {
            // The field is cleared before running because the runnable calls setDisplay, which
            // could defer again and set a new pending runnable.
            Runnable r = pendingRunnable;
            pendingRunnable = null;
            r.run();
        }
        // The fit matrix depends on the view size, so it is rebuilt on every layout; the user zoom
        // in suppMatrix is kept.
        if (display.getBitmap() != null) {
            computeFitMatrix(display, baseMatrix);
            setImageMatrix(getImageViewMatrix());
        }
    }

    /*
     * Track the BACK key so that onKeyUp can handle it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first BACK press is tracked, so a held key does not start tracking again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * If the BACK KEY is released and the zoom in factor is larger than 1, zoom out.
     * 
     *  
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            if (getScale() > 1.0f) {
                // If we're zoomed in, pressing Back jumps out to show the
                // entire image.
                zoomToCenter(1.0f);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        applyBitmap(bitmap, 0);
    }

    /**
     * Shows the bitmap and records it with its rotation in the shared display.
     */
    private void applyBitmap(Bitmap bitmap, int rotation) {
        super.setImageBitmap(bitmap);
        Drawable d = getDrawable();
        if (d != null) {
            d.setDither(true);
        }

        // Should recycle the bitmap.
        Bitmap old = display.getBitmap();
        display.setBitmap(bitmap);
        display.setRotation(rotation);

        // The previous bitmap goes to the recycler only when it is really replaced; setting the
        // same bitmap again must not free it.
        if (old != null && old != bitmap && recycler != null) {
            recycler.recycle(old);
        }
    }

    /**
     * Set bitmap.
     *
     * @param bitmap: the bitmap to be set.
     * @param center: if the user scale should be reset.
     *  
     */
    public void setBitmap(Bitmap bitmap, boolean center) {
        // The center flag means "reset the user zoom and pan"; false keeps the current suppMatrix.
        RotatedBitmap display = new RotatedBitmap(bitmap);
        setDisplay(display, center);
    }

    public void setBitmapWithRotation(Bitmap bitmap, boolean center, int rotation) {
        RotatedBitmap display = new RotatedBitmap(bitmap);
        display.setRotation(rotation);
        setDisplay(display, center);
    }

    /*
     * Set bitmap to show in current screen.
     *
     * @param display: the bitmap and its rotation to be set.
     * @param center: if the user scale should be reset.
     *  
     */
    public void setDisplay(RotatedBitmap display, boolean center) {
        // Before the first layout the width is 0 and the fit scale would divide by zero, so the
        // call is replayed from onLayout. Only the last deferred call is kept.
        if (getWidth() <= 0) {
            pendingRunnable = new DeferredSetBitmap(this, display, center);
            return;
        }

        if (display.getBitmap() != null) {
            // The fit matrix is computed from the incoming display, because the field display
            // still holds the old bitmap until applyBitmap.
            computeFitMatrix(display, baseMatrix);
            applyBitmap(display.getBitmap(), display.getRotation());
        } else {
            baseMatrix.reset();
            setImageBitmap(null);
        }
        if (center) {
            suppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
        // maxScale is only refreshed here, so zoomTo clamps against the value of the last
        // setDisplay.
        maxScale = computeMaxScale();
    }

    /**
     * Center the image and calculate if need further transform the matrix.
     *
     * @param horizontal: if horizontal need further adjustment.
     * @param vertical: if vertical need further adjustment.
     *  
     */
    protected void centerImage(boolean horizontal, boolean vertical) {
        // Pans the image so that it is centered along an axis where it is smaller than the view,
        // or so no gap is left at an edge where it is larger.
        if (display.getBitmap() == null)
            return;

        Matrix m = getImageViewMatrix();
        float dx = 0.0f;
        float dy = 0.0f;
        RectF r = new RectF(0, 0, display.getBitmap().getWidth(), display.getBitmap().getHeight());
        m.mapRect(r);

        float height = r.height();
        float width = r.width();

        if (vertical) {
            int cury = getHeight();
            if (height < cury) {
                // Example: view 1000 high, image 600 high with top at 50 gives dy = 200 - 50 =
                // 150, so the top moves to 200.
                dy = (cury - height) / 2 - r.top;
            } else if (r.top > 0) {
                dy = -r.top;
            } else if (r.bottom < cury) {
                dy = getHeight() - r.bottom;
            }
        }

        if (horizontal) {
            int curx = getWidth();
            if (width < curx) {
                dx = (curx - width) / 2 - r.left;
            } else if (r.left > 0) {
                dx = -r.left;
            } else if (r.right < curx) {
                dx = curx - r.right;
            }
        }
        // The shift goes into suppMatrix, so it is kept as part of the user transform.
        translateBy(dx, dy);

        setImageMatrix(getImageViewMatrix());

    }

    /** Initial the scale style of current view. */
    private void initScaleType() {
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Get the value of special point into a matrix.
     * @param matrix: the matrix used.
     * @param whichValue: the ID of desired value.
     * @return: return the value of special point.
     */
    protected float getMatrixValue(Matrix matrix, int whichValue) {
        // Reuses one shared array, so this is not safe to call from more than one thread.
        matrix.getValues(matrixValues);
        return matrixValues[whichValue];
    }

    /**
     * Get the scale from the input matrix.
     *
     * @param matrix: the matrix used.
     * @return: the result scale.
     */
    protected float getMatrixScale(Matrix matrix) {
        // Only MSCALE_X is read; this equals the scale while the matrix holds uniform scale and
        // translation, without rotation.
        return getMatrixValue(matrix, Matrix.MSCALE_X);
    }

    /**
     * Get the current user scale.
     *
     * @return The scale of the supp matrix.
     */
    protected float getScale() {
        return getMatrixScale(suppMatrix);
    }

    /**
     * Calculate the transform matrix for initial display of the image
     * with respect to 'Fit centre'. 
     * @param display:  the bitmap and its rotation.
     * @param M: the transform matrix to calculate and set.
     */
    protected void computeFitMatrix(RotatedBitmap display, Matrix M) {
        float w = getWidth();
        float h = getHeight();
        float w2 = display.getWidth();
        float h2 = display.getHeight();

        M.reset();

        // The fit scale is capped at maxZoom, so small images are not enlarged past 3x. Example:
        // view 1000x800, image 500x200 gives min(2, 4) = 2.
        float scale = Math.min(Math.min(w / w2, maxZoom), Math.min(h / h2, maxZoom));
        M.postConcat(display.getRotateMatrix());
        M.postScale(scale, scale);
        // Centers the scaled image. With the example above, the offsets are (1000 - 1000) / 2 = 0
        // and (800 - 400) / 2 = 200.
        M.postTranslate((w - w2 * scale) / 2F, (h - h2 * scale) / 2F);
    }

    /**
     * Get the new matrix for image view.
     *
     * @return The Matrix after calculation.
     */
    protected Matrix getImageViewMatrix() {
        // The user transform is applied after the fit, so suppMatrix works in view coordinates.
        imageMatrix.set(baseMatrix);
        imageMatrix.postConcat(suppMatrix);
        return imageMatrix;
    }

    /**
     * Get the max scale of the base matrix. 
     * @return the max scale.
     */
    protected float computeMaxScale() {
        if (display.getBitmap() == null)
            return 1;
        // Allows zoom until one image pixel covers four screen pixels along the longer ratio.
        // Example: a 2000-wide image in a 1000-wide view gives 8.
        return 4 * Math.max((float) display.getWidth() / (float) viewWidth,
                (float) display.getHeight() / (float) viewHeight);
    }

    /**
     * Zoom the image to the desired scale size. 
     * @param scale: the desired scale size.
     * @param centerX: the original center x.
     * @param centerY: the original center y.
     */
    protected void zoomTo(float scale, float centerX, float centerY) {
        // Only the upper bound is clamped; there is no lower limit here.
        if (scale > maxScale) {
            scale = maxScale;
        }

        float oldScale = getScale();
        // suppMatrix already holds oldScale, so only the ratio is applied to reach the target
        // scale.
        float deltaScale = scale / oldScale;
        suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        // Re-centers after zooming so that zooming out does not leave the image off-center or
        // leave gaps.
        centerImage(true, true);
    }

    /**
     * Zoom the image to the desired scale size around the view center. 
     * @param scale: the desired scale size.
     */
    protected void zoomToCenter(float scale) {
        float cx = getWidth() / 2F;
        float cy = getHeight() / 2F;
        zoomTo(scale, cx, cy);
    }

    /**
     * Translate the current display by desired x gap and y gap. 
     * @param deltaX: the desired x gap.
     * @param deltaY: the desired y gap.
     */
    protected void translateBy(float deltaX, float deltaY) {
        suppMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Scroll the display by desired x gap and y gap. 
     * @param deltaX: the desired x gap.
     * @param deltaY: the desired y gap.
     */
    protected void scrollImageBy(float deltaX, float deltaY) {
        translateBy(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }

}
