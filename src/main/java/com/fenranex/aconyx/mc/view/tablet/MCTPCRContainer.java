/*
 * Hosts a PCRFragment on a tablet screen with a fixed left menu and a slide-out home menu, and
 * sends menu choices to other screens. onCreate binds the left-menu views, sets up the sliding
 * menu, fills the left menu from the app user and the notification count, and then places the
 * fragment. Between onResume and onPause, a LeftMenuRefreshListener registered with the
 * MCController singleton rebuilds the left menu on the UI thread when notified. Taps in either
 * menu end in onHomeMenuItemSelected. That method usually finishes this activity before it starts
 * the target screen, and passes this class's name as the caller.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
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
import com.fenranex.aconyx.mc.view.fragments.PCRFragment;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.MCLeftMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MCTPCRContainer extends BaseLeftMenuAppCompatActivity
		implements OnHomeMenuItemClickListener {

	private ImageView mLeftMenuProfIcon;
	private ImageView mLeftMenuOnCallIcon;
	private ImageView mLeftMenuStatusIcon;
	private TextView mAllAlertIcon;
	private RelativeLayout mLeftMenu;
	/**
	 * Created on the first resume and reused after that; it is registered with MCController only
	 * between onResume and onPause.
	 */
	private LeftMenuRefreshListener mNotificationListener;
	private ListView mLeftMenuListView;
	private MCLeftMenuAdapter mLeftMenuAdapter;
	/**
	 * The app user cached by the last prepareLeftMenu call. The sliding menu's close handler reads
	 * it, and it stays null when no app user was found.
	 */
	private UserProfile userProfile;

	public MCTPCRContainer() {
		super(R.menu.menu_home);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must run before setContentView, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_event_container);
		// The views are bound before prepareMenu and prepareLeftMenu because both of those methods
		// use these fields.
		mLeftMenu = (RelativeLayout) findViewById(R.id.mc_left_menu_layout);
		mLeftMenuOnCallIcon = (ImageView) findViewById(R.id.img_user_oncall_status);
		mLeftMenuStatusIcon = (ImageView) findViewById(R.id.img_user_status);
		mLeftMenuProfIcon = (ImageView) findViewById(R.id.ic_tablet_left_icon);
		mLeftMenuListView = (ListView)findViewById(R.id.ic_tablet_left_menu_list);
		mAllAlertIcon = (TextView) findViewById(R.id.left_menu_all_count);

		prepareMenu();
		prepareLeftMenu();

		// Every onCreate, including one that restores saved state, puts a new PCRFragment in the
		// frag_add_event container in place of whatever it held.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		PCRFragment pcrFragment = new PCRFragment();
		fragmentTransaction.replace(R.id.frag_add_event, pcrFragment);
		fragmentTransaction.commit();
	}

	public void onResume() {
		super.onResume();
		// Created lazily, so repeated resumes reuse a single listener instance.
		if (null == mNotificationListener)
			mNotificationListener = new LeftMenuRefreshListener();
		MCController.getInstance().setNotificationListener(mNotificationListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregisters so that menu refreshes aren't delivered while the activity is paused;
		// onResume registers again.
		MCController.getInstance().removeNotificationListener();
	}

	public class LeftMenuRefreshListener extends MCViewListener
	{
		/**
		 * Reached through MCViewListener. The rebuild is posted with runOnUiThread because
		 * prepareLeftMenu changes views.
		 */
		public void updateMenu()
		{
			runOnUiThread(new Runnable() {
				public void run() {
					prepareLeftMenu();
				}
			});
		}
	}

	private void prepareLeftMenu()
	{
        // Writes 13 into the shared static MENU_SELECTED_ITEM on every rebuild, the same value
        // prepareMenu writes, so the two must be changed together.
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 13;
        userProfile = MobileCare.getAppUser();
		if (userProfile != null) {
            setStatus(userProfile);
			setUserAvatar();
		}

		// A count above zero shows the badge with that number, so 3 shows "3"; zero or a negative
		// count hides the badge.
		int count = MCUtil.getAllNotifivationCount();
		if (count > 0 ) {
			mAllAlertIcon.setVisibility(View.VISIBLE);
			mAllAlertIcon.setText("" + count);
		}else {
			mAllAlertIcon.setVisibility(View.GONE);
		}
		// A new adapter is built from MCUtil.getLeftMenuListItem on every rebuild, so each
		// notification re-reads the item list.
		mLeftMenuAdapter = new MCLeftMenuAdapter(this, MCUtil.getLeftMenuListItem());
		mLeftMenuListView.setAdapter(mLeftMenuAdapter);
		mLeftMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Left-menu taps go straight to onHomeMenuItemSelected, without the toggle() that
				// taps in the sliding menu get.
				onHomeMenuItemSelected(((MCHomeMenuAdapter.MCMenuItem) mLeftMenuAdapter.getItem(position)).id);
			}
		});
	}

	private void setUserAvatar()
	{
		// Both branches use this name: as the text of the drawable when there is no avatar file,
		// or, with the user id, as input to the downloader.
		String patientfullName = MCUtil.formatName(userProfile.getTitle(),
				userProfile.getFirstName(), userProfile.getLastName());
		// An empty avatar file name gives a text drawable built from the formatted name. Otherwise
		// the downloader fills the icon from its cache or database by user id, with the avatar
		// drawable set as its placeholder.
		if((userProfile.getAvtarFileName().equalsIgnoreCase(""))) {
			mLeftMenuProfIcon.setImageDrawable(MCUtil
					.getReversedTextDrawable(this,patientfullName));
		}
		else {
			UserAvtarDownloader av = UserAvtarDownloader.getInstance();
			av.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(),
					R.drawable.avatar));
			av.fetchUserAvtarFromCacheOrDB(userProfile.getUserId(), mLeftMenuProfIcon,
					patientfullName, true);
		}
	}
	private void setStatus(UserProfile userProfile)
	{
		// Visibility follows isOnCall on every call, so a user who is no longer on call loses the
		// icon at the next refresh.
		if(userProfile.isOnCall()) {
			mLeftMenuOnCallIcon.setVisibility(View.VISIBLE);
		}else {
			mLeftMenuOnCallIcon.setVisibility(View.GONE);
		}
		// Status strings are matched case-sensitively. Any value other than "Available" or "Busy",
		// including "available", gets the away icon.
		if (userProfile.getCurrentMCStatus().equals(
				"Available")) {
			mLeftMenuStatusIcon
					.setImageResource(R.drawable.ic_status_available);
		} else if (userProfile.getCurrentMCStatus().equals(
				"Busy")) {
			mLeftMenuStatusIcon
					.setImageResource(R.drawable.ic_status_busy);

		} else if (userProfile.getCurrentMCStatus().equals(
				"Away")) {
			mLeftMenuStatusIcon
					.setImageResource(R.drawable.ic_status_away);
		} else {
			mLeftMenuStatusIcon
					.setImageResource(R.drawable.ic_status_away);
		}

		// Checked last, so the telemedicine icon replaces whichever status icon was set above. For
		// example, status "Busy" with telemedicine on shows ic_status_telemed.
		if(userProfile.isTeleMedicineStatus())
		{
			mLeftMenuStatusIcon
					.setImageResource(R.drawable.ic_status_telemed);
		}
	}
	/**
	 * Preparing Home Menu
	 */
	private void prepareMenu() {
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 13;
        // Registers this activity as the home-menu click handler, so choices made in the sliding
        // menu arrive at onHomeMenuItemClick.
        setOnHomeMenuItemClickListener(this);
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setBehindWidthRes(R.dimen.slidingmenu_offset);
		// Opening the slide-out menu hides the soft keyboard and the fixed left menu. Closing it
		// shows the left menu again and redraws the status icons from the cached userProfile.
		sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				MCUtil.hideKeyboard(MCTPCRContainer.this, mLeftMenu);
				displayHomeMenu();
				mLeftMenu.setVisibility(View.GONE);
			}
		});
		sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				mLeftMenu.setVisibility(View.VISIBLE);
                // userProfile is the field cached by the last prepareLeftMenu call; if that found
                // no app user, the status icons are left as they are.
                if (userProfile != null) {
                    setStatus(userProfile);
                }
			}
		});
	}

	@Override
	public void onHomeMenuItemClick(int id) {
		// toggle() is called first, so the sliding menu changes state before the chosen screen is
		// launched.
		toggle();
		onHomeMenuItemSelected(id);
	}

	/**
	 * Handling Home Menu Item
	 */
	public void onHomeMenuItemSelected(int id) {
		// Most branches finish this activity and then start the target. Call logs and meetings do
		// nothing, logout and staff assignment don't finish here, and workflow starts its activity
		// before finishing.
		MCUtil.performClickVibrate();
		if (id == R.id.menu_item_home) {
			finish();
			MCHomeScreen.actionMCHomeScreen(MCTPCRContainer.this, MCTPCRContainer.this.getClass().getName(), false);
		} else if (id == R.id.menu_item_contacts) {
			finish();
			MCAllContact.actionMCAllContact(MCTPCRContainer.this, MCTPCRContainer.this.getClass().getName(), 0);
		} else if (id == R.id.menu_item_messages) {
			finish();
			MCPagerListScreen.actionMCMessage(MCTPCRContainer.this, MCTPCRContainer.this.getClass().getName());
		} else if (id == R.id.menu_item_chat) {
			finish();
			MCChatHomeScreen.actionMCChat(MCTPCRContainer.this, MCTPCRContainer.this.getClass().getName());
		} else if (id == R.id.menu_item_phone) {
			finish();
			MCCallDialScreen.actionMCCallDialScreen(MCTPCRContainer.this, MCTPCRContainer.this.getClass().getName());
		} else if (id == R.id.menu_item_call_logs) {
			// No action for call logs on this screen
		} else if (id == R.id.menu_item_my_meetings) {
			// No action for meetings on this screen
		} else if (id == R.id.menu_item_oncall) {
			finish();
			MCOnCall.actionOnCall(MCTPCRContainer.this, MCTPCRContainer.this.getClass().getName());
		} else if (id == R.id.menu_item_patients) {
			finish();
			MCPatientListScreen.actionPatientList(MCTPCRContainer.this, MCTPCRContainer.this.getClass().getName());
		} else if (id == R.id.menu_item_video_visit) {
			finish();
			// Users whose role is "TCC STAFF", ignoring case, get the staff video visit screen;
			// every other role, including none (also with no app user), gets the doctor screen.
			String role = MobileCare.getAppUser() != null ? MobileCare.getAppUser().getRole() : null;
			if(role !=null && role.equalsIgnoreCase("TCC STAFF"))
			MCVideoVisit.actionVideoVisit(MCTPCRContainer.this, MCTPCRContainer.this.getClass().getName());
			else
				MCVideoVisitDr.actionMCVideoVisitDr(MCTPCRContainer.this, MCTPCRContainer.this.getClass().getName());
		} else if (id == R.id.menu_item_alerts) {
			finish();
			MCAlertListScreen.actionMCAlert(MCTPCRContainer.this, MCTPCRContainer.this.getClass().getName());
		} else if (id == R.id.menu_item_personal_reach) {
			finish();
			MCPersonalReach.actionMCPersonalReach(MCTPCRContainer.this, MCTPCRContainer.this.getClass().getName());
		} else if (id == R.id.menu_item_settings) {
			finish();
			MCSettings.actionSettings(MCTPCRContainer.this, MCTPCRContainer.this.getClass().getName());
		}else if (id == R.id.menu_item_logout) {
				MCUtil.logOut(this);
		} else if (id == R.id.menu_item_staff_assignment) {
			MCStaffAssignment.actionMCStaffAssignment(this);
		} else if (id == R.id.menu_item_workflow) {
			PatientListWithWorkFlowActivity.openActivity(this);
			finish();
		}
	}

	/**
	 * Sets up the home menu before showing it, so the menu opens with freshly built contents.
	 */
	private void displayHomeMenu() {
		setUpHomeMenu();
		showMenu();
	}
}
