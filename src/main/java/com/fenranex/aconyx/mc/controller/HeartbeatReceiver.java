/*
 * On each broadcast, starts a new background-priority thread that sends a heartbeat through
 * MCController, which keeps network work off the thread running onReceive. A NetworkException is
 * only traced, and no retry is scheduled.
 */
package com.fenranex.aconyx.mc.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;

public class HeartbeatReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		new Thread() {
			@Override
			public void run() {
				try {
					// The priority is set from inside the new thread, so it applies to that thread
					// only.
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					MCController.getInstance().sendHeartbeat();
				} catch (NetworkException e) {
					LogAdapter.trace("Heartbeat failed due to network exception", e);
				}
			};
		}.start();
	}
}
