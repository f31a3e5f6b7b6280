/*
 * Hosts a PersonalReachFragment on a tablet screen with a fixed left menu and a slide-out home
 * menu, and sends menu choices to other screens. onCreate binds the left-menu views, sets up the
 * sliding menu, fills the left menu from the app user, and then places the fragment. A
 * LeftMenuRefreshListener registered with the MCController singleton between onResume and onPause
 * rebuilds the left menu on the UI thread. Both the fragment's header left button and the sliding
 * menu's open event show the home menu. Choices from either menu go to onHomeMenuItemSelected,
 * which starts the target screen without finishing this activity.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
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
import com.fenranex.aconyx.mc.view.MCAnyDocContact;
import com.fenranex.aconyx.mc.view.MCCallDialScreen;
import com.fenranex.aconyx.mc.view.MCChatHomeScreen;
import com.fenranex.aconyx.mc.view.MCHomeScreen;
import com.fenranex.aconyx.mc.view.MCMyMeetingsScreen;
import com.fenranex.aconyx.mc.view.MCOnCall;
import com.fenranex.aconyx.mc.view.MCPagerListScreen;
import com.fenranex.aconyx.mc.view.MCPatientListScreen;
import com.fenranex.aconyx.mc.view.MCSettings;
import com.fenranex.aconyx.mc.view.MCStaffAssignment;
import com.fenranex.aconyx.mc.view.MCVideoVisit;
import com.fenranex.aconyx.mc.view.MCVideoVisitDr;
import com.fenranex.aconyx.mc.view.fragments.PersonalReachFragment;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.MCLeftMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MCTPersonalReachContainer extends BaseLeftMenuActivity implements View.OnClickListener, OnHomeMenuItemClickListener,
		PersonalReachFragment.OnHeaderButtonTapListener {
	private ImageView mLeftMenuProfIcon;
	private ImageView mLeftMenuOnCallIcon;
	private ImageView mLeftMenuStatusIcon;
	private RelativeLayout mLeftMenu;
	/**
	 * Created on the first resume and reused; it is registered only between onResume and onPause.
	 */
	private LeftMenuRefreshListener mNotificationListener;
	private ListView mLeftMenuListView;
	private MCLeftMenuAdapter mLeftMenuAdapter;
	/**
	 * Cached by prepareLeftMenu and read by the sliding menu's close handler; it is null when no
	 * app user was found.
	 */
	private UserProfile userProfile;
	/**
	 * Kept after onCreate adds it to frag_personal_reach, though onBackPressed looks the fragment
	 * up through the fragment manager instead.
	 */
	private PersonalReachFragment personalReachFragment;
	public MCTPersonalReachContainer() {
		super(R.menu.menu_home);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requested before setContentView, since Android rejects window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_reach_container);

		mLeftMenu = (RelativeLayout) findViewById(R.id.mc_left_menu_layout);
		mLeftMenuOnCallIcon = (ImageView) findViewById(R.id.img_user_oncall_status);
		mLeftMenuStatusIcon = (ImageView) findViewById(R.id.img_user_status);
		mLeftMenuProfIcon = (ImageView) findViewById(R.id.ic_tablet_left_icon);
		mLeftMenuListView = (ListView) findViewById(R.id.ic_tablet_left_menu_list);

		// Both calls read the view fields bound above, so they must follow the findViewById calls.
		prepareMenu();
		prepareLeftMenu();

		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// A new fragment replaces the container's contents on every onCreate, including one that
		// restores saved state.
		personalReachFragment = new PersonalReachFragment();
		fragmentTransaction.replace(R.id.frag_personal_reach, personalReachFragment);
		fragmentTransaction.commit();


	}

	@Override
	public void onResume() {
		super.onResume();
		if (null == mNotificationListener)
			mNotificationListener = new LeftMenuRefreshListener();
		MCController.getInstance().setNotificationListener(
				mNotificationListener);

	}

	@Override
	public void onPause() {
		super.onPause();
		MCController.getInstance().removeNotificationListener();

	}

	public class LeftMenuRefreshListener extends MCViewListener {
		/**
		 * Posts the rebuild to the UI thread because prepareLeftMenu changes views.
		 */
		public void updateMenu() {
			runOnUiThread(new Runnable() {
				public void run() {
					prepareLeftMenu();
				}
			});
		}
	}

	/**
	 * Preparing Home Menu
	 */
	private void prepareMenu() {
		// Writes 11 into the shared static selection, the same value prepareLeftMenu writes, so
		// the two must stay in step.
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 11;
		setOnHomeMenuItemClickListener(this);
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setBehindWidthRes(R.dimen.slidingmenu_offset);
		// Unlike the header-button path, opening by swipe doesn't hide the keyboard. Both paths
		// hide the fixed left menu while the home menu is shown.
		sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				displayHomeMenu();
				mLeftMenu.setVisibility(View.GONE);

			}
		});
		sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				// Restores the fixed left menu and redraws the status icons from the cached
				// userProfile, skipping the icons when it is null.
				mLeftMenu.setVisibility(View.VISIBLE);
				if (userProfile != null) {
					setStatus(userProfile);
				}
			}
		});
	}

	private void prepareLeftMenu() {
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 11;
		userProfile = MobileCare.getAppUser();
		if (userProfile != null) {
			setStatus(userProfile);
			setUserAvatar();
		}
		// A fresh adapter is built on each rebuild. Item taps go straight to
		// onHomeMenuItemSelected, without the toggle() that the sliding menu adds.
		mLeftMenuAdapter = new MCLeftMenuAdapter(this, MCUtil.getLeftMenuListItem());
		mLeftMenuListView.setAdapter(mLeftMenuAdapter);
		mLeftMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onHomeMenuItemSelected(((MCHomeMenuAdapter.MCMenuItem) mLeftMenuAdapter.getItem(position)).id);
			}
		});
	}

	private void setUserAvatar() {
		String patientfullName = MCUtil.formatName(userProfile.getTitle(),
				userProfile.getFirstName(), userProfile.getLastName());
		// An empty avatar file name gives a text drawable from the formatted name. Otherwise the
		// downloader loads the avatar by user id into the icon, with the avatar drawable as its
		// placeholder.
		if ((userProfile.getAvtarFileName().equalsIgnoreCase(""))) {
			mLeftMenuProfIcon.setImageDrawable(MCUtil
					.getReversedTextDrawable(this, patientfullName));
		} else {
			UserAvtarDownloader av = UserAvtarDownloader.getInstance();
			av.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(),
					R.drawable.avatar));
			av.fetchUserAvtarFromCacheOrDB(userProfile.getUserId(), mLeftMenuProfIcon,
					patientfullName, true);
		}
	}

	private void setStatus(UserProfile userProfile) {
		if (userProfile.isOnCall()) {
			mLeftMenuOnCallIcon.setVisibility(View.VISIBLE);
		} else {
			mLeftMenuOnCallIcon.setVisibility(View.GONE);
		}

		// These are exact, case-sensitive matches, and anything other than "Available" or "Busy"
		// shows the away icon. Telemedicine then overrides the choice, so "Away" with telemedicine
		// on shows ic_status_telemed.
		if (userProfile.getCurrentMCStatus().equals(
				"Available")) {
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_available);
		} else if (userProfile.getCurrentMCStatus().equals(
				"Busy")) {
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_busy);
		} else if (userProfile.getCurrentMCStatus().equals("Away")) {
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
		} else {
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
		}

		if (userProfile.isTeleMedicineStatus()) {
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_telemed);
		}
	}

	@Override
	public void OnHeaderButtonTapped(int id) {
		// Only the header's left button is handled. It hides the keyboard, shows the home menu and
		// hides the fixed left menu, as opening by swipe does.
		if (id == R.id.ic_tablet_header_left) {
			MCUtil.hideKeyboard(MCTPersonalReachContainer.this, mLeftMenuListView);
			displayHomeMenu();
			mLeftMenu.setVisibility(View.GONE);
		}
	}

	@Override
	public void onHomeMenuItemClick(int id) {
		// toggle() changes the sliding menu's state before the target screen is started.
		toggle();
		onHomeMenuItemSelected(id);
	}

	/**
	 * Handling Home Menu Item
	 */
	public void onHomeMenuItemSelected(int id) {
		// No branch finishes this activity, so it stays beneath the launched screen. Personal
		// reach and call logs do nothing here, and logout returns right after MCUtil.logOut.
		MCUtil.performClickVibrate();
		if (id == R.id.menu_item_home) {
			MCHomeScreen.actionMCHomeScreen(this,
					getClass().getName(), false);
		} else if (id == R.id.menu_item_contacts) {
			MCAllContact.actionMCAllContact(this,
					getClass().getName(), 0);
		} else if (id == R.id.menu_item_ph_book_contacts) {
			MCAnyDocContact.actionMCAnyDocContact(this,
					getClass().getName(), 6);
		} else if (id == R.id.menu_item_messages) {
			MCPagerListScreen.actionMCMessage(this, getClass().getName());
		} else if (id == R.id.menu_item_chat) {
			MCChatHomeScreen.actionMCChat(this,
					getClass().getName());
		} else if (id == R.id.menu_item_phone) {
			MCCallDialScreen.actionMCCallDialScreen(this, getClass().getName());
		} else if (id == R.id.menu_item_call_logs) {
			// No action for call logs on this screen
		} else if (id == R.id.menu_item_my_meetings) {
			MCMyMeetingsScreen.actionMyMeetings(this);
		} else if (id == R.id.menu_item_oncall) {
			MCOnCall.actionOnCall(this, getClass().getName());
		} else if (id == R.id.menu_item_patients) {
			MCPatientListScreen.actionPatientList(this, getClass().getName());
		} else if (id == R.id.menu_item_video_visit) {
			// A role of "TCC STAFF", ignoring case, opens the staff video visit screen; any other
			// role, or a null role, opens the doctor screen.
			String role = MobileCare.getAppUser().getRole();
			if (role != null && role.equalsIgnoreCase("TCC STAFF"))
				MCVideoVisit.actionVideoVisit(this, getClass().getName());
			else
				MCVideoVisitDr.actionMCVideoVisitDr(this, getClass().getName());
		} else if (id == R.id.menu_item_alerts) {
			MCAlertListScreen.actionMCAlert(this, getClass().getName());
		} else if (id == R.id.menu_item_personal_reach) {
			// Already on the personal reach screen
		} else if (id == R.id.menu_item_settings) {
			MCSettings.actionSettings(this, getClass().getName());
		} else if (id == R.id.menu_item_logout) {
				MCUtil.logOut(this);
				return;
		} else if (id == R.id.menu_item_staff_assignment) {
			MCStaffAssignment.actionMCStaffAssignment(this);
		}else if (id == R.id.menu_item_workflow) {
			PatientListWithWorkFlowActivity.openActivity(this);
		}
	}

	private void updateHomeMenu() {
		// homeMenuListView comes from the base class and is skipped when null.
		// notifyDataSetChanged makes the list redraw its rows from the adapter, so the current
		// selection shows.
		if (homeMenuListView != null) {
			MCHomeMenuAdapter homeMenuAdapter = (MCHomeMenuAdapter) homeMenuListView
					.getAdapter();
			homeMenuAdapter.notifyDataSetChanged();
		}
	}

	private void displayHomeMenu() {
		// The menu is set up, then refreshed, then shown, so it opens with current contents.
		setUpHomeMenu();
		updateHomeMenu();
		showMenu();
	}

	@Override
	public void onBackPressed() {
		// Checking if back button was pressed on the PersonalReach screen
		Fragment findFragment =
				getSupportFragmentManager().
						findFragmentById(R.id.frag_personal_reach);
		// Shows the home screen only while the personal reach fragment fills the container.
		// Because super.onBackPressed isn't called, the press has no effect in any other case.
		if (findFragment instanceof PersonalReachFragment) {
			MCUtil.showHomeScreen(this, this.getClass().getName());
		}
	}
}
