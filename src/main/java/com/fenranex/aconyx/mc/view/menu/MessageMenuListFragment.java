/*
 * Builds the message-screen menu from the menu_message XML resource as a mix of section headers
 * and icon entries and reports the id of a tapped entry through OnAttachmentSelectListener.
 * Entries are filtered by thread type, license state and gallery permission. onActivityCreated
 * stores the activity, fills menuItemList via parseMenuResource, wraps it with the font in an
 * MCMessageMenuAdapter and attaches it to the list. onResume repeats those steps only when there
 * is no adapter or it is empty. Flags such as MCUtil.IS_BROADCAST_THREAD are read only while
 * parsing, so the list keeps the values seen at build time.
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

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCUtil;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * The Class MessageMenuListFragment.
 */
public class MessageMenuListFragment extends Fragment {
	
	/** The onAttachmentSelectListener. */
	private OnAttachmentSelectListener onAttachmentSelectListener;
	
	
	/** the font for displaying labels**/
	private Typeface font;
	
	/** The menuListView. */
	private ListView menuListView;
	
	/** The adapter. */
	private MCMessageMenuAdapter adapter;
	
	/** The menu item list. */
	private ArrayList<Object> menuItemList;
	
	/**
	 * Host activity, set in onActivityCreated and used for parsing, resource lookups and the
	 * onResume rebuild.
	 */
	Activity act;
		
	/**
	 * On attachment select listener to handle events on list item select
	 * @param onAttachmentSelectListener
	 */
	public void setOnAttachmentSelectListener(
			OnAttachmentSelectListener onAttachmentSelectListener) {
		// The listener is read at click time, so it may be set after the list is built; while it
		// is null, taps only vibrate.
		this.onAttachmentSelectListener = onAttachmentSelectListener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.message_menu_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		act = getActivity();
		// Must run before the adapter is built, because it replaces menuItemList with a new list.
		parseMenuResource(R.menu.menu_message);
		
		adapter = new MCMessageMenuAdapter(act, menuItemList, font);
		menuListView = (ListView) act.findViewById(R.id.message_menu_listview);
		menuListView.setAdapter(adapter);
		
		// initializing listener
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long rowId) {
				MCUtil.performClickVibrate();
				// Rows with view type 0 are not reported; any other row is cast to
				// MCMessageMenuItem and its parsed resource id is passed on.
				if (onAttachmentSelectListener != null && adapter.getItemViewType(pos) != 0) {
        			MCMessageMenuAdapter.MCMessageMenuItem item = (MCMessageMenuAdapter.MCMessageMenuItem) adapter.getItem(pos);					
					onAttachmentSelectListener.onAttachmentSelected(item.id);
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		// Rebuilds only when the first build left nothing, for example when parsing failed; a
		// filled adapter is kept.
		if (adapter == null || adapter.getCount() == 0) {
			parseMenuResource(R.menu.menu_message);
			
			adapter = new MCMessageMenuAdapter(act, menuItemList, font);
			menuListView = (ListView) act.findViewById(R.id.message_menu_listview);
			menuListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
			
	private void parseMenuResource(int menuResId) {
		
		menuItemList = new ArrayList<Object>();
		
		try {
			XmlResourceParser parser = act.getResources().getXml(menuResId);
			// Moves past the start-of-document event so that the loop begins at the first real
			// event.
			parser.next();
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {		             
	                String elemName = parser.getName();
	                if (elemName.equals("item")) {
	                    String title = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
	                    // A reference attribute reads back as "@" plus the decimal id, so "@123"
	                    // becomes 123 below once the "@" is removed.
	                    String icon = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "icon");
	                    String id = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "id");
	                    
	                    // An item with an icon becomes a selectable entry; an item without one
	                    // becomes a header row.
	                    if (icon != null) {																		
							MCMessageMenuAdapter.MCMessageMenuItem menuItem = new MCMessageMenuAdapter.MCMessageMenuItem();							
							menuItem.id = Integer.valueOf(id.replace("@", ""));					
							menuItem.label = resourceIdToString(title);
							menuItem.icon = act.getResources().getDrawable(Integer.valueOf(icon.replace("@", "")));
							
							// Add-people is hidden in broadcast threads, and voice recording needs
							// the voice-message license enabled and not expired. Patient record
							// needs a non-broadcast thread and an enabled, unexpired e-chart
							// license, and view-group-users needs a group thread that is not
							// broadcast.
							if (menuItem.id == R.id.menu_item_add_people) {
								if(!MCUtil.IS_BROADCAST_THREAD)
									menuItemList.add(menuItem);
							}
							else if(menuItem.id == R.id.menu_item_rec_audio) {
								if(MCLicenseManager.isVoiceMessageEnabled() && !MCLicenseManager.isVoiceMessageExpired())
									menuItemList.add(menuItem);
							}
							// show the menu item for gallery only if user is allowed to pic from gallery
							else if (menuItem.id == R.id.menu_item_gallery) {
								if (MCController.getInstance().canPickFromGallery())
									menuItemList.add(menuItem);
							}
							else if (menuItem.id == R.id.menu_item_patient_record) {
								if(!MCUtil.IS_BROADCAST_THREAD && MCLicenseManager.isEchartEnabled() && !MCLicenseManager.isEchartExpired())
									menuItemList.add(menuItem);
							}
							else if (menuItem.id == R.id.menu_item_view_group_users) {
								if(MCUtil.IS_GROUP_THREAD && !MCUtil.IS_BROADCAST_THREAD)
									menuItemList.add(menuItem);
							}
							else menuItemList.add(menuItem);
	                    } 
	                    else {
	                    	
	                    	MCMessageMenuAdapter.MCMenuHeader header = new MCMessageMenuAdapter.MCMenuHeader();							
							// Headers also need an id attribute, parsed the same way as entries.
							header.id = Integer.valueOf(id.replace("@", ""));					
							header.label = resourceIdToString(title);
							
							// The group-info header appears only for non-broadcast group threads
							// and the create-new-thread header only outside broadcast threads;
							// other headers are always added.
							if(header.id == R.id.menu_item_group_info) {
								if(MCUtil.IS_GROUP_THREAD && !MCUtil.IS_BROADCAST_THREAD)
									menuItemList.add(header);
							}
							else if(header.id == R.id.menu_item_create_new_thread) {
								if(!MCUtil.IS_BROADCAST_THREAD)
									menuItemList.add(header);
							}
							else menuItemList.add(header);
							
						}
	                }
				}
					
				eventType = parser.next();
			}			
		} catch (Exception e) {
			// Any exception, such as one caused by a missing id or title, ends the parse and keeps
			// the rows added so far.
			e.printStackTrace();
		}
		
	}
	
	private String resourceIdToString(String text) {
		
		// A title without "@" passes through unchanged; otherwise every "@" is removed and the
		// rest is looked up as a string resource id, so "@456" gives getString(456).
		if (!text.contains("@")) {
			return text;
		}
		
		String id = text.replace("@", "");
		return act.getResources().getString(Integer.valueOf(id));
	}
	
	/**
	 * Takes effect only for adapters built after the call, in onActivityCreated or in the onResume
	 * rebuild.
	 */
	public void setFont(Typeface font) { this.font = font; };

}
