/*
 * Shows a list of strings, each in the department_name text view of a filter_list_row layout. It
 * extends ArrayAdapter but keeps its own reference to the same list, and getCount, getItem and
 * getView all read that reference. Each row's BroadcastUserListRowHolder is created once and kept
 * in the view tag.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCStaticClasses.BroadcastUserListRowHolder;

import java.util.List;

/**
 * Class MCBroadcastDetailAdapter is a custom adapter that takes List of string
 * objects and display them in list view
 */
public class MCBroadcastDetailAdapter extends ArrayAdapter<String> {

	private Context context;
	private List<String> mData;
	private LayoutInflater inflater;

	/**
	 * Constructor to take List of string objects and create adapter
	 */
	public MCBroadcastDetailAdapter(Context context, int resource,
			List<String> objects) {
		super(context, resource, objects);
		this.context = context;
		// The same list object the superclass was given, not a copy.
		this.mData = objects;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		if (mData != null) {
			return mData.size();
		} else {
			return 0;
		}
	}

	@Override
	public String getItem(int location) {
		// A null entry is returned as an empty string. getView reads the list directly and does
		// not get this substitution.
		String userName = mData.get(location);
		if (userName == null) {
			return "";
		}
		return userName;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String userName = mData.get(position);
		if (convertView == null) {
			// The resource id passed to the constructor is not used for rows here; filter_list_row
			// is what gets inflated.
			convertView = inflater.inflate(R.layout.filter_list_row, null);
		}
		BroadcastUserListRowHolder listRowHolder = (BroadcastUserListRowHolder) convertView
				.getTag();
		if (listRowHolder == null) {
			listRowHolder = new BroadcastUserListRowHolder();
			initViews(listRowHolder, convertView);
		}
		bindViews(listRowHolder, userName);

		return convertView;

	}

	private void bindViews(BroadcastUserListRowHolder listRowHolder, String userName) {

		listRowHolder.broadcastUserName.setText(userName);
	}

	private void initViews(BroadcastUserListRowHolder listRowHolder, View convertView) {
		listRowHolder.broadcastUserName = (TextView) convertView
				.findViewById(R.id.department_name);
		listRowHolder.divider = convertView
				.findViewById(R.id.list_divider);
		// This runs only when the holder is first made, so on tablets the divider keeps the
		// visibility set in the layout.
		if (!MobileCare.sIsTablet) {
			listRowHolder.divider.setVisibility(View.VISIBLE);
		}
		convertView.setTag(listRowHolder);
	}
}
