/*
 * Hosts MMCNativeCallFragment, giving it the conference id, pin, dial number and title from the
 * launching intent as its arguments. The field points at the fragment in the menu_frame container,
 * whether new or restored. That lets the back key and the screen-share callback ask it to show its
 * container layout.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.view.fragments.LiveScreenShareFragment;
import com.fenranex.aconyx.mc.view.fragments.MMCNativeCallFragment;

/**
 * Hosts MMCNativeCallFragment, a meeting attended over the phone dialer. Started again from the
 * ongoing-call notification or the chat head, it brings back the running meeting.
 */
public class MyMeetingNativeCallScreen extends AppCompatActivity implements LiveScreenShareFragment.ScreenShareActions {

	private MMCNativeCallFragment nativeCallFragment;

	public static void actionMeetingNativeCall(Context context, String conferenceId, String conferencePin,
			String dialNumber, String confTitle) {
		Intent intent = new Intent(context, MyMeetingNativeCallScreen.class);
		// NEW_TASK allows the screen to be started from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("conference_id", conferenceId);
		intent.putExtra("conference_pin", conferencePin);
		intent.putExtra("dial_number", dialNumber);
		intent.putExtra("conf_title", confTitle);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_frame);
		if (savedInstanceState == null) {
			nativeCallFragment = new MMCNativeCallFragment();
			nativeCallFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.menu_frame, nativeCallFragment).commit();
		} else {
			// After recreation the fragment manager has already restored the fragment, so it is
			// looked up here instead of being added a second time.
			nativeCallFragment = (MMCNativeCallFragment) getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}
	}

	/**
	 * super.onBackPressed is never called, so back never closes this screen; with no active screen
	 * share, or no fragment, the key does nothing.
	 */
	@Override
	public void onBackPressed() {
		// The meeting keeps running; back only restores the controls over a shared screen.
		if (MCController.getInstance().isScreenShareActive() && nativeCallFragment != null) {
			nativeCallFragment.showContainerLayout();
		}
	}

	@Override
	public void onScreenShareClick() {
		// The ScreenShareActions callback has the same effect as back during a share, without
		// checking the share state.
		if (nativeCallFragment != null) {
			nativeCallFragment.showContainerLayout();
		}
	}
}
