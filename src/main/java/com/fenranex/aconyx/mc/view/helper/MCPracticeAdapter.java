/*
 * Supplies FilterListAdapter with a row count and, for each position, a display name taken from
 * the practice's gePracticeName.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;

import com.fenranex.aconyx.mcf.addressbook.ContactPractice;

import java.util.ArrayList;

/**
 * Lists practices by name in the contact filter's practice picker.
 */
public class MCPracticeAdapter extends FilterListAdapter {

	private final ArrayList<ContactPractice> mData;

	public MCPracticeAdapter(Activity activity, ArrayList<ContactPractice> mData) {
		super(activity);
		this.mData = mData;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty picker, so getName is never asked for a row.
		return mData != null ? mData.size() : 0;
	}

	@Override
	String getName(int position) {
		return mData.get(position).gePracticeName();
	}
}
