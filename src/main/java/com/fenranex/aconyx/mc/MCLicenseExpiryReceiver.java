/*
 * Marks a licensed feature as expired by setting a boolean flag in the FenranexMC.License
 * preferences, choosing the flag from the broadcast's licenseFeatureId extra.
 */
package com.fenranex.aconyx.mc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class MCLicenseExpiryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra gives 0, which, like 6, 7 or any id above 10, hits the default case and
		// leaves every flag unchanged.
		int licenseFeatureId = intent.getIntExtra("licenseFeatureId", 0);
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"FenranexMC.License", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		switch (licenseFeatureId) {
		case 1:
			editor.putBoolean("voiceCallExpired", true);
			break;

		case 2:
			editor.putBoolean("ipbxExpired", true);
			break;

		case 3:
			editor.putBoolean("voiceMessageExpired", true);
			break;

		case 4:
			editor.putBoolean("intelligentRoutingExpired", true);
			break;

		case 5:
			editor.putBoolean("presenceExpired", true);
			break;

		case 8:
			editor.putBoolean("alertExpired", true);
			break;

		case 9:
			editor.putBoolean("escalationExpired", true);
			break;
			
		case 10:
			editor.putBoolean("videoExpired", true);
			break;
				
		default:
			break;
		}
		// commit writes synchronously, so the flag is stored before onReceive returns.
		editor.commit();
	}

}
