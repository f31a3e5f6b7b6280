/*
 * Feeds a list widget with rows built from SettingParam entries, each row showing the item text
 * and its description. getView inflates settings_list_row only when no recycled view is passed in.
 * On first use it attaches a SettingListRowHolder as the view tag, so later calls skip the
 * findViewById lookups. It then binds the entry at that position.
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
import com.fenranex.aconyx.mc.util.MCStaticClasses.SettingListRowHolder;
import com.fenranex.aconyx.mcf.settings.SettingParam;

import java.util.ArrayList;

public class MCSettingsAdapter extends BaseAdapter {

	private final ArrayList<SettingParam> mData;

	/**
	 * Static, so every instance shares one inflater, and each constructor replaces it with one
	 * from its own activity.
	 */
	private static LayoutInflater inflater = null;
	private final Activity mActivity;

	public MCSettingsAdapter(Activity activity,
			ArrayList<SettingParam> listItems) {
		mData = listItems;
		mActivity = activity;
		inflater = (LayoutInflater) mActivity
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
	public Object getItem(int position) {
		// Returns the position itself rather than the SettingParam, so callers must index the list
		// to reach the entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = inflater.inflate(R.layout.settings_list_row, null);
		}
		SettingListRowHolder holder = (SettingListRowHolder) view.getTag();
		if (holder == null) {
			holder = new SettingListRowHolder();

			initializeView(holder, view);
		}

		bindView(holder, mData.get(position));

		return view;
	}

	private void bindView(SettingListRowHolder holder, SettingParam user) {
		holder.setingItem.setText(user.getItem());
		holder.setingDesc.setText(user.getDescription());

	}

	private void initializeView(SettingListRowHolder holder, View row) {
		holder.setingItem = (TextView) row.findViewById(R.id.settings_field);
		holder.setingDesc = (TextView) row
				.findViewById(R.id.settings_description);

		row.setTag(holder);
	}
}
