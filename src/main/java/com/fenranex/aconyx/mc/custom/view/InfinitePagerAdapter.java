/*
 * Pager adapter that wraps another adapter and reports an effectively endless page count. Each
 * requested position is mapped back onto the wrapped pages by remainder, so the pages repeat in a
 * cycle. All other calls are forwarded unchanged.
 */
package com.fenranex.aconyx.mc.custom.view;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class InfinitePagerAdapter extends PagerAdapter {

	private PagerAdapter adapter;
	
	public InfinitePagerAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
	}
	
	public int getRealCount() {
		return adapter.getCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Position 7 with 3 real pages maps to page 1. The wrapped adapter must have at least one
		// page, or the remainder throws ArithmeticException.
		int viewPosition = position % getRealCount();
		return adapter.instantiateItem(container, viewPosition);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		int viewPosition = position % getRealCount();
		adapter.destroyItem(container, viewPosition, object);
	}
	
	@Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return adapter.isViewFromObject(view, object);
	}
	
	@Override
	public void restoreState(Parcelable bundle, ClassLoader classLoader) {
		adapter.restoreState(bundle, classLoader);
	}

	@Override
	public Parcelable saveState() {
		return adapter.saveState();
	}

	@Override
	public void startUpdate(ViewGroup container) {
		adapter.startUpdate(container);
	}

	@Override
	public int getCount() {
		// Infinity
		return Integer.MAX_VALUE;
	}
	
}
