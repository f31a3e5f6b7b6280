/*
 * Drives the tablet contacts screen, which has a left panel with the user's status, avatar,
 * notification count and menu list, a contact list pane, a contact details pane and a sliding home
 * menu. The intent extras become dataBundle, which is handed to every list and filter fragment and
 * rewritten as filters and labels change. mContactType, read from those extras, picks the
 * header-left behaviour and whether the details pane shows. Selecting a contact replaces the
 * details fragment and highlights the matching list row. A notification listener, registered in
 * onResume and removed in onPause, rebuilds the left panel on the UI thread.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCViewListener;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCAlertListScreen;
import com.fenranex.aconyx.mc.view.MCAnyDocContact;
import com.fenranex.aconyx.mc.view.MCCallDialScreen;
import com.fenranex.aconyx.mc.view.MCChatHomeScreen;
import com.fenranex.aconyx.mc.view.MCHomeScreen;
import com.fenranex.aconyx.mc.view.MCMyMeetingsScreen;
import com.fenranex.aconyx.mc.view.MCOnCall;
import com.fenranex.aconyx.mc.view.MCPagerListScreen;
import com.fenranex.aconyx.mc.view.MCPatientListScreen;
import com.fenranex.aconyx.mc.view.MCPersonalReach;
import com.fenranex.aconyx.mc.view.MCSettings;
import com.fenranex.aconyx.mc.view.MCStaffAssignment;
import com.fenranex.aconyx.mc.view.MCVideoVisit;
import com.fenranex.aconyx.mc.view.MCVideoVisitDr;
import com.fenranex.aconyx.mc.view.fragments.ContactDetailsFragment;
import com.fenranex.aconyx.mc.view.fragments.ContactListFragment;
import com.fenranex.aconyx.mc.view.fragments.MCContactFilterSetting;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.MCLeftMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnContactFilterSetListener;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.AddressbookSearchFilter;
import com.fenranex.aconyx.mcf.storage.preferences.PreferenceAdapter;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MCTContactContainer extends BaseLeftMenuAppCompatActivity implements OnHomeMenuItemClickListener, 
ContactListFragment.OnHeaderButtonTapListener ,OnContactFilterSetListener, ContactListFragment.OnContactSelectedListener, ContactDetailsFragment.OnLabelChangeListener,
MCContactFilterSetting.OnHeaderButtonTapListener,MCContactFilterSetting.OnFilterCloseListener {
	
	private UserProfile userProfile;
	private RelativeLayout mLeftMenu;
	private ImageView mLeftMenuOnCallIcon;
	private ImageView mLeftMenuStatusIcon;
	private ImageView mLeftMenuProfIcon;
	private ListView mLeftMenuListView;
	private TextView mAllAlertIcon;
	private LeftMenuRefreshListener mNotificationListener;
	private MCLeftMenuAdapter mLeftMenuAdapter;
	private ContactListFragment contactListFragment;
	private ContactDetailsFragment contactDetailsFragment;
	/**
	 * Intent extras for this screen. The same object is passed as arguments to each new list or
	 * filter fragment, so keys put here (selectedId, isFilterUpdate) just before a hand-off are
	 * what that fragment is given.
	 */
	private Bundle dataBundle;
	private MCContactFilterSetting mContactFilterSetting;
	/**
	 * Read from the contact_type extra. Types 0 and 6 open the home menu from the header, 3 and 5
	 * also clear a stored preference on leaving, and 10 hides the details pane for users not
	 * logged in as a doctor.
	 */
	private int mContactType;
	public MCTContactContainer() {
		super(R.menu.menu_home);
	}
	
	@Override
	public void onBackPressed() {
		// Skips super, so the back key neither finishes this activity directly nor pops the
		// details entries that onContactSelected adds to the back stack; it hands off to
		// MCUtil.showHomeScreen with this class name.
		MCUtil.showHomeScreen(this, getClass().getName());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_contact_screen);
		mLeftMenu = (RelativeLayout)findViewById(R.id.mc_left_menu_layout);
		mLeftMenuOnCallIcon = (ImageView)findViewById(R.id.img_user_oncall_status);
		mLeftMenuStatusIcon = (ImageView)findViewById(R.id.img_user_status);
		mLeftMenuProfIcon = (ImageView)findViewById(R.id.ic_tablet_left_icon);
		mLeftMenuListView = (ListView)findViewById(R.id.ic_tablet_left_menu_list);
		mAllAlertIcon = (TextView)findViewById(R.id.left_menu_all_count);
		
		prepareMenu();
		prepareLeftMenu();
		
		// dataBundle comes straight from the intent, and selectedId is seeded with
		// R.id.my_favorite before the list fragment receives it.
		dataBundle = getIntent().getExtras();
		dataBundle.putInt("selectedId",R.id.my_favorite);
		mContactType = dataBundle.getInt("contact_type");
		FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
		contactListFragment = new ContactListFragment();
		contactListFragment.setArguments(dataBundle);
		mFt.replace(R.id.frag_contact_list, contactListFragment);

		contactDetailsFragment = new ContactDetailsFragment();
		Bundle bundle = new Bundle();
		
		// The details pane starts with a placeholder address whose user id is "-1" and with null
		// native-contact fields, until onContactSelected replaces it.
		Address address = new Address();
		address.setUserId("-1");

		bundle.putParcelable("user_details",address);
		bundle.putString("native_contact_id", null);
		bundle.putString("native_contact_name", null);
		bundle.putBoolean("native_is_sim_contact", false);
		bundle.putString("native_contact_no", null);
		bundle.putString("native_contact_no_type", null);

		contactDetailsFragment.setArguments(bundle);
		mFt.replace(R.id.frag_contact_details	, contactDetailsFragment);
		// One commit puts both panes in place together.
		mFt.commit();
		
		// Type 10 hides the details container when the user is not logged in as a doctor; the
		// details fragment is still added to it.
		if((mContactType == 10) && !(MCUtil.isLoginAsDoctor())){
			findViewById(R.id.frag_contact_details).setVisibility(View.GONE);
		}

	}


	@Override
	protected void onNewIntent(Intent intent) {
		// Reuses the same setup as onCreate for the new extras, replacing the list fragment in
		// its container; the sliding menu mode and the details visibility are not updated.
		super.onNewIntent(intent);
		dataBundle = intent.getExtras();
		mContactType = dataBundle.getInt("contact_type");
		FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
		contactListFragment = new ContactListFragment();
		contactListFragment.setArguments(dataBundle);
		mFt.replace(R.id.frag_contact_list, contactListFragment);
		
		contactDetailsFragment = new ContactDetailsFragment();
		Bundle bundle = new Bundle();
		
		Address address = new Address();
		address.setUserId("-1");

		bundle.putParcelable("user_details",address);
		bundle.putString("native_contact_id", null);
		bundle.putString("native_contact_name", null);
		bundle.putBoolean("native_is_sim_contact", false);
		bundle.putString("native_contact_no", null);
		bundle.putString("native_contact_no_type", null);

		contactDetailsFragment.setArguments(bundle);
		mFt.replace(R.id.frag_contact_details	, contactDetailsFragment);
		mFt.commit();

	}
	@Override
	public void onResume() {
		super.onResume();
		// The listener is created once per activity and reused. onResume registers it each time
		// and onPause removes it, so left-menu refreshes arrive only between the two.
		if(mNotificationListener == null)
			mNotificationListener = new LeftMenuRefreshListener();
		MCController.getInstance().setNotificationListener(mNotificationListener);
	}
	@Override
	public void onPause() {
		super.onPause();
		MCController.getInstance().removeNotificationListener();
	}

	

	private void prepareLeftMenu(){
		// MENU_SELECTED_ITEM is a static on MCHomeMenuAdapter, shared by every user of that class.
		// It is set here as well as in prepareMenu because this method reruns on every refresh.
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 2;
		userProfile = MobileCare.getAppUser();
		// With no app user, the status icons and avatar keep whatever they showed before; the
		// count and the menu list are still rebuilt.
		if(userProfile != null){
			setStatus(userProfile);
			setUserAvatar();
		}
		
		int total = MCUtil.getAllNotifivationCount();
		// A positive total is shown as text, for example 3 shows "3"; zero or less hides the
		// badge.
		if(total>0){
			mAllAlertIcon.setVisibility(View.VISIBLE);
			mAllAlertIcon.setText(total+"");
		}else{
			mAllAlertIcon.setVisibility(View.GONE);
		}
		// A new adapter is built on each call, so the menu items from MCUtil are read again on
		// every refresh.
		mLeftMenuAdapter = new MCLeftMenuAdapter(this, MCUtil.getLeftMenuListItem());
		mLeftMenuListView.setAdapter(mLeftMenuAdapter);
		mLeftMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				MCUtil.performClickVibrate();
				// Maps the tapped row to its MCMenuItem id and uses the same dispatcher as the
				// sliding menu, without toggling that menu.
				onHomeMenuItemSelected(((MCHomeMenuAdapter.MCMenuItem)mLeftMenuAdapter.getItem(position)).id);
			}
		});
		
	}
	

	private void setUserAvatar(){

		String _nick = MCUtil.formatName(userProfile.getTitle(),userProfile.getFirstName(),
				userProfile.getLastName());

		// A blank avatar file name gets a drawable built from the formatted name. Otherwise the
		// downloader loads the avatar for the user id into the icon, with the avatar drawable as
		// placeholder.
		if(userProfile.getAvtarFileName().equalsIgnoreCase("")){
			mLeftMenuProfIcon.setImageDrawable(MCUtil.getReversedTextDrawable(this, _nick));
		}else{
			UserAvtarDownloader downloader = UserAvtarDownloader.getInstance();
			downloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(), R.drawable.avatar));
			downloader.fetchUserAvtarFromCacheOrDB(userProfile.getUserId(), 
					mLeftMenuProfIcon, _nick, true);
		}
	}

	private void setStatus(UserProfile profile){
		// On-call visibility reads the userProfile field while the status icon reads the profile
		// argument; both callers pass that field.
		if(userProfile.isOnCall()){
			mLeftMenuOnCallIcon.setVisibility(View.VISIBLE);
		}else{
			mLeftMenuOnCallIcon.setVisibility(View.GONE);
		}

		// The exact strings Available, Busy and Away pick their icons, and any other status falls
		// back to the away icon. An active telemedicine flag then overwrites whichever was chosen,
		// so Busy with telemedicine shows the telemed icon.
		if(profile.getCurrentMCStatus().equals("Available")){
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_available);
		}else if(profile.getCurrentMCStatus().equals("Busy")){
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_busy);
		}else if(profile.getCurrentMCStatus().equals("Away")){
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
		}else{
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
		}

		if(profile.isTeleMedicineStatus()){
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_telemed);
		}

	}
	
	
	private void prepareMenu() {
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 2;
		setOnHomeMenuItemClickListener(this);
		SlidingMenu sm = getSlidingMenu();
		// Types 0 and 6 get a left sliding menu that a swipe anywhere on the content can open; for
		// other types, touch on the content cannot open it.
		if(mContactType == 0 || (mContactType == 6)){
			sm.setMode(SlidingMenu.LEFT);
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}else
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		sm.setBehindWidthRes(R.dimen.slidingmenu_offset);
		// Opening the sliding menu hides the keyboard, builds and shows the home menu, and hides
		// the tablet left panel. Closing brings the panel back and refreshes the status icons when
		// a user is known.
		sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				MCUtil.hideKeyboard(MCTContactContainer.this, mLeftMenu);
				displayHomeMenu();
				mLeftMenu.setVisibility(View.GONE);
			}
		});
		sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				mLeftMenu.setVisibility(View.VISIBLE);
				if (userProfile != null) {
					setStatus(userProfile);
				}
			}
		});
		
	}
	
	
	@Override
	public void onHomeMenuItemClick(int menuItemId) {
		// Toggles the sliding menu, then dispatches the same way as the left panel list.
		toggle();
		onHomeMenuItemSelected(menuItemId);
	}
	
	public void onHomeMenuItemSelected(int menuItemId) {
		// Contacts and call logs do nothing here. Only staff assignment calls finish, before
		// starting its screen.
		if (menuItemId == R.id.menu_item_home) {
			MCHomeScreen.actionMCHomeScreen(this, getClass().getName(), false);
		} else if (menuItemId == R.id.menu_item_contacts) {
		} else if (menuItemId == R.id.menu_item_ph_book_contacts) {
			MCAnyDocContact.actionMCAnyDocContact(this,getClass().getName(),6);
		}  else if (menuItemId == R.id.menu_item_messages) {
			MCPagerListScreen.actionMCMessage(this,getClass().getName());
		} else if (menuItemId == R.id.menu_item_chat) {
			MCChatHomeScreen.actionMCChat(this,getClass().getName());
		} else if (menuItemId == R.id.menu_item_phone) {
			MCCallDialScreen.actionMCCallDialScreen(this,getClass().getName());
		} else if (menuItemId == R.id.menu_item_call_logs) {
		} else if (menuItemId == R.id.menu_item_my_meetings) {
			MCMyMeetingsScreen.actionMyMeetings(this);
		} else if (menuItemId == R.id.menu_item_oncall) {
			MCOnCall.actionOnCall(this,getClass().getName());
		} else if (menuItemId == R.id.menu_item_patients) {
			MCPatientListScreen.actionPatientList(this,getClass().getName());
		} else if (menuItemId == R.id.menu_item_video_visit) {
			// A TCC STAFF role, compared ignoring case, opens MCVideoVisit; any other role,
			// including null, opens MCVideoVisitDr.
			String role = MobileCare.getAppUser().getRole();
			if(role != null && role.equalsIgnoreCase("TCC STAFF")){
				MCVideoVisit.actionVideoVisit(this,getClass().getName());	
			}else{
				MCVideoVisitDr.actionMCVideoVisitDr(this,getClass().getName());
			}
		} else if (menuItemId == R.id.menu_item_alerts) {
			MCAlertListScreen.actionMCAlert(this,getClass().getName());
		} else if (menuItemId == R.id.menu_item_personal_reach) {
			MCPersonalReach.actionMCPersonalReach(this,getClass().getName());
		} else if (menuItemId == R.id.menu_item_settings) {
			MCSettings.actionSettings(this,getClass().getName());
		} else if (menuItemId == R.id.menu_item_logout) {
			MCUtil.logOut(this);
		} else if (menuItemId == R.id.menu_item_staff_assignment) {
			finish();
			MCStaffAssignment.actionMCStaffAssignment(this);
		}else if (menuItemId == R.id.menu_item_workflow) {
			PatientListWithWorkFlowActivity.openActivity(this);
		}
	}
	
	private void displayHomeMenu(){
		setUpHomeMenu();
		showMenu();
	}
	
	@Override
	public void OnHeaderButtonTapped(int id) {
		// The right-most header button swaps the list pane for the filter settings fragment,
		// sharing dataBundle and passing this as listener along with the current contact type.
		// commitAllowingStateLoss lets the swap commit even after state is saved, at the cost of
		// losing it if the activity is restored.
		if(id == R.id.ic_tablet_header_right_most){
			MCUtil.hideKeyboard(this, mLeftMenu);
			FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
			mContactFilterSetting = new MCContactFilterSetting();
			mContactFilterSetting.setArguments(dataBundle);
			mContactFilterSetting.setOnContactFilterSetListener(this,null,mContactType);
			mFt.replace(R.id.frag_contact_list,mContactFilterSetting);
			mFt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			mFt.commitAllowingStateLoss();
		}else if(id == R.id.ic_tablet_header_left){
			MCUtil.hideKeyboard(this, mLeftMenu);
			// Types 0 and 6 open the home menu. Every other type closes the screen, and types 3
			// and 5 also remove clinitian_data or oc_data from preferences. finish only schedules
			// the close, so the removal after it still runs.
			if(mContactType == 0 || (mContactType == 6)){
				displayHomeMenu();
			}else{
				if (mContactType == 3) {
					finish();
					SharedPreferences.Editor editor = PreferenceAdapter.getInstance(MobileCare.app).getPreferenceEditor();
					editor.remove("clinitian_data");
					editor.commit();

				} else if (mContactType == 5) {
					finish();
					SharedPreferences.Editor editor = PreferenceAdapter.getInstance(MobileCare.app).getPreferenceEditor();
					editor.remove("oc_data");
					editor.commit();
				}else 
					finish();	
			}
		}
		
	}

	@Override
	public void onPBContactSelected(int filterType) {
		// The filter type is ignored; the list is rebuilt from dataBundle as it stands.
		FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
		contactListFragment = new ContactListFragment();
		contactListFragment.setArguments(dataBundle);
		mFt.replace(R.id.frag_contact_list, contactListFragment);
		mFt.commitAllowingStateLoss();
	}
	
	@Override
	public void onContactFilterSet(AddressbookSearchFilter contactFilter,
			int filterType) {
		 // Both arguments are ignored; the list is rebuilt through displayContactList and marked
		 // as a filter update.
		 displayContactList();
	}
	
	@Override
	public void onContactSelected(Address address, String contactId,
			String contactName, boolean isTypeSim, String number,
			String numberType) {
		// The highlighted row starts as the user id shown by the current details fragment, or "-1"
		// if there is none. The tapped address's user id wins when it is non-null and different,
		// and a non-null native contactId wins over both. For example, if details shows "42",
		// tapping address "57" gives "57", tapping "42" keeps "42", and native contact "n7" gives
		// "n7".
		String userIdSelectedContact = "-1";
		FragmentManager mFm = getSupportFragmentManager();
		FragmentTransaction mFt = mFm.beginTransaction();
		Fragment   listFrag = mFm.findFragmentById(R.id.frag_contact_list);
		Fragment   frag = mFm.findFragmentById(R.id.frag_contact_details);
		if(frag instanceof ContactDetailsFragment)
			userIdSelectedContact = ((ContactDetailsFragment)frag).getUserId();

		String  listItemId = (( address!=null && (address.getUserId() != null) &&  (!address.getUserId().equals(userIdSelectedContact))) ? address.getUserId() : userIdSelectedContact);

		listItemId = ((contactId!=null) ? contactId : listItemId);

		if(listFrag instanceof  ContactListFragment)
			((ContactListFragment)listFrag).setSelectedListItem(listItemId);

		contactDetailsFragment = new ContactDetailsFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("user_details",address);
		bundle.putString("native_contact_id", contactId);
		bundle.putString("native_contact_name", contactName);
		bundle.putBoolean("native_is_sim_contact", isTypeSim);
		bundle.putString("native_contact_no", number);
		bundle.putString("native_contact_no_type", numberType);
		// A placeholder address with user id "-1" gives the details fragment no arguments. An
		// address with a null user id gets the full arguments.
		if (address!= null && "-1".equalsIgnoreCase(address.getUserId()))
			contactDetailsFragment.setArguments(null);
		else
			contactDetailsFragment.setArguments(bundle);
		mFt.replace(R.id.frag_contact_details	, contactDetailsFragment);
		// Add transaction to back stack
		mFt.addToBackStack(null);
		mFt.commitAllowingStateLoss();
	}
	
	@Override
	public void OnLabelChange() {
		// The list is rebuilt only when there is no non-blank search query, so a search in
		// progress keeps its results. A null list fragment or search view also counts as no query.
		if( !(contactListFragment != null &&
				contactListFragment.getSearchView() != null &&
				!contactListFragment.getSearchView().getQuery().toString().trim().equalsIgnoreCase("") ) ) {
			FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
			contactListFragment = new ContactListFragment();
			// Clears isFilterUpdate and copies the new fragment's own selectedId field into the
			// shared bundle before the bundle becomes its arguments.
			dataBundle.putBoolean("isFilterUpdate",false);
			dataBundle.putInt("selectedId",contactListFragment.selectedId);
			contactListFragment.setArguments(dataBundle);
			mFt.replace(R.id.frag_contact_list, contactListFragment);
			mFt.commit();
		}
	}
	@Override
	public void OnFilterClose() {
		displayContactList();
	}
	
	private void displayContactList(){
		FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
		// Marks the rebuild as a filter update. OnLabelChange sets the flag back to false, so the
		// key in the shared bundle reflects whichever path ran last.
		dataBundle.putBoolean("isFilterUpdate", true);
		contactListFragment = new ContactListFragment();
		contactListFragment.setArguments(dataBundle);
		mFt.replace(R.id.frag_contact_list, contactListFragment);
		mFt.commit();

	}
	public class LeftMenuRefreshListener extends MCViewListener {
		@Override
		public void updateMenu() {
			// Posted to the UI thread because prepareLeftMenu touches views; runOnUiThread runs it
			// at once if the call is already on that thread.
			MCTContactContainer.this.runOnUiThread(new Runnable() {
				public void run() {
					prepareLeftMenu();
				}
			});
		}
	}

}
