/*
 * Hosts the meetings dashboard on phones inside a sliding menu: the shared home menu is on the
 * left and, for doctor logins only, a meetings options menu is on the right. On creation it first
 * checks app mode, lock and auto-login state, and may hand off to authentication or the lock
 * screen before it installs a MeetingsDashboardFragment. The dashboard asks this activity through
 * showCalender to open a MeetingsCalenderFragment dialog. That dialog's onDateSelected callback
 * refreshes the dashboard for the picked day and dismisses the dialog. Home menu picks launch
 * other screens after a short delay so the drawer can close first, and options menu picks are
 * forwarded to the dashboard by position.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MeetingsCalenderFragment;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.AudioCallScreenFragment;
import com.fenranex.aconyx.mc.view.fragments.MeetingsDashboardFragment;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.tablet.MCTMyMeetingsContainer;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.Calendar;

/**
 * Implements the dashboard's calendar request, the calendar dialog's date callback and the
 * meetings menu callback, so these fragments reach each other only through this activity.
 */
public class MCMyMeetingsScreen extends BaseLeftMenuAppCompatActivity implements View.OnClickListener,
		OnHomeMenuItemClickListener, MeetingsDashboardFragment.ShowCalender, MeetingsCalenderFragment.OnDateSelected,
		MCMeetingsMenu.OnMeetingsMenuSelectListener {

    /**
     * Posts the delayed screen launches from onHomeMenuItemClick; because it is a field, its
     * pending callbacks can be cleared before each new post.
     */
    private final Handler mDrawerHandler = new Handler();

	/**
	 * Set in onCreate and reassigned in onDateSelected from the fragment found in the dashboard
	 * container, so it follows the instance actually shown.
	 */
	private MeetingsDashboardFragment meetingDashboard;
	/**
	 * The most recent calendar dialog; it is null until showCalender first runs, which
	 * onDateSelected checks before dismissing.
	 */
	private MeetingsCalenderFragment meetingCalenderFragment;

	/**
	 * Right-hand options fragment, created only for doctor logins, so it stays null for other
	 * users.
	 */
	private MCMeetingsMenu mMeetingOption;

	/**
	 * Use this method to perform MCMyMeetingsScreen Activity intent action
	 *
	 * @param context
	 *            Caller's context; the my meetings screen will be launched
	 */
	public static void actionMyMeetings(Context context) {
		Intent intent = new Intent();
        // Tablets get the MCTMyMeetingsContainer activity instead of this phone screen.
        if (MobileCare.sIsTablet) {
			intent.setClass(context, MCTMyMeetingsContainer.class);
		} else {
			intent.setClass(context, MCMyMeetingsScreen.class);
		}
		// FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the screen, since
		// Android refuses such a start without the flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public MCMyMeetingsScreen() {
		// Passes the home menu resource to the base sliding-menu activity.
		super(R.menu.menu_home);
	}

	@Override
	public void onBackPressed() {
		// Back does not call super, so instead of just finishing it always opens the home screen,
		// passing this class name as the caller.
		MCUtil.showHomeScreen(MCMyMeetingsScreen.this, getClass().getName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Lock and auto-login checks apply only in the MC app mode; in other modes the screen is
        // built directly.
        if (MobileCare.getAppMode() == MobileCare.APP_MODE_MC) {
            if (MCController.getInstance().isAppLocked() || MCController.getInstance().getAutoLoginStatus()) {
                // When auto-login status is set but auto-login is not enabled, this screen
                // finishes and authentication opens; the return skips building the layout and
                // menus.
                if (!MCController.getInstance().isAutoLoginEnable() && MCController.getInstance().getAutoLoginStatus()) {
                    finish();
                    MCAuthenticate.actionMCAuthenticate(MCMyMeetingsScreen.this, MCMyMeetingsScreen.this.getClass().getName());
                    return;
                } else if (MCController.getInstance().isApplockEnabled()) {
					// Otherwise, with app lock enabled, the lock status is stored and a toast is
					// shown. The lock screen gets true and this screen finishes only when
					// auto-login status is set; otherwise it gets false and onCreate goes on to
					// build the layout.
					PINSecurityAdapter pinSecurityAdapter = PINSecurityAdapter.getInstance(MobileCare.app);
					pinSecurityAdapter.setAppLockStatus(true);
					Toast.makeText(MobileCare.app, R.string.msg_app_locked, Toast.LENGTH_LONG).show();
					if (MCController.getInstance().getAutoLoginStatus()) {
						finish();
						MCLockApp.actionMCLockApp(MCMyMeetingsScreen.this, true);
					} else {
						MCLockApp.actionMCLockApp(MCMyMeetingsScreen.this, false);
					}
				}
			}
		}

        // When a call is active and not already marked as in the background,
        // AudioCallScreenFragment.putCallInBackground is invoked with false before the layout is
        // built.
        if (MCController.getInstance().isCallMode()) {
            if (!MCController.getInstance().isCallInBackground()) {
                AudioCallScreenFragment.putCallInBackground(MobileCare.app, false);
			}
		}
		// Window features must be requested before setContentView, because Android throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.meetings_dashboard_container);

		prepareMenu();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		meetingDashboard = new MeetingsDashboardFragment();

		ft.replace(R.id.frag_meetings_dashboard, meetingDashboard);
		ft.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MENU_SELECTED_ITEM is a static shared by the menu screens (MCOnCall sets it to 6), so it
		// is reset to 13 on every resume to keep this screen's entry highlighted after returning
		// from another screen.
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 13;
	}

	/*********************** FOR MENUS **********************/
	/**
	 * Prepare menu options and add library to display sliding menu
	 */
	private void prepareMenu() {
		/* set home and call menu item selection listener */
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 13;
		setOnHomeMenuItemClickListener(this);
		SlidingMenu sm = getSlidingMenu();
		/* enable left and right menu */
		if (MCUtil.isLoginAsDoctor()) {
			// Only doctor logins get the right-hand meetings menu; other users get the left home
			// menu alone.
			sm.setMode(SlidingMenu.LEFT_RIGHT);
		} else {
			sm.setMode(SlidingMenu.LEFT);
		}

		// Full-screen touch mode lets a swipe anywhere on the content open the menus.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// set the size of the exposed portion of the menu when open
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// display home info layout
		sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				// Opening the left menu first hides the keyboard tied to the dashboard's search
				// box, then rebuilds and shows the home menu.
				MCUtil.hideKeyboard(MCMyMeetingsScreen.this, meetingDashboard.getSearchBox());
				displayHomeMenu();
			}
		});
		sm.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {

				displayMeetingsOptions();
			}
		});

		/* load secondary menu for docs only */
		if (MCUtil.isLoginAsDoctor()) {
			// The options fragment goes into the secondary frame and reports choices back through
			// onMeetingsMenuSelected; commitAllowingStateLoss avoids an exception if the activity
			// state was already saved.
			mMeetingOption = new MCMeetingsMenu();
			sm.setSecondaryMenu(R.layout.menu_frame_two);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame_two, mMeetingOption)
					.commitAllowingStateLoss();
			mMeetingOption.setMeetingsOptionSetListener(this);
		}

	}

	/**
	 * Display the left home menu with status section and menu items.
	 */
	private void displayHomeMenu() {
		setUpHomeMenu();
		showMenu();
	}

	/**
	 * Display the right menu with status options to set.
	 */
	private void displayMeetingsOptions() {
		showSecondaryMenu();
	}

	@Override
	public void onHomeMenuItemClick(final int menuItemId) {

		/* open the selected screen after the drawer has closed */
		mDrawerHandler.removeCallbacksAndMessages(null);
		// Earlier pending launches are cleared first, so quick repeated taps open only the last
		// chosen screen. The launch waits MCUtil.DRAWER_DELAY while toggle() below closes the
		// drawer.
		mDrawerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Each id maps to a static launcher of its target screen; picking My Meetings only
				// closes the drawer, since this screen is already shown.
				if (menuItemId == R.id.menu_item_home) {
					MCHomeScreen.actionMCHomeScreen(
							MCMyMeetingsScreen.this, getClass().getName(), false);
				} else if (menuItemId == R.id.menu_item_contacts) {
					MCAllContact.actionMCAllContact(
							MCMyMeetingsScreen.this, getClass().getName(),
							0);
				} else if (menuItemId == R.id.menu_item_ph_book_contacts) {

					MCAnyDocContact.actionMCAnyDocContact(
							MCMyMeetingsScreen.this, getClass().getName(),
							6);
				} else if (menuItemId == R.id.menu_item_messages) {

					MCPagerListScreen.actionMCMessage(
							MCMyMeetingsScreen.this, getClass().getName());
				} else if (menuItemId == R.id.menu_item_chat) {

					MCChatHomeScreen.actionMCChat(
							MCMyMeetingsScreen.this, getClass().getName());
				} else if (menuItemId == R.id.menu_item_phone) {

					MCCallDialScreen.actionMCCallDialScreen(
							MCMyMeetingsScreen.this, getClass().getName());
				} else if (menuItemId == R.id.menu_item_call_logs) {

					MCCallLogScreen
							.actionMCCallLog(MCMyMeetingsScreen.this, getClass().getName());

				} else if (menuItemId == R.id.menu_item_my_meetings) {

				} else if (menuItemId == R.id.menu_item_oncall) {

					MCOnCall.actionOnCall(MCMyMeetingsScreen.this, getClass().getName());
				} else if (menuItemId == R.id.menu_item_patients) {

					MCPatientListScreen.actionPatientList(
							MCMyMeetingsScreen.this, getClass().getName());
				}

				else if (menuItemId == R.id.menu_item_video_visit) {
					// App user information
					String role = MobileCare.getAppUser().getRole();

					// The role is compared ignoring case, so "tcc staff" also opens MCVideoVisit;
					// a null role or any other value opens MCVideoVisitDr.
					if (role != null && role.equalsIgnoreCase("TCC STAFF")) {
						MCVideoVisit.actionVideoVisit(MCMyMeetingsScreen.this, getClass()
                                .getName());
					} else {
						MCVideoVisitDr.actionMCVideoVisitDr(MCMyMeetingsScreen.this,
								getClass().getName());
					}
				} else if (menuItemId == R.id.menu_item_alerts) {
					MCAlertListScreen.actionMCAlert(MCMyMeetingsScreen.this, getClass()
                            .getName());

				} else if (menuItemId == R.id.menu_item_personal_reach) {
					MCPersonalReach.actionMCPersonalReach(
							MCMyMeetingsScreen.this, getClass().getName());
				} else if (menuItemId == R.id.menu_item_settings) {
					MCSettings
							.actionSettings(MCMyMeetingsScreen.this, getClass().getName());
				} else if (menuItemId == R.id.menu_item_logout) {
					MCUtil.logOut(MCMyMeetingsScreen.this);
				} else if (menuItemId == R.id.menu_item_staff_assignment) {
					MCStaffAssignment
							.actionMCStaffAssignment(MCMyMeetingsScreen.this);
				} else if (menuItemId == R.id.menu_item_workflow) {
					PatientListWithWorkFlowActivity.openActivity(MCMyMeetingsScreen.this);
				}
			}
		}, MCUtil.DRAWER_DELAY);
		toggle();

	}

	@Override
	public void onDateSelected(Calendar cal) {
		// refresh meeting data with the current date
		Fragment f = getSupportFragmentManager().findFragmentById(
				R.id.frag_meetings_dashboard);
		// The dashboard is looked up in its container rather than taken from the field, and is
		// refreshed only if it really is a MeetingsDashboardFragment; the chosen day is passed as
		// epoch milliseconds.
		if (f instanceof MeetingsDashboardFragment) {
			meetingDashboard = (MeetingsDashboardFragment) f;
			meetingDashboard.refreshList(cal.getTimeInMillis());
		}
		// The dialog is dismissed only when it exists and is visible, so a date delivered without
		// an open calendar only refreshes the list.
		if (meetingCalenderFragment != null && meetingCalenderFragment.isVisible()) {
			meetingCalenderFragment.dismiss();
		}

	}

	@Override
	public void showCalender(int year) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// A fresh dialog is made on each call and kept in the field so onDateSelected can dismiss
		// it.
		meetingCalenderFragment = new MeetingsCalenderFragment();
		Bundle bundle = new Bundle();
		Calendar calendar = Calendar.getInstance();

		// The arguments open the calendar at the device's current month and year.
		bundle.putInt("width", -1);
		bundle.putInt("month", calendar.get(Calendar.MONTH) + 1); // calender
		// class
		// returns
		// 0 for
		// jan
		bundle.putInt("year", calendar.get(Calendar.YEAR));
		meetingCalenderFragment.setArguments(bundle);

		// Shown as a dialog under the tag "tag" through the activity's fragment manager.
		meetingCalenderFragment.show(fragmentManager, "tag");

	}

	/**
	 * Handles clicks on the header controls.
	 * 
	 * @param ctrlId
	 *            id of the clicked control
	 */
	@Override
	public void headerButtonClickListener(int ctrlId) {

		// The header's home control opens the left home menu and the cancel action opens the right
		// meetings menu; other ids are ignored.
		if (ctrlId == android.R.id.home) {
			displayHomeMenu();
		} else if (ctrlId == R.id.action_cancel) {
			displayMeetingsOptions();
		}

	}

	@Override
	public void onMeetingsMenuSelected(int position) {
		// The open menu is closed first, then the chosen list position is passed to the dashboard
		// set in onCreate.
		toggle();
		meetingDashboard.selectMeetingsOptions(position);
	}

	/*********************** FOR MENUS TILL HERE **********************/

}
