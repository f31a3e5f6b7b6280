/*
 * Shows a chat head by starting and binding ChatHeadService, and hides it by stopping and
 * unbinding. One intent, built in the constructor with IS_MY_MEETING set to true, is reused for
 * start, bind and stop. The bound flag, maintained by the connection callbacks, decides whether
 * unbinding is needed. Each time the connection is established the service is told to minimize.
 */
package com.fenranex.aconyx.mc.controller;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenranex.aconyx.mc.service.ChatHeadService;
import com.fenranex.aconyx.mcf.logger.LogAdapter;

public class MMCNativeCallBinder implements MMCNativeCallListener {

	private static final String TAG = "MMCNativeCallReciver";
	public static final String IS_MY_MEETING = "isMyMeeting";
	private Context actContext;
	private NotificationManager mNotificationManager;
	/**
	 * True from onServiceConnected until onServiceDisconnected or removeChatHead.
	 */
	private boolean bound;
	private Intent intent;
	private ChatHeadService chatHeadService;

	public MMCNativeCallBinder(Context actContext) {
		super();
		this.actContext = actContext;
		this.intent = new Intent(actContext, ChatHeadService.class);
		intent.putExtra(IS_MY_MEETING, true);
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder serviceBinder) {
			LogAdapter.debug(TAG, "onServiceConnected: service Binded");
			// We've bound to ChatHeadService, cast the IBinder and get
			// the ChatHeadService object
			
			ChatHeadService.LocalBinder binder = (ChatHeadService.LocalBinder) serviceBinder;
			chatHeadService = binder.getService();

			bound = true;
			chatHeadService.minimize();
		}
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			LogAdapter.debug(TAG, "onServiceDisconnected: ");
			bound = false;
		}
	};

	@Override
	public void showChatHead() {
		try {
			// The service is both started and bound, so it keeps running after unbinding until
			// stopService is called.
			actContext.startService(intent);
			actContext.bindService(intent, mConnection,
					Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void removeChatHead() {

		actContext.stopService(intent);

		// Unbinding without a live binding throws IllegalArgumentException, hence the flag. The
		// flag is cleared here, so a second call does not unbind again.
		if (bound) {
			actContext.unbindService(mConnection);
			bound = false;
		}
	}
}
