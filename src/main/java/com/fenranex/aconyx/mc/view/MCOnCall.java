/*
 * Hosts the clinical on-call list on phones inside a sliding menu: the left side is the shared
 * home menu and the right side is an MCOnCallOptions fragment. Header taps and menu open events
 * both lead to displayHomeMenu or displayOncallOptions. A home menu pick closes the drawer and,
 * after MCUtil.DRAWER_DELAY, runs onHomeMenuItemSelected, which mostly finishes this screen and
 * launches the chosen one. An options pick opens the pending on-call screen in one of two modes.
 * OnCallFragment calls back to refresh the home menu list, and a new intent carrying a schedule
 * start time is passed on to that fragment.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.OnCallFragment;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.menu.OnOnCallMenuSelectListener;
import com.fenranex.aconyx.mc.view.tablet.MCTOnCallContainer;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MCOnCall extends BaseLeftMenuActivity implements View.OnClickListener,
		OnHomeMenuItemClickListener, OnOnCallMenuSelectListener, OnCallFragment.OnHomeMenuUpdateListener {
    /**
     * Runs the delayed onHomeMenuItemSelected call; its pending callbacks are cleared before each
     * new post.
     */
    private final Handler mDrawerHandler = new Handler();
	private TextView mTitleRight;
	private ImageView mTitleLeft;
	private TextView mTitleCentre;

	private MCOnCallOptions mOnCallOption;
	/**
	 * Created in onCreate; onNewIntent forwards schedule start times to it.
	 */
	private OnCallFragment onCallfragment;

	public static void actionOnCall(Context context, String callingActivity) {
		Intent intent = new Intent();
        // Tablets are sent to MCTOnCallContainer instead of this screen.
        if (MobileCare.sIsTablet) {
			intent.setClass(context, MCTOnCallContainer.class);
		} else {
			intent.setClass(context, MCOnCall.class);
		}
		context.startActivity(intent);
	}

	public MCOnCall() {
		super(R.menu.menu_home);
	}

	@Override
	public void onBackPressed() {
		// Back does not call super, so it always opens the home screen instead of just finishing.
		MCUtil.showHomeScreen(MCOnCall.this, getClass().getName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title bar is dropped before setContentView; the header is built instead from views
		// inside on_call_container.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.on_call_container);

		mTitleLeft = (ImageView) findViewById(R.id.ic_oncall_header_left);
		mTitleLeft.setBackgroundResource(R.drawable.ic_menu_white_black_24dp);

		mTitleCentre = (TextView) findViewById(R.id.ic_oncall_header_centre);
		mTitleCentre.setText(R.string.lbl_clinical_oncall);
		mTitleCentre.setTextColor(getResources().getColor(R.color.white));

		mTitleRight = (TextView) findViewById(R.id.ic_oncall_header_right_most);
		mTitleRight.setText(R.string.options);

		// The menu icon, the word beside it and the options text all route to onClick in this
		// activity.
		mTitleLeft.setOnClickListener(this);
		findViewById(R.id.ic_oncall_header_left_word).setOnClickListener(this);
		mTitleRight.setOnClickListener(this);

		prepareMenu();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		onCallfragment = new OnCallFragment();

		ft.replace(R.id.frag_on_call_list, onCallfragment);
		ft.commit();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Runs only when an intent reaches this already existing activity. The "oc_schedule_start"
		// extra must hold a decimal number string, since Long.parseLong throws
		// NumberFormatException otherwise, and the parsed value goes to the list fragment.
		if (intent.hasExtra("oc_schedule_start"))
			onCallfragment.setCalenderListener(Long.parseLong(intent
					.getStringExtra("oc_schedule_start")));
	}

	/*********************** FOR MENUS **********************/
	/**
	 * Prepare menu options and add library to display sliding menu
	 */
	private void prepareMenu() {
		/* set home and call menu item selection listener */
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 6;
		// The shared static highlight is set to 6 for this screen, the same field the meetings
		// screen sets to 13, before this activity registers for home menu clicks.
		setOnHomeMenuItemClickListener(this);
		SlidingMenu sm = getSlidingMenu();
		/* enable left and right menu */
		sm.setMode(SlidingMenu.LEFT_RIGHT);

		// Both menus are always enabled here; a full-screen swipe opens them, and the behind
		// offset sets how much content stays visible.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// set the size of the exposed portion of the menu when open
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// display home info layout
		sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				displayHomeMenu();

			}
		});
		sm.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {

				displayOncallOptions();
			}
		});
		// The options fragment is always created and placed in the secondary frame; its listener
		// is this activity, so taps arrive in OnOnCallMenuSelected.
		mOnCallOption = new MCOnCallOptions();
		sm.setSecondaryMenu(R.layout.menu_frame_two);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame_two, mOnCallOption)
				.commitAllowingStateLoss();
		mOnCallOption.setOnCallOptionSetListener(this);
	}

	/**
	 * Display the right menu with status options to set.
	 */
	private void displayOncallOptions() {

		showSecondaryMenu();
	}

	/**
	 * Updates the Home Menu contents.
	 */
	private void updateHomeMenu() {

		// homeMenuListView comes from the base activity and may still be null before the menu is
		// built; otherwise its adapter is told to redraw the list.
		if (homeMenuListView != null)
			((MCHomeMenuAdapter) homeMenuListView.getAdapter())
					.notifyDataSetChanged();

	}

	/**
	 * Display the left home menu with status section and menu items.
	 */
	private void displayHomeMenu() {
		// Builds the menu, refreshes its list contents, then slides it open.
		setUpHomeMenu();
		updateHomeMenu();
		showMenu();
	}

	/**
	 * On Click event.
	 */
	@Override
	public void onClick(View v) {
		MCUtil.performClickVibrate();
		// The base class handles the click first, then the header ids choose which menu to open;
		// other ids do nothing here.
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.ic_oncall_header_left || id == R.id.ic_oncall_header_left_word) {
			displayHomeMenu();

		} else if (id == R.id.ic_oncall_header_right_most) {
			displayOncallOptions();
		}
	}

	@Override
	public void onHomeMenuItemClick(final int menuItemId) {

		/* open the selected screen after the drawer has closed */
		mDrawerHandler.removeCallbacksAndMessages(null);
		// Clearing earlier posts means only the last tap within the delay takes effect; toggle()
		// closes the drawer while the launch waits MCUtil.DRAWER_DELAY.
		mDrawerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onHomeMenuItemSelected(menuItemId);
			}
		}, MCUtil.DRAWER_DELAY);
		toggle();

	}

	/**
	 * Opens the screen for the selected home menu item.
	 * 
	 * @param menuItemId
	 *            id of the selected menu item
	 */
	public void onHomeMenuItemSelected(int menuItemId) {
		// Most items finish this screen before starting the target, so the on-call screen leaves
		// the back stack. The on-call item does nothing, logout and staff assignment leave this
		// screen open, and workflow finishes it after starting the new activity.
		if (menuItemId == R.id.menu_item_home) {
			// close the activity
			finish();
			MCHomeScreen.actionMCHomeScreen(MCOnCall.this, getClass()
					.getName(), false);
		} else if (menuItemId == R.id.menu_item_contacts) {
			// close the activity
			finish();
			MCAllContact.actionMCAllContact(MCOnCall.this, getClass().getName(),
					0);
		} else if (menuItemId == R.id.menu_item_ph_book_contacts) {
			// close the activity
			finish();

			MCAnyDocContact.actionMCAnyDocContact(MCOnCall.this, getClass().getName(),
					6);
		} else if (menuItemId == R.id.menu_item_messages) {
			// close the activity
			finish();

			MCPagerListScreen.actionMCMessage(MCOnCall.this, getClass().getName());
		} else if (menuItemId == R.id.menu_item_chat) {
			// close the activity
			finish();

			MCChatHomeScreen.actionMCChat(MCOnCall.this, getClass().getName());
		} else if (menuItemId == R.id.menu_item_phone) {
			finish();

			MCCallDialScreen.actionMCCallDialScreen(MCOnCall.this, getClass().getName());

		} else if (menuItemId == R.id.menu_item_call_logs) {
			// close the activity
			finish();

			MCCallLogScreen.actionMCCallLog(MCOnCall.this, getClass().getName());

		} else if (menuItemId == R.id.menu_item_my_meetings) {
			// close the activity
			finish();
			MCMyMeetingsScreen.actionMyMeetings(MCOnCall.this);

		} else if (menuItemId == R.id.menu_item_oncall) {

		} else if (menuItemId == R.id.menu_item_patients) {
			// close the activity
			finish();

			MCPatientListScreen.actionPatientList(MCOnCall.this, getClass().getName());
		}

		else if (menuItemId == R.id.menu_item_video_visit) {
			// close the activity
			finish();
			// App user information
			String role = MobileCare.getAppUser().getRole();

			// The role is matched ignoring case: "TCC STAFF" in any case opens MCVideoVisit, while
			// a null or any other role opens MCVideoVisitDr.
			if (role != null && role.equalsIgnoreCase("TCC STAFF")) {
				MCVideoVisit.actionVideoVisit(MCOnCall.this, getClass().getName());
			} else {
				MCVideoVisitDr.actionMCVideoVisitDr(MCOnCall.this, getClass().getName());
			}
		} else if (menuItemId == R.id.menu_item_alerts) {
			// close the activity
			finish();
			MCAlertListScreen.actionMCAlert(MCOnCall.this, getClass().getName());

		} else if (menuItemId == R.id.menu_item_personal_reach) {
			finish();
			MCPersonalReach.actionMCPersonalReach(MCOnCall.this, getClass().getName());
		} else if (menuItemId == R.id.menu_item_settings) {
			// close the activity
			finish();
			MCSettings.actionSettings(MCOnCall.this, getClass().getName());
		} else if (menuItemId == R.id.menu_item_logout) {
			MCUtil.logOut(MCOnCall.this);
		} else if (menuItemId == R.id.menu_item_staff_assignment) {
			MCStaffAssignment.actionMCStaffAssignment(MCOnCall.this);
		} else if (menuItemId == R.id.menu_item_workflow) {
			PatientListWithWorkFlowActivity.openActivity(MCOnCall.this);
			finish();
		}
	}

	@Override
    public void OnOnCallMenuSelected(int menuItemId) {

		// Both switches close the drawer and open MCOnCallPending; the receive switch passes 3 and
		// the send switch passes 4, and any other id is ignored.
		if (menuItemId == R.id.oncall_receive_switch) {
			toggle();

			MCOnCallPending.actionOCPending(MCOnCall.this, getClass().getName(),
					3);

		} else if (menuItemId == R.id.oncall_send_switch) {
			toggle();

			MCOnCallPending.actionOCPending(MCOnCall.this, getClass().getName(),
					4);
		}
	}

	@Override
	public void onHomeMenuUpdateListener() {

		// Called by OnCallFragment through its OnHomeMenuUpdateListener, so the left menu list
		// redraws with the current data.
		updateHomeMenu();

	}

	/*********************** FOR MENUS TILL HERE **********************/

}
