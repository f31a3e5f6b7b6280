/*
 * Builds the meeting form. onCreateView sets mStart and mEnd, either to the next quarter hour and
 * half an hour later or to the stored meeting when "conference_id" is given, and updateViews
 * renders every field from the member state. Clicks change that state through time pickers, an
 * alert cycling through ALERTS, the audio/video toggle, RecurringDialog, and invitee pickers that
 * answer through mContactReceiver on phones or setParticipants on tablets. Save runs ScheduleTask,
 * which schedules or reschedules through the controller, stores the meeting, sets its alarm and
 * sends invitees a pager message; the activity finishes only on success.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MeetingsCalenderFragment;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.ParcelableMap;
import com.fenranex.aconyx.mc.view.MCAddEventScreen;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.tablet.MCTAddInviteesContainer;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.mmc.MyMeeting;
import com.fenranex.aconyx.mcf.mmc.MyMeetingsAdapter;
import com.fenranex.aconyx.mcf.pager.Message;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.fenranex.recurringLibrary.Recurring;
import com.fenranex.recurringLibrary.RecurringDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Schedules a meeting, or reschedules the one named by "conference_id": title, agenda, day (from
 * the calendar), start and end time, alert, conference type, recurrence and invitees. Invitees get
 * the invitation as a pager message, and a reminder alarm is set.
 */
public class AddEventFragment extends Fragment implements View.OnClickListener, MCAddEventScreen.SetParticipantsLayout {

	/**
	 * Used both for the times on screen and for the start and end times sent to the server;
	 * Locale.US keeps AM/PM in English whatever the device locale.
	 */
	private static final String TIME_FORMAT = "hh:mm a";
	/**
	 * Conference-control value sent with every schedule and reschedule request.
	 */
	private static final String CONF_CONTROL = "Last Participant Disconnect";
	/**
	 * Alert lead times in minutes, in the order a tap on the alert field cycles through them.
	 */
	private static final int[] ALERTS = {5, 10, 15, 30, 60};
	private Activity actContext;
	private String conferenceId;
	/**
	 * Both calendars are changed in place and, being final, never replaced, so the time picker
	 * that captured one of them keeps editing the live value.
	 */
	private final Calendar mStart = Calendar.getInstance();
	private final Calendar mEnd = Calendar.getInstance();
	/**
	 * Member invitees keyed by user id, so picking the same user twice leaves one entry;
	 * setParticipants replaces the whole map.
	 */
	private HashMap<String, Contact> mInviteesMap = new HashMap<String, Contact>();
	/**
	 * E-mail invitees come only from a loaded meeting and are sent only on reschedule; a new
	 * meeting sends an empty list instead.
	 */
	private ArrayList<String> mEmailInvitees = new ArrayList<String>();
	private Recurring mRecurring = new Recurring();
	/**
	 * The default 15 is in ALERTS, so the first tap moves it to 30.
	 */
	private int mAlert = 15;
	/**
	 * True is sent and shown as "Audio/Video", false as "Audio Only".
	 */
	private boolean mVideo;
	private EditText mTitle, mAgenda;
	private TextView mDate, mStartTime, mEndTime, mAlertView, mTypeView, mRecurrenceView, mInviteesView;

	/** On a phone the invitees are picked in MCAllContact (contact_type 10), which broadcasts them. */
	private final BroadcastReceiver mContactReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Picked contacts are added to the map, not replacing it; an id already there is
			// overwritten with the new entry.
			ArrayList<Address> addressList = intent.getParcelableArrayListExtra("addressList");
			for (Address address : addressList) {
				mInviteesMap.put(address.getUserId(), new Contact(address.getUserId(), address.getTitle(),
						address.getFirstName(), address.getLastName()));
			}
			updateViews();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only phones register, since tablets get invitees through setParticipants.
		if (!MobileCare.sIsTablet) {
			LocalBroadcastManager.getInstance(actContext).registerReceiver(mContactReceiver,
					new IntentFilter("meeting_contact_name_from_list"));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Also runs on tablets, where the receiver was never registered.
		LocalBroadcastManager.getInstance(actContext).unregisterReceiver(mContactReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_event_fragment, container, false);
		mTitle = (EditText) view.findViewById(R.id.event_title);
		mAgenda = (EditText) view.findViewById(R.id.event_agenda);
		mDate = (TextView) view.findViewById(R.id.event_date);
		mStartTime = (TextView) view.findViewById(R.id.event_start_time);
		mEndTime = (TextView) view.findViewById(R.id.event_end_time);
		mAlertView = (TextView) view.findViewById(R.id.event_alert);
		mTypeView = (TextView) view.findViewById(R.id.event_conf_type);
		mRecurrenceView = (TextView) view.findViewById(R.id.event_recurrence);
		mInviteesView = (TextView) view.findViewById(R.id.event_invitees);
		int[] clickable = {R.id.event_date, R.id.event_start_time, R.id.event_end_time, R.id.event_alert,
				R.id.event_conf_type, R.id.event_recurrence, R.id.event_invitees, R.id.event_save, R.id.event_cancel};
		for (int id : clickable) {
			view.findViewById(id).setOnClickListener(this);
		}
		Bundle bundle = getArguments();
		// Present only when editing an existing meeting; null means a new one, which decides
		// between schedule and reschedule on save.
		conferenceId = bundle.getString("conference_id");
		long meetingTime = bundle.getLong("meeting_time");
		// Meetings start on the next quarter hour and last half an hour unless changed.
		mStart.set(Calendar.SECOND, 0);
		mStart.set(Calendar.MILLISECOND, 0);
		// Rounds up to the next quarter hour with seconds cleared: at 10:07, 7 % 15 = 7 and 8
		// minutes are added, giving 10:15; at exactly 10:15, 0 % 15 = 0 adds 15, giving 10:30, so
		// the start is always later than now.
		mStart.add(Calendar.MINUTE, 15 - mStart.get(Calendar.MINUTE) % 15);
		if (conferenceId != null) {
			try {
				// search_mode and meeting_time from the arguments are passed to the storage lookup
				// unchanged.
				MyMeeting meeting = MobileCare.getMCStorage().getMeetingDetails(conferenceId,
						bundle.getBoolean("search_mode"), meetingTime);
				if (meeting != null) {
					mTitle.setText(meeting.getTitle());
					mAgenda.setText(meeting.getAgenda());
					mStart.setTimeInMillis(meeting.getStartTime());
					mEnd.setTimeInMillis(meeting.getEndTime());
					mAlert = meeting.getAlertTime();
					// Any type other than exactly "Audio Only", null included, is treated as
					// video.
					mVideo = !"Audio Only".equals(meeting.getConferenceType());
					// an edit keeps the meeting's invitees: the members by name where this device knows them
					for (String id : meeting.getUmcParticipants() != null ? meeting.getUmcParticipants() : new ArrayList<String>()) {
						// An id this device has no user for gets a Contact with the id as first
						// name, so the invitee line still names it.
						Address user = MobileCare.getMCStorage().getUserById(id);
						mInviteesMap.put(id, user != null ? new Contact(id, user.getTitle(), user.getFirstName(), user.getLastName()) : new Contact(id, "", id, ""));
					}
					if (meeting.getInvitees() != null) {
						// Left as the empty list when the stored meeting has no e-mail invitees.
						mEmailInvitees = meeting.getInvitees();
					}
				}
			} catch (UnavailableStorageException e) {
				// A storage failure leaves the new-meeting defaults in the form while conferenceId
				// stays set, so saving still reschedules.
				LogAdapter.trace("AddEventFragment", e);
			}
		}
		// Covers a new meeting, where mEnd still holds the creation time, and a stored meeting
		// whose end is not after its start: the end becomes start plus 30 minutes (1,800,000 ms).
		if (!mEnd.after(mStart)) {
			mEnd.setTimeInMillis(mStart.getTimeInMillis() + 30 * 60 * 1000L);
		}
		updateViews();
		view.findViewById(R.id.frag_calender).setVisibility(MobileCare.sIsTablet ? View.VISIBLE : View.GONE);
		// Only on first creation; after a restore the child fragment manager already holds the
		// calendar.
		if (MobileCare.sIsTablet && savedInstanceState == null) {
			showCurrentMonthView();
		}
		return view;
	}

	/**
	 * Rebuilds every field from the member state; each handler calls it after changing that state.
	 */
	private void updateViews() {
		mDate.setText(MCUtil.formateDate(mStart.getTimeInMillis()));
		mStartTime.setText(format(mStart));
		mEndTime.setText(format(mEnd));
		mAlertView.setText(mAlert + " " + getString(R.string.minutes));
		mTypeView.setText(mVideo ? "Audio/Video" : "Audio Only");
		mRecurrenceView.setText(recurrencePattern() == null ? MyMeetingsAdapter.NON_RECURRING_PATTERN : recurrencePattern());
		StringBuilder names = new StringBuilder();
		for (Contact contact : mInviteesMap.values()) {
			// Names come in the map's iteration order, which HashMap does not fix, joined with ",
			// ".
			names.append(names.length() > 0 ? ", " : "").append(MCUtil.formatName(contact.getTitle(),
					contact.getFirstName(), contact.getLastName()));
		}
		mInviteesView.setText(names.length() > 0 ? names.toString() : getString(R.string.add_invitees));
	}

	private static String format(Calendar calendar) {
		return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(calendar.getTime());
	}

	/**
	 * Server recurrence pattern for the chosen rule, null when the meeting does not repeat.
	 */
	private String recurrencePattern() {
		// Any interval other than the three listed yields null, which ScheduleTask sends as no
		// recurrence and updateViews shows as MyMeetingsAdapter.NON_RECURRING_PATTERN.
		switch (mRecurring.getRepeatInterval()) {
			case Recurring.INTERVAL_DAILY:
				return MyMeetingsAdapter.RECURRING_PATTERN_DAILY;
			case Recurring.INTERVAL_WEEKLY:
				return MyMeetingsAdapter.RECURRING_PATTERN_WEEKLY;
			case Recurring.INTERVAL_ON_WEEK_DAYS:
				return MyMeetingsAdapter.RECURRING_PATTERN_WEEK_DAYS;
			default:
				return null;
		}
	}

	/**
	 * The day picked in the calendar keeps the chosen start and end times.
	 */
	public void onDateSelect(Calendar date) {
		// The duration is kept: a meeting from 10:15 to 10:45 moved to the 9th runs 10:15 to 10:45
		// on the 9th, and one crossing midnight still ends on the following day.
		long duration = mEnd.getTimeInMillis() - mStart.getTimeInMillis();
		// Only year, month and day change; hour and minute stay as chosen.
		mStart.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		mEnd.setTimeInMillis(mStart.getTimeInMillis() + duration);
		updateViews();
	}

	/**
	 * Tablets show the calendar in the form; "today" puts a fresh current month there.
	 */
	public void showCurrentMonthView() {
		getChildFragmentManager().beginTransaction().replace(R.id.frag_calender, new MeetingsCalenderFragment()).commit();
	}

	@Override
	public void setParticipants(ParcelableMap<Contact> contactTable) {
		// Replaces all invitees with the tablet picker's result instead of merging as the phone
		// receiver does.
		mInviteesMap = contactTable.getMap();
		updateViews();
	}

	private void pickTime(final Calendar calendar, final boolean isStart) {
		// A 12-hour dialog (is24HourView false), matching TIME_FORMAT, opened at the calendar's
		// current hour and minute.
		new TimePickerDialog(actContext, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Measured before the change so the old length can be restored.
				long duration = mEnd.getTimeInMillis() - mStart.getTimeInMillis();
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				// Moving the start shifts the end by the same amount; a new end is reset only when
				// it is not after the start. With 10:00 to 10:30, a start of 11:00 gives 11:00 to
				// 11:30, and an end of 09:00 gives back 10:00 to 10:30.
				if (isStart || !mEnd.after(mStart)) {
					mEnd.setTimeInMillis(mStart.getTimeInMillis() + duration);
				}
				updateViews();
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
	}

	@Override
	public void onClick(View v) {
		MCUtil.performClickVibrate();
		int id = v.getId();
		// On tablets the calendar is part of the form, so a tap on the date does nothing there.
		if (id == R.id.event_date && !MobileCare.sIsTablet) {
			((MeetingsDashboardFragment.ShowCalender) actContext).showCalender(-1);
		} else if (id == R.id.event_start_time) {
			pickTime(mStart, true);
		} else if (id == R.id.event_end_time) {
			pickTime(mEnd, false);
		} else if (id == R.id.event_alert) {
			// Finds the current alert in ALERTS and moves to the next one, wrapping 60 back to 5.
			// A value not in the list, such as one from a loaded meeting, leaves index at 5, and
			// (5 + 1) % 5 = 1 picks 10.
			int index = 0;
			while (index < ALERTS.length && ALERTS[index] != mAlert) {
				index++;
			}
			mAlert = ALERTS[(index + 1) % ALERTS.length];
			updateViews();
		} else if (id == R.id.event_conf_type) {
			mVideo = !mVideo;
			updateViews();
		} else if (id == R.id.event_recurrence) {
			RecurringDialog dialog = new RecurringDialog(actContext, mRecurring);
			dialog.setRecurringDate(mStart);
			dialog.setOnRecurringClickListener(new RecurringDialog.OnRecurringClickListener() {
				@Override
				public void onRecurringClick(Recurring recurring) {
					mRecurring = recurring;
					updateViews();
				}
			});
			dialog.show();
		} else if (id == R.id.event_invitees && !MobileCare.sIsTablet) {
			// Contact type 10; the picked contacts come back through mContactReceiver.
			MCAllContact.actionMCAllContact(actContext, null, 10);
		} else if (id == R.id.event_invitees) {
			// Tablets pass the current invitees, meeting id and start to the invitee screen, which
			// answers through setParticipants.
			MCTAddInviteesContainer.actionAddInvitees(actContext, new ParcelableMap<Contact>(mInviteesMap),
					conferenceId, mStart.getTimeInMillis());
		} else if (id == R.id.event_save) {
			String title = mTitle.getText().toString().trim();
			if (title.isEmpty()) {
				Toast.makeText(actContext, R.string.err_msg_enter_meeting_title, Toast.LENGTH_LONG).show();
			} else if (!mEnd.after(mStart)) {
				Toast.makeText(actContext, R.string.err_msg_end_time, Toast.LENGTH_LONG).show();
			} else {
				// The task copies the invitee ids when it is created, so later changes to the map
				// do not alter this request.
				new ScheduleTask(title, mAgenda.getText().toString().trim()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else if (id == R.id.event_cancel) {
			actContext.finish();
		}
	}

	/**
	 * Storage failure is logged and treated as no existing thread, so a new id is generated.
	 */
	public static String checkForExistingThread(ArrayList<String> recipients) {
		// Looks up a stored thread for these recipients; without one, a single recipient gets a
		// one-to-one thread id and any other count a group id.
		String threadId = null;
		try {
			threadId = MobileCare.getMCStorage().fetchThreadId(recipients);
		} catch (UnavailableStorageException e) {
			LogAdapter.trace("checkForExistingThread", e);
		}
		if (threadId == null) {
			// Zero recipients also takes the group branch.
			if (recipients.size() != 1) {
				threadId = MCUtil.generateMessageThreadId(MobileCare.getAppUser().getUserId(), false);
			} else {
				threadId = MCUtil.generateOneToOneMessageThreadId(MobileCare.getAppUser().getUserId(), recipients.get(0));
			}
		}
		return threadId;
	}

	/**
	 * Queues an outgoing pager message from the current user; sendPager delivers it.
	 */
	public static void addMessage(String threadId, String messageId, ArrayList<Contact> recipients, String priority,
			String messageText, String voiceMsgId, String imageId, boolean bNeedEscalation,
			EChartReportAttachment reportObject, MyMeeting meetingObject) {
		UserProfile user = MobileCare.getAppUser();
		Message pager = new Message();
		pager.setThreadId(threadId);
		pager.setId(messageId);
		pager.setEscalationFlag(0);
		pager.setSenderId(user.getUserId());
		pager.setSenderTitle(user.getTitle());
		pager.setSenderFirstName(user.getFirstName());
		pager.setSenderLastName(user.getLastName());
		pager.setSenderDepartment(user.getDepartment());
		pager.setSenderPractice(user.getPractice());
		pager.setSenderLocation(user.getLocation());
		pager.setSenderRole(user.getRole());
		pager.setTagList(new ArrayList<String>());
		pager.setRecipientList(recipients);
		pager.setMessage(messageText);
		pager.setPriority(priority);
		pager.setVoiceMessageId(voiceMsgId);
		pager.setImageAttId(imageId);
		pager.setNeedEscalation(bNeedEscalation);
		pager.setPatientReportAttachment(reportObject);
		pager.setMeetingDetails(meetingObject);
		try {
			MobileCare.getMCStorage().insertOutgoingMessage(pager);
		} catch (UnavailableStorageException e) {
			LogAdapter.trace("insertOutgoingPager", e);
		}
	}

	private class ScheduleTask extends AsyncTask<Void, Void, MyMeeting> {

		private final String mMeetingTitle, mMeetingAgenda;
		/**
		 * Initialized at construction on the UI thread, before doInBackground runs.
		 */
		private final ArrayList<String> mParticipants = new ArrayList<String>(mInviteesMap.keySet());

		ScheduleTask(String title, String agenda) {
			mMeetingTitle = title;
			mMeetingAgenda = agenda;
		}

		@Override
		protected MyMeeting doInBackground(Void... voids) {
			MyMeeting meet;
			String pattern = recurrencePattern();
			// The until date is sent only for a repeating meeting limited by date, the count only
			// for one limited by a number of events; otherwise null and 0 go out.
			String until = pattern != null && mRecurring.getRepeatUntil() == Recurring.UNTIL_DATE
					&& mRecurring.getRepeatUntilDate() != null ? MCUtil.formateDate(mRecurring.getRepeatUntilDate().getTimeInMillis()) : null;
			int occurrence = pattern != null && mRecurring.getRepeatUntil() == Recurring.UNTIL_EVENTS ? mRecurring.getRepeatUntilEvents() : 0;
			String date = MCUtil.formateDate(mStart.getTimeInMillis());
			String endDate = MCUtil.formateDate(mEnd.getTimeInMillis());
			String type = mVideo ? "Audio/Video" : "Audio Only";
			// The times are sent as local wall-clock values together with this device's time zone
			// id.
			String timeZone = TimeZone.getDefault().getID();
			try {
				// Reschedule also sends the e-mail invitees; a new meeting sends an empty list for
				// them.
				if (conferenceId == null) {
					meet = MCController.getInstance().scheduleConference(mMeetingTitle, mMeetingAgenda, date, format(mStart),
							endDate, format(mEnd), timeZone, mParticipants, new ArrayList<String>(), mAlert, type, CONF_CONTROL,
							pattern, until, occurrence);
				} else {
					meet = MCController.getInstance().rescheduleConference(conferenceId, mMeetingTitle, mMeetingAgenda, date,
							format(mStart), endDate, format(mEnd), timeZone, mParticipants, mEmailInvitees, mAlert,
							type, CONF_CONTROL, pattern, until, occurrence);
				}
			} catch (Exception e) {
				LogAdapter.trace("ScheduleTask", e);
				// A null result makes onPostExecute show the connection error.
				return null;
			}
			// A non-null response status is shown as the message in onPostExecute, and such a
			// reply returns before storing, alarm and invitations.
			if (meet == null || meet.getResponseStatus() != null) {
				return meet;
			}
			// Fills the returned meeting with the form values, with this user as organizer, before
			// it is stored.
			meet.setAdminMeeting(true);
			meet.setUmcParticipants(mParticipants);
			meet.setAgenda(mMeetingAgenda);
			meet.setAlertTime(mAlert);
			meet.setTitle(mMeetingTitle);
			meet.setStartTime(mStart.getTimeInMillis());
			meet.setEndTime(mEnd.getTimeInMillis());
			meet.setOrganizerFirstName(MobileCare.getAppUser().getFirstName());
			meet.setOrganizerLastName(MobileCare.getAppUser().getLastName());
			try {
				// A storage failure is only logged; the alarm and invitations still follow.
				MobileCare.getMCStorage().insertMeeting(meet);
			} catch (Exception e) {
				LogAdapter.trace("ScheduleTask", e);
			}
			// The alarm fires the alert before the start: with mAlert 15, 900,000 ms earlier.
			MCController.getInstance().setMeetingAlarm(mStart.getTimeInMillis() - mAlert * 60 * 1000L, mMeetingTitle,
					mStart.getTimeInMillis(), meet.getConferenceId());
			// Without member invitees no pager message is built or sent.
			if (!mInviteesMap.isEmpty()) {
				ArrayList<Contact> recipients = new ArrayList<Contact>(mInviteesMap.values());
				String body = getString(R.string.meeting_invite) + getString(R.string.title) + ":\n" + mMeetingTitle + " \n\n";
				if (!mMeetingAgenda.isEmpty()) {
					body += getString(R.string.agenda_colon) + "\n" + mMeetingAgenda + " \n\n";
				}
				// The thread is looked up from the ids captured at task creation, while the
				// recipients come from the map as it is now.
				addMessage(checkForExistingThread(mParticipants), MCUtil.generateMessageId(), recipients, "NORMAL", body,
						"", "", false, null, new MyMeeting(2, meet.getAccessNumber(), meet.getConferenceId(), meet.getAdminPin(),
								meet.getPartyPin(), mStart.getTimeInMillis(), mEnd.getTimeInMillis(), meet.getConferenceType()));
				try {
					// A delivery failure is logged only; the meeting still counts as scheduled.
					MCController.getInstance().sendPager();
				} catch (Exception e) {
					LogAdapter.trace("ScheduleTask", e);
				}
			}
			return meet;
		}

		@Override
		protected void onPostExecute(MyMeeting meet) {
			// Null comes from an exception in the request or a null reply from the controller.
			if (meet == null) {
				Toast.makeText(actContext, actContext.getString(R.string.server_connection_error) + ". "
						+ actContext.getString(R.string.internet_down_msg), Toast.LENGTH_LONG).show();
			} else if (meet.getResponseStatus() != null) {
				Toast.makeText(actContext, meet.getResponseStatus(), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(actContext, R.string.msg_meeting_scheduled, Toast.LENGTH_LONG).show();
				// Only success closes the form, so after an error the user can correct it and save
				// again.
				actContext.finish();
			}
		}
	}
}
