/*
 * Holds an int pixel buffer for one monitor region and writes incoming pixels into it. The buffer
 * starts filled with backgroundColor and is reallocated only when a region or frame needs more
 * pixels than it holds, so it can be longer than the current region. copyPixels and copyRegion
 * copy a rectangle of source pixels into it row by row. updateScreenData overwrites it with a
 * whole bitmap. toScreenCoords and toRegionCoords shift rectangles by the region's top-left
 * corner.
 */
package com.belrazo.binder.desktopshare;

import android.graphics.Rect;
import android.util.Log;

import java.util.Arrays;

public class MonitorData {
    public RenderModels.MonitorInfo region;
    private int[] pixels;
    final int backgroundColor = 0xFF585F61;

    public MonitorData(RenderModels.MonitorInfo r) {
        region = r;
        int pixels_size = region.rect.width() * region.rect.height();
        pixels = null;
        try {
            pixels = new int[pixels_size];
        } catch (Exception e) {
            System.gc();
        }
        Arrays.fill(pixels, backgroundColor);
    }

    /**
     * Copies the region and reuses the buffer when it is large enough, but refills the whole
     * buffer with backgroundColor either way, so earlier pixels are lost.
     */
    public void setRegion(RenderModels.MonitorInfo region) {
        this.region = new RenderModels.MonitorInfo(region);
        int pixels_size = this.region.rect.width() * this.region.rect.height();
        if (this.pixels == null || this.pixels.length < pixels_size) {
            this.pixels = new int[pixels_size];
        }
        Arrays.fill(this.pixels, backgroundColor);
    }

    public int[] getPixels() {
        return pixels;
    }

    /**
     * For a region at left 100, top 50, a rect at (0,0) moves to (100,50), and toRegionCoords
     * moves it back; both return true.
     */
    public boolean toScreenCoords(Rect rect) {
        rect.offset(region.rect.left, region.rect.top);
        return true;
    }

    public boolean toRegionCoords(Rect rect) {
        rect.offset(-region.rect.left, -region.rect.top);
        return true;
    }

    public boolean updateScreenData(RenderModels.FrameBuffer screenData) {
        if (screenData == null) {
            Log.w("CMonitorData", "UpdateScreenData screenData is NULL");
            return false;
        }
        if (screenData.bitmap == null) {
            Log.w("CMonitorData", "UpdateScreenData screenData.bmpScreen is NULL");
            return false;
        }
        int screenWidth = screenData.bitmap.getWidth();
        int screenHeight = screenData.bitmap.getHeight();

        // The buffer grows to the bitmap's size when too small, so afterwards its layout follows
        // the bitmap width, not the region width.
        if (pixels == null || pixels.length < screenWidth * screenHeight) {
            pixels = new int[screenWidth * screenHeight];
        }

        if (!screenData.bitmap.isRecycled()) {
            // Rows are read with a stride equal to the bitmap width, so pixel (x, y) lands at
            // index y*width + x.
            screenData.bitmap.getPixels(pixels, 0, screenWidth, 0, 0, screenWidth, screenHeight);
        } else {
            Log.w("CMonitorData", "UpdateScreenData screenData.bmpScreen is recycled");
            return false;
        }
        return true;
    }

    public boolean copyPixels(int[] source, Rect rect) {
        if (source == null)
            return false;
        else
            return copyRegion(source, rect, pixels, region.rect, 32) > 0;
    }

    /**
     * srcRect gives both the size of source and where it lands in target, whose row width is
     * dstRect.width(); only dstRect's size is used, not its position.
     */
    public int copyRegion(int[] source, Rect srcRect, int[] target, Rect dstRect, int len) {
        if (source == null || srcRect == null || target == null || dstRect == null)
            return 0;
        if (len != 32)
            return 0;

        int targetWidth = dstRect.width();
        int targetHeight = dstRect.height();

        int sourceWidth = srcRect.width();
        int sourceHeight = srcRect.height();

        // Rects that reach past the target's height or width, start at a negative coordinate or
        // are empty are refused with 0.
        if (srcRect.bottom > targetHeight || srcRect.left >= targetWidth) {
            return 0;
        }
        if (srcRect.left < 0 || srcRect.top < 0 || srcRect.right > targetWidth
                || sourceWidth <= 0 || sourceHeight <= 0) {
            return 0;
        }
        if ((long) sourceWidth * sourceHeight > source.length) {
            return 0;
        }
        // The last pixel written must fit in target: bottom 4 and right 10 into width 20 need at
        // least 3*20+10 = 70 entries.
        if ((long) (srcRect.bottom - 1) * targetWidth + srcRect.right > target.length) {
            return 0;
        }
        int srcOffset = 0;
        int dstOffset = srcRect.top * targetWidth + srcRect.left;

        // Source is read as tightly packed rows of sourceWidth, while target advances by its full
        // width. For example, srcRect (2,1)-(5,3) into width 10 copies 3 pixels from source 0 to
        // target 12, then source 3 to target 22.
        for (int y = srcRect.top; y < srcRect.bottom; y++, srcOffset += sourceWidth, dstOffset +=
                targetWidth) {
            System.arraycopy(source, srcOffset, target, dstOffset, sourceWidth);
        }
        // Returns the number of pixels copied, 6 in that example.
        return sourceWidth * sourceHeight;
    }
}
