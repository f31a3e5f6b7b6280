/*
 * Starts AmsipService whenever this receiver gets a broadcast, but only if the user's default
 * shared preferences allow autostart.
 */
package com.beldanix.vbyantisip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AutoStartReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key_autostart entry reads as false, so nothing starts until it is set.
		if (!sharedPref.getBoolean("key_autostart", false)) {
			return;
		}
		// The intent names AmsipService by class.
		Intent i = new Intent();
		i.setClass(context, AmsipService.class);
		context.startService(i);
	}
}
