/*
 * Adds a header that cannot be selected and that holds a hidden progress bar, then tracks a pull
 * in onTouchEvent through mStartY (-1 when no pull is active) and mRefreshing. The header's top
 * padding follows half the finger's travel. A release past the threshold calls the listener and
 * shows the progress bar until onRefreshComplete resets both. Every touch event is still passed to
 * ListView so normal scrolling works.
 */
package com.fenranex.aconyx.mc.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * ListView that starts a refresh when the list, scrolled to its top, is pulled down far enough.
 * A header grows with the pull and shows a progress bar until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final LinearLayout mHeader;
	private final ProgressBar mProgress;
	private final int mThreshold;
	private OnRefreshListener mRefreshListener;
	private float mStartY = -1;
	private boolean mRefreshing;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels: at density 2.0 this is 120 px, and because the pull is halved the
		// finger must travel 240 px.
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new LinearLayout(context);
		mHeader.setGravity(Gravity.CENTER);
		mProgress = new ProgressBar(context);
		mProgress.setVisibility(GONE);
		mHeader.addView(mProgress);
		addHeaderView(mHeader, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/** Ends the refresh state and collapses the header. */
	public void onRefreshComplete() {
		mRefreshing = false;
		mProgress.setVisibility(GONE);
		mHeader.setPadding(0, 0, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull can begin only when position 0 (the header) is visible and no refresh is
				// running.
				mStartY = (getFirstVisiblePosition() == 0 && !mRefreshing) ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// Tracking can also begin during a move, so a scroll that reaches the top turns
				// into a pull from that point.
				if (mStartY < 0 && getFirstVisiblePosition() == 0 && !mRefreshing)
					mStartY = ev.getY();
				if (mStartY >= 0)
					mHeader.setPadding(0, (int) Math.max(0, (ev.getY() - mStartY) / 2), 0, 0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// CANCEL never starts a refresh; it only collapses the header.
				if (mStartY >= 0 && (ev.getY() - mStartY) / 2 >= mThreshold
						&& ev.getAction() == MotionEvent.ACTION_UP) {
					mRefreshing = true;
					mHeader.setPadding(0, 0, 0, 0);
					mProgress.setVisibility(VISIBLE);
					if (mRefreshListener != null)
						mRefreshListener.onRefresh();
				} else if (!mRefreshing) {
					mHeader.setPadding(0, 0, 0, 0);
				}
				mStartY = -1;
				break;
		}
		// The event is always passed on so the list still scrolls and handles taps.
		return super.onTouchEvent(ev);
	}
}
