/*
 * Shows one shared monitor's pixels as the background bitmap of a zoomable layer. initView records
 * the size of the monitor's area and its pixel array. initBitmap then takes the bitmap from the
 * current session's screen-share provider, wraps it in a Canvas, copies the pixels in and installs
 * it with rotation 0. Until that succeeds, updateView retries initBitmap instead of drawing. Later
 * updates redraw from the stored pixel array onto the same canvas and invalidate the view.
 */
package com.belrazo.meetsdk.screenshare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.belrazo.binder.ui.annotation.pageview.layer.ZoomableBackgroundLayer;
import com.belrazo.meetsdk.core.MxSessionManager;
import com.belrazo.meetsdk.core.SdkLogger;
import com.belrazo.binder.desktopshare.RenderModels;

public class MonitorView extends ZoomableBackgroundLayer {
    private static final String TAG = "c";
    /**
     * After release this is null; getMonitorId then returns -1 and getMonitorRect returns an empty
     * rect.
     */
    private ScreenShareComponent.ShareInfo monitorInfo;
    private Canvas canvas;
    private Bitmap bitmap;
    private RenderModels.Dimension monitorShareSize;
    /**
     * Pixel colors of the whole monitor area, row after row, read by drawFull with the area width
     * as the row stride.
     */
    private int[] pixels;
    private boolean halfMode;
    private int[] halfPixels;

    public int getMonitorId() {
        return this.monitorInfo != null?this.monitorInfo.shareType:-1;
    }

    public Rect getMonitorRect() {
        return this.monitorInfo != null?this.monitorInfo.area:new Rect(0, 0, 0, 0);
    }

    public MonitorView(ScreenShareComponent.ShareInfo monitor, Context context) {
        super(context);
        // Starts at 0x0, so initBitmap returns early if it runs before initView.
        this.monitorShareSize = new RenderModels.Dimension(0L, 0L);
        this.monitorInfo = monitor;
    }

    @Override
    @SuppressLint("NewApi")
    public Matrix getImageMatrix() {
        return this.getMatrix();
    }

    public void release() {
        SdkLogger.debug(TAG, "release");
        // Only references are dropped and nothing is recycled; the bitmap came from the provider's
        // getMonitorBitmap.
        this.pixels = null;
        this.releaseBitmap();
        this.bitmap = null;
        this.monitorInfo = null;
        this.canvas = null;
        this.halfPixels = null;
    }

    private void releaseBitmap() {
        SdkLogger.debug(TAG, "releaseBitmap");
    }

    public void initView(ScreenShareComponent.ShareInfo monitor, int[] pixels) {
        SdkLogger.debug(TAG, "initView");
        // The size comes from this call's monitor, while drawing keeps using the area of the
        // ShareInfo given to the constructor.
        this.monitorShareSize = new RenderModels.Dimension((long)monitor.area.width(), (long)monitor.area.height());
        this.pixels = pixels;
        this.initBitmap();
    }

    private void initBitmap() {
        // A zero or negative size means initView has not run or the area is empty, so there is
        // nothing to draw into.
        if(this.monitorShareSize.width <= 0L || this.monitorShareSize.height <= 0L) {
            return;
        }

        // With no session or no provider, bitmap keeps its earlier value, and the check below
        // decides whether to go on.
        if(MxSessionManager.getInstance().getSession() != null) {
            ScreenShareComponent scProvider = MxSessionManager.getInstance().getSession().getScreenShareProvider();
            if(scProvider != null) {
                this.bitmap = scProvider.getMonitorBitmap();
            }
        }

        // A missing or recycled bitmap leaves canvas null, so the next updateView calls initBitmap
        // again.
        if(this.bitmap == null || this.bitmap.isRecycled()) {
            SdkLogger.debug(TAG, "initBitmap ScreenShare Monitor Bitmap is NULL");
            this.bitmap = null;
            return;
        }

        // An existing canvas is dropped before a new one wraps the bitmap; System.gc only requests
        // a collection.
        if(this.canvas != null) {
            this.canvas = null;
            System.gc();
        }

        this.canvas = new Canvas(this.bitmap);
        this.drawMonitor(this.canvas, this.monitorInfo.area);
        // Hands the filled bitmap to the zoomable layer with rotation 0, and an opaque dark gray
        // fills the area around it.
        this.setBitmapWithRotation(this.bitmap, true, 0);
        this.setBackgroundColor(0xFF333333);
    }

    public void updateView(Rect rcUpdated, int[] pixels) {
        SdkLogger.debug(TAG, "updateView rcUpdated=" + rcUpdated.toString());
        // The redraw covers the area held in monitorInfo and reads the array stored by initView.
        // The caller must therefore update that array in place before calling.
        if(this.canvas != null) {
            this.drawMonitor(this.canvas, this.monitorInfo.area);
            this.invalidate();
        } else {
            this.initBitmap();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips the layer's drawing while no usable bitmap is installed.
        if(this.bitmap == null || this.bitmap.isRecycled()) {
            return;
        }

        super.onDraw(canvas);
    }

    private void drawMonitor(Canvas cv, android.graphics.Rect rcUpdated) {
        if(this.halfMode) {
            this.drawHalf(cv, rcUpdated);
        } else {
            this.drawFull(cv, rcUpdated);
        }

    }

    private void drawFull(Canvas cv, Rect rcUpdated) {
        if(this.bitmap.isRecycled()) {
            return;
        }

        cv.save();
        // toLocalRect fixes the region to the full area size, so each call copies a whole
        // area-sized block starting at the rect's local origin. Example: area (100,0)-(1380,720)
        // updated with the same rect gives left 0, top 0, size 1280x720, stride 1280, offset 0.
        int widthOfFull = this.monitorInfo.area.width();
        Rect rcUpdatedNew = this.toLocalRect(rcUpdated);
        int widthOfPart = rcUpdatedNew.width();
        int heightOfPart = rcUpdatedNew.height();
        int startXOfPart = rcUpdatedNew.left;
        int startYOfPatrt = rcUpdatedNew.top;
        int offset = startYOfPatrt * widthOfPart + startXOfPart;
        cv.drawBitmap(this.pixels, offset, widthOfFull, startXOfPart, startYOfPatrt, widthOfPart, heightOfPart, false, null);
        cv.restore();
    }

    private void drawHalf(Canvas cv, Rect rcUpdated) {
        // Returns at once while halfPixels has not been given an array.
        if(this.halfPixels == null) {
            return;
        }

        cv.save();
        this.fillHalfPixels(rcUpdated);
        // Stride and region are halved. For a 1280x720 area at local origin 0,0, the stride is
        // 640, the region is 640x360 and the offset is 0.
        int widthOfFull = this.monitorInfo.area.width() / 2;
        Rect rcUpdatedNew = this.toLocalRect(rcUpdated);
        int widthOfPart = rcUpdatedNew.width() / 2;
        int heightOfPart = rcUpdatedNew.height() / 2;
        int startXOfPart = rcUpdatedNew.left;
        int startYOfPatrt = rcUpdatedNew.top;
        int offset = startYOfPatrt * widthOfPart / 2 + startXOfPart;
        cv.drawBitmap(this.halfPixels, offset, widthOfFull, startXOfPart, startYOfPatrt, widthOfPart, heightOfPart, false, null);
        cv.restore();
    }

    // Downsamples the updated region by keeping one pixel out of every two in each direction.
    private void fillHalfPixels(Rect rcUpdated) {
        // Keeps the right pixel of each horizontal pair (index j+1) on every second row and packs
        // the kept pixels into halfPixels in order. For a 4x2 region, row 0 yields source indices
        // 1 and 3. The limit is a quarter of the full array length, and break exits only the inner
        // loop, so later rows stop there again.
        Rect rcUpdatedNew = this.toLocalRect(rcUpdated);
        int width = rcUpdatedNew.width();
        int height = rcUpdatedNew.height();
        int indexOfHalf = 0;

        for(int i = 0; i < height; i += 2) {
            for(int j = 0; j < width; j += 2) {
                int pixelOfFirst = this.pixels[i * width + j];
                long pixelOfSecond = (long)this.pixels[i * width + j + 1];
                if(indexOfHalf >= this.pixels.length / 4) {
                    SdkLogger.debug(TAG, "i=" + i + "j=" + j + " indexOfHalf=" + indexOfHalf);
                    break;
                }

                this.halfPixels[indexOfHalf] = (int)pixelOfSecond;
                ++indexOfHalf;
            }
        }

    }

    /**
     * Moves the rect's top-left into the monitor's coordinates but sets its size to the whole
     * monitor area. For example, (300,200,...) against area (100,0)-(1380,720) gives
     * (200,200)-(1480,920).
     */
    private Rect toLocalRect(Rect sharedRect) {
        Rect localRect = this.monitorInfo.area;
        Rect localToSelf = new Rect(sharedRect);
        localToSelf.left -= localRect.left;
        localToSelf.top -= localRect.top;
        localToSelf.right = localToSelf.left + localRect.width();
        localToSelf.bottom = localToSelf.top + localRect.height();
        return localToSelf;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Size changes are logged at error level, then passed on unchanged.
        SdkLogger.error(TAG, "onSizeChanged w=" + w + " h=" + h + " oldW=" + oldw + " oldh=" + oldh);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        SdkLogger.error(TAG, "onLayout left=" + l + " right=" + r + " top=" + t + " bottom=" + b);
        super.onLayout(changed, l, t, r, b);
    }
}
