/*
 * Scrolls horizontally while leaving taps and pinches to its content and letting a listener veto
 * scrolling. onInterceptTouchEvent feeds each event to a scale detector and a tap detector, and
 * asks the platform scroll view whether to intercept only when neither claims the event. An
 * IllegalArgumentException from the platform is swallowed in both touch paths. On a size change
 * the first child, which must be a ViewGroup, is laid out to fill the new bounds.
 */
package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.belrazo.util2.TagLogger;
import com.belrazo.util2.TagLoggerFactory;

public class HScroller extends HorizontalScrollView {

	private static TagLogger LOG = TagLoggerFactory.createForClass(HScroller.class);

	public interface OnHScrollListener {
		public boolean canScroll(HScroller scroller);
	}

	private OnHScrollListener scrollListener;

	public void setOnHScrollListener(OnHScrollListener listener) {
		this.scrollListener = listener;
	}

	protected GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;

	protected void initGestures(Context context) {
		// The tap listener returns true for single and double taps, so the gesture detector
		// reports those events as handled.
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		gestureDetector = new GestureDetector(context, new TapListener(), null, true);
	}

	public HScroller(Context context) {
		super(context);
		initGestures(context);
	}

	public HScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGestures(context);
	}

	public HScroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initGestures(context);
	}

	protected ViewGroup getFirstChid(){
		if (getChildCount() == 0){
			return null;
		}
		return (ViewGroup)getChildAt(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int oldAction = ev.getAction();
		boolean bRet = false;

		// When the listener refuses, the event is neither intercepted nor seen by the detectors.
		if (scrollListener != null && (!scrollListener.canScroll(this))) {
			return false;
		}

		// During a pinch the scroll view stays out, so the child receives the scale gesture.
		if (scaleDetector.onTouchEvent(ev)) {
			if (scaleDetector.isInProgress()) {
				return false;
			}
		}
		// A detected tap is left to the child.
		if (gestureDetector.onTouchEvent(ev)) {
			return false;
		}
		// An IllegalArgumentException leaves bRet false, so the event is not intercepted.
		try{
			bRet = super.onInterceptTouchEvent(ev);
		}
		catch(IllegalArgumentException e){}

		LOG.logInfo("MXHScrollView", "ScrollView onInterceptTouchEvent bRet=" + bRet + " ev=" + ev.getAction() + " oldAction=" + oldAction);
		return bRet;
	}
	
	@Override 
	public boolean onTouchEvent(MotionEvent ev){
		// An IllegalArgumentException is logged and the event is reported as not handled.
		try{
			int oldAction = ev.getAction();
			boolean bRet = super.onTouchEvent(ev);
			LOG.logInfo("MXHScrollView", "ScrollView onTouchEvent bRet=" + bRet + " ev=" + ev.getAction() + " oldAction=" + oldAction);
			return bRet;
		}
		catch(IllegalArgumentException e){
			LOG.logWarn("MXHScrollView", "e=" + e.getMessage());
		}
		return false;
	}
	
	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		LOG.logInfo("HScrollView", "onSizeChanged width=" + getWidth() + " height=" + getHeight());
		
		if (getChildCount() > 0) {
			ViewGroup parent = (ViewGroup) getChildAt(0);
			if (parent.getWidth() != 0) {
				parent.getHeight();
			}
		} 
		
		// Forces the first child to the scroller's exact width and height, overriding the size it
		// was measured with.
		ViewGroup parent = getFirstChid();
		if (parent != null){
			parent.layout(0, 0, w, h);
		}
	}

	/**
	 * Accepting the scale begin keeps the detector tracking the pinch, which is what makes
	 * isInProgress true in onInterceptTouchEvent.
	 */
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
