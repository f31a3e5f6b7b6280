/*
 * Receives the broadcast fired by the idle-lock alarm and, unless the controller reports a call in
 * progress, tells the controller to lock the app.
 */
package com.fenranex.aconyx.mcf.pinsecurity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mcf.logger.LogAdapter;

/**
 * Receiver to handle broadcast pending intents.
 */
public class LockAppReceiver extends BroadcastReceiver {

	/**
	 * Must match the action PINSecurityAdapter sets on its alarm intent, or the broadcast is
	 * ignored.
	 */
	public static String LOCK_APP_INTENT = "com.fenranex.aconyx.pinsecurity.BroadcastReceiver.LOCKAPP";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogAdapter.debug("Success: " + action);
		if (action.equals(LOCK_APP_INTENT)) {
			
			if(MCController.getInstance().isCallMode())
				return;
			// lock the app
			MCController.getInstance().lockApp();			
		}
	}
}
