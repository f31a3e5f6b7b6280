/*
 * Renders a mixed list of MCMenuHeader and MCMessageMenuItem objects and picks the row layout by
 * element class. getItemViewType drives inflation, recycling and isEnabled, so headers get the
 * header layout, are not recycled into item rows and cannot be clicked. An optional typeface is
 * applied to every label.
 */
package com.fenranex.aconyx.mc.view.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;

import java.util.ArrayList;

/**
 * Rows of the message and call attachment menus: MCMenuHeader rows (view type 0, not selectable)
 * and MCMessageMenuItem rows (view type 1).
 */
public class MCMessageMenuAdapter extends BaseAdapter {

	public static class MCMessageMenuItem {
		public int id;
		public String label;
		public Drawable icon;
	}

	public static class MCMenuHeader {
		public int id;
		public String label;
	}

	private final LayoutInflater inflater;
	private final ArrayList<Object> items;
	private final Typeface font;

	public MCMessageMenuAdapter(Context context, ArrayList<Object> items, Typeface font) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.font = font;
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
		// Ids are plain positions, so they shift when the list is edited.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Any element that is not an MCMenuHeader counts as an item and is later cast to
		// MCMessageMenuItem.
		return items.get(position) instanceof MCMenuHeader ? 0 : 1;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean header = getItemViewType(position) == 0;
		// ListView passes back only a convertView of the same view type, so a recycled row already
		// has the matching layout.
		if (convertView == null) {
			convertView = inflater.inflate(header ? R.layout.mc_menu_header_row : R.layout.mc_menu_list_row, parent, false);
		}
		TextView label = (TextView) convertView.findViewById(R.id.menu_row_label);
		if (font != null) {
			label.setTypeface(font);
		}
		if (header) {
			label.setText(((MCMenuHeader) items.get(position)).label);
		} else {
			MCMessageMenuItem item = (MCMessageMenuItem) items.get(position);
			label.setText(item.label);
			((ImageView) convertView.findViewById(R.id.menu_row_icon)).setImageDrawable(item.icon);
		}
		return convertView;
	}
}
