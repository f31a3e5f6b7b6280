/*
 * Reacts to any broadcast by asking MCController to update configurations on a new thread, so
 * onReceive returns without waiting; the intent is not read.
 */
package com.fenranex.aconyx.mc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenranex.aconyx.mc.controller.MCController;

public class AutoUpdateConfigReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		Thread appLaunchThread = new Thread() {
			@Override
			public void run() {
				MCController.getInstance().updateConfigurations();
			}
		};

		appLaunchThread.start();

	}

}
