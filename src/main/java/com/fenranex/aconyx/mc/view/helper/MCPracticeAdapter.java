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
import com.fenranex.aconyx.mcf.addressbook.ContactPractice;

import java.util.ArrayList;

/**
 * Lists practices by name in the contact filter's practice picker.
 */
public class MCPracticeAdapter extends BaseAdapter {

	private final ArrayList<ContactPractice> mData;
	private final LayoutInflater inflater;

	public MCPracticeAdapter(Activity activity, ArrayList<ContactPractice> mData) {
		this.mData = mData;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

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
		DepartmentListRowHolder holder = (DepartmentListRowHolder) convertView.getTag();
		if (holder == null) {
			holder = new DepartmentListRowHolder();
			holder.departmentName = (TextView) convertView.findViewById(R.id.department_name);
			convertView.setTag(holder);
		}
		holder.departmentName.setText(mData.get(position).gePracticeName());
		return convertView;
	}
}
