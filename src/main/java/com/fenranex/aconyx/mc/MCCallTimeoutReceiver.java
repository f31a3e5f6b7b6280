/*
 * Handles a call-timeout broadcast by ending the call screen with a timeout error and, when the
 * intent marks the call as incoming, posting a missed-call notification.
 */
package com.fenranex.aconyx.mc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.sip.SipErrorCodes;

public class MCCallTimeoutReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		LogAdapter.info("Call timeout receiver...");
		MCCallScreen.actionErrorInCall(context,
				SipErrorCodes.CALL_TIME_OUT,
				"Call ended", null);
		// Outgoing or unmarked calls get only the error above.
		if (intent.hasExtra("call_intent_type")) {
			if (intent.getStringExtra("call_intent_type").equals(
					"isIncomingCall")) {
				MCController.getInstance().setMissedCallNotification(MobileCare.app);
			}
		}
	}
}
