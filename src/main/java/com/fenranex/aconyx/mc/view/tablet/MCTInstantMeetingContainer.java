/*
 * Hosts an instant-meeting screen that shows either a meet-now layout (contact list beside a
 * meeting pane) or, when a conference id arrives in the intent, a meetings dashboard holding only
 * the meeting pane. One shared dataBundle carries the intent extras and list settings into every
 * fragment created here. The sliding home menu and the fixed left menu both route item ids through
 * onHomeMenuItemSelected. The filter settings fragment is swapped into the contact-list slot and
 * is replaced by a fresh contact list when it closes or sets a filter. A notification listener
 * registered in onResume and removed in onPause rebuilds the left menu on the UI thread.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.content.Intent;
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

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCViewListener;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCAlertListScreen;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCCallDialScreen;
import com.fenranex.aconyx.mc.view.MCChatHomeScreen;
import com.fenranex.aconyx.mc.view.MCHomeScreen;
import com.fenranex.aconyx.mc.view.MCOnCall;
import com.fenranex.aconyx.mc.view.MCPagerListScreen;
import com.fenranex.aconyx.mc.view.MCPatientListScreen;
import com.fenranex.aconyx.mc.view.MCPersonalReach;
import com.fenranex.aconyx.mc.view.MCSettings;
import com.fenranex.aconyx.mc.view.MCStaffAssignment;
import com.fenranex.aconyx.mc.view.MCVideoVisit;
import com.fenranex.aconyx.mc.view.MCVideoVisitDr;
import com.fenranex.aconyx.mc.view.fragments.ContactListFragment;
import com.fenranex.aconyx.mc.view.fragments.MCContactFilterSetting;
import com.fenranex.aconyx.mc.view.fragments.MeetNowFragment;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.MCLeftMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnContactFilterSetListener;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.addressbook.AddressbookSearchFilter;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Container activity supporting meet now as well as listing my meetings
 */

public class MCTInstantMeetingContainer extends BaseLeftMenuAppCompatActivity
		implements OnHomeMenuItemClickListener, ContactListFragment.OnHeaderButtonTapListener,
		OnContactFilterSetListener, ContactListFragment.OnInviteeSelectedListener,
		MCContactFilterSetting.OnFilterCloseListener, MCContactFilterSetting.OnHeaderButtonTapListener {

	/**
	 * Points to the most recent list fragment; each rebuild of the contact-list slot replaces it
	 * with a new instance. It stays null in the dashboard layout.
	 */
	private ContactListFragment contactListFragment;
	/**
	 * Reassigned in onInviteeSelected from whatever the fragment manager holds, so it may differ
	 * from the instance created in onCreate.
	 */
	private MeetNowFragment meetNowFragment;
	private MCContactFilterSetting mContactFilterSetting;
	/**
	 * Single bundle given as arguments to every fragment created by this activity; keys added
	 * later, such as isFilterUpdate, are never removed.
	 */
	private Bundle dataBundle;
	/* Left Menu variables */
	private LeftMenuRefreshListener mNotificationListener;
	private MCLeftMenuAdapter mLeftMenuAdapter;
	private RelativeLayout mLeftMenu;
	private ImageView mLeftMenuOnCallIcon;
	private ImageView mLeftMenuStatusIcon, mLeftMenuProfIcon;
	private ListView mLeftMenuListView;
	private UserProfile userProfile;
	/**
	 * These three fields keep their defaults (false, null, 0) when the matching extra is absent,
	 * and those defaults are what the bundle receives.
	 */
	private boolean isSearchMode;
	private String conferenceId;
	private long startTime;

	/**
	 * Hands the home menu resource to the base activity, which owns the sliding menu.
	 */
	public MCTInstantMeetingContainer() {
		super(R.menu.menu_home);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataBundle = new Bundle();
		// Contact type 10 is the same value passed to the filter settings fragment when it opens.
		dataBundle.putInt("contact_type", 10);
		Intent intent = getIntent();
		if (intent.hasExtra("conference_id")) {
			conferenceId = intent.getStringExtra("conference_id");
		}
		if (intent.hasExtra("search_mode")) {
			isSearchMode = intent.getBooleanExtra("search_mode", false);
		}
		if (intent.hasExtra("meeting_time")) {
			startTime = intent.getLongExtra("meeting_time", 0);
		}
		dataBundle.putString("conference_id", conferenceId);
		dataBundle.putBoolean("search_mode", isSearchMode);
		dataBundle.putLong("meeting_time", startTime);
		// A null conference id selects the meet-now layout; any non-null id selects the dashboard
		// layout.
		if(conferenceId == null) {
			setContentView(R.layout.meet_now_container);
		} else {
			setContentView(R.layout.meetings_dashboard_container);
		}
		/* Left Menu variable initialization */
		mLeftMenu = (RelativeLayout) findViewById(R.id.mc_left_menu_layout);
		mLeftMenuOnCallIcon = (ImageView) findViewById(R.id.img_user_oncall_status);
		mLeftMenuStatusIcon = (ImageView) findViewById(R.id.img_user_status);
		mLeftMenuProfIcon = (ImageView) findViewById(R.id.ic_tablet_left_icon);
		mLeftMenuListView = (ListView) findViewById(R.id.ic_tablet_left_menu_list);

		/* Setup Left Menu */
		prepareMenu();
		prepareLeftMenu();

		final FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// selectedId is added before either fragment receives the bundle, so every fragment
		// created from it sees my_favorite.
		dataBundle.putInt("selectedId", R.id.my_favorite);
		if(conferenceId == null) {
			contactListFragment = new ContactListFragment();
			contactListFragment.setArguments(dataBundle);
			// add places the list in its empty slot, while replace clears anything already in the
			// meeting slot; both changes go into one commit.
			fragmentTransaction.add(R.id.frag_contact_list, contactListFragment);
			meetNowFragment = new MeetNowFragment();
			meetNowFragment.setArguments(dataBundle);
			fragmentTransaction.replace(R.id.frag_meeting, meetNowFragment);
			fragmentTransaction.commit();
		} else {
			// In the dashboard branch only the meeting fragment is created and placed in the
			// dashboard container.
			meetNowFragment = new MeetNowFragment();
			meetNowFragment.setArguments(dataBundle);
			fragmentTransaction.replace(R.id.frag_meetings_dashboard, meetNowFragment);
			fragmentTransaction.commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mNotificationListener == null) {
			mNotificationListener=new LeftMenuRefreshListener();
		}
		MCController.getInstance().setNotificationListener(mNotificationListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Detaches the listener so menu refreshes stop while this screen is paused; onResume
		// attaches it again.
		MCController.getInstance().removeNotificationListener();
	}

	/**
	 * Also runs from LeftMenuRefreshListener, so each notification re-reads the app user and
	 * replaces the adapter.
	 */
	private void prepareLeftMenu() {
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 13;
		userProfile = MobileCare.getAppUser();
		// With no app user, the status icons and avatar keep their previous images.
		if (userProfile != null) {
			setStatus(userProfile);
			setUserAvatar();
		}
		mLeftMenuAdapter = new MCLeftMenuAdapter(this, MCUtil.getLeftMenuListItem());
		mLeftMenuListView.setAdapter(mLeftMenuAdapter);
		mLeftMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MCHomeMenuAdapter.MCMenuItem item = (MCHomeMenuAdapter.MCMenuItem) mLeftMenuAdapter.getItem(position);
				// Left-menu taps go to the same dispatch as the sliding menu, but without toggling
				// it first.
				onHomeMenuItemSelected(item.id);
			}
		});
	}

	private void setUserAvatar() {
		String name = MCUtil.formatName(userProfile.getTitle(), userProfile.getFirstName(), userProfile.getLastName());
		// An empty avatar file name gets a text drawable built from the formatted name; otherwise
		// the downloader shows the avatar placeholder while it loads the image from cache or
		// database.
		if (userProfile.getAvtarFileName().equalsIgnoreCase("")) {
			mLeftMenuProfIcon.setImageDrawable(MCUtil.getReversedTextDrawable(this, name));
		} else {
			UserAvtarDownloader userAvtarDownloader = UserAvtarDownloader.getInstance();
			userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(),
					R.drawable.avatar));
			userAvtarDownloader.fetchUserAvtarFromCacheOrDB(userProfile.getUserId(), mLeftMenuProfIcon, name, true);
		}
	}

	private void setStatus(UserProfile userProfile) {
		// The on-call icon reads the field, while the status checks below read the parameter.
		if (this.userProfile.isOnCall()) {
			mLeftMenuOnCallIcon.setVisibility(View.VISIBLE);
		} else {
			mLeftMenuOnCallIcon.setVisibility(View.GONE);
		}
		// Matching is case-sensitive, and any value other than the three listed, such as "busy",
		// falls back to the away icon.
		if (userProfile.getCurrentMCStatus().equals("Available")) {
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_available);
		} else if (userProfile.getCurrentMCStatus().equals("Busy")) {
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_busy);
		} else if (userProfile.getCurrentMCStatus().equals("Away")) {
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
		} else {
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
		}
		// Telemedicine overrides the icon chosen above: status "Busy" with telemedicine on ends
		// with the telemed icon.
		if (userProfile.isTeleMedicineStatus()) {
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_telemed);
		}
	}

	private void prepareMenu() {
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 13;
		setOnHomeMenuItemClickListener(this);
		SlidingMenu slidingMenu = getSlidingMenu();
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setBehindWidthRes(R.dimen.slidingmenu_offset);
		// Opening the sliding menu hides the keyboard, shows the home menu and hides the fixed
		// left panel; closing restores the panel and refreshes its status icons.
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			public void onOpen() {
				MCUtil.hideKeyboard(MCTInstantMeetingContainer.this, mLeftMenu);
				displayHomeMenu();
				mLeftMenu.setVisibility(View.GONE);
			}
		});
		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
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
		// Closes the sliding menu before navigating away.
		toggle();
		onHomeMenuItemSelected(menuItemId);
	}

	public void onHomeMenuItemSelected(int menuItemId) {
		// Vibrates for every id, including the ones that do nothing.
		MCUtil.performClickVibrate();
		if (menuItemId == R.id.menu_item_home) {
			// Each launch passes this class's name to the target screen; call logs and my meetings
			// start nothing from here.
			MCHomeScreen.actionMCHomeScreen(this, this.getClass().getName(), false);
		} else if (menuItemId == R.id.menu_item_contacts) {
			MCAllContact.actionMCAllContact(this, this.getClass().getName(),
					0);

		} else if (menuItemId == R.id.menu_item_ph_book_contacts) {
			MCAllContact.actionMCAllContact(this, this.getClass().getName(),
					6);

		} else if (menuItemId == R.id.menu_item_messages) {
			MCPagerListScreen.actionMCMessage(this, this.getClass().getName());
		}  else if (menuItemId == R.id.menu_item_chat) {
			MCChatHomeScreen.actionMCChat(this, this.getClass().getName());
		} else if (menuItemId == R.id.menu_item_phone) {
			MCCallDialScreen.actionMCCallDialScreen(this, this.getClass().getName());
		} else if (menuItemId == R.id.menu_item_call_logs) {
			//no action....
		} else if (menuItemId == R.id.menu_item_my_meetings) {
			//no action....
		} else if (menuItemId == R.id.menu_item_oncall) {
			MCOnCall.actionOnCall(this, this.getClass().getName());

		} else if (menuItemId == R.id.menu_item_patients) {
			MCPatientListScreen.actionPatientList(this, this.getClass().getName());
		} else if (menuItemId == R.id.menu_item_video_visit) {
			String userRole = MobileCare.getAppUser().getRole();
			// A role of "TCC STAFF" in any letter case opens the staff video visit; a null role or
			// any other role opens the doctor variant.
			if (null != userRole && userRole.equalsIgnoreCase("TCC STAFF")) {
				MCVideoVisit.actionVideoVisit(this, this.getClass().getName());
			} else {
				MCVideoVisitDr.actionMCVideoVisitDr(this, this.getClass().getName());
			}

		} else if (menuItemId == R.id.menu_item_alerts) {
			MCAlertListScreen.actionMCAlert(this, this.getClass().getName());

		} else if (menuItemId == R.id.menu_item_personal_reach) {
			MCPersonalReach.actionMCPersonalReach(this, this.getClass().getName());

		} else if (menuItemId == R.id.menu_item_settings) {
			MCSettings.actionSettings(this, this.getClass().getName());

		} else if (menuItemId == R.id.menu_item_logout) {
			MCUtil.logOut(this);

		} else if (menuItemId == R.id.menu_item_staff_assignment) {
			MCStaffAssignment.actionMCStaffAssignment(this);
		} else if (menuItemId == R.id.menu_item_workflow) {
			PatientListWithWorkFlowActivity.openActivity(this);
		}
	}

	private void displayHomeMenu() {
		setUpHomeMenu();
		showMenu();
	}

	@Override
	public void OnHeaderButtonTapped(int buttonId) {
		// The right-most header button swaps the filter settings into the contact-list slot,
		// passing contact type 10; the left header button acts as back.
		if(buttonId == R.id.ic_tablet_header_right_most){
			MCUtil.hideKeyboard(this, mLeftMenu);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			mContactFilterSetting = new MCContactFilterSetting();
			mContactFilterSetting.setOnContactFilterSetListener(this, null, 10);
			fragmentTransaction.replace(R.id.frag_contact_list, mContactFilterSetting);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// commitAllowingStateLoss lets the swap happen even after state has been saved, at the
			// cost that the change may be lost if the activity is later restored.
			fragmentTransaction.commitAllowingStateLoss();
		} else if(buttonId == R.id.ic_tablet_header_left){
			onBackPressed();
		}
	}

	@Override
	public void onPBContactSelected(int actualPos) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		contactListFragment = new ContactListFragment();
		contactListFragment.setArguments(dataBundle);
		fragmentTransaction.replace(R.id.frag_contact_list, contactListFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onContactFilterSet(AddressbookSearchFilter contactFilter, int contactType) {
		displayContactList();
	}

	@Override
	public void OnFilterClose() {
		displayContactList();
	}

	private void displayContactList(){
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Marks the list as coming back from a filter change. The flag stays true in the shared
		// bundle for every fragment created from it afterward.
		dataBundle.putBoolean("isFilterUpdate", true);
		contactListFragment = new ContactListFragment();
		contactListFragment.setArguments(dataBundle);
		fragmentTransaction.replace(R.id.frag_contact_list, contactListFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onInviteeSelected(Contact contact) {
		// The contact is added only when the frag_meeting slot holds a MeetNowFragment; otherwise
		// the selection is dropped.
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.frag_meeting);
		if (frag instanceof MeetNowFragment) {
			meetNowFragment = (MeetNowFragment) frag;
			meetNowFragment.addInvitees(contact);
		}
	}

	/**
	 * Notification callback owned by MCController while this screen is resumed; updateMenu posts
	 * the rebuild to the UI thread because it changes views.
	 */
	public class LeftMenuRefreshListener extends MCViewListener {
		public void updateMenu() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					prepareLeftMenu();
				}
			});
		}

	}
}
