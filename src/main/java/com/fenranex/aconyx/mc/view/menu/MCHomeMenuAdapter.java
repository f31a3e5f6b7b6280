/*
 * Binds MCMenuItem rows (icon and label) into the menu list and highlights one row. It maps each
 * item's id to a 1-based screen number through MENU_IDS and compares that number with the static
 * MENU_SELECTED_ITEM. Because that field is static, one value drives every instance, including
 * MCLeftMenuAdapter.
 */
package com.fenranex.aconyx.mc.view.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the home (left) menu built by MCUtil.parseHomeMenuResource. The row of the screen named
 * by MENU_SELECTED_ITEM is highlighted.
 */
public class MCHomeMenuAdapter extends BaseAdapter {
	/** Index of the current screen: 1 home, 2 contacts, 3 messages ... 16 workflow (see screenIndex). */
	public static int MENU_SELECTED_ITEM = 1;

	/**
	 * Order matters: position i here is screen number i + 1, so reordering changes which row a
	 * given MENU_SELECTED_ITEM highlights.
	 */
	private static final int[] MENU_IDS = {R.id.menu_item_home, R.id.menu_item_contacts, R.id.menu_item_messages,
			R.id.menu_item_chat, R.id.menu_item_phone, R.id.menu_item_oncall, R.id.menu_item_patients,
			R.id.menu_item_video_visit, R.id.menu_item_alerts, R.id.menu_item_settings, R.id.menu_item_personal_reach,
			R.id.menu_item_call_logs, R.id.menu_item_my_meetings, R.id.menu_item_ph_book_contacts,
			R.id.menu_item_staff_assignment, R.id.menu_item_workflow};

	public static class MCMenuItem {
		public int id;
		public String label;
		public Drawable icon;
	}

	private final LayoutInflater inflater;
	private final List<?> items;

	public MCHomeMenuAdapter(Context context, List<?> items) {
		this.inflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		this.items = items != null ? items : new ArrayList<Object>();
	}

	/**
	 * Linear search. For example, R.id.menu_item_chat at index 3 gives 4, and an id not in
	 * MENU_IDS gives 0, which matches no screen unless MENU_SELECTED_ITEM is 0.
	 */
	static int screenIndex(int menuId) {
		for (int i = 0; i < MENU_IDS.length; i++) {
			if (MENU_IDS[i] == menuId) {
				return i + 1;
			}
		}
		return 0;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the item's menu resource id, so every element must be an MCMenuItem.
		return ((MCMenuItem) items.get(position)).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mc_menu_list_row, parent, false);
		}
		MCMenuItem item = (MCMenuItem) items.get(position);
		((ImageView) convertView.findViewById(R.id.menu_row_icon)).setImageDrawable(item.icon);
		((TextView) convertView.findViewById(R.id.menu_row_label)).setText(item.label);
		// Set on every bind, because a recycled row may still carry the highlight of another item.
		convertView.setBackgroundResource(screenIndex(item.id) == MENU_SELECTED_ITEM
				? R.color.background_selected : R.color.transparent);
		return convertView;
	}
}
