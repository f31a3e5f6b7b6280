/*
 * Hosts the personal-reach screen on phones by placing a PersonalReachFragment in a layout with a
 * left sliding menu, whose list leads to other screens. The static launcher opens a tablet
 * container class instead when MobileCare.sIsTablet is set. The list is set up, refreshed and
 * shown whenever the menu opens, either by swipe or through the fragment's left header button. A
 * tap on an item goes through a delayed Handler post to onHomeMenuItemSelected, which starts the
 * matching screen.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.PersonalReachFragment;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.tablet.MCTPersonalReachContainer;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MCPersonalReach extends BaseLeftMenuActivity implements
		View.OnClickListener, OnHomeMenuItemClickListener,
		PersonalReachFragment.OnHeaderButtonTapListener {

	/**
	 * The target class is chosen at launch time, so on tablets this method starts the container
	 * class and not this activity.
	 */
	public static void actionMCPersonalReach(Context initiator, String parent) {
		Intent intent = new Intent();
		if (MobileCare.sIsTablet) {
			intent.setClass(initiator, MCTPersonalReachContainer.class);
		} else {
			intent.setClass(initiator, MCPersonalReach.class);
		}
		initiator.startActivity(intent);
	}

	/**
	 * The activity is built on the main thread, so runnables posted here run on the UI thread, and
	 * this handler holds at most one pending menu selection.
	 */
	private final Handler mDrawerHandler = new Handler();

	private PersonalReachFragment personalReachFragment;

	public MCPersonalReach() {
		super(R.menu.menu_home);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_reach_container);
		prepareMenu();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		personalReachFragment = new PersonalReachFragment();
		fragmentTransaction.replace(R.id.frag_personal_reach,
				personalReachFragment);
		fragmentTransaction.commit();
		
	}

	private void prepareMenu() {
		// MENU_SELECTED_ITEM is static, so the value set here stays for every later user of
		// MCHomeMenuAdapter until another screen sets its own value.
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 11;
		setOnHomeMenuItemClickListener(this);
		SlidingMenu menu = getSlidingMenu();
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// Each open calls displayHomeMenu, so the list is set up and refreshed again on every
		// open, not just once.
		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				displayHomeMenu();
			}
		});
	}

	private void updateHomeMenu() {
		// homeMenuListView comes from the base class and may still be null, and in that case the
		// refresh is skipped.
		if (homeMenuListView != null) {
			MCHomeMenuAdapter adapter = (MCHomeMenuAdapter) homeMenuListView
					.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}

	private void displayHomeMenu() {
		setUpHomeMenu();
		updateHomeMenu();
		showMenu();
	}

	@Override
	public void onHomeMenuItemClick(final int menuItemId) {
		// Removing earlier pending posts means quick repeated taps navigate only once, to the last
		// item tapped.
		mDrawerHandler.removeCallbacksAndMessages(null);
		mDrawerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onHomeMenuItemSelected(menuItemId);
			}
		}, MCUtil.DRAWER_DELAY);
		// The drawer toggles at once while navigation waits for MCUtil.DRAWER_DELAY, so the menu
		// moves before the next screen starts.
		toggle();
	}

	@Override
	public void onBackPressed() {
		// Back opens the home screen instead of using the default back handling that would return
		// to the previous activity.
		MCUtil.showHomeScreen(this, getClass().getName());
	}

	@Override
	public void OnHeaderButtonTapped(int buttonID) {
		// Header buttons other than the left one are ignored here.
		if (buttonID == R.id.ic_tablet_header_left) {
			displayHomeMenu();
		}
	}

	/**
	 * Maps a menu item id to one launcher call, while ids with no branch and the personal-reach
	 * item do nothing.
	 */
	public void onHomeMenuItemSelected(int menuItemId) {
		if (menuItemId == R.id.menu_item_home) {
			MCHomeScreen.actionMCHomeScreen(this, getClass().getName(), false);
		} else if (menuItemId == R.id.menu_item_contacts) {
			MCAllContact.actionMCAllContact(this, getClass().getName(),
					0);
		} else if (menuItemId == R.id.menu_item_ph_book_contacts) {
			MCAnyDocContact.actionMCAnyDocContact(this, getClass().getName(),
					6);
		} else if (menuItemId == R.id.menu_item_messages) {
			MCPagerListScreen.actionMCMessage(this, getClass().getName());
		} else if (menuItemId == R.id.menu_item_chat) {
			MCChatHomeScreen.actionMCChat(this, getClass().getName());
		} else if (menuItemId == R.id.menu_item_phone) {
			MCCallDialScreen.actionMCCallDialScreen(this, getClass().getName());
		} else if (menuItemId == R.id.menu_item_call_logs) {
			MCCallLogScreen.actionMCCallLog(this, getClass().getName());
		} else if (menuItemId == R.id.menu_item_my_meetings) {
			MCMyMeetingsScreen.actionMyMeetings(this);
		} else if (menuItemId == R.id.menu_item_oncall) {
			MCOnCall.actionOnCall(this, getClass().getName());
		} else if (menuItemId == R.id.menu_item_patients) {
			MCPatientListScreen.actionPatientList(this, getClass().getName());
		} else if (menuItemId == R.id.menu_item_video_visit) {
			String role = MobileCare.getAppUser().getRole();
			// The role is compared case-insensitively, and a null role or any other role leads to
			// the doctor video screen.
			if (role != null && role.equalsIgnoreCase("TCC STAFF")) {
				MCVideoVisit.actionVideoVisit(this, getClass().getName());
			} else {
				MCVideoVisitDr.actionMCVideoVisitDr(this, getClass().getName());
			}
		} else if (menuItemId == R.id.menu_item_alerts) {
			MCAlertListScreen.actionMCAlert(this, getClass().getName());
		} else if (menuItemId == R.id.menu_item_personal_reach) {
			// Already on this screen.
		} else if (menuItemId == R.id.menu_item_settings) {
			MCSettings.actionSettings(this, getClass().getName());
		} else if (menuItemId == R.id.menu_item_logout) {
			MCUtil.logOut(this);
		} else if (menuItemId == R.id.menu_item_staff_assignment) {
			MCStaffAssignment.actionMCStaffAssignment(MCPersonalReach.this);
		} else if (menuItemId == R.id.menu_item_workflow) {
			PatientListWithWorkFlowActivity.openActivity(this);
		}

	}

}
