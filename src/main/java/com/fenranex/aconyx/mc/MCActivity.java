package com.fenranex.aconyx.mc;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter;
import com.google.firebase.crash.FirebaseCrash;

/**
 * Base activity for all activities which handles the activity last used time and pin check for every user interaction.
 * 
 * */
public class MCActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * capturing view switch traces
		 */
		FirebaseCrash.log(this.toString());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Global flag read elsewhere; set on every pause, so it is also true between two
		// activities.
		MCConstants.mIsAppInBackground = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MCConstants.mIsAppInBackground = false;
		// Locks again on return unless the PIN lock is being overridden.
		if (MCConstants.mIsAppLockedInBackground && !PINSecurityAdapter.getInstance(MobileCare.app).isOverrideLock()) {
			MCController.getInstance().forcedLockApp();
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Any touch counts as use and resets the last-used time for the PIN timeout.
		PINSecurityAdapter.setAppLastUsedTime();
	}

}
