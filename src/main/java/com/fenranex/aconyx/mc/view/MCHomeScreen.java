package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.AudioCallScreenFragment;
import com.fenranex.aconyx.mc.view.fragments.HomeScreenFragment;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.tablet.MCTHomeScreenContainer;
import com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MCHomeScreen extends BaseLeftMenuAppCompatActivity implements
		View.OnClickListener, OnHomeMenuItemClickListener,
		HomeScreenFragment.OnHeaderButtonClickListener {

	private HomeScreenFragment homeScreenFragment;
	private final Handler mDrawerHandler = new Handler();

	public MCHomeScreen() {
		super(R.menu.menu_home);
	}

	/**
	 * Start MCHomeScreen activity
	 * 
	 * @param context
	 */
	public static void actionMCHomeScreen(Context context, String className,
			boolean isLastLogin) {

		// className is never read; only the login flag is passed on, and the target screen depends
		// on whether the device is a tablet.
		Intent intent = new Intent();
		intent.putExtra("last_login", isLastLogin);
		if (MobileCare.sIsTablet) {
			intent.setClass(context, MCTHomeScreenContainer.class);
		} else {
			intent.setClass(context, MCHomeScreen.class);
		}
		context.startActivity(intent);
	}

	/**
	 * Start MCHomeScreen activity
	 * 
	 * @param context
	 */
	public static void actionMCHomeScreen(Context context, String className,
			boolean isLastLogin, boolean isAutoLogin) {

		// Same as the three-argument overload, but it also passes auto_login, which
		// extractDataFromBundle reads and hands to HomeScreenFragment.
		Intent intent = new Intent();
		intent.putExtra("last_login", isLastLogin);
		intent.putExtra("auto_login", isAutoLogin);
		if (MobileCare.sIsTablet) {
			intent.setClass(context, MCTHomeScreenContainer.class);
		} else {
			intent.setClass(context, MCHomeScreen.class);
		}
		context.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Back goes to the device home screen rather than finishing this activity, so the home
		// screen stays under the app's later screens.
		MCUtil.launchDeviceHomeScreen(this);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// check applock enabled or not
		if (MobileCare.getAppMode() == MobileCare.APP_MODE_MC) {

			// Applies only in app mode 0. With auto-login off but an auto-login status set, it
			// finishes and returns to authentication before any layout is built.
			if (MCController.getInstance().isAppLocked()
					|| MCController.getInstance().getAutoLoginStatus()) {
				if (!MCController.getInstance().isAutoLoginEnable()
						&& MCController.getInstance().getAutoLoginStatus()) {
					finish();
					MCAuthenticate.actionMCAuthenticate(this, getClass()
							.getName());
					return;
				} else if (MCController.getInstance().isApplockEnabled()) {
					PINSecurityAdapter.getInstance(MobileCare.app)
							.setAppLockStatus(true);
					Toast.makeText(MobileCare.app, R.string.msg_app_locked,
							Toast.LENGTH_LONG).show();
					// With auto-login status set, this screen is finished under the lock screen;
					// otherwise it stays behind MCLockApp and is shown again once unlocked.
					if (MCController.getInstance().getAutoLoginStatus()) {
						finish();
						MCLockApp.actionMCLockApp(this, true);
					} else {
						MCLockApp.actionMCLockApp(this, false);
					}
				}
			}

		}

		// Check call mode
		if (MCController.getInstance().isCallMode()
				&& !MCController.getInstance().isCallInBackground()) {
			// An active call that is not yet in the background is moved there, so the home layout
			// can take the screen.
			AudioCallScreenFragment.putCallInBackground(MobileCare.app, false);
		}

		// Mobile Care header
		setContentView(R.layout.home_screen_container);

		// The sliding menu is set up after setContentView and before the fragment is added, since
		// header clicks can reach displayHomeMenu right away.
		prepareMenu();

		// Extract data from intent
		final Bundle data = extractDataFromBundle(getIntent());
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		// Set bundle to fragment
		homeScreenFragment = new HomeScreenFragment();
		// Missing intent extras arrive in the fragment as false, never as absent keys.
		homeScreenFragment.setArguments(data);

		// Add MCHomepage fragment
		transaction.replace(R.id.frag_home_screen, homeScreenFragment);

		// Perform commit
		transaction.commit();
	}

	/**
	 * Extract data from intent
	 * 
	 * @param intent
	 * @return bundle holding the login flags
	 */
	private Bundle extractDataFromBundle(Intent intent) {
		final Bundle data = new Bundle();
		data.putBoolean("last_login",
				intent.getBooleanExtra("last_login", false));
		data.putBoolean("auto_login",
				intent.getBooleanExtra("auto_login", false));
		return data;
	}

	// ActionBar onClick
	@Override
	public void onClick(View view) {

		MCUtil.performClickVibrate();

		switch (view.getId()) {
		case R.id.status_layout:
			// The menu is toggled before the status popup opens, so the popup is not shown under
			// an open drawer.
			toggle();
			if (null != homeScreenFragment) {
				homeScreenFragment.showStatusChangePopup();
			}
			break;
		case R.id.title_left_view:
			displayHomeMenu();
			break;

		case R.id.title_right_view:
			MCUtil.logOut(MCHomeScreen.this);
			break;
		}
	}

	// -----------------------------
	// HOME MENU SPECIFIC FUNCTIONS
	// -----------------------------

	/**
	 * Prepare home menu
	 */
	@SuppressWarnings("deprecation")
	private void prepareMenu() {

		// Set Current menu selected item
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 1;

		// Set home menu click listener
		setOnHomeMenuItemClickListener(this);

		// Configure the SlidingMenu
		final SlidingMenu menu = getSlidingMenu();
		// Menu position 1 is marked selected before the adapter draws, so the home item is
		// highlighted.
		menu.setMode(SlidingMenu.LEFT);
		// User should be able to scroll the menu on the home screen
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		// Slidingmenu width
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);

		// Set On slidingmenu open listener
		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				// Display home menu on menu open
				displayHomeMenu();
			}
		});
	}

	@Override
	public void onHomeMenuItemClick(final int menuItemId) {

		// Remove previously scheduled callbacks, if any
		mDrawerHandler.removeCallbacksAndMessages(null);
		// Hide drawer first and then perform the click
		// Post Delayed the action to be performed
		mDrawerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Perform navigation operation
				if (null != homeScreenFragment) {
					// Runs after DRAWER_DELAY so the drawer close started by toggle() below can
					// finish before the fragment changes content.
					homeScreenFragment.onHomeMenuItemClick(menuItemId);
				}
			}
		}, MCUtil.DRAWER_DELAY);

		toggle();
	}

	/**
	 * Update selected item in menu
	 */
	private void updateHomeMenu() {
		// homeMenuListView is null until the menu has been set up, so this does nothing before the
		// first displayHomeMenu call.
		if (null != homeMenuListView) {
			((MCHomeMenuAdapter) homeMenuListView.getAdapter())
					.notifyDataSetChanged();
		}
	}

	/**
	 * Display home menu
	 * 
	 * This function is used especially when menu items are hidden/shown at
	 * runtime
	 */
	private void displayHomeMenu() {
		// Setup menu
		setUpHomeMenu();

		// Update home menu list
		updateHomeMenu();

		// Show home menu
		showMenu();

	}

	@Override
	public void onHeaderButtonClikListener(final int id) {
		switch (id) {
		case R.id.ic_tablet_header_left:
			// Display home menu
			displayHomeMenu();
			break;
		}
	}
}
