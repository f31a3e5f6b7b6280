/*
 * Shared base for the contact filter's picker lists. Subclasses supply getCount and getName.
 * getView inflates filter_list_row for each new row view, keeps its name TextView in a
 * DepartmentListRowHolder tag, and sets the subclass's name for the position.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCStaticClasses.DepartmentListRowHolder;

/**
 * A picker list of the contact filter: one name a row (filter_list_row); an item is its position.
 */
abstract class FilterListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;

	FilterListAdapter(Activity activity) {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/** The name the row at position shows. */
	abstract String getName(int position);

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.filter_list_row, null);
		}
		// The holder is read from the tag, not only made at inflation, so any row view without a
		// holder gets one here; after that, the name view is looked up once per row view.
		DepartmentListRowHolder holder = (DepartmentListRowHolder) convertView.getTag();
		if (holder == null) {
			holder = new DepartmentListRowHolder();
			holder.departmentName = (TextView) convertView.findViewById(R.id.department_name);
			convertView.setTag(holder);
		}
		holder.departmentName.setText(getName(position));
		return convertView;
	}
}
