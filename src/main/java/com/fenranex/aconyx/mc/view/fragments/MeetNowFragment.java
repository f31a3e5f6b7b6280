/*
 * Creates an instant meeting or, when given a stored conference id, shows that meeting read-only
 * and lets the user join it. In create mode the user enters a title, agenda, meeting type,
 * conference control, app-user invitees shown as wrapping label rows, and typed email invitees.
 * Done validates the form, checks audio or video permission, and CreateConferenceTask then asks
 * MCController to create the conference. On success, SendInviteTask pages any app-user invitees
 * with the meeting details, and the creator's call opens afterwards. mInviteesMap is the shared
 * state: labels are rebuilt from it, validation checks it, and both tasks read it.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCPBController;
import com.fenranex.aconyx.mc.custom.view.ContactLabelView;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.custom.view.OnContactRemoveListener;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.PermissionHelper;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCAddEmailToInviteActivity;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mc.view.MyMeetingNativeCallScreen;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.mmc.MyMeeting;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.pager.Message;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Serves as the click listener for the invitee arrows, the email-invite row and the
 * conference-control text. It also receives the label-remove callback from ContactLabelView and
 * the toolbar menu callback, so all of these go through this fragment's methods.
 */
public class MeetNowFragment extends Fragment implements
		View.OnClickListener, OnContactRemoveListener,
		Toolbar.OnMenuItemClickListener {

	/**
	 * Set in onAttach, which runs before onCreate, so onCreate can already register receivers with
	 * it. It is the context for toasts, dialogs and call screens, and it is finished when the
	 * screen closes.
	 */
	private Activity actContext;

	private Toolbar toolbar;

	private ScrollView scrollView;
	private RelativeLayout container;
	private TextView participants;
	private EditText edtMeetingName;
	private TextView mTextRemaining;
	private EditText edtAgenda;
	private EditText edtParticipantEmail;
	private TextView meetName, meetAgenda, txtMeetingType;

	private LinearLayout agendaParent, emailInviteesParent, titleParent, meetingTypeParent;
	private RelativeLayout inviteesParent, umcInviteesParent;
	private View titleSeparator, agendaSeparator, inviteesSeparator, emailInviteesSeparator;

	private CardView parentCard;
	private ScrollView parentScroll;

	private RadioGroup radiogrp;
	private RadioButton radAudioOnly;
	private RadioButton radVideo;
	private FrameLayout txtRemaining;

	private TextView txtAddInvitees, hintAddInvitees;
	private LinearLayout participantsLayout;
	/**
	 * Holds app-user invitees keyed by user id; the key check in addInvitees keeps one entry per
	 * user. Labels are rebuilt from it, isDataValid checks it, CreateConferenceTask sends its keys
	 * and SendInviteTask pages its entries.
	 */
	private HashMap<String, Contact> mInviteesMap;
	/**
	 * A non-empty value from the arguments loads the detail view. Any non-null value also leaves
	 * labels without a remove icon, makes mContactReceiver ignore broadcasts and sends
	 * handleDoneBtn down the join path.
	 */
	private String conferenceId;
	private boolean isSearchMode;
	/** Set while the creation is being repeated once after an "Invalid key" reply. */
	private boolean isKeyRetry;
	/**
	 * Passed with the id and the search flag to getMeetingDetails; it is 0 when the arguments lack
	 * it.
	 */
	private long meetingStartTime;

	/**
	 * Usable row width for invitee labels. It is read from participantsLayout by the first append
	 * that finds it still 0, then cached.
	 */
	private int screenWidth;
	/**
	 * Running width of the last label row, counting 5 extra pixels per label;
	 * resetLabelArrangement sets it back to 0.
	 */
	private int currentWidth;
	/**
	 * Index into confControlArray last picked in the dialog; it preselects that entry when the
	 * dialog opens again.
	 */
	private int confControlPosition;

	private String[] userInfo;
	private FrameLayout parentarrow;
	private TextView inviteesRightArrow;
	private TextView viewParticipantHint;
	private TextView mConfControl;
	private FrameLayout confcontrolLayout;

	/**
	 * Set to Audio Only or Audio/Video by the radio listeners. If no button is ever checked it
	 * stays empty, and Done then takes the video permission path.
	 */
	private String confType = "";

	/**
	 * Labels for the conference-control dialog; prepareMeeting sends the chosen text itself as the
	 * control value.
	 */
	private CharSequence[] confControlArray = {
			"Last Participant Disconnect", "Organizer Disconnect"
	};

	public MeetNowFragment() {
	}

	/**
	 * Only inflates the layout and sets up the toolbar. Child views are looked up later, in
	 * initViews from onStart, once getView() and the activity's layout exist.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.meet_now_screen, container,
				false/* attachToRoot **/);

		toolbar = (Toolbar) view.findViewById(R.id.secondary_toolbar);
		toolbar.setTitle(R.string.lbl_meet_now);
		toolbar.inflateMenu(R.menu.meeting_menu);
		toolbar.setOnMenuItemClickListener(this);

		// The menu lists Done at index 0 and Cancel at index 1; this takes Cancel. The detail view
		// hides Done, at index 0.
		MenuItem doneItem = toolbar.getMenu().getItem(1);

		// On phones, Cancel is hidden and a back arrow that finishes the activity stands in for it;
		// Done stays. On tablets the toolbar keeps both menu items and gets no back arrow.
		if (!MobileCare.sIsTablet) {
			toolbar.setTitleTextColor(getResources().getColor(R.color.white));
			doneItem.setVisible(false);
			toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_black_24dp);
			toolbar.setNavigationContentDescription(R.string.back);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MCUtil.performClickVibrate();
					actContext.finish();
				}
			});
		}

		return view;
	}

	/**
	 * Both receivers go through LocalBroadcastManager, so only broadcasts sent inside this app
	 * reach them. The contact receiver is registered on phones only.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!MobileCare.sIsTablet) {
			LocalBroadcastManager.getInstance(actContext).registerReceiver(
					mContactReceiver,
					new IntentFilter("meeting_contact_name_from_list"));
		}
		// Takes the address text edited in MCAddEmailToInviteActivity and replaces the whole email
		// field with it; a missing extra leaves the field unchanged.
		inviteEmailReciever = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String email = intent.getStringExtra(MCAddEmailToInviteActivity.KEY_EMAIL_ADDRESS);

				if(email != null){
					edtParticipantEmail.setText("");
					edtParticipantEmail.setText(email);
				}

			}
		};
		LocalBroadcastManager.getInstance(actContext).registerReceiver(
				inviteEmailReciever,
				new IntentFilter("invite_Recieve_from_emails"));
	}

	/**
	 * Undoes the receiver registrations made in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(actContext).unregisterReceiver(
				mContactReceiver);
		LocalBroadcastManager.getInstance(actContext).unregisterReceiver(
					inviteEmailReciever);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.actContext = activity;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The null check on edtMeetingName makes setup run only on the first start. Later starts
		// keep the views, the invitees and the loaded meeting as they are.
		if (edtMeetingName == null) {
			initViews();
			Bundle bundle = getArguments();
			if (bundle != null) {
				conferenceId = bundle.getString("conference_id");
				isSearchMode = bundle.getBoolean("search_mode");
				meetingStartTime = bundle.getLong("meeting_time");
			}
			// An empty id is treated like no id, so nothing is loaded from storage.
			if (conferenceId != null && !conferenceId.equalsIgnoreCase("")) {
				fetchMeetingDetails(conferenceId);
			}
		}
	}

	/**
	 * Looks up every view and wires the listeners once. It must run before fetchMeetingDetails,
	 * because showEventDetailView and the label methods use these fields.
	 */
	private void initViews() {
		edtMeetingName = (EditText) getView().findViewById(R.id.meeting_name);
		// Looked up through the activity rather than getView(), so this view only needs to exist
		// somewhere in the activity's hierarchy; the same holds for the two arrow views below.
		mTextRemaining = (TextView) actContext
				.findViewById(R.id.agenda_text_remaining);
		edtAgenda = (EditText) getView().findViewById(R.id.agenda);
		participantsLayout = (LinearLayout) getView().findViewById(
				R.id.participants_layout);

		txtAddInvitees = (TextView) getView().findViewById(R.id.txt_participants);
		txtAddInvitees.setText(getString(R.string.invitees_header_by_app_name, MCUtil.getAppNameByAppMode()));

		hintAddInvitees = (TextView) getView().findViewById(
				R.id.hint_participants);
		if ((MCLicenseManager.isMonitorFeatureEnabled())
				&& !MCLicenseManager.isPatientMonitorFeatureExpired()) {
			hintAddInvitees.setText(R.string.hint_add_participants_appointments);
		} else {
			hintAddInvitees.setText(R.string.hint_add_participants);
		}

		edtParticipantEmail = (EditText) getView().findViewById(
				R.id.participants_email);

		// Radio button for meeting type
		radAudioOnly = (RadioButton) getView().findViewById(R.id.audio_only);
		radVideo = (RadioButton) getView().findViewById(R.id.audio_video);
		// Each listener acts only when its button becomes checked, and then overwrites confType,
		// so confType holds the last button checked.
		radAudioOnly
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							radAudioOnly.setSelected(true);
							confType = "Audio Only";
						}
					}
				});
		radVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					radVideo.setSelected(true);
					confType = "Audio/Video";
				}
			}
		});
		// This local shadows the confType field and holds the type the controller reports. Audio
		// Only hides the video button. Any non-empty value starts with audio-only checked, which
		// sets the field to Audio Only through the listener above. A null or empty value leaves
		// both buttons unchecked.
		String confType = MCController.getInstance()
				.getMeetingConferenceType();
		if (confType != null && !confType.equalsIgnoreCase("")) {
			if (confType.equalsIgnoreCase("Audio Only")) {
				radVideo.setVisibility(View.GONE);
			} else {
				radVideo.setVisibility(View.VISIBLE);
			}
			radAudioOnly.setChecked(true);
		}

		confcontrolLayout = (FrameLayout) getView().findViewById(
				R.id.conf_control_layout);

		mConfControl = (TextView) getView().findViewById(R.id.txt_conf_control);
		// Starts at index 0, which matches the initial confControlPosition of 0.
		mConfControl.setText(confControlArray[0]);
		mConfControl.setOnClickListener(this);

		edtAgenda.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the agenda length over 200, for example 37/200. The watcher only reports
				// the length and does not cut the text.
				mTextRemaining.setText(s.length() + "/200");

			}
		});

		if (!MobileCare.sIsTablet) {
			inviteesRightArrow = (TextView) actContext
					.findViewById(R.id.invitees_right_arrow);
			inviteesRightArrow.setOnClickListener(this);
			parentarrow = (FrameLayout) actContext
					.findViewById(R.id.parent_arrow);
			parentarrow.setOnClickListener(this);
		}

		radiogrp = (RadioGroup) getView().findViewById(R.id.rad_grp);
		meetName = (TextView) getView().findViewById(R.id.txt_meeting_name);
		meetAgenda = (TextView) getView().findViewById(R.id.txt_agenda);
		participants = (TextView) getView().findViewById(R.id.participants);
		txtMeetingType = (TextView) getView()
				.findViewById(R.id.txt_meeting_type);
		agendaParent = (LinearLayout) getView().findViewById(R.id.agenda_parent);
		emailInviteesParent = (LinearLayout) getView().findViewById(R.id.invitees_parent);
		meetingTypeParent = (LinearLayout) getView().findViewById(
				R.id.meeting_type_parent);
		titleParent = (LinearLayout) getView().findViewById(R.id.title_parent);
		scrollView = (ScrollView) getView().findViewById(R.id.scroll_view);
		txtRemaining = (FrameLayout) getView().findViewById(
				R.id.text_remaining_layout);
		if (!MobileCare.sIsTablet) {
			umcInviteesParent = (RelativeLayout) getView()
					.findViewById(R.id.umc_participant_parent);
		}
		titleSeparator = (View) getView().findViewById(R.id.title_separator);
		agendaSeparator = (View) getView().findViewById(R.id.agenda_separator);
		inviteesSeparator = (View) getView().findViewById(R.id.invitees_separator);
		emailInviteesSeparator = (View) getView().findViewById(R.id.email_invitees_separator);

		parentCard = (CardView) getView().findViewById(R.id.parent_card);
		parentScroll = (ScrollView) getView().findViewById(
				R.id.parent_scroll_view);
		viewParticipantHint = (TextView) getView().findViewById(
				R.id.view_participants_hint);
		if (MobileCare.sIsTablet) {
			container = (RelativeLayout) getView().findViewById(
					R.id.parent_meeting);
		}

		// Created fresh here, so every access to the map depends on initViews having run first.
		mInviteesMap = new HashMap<String, Contact>();

		// The placeholder bitmap is set on the shared downloader before any label asks it for an
		// avatar.
		userAvtarDownloader = UserAvtarDownloader.getInstance();
		userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(),
				R.drawable.avatar));

		// This row opens the email editor with the current field text; the edited text comes back
		// through inviteEmailReciever.
		inviteArrowEmails = (LinearLayout) getView().findViewById(R.id.layout_arrow__invite_email);
		inviteArrowEmails.setOnClickListener(this);


	}
	private UserAvtarDownloader userAvtarDownloader;

	/**
	 * A storage failure is only logged. meetingDetails then stays null, and showEventDetailView
	 * leaves the form in its create layout.
	 */
	private void fetchMeetingDetails(String conferenceId) {
		try {
			meetingDetails = MobileCare.getMCStorage().getMeetingDetails(
					conferenceId, isSearchMode, meetingStartTime);
			showEventDetailView(meetingDetails);
		} catch (UnavailableStorageException e) {
			LogAdapter.trace("fetchMeetingDetails", e);
		}
	}

	private MyMeeting meetingDetails;


	/**
	 * Turns the form into a read-only summary. Edit widgets are hidden, text rows show the stored
	 * title, type, agenda and email invitees, and app-user invitees become labels. A row whose
	 * data is blank is hidden instead of shown with its separator.
	 */
	private void showEventDetailView(MyMeeting meetingDetails) {
		if (meetingDetails != null) {
			edtMeetingName.setVisibility(View.GONE);
			edtAgenda.setVisibility(View.GONE);
			edtParticipantEmail.setVisibility(View.GONE);
			txtRemaining.setVisibility(View.GONE);
			radiogrp.setVisibility(View.GONE);
			if (MobileCare.sIsTablet) {
				scrollView.setBackgroundColor(getResources().getColor(
						R.color.transparent));
				container.setBackgroundColor(getResources().getColor(
						R.color.white));
			} else {
				umcInviteesParent.setBackgroundColor(getResources().getColor(
						R.color.transparent));
				parentarrow.setVisibility(View.GONE);
			}
			txtAddInvitees.setText(R.string.lbl_invitee);
			txtAddInvitees.setVisibility(View.GONE);
			viewParticipantHint.setVisibility(View.VISIBLE);
			viewParticipantHint.setText(R.string.lbl_invitee);
			titleParent.setVisibility(View.VISIBLE);
			agendaParent.setVisibility(View.VISIBLE);
			emailInviteesParent.setVisibility(View.VISIBLE);
			meetingTypeParent.setVisibility(View.VISIBLE);
			txtAddInvitees.setTextColor(getResources().getColor(
					R.color.contact_department_color));
			MenuItem done = toolbar.getMenu().getItem(0);
			done.setVisible(false);
			toolbar.setTitle(R.string.lbl_event_details);

			meetName.setText(meetingDetails.getTitle());
			txtMeetingType.setText(meetingDetails.getConferenceType());

			// A null or whitespace-only agenda hides the whole agenda row.
			if (meetingDetails.getAgenda() != null
					&& meetingDetails.getAgenda().trim().length() > 0) {
				meetAgenda.setText(meetingDetails.getAgenda());
				agendaSeparator.setVisibility(View.VISIBLE);
			} else {
				agendaParent.setVisibility(View.GONE);
			}
			final ArrayList<String> emailArrayList = meetingDetails.getInvitees();

			String participantstext = "";
			if (emailArrayList != null) {
				for (String email : emailArrayList) {
					if (!email.equalsIgnoreCase("")) {
						participantstext += email + " ;";
					}
				}
			}
			if (participantstext.trim().length() > 0) {
				participants.setText(participantstext);
				emailInviteesSeparator.setVisibility(View.VISIBLE);
			} else {
				emailInviteesParent.setVisibility(View.GONE);
			}
			// Contact label views

			if (meetingDetails.getUmcParticipants() != null && meetingDetails
					.getUmcParticipants().size() > 0) {
				// conferenceId is already set at this point, so addInvitee builds these labels
				// without a remove icon.
				addParticipantsToMap(meetingDetails);
				inviteesSeparator.setVisibility(View.VISIBLE);
			} else {
				if (MobileCare.sIsTablet) {
					scrollView.setVisibility(View.GONE);
				} else {
					umcInviteesParent.setVisibility(View.GONE);
				}
			}
			titleSeparator.setVisibility(View.VISIBLE);
			parentCard.setBackgroundColor(getResources().getColor(
					R.color.white));
			parentScroll.setBackgroundColor(getResources().getColor(
					R.color.white));

		}
	}

	/**
	 * Resolves the stored participant ids to Address records through storage and adds each one
	 * through addInvitees, which builds its label. A repeated id gets the already-added toast like
	 * any other duplicate.
	 */
	private void addParticipantsToMap(MyMeeting meetingDetails) {
		ArrayList<Address> mumcParticipantList = null;
		try {
			mumcParticipantList = MobileCare.getMCStorage().getUserDetails(
					meetingDetails.getUmcParticipants());
		} catch (UnavailableStorageException e) {
			LogAdapter.trace("fetchUmcParticipants", e);
		}
		for (Address addresses : mumcParticipantList) {
			addInvitees(new Contact(addresses.getUserId(),
					addresses.getTitle(), addresses.getFirstName(), addresses
							.getLastName()));
		}
	}

	/**
	 * Done first validates the form. It then asks for audio permission for Audio Only, or video
	 * permission otherwise, and only a grant reaches handleDoneBtn; a refusal does nothing. Cancel
	 * finishes the activity.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_done) {

			if (isDataValid()) {
				if (confType.equalsIgnoreCase("Audio Only")) {
				PermissionHelper.checkAudioCallPermissions(actContext, new PermissionHelper.MCPermissionListener() {
					@Override
					public void onPermissionGranted() {
						handleDoneBtn();
					}

					@Override
					public void onPermissionReject() {

					}
				});
			} else {
				PermissionHelper.checkVideoCallPermission(actContext, new PermissionHelper.MCPermissionListener() {
					@Override
					public void onPermissionGranted() {
						handleDoneBtn();
					}

					@Override
					public void onPermissionReject() {

					}
				});
			}}
		} else if (id == R.id.action_cancel) {
			actContext.finish();
		}
		// Returns false for every item, including the ones it handled.
		return false;
	}

	/**
	 * A null conferenceId means create mode, and the key-retry flag is cleared so this attempt may
	 * retry once. Otherwise the stored meeting is joined only inside its allowed window. Joining
	 * too early or too late shows a toast, worded for appointments when the patient monitor
	 * feature is enabled and not expired.
	 */
	private void handleDoneBtn() {
		if (conferenceId == null) {
			isKeyRetry = false;
			prepareMeeting();
		} else {
			// The window opens 600000 ms, or 10 minutes, before the start; a meeting starting at
			// 10:00 opens at 9:50.
			long meetingStartTime = (meetingDetails.getStartTime() - 600000);
			// Without an end time, the window closes one hour (3600000 ms) after the start, with
			// no extra grace. With an end time, it closes 10 minutes after the end. A 10:00 start
			// with end 0 closes at 11:00; with a 10:30 end it closes at 10:40.
			long meetingEndTime = ((meetingDetails.getEndTime() == 0) ? (meetingDetails
					.getStartTime() + 3600000) : (meetingDetails.getEndTime() + 600000));
			if (System.currentTimeMillis() < meetingStartTime) {
				if ((MCLicenseManager.isMonitorFeatureEnabled())
						&& !MCLicenseManager
						.isPatientMonitorFeatureExpired()) {
					Toast.makeText(
							actContext,
							actContext
									.getString(R.string.msg_start_appointment_dialog),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							actContext,
							actContext
									.getString(R.string.msg_start_meeting_dialog),
							Toast.LENGTH_SHORT).show();
				}
			} else if (System.currentTimeMillis() > meetingEndTime) {
				if ((MCLicenseManager.isMonitorFeatureEnabled())
						&& !MCLicenseManager
						.isPatientMonitorFeatureExpired()) {
					Toast.makeText(
							actContext,
							actContext
									.getString(R.string.msg_appointment_expired),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							actContext,
							actContext
									.getString(R.string.msg_meeting_expired),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				joinMeeting();
			}
		}
	}

	/**
	 * The dial string is the access number, '#', the conference id, '#', then the admin PIN for an
	 * admin meeting or the party PIN otherwise. For example, access 555, id 77 and PIN 12 give
	 * 555#77#12.
	 */
	private void joinMeeting() {
		final String callingNumber = meetingDetails.getAccessNumber()
				+ "#" + conferenceId + "#";
		String finalCallingNumber = callingNumber;

		if(meetingDetails.isAdminMeeting()) {
			finalCallingNumber += meetingDetails.getAdminPin();
		}else {
			finalCallingNumber += meetingDetails.getPartyPin();
		}

		// With the native dialer, MyMeetingNativeCallScreen receives the id, admin PIN and access
		// number as separate values. Otherwise the call screen gets the dial string after the
		// permission that matches the stored conference type.
		if (MCLicenseManager.isNativeDialerEnabled()) {
			MyMeetingNativeCallScreen.actionMeetingNativeCall(actContext,
					conferenceId, meetingDetails.getAdminPin(),
					meetingDetails.getAccessNumber(), meetingDetails.getTitle());
		} else {
			if (meetingDetails.getConferenceType().equalsIgnoreCase(
					"Audio Only")) {
				final String dialString = finalCallingNumber;
				PermissionHelper.checkAudioCallPermissions(actContext, new PermissionHelper.MCPermissionListener() {
					@Override
					public void onPermissionGranted() {
						MCCallScreen.actionOutgoingCall(actContext, false, false,
								meetingDetails.getTitle(),
								dialString, conferenceId,
								meetingDetails.getAdminPin(),
								meetingDetails.getPartyPin(),
								meetingDetails.isAdminMeeting());
					}

					@Override
					public void onPermissionReject() {

					}
				});
			} else {
				final String dialString = finalCallingNumber;
				PermissionHelper.checkVideoCallPermission(actContext, new PermissionHelper.MCPermissionListener() {
					@Override
					public void onPermissionGranted() {
						MCCallScreen.actionOutgoingCall(actContext, true, true,
								meetingDetails.getTitle(),
								dialString, conferenceId,
								meetingDetails.getAdminPin(),
								meetingDetails.getPartyPin(),
								meetingDetails.isAdminMeeting());
					}

					@Override
					public void onPermissionReject() {

					}
				});
			}
		}
	}

	/**
	 * Every click vibrates first. The arrows open the contact picker, the conference-control text
	 * opens its dialog, and the email row opens MCAddEmailToInviteActivity with the current email
	 * text.
	 */
	@Override
	public void onClick(View view) {
		MCUtil.performClickVibrate();
		switch (view.getId()) {
			case R.id.invitees_right_arrow:
			case R.id.parent_arrow:
				Intent intent = new Intent(actContext, MCAllContact.class);
				intent.putExtra("contact_type", 10);
				startActivity(intent);
				break;

			case R.id.txt_conf_control:
				showConfControlDialog();
				break;

			case R.id.layout_arrow__invite_email:

				String inviteEmails = edtParticipantEmail.getText().toString();

				MCAddEmailToInviteActivity.openActivity(actContext,inviteEmails);

				break;

		}
	}
	/**
	 * Picking an entry stores its index, shows its text and closes the dialog. Cancel, back or a
	 * touch outside closes it without changing the choice.
	 */
	private void showConfControlDialog() {
		AlertDialog confTypeDialog = new AlertDialog.Builder(actContext)
				.setTitle(R.string.conf_control_label)
				.setSingleChoiceItems(confControlArray, this.confControlPosition,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
												int whichButton) {
								confControlPosition = whichButton;
								mConfControl.setText(confControlArray[whichButton]);
								dialog.dismiss();
							}

						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
										int whichButton) {

						dialog.dismiss();
					}

				}).create();
		confTypeDialog.setCancelable(true);
		confTypeDialog.setCanceledOnTouchOutside(true);

		confTypeDialog.show();
	}
	LinearLayout inviteArrowEmails ;
	BroadcastReceiver inviteEmailReciever ;

	/**
	 * Checks in order and stops at the first failure, each with its own toast. The title must not
	 * be blank, the title and agenda must pass the MCUtil checks, there must be at least one
	 * app-user invitee or typed email, and every typed email must be valid. An empty agenda is
	 * still passed to validateMeetingAgenda.
	 */
	private boolean isDataValid() {

		if (edtMeetingName.getText().toString().trim().length() == 0) {
			Toast.makeText(actContext,
					R.string.err_msg_enter_meeting_title,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!MCUtil.validateMeetingText(edtMeetingName.getText().toString()
				.trim())) {
			Toast.makeText(actContext,
					R.string.err_msg_meetings_title,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!MCUtil.validateMeetingAgenda(edtAgenda.getText().toString()
				.trim())) {
			Toast.makeText(actContext,
					R.string.err_msg_meetings_agenda,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// App-user invitees alone are enough, so the email field may then stay empty.
		if ((mInviteesMap.isEmpty() && (edtParticipantEmail.getText()
				.toString().trim().length() == 0))) {
			Toast.makeText(actContext,
					R.string.err_msg_enter_invitees, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if(edtParticipantEmail.getText()
				.toString().trim().length() != 0) {
			if (!validateParticipantsEmail()) {
				Toast.makeText(actContext,
						R.string.err_msg_invalid_email_id, Toast.LENGTH_SHORT)
						.show();
				return false;
			}

		}

		return true;
	}

	private boolean validateParticipantsEmail() {
		final String[] attendeeemails = edtParticipantEmail.getText()
				.toString().trim().split("[;,]");
		for (int index = 0; index < attendeeemails.length; index++) {
			if (!MCUtil.isValidEmail(attendeeemails[index].trim())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Done stays disabled while the request runs, and this method re-enables it only when
	 * validation fails. Validation runs again here because CreateConferenceTask also enters this
	 * method directly for the Invalid key retry.
	 */
	private void prepareMeeting() {
		toolbar.getMenu().findItem(R.id.action_done).setEnabled(false);
		if (isDataValid()) {
			// Only user ids are sent to create the conference; the names stay in the map for
			// SendInviteTask.
			ArrayList<String> userId = new ArrayList<String>(
					mInviteesMap.size());
			String id = null;
			for (Iterator<String> it = mInviteesMap.keySet().iterator(); it
					.hasNext();) {
				id = it.next();
				userId.add(id);
			}

			ArrayList<String> inviteesEmail;

			// Uses the same separators as validateParticipantsEmail, but the pieces are added
			// untrimmed.
			final String[] attendeeemails = edtParticipantEmail.getText()
					.toString().trim().split("[;,]");
			inviteesEmail = new ArrayList<String>(attendeeemails.length);

			for (String attendeeemail : attendeeemails) {
				inviteesEmail.add(attendeeemail);
			}

			String title = edtMeetingName.getText().toString().trim();
			String agenda = edtAgenda.getText().toString().trim();

			// The dialog's control text is used only when its layout is visible; otherwise this
			// default is sent.
			String appConfCtrl = "Last Participant Disconnect";

			if(confcontrolLayout.getVisibility() == View.VISIBLE) {
				appConfCtrl = mConfControl.getText().toString().trim();
			}

			// Runs on the thread-pool executor rather than the default serial one, so it does not
			// queue behind other AsyncTasks.
			new CreateConferenceTask(title, agenda, userId, inviteesEmail,
					confType, appConfCtrl).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

		} else {
			toolbar.getMenu().findItem(R.id.action_done).setEnabled(true);
		}
	}

	/**
	 * Inner task: doInBackground creates the conference through MCController. onPostExecute then
	 * reads the fragment's toolbar, mInviteesMap, form text and isKeyRetry to retry, report the
	 * error or start the next step.
	 */
	public class CreateConferenceTask extends
			AsyncTask<String, Void, MyMeeting> {
		private String meetingTitle;
		private String meetingAgenda;
		private ArrayList<String> invitees;
		private ArrayList<String> inviteesEmail;
		/**
		 * Shadows the fragment's conferenceId. Results are stored here, so the fragment's own
		 * field stays null after creation.
		 */
		private String conferenceId;
		private String accessNumber, adminPin;
		private MCCustomProgressDialog conferenceProgressDialog;
		private String confType, confControl;
		private String partyPin;
		private MyMeeting result;

		public CreateConferenceTask(String meetingTitle,
				String meetingAgenda, ArrayList<String> invitees,
				ArrayList<String> inviteesEmail, String conftype, String confControl) {
			this.meetingTitle = meetingTitle;
			this.meetingAgenda = meetingAgenda;
			this.invitees = invitees;
			this.inviteesEmail = inviteesEmail;
			this.confType = conftype;
			this.confControl = confControl;
		}

		/**
		 * Shows a progress dialog on the UI thread before the request; onPostExecute dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (conferenceProgressDialog != null
					&& conferenceProgressDialog.isShowing()) {
				return;
			}

			conferenceProgressDialog = new MCCustomProgressDialog(actContext,
					false, R.string.msg_creating_meet_now);
			conferenceProgressDialog.show();

		}

		/**
		 * A NetworkException becomes a MyMeeting whose status is "Error: " plus the error code
		 * value, so onPostExecute shows it through the same toast as server errors.
		 */
		@Override
		protected MyMeeting doInBackground(String... param) {
			try {
				result = MCController.getInstance().meetNowConference(
						meetingTitle, meetingAgenda, invitees, inviteesEmail,
						confType, confControl);

			} catch (NetworkException e) {
				result = new MyMeeting();
				result.setResponseStatus("Error: "
						+ e.getNwErrorCode().getValue());
				LogAdapter.error("MeetNowInviteTask", e.getNwErrorCode()
						.getValue());
			}
			return result;
		}

		@Override
		protected void onPostExecute(MyMeeting result) {
			super.onPostExecute(result);
			if (conferenceProgressDialog != null
					&& conferenceProgressDialog.isShowing()) {
				conferenceProgressDialog.dismiss();
			}

			// Null only when meetNowConference itself returned null; a connection-error toast is
			// shown.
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

				// A null status means success and a non-null one means failure. isKeyRetry, set
				// before prepareMeeting, lets Invalid key repeat the request only once, and
				// handleDoneBtn clears it on the next Done press. Any other status is shown as a
				// toast.
				if (result.getResponseStatus() != null) {
					String status = result.getResponseStatus();
					// A status starting with "Invalid key" triggers the whole creation once more
					// through prepareMeeting.
					if (status.startsWith("Invalid key") && !isKeyRetry) {
						// Resend the request again
						isKeyRetry = true;
						prepareMeeting();
					} else {
						Toast.makeText(actContext, result.getResponseStatus(),
								Toast.LENGTH_LONG).show();
					}
				} else {
					// The new conference's details are kept in this task's fields for the invite
					// and the call.
					conferenceId = result.getConferenceId();
					accessNumber = result.getAccessNumber();
					adminPin = result.getAdminPin();
					partyPin = result.getPartyPin();
					final String conferencetype = result.getConferenceType();
					// When there are app-user invitees, a pager invite is sent first and the call
					// starts after it succeeds. With only email invitees, the creator goes
					// straight into the call.
					if (!mInviteesMap.isEmpty()) {
						String title = edtMeetingName.getText().toString()
								.trim();
						String agenda = edtAgenda.getText().toString().trim();
						new SendInviteTask(title, agenda, conferenceId,
								accessNumber, adminPin, partyPin,
								conferencetype).executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});

					} else {
						// The creator dials with the admin PIN: access number, '#', conference id,
						// '#', admin PIN.
						final String callingNumber = accessNumber
								+ "#" + conferenceId + "#"
								+ adminPin;
						if (MCLicenseManager.isNativeDialerEnabled()) {
							actContext.finish();
							MyMeetingNativeCallScreen.actionMeetingNativeCall(
									actContext, conferenceId, adminPin,
									accessNumber, meetingTitle);
						} else {
							// The conference type returned by the server picks audio or video
							// permission, not the radio choice. Both grant and refusal finish the
							// activity, but only a grant opens the call screen, with audio and
							// video flags matching the type.
							if (conferencetype.equalsIgnoreCase("Audio Only")) {
								PermissionHelper.checkAudioCallPermissions(actContext, new PermissionHelper.MCPermissionListener() {
									@Override
									public void onPermissionGranted() {
										actContext.finish();

										MCCallScreen.actionOutgoingCall(
												actContext,
												false,
												false,
												meetingTitle,
												callingNumber,
												conferenceId,
												adminPin, partyPin,
												true/*
													 * It is an admin meeting for
													 * creator
													 */);
									}

									@Override
									public void onPermissionReject() {
										actContext.finish();
									}
								});
							} else {
								PermissionHelper.checkVideoCallPermission(actContext, new PermissionHelper.MCPermissionListener() {
									@Override
									public void onPermissionGranted() {
										actContext.finish();

										MCCallScreen.actionOutgoingCall(
												actContext,
												true,
												true,
												meetingTitle,
												callingNumber,
												conferenceId,
												adminPin, partyPin,
												true/* It is an admin meeting
																* for creator */);
									}

									@Override
									public void onPermissionReject() {
										actContext.finish();
									}
								});
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Pages the app-user invitees with a message that carries the meeting details, then starts the
	 * creator's call with the admin PIN.
	 */
	public class SendInviteTask extends AsyncTask<Void, Void, Boolean> {
		private String conferenceId;
		private String accessNumber, adminPin;
		private String partyPin;
		private MCCustomProgressDialog sendInviteProgressDialog;
		private String meetingTitle;
		private String meetingAgenda;

		private String confType;

		public SendInviteTask(String meetingTitle, String meetingAgenda,
				String conferenceId, String accessNumber, String adminPin,
				String partyPin, String conferenceType) {
			this.meetingTitle = meetingTitle;
			this.meetingAgenda = meetingAgenda;
			this.conferenceId = conferenceId;
			this.accessNumber = accessNumber;
			this.adminPin = adminPin;
			this.partyPin = partyPin;
			this.confType = conferenceType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (sendInviteProgressDialog != null
					&& sendInviteProgressDialog.isShowing()) {
				return;
			}

			sendInviteProgressDialog = new MCCustomProgressDialog(actContext,
					false, R.string.msg_sending_invite);
			sendInviteProgressDialog.show();
		}

		/**
		 * Copies the map into matching id and contact lists; the ids select the thread and the
		 * contacts become the message recipients.
		 */
		@Override
		protected Boolean doInBackground(Void... voids) {
			boolean success = false;
			ArrayList<String> recipientIds = new ArrayList<String>(
					mInviteesMap.size());
			ArrayList<Contact> recipientNames = new ArrayList<Contact>(
					mInviteesMap.size());
			for (Map.Entry<String, Contact> labelData : mInviteesMap.entrySet()) {
				recipientIds.add(labelData.getKey());
				recipientNames.add(labelData.getValue());
			}
			// mInviteesMap is non-empty here, because CreateConferenceTask starts this task only
			// in that case, and the single-recipient branch of checkForExistingThread needs at
			// least one id.
			String threadId = checkForExistingThread(recipientIds);

			String messageId = MCUtil.generateMessageId();

			// The body is the invite text, the title label with ':' and a newline, the title, then
			// a blank line. The agenda block follows the same pattern, but only when the agenda is
			// non-empty.
			String inviteBody = getString(R.string.meetnow_invite)
					+ actContext.getString(R.string.title) + ":\n"
					+ meetingTitle + " \n\n";
			if (meetingAgenda != null && meetingAgenda.length() > 0) {

				inviteBody += actContext.getString(R.string.agenda_colon)
						+ "\n" + meetingAgenda + " \n\n";
			}
			// Carries the access number, the id, both PINs, the current time and the type, with an
			// end time of 0.
			MyMeeting inviteMeeting = new MyMeeting(1, accessNumber,
					conferenceId, adminPin, partyPin,
					System.currentTimeMillis(), 0L, confType);
			// Uses NORMAL priority, empty voice and image ids, no escalation and no report; the
			// meeting object is the only attachment.
			addMessage(threadId, messageId, recipientNames,
					"NORMAL", inviteBody, "",
					"", false, null, inviteMeeting);

			// The message is stored first, then sendPager is called with no arguments. Network and
			// I/O failures both count as not sent.
			try {
				success = MCController.getInstance().sendPager();
			} catch (NetworkException e) {
				LogAdapter.trace("SendInstantMeetingInvite", e);
				success = false;
			} catch (IOException e) {
				LogAdapter.trace("SendInstantMeetingInvite", e);
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (sendInviteProgressDialog != null
					&& sendInviteProgressDialog.isShowing()) {
				sendInviteProgressDialog.dismiss();
			}
			// On success the creator joins with the admin PIN, the same way as a creator without
			// invitees.
			if (result) {

				Toast.makeText(actContext, R.string.msg_meeting_invite_sent,
						Toast.LENGTH_LONG).show();
				final String callingNumber = accessNumber + "#"
						+ conferenceId + "#" + adminPin;

				if (MCLicenseManager.isNativeDialerEnabled()) {
					MyMeetingNativeCallScreen.actionMeetingNativeCall(
							actContext, conferenceId, adminPin, accessNumber,
							meetingTitle);
					actContext.finish();
				} else {

					if (confType.equalsIgnoreCase("Audio Only")) {
						PermissionHelper.checkAudioCallPermissions(actContext, new PermissionHelper.MCPermissionListener() {
							@Override
							public void onPermissionGranted() {
								MCCallScreen.actionOutgoingCall(actContext, false, false,
										meetingTitle, callingNumber, conferenceId,
										adminPin, partyPin, true);
								actContext.finish();

							}

							@Override
							public void onPermissionReject() {
								// A refusal keeps the screen open and re-enables Done.
								toolbar.getMenu().findItem(R.id.action_done).setEnabled(true);
							}
						});
					} else {
						PermissionHelper.checkVideoCallPermission(actContext, new PermissionHelper.MCPermissionListener() {
							@Override
							public void onPermissionGranted() {
								MCCallScreen.actionOutgoingCall(actContext, true, true,
										meetingTitle, callingNumber, conferenceId,
										adminPin, partyPin, true);
								actContext.finish();

							}

							@Override
							public void onPermissionReject() {
								toolbar.getMenu().findItem(R.id.action_done).setEnabled(true);

							}
						});
					}
				}
			} else {
				// On failure the conference has already been created, but the screen stays open
				// with Done enabled again.
				toolbar.getMenu().findItem(R.id.action_done).setEnabled(true);
				Toast.makeText(
						actContext,
						actContext
								.getString(R.string.server_connection_error)
								+ ". "
								+ actContext
										.getString(R.string.internet_down_msg),
						Toast.LENGTH_LONG).show();
			}

		}

	}
	
	/**
	 * Adds a contact keyed by user id, stores a copy with its contact type, then builds its label.
	 * An id that is already present only shows the already-added toast.
	 */
	public void addInvitees(Contact addressInfo) {
		if (!mInviteesMap.containsKey(addressInfo.getUserId())) {
			mInviteesMap.put(addressInfo.getUserId(),
					new Contact (addressInfo.getUserId(),
							addressInfo.getTitle(), addressInfo
							.getFirstName(), addressInfo.getLastName(), addressInfo.getContactType()));
			addInvitee(addressInfo.getUserId(), MCUtil.formatName(
					addressInfo.getTitle(), addressInfo
							.getFirstName(), addressInfo.getLastName()), addressInfo.getContactType());
		} else {
			Toast.makeText(actContext,
					R.string.msg_invitee_already_added, Toast.LENGTH_SHORT)
					.show();
		}
	}
	/**
	 * Builds one label with the formatted name, a photo, black text and a bordered background. It
	 * gets a remove icon only in create mode, and its value and tag are both the user id, which
	 * onLabelRemove matches on. Callers put the contact in mInviteesMap first, so the hint is
	 * hidden whenever a label is added.
	 */
	private void addInvitee(String key, String displayName, Address.PhoneBookType type) {
		if (!mInviteesMap.isEmpty()) {
			hintAddInvitees.setVisibility(View.GONE);
		}

		ContactLabelView labelView = new ContactLabelView(actContext,
				R.layout.contact_label_view_layout);
		labelView.setLabelText(displayName);
		 
		 // A null contact type loads the avatar by user id. Any other type loads a phone-book
		 // photo, which requires the key to parse as a long.
		 if(type == null) {
			userAvtarDownloader.fetchUserAvtar(key, labelView.getLabelIcon(), displayName);
		 } else {
			 MCPBController.getInstance().loadContactPhoto(actContext, Long.parseLong(key), type, labelView.getLabelIcon(), displayName);
		 }
		 
		labelView.setLabelTextColor(getResources().getColor(R.color.black));
		if (conferenceId == null) {
			labelView.setRemoveIconResource(R.drawable.cross_icon);
		}
		labelView.setLabelBackgroundResource(R.drawable.label_border);
		labelView.setLabelIconVisibility(View.VISIBLE);
		labelView.setLabelValue(key);
		labelView.setTag(key);
		labelView.setOnContactRemoveListener(this);
		appendLabelView(labelView);
	}

	/**
	 * Flows labels into horizontal rows like wrapped text. Each label joins the last row unless
	 * the running width reaches screenWidth, in which case it starts a new row. With screenWidth
	 * 600 and 200-pixel labels, the widths run 205, 410, then 615, so the third label opens row
	 * two and the running width becomes 200.
	 */
	private void appendLabelView(ContactLabelView labelView) {

		LinearLayout currentView = null;
		int childCount = participantsLayout.getChildCount();
		// The first label needs a row to exist before it can be measured against one.
		if (childCount == 0) {
			LinearLayout.LayoutParams childLayoutParams = null;
			currentView = new LinearLayout(actContext);
			childLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			childLayoutParams.setMargins(5, 5, 5, 5);
			currentView.setLayoutParams(childLayoutParams);
			currentView.setOrientation(LinearLayout.HORIZONTAL);
			participantsLayout.addView(currentView);
		} else {
			currentView = (LinearLayout) participantsLayout
					.getChildAt(participantsLayout.getChildCount() - 1);
		}
		// Measures with unspecified specs, so getMeasuredWidth gives the label's natural width
		// before the label is attached.
		labelView.measure(0, 0);

		currentWidth = currentWidth + labelView.getMeasuredWidth() + 5;
		// Before layout, getWidth returns 0. screenWidth then stays 0, each new label starts a new
		// row, and the width is read again on the next call.
		if (screenWidth == 0) {
			if (MobileCare.sIsTablet) {
				screenWidth = participantsLayout.getWidth() - 10;
			} else {
				screenWidth = participantsLayout.getWidth();
			}
		}
		if (currentWidth >= screenWidth) {
			LinearLayout.LayoutParams childLayoutParams = null;
			currentView = new LinearLayout(actContext);
			childLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			childLayoutParams.setMargins(5, 5, 5, 5);
			currentView.setLayoutParams(childLayoutParams);
			currentView.setOrientation(LinearLayout.HORIZONTAL);
			currentView.addView(labelView);
			participantsLayout.addView(currentView);
			// The new row's width starts with this label alone, without its 5-pixel gap.
			currentWidth = labelView.getMeasuredWidth();
		} else {
			currentView.addView(labelView);
		}
	}

/**
 * Rebuilds every row from mInviteesMap after a removal. HashMap order is not insertion order, so
 * labels can change places. When the map is empty the header shows again, and on tablets so does
 * the hint.
 */
private void resetLabelArrangement() {
	if (mInviteesMap.isEmpty()) {
		if (MobileCare.sIsTablet) {
			hintAddInvitees.setVisibility(View.VISIBLE);
		}
		txtAddInvitees.setVisibility(View.VISIBLE);
	}
	participantsLayout.removeAllViews();
	currentWidth = 0;
	String key = null;
	for (Iterator<Map.Entry<String, Contact>> it = mInviteesMap.entrySet()
			.iterator(); it.hasNext();) {
		Map.Entry<String, Contact> keyValue = it.next();
		key = keyValue.getKey();
		Contact value = keyValue.getValue();
		addInvitee(key, MCUtil.formatName(value.getTitle(),
					  										value.getFirstName(),value.getLastName()), value.getContactType());
	}
}

	/**
	 * Finds the label whose value equals the removed view's tag and drops it from its row and from
	 * mInviteesMap. It then rebuilds all rows so the gap closes; the labeled break ends both loops
	 * after the first match.
	 */
	@Override
	public void onLabelRemove(View view) {

		LinearLayout currentView = null;
		outerloop: for (int i = 0; i < participantsLayout.getChildCount(); i++) {
			currentView = (LinearLayout) participantsLayout.getChildAt(i);
			for (int j = 0; j < currentView.getChildCount(); j++) {
				ContactLabelView labelView = (ContactLabelView) currentView
						.getChildAt(j);
				if (view.getTag().equals(labelView.getLabelValue())) {
					currentView.removeView(labelView);
					mInviteesMap.remove(labelView.getLabelValue());
					resetLabelArrangement();
					break outerloop;
				}
			}
		}
	}

	/**
	 * Adds each address from the addressList extra as an invitee, only in create mode; duplicates
	 * get the already-added toast from addInvitees.
	 */
	private final BroadcastReceiver mContactReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (conferenceId == null) {
				ArrayList<Address> addressList = intent
						.getParcelableArrayListExtra("addressList");
				for (Address address : addressList) {
					addInvitees(new Contact(
							address.getUserId(), address.getTitle(), address
									.getFirstName(), address.getLastName()));
				}
			}
		}
	};

	/**
	 * Reuses a stored thread for this exact recipient list when storage finds one. Otherwise
	 * several recipients get a new group thread id built from the app user's id, and one recipient
	 * gets a one-to-one id built from both ids.
	 */
	private String checkForExistingThread(ArrayList<String> recipients) {
		String threadId = null;
		try {
			threadId = MobileCare.getMCStorage().fetchThreadId(recipients);
		} catch (UnavailableStorageException e) {
			LogAdapter.trace("checkForExistingThread", e);
		}
		if (threadId == null) {
			if (recipients.size() > 1) {
				threadId = MCUtil.generateMessageThreadId(MobileCare
						.getAppUser().getUserId(), false);
			} else {
				threadId = MCUtil
						.generateOneToOneMessageThreadId(MobileCare
								.getAppUser().getUserId(), recipients.get(0));
			}
		}
		return threadId;
	}

	/**
	 * Builds the outgoing Message with the app user as sender, escalation flag 0 and an empty tag
	 * list, then inserts it into storage. A storage failure is only logged, so the caller cannot
	 * detect it.
	 */
	private void addMessage(String threadId, String messageId,
			ArrayList<Contact> recipients, String priority, String messageText,
			String voiceMsgId, String imageId, boolean bNeedEscalation,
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
		pager.setTagList(new ArrayList<>());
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

}
