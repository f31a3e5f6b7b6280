/*
 * Base for activities that keeps a shared background flag and the PIN last-used time current. On
 * resume it clears the flag and forces the app lock if the lock was armed while in the background,
 * unless the PIN adapter reports an override or the controller is in call mode.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.support.v7.app.AppCompatActivity;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter;

/**
 * This class provide Common implementation to be used for all the activity
 * 
 */
public class BaseActivity extends AppCompatActivity {
	@Override
	protected void onPause() {
		super.onPause();
		MCConstants.mIsAppInBackground = true;
	}

	@Override
	protected void onResume() {
        super.onResume();
        MCConstants.mIsAppInBackground = false;
		if (MCConstants.mIsAppLockedInBackground
				&& (!PINSecurityAdapter.getInstance(MobileCare.app)
						.isOverrideLock())
				&& (!MCController.getInstance().isCallMode())) {
			MCController.getInstance().forcedLockApp();
		}

	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Every touch or key event restarts the PIN inactivity timing.
		PINSecurityAdapter.setAppLastUsedTime();
	}

}
