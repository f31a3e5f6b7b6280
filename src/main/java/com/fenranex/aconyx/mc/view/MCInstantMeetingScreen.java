/*
 * Opens the instant meeting screen. Two static launchers build an Intent that targets the tablet
 * container or this activity, chosen by MobileCare.sIsTablet, and carries a conference id, a
 * search flag and, in one overload, a meeting time. onCreate reads those extras back and passes
 * all three to a new MeetNowFragment as its arguments. It then places that fragment in the
 * frag_meeting container.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.MeetNowFragment;
import com.fenranex.aconyx.mc.view.tablet.MCTInstantMeetingContainer;

public class MCInstantMeetingScreen extends MCActivity {

	private String conferenceId;
	private boolean isSearchMode;
	private long startTime;
	private MeetNowFragment meetNowFragment;

	/**
	 * @param context
	 * @param bool
	 * @param conferenceId
	 */
	public static void actionInstantMeeting(final Context context,
			final boolean bool, final String conferenceId) {
		// This overload sets FLAG_ACTIVITY_NEW_TASK and adds no meeting_time extra, so the
		// screen's startTime stays 0.
		final Intent intent = new Intent();
		if (MobileCare.sIsTablet) {
			intent.setClass(context, MCTInstantMeetingContainer.class);
		} else {
			intent.setClass(context, MCInstantMeetingScreen.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("conference_id", conferenceId);
		intent.putExtra("search_mode", bool);
		context.startActivity(intent);

	}

	/**
	 * @param context
	 * @param conferenceId
	 * @param bool
	 * @param meetingTime
	 */
	public static void actionInstantMeeting(final Context context,
			final String conferenceId, final boolean bool,
			final long meetingTime) {
		// Unlike the other overload, this one sets FLAG_ACTIVITY_SINGLE_TOP instead of NEW_TASK
		// and also sends meeting_time.
		final Intent intent = new Intent();
		if (MobileCare.sIsTablet) {
			intent.setClass(context, MCTInstantMeetingContainer.class);
		} else {
			intent.setClass(context, MCInstantMeetingScreen.class);
		}
		intent.putExtra("conference_id", conferenceId);
		intent.putExtra("search_mode", bool);
		intent.putExtra("meeting_time", meetingTime);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because the platform rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.meet_now_container);
		final Intent dataIntent = getIntent();
		if (dataIntent.hasExtra("conference_id")) {
			conferenceId = dataIntent.getStringExtra("conference_id");
		}

		if (dataIntent.hasExtra("search_mode")) {
			isSearchMode = dataIntent.getBooleanExtra("search_mode", false);
		}

		if (dataIntent.hasExtra("meeting_time")) {
			startTime = dataIntent.getLongExtra("meeting_time", 0);
		}

		// All three keys are always put into the Bundle, so the fragment gets null, false or 0
		// when the launching Intent lacked an extra, rather than a missing key.
		final Bundle bundleLogin = new Bundle();
		bundleLogin.putString("conference_id", conferenceId);
		bundleLogin.putBoolean("search_mode", isSearchMode);
		bundleLogin.putLong("meeting_time", startTime);
		final FragmentTransaction localFragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		meetNowFragment = new MeetNowFragment();
		meetNowFragment.setArguments(bundleLogin);
		localFragmentTransaction.replace(R.id.frag_meeting, meetNowFragment);
		// commit schedules the replace to run later on the main thread rather than applying it
		// immediately.
		localFragmentTransaction.commit();
	}
}
