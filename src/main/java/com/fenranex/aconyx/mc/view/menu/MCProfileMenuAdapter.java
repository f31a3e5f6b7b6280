/*
 * Binds MCProfileMenuAdapter.MCMenuItem entries, a class separate from the home menu's MCMenuItem,
 * into a single row layout. Each bind sets the label, its optional typeface and the icon.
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

/** Rows (icon and label) of the profile menu listed by MCProfileMenuListFragment. */
public class MCProfileMenuAdapter extends BaseAdapter {

	public static class MCMenuItem {
		public int id;
		public String label;
		public Drawable icon;
	}

	private final LayoutInflater inflater;
	private final ArrayList<Object> items;
	private final Typeface font;

	public MCProfileMenuAdapter(Context context, ArrayList<Object> items, Typeface font) {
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
		// Row ids are list positions, not the items' id fields.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mc_menu_list_row, parent, false);
		}
		// Every element must be this class's own MCMenuItem; other objects fail the cast.
		MCMenuItem item = (MCMenuItem) items.get(position);
		TextView label = (TextView) convertView.findViewById(R.id.menu_row_label);
		// A null font keeps the layout's typeface. Since every row gets the same font, recycled
		// rows never need it reset.
		if (font != null) {
			label.setTypeface(font);
		}
		label.setText(item.label);
		((ImageView) convertView.findViewById(R.id.menu_row_icon)).setImageDrawable(item.icon);
		return convertView;
	}
}
