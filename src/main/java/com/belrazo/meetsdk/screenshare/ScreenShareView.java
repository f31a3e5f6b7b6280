/*
 * Hosts the shared-screen display: monitor layers built from pixel arrays plus a cursor overlay,
 * fitted into this view through one scale factor. shareMonitor creates at most one MonitorView,
 * feeds it pixels, lays it out and reports the combined monitor size to the EventListener.
 * updateMonitor and updateCursor then route frames and mouse updates to it by monitor id. scale
 * starts at 0, and layout and cursor positions multiply by it, so the owner has to call
 * setScaleFactor. allMonitorsRect caches the union of monitor areas, so the size outlives the last
 * monitor.
 */
package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.belrazo.binder.desktopshare.RenderModels.Dimension;
import com.belrazo.binder.ui.annotation.pageview.BaseAnnotationView;
import com.belrazo.binder.ui.annotation.pageview.layer.LayerInteraction.MatrixListener;
import com.belrazo.meetsdk.core.SdkLogger;

import java.util.ArrayList;
import java.util.List;

public class ScreenShareView extends BaseAnnotationView implements MatrixListener {
    private static final String TAG = "a";
    private EventListener eventListener;
    private CursorView cursorView;
    private boolean touching = false;
    private List<MonitorView> monitorViews = new ArrayList();
    private Dimension contentSize = new Dimension();
    private Rect tempRect = new Rect();
    private Point cursorPos = new Point();
    /**
     * Last bounds given to layoutMonitors; unshareMonitor lays the view out again with them.
     */
    private Rect layoutRect = new Rect();
    /**
     * Factor from content pixels to view pixels. While it is 0, the centered rect and every cursor
     * position collapse to 0.
     */
    private float scale = 0.0F;
    private Dimension clientSize = new Dimension();
    private Rect allMonitorsRect = new Rect();

    public ScreenShareView(Context context) {
        super(context);
        this.initView();
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void releaseChildViews() {
        SdkLogger.debug(TAG, "releaseChildViews");
        // Walks backwards because releaseMonitorView removes each entry from the list being
        // walked.
        if(this.monitorViews != null) {
            for(int i = this.monitorViews.size() - 1; i >= 0; --i) {
                MonitorView monitorView = this.monitorViews.get(i);
                if(monitorView != null) {
                    monitorView.release();
                    this.releaseMonitorView(monitorView);
                }
            }
        }

    }

    @Override
    public boolean dispatchTouch(MotionEvent e) {
        // ACTION_DOWN starts a new gesture and clears the multi-touch flag; another pointer going
        // down at index 0 or 1 sets it.
        if(e.getAction() == MotionEvent.ACTION_DOWN) {
            this.touching = false;
        } else if(e.getAction() == MotionEvent.ACTION_POINTER_DOWN || e.getAction() == MotionEvent.ACTION_POINTER_2_DOWN) {
            this.touching = true;
        }

        // The event goes to both the inherited touch handling and dispatchGesture, and returning
        // false reports it as not consumed.
        super.dispatchTouch(e);
        this.dispatchGesture(e);
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        SdkLogger.error(TAG, "onSizeChanged w=" + w + " h=" + h + " oldW=" + oldw + " oldh=" + oldh);
        // A zero width or height keeps the previous clientSize.
        if(w != 0 && h != 0) {
            this.clientSize.width = w;
            this.clientSize.height = h;
            SdkLogger.error(TAG, "onSizeChanged mMyClientSize=" + this.clientSize.toString());
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void shareMonitor(ScreenShareComponent.ShareInfo shareMonitor, int[] pixels) {
        SdkLogger.error(TAG, "shareMointor the monitor id=" + shareMonitor.shareType + " total monitorViews=" + this.monitorViews.size());
        MonitorView monitorView = this.findMonitorView(shareMonitor.shareType);
        if(monitorView == null) {
            // Only one monitor view is kept. A second, different id returns here without drawing
            // or notifying the listener.
            if(this.monitorViews.size() >= 1) {
                return;
            }

            SdkLogger.warn(TAG, "shareMointor doesn't have the monitor id=" + shareMonitor.shareType);
            monitorView = new MonitorView(shareMonitor, this.getContext());
            this.monitorViews.add(monitorView);
            monitorView.addTransformListener(this);
            monitorView.setLayoutParams(new FrameLayout.LayoutParams(this.getWidth(), this.getHeight()));
            this.addView(monitorView);
            // Also registered in the inherited elements list, from which unshareMonitor removes it
            // again.
            this.elements.add(monitorView);
        }

        // Recomputed after adding, so the union covers the new monitor's area.
        this.allMonitorsRect = this.getAllMonitorsRect();
        monitorView.initView(shareMonitor, pixels);
        // requestLayout only schedules a pass, so layoutMonitors runs now with the current size.
        // While the width is 0 it does nothing and waits for onLayout.
        super.requestLayout();
        this.layoutMonitors(0, 0, this.getWidth(), this.getHeight());
        if(this.eventListener != null) {
            this.eventListener.onViewSize(this.getAllViewsSize());
        }

    }

    public void unshareMonitor(ScreenShareComponent.ShareInfo shareMonitor) {
        SdkLogger.error(TAG, "unsharedMonitor the monitor id=" + shareMonitor.shareType + " total Monitor Views=" + this.monitorViews.size());
        MonitorView monitorView = this.findMonitorView(shareMonitor.shareType);
        // The union is computed before removal, so after the last monitor goes, getAllViewsSize
        // keeps reporting the removed monitor's size.
        this.allMonitorsRect = this.getAllMonitorsRect();
        if(monitorView != null) {
            if(this.monitorViews.size() == 0) {
                this.setVisibility(INVISIBLE);
            }

            this.releaseMonitorView(monitorView);
            this.elements.remove(monitorView);
            // Lays the view out again with the last known bounds, then makes it visible.
            this.layout(this.layoutRect.left, this.layoutRect.top, this.layoutRect.right, this.layoutRect.bottom);
            this.setVisibility(VISIBLE);
        }

    }

    /**
     * Scales src by scale and centers it in dst. The result's origin is relative to dst's own
     * (0,0), and an axis that does not fit starts at 0. Example: src 1920x1080 at scale 0.5 in dst
     * 1280x720 gives 960x540 at (160,90)-(1120,630).
     */
    protected Rect computeCenteredRect(Rect src, Rect dst) {
        Rect rcLayout = new Rect();
        int newWidth = (int)((float)src.width() * this.scale);
        int newHeight = (int)((float)src.height() * this.scale);
        int l = 0;
        int t = 0;
        if(newWidth < dst.width()) {
            l = 0 + (dst.width() - newWidth) / 2;
        }

        if(newHeight < dst.height()) {
            t = 0 + (dst.height() - newHeight) / 2;
        }

        rcLayout.set(l, t, l + newWidth, t + newHeight);
        return rcLayout;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        this.layoutMonitors(left, top, right, bottom);
    }

    private void layoutMonitors(int left, int top, int right, int bottom) {
        Rect allMonitorRect = this.getAllMonitorsRect();
        // Nothing is laid out while the view has no width or there is no monitor area, as before
        // the first shareMonitor.
        if(right != 0 && allMonitorRect.width() != 0 && allMonitorRect.height() != 0) {
            float oldScale = this.scale;
            // clientSize takes right and bottom as they are, which equal width and height only
            // when left and top are 0.
            this.clientSize.width = right;
            this.clientSize.height = bottom;
            this.layoutRect.set(left, top, right, bottom);
            Rect rcLayout = this.computeCenteredRect(allMonitorRect, this.layoutRect);

            for(MonitorView monitorView : this.monitorViews) {
                // Every monitor view gets the full bounds, while only the cursor view gets the
                // centered, scaled rect.
                monitorView.layout(left, top, right, bottom);
            }

            if(this.cursorView != null) {
                // oldScale still equals the current scale here, since nothing in between changes
                // it.
                this.cursorView.setScaleFactor(oldScale);
                this.cursorView.layout(rcLayout.left, rcLayout.top, rcLayout.right, rcLayout.bottom);
            }

        }
    }

    public void initView() {
        this.setBackgroundColor(Color.rgb(88, 95, 97));
    }

    public void updateMonitor(ScreenShareComponent.ShareInfo shareInfo, Rect rcUpdated, int[] pixels) {
        MonitorView monView = this.findMonitorView(shareInfo.shareType);
        if(monView != null) {
            // Unknown ids are only logged, such as frames for a monitor that shareMonitor skipped.
            monView.updateView(rcUpdated, pixels);
        } else {
            SdkLogger.error(TAG, "updateMonitor can't find monView id=" + shareInfo.shareType);
        }

    }

    public void updateCursor(ScreenShareComponent.MouseUpdate cursorInfo) {
        if(cursorInfo == null) {
            // A null update hides the cursor but keeps the cursor view and its bitmap for the next
            // update.
            if(this.cursorView != null) {
                this.cursorView.hideCursor();
            }
        } else {
            // Created on the first non-null update, using whatever scale is current at that time.
            if(this.cursorView == null) {
                this.cursorView = new CursorView(this.getContext());
                this.cursorView.setScaleFactor(this.scale);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = 0;
                params.topMargin = 0;
                this.cursorView.setLayoutParams(params);
                this.addView(this.cursorView);
            }

            // A new image is decoded only when the update carries frame bytes; otherwise the
            // previous bitmap stays. Hiding first makes setCursor add the image view again. An
            // undecodable frame gives a null bitmap and shows nothing.
            if(cursorInfo.frame.length > 0 && cursorInfo.frame.data != null) {
                if(this.cursorView != null) {
                    this.cursorView.hideCursor();
                    Bitmap bm = BitmapFactory.decodeByteArray(cursorInfo.frame.data, 0, cursorInfo.frame.length);
                    this.cursorView.setCursor(bm);
                }
            }

            // cursorInfo.type serves as the monitor id. The unscaled position is stored for later
            // layouts, and a scaled copy is used for the immediate move. For example, (400,300) at
            // scale 0.5 moves to (200,150).
            Point cursorPos = this.computeCursorPos(cursorInfo.position, cursorInfo.type);
            this.cursorView.setCursorPos(cursorPos);
            cursorPos.x = (int)((float)cursorPos.x * this.scale);
            cursorPos.y = (int)((float)cursorPos.y * this.scale);
            this.cursorView.moveCursor(cursorPos.x, cursorPos.y);
        }

    }

    /**
     * Shifts a monitor-relative point by the monitor's offset from the union's top-left. For
     * example, a monitor at (1920,0) in a union starting at (0,0) turns (10,20) into (1930,20). An
     * unknown id gives an empty rect, so the offset is just minus the union's left and top.
     */
    private Point computeCursorPos(Point cursorPos, int monitorId) {
        Point computePos = new Point();
        Rect monitorRect = this.getMonitorRectById(monitorId);
        Rect allMonitorRect = this.getAllMonitorsRect();
        int offsetX = monitorRect.left - allMonitorRect.left;
        int offsetY = monitorRect.top - allMonitorRect.top;
        computePos.x = cursorPos.x + offsetX;
        computePos.y = cursorPos.y + offsetY;
        return computePos;
    }

    private MonitorView findMonitorView(int monitorId) {
        for(int i = 0; i < this.monitorViews.size(); ++i) {
            if(this.monitorViews.get(i).getMonitorId() == monitorId) {
                return this.monitorViews.get(i);
            }
        }

        return null;
    }

    /**
     * Removes the view from the list, then from the children, stopping at the first matching
     * child.
     */
    private void releaseMonitorView(MonitorView monitorView) {
        monitorView.release();
        this.monitorViews.remove(monitorView);

        for(int i = 0; i < this.getChildCount(); ++i) {
            if(this.getChildAt(i) == monitorView) {
                this.removeViewAt(i);
                return;
            }
        }

    }

    public Dimension getAllViewsSize() {
        Rect rect = this.getAllMonitorsRect();
        return new Dimension(rect.width(), rect.height());
    }

    /**
     * Both branches return the cached Rect object itself, so a caller that modifies the result
     * changes the cache. With monitors present, the union of every area is rebuilt first.
     */
    public Rect getAllMonitorsRect() {
        if(this.monitorViews.size() == 0) {
            return this.allMonitorsRect;
        } else {
            Rect rect = new Rect(this.monitorViews.get(0).getMonitorRect());

            for(int i = 1; i < this.monitorViews.size(); ++i) {
                rect.union(this.monitorViews.get(i).getMonitorRect());
            }

            this.allMonitorsRect = rect;
            return rect;
        }
    }

    /**
     * Returns a copy, or an empty rect when no monitor has the id.
     */
    private Rect getMonitorRectById(int monitorId) {
        Rect monitorRect = new Rect();

        for(int i = 0; i < this.monitorViews.size(); ++i) {
            if(this.monitorViews.get(i).getMonitorId() == monitorId) {
                monitorRect = new Rect(this.monitorViews.get(i).getMonitorRect());
                break;
            }
        }

        return monitorRect;
    }

    public float getScale() {
        return this.scale;
    }

    /**
     * Nothing is laid out again here; the new value applies from the next layout or cursor update.
     */
    public void setScaleFactor(float factor) {
        SdkLogger.error(TAG, "setScaleFactor factor=" + factor);
        this.scale = factor;
        if(this.cursorView != null) {
            this.cursorView.setScaleFactor(factor);
        }

    }

    /**
     * Registered on each monitor view in shareMonitor; matrix changes are ignored.
     */
    @Override
    public void onMatrixChanged(Matrix matrix) {
    }

    /**
     * Called with the combined monitor size each time shareMonitor runs to its end.
     */
    public interface EventListener {
        void onViewSize(Dimension size);
    }
}
