/*
 * Feeds a department list to the shared filter row view. The count is the list size, or 0 when the
 * list is null, and each row shows that department's name.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;

import com.fenranex.aconyx.mcf.addressbook.Department;

import java.util.ArrayList;

/**
 * Lists departments by name in the contact filter's department picker.
 */
public class MCDepartmentAdapter extends FilterListAdapter {

	private final ArrayList<Department> mData;

	public MCDepartmentAdapter(Activity activity, ArrayList<Department> mData) {
		super(activity);
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	String getName(int position) {
		return mData.get(position).getDepartmentName();
	}
}
