/*
 * Shows the controller's conference room details (access number, conference id and two pins) and
 * places a call into that room. onStart binds views once, reads the conference type and room
 * details from the controller, and when no details are held yet runs PermanentConferenceTask,
 * filling the views on completion if the fragment is still added. A call button reads the
 * displayed values back and, depending on the native-dialer license flag, opens the native meeting
 * screen or dials a composed number through the in-app call screen.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mc.view.MyMeetingNativeCallScreen;
import com.fenranex.aconyx.mc.view.PermanentConferenceTask;
import com.fenranex.aconyx.mcf.mmc.MyMeeting;

public class PCRFragment extends Fragment implements View.OnClickListener {
	private Activity actContext;
	private TextView conferenceId;
	private TextView dialNumber;
	private TextView organiserPin;
	private TextView partyPin;
	private Toolbar toolbar;
	private Button btnAudioCall;
	private Button btnVideoCall;
	private String mConfType;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pcr_screen_layout, container,
				false);
		// Tablets get a menu with the done item hidden and a cancel item that finishes the
		// activity; phones get a back navigation icon that finishes it.
		toolbar = (Toolbar) rootView.findViewById(R.id.secondary_toolbar);
		toolbar.setTitle(R.string.lbl_pcr);
		if (MobileCare.sIsTablet) {
			toolbar.inflateMenu(R.menu.meeting_menu);
			toolbar.getMenu().findItem(R.id.action_done).setVisible(false);
			toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if (item.getItemId() == R.id.action_cancel) {
						actContext.finish();
					}
					// Returning false reports the item click as not consumed, even after cancel
					// has finished the activity.
					return false;
				}
			});
		} else {
			toolbar.setTitleTextColor(getResources().getColor(R.color.white));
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
		return rootView;
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		actContext = context;
	}

	@Override
	public void onStart() {
		super.onStart();
		// conferenceId works as a once-only flag, so a restart neither rebinds views nor fetches
		// again.
		if (conferenceId == null) {
			initViews();
			mConfType = MCController.getInstance().getMeetingConferenceType();
			setConferenceDetails(MCController.getInstance().getPCRDetails());
			if (MCController.getInstance().getPCRDetails() == null) {
				// Only the meetings dashboard fetched the room, in the background: a screen opened
				// before that reply (or without it) stayed empty. Fetch it here and show it on arrival.
				new PermanentConferenceTask() {
					@Override
					protected void onPostExecute(MyMeeting myMeeting) {
						super.onPostExecute(myMeeting);
						// isAdded skips the update when the task completes after the fragment has
						// been removed.
						if (isAdded()) {
							setConferenceDetails(MCController.getInstance().getPCRDetails());
						}
					}
				}.execute();
			}
		}
	}

	private void initViews() {
		conferenceId = (TextView) actContext
				.findViewById(R.id.conference_id);
		dialNumber = (TextView) actContext
				.findViewById(R.id.dial_number);
		organiserPin = (TextView) actContext
				.findViewById(R.id.organiser_pin);
		partyPin = (TextView) actContext
				.findViewById(R.id.party_pin);
		btnAudioCall = (Button) actContext
				.findViewById(R.id.btn_audio_call);
		btnAudioCall.setOnClickListener(this);
		btnVideoCall = (Button) actContext
				.findViewById(R.id.btn_video_call);
		btnVideoCall.setOnClickListener(this);
	}

	/**
	 * Null details leave the views at their layout defaults. The video button is only ever made
	 * visible here, and only when the native dialer is off and both the controller's type and the
	 * room's type equal Audio/Video, ignoring case.
	 */
	private void setConferenceDetails(MyMeeting pcrDetails) {
		if (pcrDetails != null) {
			dialNumber.setText(pcrDetails.getAccessNumber());
			conferenceId.setText(pcrDetails.getConferenceId());
			organiserPin.setText(pcrDetails.getAdminPin());
			partyPin.setText(pcrDetails.getPartyPin());
			if (MCLicenseManager.isNativeDialerEnabled()) {
				btnAudioCall.setText(R.string.join_meeting);
			} else if (mConfType != null && mConfType.equalsIgnoreCase("Audio/Video") 
					&& pcrDetails.getConferenceType().equalsIgnoreCase("Audio/Video")) {
				btnVideoCall.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Values come from the trimmed text of the displayed views, so they match what
	 * setConferenceDetails wrote; if the controller holds no details at tap time, no call is
	 * started.
	 */
	private void placeConference(boolean isVideoCall) {
		String confId = this.conferenceId.getText().toString().trim();
		String orgPin = this.organiserPin.getText().toString().trim();
		String party_Pin = this.partyPin.getText().toString().trim();
		String accessNo = this.dialNumber.getText().toString().trim();
		MyMeeting myPcr = MCController.getInstance().getPCRDetails();

		if (MCLicenseManager.isNativeDialerEnabled()) {
			if (myPcr != null) {
				MyMeetingNativeCallScreen.actionMeetingNativeCall(actContext, confId, orgPin, accessNo,
						myPcr.getTitle());
			}
		} else {
			// Access number, conference id and organiser pin joined with '#'; for example, access
			// 100, id 1234 and pin 99 give 100#1234#99.
			String callingNumber = accessNo + "#" + confId + "#" + orgPin;
			if (myPcr != null) {
				if (isVideoCall) {
					MCCallScreen.actionOutgoingCall(actContext, isVideoCall,
							isVideoCall, myPcr.getTitle(), callingNumber, confId, orgPin, party_Pin, true);
				} else {
					MCCallScreen.actionOutgoingCall(actContext, isVideoCall,
							isVideoCall, myPcr.getTitle(), callingNumber, confId, orgPin, party_Pin, true);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		MCUtil.performClickVibrate();
		int id = view.getId();
		if (id == R.id.btn_audio_call) {
			placeConference(false);
		} else if (id == R.id.btn_video_call) {
			placeConference(true);
		}
	}

}
