package com.belrazo.binder.ui.annotation.pageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.annotation.pageview.layer.LayerInteraction;

import java.util.ArrayList;
import java.util.List;

/**
 * Container of page layers: touch gestures (pinch, pan, double tap) are passed to every layer in
 * elements, the last added first; the first layer that handles one ends it.
 */
public abstract class BaseAnnotationView extends FrameLayout {
    protected final List<LayerInteraction> elements = new ArrayList<>();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float scale = 1.0f;

    public BaseAnnotationView(Context context) {
        this(context, null);
    }

    public BaseAnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale *= detector.getScaleFactor();
                for (int i = elements.size() - 1; i >= 0; i--) {
                    if (elements.get(i).onScale(scale, detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor())) return true;
                }
                return false;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                for (int i = elements.size() - 1; i >= 0; i--) {
                    if (elements.get(i).onScroll(dx, dy)) return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                for (int i = elements.size() - 1; i >= 0; i--) {
                    if (elements.get(i).onDoubleTap(e.getX(), e.getY())) return true;
                }
                return false;
            }
        });
    }

    /** Feeds a touch to pinch detection. */
    public boolean dispatchTouch(MotionEvent e) {
        return scaleDetector.onTouchEvent(e);
    }

    /** Feeds a touch to pan and double-tap detection, unless a pinch is in progress. */
    protected boolean dispatchGesture(MotionEvent e) {
        return !scaleDetector.isInProgress() && gestureDetector.onTouchEvent(e);
    }
}
