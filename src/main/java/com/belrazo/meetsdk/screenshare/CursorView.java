/*
 * Draws a remote mouse cursor as a single ImageView inside a FrameLayout, positioned through
 * margins and an explicit layout call. The owner supplies the cursor bitmap, a scale factor and an
 * unscaled position. moveCursor takes coordinates that are already scaled, while onLayout derives
 * them again from the stored position times the scale. The image view is added on the first
 * setCursor or moveCursor and removed by hideCursor, and cursorShown records whether it is
 * currently a child.
 */
package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CursorView extends FrameLayout {
    /**
     * Owned by this view: setCursor recycles the previous bitmap, so a caller must not keep
     * drawing a bitmap it has since replaced.
     */
    private Bitmap cursorBitmap;
    private boolean cursorShown = false;
    private ImageView imageView;
    private Point cursorPos = new Point();
    private float scaleFactor = 1.0F;
    /**
     * One LayoutParams object serves the image view for its whole life; each method edits it in
     * place and applies it again.
     */
    LayoutParams params;

    public CursorView(Context context) {
        super(context);
        this.params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.initImageView(context);
    }

    protected void initImageView(Context context) {
        this.imageView = new ImageView(context);
        // This 10 px starting offset lasts only until the first moveCursor overwrites both
        // margins.
        this.params.leftMargin = 10;
        this.params.topMargin = 10;
        this.imageView.setLayoutParams(this.params);
        this.cursorShown = false;
    }

    public void setCursor(Bitmap cursor) {
        if(this.cursorBitmap != null && !this.cursorBitmap.isRecycled()) {
            this.cursorBitmap.recycle();
        }

        this.cursorBitmap = null;
        this.cursorBitmap = cursor;
        // Size goes back to wrap content for the new bitmap until the next moveCursor sets a
        // scaled size.
        this.params.height = LayoutParams.WRAP_CONTENT;
        this.params.width = LayoutParams.WRAP_CONTENT;
        if(!this.cursorShown) {
            this.imageView.setLayoutParams(this.params);
            this.addView(this.imageView);
            this.cursorShown = true;
        }

        this.imageView.setImageBitmap(this.cursorBitmap);
        this.imageView.setLayoutParams(this.params);
    }

    public void moveCursor(int xPos, int yPos) {
        this.params.leftMargin = xPos;
        this.params.topMargin = yPos;
        if(this.cursorBitmap != null) {
            // The size follows the bitmap times scaleFactor, and the cast truncates. For example,
            // a 32x32 cursor at 1.5 becomes 48x48, and at 0.7 becomes 22x22.
            this.params.width = (int)((float)this.cursorBitmap.getWidth() * this.scaleFactor);
            this.params.height = (int)((float)this.cursorBitmap.getHeight() * this.scaleFactor);
        }

        if(!this.cursorShown) {
            this.imageView.setLayoutParams(this.params);
            this.addView(this.imageView);
            this.cursorShown = true;
        }

        // Placed by hand, since params.width can still be WRAP_CONTENT when no bitmap is set.
        this.imageView.layout(xPos, yPos, xPos + this.params.width, yPos + this.params.height);
    }

    public void setScaleFactor(float factor) {
        this.scaleFactor = factor;
    }

    /**
     * The point is copied, so later changes to the caller's Point do not move the cursor.
     */
    public void setCursorPos(Point cursorPos) {
        this.cursorPos.set(cursorPos.x, cursorPos.y);
    }

    public void hideCursor() {
        if(this.cursorShown) {
            this.removeView(this.imageView);
            this.cursorShown = false;
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(this.cursorShown) {
            // Uses the stored unscaled position, so a new scale applies on the next layout pass.
            // For example, (100, 40) at 0.5 lands at (50, 20).
            this.moveCursor((int)((float)this.cursorPos.x * this.scaleFactor), (int)((float)this.cursorPos.y * this.scaleFactor));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
