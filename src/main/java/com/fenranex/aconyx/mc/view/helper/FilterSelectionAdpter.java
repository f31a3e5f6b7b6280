package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCStaticClasses;

/**
 * This class provide custom Adapter which can be used for Filtering as a list
 * of selected filter criteria
 * 
 */
public class FilterSelectionAdpter extends BaseAdapter {

	private final String[] mData;
	private final Activity mActivity;
	/**
	 * Static and replaced by each new adapter, so all instances use the inflater of the most
	 * recently created one.
	 */
	private static LayoutInflater inflater;

	/**
	 * Instantiates a new filter selection adapter.
	 * 
	 * @param activity
	 *            the activity
	 * @param robotUsageStatistic
	 *            the filter entries
	 */
	public FilterSelectionAdpter(Activity activity,
			String[] robotUsageStatistic) {
		mData = robotUsageStatistic;
		mActivity = activity;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		if (mData != null) {
			return mData.length;
		} else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the string at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		if (vi == null) {
			vi = inflater.inflate(R.layout.filter_list_row, null);
		}

		// Recycled rows carry their holder as the view tag. A freshly inflated row has none and
		// gets one here.
		MCStaticClasses.DepartmentListRowHolder holder = (MCStaticClasses.DepartmentListRowHolder) vi.getTag();

		if (holder == null) {
			holder = new MCStaticClasses.DepartmentListRowHolder();
			initializeView(holder, vi);
		}

		// A null mData reports zero rows, so this line is reached only with a position below
		// mData.length.
		bindView(holder, mData[position]);
		return vi;
	}

	/**
	 * Binds the view.
	 * 
	 * @param holder
	 *            the holder
	 * @param robotUsageStatistic
	 *            the text to show
	 */
	private void bindView(MCStaticClasses.DepartmentListRowHolder holder,
			String robotUsageStatistic) {

		// DepartmentListRowHolder is reused here to show plain filter strings.
		holder.departmentName.setText(robotUsageStatistic);
	}

	/**
	 * Initialize view.
	 * 
	 * @param holder
	 *            the holder
	 * @param view
	 *            the view
	 */
	private void initializeView(MCStaticClasses.DepartmentListRowHolder holder, View view) {
		holder.departmentName = (TextView) view
				.findViewById(R.id.department_name);
		view.setTag(holder);
	}
}
