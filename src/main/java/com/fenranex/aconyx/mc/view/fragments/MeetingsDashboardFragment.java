/*
 * Meeting and appointment dashboard shown as a list fragment. It looks up its controls in the host
 * activity, lets the user pick a date range (one day, one week, two weeks, 30 days or one chosen
 * date) or a text search, and fetches meetings from the MCController singleton on AsyncTasks. The
 * results are sorted by start time and handed to a new MCMeetingDashboardAdapter. Range queries go
 * through showMeetingsListByRange, which fills the shared start and end date and time strings and
 * starts a FetchMeetingListTask; searches go through searchMeetings, which keeps one debounced
 * SearchMeetingsTask alive. initViews, run from onStart, must come before any range, search or
 * click code, since all of them use the views it looks up. While the fragment is resumed, a
 * listener registered with the controller re-runs today's fetch or the active search on each
 * auto-refresh, and the host activity, cast to ShowCalender, receives calendar and toolbar
 * requests.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.AutoRefreshListener;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCAddEventScreen;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCInstantMeetingScreen;
import com.fenranex.aconyx.mc.view.MCJoin;
import com.fenranex.aconyx.mc.view.MCLocateDoctors;
import com.fenranex.aconyx.mc.view.MCPCRScreen;
import com.fenranex.aconyx.mc.view.helper.MCMeetingDashboardAdapter;
import com.fenranex.aconyx.mc.view.tablet.MCTContactContainer;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.mmc.MyMeeting;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @description : Shows the list of meetings, meeting search and date range options
 */
public class MeetingsDashboardFragment extends ListFragment implements
		View.OnClickListener {
	
	/**
	 * Host activity seen through the ShowCalender contract. It is set in onAttach and stays null
	 * when the activity does not implement the interface; calendar and toolbar requests go through
	 * this field.
	 */
	private ShowCalender showCalenderCallBack;
	private ImageView mClearText;
	private RelativeLayout emptyMeetingLayout, clearTextLayout, searchLayout;
	private TextView emptyTextView;
	private ListView meetingsListView;
	/**
	 * Activity from onAttach. Every control in initViews is looked up through it rather than
	 * through the view returned by onCreateView, so those ids must resolve in the activity's
	 * window.
	 */
	private Activity actContext;
	private FrameLayout addEventLayout, meetNowLayout, pcrLayout;
	private View joinParent;
	private TextView join;
	private TextView mDate, addEvents, meetingLabel, bookAnAppointmentTv;

	private LinearLayout dateLayout, doctorLayout, specialtitylayout,
			doctorslayout;
	private LinearLayout eventLayout;

	private RelativeLayout relative_search_options,relativeAddIcon, relativeDay, relativeWeek, relativeTwoWeek,
			relativeMonth, relativeSearch, relativeAgenda;
	private TextView meetByDay, meetByweek, meetTwoWeek, meetMonthly,
			meetAgenda, meetByDayText, meetByweekText, meetTwoWeekText,
			meetMonthlyText, meetAgendaText, search, searchText, searchCancel;
	private LinearLayout optionsLayout;
	
	private  Toolbar toolbar;

	private MCMeetingDashboardAdapter mMeetingsAdapter;
	/**
	 * Last list fetched by FetchMeetingListTask or RefreshMeetingListTask. Both assign it from a
	 * worker thread and return it, so after a NetworkException the task returns whatever this
	 * field held before.
	 */
	private ArrayList<MyMeeting> meetingsList = new ArrayList<MyMeeting>();

	/**
	 * Trimmed search text; empty means no search. It outlives onPause, so onResume puts it back
	 * into the box and repeats the search.
	 */
	private String mSearchString = "";
	
	private EditText mSearchBox;
	private MeetingListRefreshListener mAutoRefreshListener;
	/**
	 * The one search request kept alive; searchMeetings cancels it before starting the next one.
	 */
	private AsyncTask<String, Void, ArrayList<MyMeeting>> mSearchMeetingTask = null;
	
	/**
	 * Handed to each new MCMeetingDashboardAdapter. Any non-empty text in the box sets it true; it
	 * is cleared when the box empties, when the search is cancelled, or when Enter is pressed with
	 * fewer than three characters.
	 */
	private boolean isSearchMode;
	CardView joinMettingCardLayout;
	
	/**
	 * Values of listRange. KEY_SEARCH_MEETING has no branch in showMeetingsListByRange, and
	 * KEY_SELECTED_DATE queries only the single day passed in.
	 */
	private static final int KEY_TODAY_MEETING = 0;
	private static final int KEY_WEEK_MEETING = 1;
	private static final int KEY_TWO_WEEK_MEETING = 2;
	private static final int KEY_MONTH_MEETING = 3;
	private static final int KEY_SEARCH_MEETING = 4;
	private static final int KEY_SELECTED_DATE = 5;
	
	/**
	 * Selected range. It starts as today, and onResume forces it to the 30-day range for
	 * non-doctor logins when no search is pending.
	 */
	private int listRange = KEY_TODAY_MEETING;
	private String startTime;
	/**
	 * First millisecond of the week, two-week or month range (today's midnight).
	 * selectMeetingsOptions reads it together with endTime to build the header label.
	 */
	private long currentTime;
	private long endTime;
	/**
	 * Extra milliseconds the auto-refresh adds to the end date; showDayMeetings resets it to 0.
	 */
	private long addedEndTime;
	/**
	 * Range strings from the last computation. showMeetingsListByRange, the auto-refresh listener
	 * and GetMeetingsStatusTask all share them, and each overwrites them before use.
	 */
	private String startdate;
	private String endDate;
	private String endTimeString;
	/**
	 * Today's bounds, 00:00:00.000 and 23:59:00.000, set once in initViews; every other method
	 * only reads them.
	 */
	private Calendar startCal, endCal;

	/**
	 * Day chosen through refreshList; 0 means none. onResume reloads it for doctor logins.
	 */
	private long selectedDateInMills;

	/**
	 * Rebuilt by setAlarmForMetting from each fetched list.
	 */
	private List<MyMeeting> notifiedMeetingList = new ArrayList<MyMeeting>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.meetings_screen, container, false);

		toolbar = (Toolbar) view.findViewById(R.id.secondary_toolbar);
		// Doctors get the appointments title only while the monitor feature is enabled and not
		// expired, otherwise the meetings title; every other login gets the appointments title.
		if (MCUtil.isLoginAsDoctor()) {
		if (MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired())
			toolbar.setTitle(R.string.lbl__my_appointments);
		else
			toolbar.setTitle(R.string.lbl_my_meetings);
		}
			else toolbar.setTitle(R.string.lbl_appointments);

		toolbar.setNavigationIcon(R.drawable.ic_menu_white_black_24dp);
		toolbar.setNavigationContentDescription(R.string.menu);
		// The navigation button hides the keyboard first, then hands android.R.id.home to the
		// host, which decides what the menu button does.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				MCUtil.hideKeyboard(actContext,mSearchBox); 
				showCalenderCallBack.headerButtonClickListener(android.R.id.home);
			}
		});

		// On phones, menu item 0 (Done) is hidden and item 1 (Cancel) becomes the filter action,
		// which is shown only to doctors. Returning false leaves the menu item for other handlers as well.
		if (!MobileCare.sIsTablet){
			toolbar.inflateMenu(R.menu.meeting_menu);
		
			Menu menu=toolbar.getMenu();
			menu.getItem(1).setIcon(R.drawable.ic_filter_list_white_black_24dp).setTitle(R.string.filter);
			menu.getItem(0).setVisible(false);
			
			if(!MCUtil.isLoginAsDoctor()) {    // show filter option only for doctors
				menu.getItem(1).setVisible(false);
			}
			toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {

					if (item.getItemId() == R.id.action_cancel){
						MCUtil.hideKeyboard(actContext,mSearchBox); 
						showCalenderCallBack.headerButtonClickListener(R.id.action_cancel);
					}
					return false;
				}
			});
			
		}
		return view;

	}

	@Override
	public void onStart() {
		super.onStart();

		// initViews runs only on the first start: meetingLabel is set there, so a later onStart
		// with the views already bound skips it. The call sits here, after onCreateView, because
		// the lookups go through the activity and getListView needs the fragment's view.
		if (meetingLabel == null) {
			initViews();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// A saved search takes priority over any range: the box gets its text back and the search
		// runs again.
		if (mSearchString.length() > 0) {
			mSearchBox.setText(mSearchString);
			searchMeetings(mSearchString);
		} else {
			// Without a search, non-doctor logins always get 30 days from today. Doctors get the
			// day stored by refreshList when there is one, but that value is only read when
			// listRange is still KEY_SELECTED_DATE.
			if(!MCUtil.isLoginAsDoctor()) {
				listRange = KEY_MONTH_MEETING;
				showMeetingsListByRange(0L);
			}else if (selectedDateInMills > 0L) {
				showMeetingsListByRange(selectedDateInMills);
			} else {
				showMeetingsListByRange(0L);
			}
		}
		// One listener instance is created and kept, so that onPause removes the same object that
		// was registered here.
		if (mAutoRefreshListener == null) {
			mAutoRefreshListener = new MeetingListRefreshListener();
		}
		MCController.getInstance().setAutoRefreshListener(
				mAutoRefreshListener);

	}

	@Override
	public void onPause() {
		super.onPause();
		MCController.getInstance().removeAutoRefreshListener(
				mAutoRefreshListener);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actContext = activity;
		
		// A host that does not implement ShowCalender is accepted: the cast failure is ignored and
		// the callback stays null.
		try {
			showCalenderCallBack = (ShowCalender) activity;
		} catch (ClassCastException e) {
		}
	}

	/**
	 *  Initialize all views
	 */
	private void initViews() {

		meetingLabel = (TextView) actContext
				.findViewById(R.id.lbl_meeting_text);
		mDate = (TextView) actContext.findViewById(R.id.date);
		mDate.setText(MCFHelper.getInstance(actContext)
				.getMeetingDashboardDate(System.currentTimeMillis()));
		mDate.setOnClickListener(this);
		addEventLayout = (FrameLayout) actContext
				.findViewById(R.id.add_event_layout);
		addEventLayout.setOnClickListener(this);

		meetNowLayout = (FrameLayout) actContext.findViewById(R.id.meet_layout);
		meetNowLayout.setOnClickListener(this);
		
		pcrLayout = (FrameLayout) actContext.findViewById(R.id.pcr_layout);
		pcrLayout.setOnClickListener(this);
		bookAnAppointmentTv=(TextView) actContext.findViewById(R.id.bookAnAppointmentTv);
		doctorslayout=(LinearLayout) actContext.findViewById(R.id.doctorslayout);
		eventLayout=(LinearLayout) actContext.findViewById(R.id.event_layout);
		doctorLayout=(LinearLayout) actContext.findViewById(R.id.doctor_layout);
		specialtitylayout=(LinearLayout) actContext.findViewById(R.id.specialtity_layout);
		
		doctorLayout.setOnClickListener(this);
		specialtitylayout.setOnClickListener(this);
		
		// The range buttons exist only in the tablet layout. On phones these fields stay null,
		// which is why each later use of them sits behind a MobileCare.sIsTablet check.
		if (MobileCare.sIsTablet) {
			relativeDay = (RelativeLayout) actContext
					.findViewById(R.id.relative_today);
			relativeDay.setOnClickListener(this);

			meetByDay = (TextView) actContext.findViewById(R.id.today_meet);
			meetByDay.setOnClickListener(this);

			meetByDayText = (TextView) actContext
					.findViewById(R.id.today_meet_text);
			
			relativeWeek = (RelativeLayout) actContext
					.findViewById(R.id.relative_week);
			relativeWeek.setOnClickListener(this);

			meetByweek = (TextView) actContext.findViewById(R.id.week_meet);
			meetByweek.setOnClickListener(this);

			meetByweekText = (TextView) actContext
					.findViewById(R.id.week_meet_text);
			
			
			relativeTwoWeek = (RelativeLayout) actContext
					.findViewById(R.id.relative_two_week);
			relativeTwoWeek.setOnClickListener(this);

			meetTwoWeek = (TextView) actContext
					.findViewById(R.id.two_week_meet);
			meetTwoWeek.setOnClickListener(this);

			meetTwoWeekText = (TextView) actContext
					.findViewById(R.id.two_week_meet_text);

			relativeMonth = (RelativeLayout) actContext
					.findViewById(R.id.relative_month);
			relativeMonth.setOnClickListener(this);

			meetMonthly = (TextView) actContext.findViewById(R.id.monthly_meet);
			meetMonthly.setOnClickListener(this);

			meetMonthlyText = (TextView) actContext
					.findViewById(R.id.monthly_meet_text);
			
			relativeAgenda = (RelativeLayout) actContext
					.findViewById(R.id.relative_agenda);
			relativeAgenda.setOnClickListener(this);

			meetAgenda = (TextView) actContext.findViewById(R.id.agenda);
			meetAgenda.setOnClickListener(this);

			meetAgendaText = (TextView) actContext
					.findViewById(R.id.agenda_meet_text);
			

			relativeSearch = (RelativeLayout) actContext
					.findViewById(R.id.relative_search);
			relativeSearch.setOnClickListener(this);
			
			search = (TextView) actContext
					.findViewById(R.id.search);
			search.setOnClickListener(this);
			
			searchText = (TextView) actContext
					.findViewById(R.id.search_meet_text);
			if (MCLicenseManager.isMonitorFeatureEnabled() 
					&& !MCLicenseManager.isPatientMonitorFeatureExpired())
				searchText.setText(R.string.lbl_search_appointments);
			else searchText.setText(R.string.lbl_search_meetings);

			optionsLayout = (LinearLayout) actContext
					.findViewById(R.id.options_layout);
			optionsLayout.setVisibility(View.VISIBLE);

		}
		
		joinParent = actContext.findViewById(R.id.join_meeting_layout);
		joinParent.setOnClickListener(this);
		join = (TextView) actContext.findViewById(R.id.join_meeting);
		// Doctors with the monitor feature active and every non-doctor login see the
		// join-appointment text; other doctors see join-meeting.
		if (MCUtil.isLoginAsDoctor()) {
			if (MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired())
				join.setText(R.string.join_appointment);
			else
				join.setText(R.string.join_meeting);
		}
		else join.setText(R.string.join_appointment);
		join.setOnClickListener(this);
		
		searchCancel=(TextView)actContext.findViewById(R.id.search_cancel);
		searchCancel.setOnClickListener(this);

		dateLayout = (LinearLayout) actContext.findViewById(R.id.date_layout);

		meetingsListView = getListView();
		meetingsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		searchLayout = (RelativeLayout) actContext
				.findViewById(R.id.search_layout);
		searchLayout.setOnClickListener(this);
		mSearchBox = (EditText) actContext
				.findViewById(R.id.search_box_meetings);
		if (MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired())
			mSearchBox.setHint(R.string.appointment_search_hint);
		else
			mSearchBox.setHint(R.string.meeting_search_hint);
		mClearText = (ImageView) actContext
				.findViewById(R.id.btn_clear_text);
		mClearText.setOnClickListener(this);
		clearTextLayout = (RelativeLayout) actContext
				.findViewById(R.id.layout_clear_text);
		clearTextLayout.setOnClickListener(this);

		// Reacts to Enter on key-up only, so one press searches once. It toggles the soft keyboard
		// and searches when the trimmed text has at least three characters; shorter text shows a
		// toast and turns search mode off. Returning true marks the key-up as handled.
		mSearchBox.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) actContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

					mSearchString = mSearchBox.getText().toString().trim();
					if (mSearchString.length() >= 3) {
						isSearchMode = true;
						searchMeetings(mSearchString);
					} else {
						isSearchMode = false;
						Toast.makeText(actContext,
								R.string.msg_enter_min_chars_search,
								Toast.LENGTH_SHORT).show();
					}
					return true;
				}

				return false;
			}
		});

		// Typing searches as soon as the trimmed text reaches three characters: "abc" searches,
		// but "ab " trims to "ab" and does not. Every keystroke after that starts a new search,
		// and searchMeetings cancels the previous one.
		mSearchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mSearchString = mSearchBox.getText().toString().trim();
				if (mSearchString.length() >= 3) {
					isSearchMode = true;
					searchMeetings(mSearchString);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the box ends search mode and hides both the list and the empty message,
				// which leaves a blank area until a new search or range is shown. Any text, even
				// one character, turns search mode on and shows the clear button.
				String string = s.toString();
				if (string.length() == 0) {
					clearTextLayout.setVisibility(View.GONE);
					isSearchMode = false;
					mSearchString = "";
					if (meetingsListView.getVisibility() == View.VISIBLE) {
						meetingsListView.setVisibility(View.GONE);
					}
					if (emptyMeetingLayout.getVisibility() == View.VISIBLE) {
						emptyMeetingLayout.setVisibility(View.GONE);
					}
				} else {
					isSearchMode = true;
					mClearText.setVisibility(View.VISIBLE);
					clearTextLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		emptyMeetingLayout = (RelativeLayout) actContext
				.findViewById(R.id.empty_list_layout);
		emptyTextView = (TextView) actContext
				.findViewById(R.id.empty_text_view);

		addEvents = (TextView) actContext.findViewById(R.id.search_add_icon);
		addEvents.setOnClickListener(this);
		
		relativeAddIcon = (RelativeLayout) actContext
				.findViewById(R.id.relative_add_icon);
		relativeAddIcon.setOnClickListener(this);

		// HOUR and AM_PM are set after HOUR_OF_DAY, and Calendar resolves the hour from the fields
		// set last, so both pairs get matching values: HOUR 0 with AM is 00, and HOUR 11 with PM
		// below is 23.
		startCal = Calendar.getInstance();
		startCal.set(Calendar.HOUR_OF_DAY, 0);
		startCal.set(Calendar.HOUR, 0);
		startCal.set(Calendar.MINUTE, 0);
		startCal.set(Calendar.SECOND, 0);
		startCal.set(Calendar.MILLISECOND, 0);
		startCal.set(Calendar.AM_PM, Calendar.AM);
		
		
		// End of today is 23:59:00.000; the seconds are left at 0.
		endCal = Calendar.getInstance();
		endCal.set(Calendar.HOUR_OF_DAY, 23);
		endCal.set(Calendar.HOUR, 11);
		endCal.set(Calendar.MINUTE, 59);
		endCal.set(Calendar.SECOND, 0);
		endCal.set(Calendar.MILLISECOND, 0);
		endCal.set(Calendar.AM_PM, Calendar.PM);
		
		 // relativeSearch is looked up again outside the tablet block so hideShowPcrSearchOption
		 // can toggle it on phones too, when the layout has it; that method null-checks each view.
		 relativeSearch = (RelativeLayout) actContext
				.findViewById(R.id.relative_search);
		 
		 relative_search_options = (RelativeLayout) actContext
					.findViewById(R.id.relative_search_options);
		 
		 // Runs before the login check below, so for non-doctor logins the PCR button it may show
		 // is hidden again there.
		 hideShowPcrSearchOption();
			  
		//hide add events and meeting options for non-doctor logins
		if(MCUtil.isLoginAsDoctor()) {
			// Doctors lose the doctor and specialty shortcuts. Other logins lose the date header,
			// event buttons, range options, label and join entry.
			doctorslayout.setVisibility(View.GONE);
			emptyTextView.setText(R.string.no_events);
		}else {
			eventLayout.setVisibility(View.GONE);
			dateLayout.setVisibility(View.GONE);
			addEventLayout.setVisibility(View.GONE);			
			meetNowLayout.setVisibility(View.GONE);
			pcrLayout.setVisibility(View.GONE);
			addEventLayout.setVisibility(View.GONE);
			if(optionsLayout!=null){
				optionsLayout.setVisibility(View.GONE);
				// The empty-message area is made visible here only on tablets, where optionsLayout
				// exists; on phones it waits for the first result.
				emptyMeetingLayout.setVisibility(View.VISIBLE);
			}
			if(meetingLabel!=null){
				meetingLabel.setVisibility(View.GONE);
			}
			if(joinParent!=null){
				joinParent.setVisibility(View.GONE);
			}
			relativeAddIcon.setVisibility(View.GONE);
			mDate.setVisibility(View.GONE);
			emptyTextView.setText(R.string.no_appointments_available);
		}
	}

	/**
	 * Turns listRange into the four strings the server call takes and starts a fetch. Date strings
	 * come from millisecond values, while the time strings always come from startCal and endCal,
	 * so every range runs from 00:00 on its first day to 23:59 on its last. selectedDate is read
	 * only for KEY_SELECTED_DATE; for KEY_SEARCH_MEETING no branch matches, and the strings from
	 * the previous range are sent again.
	 */
	private void showMeetingsListByRange(long selectedDate) {
		if(listRange == KEY_TODAY_MEETING) {
			startdate = MCUtil.formateDate(startCal.getTimeInMillis());
			startTime = MCUtil.formatTimeString(startCal);
			endDate = MCUtil.formateDate(endCal.getTimeInMillis());
			endTimeString = MCUtil.formatTimeString(endCal);
			
			// The day range also resets the tablet buttons, the date label and the search layout;
			// for the other ranges, their callers do this.
			showDayMeetings();
		}else if(listRange == KEY_WEEK_MEETING) {
			currentTime = startCal.getTimeInMillis();
			// Six days past today's midnight, so the range covers seven calendar days: 6 ×
			// 86,400,000 = 518,400,000 ms. Only the date part of endTime is used; the 23:59 end
			// time comes from endCal.
			endTime = currentTime + 6 * 24 * 60 * 60 * 1000L;
			
			startdate = MCUtil.formateDate(currentTime);
			startTime = MCUtil.formatTimeString(startCal);
			endDate = MCUtil.formateDate(endTime);
			endTimeString = MCUtil.formatTimeString(endCal);
		}else if(listRange == KEY_TWO_WEEK_MEETING) {
			currentTime = startCal.getTimeInMillis();
			// Thirteen days past the start, which gives fourteen calendar days.
			endTime = currentTime + 13 * 24 * 60 * 60 * 1000L;
			startdate = MCUtil.formateDate(currentTime);
			startTime = MCUtil.formatTimeString(startCal);
			endDate = MCUtil.formateDate(endTime);
			endTimeString = MCUtil.formatTimeString(endCal);
		}else if(listRange == KEY_MONTH_MEETING) {
			currentTime = startCal.getTimeInMillis();
			// Twenty-nine days past the start, which gives thirty calendar days. The 1000L factor
			// makes the product long: 29 × 86,400,000 = 2,505,600,000, which is above the int
			// maximum of 2,147,483,647.
			endTime = currentTime + 29 * 24 * 60 * 60 * 1000L;
			startdate = MCUtil.formateDate(currentTime);
			startTime = MCUtil.formatTimeString(startCal);
			endDate = MCUtil.formateDate(endTime);
			endTimeString = MCUtil.formatTimeString(endCal);
		}else if(listRange == KEY_SELECTED_DATE) {
			// Both dates are the chosen day, so the query covers 00:00 to 23:59 of that day only.
			startdate = MCUtil.formateDate(selectedDate);
			startTime = MCUtil.formatTimeString(startCal);
			endDate = MCUtil.formateDate(selectedDate);
			endTimeString = MCUtil.formatTimeString(endCal);
		}
		
		populateMeetingsList(startdate, startTime, endDate, endTimeString);
	}

	/**
	 * Null until initViews has run in onStart.
	 */
	public EditText getSearchBox() {
		return mSearchBox;
	}

	/**
	 * Displays the meeting dashboard list with respect to the dates selected
	 * 
	 * @param meetingList
	 */

	public void showMeetingsList(ArrayList<MyMeeting> meetingList) {
		// Sorts in place, so the caller's list, which for fetch results is the meetingsList field
		// itself, is reordered.
		sortByTime(meetingList);
		if (meetingList.size() > 0) {
			// A search screen with no query keeps the list hidden even when results exist;
			// otherwise the results replace the empty message.
			if (searchLayout.getVisibility() == View.VISIBLE
					&& mSearchString.equalsIgnoreCase("")) {
				emptyMeetingLayout.setVisibility(View.GONE);
				meetingsListView.setVisibility(View.GONE);
				
			} else {
				emptyMeetingLayout.setVisibility(View.GONE);
				meetingsListView.setVisibility(View.VISIBLE);
			}
		}
		//non-doctor logins show the appointments label or the empty message
		if (meetingList.size() > 0) {
			 if(!MCUtil.isLoginAsDoctor()) {
				 emptyMeetingLayout.setVisibility(View.VISIBLE);
				 emptyTextView.setText(actContext.getString(R.string.lbl_appointments));
			 }
		} else if(!MCUtil.isLoginAsDoctor()) {
			emptyMeetingLayout.setVisibility(View.VISIBLE);
			emptyTextView.setText(actContext.getString(R.string.no_appointments_available));

		}

		// Each call builds a new adapter with the current search mode; no adapter is reused.
		mMeetingsAdapter = new MCMeetingDashboardAdapter(actContext,
				isSearchMode, meetingList);
		meetingsListView.setAdapter(mMeetingsAdapter);
		
	}
	
	/**
	 * sorting
	 * @param myList
	 */
	private synchronized void sortByTime(ArrayList<MyMeeting> myList ) {
		// Null is ignored. The fragment and the list are both locked while sorting.
		// Collections.sort is stable, so meetings with equal start times keep the server's order.
		if (null != myList ){
			synchronized (myList) {
				Collections.sort(myList, new TimeComparator());
			}
		}
	}

	/**
	 * This method is called to send request to server and get meetings list of
	 * selected date range
	 * 
	 * @param startdate
	 * @param startTime
	 * @param endDate
	 * @param enddateString
	 */
	private void populateMeetingsList(String startdate, String startTime,
			String endDate, String enddateString) {

		// Each call starts a new task on the thread-pool executor, so several fetches can run at
		// once. Their results are applied in the order the tasks finish, and the last one to
		// finish is what stays on screen.
		FetchMeetingListTask fetchMeetingsListTask = new FetchMeetingListTask();
		fetchMeetingsListTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, startdate, startTime, endDate,
				enddateString);
	}

	/**
	 * This method is called to search meetings for a text
	 * 
	 * @param aSearchString
	 */
	private void searchMeetings(String aSearchString) {
		// Cancelling with interruption breaks the older task out of its one-second sleep. A
		// cancelled AsyncTask goes to onCancelled instead of onPostExecute, so its result is never
		// shown, and keystrokes less than a second apart end during the sleep without reaching the
		// server.
		if (mSearchMeetingTask != null && !mSearchMeetingTask.isCancelled()) {
			mSearchMeetingTask.cancel(true);
		}
		// execute uses AsyncTask's serial executor, so the new search starts only after the
		// cancelled one has returned.
		mSearchMeetingTask = new SearchMeetingsTask().execute(aSearchString);

	}

	@Override
	public void onClick(View v) {
		MCUtil.performClickVibrate();
		int id = v.getId();
		if (id == R.id.date) {
			// The calendar width passed to the host is three times the add-event button's width;
			// for example, a 120 px button gives 360.
			int width=(addEventLayout.getRight() - addEventLayout.getLeft());
			showCalenderCallBack.showCalender(width*3);
		} else if (id == R.id.search || id == R.id.relative_search) {
			selectMeetingsOptions(id);
		} else if (id == R.id.today_meet || id == R.id.relative_today) {
			selectMeetingsOptions(id);
		} else if (id == R.id.relative_week || id == R.id.week_meet) {
			selectMeetingsOptions(id);
		} else if (id == R.id.relative_two_week || id == R.id.two_week_meet) {
			selectMeetingsOptions(id);
		} else if (id == R.id.relative_month || id == R.id.monthly_meet) {
			selectMeetingsOptions(id);
		} else if (id == R.id.search_add_icon || id == R.id.add_event_layout
				|| id == R.id.relative_add_icon) {
			MCUtil.hideKeyboard(actContext,mSearchBox); 
			MCAddEventScreen.actionAddMeetings(actContext, null, false);
		} else if (id == R.id.btn_clear_text || id == R.id.layout_clear_text) {
			// Clearing acts only on non-blank text. setText("") also runs the TextWatcher's
			// empty-text path, which resets search mode.
			if (mSearchBox.getText().toString().trim()
					.length() > 0) {
				mSearchBox.setText("");
				mSearchString = "";
				if (meetingsListView.getVisibility() == View.VISIBLE) {
					meetingsListView.setVisibility(View.GONE);
				}
				if (emptyMeetingLayout.getVisibility() == View.VISIBLE) {
					emptyMeetingLayout.setVisibility(View.GONE);
				}
			}
		} else if (id == R.id.meet_layout) {
			MCUtil.hideKeyboard(actContext,mSearchBox); 
			MCInstantMeetingScreen.actionInstantMeeting(actContext, false, null);
		} else if (id == R.id.pcr_layout) {
			MCUtil.hideKeyboard(actContext,mSearchBox); 
			MCPCRScreen.actionPermanentConference(actContext);
		} else if (id == R.id.search_cancel) {
			 // Leaving search reloads the current listRange. If that is still KEY_SEARCH_MEETING,
			 // the range strings from the last range query are reused.
			 MCUtil.hideKeyboard(actContext,mSearchBox); 
			 mSearchString = "";
			 isSearchMode = false;
			 showMeetingsListByRange(0L);
			 makeSearchLayoutInvisible();
		} else if (id == R.id.join_meeting_layout || id == R.id.join_meeting) {
			 selectMeetingsOptions(id);
		} else if (id == R.id.doctor_layout) {
			 	// Opens the contact list with contact_type 10; tablets use the contact container
			 	// screen and phones the full contact screen.
			 	Intent mIntent = new Intent();
			 	if(MobileCare.sIsTablet) {
				mIntent.setClass(actContext
						, MCTContactContainer.class);
			 	}else {
			 		mIntent.setClass(actContext
							, MCAllContact.class);
			 	}
				mIntent.putExtra("contact_type", 10);
				startActivity(mIntent);
		} else if (id == R.id.specialtity_layout) {
			 	MCLocateDoctors.actionMCLocate(actContext , 10);
		}
	}

	/**
	 * Returns the screen to range view. The search layout is hidden, the box cleared and the
	 * header relabelled only when that layout is visible; the date bar is shown in every case, and
	 * on tablets the range options come back for doctors only.
	 */
	private void makeSearchLayoutInvisible() {
		if (searchLayout.getVisibility() == View.VISIBLE) {
			emptyMeetingLayout.setVisibility(View.GONE);
			searchLayout.setVisibility(View.GONE);
			meetingsListView.setVisibility(View.VISIBLE);
			mSearchBox.setText("");
			if (MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired())
				meetingLabel.setText(R.string.lbl_upcoming_appointments);
			else meetingLabel.setText(R.string.lbl_upcoming_meet);
		}
		if (dateLayout.getVisibility() == View.GONE) {
			dateLayout.setVisibility(View.VISIBLE);
		}
		if (MobileCare.sIsTablet) {
			if (optionsLayout.getVisibility() == View.GONE  && MCUtil.isLoginAsDoctor()) {
				optionsLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	public void setDate(String date) {
		mDate.setText(date);
	}

	/**
	 * Loads a single chosen day. It stores the day so onResume can reload it, marks Day on
	 * tablets, closes any open search and fetches that day.
	 */
	public void refreshList(long selectedDateInMills) {
		mDate.setText(MCFHelper.getInstance(actContext)
				.getMeetingDashboardDate(selectedDateInMills));
		this.selectedDateInMills = selectedDateInMills;
		if (MobileCare.sIsTablet) {
			meetByDay.setBackgroundResource(R.drawable.icons_day_blue);
			meetByweek.setBackgroundResource(R.drawable.icons_week);
			meetTwoWeek.setBackgroundResource(R.drawable.icons_two_weeks);
			meetMonthly.setBackgroundResource(R.drawable.icons_month);
			search.setBackgroundResource(R.drawable.icons_search);
			meetByDayText.setTextColor(actContext.getResources().getColor(
					R.color.header_items_blue));
			meetByweekText.setTextColor(actContext.getResources().getColor(
					R.color.contact_name_color));
			meetTwoWeekText.setTextColor(actContext.getResources().getColor(
					R.color.contact_name_color));
			meetAgendaText.setTextColor(actContext.getResources().getColor(
					R.color.contact_name_color));
			meetMonthlyText.setTextColor(actContext.getResources().getColor(
					R.color.contact_name_color));
			searchText.setTextColor(actContext.getResources().getColor(
					R.color.contact_name_color));
		}
		// Same search teardown as makeSearchLayoutInvisible, but it does not show the date bar or
		// the range options.
		if (searchLayout.getVisibility() == View.VISIBLE) {
			if (MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired())
				meetingLabel.setText(R.string.lbl_upcoming_appointments);
			else meetingLabel.setText(R.string.lbl_upcoming_meet);
			if (MobileCare.sIsTablet) search.setBackgroundResource(R.drawable.icons_search);
			searchLayout.setVisibility(View.GONE);
			meetingsListView.setVisibility(View.VISIBLE);
			emptyMeetingLayout.setVisibility(View.GONE);
			mSearchBox.setText("");
		}
		listRange = KEY_SELECTED_DATE;
		showMeetingsListByRange(selectedDateInMills);
		
	}

	/**
	 * Switches to search: the keyboard is forced open on the box, the header is relabelled, and
	 * the list, empty message, date bar and tablet range options are hidden. Results appear once a
	 * search returns while this layout is still visible.
	 */
	private void showSearchLayout() {
		mSearchBox.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) actContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(mSearchBox,
				InputMethodManager.SHOW_FORCED);
		if (MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired())
			meetingLabel.setText(R.string.lbl_search_appointments);
		else meetingLabel.setText(R.string.lbl_search_event);
		searchLayout.setVisibility(View.VISIBLE);
		meetingsListView.setVisibility(View.GONE);
		emptyMeetingLayout.setVisibility(View.GONE);
		dateLayout.setVisibility(View.GONE);
		if (MobileCare.sIsTablet) {
			optionsLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * UI part of the day range. addedEndTime is reset so the next auto-refresh ends at today's
	 * 23:59.
	 */
	private void showDayMeetings() {
		if (MobileCare.sIsTablet) {
			meetByDay.setBackgroundResource(R.drawable.icons_day_blue);
			meetByweek.setBackgroundResource(R.drawable.icons_week);
			meetTwoWeek.setBackgroundResource(R.drawable.icons_two_weeks);
			meetMonthly.setBackgroundResource(R.drawable.icons_month);
			search.setBackgroundResource(R.drawable.icons_search);
			meetByDayText.setTextColor(actContext.getResources().getColor(
					R.color.header_items_blue));
			meetByweekText.setTextColor(actContext.getResources().getColor(
					R.color.contact_name_color));
			meetTwoWeekText.setTextColor(actContext.getResources().getColor(
					R.color.contact_name_color));
			meetAgendaText.setTextColor(actContext.getResources().getColor(
					R.color.contact_name_color));
			meetMonthlyText.setTextColor(actContext.getResources().getColor(
					R.color.contact_name_color));
			searchText.setTextColor(actContext.getResources().getColor(
					R.color.contact_name_color));
		}
		MCUtil.hideKeyboard(actContext,mSearchBox); 
		setDate(MCFHelper.getInstance(actContext).getMeetingDashboardDate(
				startCal.getTimeInMillis()));
		makeSearchLayoutInvisible();
		addedEndTime = 0L;

	}

	/**
	 * Requests today's range, 00:00 to 23:59, without changing listRange or the UI.
	 */
	private void fetchMeetingsList() {
		startdate = MCUtil.formateDate(startCal.getTimeInMillis());
		startTime = MCUtil.formatTimeString(startCal);
		endDate = MCUtil.formateDate(endCal.getTimeInMillis());
		endTimeString = MCUtil.formatTimeString(endCal);
		populateMeetingsList(startdate, startTime, endDate, endTimeString);
	}

	/**
	 * Public handler for the range, search and join ids. A range choice sets listRange, fetches,
	 * restyles the tablet buttons and closes the search; search only sets listRange and opens the
	 * search layout, without fetching.
	 */
	public void selectMeetingsOptions(int id) {
		if (id == R.id.search || id == R.id.relative_search) {
			listRange = KEY_SEARCH_MEETING;
			
			showSearchLayout();
		} else if (id == R.id.today_meet || id == R.id.relative_today) {
			listRange = KEY_TODAY_MEETING;
			showMeetingsListByRange(0L);
		} else if (id == R.id.relative_week || id == R.id.week_meet) {
			listRange = KEY_WEEK_MEETING;
			MCUtil.hideKeyboard(actContext,mSearchBox); 
			if (MobileCare.sIsTablet) {
				meetByweek.setBackgroundResource(R.drawable.icons_week_blue);
				meetByDay.setBackgroundResource(R.drawable.icons_day);
				meetTwoWeek.setBackgroundResource(R.drawable.icons_two_weeks);
				meetMonthly.setBackgroundResource(R.drawable.icons_month);
				search.setBackgroundResource(R.drawable.icons_search);
				meetByDayText.setTextColor(actContext.getResources().getColor(
						R.color.contact_name_color));
				meetByweekText.setTextColor(actContext.getResources().getColor(
						R.color.header_items_blue));
				meetTwoWeekText.setTextColor(actContext.getResources().getColor(
						R.color.contact_name_color));
				meetAgendaText.setTextColor(actContext.getResources().getColor(
						R.color.contact_name_color));
				meetMonthlyText.setTextColor(actContext.getResources().getColor(
						R.color.contact_name_color));
				searchText.setTextColor(actContext.getResources().getColor(
						R.color.contact_name_color));
			}
			makeSearchLayoutInvisible();
			showMeetingsListByRange(0L);
			// setDate must come after showMeetingsListByRange, which fills currentTime and
			// endTime; the label is the start and end dates joined by " - ".
			setDate(MCFHelper.getInstance(actContext).getMeetingDate(
					currentTime)
					+ " - "
					+ MCFHelper.getInstance(actContext).getMeetingDate(
							endTime));
		} else if (id == R.id.relative_two_week || id == R.id.two_week_meet) {
			// Here the fetch starts before the search layout is closed, but its result is applied
			// on the main thread after this method returns, when the layout is already hidden.
			listRange = KEY_TWO_WEEK_MEETING;
			showMeetingsListByRange(0L);
			MCUtil.hideKeyboard(actContext,mSearchBox); 
			if (MobileCare.sIsTablet) {
				meetTwoWeek.setBackgroundResource(R.drawable.icons_two_weeks_blue);
				meetByweek.setBackgroundResource(R.drawable.icons_week);
				meetByDay.setBackgroundResource(R.drawable.icons_day);
				meetMonthly.setBackgroundResource(R.drawable.icons_month);
				search.setBackgroundResource(R.drawable.icons_search);
				meetByDayText.setTextColor(actContext.getResources().getColor(
						R.color.contact_name_color));
				meetByweekText.setTextColor(actContext.getResources().getColor(
						R.color.contact_name_color));
				meetTwoWeekText.setTextColor(actContext.getResources().getColor(
						R.color.header_items_blue));
				meetAgendaText.setTextColor(actContext.getResources().getColor(
						R.color.contact_name_color));
				meetMonthlyText.setTextColor(actContext.getResources().getColor(
						R.color.contact_name_color));
				searchText.setTextColor(actContext.getResources().getColor(
						R.color.contact_name_color));
			}
			makeSearchLayoutInvisible();
			setDate(MCFHelper.getInstance(actContext).getMeetingDate(
					currentTime)
					+ " - "
					+ MCFHelper.getInstance(actContext).getMeetingDate(
							endTime));
		} else if (id == R.id.relative_month || id == R.id.monthly_meet) {
			MCUtil.hideKeyboard(actContext,mSearchBox); 
			listRange = KEY_MONTH_MEETING;
			showMeetingsListByRange(0L);
			
			if (MobileCare.sIsTablet) {
				meetMonthly.setBackgroundResource(R.drawable.icons_month_blue);
				meetTwoWeek.setBackgroundResource(R.drawable.icons_two_weeks);
				meetByweek.setBackgroundResource(R.drawable.icons_week);
				meetByDay.setBackgroundResource(R.drawable.icons_day);
				search.setBackgroundResource(R.drawable.icons_search);
				meetByDayText.setTextColor(actContext.getResources().getColor(
						R.color.contact_name_color));
				meetByweekText.setTextColor(actContext.getResources().getColor(
						R.color.contact_name_color));
				meetTwoWeekText.setTextColor(actContext.getResources().getColor(
						R.color.contact_name_color));
				meetAgendaText.setTextColor(actContext.getResources().getColor(
						R.color.contact_name_color));
				meetMonthlyText.setTextColor(actContext.getResources().getColor(
						R.color.header_items_blue));
				searchText.setTextColor(actContext.getResources().getColor(
						R.color.contact_name_color));
			}
			makeSearchLayoutInvisible();
			setDate(MCFHelper.getInstance(actContext).getMeetingDate(
					currentTime)
					+ " - "
					+ MCFHelper.getInstance(actContext).getMeetingDate(
							endTime));
		} else if (id == R.id.join_meeting || id == R.id.join_meeting_layout) {
			MCUtil.hideKeyboard(actContext,mSearchBox); 
			MCJoin.actionMCJoin(actContext);
		}
	}
	
	/**
	 * Records upcoming meetings with an alert time that are not yet in the notified list
	 * 
	 * @param meetingsList
	 */
	private void setAlarmForMetting(ArrayList<MyMeeting> meetingsList) {
		// The notified list is emptied first, so the matching loop below iterates over nothing and
		// removeAll removes nothing; the list ends up built from this result alone.
		notifiedMeetingList.clear();
		List<MyMeeting> matchesList = new ArrayList<MyMeeting>();
		List<MyMeeting> meetingsListForAlarm = new ArrayList<MyMeeting>();
		meetingsListForAlarm.addAll(meetingsList);
		for (MyMeeting iterable : notifiedMeetingList) {
			String idToBeCompared = iterable.getConferenceId() + "";
			for (MyMeeting aMeeting : meetingsListForAlarm) {
				String conferenceId = aMeeting.getConferenceId() + "";
				if (idToBeCompared.equalsIgnoreCase(conferenceId)) {
					matchesList.add(aMeeting);
					break;
				}
			}
		}
		
		meetingsListForAlarm.removeAll(matchesList);
		
		if (meetingsListForAlarm.size() > 0) {
			for (MyMeeting aNewMeeting : meetingsListForAlarm) {
				// A meeting is kept only if it has an alert time and has not started yet, measured
				// against the device clock in milliseconds.
				if ((aNewMeeting.getAlertTime() > 0)
						&& (System.currentTimeMillis() < aNewMeeting
								.getStartTime())) {
					// Duplicates are found by conference id compared as strings, ignoring case,
					// and the first occurrence wins. For example, ids 7, 7 and 9, all with alerts
					// and future starts, leave two entries: the first 7 and the 9.
					boolean found = false;
					for (MyMeeting aMeeting : notifiedMeetingList) {
						String conferenceId = aMeeting.getConferenceId() + "";
						String newConferenceId = aNewMeeting.getConferenceId() + "";
						if (conferenceId.equalsIgnoreCase(newConferenceId)) {
							found = true;
							break;
						}
					}
					if (!found) {
						notifiedMeetingList.add(aNewMeeting);
					}
				}
			}
		}
	}

	/**
	 * Fetches one date range under a progress dialog. The params are date, time, date, time, in
	 * the order populateMeetingsList passes them; they are kept in fields so a retry can send the
	 * same request.
	 */
	private class FetchMeetingListTask extends
			AsyncTask<String, Void, ArrayList<MyMeeting>> {

		private MCCustomProgressDialog mMeetingsProgressPopup;
		private boolean isRetry;
		private String startDate;
		private String startTime;
		private String endDate;
		private String endTime;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog field belongs to this task and is null on a fresh one, so each fetch
			// shows its own dialog.
			if (mMeetingsProgressPopup != null
					&& mMeetingsProgressPopup.isShowing()) {
				return;
			}
			if (MCLicenseManager.isMonitorFeatureEnabled() 
					&& !MCLicenseManager.isPatientMonitorFeatureExpired())
				mMeetingsProgressPopup = new MCCustomProgressDialog(actContext,false,R.string.msg_fetch_appointment_list);
			else
				mMeetingsProgressPopup = new MCCustomProgressDialog(actContext,false,R.string.msg_fetch_meetings_list);

			mMeetingsProgressPopup.show();
		}

		@Override
		protected ArrayList<MyMeeting> doInBackground(String... params) {
			startDate = params[0];
			startTime = params[1];
			endDate = params[2];
			endTime = params[3];
			try {
				meetingsList = MCController.getInstance()
						.fetchMeetingsListFromDashboard(params[0], params[1],
								params[2], params[3]);
			} catch (NetworkException e) {
				// The error is only printed. The task then returns the meetingsList field's
				// previous value, so the UI shows the earlier list or the empty layout rather than
				// the connection toast.
				e.printStackTrace();
			}
			return meetingsList;
		}

		/**
		 * An empty list shows the empty layout. A one-element list whose response status is set is
		 * a server message, not a meeting. A status starting with "Invalid key" re-issues the
		 * identical request once; any other status is shown as a toast. The progress dialog is
		 * dismissed on every path.
		 */
		@Override
		protected void onPostExecute(ArrayList<MyMeeting> result) {
			super.onPostExecute(result);
			
			if (result == null) {
				Toast.makeText(
						actContext,
						actContext
								.getString(R.string.server_connection_error)
								+ ". "
								+ actContext
										.getString(R.string.internet_down_msg),
						Toast.LENGTH_LONG).show();
			} else {
				// Runs before the size checks, so a one-element status response also passes
				// through it.
				setAlarmForMetting(result);
				if (result.size() == 0) {
					emptyMeetingLayout.setVisibility(View.VISIBLE);
					meetingsListView.setVisibility(View.GONE);
					// The add button is shown alongside the empty message.
					addEvents.setVisibility(View.VISIBLE);
				} else if (result.size() == 1) {
					if (result.get(0).getResponseStatus() != null) {
						String errorMsg = result.get(0).getResponseStatus();
						// Re-requests once with the same dates and times. The retry is a new task
						// with its own progress dialog.
						if (errorMsg.startsWith("Invalid key") && !isRetry) {
							FetchMeetingListTask retryTask = new FetchMeetingListTask();
							retryTask.isRetry = true;
							retryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									startDate, startTime, endDate, endTime);
						} else {
							Toast.makeText(actContext, result.get(0).getResponseStatus(),
									Toast.LENGTH_LONG).show();
						}
					} else {
						showMeetingsList(result);
					}
				} else {
					showMeetingsList(result);
				}
			}
			if (mMeetingsProgressPopup != null
					&& mMeetingsProgressPopup.isShowing()) {
				mMeetingsProgressPopup.dismiss();
			}
		}
	}

	/**
	 * Text search without a progress dialog. Result lists are shown only while the search layout
	 * is still open, so a search that finishes after the user has left search does not change the
	 * list.
	 */
	private class SearchMeetingsTask extends
			AsyncTask<String, Void, ArrayList<MyMeeting>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<MyMeeting> doInBackground(String... params) {
			try {
				// One-second debounce. When newer text arrives, searchMeetings cancels this task
				// with interruption, which ends the sleep early; the isCancelled check then skips
				// the server call and null is returned.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			if (!isCancelled()) {
				try {
					return MCController.getInstance().searchMeetings(params[0]);
				} catch (NetworkException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<MyMeeting> result) {
			super.onPostExecute(result);
			if (result == null) {
				Toast.makeText(
						actContext,
						actContext
								.getString(R.string.server_connection_error)
								+ ". "
								+ actContext
										.getString(R.string.internet_down_msg),
						Toast.LENGTH_LONG).show();
			} else {
				MCUtil.hideKeyboard(actContext,mSearchBox);
				// Zero results: with the search layout open and no query, nothing is shown; with a
				// query, the empty message and add button appear. With the layout closed, nothing
				// changes.
				if (result.size() == 0) {
					if (searchLayout.getVisibility() == View.VISIBLE
							&& mSearchString.equalsIgnoreCase("")) {
						emptyMeetingLayout.setVisibility(View.GONE);
						meetingsListView.setVisibility(View.GONE);
					} else if (searchLayout.getVisibility() == View.VISIBLE) {
						emptyMeetingLayout.setVisibility(View.VISIBLE);
						meetingsListView.setVisibility(View.GONE);
						addEvents.setVisibility(View.VISIBLE);
					}
				} else if (result.size() == 1) {
					// A single status response is shown as a toast whether or not the search
					// layout is open.
					if (result.get(0).getResponseStatus() != null) {
						Toast.makeText(actContext, result.get(0).getResponseStatus(),
								Toast.LENGTH_LONG).show();
					} else if (searchLayout.getVisibility() == View.VISIBLE) {
						showMeetingsList(result);
					}
				} else if (searchLayout.getVisibility() == View.VISIBLE) {
					showMeetingsList(result);
				}

			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		
	
	}
	
	/**
	 * Orders meetings by ascending start time. Comparing with < and > instead of subtracting
	 * avoids casting a long difference to int, which could flip the sign for times far apart.
	 */
	public static class TimeComparator implements Comparator<MyMeeting> {
		@Override
		public int compare(MyMeeting selfMeeting, MyMeeting otherMeeting) {
			if (otherMeeting.getStartTime() < selfMeeting.getStartTime()){
				return 1;
			}
			if (otherMeeting.getStartTime() > selfMeeting.getStartTime()){
				return -1;
			}
			return 0;
		}
	}
	/**
	 * Quiet version of FetchMeetingListTask used by auto-refresh. It has no progress dialog and no
	 * Invalid key retry, so any status in a one-element response, that one included, is shown as a
	 * toast. On NetworkException it returns the previous meetingsList value in the same way.
	 */
	private class RefreshMeetingListTask extends
			AsyncTask<String, Void, ArrayList<MyMeeting>> {

		@Override
		protected ArrayList<MyMeeting> doInBackground(String... params) {
			try {
				meetingsList = MCController.getInstance()
						.fetchMeetingsListFromDashboard(params[0], params[1],
								params[2], params[3]);
			} catch (NetworkException e) {
				e.printStackTrace();
			}
			return meetingsList;
		}

		@Override
		protected void onPostExecute(ArrayList<MyMeeting> result) {
			super.onPostExecute(result);
			if (result == null) {
				Toast.makeText(
						actContext,
						actContext
								.getString(R.string.server_connection_error)
								+ ". "
								+ actContext
										.getString(R.string.internet_down_msg),
						Toast.LENGTH_LONG).show();
			} else {
				setAlarmForMetting(result);
				if (result.size() == 0) {
					emptyMeetingLayout.setVisibility(View.VISIBLE);
					meetingsListView.setVisibility(View.GONE);
					addEvents.setVisibility(View.VISIBLE);
				} else if (result.size() == 1) {
					if (result.get(0).getResponseStatus() != null) {
						Toast.makeText(actContext, result.get(0).getResponseStatus(),
								Toast.LENGTH_LONG).show();
					} else {
						showMeetingsList(result);
					}
				} else {
					showMeetingsList(result);
				}
			}
		}

	}

	/**
	 * Asks the controller for a meeting status from two string params under a progress dialog.
	 * "success" in any case reloads today's 00:00 to 23:59 range, whatever listRange is; "failed"
	 * shows a fixed message; a result starting with "Error:" is shown as it is; any other string
	 * only closes the dialog.
	 */
	private class GetMeetingsStatusTask extends AsyncTask<String, Void, String> {
		private String status;
		private MCCustomProgressDialog meetingStatusCustomDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (meetingStatusCustomDialog != null
					&& meetingStatusCustomDialog.isShowing()) {
				return;
			}
			if (MCLicenseManager.isMonitorFeatureEnabled() &&!MCLicenseManager.isPatientMonitorFeatureExpired())
				meetingStatusCustomDialog = new MCCustomProgressDialog(actContext,
					 false,R.string.msg_fetch_appointment_list);
			else
				meetingStatusCustomDialog = new MCCustomProgressDialog(actContext,
						false,R.string.msg_fetch_meetings_list);
			meetingStatusCustomDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				status = MCController.getInstance()
						.getMeetingStatus(params[0], params[1]);
			} catch (NetworkException e) {
				// status is still null on a fresh task, so a network error reaches onPostExecute
				// as null and shows the connection toast.
				e.printStackTrace();
			}
			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				Toast.makeText(
						actContext,
						actContext
								.getString(R.string.server_connection_error)
								+ ". "
								+ actContext
										.getString(R.string.internet_down_msg),
						Toast.LENGTH_LONG).show();
			} else if (result.equalsIgnoreCase("success")) {
				startdate = MCUtil.formateDate(startCal.getTimeInMillis());
				startTime = MCUtil.formatTimeString(startCal);
				endDate = MCUtil.formateDate(endCal.getTimeInMillis());
				endTimeString = MCUtil.formatTimeString(endCal);
				populateMeetingsList(startdate, startTime, endDate,
						endTimeString);
			} else if (result.equalsIgnoreCase("failed")) {
				Toast.makeText(actContext, R.string.update_meeting_status,
						Toast.LENGTH_LONG).show();
			} else if (result.startsWith("Error:")) {
				Toast.makeText(actContext, result, Toast.LENGTH_LONG).show();
			}
			if (meetingStatusCustomDialog != null
					&& meetingStatusCustomDialog.isShowing()) {
				meetingStatusCustomDialog.dismiss();
			}
		}

	}
	private void hideShowPcrSearchOption(){
		//PCR and search are shown only in app mode 1 or unified mixed mode
		int appType = MobileCare.getAppMode();
		if ( ((appType == MobileCare.APP_MODE_UNIFY) || MobileCare.isMCUnifyMixed()) ) {
           
			// Each view is null-checked because the layout may not contain it.
			if (pcrLayout != null) {
				pcrLayout.setVisibility(View.VISIBLE);
			}
			// A PermanentConferenceTask is started every time this method runs in a unified mode.
			new com.fenranex.aconyx.mc.view.PermanentConferenceTask().execute();
			if (relativeSearch != null) {
				relativeSearch.setVisibility(View.VISIBLE);
			}
			if (relative_search_options != null) {
				relative_search_options.setVisibility(View.VISIBLE);
			}
			
		}else{
			if (pcrLayout != null) {
				pcrLayout.setVisibility(View.GONE);
			}
			if (relativeSearch != null) {
				relativeSearch.setVisibility(View.GONE);
			}
			if (relative_search_options != null) {
				relative_search_options.setVisibility(View.GONE);
			}
		}
		
	}

	/**
	 * Registered with MCController in onResume and removed in onPause. refreshContactStatus posts
	 * its work to the UI thread because it touches views and the shared range strings.
	 */
	public class MeetingListRefreshListener extends AutoRefreshListener {

		@Override
		public void refreshContactStatus() {
			actContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					startdate = MCUtil.formateDate(startCal.getTimeInMillis());
					startTime = MCUtil.formatTimeString(startCal);
					// Always today's startCal to endCal range, stretched by addedEndTime, whatever
					// range is selected; these writes replace the shared range strings.
					endDate = MCUtil.formateDate(endCal.getTimeInMillis() + addedEndTime);
					endTimeString = MCUtil.formatTimeString(endCal);
					// The range list is refreshed only when the search layout is hidden and the box empty. If
					// the box holds text, the search is repeated instead. A visible but empty box
					// triggers neither.
					if (searchLayout.getVisibility() == View.GONE
							&& mSearchBox.getText().toString().trim().length() == 0) {
						RefreshMeetingListTask refreshMeetingsListTask = new RefreshMeetingListTask();
						refreshMeetingsListTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, startdate,
								startTime, endDate, endTimeString);
					} else if (mSearchBox.getText().toString().trim().length() > 0) {
						searchMeetings(mSearchBox.getText().toString().trim());
					}
					
				}

			});

		}
	}

	/**
	 * Contract the host activity implements. showCalender receives three times the add-event width
	 * from a date tap, and headerButtonClickListener receives android.R.id.home from the
	 * navigation button or R.id.action_cancel from the phone filter item.
	 */
	public interface ShowCalender{
		public void showCalender(int width);
		public void headerButtonClickListener(int menuItemId);
	}
	

}
