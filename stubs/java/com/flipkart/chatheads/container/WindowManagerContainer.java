// Stand-in for the chat-heads library's WindowManagerContainer: one overlay window (WindowManager.addView)
// holding the heads; small and movable when minimized, full screen when maximized.
package com.flipkart.chatheads.container;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class WindowManagerContainer {
    private final WindowManager windowManager;
    private final FrameLayout frame;
    private final WindowManager.LayoutParams params;
    private int x, y;
    private boolean attached;

    @SuppressWarnings("deprecation")
    public WindowManagerContainer(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        frame = new FrameLayout(context);
        params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
    }

    public ViewGroup getFrame() { return frame; }

    public void addView(View v) {
        if (v.getParent() == null) frame.addView(v);
        if (!attached) windowManager.addView(frame, params);
        attached = true;
    }

    public void removeView(View v) {
        frame.removeView(v);
        if (frame.getChildCount() == 0) destroy();
    }

    public void setFullScreen(boolean full) {
        int size = full ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = size;
        params.height = size;
        params.x = full ? 0 : x;
        params.y = full ? 0 : y;
        update();
    }

    public int getX() { return x; }

    public int getY() { return y; }

    /** Moves the minimized window to x, y on the screen. */
    public void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
        if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) setFullScreen(false);
    }

    private void update() {
        if (attached) windowManager.updateViewLayout(frame, params);
    }

    public void destroy() {
        frame.removeAllViews();
        if (attached) windowManager.removeView(frame);
        attached = false;
    }
}
