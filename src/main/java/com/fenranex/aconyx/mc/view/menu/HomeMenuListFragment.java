/*
 * Inflates the home menu layout and, once the activity exists, fills its list with
 * MCHomeMenuAdapter rows and forwards taps. The owner must set the OnHomeMenuItemClickListener to
 * receive taps; without one, a tap only vibrates.
 */
package com.fenranex.aconyx.mc.view.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;

/**
 * The phone sliding home menu: the user header and the menu rows parsed by MCUtil. A tapped row
 * is reported to the OnHomeMenuItemClickListener with its menu item id.
 */
public class HomeMenuListFragment extends Fragment {
	private OnHomeMenuItemClickListener onHomeMenuItemClickListener;

	public void setOnHomeMenuItemClickListener(OnHomeMenuItemClickListener onHomeMenuItemClickListener) {
		this.onHomeMenuItemClickListener = onHomeMenuItemClickListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.home_menu_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built here rather than in onCreateView because getView is non-null only after
		// onCreateView has returned. Every item MCUtil supplies is later cast to
		// MCHomeMenuAdapter.MCMenuItem.
		final MCHomeMenuAdapter adapter = new MCHomeMenuAdapter(getActivity(), MCUtil.getLeftMenuListItem());
		ListView menuListView = (ListView) getView().findViewById(R.id.home_menu_listview);
		menuListView.setAdapter(adapter);
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long rowId) {
				MCUtil.performClickVibrate();
				if (onHomeMenuItemClickListener != null) {
					// The listener gets the row's menu resource id, not its list position.
					onHomeMenuItemClickListener.onHomeMenuItemClick(((MCHomeMenuAdapter.MCMenuItem) adapter.getItem(pos)).id);
				}
			}
		});
	}
}
