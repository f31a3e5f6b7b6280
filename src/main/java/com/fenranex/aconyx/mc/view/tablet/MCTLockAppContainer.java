/*
 * Tablet activity that shows a LockAppFragment in a full container without a title bar. Back
 * presses send the user to the device home screen instead of returning to an earlier screen.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.LockAppFragment;

/**
 * The Class MCTLockAppContainer for tablet container
 */
public class MCTLockAppContainer extends MCActivity {

	private LockAppFragment lockAppFrag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This request must precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // hides the title bar on
														// top
		setContentView(R.layout.frag_container);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragTransaction = fm.beginTransaction();
		lockAppFrag = new LockAppFragment();
		fragTransaction.replace(R.id.frag, lockAppFrag);
		fragTransaction.commit();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed() is not called, so back never finishes this activity; the device
		// home screen is launched instead.
		MCUtil.launchDeviceHomeScreen(MCTLockAppContainer.this);
	}

}
