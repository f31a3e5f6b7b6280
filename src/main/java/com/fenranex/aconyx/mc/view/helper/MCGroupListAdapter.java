/*
 * Shows address groups as selectable rows and keeps the user's picks in two static lists on
 * GroupListFragment. Tapping a row toggles it in the editable selection. Rows in the non-editable
 * selection are drawn as picked but cannot be tapped. Each tap updates the editable list, tells
 * the hosting fragment through SelectedListListener, and redraws the list so the highlight and
 * checkbox match both lists. broadcastList then hands the editable selection to local receivers
 * and closes the host, either a dialog or the activity, depending on which public constructor
 * built the adapter.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCStaticClasses;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.SelectedListListener;
import com.fenranex.aconyx.mc.view.fragments.GroupListFragment;
import com.fenranex.aconyx.mcf.addressbook.AddressGroup;

import java.util.ArrayList;

public class MCGroupListAdapter extends BaseAdapter implements
		CompoundButton.OnCheckedChangeListener {

	private LayoutInflater inflater;
	/**
	 * Holder for the row being bound right now. getView reassigns it on every call and initViews
	 * fills it, so it only describes the current row within a single getView call.
	 */
	private MCStaticClasses.MyGroupListHolder groupListHolder;
	private Activity activity;
	private boolean isMultiSelectable;
	private ArrayList<AddressGroup> addressGroups;
	/**
	 * The public constructor used sets exactly one of these two; broadcastList checks which is set
	 * to decide how to close the host.
	 */
	private DialogFragment dialogFragment = null;
	private ListFragment listFragment = null;
	private SelectedListListener selectedListListener;

	/**
	 * Shared setup for both public constructors. The fragment must implement SelectedListListener,
	 * or the cast throws ClassCastException. The inflater comes from the fragment's activity, so
	 * the fragment should be attached when the adapter is built.
	 */
	private MCGroupListAdapter(Fragment fragment,
			ArrayList<AddressGroup> groupList, boolean isMultiselectable) {
		this.activity = fragment.getActivity();
		try {
			inflater = (LayoutInflater) this.activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		} catch (Exception e) {
		}
		this.addressGroups = groupList;
		this.isMultiSelectable = isMultiselectable;
		this.selectedListListener = (SelectedListListener) fragment;

	}

	public MCGroupListAdapter(ListFragment fragment,
			ArrayList<AddressGroup> groupList, boolean isMultiselectable) {
		this((Fragment) fragment, groupList, isMultiselectable);
		this.listFragment = fragment;
	}

	public MCGroupListAdapter(DialogFragment fragment,
			ArrayList<AddressGroup> groupList, boolean isMultiselectable) {
		this((Fragment) fragment, groupList, isMultiselectable);
		this.dialogFragment = fragment;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		if (addressGroups != null) {
			return addressGroups.size();
		} else {
			return 0;
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		AddressGroup addressGroup = addressGroups.get(position);
		final AddressGroup listRowData = addressGroups.get(position);

		// Recycled rows are reused. A freshly inflated row has no tag yet, so the holder lookup
		// below creates and stores one.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_list_row, null);
		}

		groupListHolder = (MCStaticClasses.MyGroupListHolder) convertView.getTag();
		if (groupListHolder == null) {
			groupListHolder = new MCStaticClasses.MyGroupListHolder();
			initViews(convertView);
		}

		groupListHolder.groupName.setText(addressGroup.getGroupName());

		// In multi-select mode, a single row whose name equals the no_grp_found string is returned
		// with only its name set, before any click listener or selection styling is applied.
		if (isMultiSelectable && addressGroups.size() == 1) {

			if (addressGroups.get(0).getGroupName()
					.equals(activity.getString(R.string.no_grp_found))) {
				return convertView;
			}
		}

		// Tapping toggles the group in the editable selection, using AddressGroup's equals for
		// membership. It then notifies the host fragment and redraws every row so the styling
		// below is recomputed.
		groupListHolder.groupRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MCUtil.performClickVibrate();

				if (GroupListFragment.selectedEditableCGroupList
						.contains(listRowData)) {
					GroupListFragment.selectedEditableCGroupList
							.remove(listRowData);
				} else {
					GroupListFragment.selectedEditableCGroupList
							.add(listRowData);
				}
				selectedListListener.onSelectedListListener();
				notifyDataSetChanged();

			}
		});

		// Groups in either the editable or the non-editable selection are drawn highlighted and ticked.
		boolean picked = GroupListFragment.selectedNonEditableCGroupList
				.contains(listRowData)
				|| GroupListFragment.selectedEditableCGroupList
						.contains(listRowData);
		// The checkbox exists only in multi-select mode; otherwise initViews leaves it null.
		if (groupListHolder.groupCheckbox != null) {
			groupListHolder.groupCheckbox.setChecked(picked);
		}
		if (picked) {
			groupListHolder.groupRow.setBackgroundColor(activity.getResources()
					.getColor(R.color.background_selected));
		} else {
			groupListHolder.groupRow.setBackgroundColor(activity.getResources()
					.getColor(R.color.white));
		}

		// Non-editable picks lose the listener set above, so tapping them does nothing. This step
		// has to come after the listener is attached.
		if (GroupListFragment.selectedNonEditableCGroupList
				.contains(listRowData)) {
			groupListHolder.groupRow.setOnClickListener(null);
		}

		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	/**
	 * Sends action "group_list" with the editable selection under extra "GroupList" through
	 * LocalBroadcastManager, so only receivers in this app get it. It then cancels the dialog if
	 * the adapter was built for a DialogFragment, or finishes the activity if it was built for a
	 * ListFragment.
	 */
	public void broadcastList() {
		Intent intent = new Intent("group_list");
		intent.putParcelableArrayListExtra("GroupList",
				GroupListFragment.selectedEditableCGroupList);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		if (null != dialogFragment) {
			dialogFragment.getDialog().cancel();
		} else if (null != listFragment) {
			activity.finish();
		}
	}

	/**
	 * Looks up the row's views once per inflated row and stores the holder as the view's tag, so
	 * later getView calls on the recycled row skip the lookups.
	 */
	private void initViews(View convertView) {

		groupListHolder.groupName = (TextView) convertView
				.findViewById(R.id.group_name);
		groupListHolder.groupRow = (LinearLayout) convertView
				.findViewById(R.id.group_row);

		// The checkbox is only looked up in multi-select mode, which is why getView null-checks
		// it.
		if (isMultiSelectable) {
			groupListHolder.groupCheckbox = (CheckBox) convertView
					.findViewById(R.id.group_Checkbox);
		}

		convertView.setTag(groupListHolder);

	}

}
