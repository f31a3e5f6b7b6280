/*
 * Runs the tablet home screen: a fixed left menu of navigation entries, a sliding home menu
 * supplied by the base class, and a HomeScreenFragment that fills the main area. onCreate first
 * checks the lock and auto-login state, which can finish this activity and open the authenticate
 * or lock screen. It then builds the left menu from the current app user and attaches the fragment
 * with the login flags from the launching intent. While the activity is resumed, a
 * LeftMenuRefreshListener is registered with the MCController singleton so notifications rebuild
 * the left menu on the UI thread. Opening the sliding menu hides the left menu and closing it
 * shows it again, so only one is visible at a time.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCViewListener;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCAlertListScreen;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCAnyDocContact;
import com.fenranex.aconyx.mc.view.MCAuthenticate;
import com.fenranex.aconyx.mc.view.MCCallDialScreen;
import com.fenranex.aconyx.mc.view.MCChatHomeScreen;
import com.fenranex.aconyx.mc.view.MCLockApp;
import com.fenranex.aconyx.mc.view.MCMyMeetingsScreen;
import com.fenranex.aconyx.mc.view.MCOnCall;
import com.fenranex.aconyx.mc.view.MCPagerListScreen;
import com.fenranex.aconyx.mc.view.MCPatientListScreen;
import com.fenranex.aconyx.mc.view.MCPersonalReach;
import com.fenranex.aconyx.mc.view.MCSettings;
import com.fenranex.aconyx.mc.view.MCStaffAssignment;
import com.fenranex.aconyx.mc.view.MCVideoVisit;
import com.fenranex.aconyx.mc.view.MCVideoVisitDr;
import com.fenranex.aconyx.mc.view.fragments.AudioCallScreenFragment;
import com.fenranex.aconyx.mc.view.fragments.HomeScreenFragment;
import com.fenranex.aconyx.mc.view.fragments.UserAccountFragment;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.MCLeftMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.menu.OnStatusChangeListener;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;

/**
 * Tablet home screen container activity. It hosts the home screen fragment,
 * the left side menu and the sliding home menu.
 */
public class MCTHomeScreenContainer extends BaseLeftMenuAppCompatActivity implements
		HomeScreenFragment.OnHeaderButtonClickListener, View.OnClickListener,
		OnHomeMenuItemClickListener, OnStatusChangeListener,
		UserAccountFragment.OnProfilePicUpdateListener {

	/**
	 * Created in onCreate; callbacks null-check it so a click that arrives before the fragment
	 * exists is ignored.
	 */
	private HomeScreenFragment homeScreenFragment;
	/**
	 * List View objects which will display all the menu items of the left side
	 * menu
	 */
	private ListView mLeftMenuListView;
	/**
	 * Adapter class to populate all the menu item for left side menu
	 */
	private MCLeftMenuAdapter mLeftMenuAdapter;
	/**
	 * ImageView object to display various status of the user
	 * Available,Busy,Away,OnCall
	 */
	private ImageView mLeftMenuStatusIcon, mLeftMenuOnCallIcon;
	/**
	 * ImageView object which is used to display user avatar
	 */
	private ImageView mLeftMenuProfIcon;
	/**
	 * UserProfile object
	 */
	private UserProfile userProfile;
	/**
	 * Created lazily on the first onResume and reused, so the same instance is registered on every
	 * resume.
	 */
	private LeftMenuRefreshListener mNotificationListener;
	/**
	 * Hidden while the sliding menu is open and shown again when it closes.
	 */
	private RelativeLayout mLeftMenu;


	public MCTHomeScreenContainer() {
		super(R.menu.menu_home);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// check if the app is locked or was logged in automatically
		if (MobileCare.getAppMode() == MobileCare.APP_MODE_MC
				&& (MCController.getInstance().isAppLocked() || MCController
						.getInstance().getAutoLoginStatus())) {
			/*
			 * Logged in automatically but auto login is no longer enabled:
			 * authenticate again.
			 */
			if (!MCController.getInstance().isAutoLoginEnable()
					&& MCController.getInstance().getAutoLoginStatus()) {
				// finish() runs before MCAuthenticate opens, so the home screen is not left
				// underneath it, and the return skips every view setup below.
				finish();
				MCAuthenticate.actionMCAuthenticate(MCTHomeScreenContainer.this,
						getClass().getName());
				return;
			} else if (MCController.getInstance().isApplockEnabled()) {
				/*
				 * Check if pin security to be applied over MC
				 */
				PINSecurityAdapter.getInstance(MobileCare.app)
						.setAppLockStatus(true);
				// Uses the application context, so the toast is not tied to this activity's
				// lifetime.
				Toast.makeText(MobileCare.app, R.string.msg_app_locked,
						Toast.LENGTH_LONG).show();
				// With auto-login this activity is finished before the lock screen opens.
				// Otherwise it stays alive under the lock screen, and onCreate carries on to build
				// the home UI.
				if (MCController.getInstance().getAutoLoginStatus()) {
					finish();
					MCLockApp.actionMCLockApp(MCTHomeScreenContainer.this, true);
				} else {
					MCLockApp.actionMCLockApp(MCTHomeScreenContainer.this, false);
				}
			}
		}
		// An active call that is still in the foreground is moved to the background before the
		// home UI is built.
		if (MCController.getInstance().isCallMode()
				&& !MCController.getInstance().isCallInBackground()) {
			AudioCallScreenFragment.putCallInBackground(MobileCare.app, false);
		}

		// The view lookups must follow setContentView, and they must come before prepareLeftMenu,
		// which uses these fields.
		setContentView(R.layout.home_screen_container);
		mLeftMenu = (RelativeLayout) findViewById(R.id.mc_left_menu_layout);
		mLeftMenuOnCallIcon = (ImageView) findViewById(R.id.img_user_oncall_status);
		mLeftMenuStatusIcon = (ImageView) findViewById(R.id.img_user_status);
		mLeftMenuProfIcon = (ImageView) findViewById(R.id.ic_tablet_left_icon);
		mLeftMenuListView = (ListView) findViewById(R.id.ic_tablet_left_menu_list);
		// Built before the fragment exists so it can be passed in as the fragment's arguments.
		Bundle bundle = extractDataFromBundle(getIntent());
		// false resets the selected home menu item to 1.
		prepareLeftMenu(false);
		prepareMenu();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		homeScreenFragment = new HomeScreenFragment();
		homeScreenFragment.setArguments(bundle);
		// replace swaps out any fragment already in the container, such as one restored from
		// savedInstanceState, so only the new home fragment is shown.
		fragmentTransaction.replace(R.id.frag_home_screen, homeScreenFragment);
		fragmentTransaction.commit();

	}

	/**
	 * On Backpress application will be send to background
	 */
	@Override
	public void onBackPressed() {
		// super is not called, so Back never finishes this activity; MCUtil.launchDeviceHomeScreen
		// handles it instead.
		MCUtil.launchDeviceHomeScreen(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The notification listener is registered only while resumed, and onPause removes it.
		if (mNotificationListener == null) {
			mNotificationListener = new LeftMenuRefreshListener();
		}
		MCController.getInstance()
				.setNotificationListener(mNotificationListener);
		// Clear the test data directory.
		File file = new File(MobileCare.app.getExternalFilesDir(null)
				.getAbsolutePath(), MCConstants.TEST_DATA_PATH);
		// Clears the TEST_DATA_PATH folder under the app's external files directory on every
		// resume.
		MCUtil.clearFileDirectory(file);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops menu-refresh notifications while the activity is not in the foreground.
		MCController.getInstance().removeNotificationListener();
	}

	/**
	 * Method to extract the login flags from the launching intent
	 * 
	 * @param intent
	 *            launching intent
	 * @return Bundle to populate in corresponding home screen fragment
	 */
	private Bundle extractDataFromBundle(Intent intent) {
		// Missing extras default to false, so the bundle always holds both keys.
		Bundle bundle = new Bundle();
		boolean isFromLogin = intent.getBooleanExtra(
				"last_login", false);
		boolean isAutologin = intent.getBooleanExtra(
				"auto_login", false);
		bundle.putBoolean("last_login", isFromLogin);
		bundle.putBoolean("auto_login", isAutologin);
		return bundle;
	}

	/**
	 * Method to set the status of the user on the left side menu.
	 * 
	 * @param userProfile
	 *            user whose status is shown
	 */
	private void setStatus(UserProfile userProfile) {
		// On-call visibility comes from the userProfile field, while the status text comes from
		// the parameter; every caller here passes that same field.
		if (this.userProfile.isOnCall()) {
			mLeftMenuOnCallIcon.setVisibility(View.VISIBLE);
		} else {
			mLeftMenuOnCallIcon.setVisibility(View.GONE);
		}
		// The match is case-sensitive, so any value other than the exact strings "Available",
		// "Busy" or "Away" gets the away icon.
		if (userProfile.getCurrentMCStatus().equals("Available")) {
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_available);
		} else if (userProfile.getCurrentMCStatus().equals(
				"Busy")) {
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_busy);
		} else if (userProfile.getCurrentMCStatus().equals(
				"Away")) {
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
		} else {
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
		}
		// Telemedicine overrides whatever icon was chosen above. For example, "Busy" with
		// telemedicine on shows the telemed icon.
		if (userProfile.isTeleMedicineStatus()) {
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_telemed);
		}
	}

	/**
	 * Method to prepare left side menu
	 * 
	 * @param isOnStatusChanged
	 */
	private void prepareLeftMenu(boolean isOnStatusChanged) {
		// When called after a status change, the current home menu selection is kept; otherwise it
		// is reset to item 1.
		if (!isOnStatusChanged) {
			MCHomeMenuAdapter.MENU_SELECTED_ITEM = 1;
		}
		// The app user is re-read on each call, so status changes are picked up. If it is null,
		// the status and avatar are left as they were, but the list is still rebuilt.
		userProfile = MobileCare.getAppUser();
		if (userProfile != null) {
			setStatus(userProfile);
			setUserAvatar();
		}
		// A new adapter and click listener are attached on every call, so each rebuild reflects
		// the current MCUtil.getLeftMenuListItem() result.
		mLeftMenuAdapter = new MCLeftMenuAdapter(this,
				MCUtil.getLeftMenuListItem());
		mLeftMenuListView.setAdapter(mLeftMenuAdapter);
		mLeftMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every tap vibrates, including home and call logs, which do nothing else.
				MCUtil.performClickVibrate();
				MCHomeMenuAdapter.MCMenuItem menuItem = (MCHomeMenuAdapter.MCMenuItem) mLeftMenuAdapter
						.getItem(position);
				int menuId = menuItem.id;
				// Home and call logs do nothing, and any id not listed here is ignored.
				if (menuId == R.id.menu_item_home) {
					// already on the home screen
				} else if (menuId == R.id.menu_item_contacts) {
					MCAllContact.actionMCAllContact(
							MCTHomeScreenContainer.this,
							getClass().getName(),
							0);
				} else if (menuId == R.id.menu_item_ph_book_contacts) {
					MCAnyDocContact.actionMCAnyDocContact(
							MCTHomeScreenContainer.this,
							getClass().getName(),
							6);
				} else if (menuId == R.id.menu_item_messages) {
					MCPagerListScreen.actionMCMessage(
							MCTHomeScreenContainer.this,
							getClass().getName());
				} else if (menuId == R.id.menu_item_chat) {
					MCChatHomeScreen.actionMCChat(MCTHomeScreenContainer.this,
							getClass().getName());
				} else if (menuId == R.id.menu_item_phone) {
					MCCallDialScreen.actionMCCallDialScreen(
							MCTHomeScreenContainer.this,
							getClass().getName());
				} else if (menuId == R.id.menu_item_call_logs) {
					// no action for call logs
				} else if (menuId == R.id.menu_item_my_meetings) {
					MCMyMeetingsScreen
							.actionMyMeetings(MCTHomeScreenContainer.this);
				} else if (menuId == R.id.menu_item_oncall) {
					MCOnCall.actionOnCall(MCTHomeScreenContainer.this,
							getClass().getName());
				} else if (menuId == R.id.menu_item_patients) {
					MCPatientListScreen.actionPatientList(
							MCTHomeScreenContainer.this,
							getClass().getName());
				} else if (menuId == R.id.menu_item_video_visit) {
					// The role match is case-insensitive. Any other role, including a null one,
					// opens the doctor video visit screen.
					String role = MobileCare.getAppUser().getRole();
					if (role != null
							&& role.equalsIgnoreCase("TCC STAFF")) {
						MCVideoVisit.actionVideoVisit(
								MCTHomeScreenContainer.this,
								getClass()
										.getName());

					} else {
						MCVideoVisitDr.actionMCVideoVisitDr(
								MCTHomeScreenContainer.this,
								getClass()
										.getName());
					}
				} else if (menuId == R.id.menu_item_alerts) {
					MCAlertListScreen.actionMCAlert(
							MCTHomeScreenContainer.this,
							getClass().getName());
				} else if (menuId == R.id.menu_item_personal_reach) {
					MCPersonalReach.actionMCPersonalReach(
							MCTHomeScreenContainer.this,
							getClass().getName());
				} else if (menuId == R.id.menu_item_settings) {
					MCSettings.actionSettings(MCTHomeScreenContainer.this,
							getClass().getName());
				} else if (menuId == R.id.menu_item_logout) {
					MCUtil.logOut(MCTHomeScreenContainer.this);
				} else if (menuId == R.id.menu_item_staff_assignment) {
					MCStaffAssignment
							.actionMCStaffAssignment(MCTHomeScreenContainer.this);
				} else if (menuId == R.id.menu_item_workflow) {
					PatientListWithWorkFlowActivity
							.openActivity(MCTHomeScreenContainer.this);
				}

			}
		});
	}

	/**
	 * Method to set user avatar
	 */
	private void setUserAvatar() {
		// The formatted name is needed in both branches: it is drawn directly when there is no
		// avatar file, and it is passed to the downloader as a fallback otherwise.
		String initial = MCUtil.formatName(userProfile.getTitle(),
				userProfile.getFirstName(), userProfile.getLastName());
		// An empty avatar file name means there is no picture, so a reversed text drawable of the
		// name is shown.
		if (userProfile.getAvtarFileName().equalsIgnoreCase("")) {
			mLeftMenuProfIcon.setImageDrawable(MCUtil
					.getReversedTextDrawable(MCTHomeScreenContainer.this,
							initial));
		} else {
			UserAvtarDownloader userAvtarDownloader = UserAvtarDownloader
					.getInstance();
			// The placeholder is set on the shared downloader instance before the fetch, so it
			// also applies to later fetches through that instance.
			userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(
					MobileCare.app.getResources(), R.drawable.avatar));
			userAvtarDownloader.fetchUserAvtarFromCacheOrDB(
					userProfile.getUserId(), mLeftMenuProfIcon, initial, true);
		}
	}

	/*********************************************************************************************
	 * Home Menu
	 *********************************************************************************************/
	private void prepareMenu() {
		// Selects home menu item 1 again, matching the reset done in prepareLeftMenu(false).
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 1;
		setOnHomeMenuItemClickListener(this);
		// The sliding menu opens from the left, can be dragged from anywhere on screen, and its
		// width comes from slidingmenu_offset.
		SlidingMenu slidingMenu = getSlidingMenu();
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setBehindWidthRes(R.dimen.slidingmenu_offset);
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				// The keyboard is hidden using the left menu's window before the home menu is
				// rebuilt and shown, and then the fixed left menu is hidden.
				MCUtil.hideKeyboard(MCTHomeScreenContainer.this, mLeftMenu);
				displayHomeMenu();
				mLeftMenu.setVisibility(View.GONE);
			}
		});
		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				// The status icon is refreshed from the cached profile without re-reading the app
				// user, so any status change made from the sliding menu shows up here.
				mLeftMenu.setVisibility(View.VISIBLE);
				if (MCTHomeScreenContainer.this.userProfile != null) {
					MCTHomeScreenContainer.this.setStatus(MCTHomeScreenContainer.this.userProfile);
				}
			}
		});
	}

	/**
	 * Refresh the items in the home menu
	 */
	private void updateHomeMenu() {
		// homeMenuListView comes from the base class and is null until the home menu is set up; in
		// that case nothing is refreshed.
		if (homeMenuListView != null) {
			((MCHomeMenuAdapter) homeMenuListView.getAdapter())
					.notifyDataSetChanged();
		}
	}

	/**
	 * Create, update and display the home menu list
	 */
	private void displayHomeMenu() {
		// The list is set up first so that notifyDataSetChanged and showMenu act on a populated
		// adapter.
		setUpHomeMenu();
		updateHomeMenu();
		showMenu();
	}

	/**
	 * Home menu click listener which closes the menu and passes the selected
	 * item to the home screen fragment
	 */
	@Override
	public void onHomeMenuItemClick(int menuId) {
		// Clicks come from the open sliding menu, so toggle() closes it before the fragment
		// handles the id.
		toggle();
		if (homeScreenFragment != null) {
			homeScreenFragment.onHomeMenuItemClick(menuId);
		}
	}

	/**
	 * Onclick listener for the status control. Opens the status change popup
	 * of the home screen fragment.
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		MCUtil.performClickVibrate();
		// Only the status control is handled; any other view just vibrates.
		if (v.getId() == R.id.status_layout) {
			toggle();
			if (homeScreenFragment != null) {
				homeScreenFragment.showStatusChangePopup();
			}
		}
	}

	/*********************************************************************************************
	 * End: Home Menu
	 *********************************************************************************************/

	@Override
	public void onHeaderButtonClikListener(int viewId) {
		// Only the left header button opens the home menu; other header ids are ignored.
		if (viewId == R.id.ic_tablet_header_left) {
			displayHomeMenu();
		}
	}

	@Override
	public void onStatusChange(boolean isOnStatusChanged) {
		// The fragment reports status changes with true, so the left menu is rebuilt without
		// resetting the home menu selection.
		prepareLeftMenu(isOnStatusChanged);
	}

	@Override
	public void onProfilePicUpdateListener() {
		// Redraws only the avatar; the status icon stays as it is.
		setUserAvatar();
	}

	/**
	 * Notification: Listener for updating LeftMenu
	 */

	public class LeftMenuRefreshListener extends MCViewListener {

		/**
		 * Called through MCController while this listener is registered, between onResume and
		 * onPause.
		 */
		@Override
		public void updateMenu() {
			// runOnUiThread runs the block at once when already on the UI thread and posts it
			// otherwise, which keeps view and adapter changes on the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// false resets the home menu selection to item 1 on every notification-driven
					// rebuild.
					MCTHomeScreenContainer.this.prepareLeftMenu(false);
				}
			});
		}

	}
}
