/*
 * Hosts one ScreenShareView for a shared screen and acts as the FrameListener that feeds it. The
 * child is created on the first share change with a non-empty area, and after that it gets full,
 * region and cursor updates; before then most callbacks are dropped. onMeasure and onShareChanged
 * keep the inherited scaleFactor at a fit-to-view value and size the child to at least the page's
 * own size. Touches go to the child, and releaseView detaches it so a later share change builds a
 * new one.
 */
package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.belrazo.binder.desktopshare.RenderModels;
import com.belrazo.binder.ui.page.BasePageView;
import com.belrazo.meetsdk.core.MxSessionManager;
import com.belrazo.meetsdk.core.SdkLogger;

/**
 * View that renders a shared screen.
 */
public class ScreenSharePage extends BasePageView implements ScreenShareView.EventListener, ScreenShareComponent.FrameListener {
    private final static String TAG = "e";

    private ScreenShareView view;
    /**
     * Set when the measured size differs from the last one seen, so the next measure with a child
     * recomputes the fit scale.
     */
    private boolean sizeChanged;
    private Rect viewRect;
    /**
     * Constructor.
     *
     * @param context activity.
     */
    public ScreenSharePage(Context context) {
        super(context);
        initBackground();
    }

    @Override
    protected int getLayoutRes() {
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The child gets each event through dispatchTouch first; the return value still comes from
        // the base view.
        if (view != null) {
            view.dispatchTouch(motionEvent);
        }
        return super.onTouchEvent(motionEvent);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Passes the current scale to the child; in both branches the child is laid out over the
        // page's full bounds.
        if (view != null) {
            view.setScaleFactor(scaleFactor);
            Rect monitorRect = view.getAllMonitorsRect();
            if (monitorRect.width() <= 0 || monitorRect.width() <= 0) {
                view.layout(left, top, right, bottom);
            } else {
                int width = (int) (monitorRect.width() * scaleFactor);
                int height = (int) (monitorRect.height() * scaleFactor);
                int rightPadding = (right - width) / 2;
                int bottomPadding = (bottom - height) / 2;
                view.layout(left, top, right, bottom);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The fit scale is recomputed after a size change when the monitor area is non-empty, and
        // otherwise only while scaleFactor is not positive, so a scale set elsewhere survives
        // ordinary re-measures. The measured size is the scaled monitor area, but never smaller
        // than the offered size. For example, a 1920x1080 monitor at scale 1.0 in a 1080x1920 page
        // keeps width 1920 and raises height from 1080 to 1920, and the child is measured EXACTLY
        // at that size.
        int newWidth = MeasureSpec.getSize(widthMeasureSpec);
        int newHeight = MeasureSpec.getSize(heightMeasureSpec);
        Rect viewRect = new Rect(0, 0, newWidth, newHeight);
        if (this.viewRect == null || this.viewRect.width() != newWidth || this.viewRect.height() != newHeight) {
            sizeChanged = true;
        }
        this.viewRect = viewRect;
        if (view != null) {
            Rect monitorRect = view.getAllMonitorsRect();
            if (sizeChanged) {
                if (monitorRect.width() > 0 && monitorRect.height() > 0) {
                    scaleFactor = computeFitScale(viewRect, monitorRect);
                }
                // Cleared even when the monitor area is empty; the other branch still computes a
                // scale later while scaleFactor is not positive.
                sizeChanged = false;
            } else {
                if (monitorRect.width() > 0 && monitorRect.height() > 0) {
                    if (scaleFactor <= 0) {
                        scaleFactor = computeFitScale(viewRect, monitorRect);
                    }
                }
            }
            view.setScaleFactor(scaleFactor);

            int fitWidth = (int) (monitorRect.width() * scaleFactor);
            if (fitWidth < viewRect.width()) {
                fitWidth = viewRect.width();
            }
            int fitHeight = (int) (monitorRect.height() * scaleFactor);
            if (fitHeight < viewRect.height()) {
                fitHeight = viewRect.height();
            }
            setMeasuredDimension(fitWidth, fitHeight);
            view.measure(MeasureSpec.makeMeasureSpec(fitWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(fitHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void refresh() {
        // Forwards to the current session's screen-share provider and does nothing when there is
        // no session or provider.
        if (MxSessionManager.getInstance().getSession() != null) {
            ScreenShareComponent component = MxSessionManager.getInstance().getSession().getScreenShareProvider();
            if(component != null) {
                component.refresh();
            }
        }
    }

    private float computeFitScale(Rect appRect, Rect renderRect) {
        // Returns the smaller of the width and height ratios so the whole render area fits. A
        // 1080x1920 page over a 1920x1080 monitor gives 0.5625 and about 1.78, so the result is
        // 0.5625 and the monitor shows at about 1080x607.
        float widthScale = appRect.width() * 1.0f / renderRect.width();
        float heightScale = appRect.height() * 1.0f / renderRect.height();
        if (widthScale > heightScale) {
            return heightScale;
        } else {
            return widthScale;
        }
    }

    public void releaseView() {
        // The listener is cleared before the child's views are released, and the reference is
        // nulled so the next onShareChanged builds a new child.
        super.removeAllViews();
        if (view != null) {
            view.setEventListener(null);
            view.releaseChildViews();
        }
        view = null;
    }

    private void initBackground() {
        super.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onMouseUpdated(ScreenShareComponent.MouseUpdate mouseUpdate) {
        // Null updates are logged and ignored; updates that arrive before the first share change
        // are dropped because there is no child yet.
        if (mouseUpdate == null) {
            SdkLogger.error(TAG, "onMouseUpdate, invalud mouseInfo");
            return;
        }
        if (view == null) {
            return;
        }
        view.updateCursor(mouseUpdate);
    }

    @Override
    public void onViewSize(RenderModels.Dimension dimension) {

    }

    /***********  Desktop Share View Listener functions *************/

    /**
     * view size changed notification
     *
     * @param monitorInfo
     * @param pixels
     */
    @Override
    public void onShareChanged(ScreenShareComponent.ShareInfo monitorInfo, int[] pixels) {
        // The child is created only for a non-empty area. If the page is already measured, the
        // child takes that size and the scale is fitted from the area; otherwise the child matches
        // its parent and onMeasure sets the scale later.
        if (view == null) {
            if (monitorInfo.area.width() == 0 || monitorInfo.area.height() == 0) {
                return;
            }
            view = new ScreenShareView(getContext());
            view.setEventListener(this);
            addView(view);

            if (getMeasuredWidth() != 0 && getMeasuredHeight() != 0) {
                Rect rect = monitorInfo.area;

                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getMeasuredWidth(), getMeasuredHeight());
                scaleFactor = computeFitScale(new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()), rect);
                view.setScaleFactor(scaleFactor);
                view.setLayoutParams(params);

            } else {
                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(params);
            }
        }

        // Every share change, including the one that created the child, passes the current scale
        // and then the full pixel array.
        if (view != null) {
            view.setScaleFactor(scaleFactor);
            view.shareMonitor(monitorInfo, pixels);
        }
    }

    /**
     * update pixels and notify view refresh region
     *
     * @param monitorInfo
     * @param rect
     */
    @Override
    public void onRegionUpdated(ScreenShareComponent.ShareInfo monitorInfo, Rect rect, int[] pixels) {
        // Region updates are dropped while there is no child.
        if (view != null) {
            view.updateMonitor(monitorInfo, rect, pixels);
        }
    }

    /**
     * update pixels and notify view refresh
     *
     * @param monitorInfo
     */
    @Override
    public void onPixelsUpdated(ScreenShareComponent.ShareInfo monitorInfo) {
        // The child's layout params are fixed at its current width and height before
        // unshareMonitor is called with the info.
        if (view != null) {
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(view.getWidth(), view.getHeight());
            view.setLayoutParams(params);
            view.unshareMonitor(monitorInfo);
        }
    }
}
