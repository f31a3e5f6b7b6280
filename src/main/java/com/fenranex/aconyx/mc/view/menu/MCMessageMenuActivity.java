/*
 * Puts MessageMenuListFragment behind the content of a sliding activity. It creates the fragment
 * on first launch and looks it up after recreation, so the reference points to the fragment the
 * manager holds. The lifecycle hooks share state with the PIN lock: pausing marks the app as
 * backgrounded, and resuming clears that mark and forces a lock if one was flagged while away.
 * Each user interaction refreshes the last-used time.
 */
package com.fenranex.aconyx.mc.view.menu;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base of the message screens with a sliding attachment menu (MessageMenuListFragment) behind the
 * content. Selections go to the listener set through setOnAttachmentSelectListener.
 */
public class MCMessageMenuActivity extends SlidingFragmentActivity {
	protected int menuItemsId;
	protected MessageMenuListFragment messageMenuFragment;

	public MCMessageMenuActivity(int menuId) {
		this.menuItemsId = menuId;
	}

	protected void setOnAttachmentSelectListener(OnAttachmentSelectListener onAttachmentSelectListener) {
		// messageMenuFragment is set in onCreate, so this must be called after onCreate has run.
		messageMenuFragment.setOnAttachmentSelectListener(onAttachmentSelectListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.menu_frame);
		// After recreation the fragment manager restores the fragment into menu_frame itself, so a
		// second one is not added.
		if (savedInstanceState == null) {
			messageMenuFragment = new MessageMenuListFragment();
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			t.replace(R.id.menu_frame, messageMenuFragment);
			t.commit();
		} else {
			messageMenuFragment = (MessageMenuListFragment) getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MCConstants.mIsAppInBackground = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MCConstants.mIsAppInBackground = false;
		// The forced lock is skipped while the PIN adapter reports an override.
		if (MCConstants.mIsAppLockedInBackground && !PINSecurityAdapter.getInstance(MobileCare.app).isOverrideLock()) {
			MCController.getInstance().forcedLockApp();
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		PINSecurityAdapter.setAppLastUsedTime();
	}
}
