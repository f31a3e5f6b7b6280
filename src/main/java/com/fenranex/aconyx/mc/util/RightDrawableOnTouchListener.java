/*
 * Abstract touch listener that passes a touch-down landing on a TextView's right-hand compound
 * drawable to onDrawableTouch. The drawable is captured once, at construction.
 */
package com.fenranex.aconyx.mc.util;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public abstract class RightDrawableOnTouchListener implements View.OnTouchListener {
	Drawable drawable;
	/**
	 * Pixels of slack added on every side of the drawable's hit area.
	 */
	private final int fuzz = 30;

	public RightDrawableOnTouchListener(TextView view) {
		super();

		Drawable[] drawables = view.getCompoundDrawables();
		// Index 2 of getCompoundDrawables is the right-hand drawable.
		if (drawables != null && drawables.length == 4)
			this.drawable = drawables[2];
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			Rect bounds = drawable.getBounds();
			// For example, with view width 500, drawable width 40 and right padding 10, any x from
			// 430 to 520 counts as a hit.
			if (x >= (v.getWidth() - bounds.width() - fuzz)
					&& x <= (v.getWidth() - v.getPaddingRight() + fuzz)
					&& y >= (v.getPaddingTop() - fuzz)
					&& y <= ((v.getHeight() - v.getPaddingBottom()) + fuzz)) {

				return onDrawableTouch(event);
			}
		}
		// Returning false lets the view handle every other touch itself.
		return false;
	}

	public abstract boolean onDrawableTouch(final MotionEvent event);

}
