package com.fenranex.aconyx.mc.view.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * This class used to expand the List View to its maximum height in scroll view
 * 
 */
public class ExpandedListView extends ListView {
	private ViewGroup.LayoutParams params;
	private int count = 0;

	public ExpandedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Height is recomputed only when the item count changes. Every row is assumed to be as
		// tall as the first; for example, 5 rows of 80 px give 400 px plus the dividers between them.
		if (getCount() != count) {
			count = getCount();
			int lh = 0;
			params = getLayoutParams();
			View listItem = getChildAt(0);
			// If no child is laid out yet, the previous height is kept.
			if (null != listItem) {
				lh = listItem.getHeight();
				params.height = getCount() * ((count > 0) ? lh : 0)
						+ ((count > 1) ? (count - 1) * getDividerHeight() : 0);
			}
			setLayoutParams(params);
		}
		super.onDraw(canvas);
	}
}
