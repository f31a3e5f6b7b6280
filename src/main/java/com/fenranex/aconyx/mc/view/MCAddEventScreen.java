/*
 * Phone host for AddEventFragment, with launchers that pick MCTAddEventContainer instead on
 * tablets. The launchers put the conference id and search mode into the intent, and the second one
 * also adds status and start time. onCreate copies the conference id, search mode and time, but
 * not the status, into the fragment's arguments. When the fragment asks for a calendar through
 * showCalender, a MeetingsCalenderFragment dialog opens on the current month. Its onDateSelected
 * callback forwards the picked date to the add-event fragment and dismisses the dialog.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.custom.view.MeetingsCalenderFragment;
import com.fenranex.aconyx.mc.util.ParcelableMap;
import com.fenranex.aconyx.mc.view.fragments.AddEventFragment;
import com.fenranex.aconyx.mc.view.fragments.MeetingsDashboardFragment;
import com.fenranex.aconyx.mc.view.tablet.MCTAddEventContainer;
import com.fenranex.aconyx.mcf.addressbook.Contact;

import java.util.Calendar;

public class MCAddEventScreen extends MCActivity implements MeetingsCalenderFragment.OnDateSelected, MeetingsDashboardFragment.ShowCalender {
	private String conferenceId;
	private boolean isSearchMode;
	private MeetingsCalenderFragment meetingCalenderFragment;
	private AddEventFragment addEventFragment;
	private long startTime;

	/**
	 * Callback contract for handing a map of Contact entries to a participants layout.
	 */
	public interface SetParticipantsLayout {
		public void setParticipants(ParcelableMap<Contact> contactTable);
	}

	/**
	 * Action method to start MCAddEventScreen Activity
	 */
	public static void actionAddMeetings(Context context, String conferenceId, boolean isSearchMode) {
		Intent intent = new Intent();

		if(MobileCare.sIsTablet) {
			intent.setClass(context, MCTAddEventContainer.class);
		}
		else {
			intent.setClass(context, MCAddEventScreen.class);
		}

		// NEW_TASK lets callers holding a non-activity Context start the screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("conference_id", conferenceId);
		intent.putExtra("search_mode", isSearchMode);
		context.startActivity(intent);
	}

	/**
	 * Action method to start MCAddEventScreen Activity
	 */
	public static void actionAddMeetings(Context context, String conferenceId, boolean isSearchMode, int status, long startTime) {
		Intent intent = new Intent();

		if(MobileCare.sIsTablet) {
			intent.setClass(context, MCTAddEventContainer.class);
		}
		else {
			intent.setClass(context, MCAddEventScreen.class);
		}

		// Unlike the other overload this does not add NEW_TASK; SINGLE_TOP reuses an instance
		// already at the top of the stack instead of creating another.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("conference_id", conferenceId);
		intent.putExtra("search_mode", isSearchMode);
		// meeting_status is written here but onCreate does not read it.
		intent.putExtra("meeting_status", status);
		intent.putExtra("meeting_time", startTime);
		context.startActivity(intent);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_event_container);

		Intent intent = getIntent();
		// Each field keeps its default (null, false, 0) when its extra is missing; for example, a
		// launch through the first overload leaves startTime at 0.
		if(intent.hasExtra("conference_id")) {
			conferenceId = intent.getStringExtra("conference_id");
		}

		if(intent.hasExtra("search_mode")) {
			isSearchMode = intent.getBooleanExtra("search_mode", false);
		}
		
		if(intent.hasExtra("meeting_time")){
			startTime = intent.getLongExtra("meeting_time", 0);
		}

		// The fragment receives all three keys every time, even when the intent lacked them.
		Bundle bundle = new Bundle();
		bundle.putString("conference_id", conferenceId);
		bundle.putBoolean("search_mode", isSearchMode);
		bundle.putLong("meeting_time", startTime);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		addEventFragment = new AddEventFragment();
		addEventFragment.setArguments(bundle);
		fragmentTransaction.replace(R.id.frag_add_event, addEventFragment);
		fragmentTransaction.commit();

	}

	/**
	 * Header buttons are ignored on this screen.
	 */
	@Override
	public void headerButtonClickListener(int id) {
	}

	@Override
	public void onDateSelected(Calendar selectedDates) {
		// Looks up whichever fragment currently occupies the container, so the reference is
		// refreshed if the fragment was recreated.
		Fragment meetingsFragment = getSupportFragmentManager().findFragmentById(R.id.frag_add_event);
		if(meetingsFragment instanceof AddEventFragment){
			addEventFragment = (AddEventFragment)meetingsFragment;
			addEventFragment.onDateSelect(selectedDates);
		}
		// isVisible keeps dismiss from running on a dialog that was never shown or is already
		// gone.
		if(meetingCalenderFragment != null && meetingCalenderFragment.isVisible()){
			meetingCalenderFragment.dismiss();
		}
		addEventFragment.onDateSelect(selectedDates);
	}

	@Override
	public void showCalender(int id) {
		FragmentManager fmManager = getSupportFragmentManager();
		// A new dialog is created on each call and replaces the stored reference that
		// onDateSelected later dismisses.
		meetingCalenderFragment = new MeetingsCalenderFragment();
		Bundle bundle = new Bundle();
		Calendar today = Calendar.getInstance();
		bundle.putInt("width", -1);
		// Stored 1-based: Calendar.MONTH counts January as 0, so in March the bundle gets 3.
		bundle.putInt("month", today.get(Calendar.MONTH)+1);
		bundle.putInt("year" , today.get(Calendar.YEAR));
		meetingCalenderFragment.setArguments(bundle);
		meetingCalenderFragment.show(fmManager, "tag");
	}
}
