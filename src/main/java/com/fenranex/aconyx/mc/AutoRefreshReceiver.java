/*
 * Reacts to any broadcast by refreshing on-screen contact status through MCController on a new
 * thread, so onReceive returns at once and never reads the intent.
 */
package com.fenranex.aconyx.mc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenranex.aconyx.mc.controller.MCController;

public class AutoRefreshReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		Thread appLaunchThread = new Thread() {
			@Override
			public void run() {
				MCController.getInstance().refreshContactStatusOnScreen();
			}
		};

		appLaunchThread.start();
	}
}
