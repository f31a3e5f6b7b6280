/*
 * Shows an array of strings as plain text rows, one per position, using the filter_list_row
 * layout. A DepartmentListRowHolder stored in each row's tag lets reused rows skip the view
 * lookup.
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
 * Class MCAvailabilityAdapter is a custom adapter that takes an array of
 * strings and display them in list view
 */
public class MCAvailabilityAdapter extends BaseAdapter {

	private final Activity mActivity;
	/**
	 * Not copied and may be null. In that case getCount reports 0, so getView never indexes a null
	 * array.
	 */
	private final String[] mData;
	/**
	 * Static, so it is shared by all instances and replaced by each constructor call.
	 */
	private static LayoutInflater inflater;

	/**
	 * Constructor to take an array of strings and create adapter
	 */
	public MCAvailabilityAdapter(Activity activity, String[] mData) {
		this.mData = mData;
		this.mActivity = activity;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		if (mData != null) {
			return mData.length;
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself rather than the string.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.filter_list_row, null);
		}
		// A reused row already carries its holder; only a new one goes through initializeView.
		DepartmentListRowHolder listRowHolder = (DepartmentListRowHolder) convertView
				.getTag();
		if (listRowHolder == null) {
			listRowHolder = new DepartmentListRowHolder();
			initializeView(listRowHolder, convertView);
		}
		String filterName = mData[position];
		bindView(listRowHolder, filterName);

		return convertView;
	}

	/*
	 * Method to bind view with data
	 */
	private void bindView(DepartmentListRowHolder listRowHolder, String filterName) {

		listRowHolder.departmentName.setText(filterName);

	}

	private void initializeView(DepartmentListRowHolder listRowHolder, View convertView) {
		listRowHolder.departmentName = (TextView) convertView
				.findViewById(R.id.department_name);
		convertView.setTag(listRowHolder);
	}
}
