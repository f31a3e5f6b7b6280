/*
 * Shows a list of profile menu entries read from the menu_profile XML resource and reports the id
 * of a tapped entry to the listener set through setOnAttachmentSelectListener. onActivityCreated
 * stores the host activity and fills menuItemList through parseMenuResource. It then wraps that
 * list and the font in an MCProfileMenuAdapter and attaches it to the list view. onResume repeats
 * those steps when there is no adapter or it is empty. The font is read only when an adapter is
 * built, so setFont must be called before that to have an effect.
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

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCUtil;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * The Class MCProfileMenuListFragment.
 */
public class MCProfileMenuListFragment extends Fragment {
	
	/** The onProfileMenuSelectListener. */
	private OnProfileMenuSelectListener onProfileMenuSelectListener;
	
	
	/** the font for displaying labels**/
	private Typeface font;
	
	/** The menuListView. */
	private ListView menuListView;
	
	/** The adapter. */
	private MCProfileMenuAdapter adapter;
	
	/** The menu item list. */
	private ArrayList<Object> menuItemList;
	
	/**
	 * Host activity, set in onActivityCreated and used for parsing, resource lookups and the
	 * onResume rebuild.
	 */
	Activity act;
		
	/**
	 * On attachment select listener to handle events on list item select
	 * @param onProfileMenuSelectListener
	 */
	public void setOnAttachmentSelectListener(
			OnProfileMenuSelectListener onProfileMenuSelectListener) {
		// The listener is read at click time, so it can be set or replaced after the list is
		// built; while it is null, a tap only vibrates.
		this.onProfileMenuSelectListener = onProfileMenuSelectListener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.profile_menu_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		act = getActivity();
		// Must run before the adapter is built, because it replaces menuItemList with a new list.
		parseMenuResource(R.menu.menu_profile);
		
		adapter = new MCProfileMenuAdapter(act, menuItemList, font);
		menuListView = (ListView) act.findViewById(R.id.profile_menu_listview);
		menuListView.setAdapter(adapter);
		
		// initializing listener
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long rowId) {
				MCUtil.performClickVibrate();
				if (onProfileMenuSelectListener != null) {
        			// The reported value is the menu resource id parsed from the XML, not the row
        			// position or rowId.
        			MCProfileMenuAdapter.MCMenuItem item = (MCProfileMenuAdapter.MCMenuItem) adapter.getItem(pos);					
					onProfileMenuSelectListener.OnProfileMenuSelected(item.id);
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		// Rebuilds only when the first build produced nothing, for example when parsing failed or
		// filtering removed every item; a filled adapter is kept as it is.
		if (adapter == null || adapter.getCount() == 0) {
			parseMenuResource(R.menu.menu_profile);
			
			adapter = new MCProfileMenuAdapter(act, menuItemList, font);
			menuListView = (ListView) act.findViewById(R.id.profile_menu_listview);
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
	                    // In compiled XML a resource reference reads back as "@" followed by the
	                    // decimal id, so "@123" becomes 123 below once the "@" is removed.
	                    String title = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
	                    String icon = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "icon");
	                    String id = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "id");
	                    
	                    // Items with no icon are skipped entirely.
	                    if (icon != null) {																		
							MCProfileMenuAdapter.MCMenuItem menuItem = new MCProfileMenuAdapter.MCMenuItem();							
							menuItem.id = Integer.valueOf(id.replace("@", ""));					
							menuItem.label = resourceIdToString(title);
							menuItem.icon = act.getResources().getDrawable(Integer.valueOf(icon.replace("@", "")));
							// The change-passcode entry appears only when app locking is on, and
							// the change-password entry only when LDAP authentication is off or MC
							// authentication is on; any other entry is always added.
							if (menuItem.id == R.id.menu_item_change_passcode) {
								if (MCController.IS_LOCK_APP_ENABLED)
									menuItemList.add(menuItem);
							} else if (menuItem.id == R.id.menu_item_change_password) {
								if (!MobileCare.getAppUser().isLdapAuthenticationEnabled() || MobileCare.getAppUser().isMCAuthEnabled())
									menuItemList.add(menuItem);
							} else
								menuItemList.add(menuItem);
	                    } 
	                }
				}
					
				eventType = parser.next();
			}			
		} catch (Exception e) {
			// Any exception, such as one caused by a missing id attribute, ends the parse and
			// keeps the items added so far.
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
	
	public void setFont(Typeface font) { this.font = font; };

}
