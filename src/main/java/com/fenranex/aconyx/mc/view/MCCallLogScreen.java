/*
 * Shows the call log of incoming and outgoing calls, hosted in CallLogScreenFragment, next to a
 * left sliding home menu. onCreate sets the layout and configures the menu. It may then start the
 * lock screen, and finally installs the fragment. A home-menu click closes the menu right away and
 * reaches the fragment only after MCUtil.DRAWER_DELAY. The fragment calls back to refresh the menu
 * adapter or to open the menu from its header button. Back always leads to the home screen rather
 * than finishing normally.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.CallLogScreenFragment;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 
 *         Activity that helps to show call log of incoming & outgoing calls in
 *         a list.
 */
public class MCCallLogScreen extends BaseLeftMenuAppCompatActivity implements OnHomeMenuItemClickListener,
		CallLogScreenFragment.OnHomeMenuUpdateListener,CallLogScreenFragment.OnHeaderButtonClik
{
	
	/**
	 * The class is set explicitly, so this launch needs no intent filter, and the screenTtile
	 * argument goes into no extra.
	 */
	public static void actionMCCallLog(Context context, String screenTtile)
	{
		Intent intent = new Intent();
		intent.setClass(context, MCCallLogScreen.class);
		context.startActivity(intent);
	}

	// Variables for Sliding menu
	private SlidingMenu homeMenu;

	/**
	 * Every menu click posts to this one handler, so clearing it before each post means that
	 * within DRAWER_DELAY only the last click reaches the fragment.
	 */
	private final Handler mDrawerHandler = new Handler();

	@Override
	public void onBackPressed() {
		// super is not called, so back never simply closes this screen; it always routes to the
		// home screen.
		MCUtil.showHomeScreen(MCCallLogScreen.this, getClass().getName());
	}
	
	private CallLogScreenFragment callLogFragment;

	
	/**
	 * Constructor for menu {@link R.menu#menu_home}.
	 */
	public MCCallLogScreen()
	{
		// Passes the home menu resource to the base class, which builds the left menu from it.
		super(R.menu.menu_home);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_log_container);

		// Prepare sliding menu here, requires views initialization
		prepareMenu();

		//Triggered from the Notification
		Intent intent = getIntent();
		// Defaults to false both when the extra is missing and when it is present but not a
		// boolean.
		boolean isFromNotification = false;
		if (intent.hasExtra("IS_FROM_NOTIFICATION")) {
			isFromNotification = intent.getBooleanExtra("IS_FROM_NOTIFICATION", false);
		}

		boolean appRestart = MCController.getInstance().getAutoLoginStatus();
		// The lock screen starts only in MC mode with app lock enabled, when the app is already
		// locked or this is an auto-login restart. For example, locked=false, restart=true,
		// enabled=true starts it; enabled=false never does.
		if(MobileCare.getAppMode() == MobileCare.APP_MODE_MC && (MCController.getInstance().isAppLocked() ||
				appRestart) && MCController.getInstance().isApplockEnabled()) {
			PINSecurityAdapter.getInstance(MobileCare.app).setAppLockStatus(true);
			Toast.makeText(MobileCare.app, R.string.msg_app_locked, Toast.LENGTH_LONG).show();
			MCLockApp.actionMCLockApp(MCCallLogScreen.this, appRestart, isFromNotification);
		}

		// The fragment is committed even after the lock screen has been started, so the list is in
		// place once the lock screen returns.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();			
		callLogFragment = new CallLogScreenFragment();
		fragmentTransaction.replace(R.id.frag_call_log_list, callLogFragment);
		fragmentTransaction.commit();
	}
	
	 
	@Override
	public void onHeaderButtonClikListener(int buttonId) {
		// Only the left tablet header button opens the menu; any other button id is ignored.
		if ( R.id.ic_tablet_header_left == buttonId ) {
			displayHomeMenu();
		}
	}

	/**
	 * Prepares the SlidingMenu and configures it.
	 */
	private void prepareMenu()
	{
		// Mark the call log entry as selected in the home menu
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 12;
		// Registers this activity, so the menu delivers item clicks to onHomeMenuItemClick below.
		setOnHomeMenuItemClickListener(this);

		// configure the SlidingMenu
		homeMenu = getSlidingMenu();
		// The menu slides in from the left, can be swiped open from anywhere on the screen, and
		// leaves a visible strip whose width comes from slidingmenu_offset.
		homeMenu.setMode(SlidingMenu.LEFT);
		homeMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		homeMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		homeMenu.setOnOpenListener(new SlidingMenu.OnOpenListener()
		{
			@Override
			public void onOpen()
			{
				// Hides the soft keyboard before the menu content is set up and shown.
				MCUtil.hideKeyboard(MCCallLogScreen.this, homeMenu);
				
				displayHomeMenu();
			}
		});
	}
	
	@Override
	public void onHomeMenuItemClick(final int menuItemId)
	{
		// Passing null removes every pending runnable and message, which cancels any earlier click
		// still waiting.
		mDrawerHandler.removeCallbacksAndMessages(null);
		mDrawerHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{				
				// callLogFragment is assigned in onCreate; the guard covers a click delivered
				// before that assignment.
				if(callLogFragment != null) {
					callLogFragment.onHomeMenuItemClick(menuItemId);
				}
			}
		}, MCUtil.DRAWER_DELAY);

		// Close the home menu
		toggle();
	}
	
	private void updateHomeMenu() {
		// homeMenuListView comes from the base class and may still be null if the menu has not
		// been set up yet.
		if(homeMenuListView != null) {
			((MCHomeMenuAdapter)homeMenuListView.getAdapter()).notifyDataSetChanged();
		}
	}
	
public void displayHomeMenu()
	{
		// The menu content is set up before showMenu, so it is current each time it opens.
		setUpHomeMenu();
		showMenu();
	}
	@Override
	public void onHomeMenuUpdateListener() {
		updateHomeMenu();
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		MCUtil.performClickVibrate();

		// The title's left view opens the menu and returns true to consume the event; other items
		// go to the base class.
		if (item.getItemId() == R.id.title_left_view)
		{
			MCUtil.hideKeyboard(MCCallLogScreen.this, homeMenu);
			displayHomeMenu();
			
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}

 

}
