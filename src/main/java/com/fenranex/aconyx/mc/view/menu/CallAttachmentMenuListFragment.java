/*
 * Shows the call-attachment options as a list built from the R.menu.menu_call XML and reports
 * which one the user taps. Items that have an icon become selectable rows and items without one
 * become headers; a tap on a non-header row passes that item's resource id to the listener.
 * setFont must be called before onActivityCreated, because the font is handed to the adapter only
 * when it is created.
 */
package com.fenranex.aconyx.mc.view.menu;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;

import java.util.ArrayList;

public class CallAttachmentMenuListFragment extends Fragment {
	private ListView menuListView;
	Activity act;
	private OnAttachmentSelectListener onAttachmentSelectListener;
	private Typeface font;
	private MCMessageMenuAdapter adapter;
	private ArrayList<Object> menuItemList;

	public void setOnAttachmentSelectListener(
			OnAttachmentSelectListener onAttachmentSelectListener) {
		this.onAttachmentSelectListener = onAttachmentSelectListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent, so the container's layout params are not applied
		// to its root.
		return inflater.inflate(R.layout.call_menu_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		act = getActivity();
		// Parsing reads resources through act, so it must come after act is assigned.
		parseMenuResource(R.menu.menu_call);
		adapter = new MCMessageMenuAdapter(act, menuItemList, font);
		// The list view is looked up through the activity rather than through this fragment's own
		// view.
		menuListView = (ListView) act.findViewById(R.id.call_menu_listview);
		menuListView.setAdapter(adapter);
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MCUtil.performClickVibrate();
				// Without a listener a tap only vibrates.
				if (onAttachmentSelectListener != null) {
					// view type 0 is a header row
					if (adapter.getItemViewType(position) != 0)
						onAttachmentSelectListener.onAttachmentSelected(((MCMessageMenuAdapter.MCMessageMenuItem) adapter
								.getItem(position)).id);
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the list when the adapter is missing or empty, for example after a parse that
		// failed and left no items.
		if (adapter == null || adapter.getCount() == 0) {
			parseMenuResource(R.menu.menu_call);
			adapter = new MCMessageMenuAdapter(act, menuItemList, font);
			menuListView = (ListView) act.findViewById(R.id.call_menu_listview);
			menuListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	private void parseMenuResource(int resId) {
		menuItemList = new ArrayList<Object>();
		try {
			XmlResourceParser parser = act.getResources().getXml(resId);
			// Steps past the start-of-document event so the loop begins at the first tag.
			parser.next();
			int eventType = parser.getEventType();
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				if (eventType == XmlResourceParser.START_TAG) {
					if (parser.getName().equals("item")) {
						String title = parser.getAttributeValue(
								"http://schemas.android.com/apk/res/android",
								"title");
						String icon = parser.getAttributeValue(
								"http://schemas.android.com/apk/res/android",
								"icon");
						String id = parser.getAttributeValue(
								"http://schemas.android.com/apk/res/android",
								"id");
						// An icon attribute decides the row kind: with one the entry is a
						// selectable item, without one it is a header.
						if (icon != null) {
							MCMessageMenuAdapter.MCMessageMenuItem menuItem = new MCMessageMenuAdapter.MCMessageMenuItem();
							menuItem.id = Integer.valueOf(id.replace("@", ""));
							menuItem.label = resourceIdToString(title);
							menuItem.icon = act.getResources().getDrawable(
									Integer.valueOf(icon.replace("@", "")));
							menuItemList.add(menuItem);
						} else {
							MCMessageMenuAdapter.MCMenuHeader header = new MCMessageMenuAdapter.MCMenuHeader();
							header.id = Integer.valueOf(id.replace("@", ""));
							header.label = resourceIdToString(title);
							menuItemList.add(header);
						}
					}
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String resourceIdToString(String resId) {
		String string = null;
		if (!resId.contains("@")) {
			string = resId;
		} else {
			resId = resId.replace("@", "");
			string = act.getResources().getString(Integer.valueOf(resId));

		}
		return string;
	}

	public void setFont(Typeface font) {
		this.font = font;
	}
}
