/*
 * Shows the app lock screen. The launchers optionally start MCController's auto login, then open
 * the tablet container or this activity with auto_login and IS_FROM_NOTIFICATION extras. onCreate
 * shows a LockAppFragment with no arguments, and this class itself reads neither extra. Back never
 * closes the screen; instead it moves to the device home screen and sets a shared static flag.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.LockAppFragment;
import com.fenranex.aconyx.mc.view.tablet.MCTLockAppContainer;

public class MCLockApp extends FragmentActivity {

	private LockAppFragment lockAppFrag;

	/**
	 * @param context
	 * @param autoLogin
	 */
	public static void actionMCLockApp(final Context context, final boolean autoLogin) {
		// Delegates with isFromNotification set to false.
		actionMCLockApp(context,autoLogin,false);
	}
	/**
	 * @param context
	 * @param autoLogin
	 * @param isFromNotification
	 */
	public static void actionMCLockApp(final Context context,
			final boolean autoLogin, boolean isFromNotification) {
		// Auto login is started before the Intent is sent, whichever class then handles the
		// Intent.
		if (autoLogin) {
			MCController.getInstance().autoLogin();
		}
		final Intent intent = new Intent();
		if (MobileCare.sIsTablet) {
			intent.setClass(context, MCTLockAppContainer.class);
		} else {
			intent.setClass(context, MCLockApp.class);
		}
		intent.putExtra("auto_login", autoLogin);
		intent.putExtra("IS_FROM_NOTIFICATION", isFromNotification);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frag_container);
		final FragmentTransaction localFragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		lockAppFrag = new LockAppFragment();
		localFragmentTransaction.replace(R.id.frag, lockAppFrag);
		localFragmentTransaction.commit();
	}

	@Override
	public void onBackPressed() {

		// Leave the app locked in the background instead of closing this screen
		MCUtil.launchDeviceHomeScreen(this);
		// A static shared flag that stays true until some other code resets it.
		MCConstants.mIsAppLockedInBackground = true;
	}
}
