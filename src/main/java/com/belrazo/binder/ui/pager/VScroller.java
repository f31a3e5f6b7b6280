/*
 * Scrolls vertically without ever taking events from its children by interception, scrolling
 * alongside them instead. dispatchTouchEvent runs the normal dispatch first and, when the event
 * was handled and shouldHandleScroll agrees, feeds the same event to its own onTouchEvent.
 * shouldHandleScroll refuses when the listener vetoes scrolling, during a pinch, or when the tap
 * detector claims the event. The first child must be a ViewGroup and is laid out to the new bounds
 * on each size change.
 */
package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.belrazo.util2.TagLogger;
import com.belrazo.util2.TagLoggerFactory;

public class VScroller extends ScrollView {
    private static TagLogger LOG = TagLoggerFactory.createForClass(VScroller.class);

    public interface OnVScrollListener {
        public boolean canScroll(VScroller scroller);
    }

    protected GestureDetector gestureDetector;

    private ScaleGestureDetector scaleDetector;

    private OnVScrollListener scrollListener;

    public void setOnVScrollListener(OnVScrollListener listener) {
        this.scrollListener = listener;
    }

    public VScroller(Context context) {
        super(context);
        initGestures(context);
    }

    protected void initGestures(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new TapListener(), null, true);
    }

    public VScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures(context);
    }

    public VScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestures(context);
    }

    protected ViewGroup getFirstChid() {
        if (getChildCount() == 0) return null;
        return (ViewGroup) getChildAt(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean bRet = false;

        // An IllegalArgumentException from the platform is dropped and the event is reported as
        // not handled.
        try {
            bRet = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
        }

        LOG.logInfo("MXScrollView", "ScrollView onTouchEvent bRet=" + bRet);

        return bRet;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean bRet = false;
        // Feeds the detectors and lets ScrollView update its drag tracking, but that result is
        // only logged; false is returned for every event, so children always receive it.
        shouldHandleScroll(ev);
        bRet = super.onInterceptTouchEvent(ev);
        LOG.logInfo("MXScrollView", "ScrollView onInterceptTouchEvent bRet=" + bRet + " ev=" + ev.getAction());

        return false;
    }

    /**
     * Returns true only when there is no listener veto, no scale gesture in progress and no
     * detected tap; each call also advances both detectors' state.
     */
    private boolean shouldHandleScroll(MotionEvent ev) {
        if (scrollListener != null && (!scrollListener.canScroll(this))) {
            return false;
        }
        if (scaleDetector.onTouchEvent(ev) && scaleDetector.isInProgress()) {
            return false;
        }
        if (gestureDetector.onTouchEvent(ev)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean bRet = super.dispatchTouchEvent(ev);
        
        LOG.logInfo("MXScrollView", "ScrollView dispatchTouchEvent bRet=" + bRet + " ev=" + ev.getAction());
        
        // Unhandled events are returned as they are; the detectors see this event again here after
        // onInterceptTouchEvent may already have fed them.
        if ((!bRet) || (!shouldHandleScroll(ev))) {
            return bRet;
        }
        // Scrolls the view with the same event the child handled.
        this.onTouchEvent(ev);
        return bRet;

    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LOG.logInfo("VScrollView", "onSizeChanged width=" + getWidth() + " height=" + getHeight());
        LOG.logInfo("VScrollView", "onSizeChanged w:h=(" + w + ":" + h + ") oldwh=(" + oldw + ":" + oldh);
        // Forces the first child to exactly the new width and height.
        ViewGroup parent = getFirstChid();
        if (parent != null) {
            parent.layout(0, 0, w, h);
        }

    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }
    }

    public class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            LOG.logInfo("", "VScrollView onDoubleTap");
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            LOG.logInfo("", "VScrollView onSingleTapUp");
            return true;
        }
    }

}
