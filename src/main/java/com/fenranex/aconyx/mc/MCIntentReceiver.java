/*
 * Reacts to connectivity-change broadcasts by syncing messages and delivery reports and sending
 * pending read acknowledgements whenever a new network reaches the connected state. The last
 * network seen is kept in a field, so repeated broadcasts for the same network and the loss of a
 * network are filtered out before any sync.
 */
package com.fenranex.aconyx.mc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mcf.logger.LogAdapter;

public class MCIntentReceiver extends BroadcastReceiver {
	NetworkInfo previous_network = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			ConnectivityManager cm = (ConnectivityManager)
					context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo current_network = cm.getActiveNetworkInfo();
				// After this chain current_network is non-null, because both cases with a null
				// current network return early.
				if (current_network == null && previous_network == null) {
					LogAdapter.info("MCIntentReceiver: No active network yet");
					return;
				} else if (previous_network != null &&
						current_network == null) {
					previous_network = current_network;
					LogAdapter.info("MCIntentReceiver: Network is not active any more");
					return;
				} else if (previous_network != null &&
						current_network.toString().compareTo(previous_network.
								toString()) == 0) {
					LogAdapter.info("MCIntentReceiver: Duplicate network change broadcast");
					return;
				}
				if (current_network.getState() == NetworkInfo.State.CONNECTED) {
					previous_network = current_network;
					LogAdapter.info("MCIntentReceiver: Connected after network change");
					// The sync calls run on a new thread, so onReceive returns without waiting for
					// them.
					Thread thread = new Thread(new Runnable() {
						public void run() {
							MCController.getInstance().
							syncMessages(true);
							MCController.getInstance().
							syncMessageReports(true);
							MCController.getInstance().
							acknowledgePendingReadMessages();
						}
					});
					thread.start();
				} else {
					previous_network = current_network;
				}
			}
		}
	}
}
