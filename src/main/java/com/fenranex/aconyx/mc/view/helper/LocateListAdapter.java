/*
 * Shows a list of departments, each row with the department name and an icon looked up from that
 * name. getView reuses a row view and the holder stored as its tag, and bindView fills them in.
 * The icon's drawable is resolved at runtime from the name, falling back to a default drawable
 * when none matches.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCStaticClasses;
import com.fenranex.aconyx.mcf.addressbook.Department;

import java.util.ArrayList;

/**
 * This class provide custom Adapter which can be used as a filter list of
 * Department
 * 
 * 
 */
public class LocateListAdapter extends BaseAdapter {

	private ArrayList<Department> mData;
	private Activity mActivity;
	/**
	 * The inflater is static, so every instance uses the one from the most recently constructed
	 * adapter.
	 */
	private static LayoutInflater inflater;

	/**
	 * Instantiates a new department adapter.
	 * 
	 * @param activity
	 *            the activity
	 * @param depts
	 *            the department list
	 */
	public LocateListAdapter(Activity activity, ArrayList<Department> depts) {
		// A null list leaves mData null; getCount then returns 0, so getView is never asked for a
		// row.
		if (depts != null) {
			mData = depts;
		}
		mActivity = activity;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		if (mData != null) {
			return mData.size();
		} else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Department.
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
			vi = inflater.inflate(R.layout.locate_list_row, null);
		}

		// A recycled row already carries its holder as its tag, so findViewById runs only for
		// newly inflated rows.
		MCStaticClasses.DepartmentListHolder holder = (MCStaticClasses.DepartmentListHolder) vi.getTag();

		if (holder == null) {
			holder = new MCStaticClasses.DepartmentListHolder();
			initializeView(holder, vi);
		}

		bindView(holder, mData.get(position));
		return vi;
	}

	/**
	 * Initialize view.
	 * 
	 * @param holder
	 *            the holder
	 * @param view
	 *            the view
	 */
	private void initializeView(MCStaticClasses.DepartmentListHolder holder, View view) {
		holder.departmentName = (TextView) view
				.findViewById(R.id.department_name);
		holder.departmentIcon = (ImageView) view
				.findViewById(R.id.department_icon);
		view.setTag(holder);
	}

	/**
	 * Binds the view.
	 * 
	 * @param holder
	 *            the holder
	 * @param department
	 *            the department
	 */
	private void bindView(MCStaticClasses.DepartmentListHolder holder, Department department) {

		holder.departmentName.setText(department.getDepartmentName());
		holder.departmentIcon.setImageResource(getdepartMentIconId(department
				.getDepartmentName()));
	}

	/**
	 * Builds a drawable name from the department name: whitespace is removed, the result is
	 * lower-cased and prefixed with ic_. For example, "Intensive Care" becomes ic_intensivecare.
	 * getIdentifier returns 0 when no such drawable exists, which selects ic_default.
	 */
	private int getdepartMentIconId(String deptName) {

		deptName = deptName.replaceAll("\\s+", "");
		Resources resources = mActivity.getResources();
		final int resourceId = resources.getIdentifier("ic_"
				+ deptName.toLowerCase(), "drawable",
				mActivity.getPackageName());

		if (resourceId == 0) {
			return R.drawable.ic_default;
		} else {
			return resourceId;
		}
	}
}
