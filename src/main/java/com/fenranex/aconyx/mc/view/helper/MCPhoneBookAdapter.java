/*
 * Feeds a string array to the shared filter row view. A null array counts as empty, and each row
 * shows the string at its position.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;

/**
 * Lists the phone-book filter choices in the contact filter.
 */
public class MCPhoneBookAdapter extends FilterListAdapter {

	private final String[] mData;

	public MCPhoneBookAdapter(Activity activity, String[] mData) {
		super(activity);
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.length : 0;
	}

	@Override
	String getName(int position) {
		return mData[position];
	}
}
