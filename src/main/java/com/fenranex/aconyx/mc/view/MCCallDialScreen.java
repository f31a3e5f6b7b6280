/*
 * Hosts CallDialFragment on phones beside a left sliding home menu, and hides the keyboard
 * whenever that menu opens. Both the menu's open event and the fragment's home header button lead
 * to displayHomeMenu. Home menu choices are not handled here. After the drawer toggles and
 * DRAWER_DELAY passes, they are forwarded to the fragment.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.CallDialFragment;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.tablet.MCTPhoneContainer;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Phone dial pad screen hosting CallDialFragment; tablets open MCTPhoneContainer instead.
 */
public class MCCallDialScreen extends BaseLeftMenuAppCompatActivity implements OnHomeMenuItemClickListener,
		CallDialFragment.OnHeaderButtonPressed {

	private SlidingMenu homeMenu;
	private final Handler mDrawerHandler = new Handler();
	/**
	 * Kept so that delayed menu taps can reach the fragment created in onCreate.
	 */
	private CallDialFragment callDialFragment;

	public static void actionMCCallDialScreen(Context context, String callingActivity) {
		Intent intent = new Intent();
		if (MobileCare.sIsTablet) {
			intent.setClass(context, MCTPhoneContainer.class);
		} else {
			intent.setClass(context, MCCallDialScreen.class);
		}
		context.startActivity(intent);
	}

	public MCCallDialScreen() {
		super(R.menu.menu_home);
	}

	@Override
	public void onBackPressed() {
		MCUtil.showHomeScreen(MCCallDialScreen.this, getClass().getName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_dial_container);
		setOnHomeMenuItemClickListener(this);
		homeMenu = getSlidingMenu();
		homeMenu.setMode(SlidingMenu.LEFT);
		homeMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		homeMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		homeMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				// Hides the soft keyboard and rebuilds the menu on each open, however the menu was
				// opened.
				MCUtil.hideKeyboard(MCCallDialScreen.this, homeMenu);
				displayHomeMenu();
			}
		});
		// replace swaps out whatever fragment the container already holds, so the container ends
		// with the new instance that the field refers to.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		callDialFragment = new CallDialFragment();
		fragmentTransaction.replace(R.id.frag_call_dial, callDialFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onHeaderButtonPressedListener(int itemID) {
		// Only android.R.id.home opens the menu; other header ids are ignored here.
		if (itemID == android.R.id.home) {
			MCUtil.hideKeyboard(MCCallDialScreen.this, homeMenu);
			displayHomeMenu();
		}
	}

	@Override
	public void onHomeMenuItemClick(final int menuItemId) {
		// Cancels any earlier pending forward so that only the last tap within DRAWER_DELAY
		// reaches the fragment; toggle() moves the drawer in the meantime.
		mDrawerHandler.removeCallbacksAndMessages(null);
		mDrawerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (callDialFragment != null) {
					callDialFragment.onHomeMenuItemClick(menuItemId);
				}
			}
		}, MCUtil.DRAWER_DELAY);
		toggle();
	}

	private void displayHomeMenu() {
		// The menu content is set up before showMenu so that it is current when the menu slides
		// in.
		setUpHomeMenu();
		showMenu();
	}
}
