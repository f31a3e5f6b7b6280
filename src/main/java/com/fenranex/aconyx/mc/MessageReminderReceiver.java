/*
 * Answers the message reminder alarms by playing the message ring tone chosen by the app user.
 */
package com.fenranex.aconyx.mc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mcf.logger.LogAdapter;

/**
 * Plays the message tone when a message reminder alarm fires.
 */
public class MessageReminderReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogAdapter.debug("MessageReminder: " + action);
		// Six reminder actions share this receiver and each plays the same tone; any other action
		// is only logged.
		if (action.equals("com.fenranex.aconyx.mc.BroadcastReceiver.messagereminder1") ||
				action.equals("com.fenranex.aconyx.mc.BroadcastReceiver.messagereminder2") ||
				action.equals("com.fenranex.aconyx.mc.BroadcastReceiver.messagereminder3") ||
				action.equals("com.fenranex.aconyx.mc.BroadcastReceiver.messagereminder4") ||
				action.equals("com.fenranex.aconyx.mc.BroadcastReceiver.messagereminder5") ||
				action.equals("com.fenranex.aconyx.mc.BroadcastReceiver.messagereminder6")) {
			MCController.getInstance().playMessageTone(context,
					MobileCare.getAppUser().getMessageRingTone());
		}
	}
}
