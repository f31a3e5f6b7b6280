/*
 * Drives the call screen over the SIP adapter. onActivityCreated reads the host intent to start as
 * incoming, outgoing or already established; from then on the engine drives the screen through the
 * listeners registered in onCreate, and the buttons call the adapter. mCall is the call the
 * controls act on, while mConfCall, mHeldCall and mPendingParticipant hold the extra legs of the
 * conference and call-waiting flows, whose paths reassign mCall. The static instance, incomingCall
 * and isScreenVisible are shared beyond one fragment, and the ending paths go through finishCall,
 * which stops the timer, video and background notification and finishes the activity.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.sip.SipProfile;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.call.OutgoingCallListener;
import com.fenranex.aconyx.mc.call.SipCallBackListener;
import com.fenranex.aconyx.mc.call.UpdateCallStateListener;
import com.fenranex.aconyx.mc.controller.CallWaitingEstablishedListener;
import com.fenranex.aconyx.mc.controller.CallWaitingListener;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.IncomingCallDialog;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mc.view.MCConversationScreen;
import com.fenranex.aconyx.mc.view.MCHomeScreen;
import com.fenranex.aconyx.mc.view.MCVideoCallActivity;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.sip.SIPAdapter;
import com.fenranex.aconyx.mcf.sip.SipCall;
import com.fenranex.aconyx.mcf.sip.SipHeader;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * The call screen: incoming, outgoing and established SIP calls with answer/decline, end, mute,
 * speaker, hold, DTMF keypad, transfer, add participants (conference), video and message.
 */
public class AudioCallScreenFragment extends Fragment implements MCCallScreen.ICallModifiable,
		UpdateCallStateListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		CallWaitingListener, CallWaitingEstablishedListener {

	/**
	 * Intent extras with these names go to the outgoing call as SipHeaders of the same name.
	 */
	private static final String[] HEADERS = {"P-MC-Context", "P-MC-Virtual", "Replaces"};
	/**
	 * Keypad labels in row order, three per row; a key's index picks its character, sent as its
	 * digit value, with * as 10 and # as 11.
	 */
	private static final String DTMF_KEYS = "123456789*0#";
	/**
	 * Carried as resultCode through the contact picker and back in the broadcast to tell a
	 * transfer from adding a participant.
	 */
	private static final int PICK_TRANSFER = 1, PICK_PARTICIPANT = 2;
	/**
	 * True between onResume and onPause.
	 */
	public static boolean isScreenVisible;
	/**
	 * The incoming call taken over in onCallIncoming, and in onCallEstablished when no call is
	 * current; not assigned in this class.
	 */
	public static SipCall incomingCall;
	/**
	 * The latest created fragment. onDestroy clears it and the listeners only while it is still
	 * this one, so an older screen ending after a newer one was created does not unhook the newer
	 * one.
	 */
	public static AudioCallScreenFragment instance;

	private Activity actContext;
	private SIPAdapter sipAdapter;
	/**
	 * The call that answer, end, mute, hold, DTMF, transfer and video act on.
	 */
	private SipCall mCall;
	/**
	 * The conference bridge once it is being set up; it becomes mCall when onCallConference runs.
	 */
	private SipCall mConfCall;
	/**
	 * The call put on hold to answer a waiting call; it is resumed when the answered call ends.
	 */
	private SipCall mHeldCall;
	private String mHeldUserId;
	private IncomingCallDialog mWaitingDialog;
	/**
	 * A participant picked before the bridge existed; onCallConference calls it in.
	 */
	private String mPendingParticipant;
	/**
	 * Set only by a transfer the user started, so updateCallTransferredScreen can tell it from the
	 * move into the bridge.
	 */
	private boolean mTransferring;
	private String mUserId;
	private String mUserName;
	private boolean mIsVideoCall;
	private TextView mNameView, mStatusView;
	private Chronometer mTimer;
	private View mIncomingLayout, mContainerLayout;
	private LinearLayout mDtmfPad;
	private ToggleButton mMute, mSpeaker, mHold;

	private final BroadcastReceiver mContactReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A phone number is preferred; the contact id is used when none or an empty one was
			// sent.
			String target = intent.getStringExtra("phoneNumber");
			if (target == null || target.isEmpty()) {
				target = intent.getStringExtra("contactId");
			}
			// Ignored while there is no call to transfer or extend.
			if (target == null || mCall == null) {
				return;
			}
			// Any other resultCode, the default 0 included, adds a participant.
			if (intent.getIntExtra("resultCode", 0) == PICK_TRANSFER) {
				transferCall(target);
			} else if (mConfCall != null) {
				addParticipant(target, mConfCall.mConfId);
			} else {
				// The conference bridge is set up first; onCallConference then moves both legs in.
				mPendingParticipant = target;
				// The bridge must come up first; the picked target is kept in mPendingParticipant
				// until onCallConference.
				mConfCall = sipAdapter.initiateVideoConference(new OutgoingCallListener());
				setStatus(R.string.lbl_calling);
			}
		}
	};

	/**
	 * Posts an ongoing notification whose tap reopens the call screen, the tablet container or
	 * MCCallScreen, and marks the call as in background in the controller; onResume and finishCall
	 * remove it by the same id.
	 */
	public static void putCallInBackground(Context context, boolean playSound) {
		Intent intent = new Intent(context, MobileCare.sIsTablet
				? com.fenranex.aconyx.mc.view.tablet.MCTAudioCallContainer.class : MCCallScreen.class);
		// SINGLE_TOP reuses the call screen when it is already on top instead of opening another.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The same id serves as request code and notification id, and FLAG_UPDATE_CURRENT updates
		// the intent of an earlier pending intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, MCConstants.BACKGROUND_CALL_NOTIFICATION_ID,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		MCController.createNotificationChannel(context, manager);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
				context.getString(R.string.default_notification_channel_id))
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(MCUtil.getAppNameByAppMode())
				.setContentText(context.getString(R.string.ongoing_call))
				.setOngoing(true)
				.setContentIntent(pendingIntent);
		// When asked to be silent, sound and vibration are cleared on the builder.
		if (!playSound) {
			builder.setSound(null).setVibrate(null);
		}
		manager.notify(MCConstants.BACKGROUND_CALL_NOTIFICATION_ID, builder.build());
		MCController.getInstance().setCallInBackground(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every new fragment takes over the static instance, replacing any earlier one.
		instance = this;
		sipAdapter = SIPAdapter.getInstance(MobileCare.app);
		SipCallBackListener.getInstance().setUpdateCallScreenListener(this);
		MCController.getInstance().setCallWaitingListener(this);
		MCController.getInstance().setCallWaitingEstablishedListener(this);
		// The contact picker's answer for transfer or add participant arrives here as a local
		// broadcast.
		LocalBroadcastManager.getInstance(actContext).registerReceiver(mContactReceiver,
				new IntentFilter("FILTER_ANYDOC_CONTACT_RECEIVER"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.call_screen_fragment, container, false);
		mNameView = (TextView) view.findViewById(R.id.call_user_name);
		mStatusView = (TextView) view.findViewById(R.id.call_status);
		mTimer = (Chronometer) view.findViewById(R.id.call_timer);
		mIncomingLayout = view.findViewById(R.id.call_incoming_layout);
		mContainerLayout = view.findViewById(R.id.call_container_layout);
		mDtmfPad = (LinearLayout) view.findViewById(R.id.call_dtmf_pad);
		mMute = (ToggleButton) view.findViewById(R.id.call_mute);
		mSpeaker = (ToggleButton) view.findViewById(R.id.call_speaker);
		mHold = (ToggleButton) view.findViewById(R.id.call_hold);
		((ToggleButton) view.findViewById(R.id.call_keypad)).setOnCheckedChangeListener(this);
		mMute.setOnCheckedChangeListener(this);
		mSpeaker.setOnCheckedChangeListener(this);
		mHold.setOnCheckedChangeListener(this);
		int[] buttons = {R.id.call_answer, R.id.call_decline, R.id.call_end, R.id.call_transfer,
				R.id.call_add_participant, R.id.call_video, R.id.call_message, R.id.call_minimize};
		for (int id : buttons) {
			view.findViewById(id).setOnClickListener(this);
		}
		view.findViewById(R.id.call_message).setVisibility(MobileCare.sIsTablet ? View.GONE : View.VISIBLE);
		// Builds a 4 x 3 keypad with index = row * 3 + col: row 2, column 1 is index 7, the
		// character '8', sent as 8; index 9 is '*', sent as 10.
		for (int row = 0; row < 4; row++) {
			LinearLayout line = new LinearLayout(actContext);
			for (int col = 0; col < 3; col++) {
				final int index = row * 3 + col;
				Button key = new Button(actContext);
				key.setText(String.valueOf(DTMF_KEYS.charAt(index)));
				key.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						char c = DTMF_KEYS.charAt(index);
						// For a digit character, c - '0' gives its value, so '0' sends 0.
						int digit = c == '*' ? 10 : c == '#' ? 11 : c - '0';
						MCController.getInstance().playDTMFTone(digit);
						sipAdapter.sendDtmfCode(mCall, digit);
					}
				});
				// Zero width with weight 1 gives the three keys of a row equal widths.
				line.addView(key, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			mDtmfPad.addView(line);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After a restore the intent is not replayed, so an incoming call is not set up again and
		// an outgoing one is not placed a second time.
		if (savedInstanceState != null) {
			return;
		}
		Intent intent = actContext.getIntent();
		if (intent.getBooleanExtra("isIncomingCall", false)) {
			onCallIncoming(true, intent, intent.getBooleanExtra("WITH_REPLACES", false));
		} else if (intent.getBooleanExtra("isOutgoingCall", false)) {
			onCallOutgoing(intent);
		} else if (intent.getBooleanExtra("isCallEstablished", false)) {
			onCallEstablished(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isScreenVisible = true;
		// Back in front, the background-call notification is removed.
		MCUtil.clearNotificationById(actContext, MCConstants.BACKGROUND_CALL_NOTIFICATION_ID);
	}

	@Override
	public void onPause() {
		super.onPause();
		isScreenVisible = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(actContext).unregisterReceiver(mContactReceiver);
		// See the instance field: only the current screen unhooks the shared listeners.
		if (instance == this) {
			instance = null;
			SipCallBackListener.getInstance().removeUpdateCallScreenListener();
			MCController.getInstance().setCallWaitingListener(null);
			MCController.getInstance().setCallWaitingEstablishedListener(null);
		}
	}

	/**
	 * Returns true only when the key was used, so other keys can be passed on.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The volume keys silence the ringing of an unanswered incoming call.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				&& mIncomingLayout.getVisibility() == View.VISIBLE) {
			sipAdapter.stopRingtone();
			return true;
		}
		return false;
	}

	public void showContainerLayout() {
		mContainerLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Binds the caller's name and the call state; also run when contact presence was refreshed.
	 */
	public void setCallProperties() {
		// The name is derived from the call only when none came with the intent or a previous step
		// cleared it.
		if (mCall != null && (mUserName == null || mUserName.isEmpty())) {
			mUserName = nameOf(mCall);
		}
		// Without a name the user id is shown.
		mNameView.setText(mUserName != null ? mUserName : mUserId);
		if (mCall != null) {
			mMute.setChecked(mCall.isMuted());
			mHold.setChecked(mCall.isOnHold());
		}
	}

	/** The engine gives an incoming call only its From header: the name comes from there. */
	private static String nameOf(SipCall call) {
		// The display name is tried first, then the user id; only when both are null is the remote
		// URI parsed, and a profile with an empty display name gives its user name.
		String name = call.getDisplayName() != null ? call.getDisplayName() : call.getUserID();
		try {
			// A parse failure returns null, so setCallProperties shows mUserId instead.
			SipProfile p = name == null ? SIPAdapter.parseSipContact(call.mRemoteUri) : null;
			return p == null ? name : p.getDisplayName().isEmpty() ? p.getUserName() : p.getDisplayName();
		} catch (ParseException e) {
			return null;
		}
	}

	private void setStatus(int resId) {
		mStatusView.setText(resId);
	}

	private void placeCall(String userId, ArrayList<SipHeader> headers) {
		OutgoingCallListener listener = new OutgoingCallListener();
		// A target with '@' or any character outside digits, + * # % ( ) - and space goes to
		// initiateCall as a SIP address; a dial string such as "0123 45" goes to the IP-PBX path.
		if (userId.contains("@") || !userId.matches("[0-9+*#%()\\- ]+")) {
			mCall = sipAdapter.initiateCall(userId, mIsVideoCall, headers, listener);
		} else {
			mCall = sipAdapter.initiateIPBXCall(userId, headers, listener, mIsVideoCall);
		}
		// No call object means the call did not start, and the screen closes.
		if (mCall == null) {
			Toast.makeText(actContext, R.string.global_err, Toast.LENGTH_SHORT).show();
			finishCall();
		}
	}

	private void addParticipant(String target, String confId) {
		// Participants are invited audio-only and marked as legs of the given conference.
		SipCall participant = sipAdapter.initiateCall(target, false, null, new OutgoingCallListener());
		if (participant != null) {
			participant.mConfParticipant = true;
			participant.mConfId = confId;
		}
	}

	private void transferCall(final String target) {
		setStatus(R.string.lbl_transferring);
		mTransferring = true;
		// Captured now so the thread transfers the call chosen at tap time even if mCall changes
		// meanwhile; the transfer runs on its own thread, off the UI thread.
		final SipCall call = mCall;
		new Thread() {
			public void run() {
				try {
					sipAdapter.transferCallToUser(call, target);
				} catch (Exception e) {
					LogAdapter.trace("AudioCallScreenFragment", e);
				}
			}
		}.start();
	}

	private void showPicker(int resultCode) {
		AnyDocContactList picker = new AnyDocContactList();
		Bundle bundle = new Bundle();
		bundle.putBoolean("IS_SELECTABLE", true);
		bundle.putInt("resultCode", resultCode);
		picker.setArguments(bundle);
		// The resultCode travels in the arguments so the picker's answer can say what it was for.
		picker.show(getChildFragmentManager(), "contact_picker");
	}

	private void finishCall() {
		mTimer.stop();
		// An open video screen is ended with the call.
		MCVideoCallActivity.actionEndVideo();
		MCUtil.clearNotificationById(MobileCare.app, MCConstants.BACKGROUND_CALL_NOTIFICATION_ID);
		// The finishing check keeps finish from being called twice when several end events arrive.
		if (actContext != null && !actContext.isFinishing()) {
			actContext.finish();
		}
	}

	@Override
	public void onClick(View v) {
		MCUtil.performClickVibrate();
		int id = v.getId();
		if (id == R.id.call_answer) {
			sipAdapter.answerCall(mCall);
			mIncomingLayout.setVisibility(View.GONE);
			setStatus(R.string.lbl_connecting);
		} else if (id == R.id.call_decline || id == R.id.call_end) {
			// A bridge other than the current call is ended as well.
			if (mConfCall != null && mConfCall != mCall) {
				sipAdapter.endCall(mConfCall);
			}
			sipAdapter.endCall(mCall);
			if (mHeldCall != null) {
				// the engine reports no end for a call ended here: back to the held call as on a remote end
				updateCallEnd(mCall);
			} else {
				finishCall();
			}
		} else if (id == R.id.call_transfer) {
			showPicker(PICK_TRANSFER);
		} else if (id == R.id.call_add_participant) {
			showPicker(PICK_PARTICIPANT);
		} else if (id == R.id.call_video) {
			// Video is started once; later taps only reopen the video screen.
			if (!mCall.mVideoStarted) {
				sipAdapter.startVideo(mCall);
			}
			MCVideoCallActivity.actionVideoCall(actContext);
		} else if (id == R.id.call_message) {
			MCConversationScreen.actionComposeNewMessageWhileOngoingCall(actContext, mUserId, mUserName, 0);
		} else if (id == R.id.call_minimize) {
			// Minimize leaves the call running and opens the home screen.
			MCHomeScreen.actionMCHomeScreen(actContext, getClass().getName(), false);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only user taps act: setChecked from setCallProperties or the hold update also fires this
		// listener, and acting then would send the command again.
		if (!buttonView.isPressed()) {
			return;
		}
		MCUtil.performClickVibrate();
		int id = buttonView.getId();
		if (id == R.id.call_mute) {
			sipAdapter.muteCall(mCall, isChecked);
		} else if (id == R.id.call_speaker) {
			sipAdapter.setSpeakerMode(isChecked);
		} else if (id == R.id.call_hold) {
			if (isChecked) {
				sipAdapter.holdCall(mCall);
			} else {
				sipAdapter.unholdCall(mCall);
			}
			mHold.setChecked(mCall.isOnHold()); // a call not yet up is not held
		} else if (id == R.id.call_keypad) {
			mDtmfPad.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		}
	}

	// ICallModifiable

	@Override
	public void onCallError(int errorCode, String errorMessage) {
		Toast.makeText(actContext, errorMessage, Toast.LENGTH_LONG).show();
		finishCall();
	}

	@Override
	public void onCallEstablished(boolean isCallEstablished) {
		if (!isCallEstablished) {
			return;
		}
		// When the screen opens with isCallEstablished there is no current call yet, so
		// incomingCall becomes it.
		if (mCall == null) {
			mCall = incomingCall;
		}
		mIncomingLayout.setVisibility(View.GONE);
		mContainerLayout.setVisibility(View.VISIBLE);
		setStatus(R.string.lbl_connected);
		if (mCall != null && mCall.getStartTime() > 0) {
			// The timer continues from the call's real start: a call begun 90 s ago gets a base
			// 90,000 ms before elapsedRealtime(), so it shows 01:30.
			mTimer.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - mCall.getStartTime()));
		} else {
			mTimer.setBase(SystemClock.elapsedRealtime());
		}
		mTimer.start();
		setCallProperties();
		if (mIsVideoCall && mCall != null && mCall.mVideoStarted) {
			MCVideoCallActivity.actionVideoCall(actContext);
		}
	}

	@Override
	public void onCallIncoming(boolean isIncomingCall, Intent intent, boolean isFromNewIntentWithReplaces) {
		// Without an incoming call set there is nothing to show.
		if (!isIncomingCall || incomingCall == null) {
			return;
		}
		mCall = incomingCall;
		mIsVideoCall = intent.getBooleanExtra("isVideoCall", false);
		mUserId = mCall.getUserID();
		setCallProperties();
		if (isFromNewIntentWithReplaces) {
			// A call replacing the current one (attended transfer) is taken at once.
			sipAdapter.answerCall(mCall);
			mIncomingLayout.setVisibility(View.GONE);
		} else {
			mIncomingLayout.setVisibility(View.VISIBLE);
			setStatus(mIsVideoCall ? R.string.lbl_incoming_video_call : R.string.lbl_incoming_call);
		}
	}

	@Override
	public void onCallVideo(Intent intent) {
		mIsVideoCall = true;
		// Video opens now only for a call already active; otherwise onCallEstablished opens it
		// once the call is up and its video has started.
		if (mCall != null && mCall.mCallActive) {
			MCVideoCallActivity.actionVideoCall(actContext);
		}
	}

	@Override
	public void onCallOutgoing(Intent intent) {
		mUserId = intent.getStringExtra("userId");
		mUserName = intent.getStringExtra("userFullName");
		mIsVideoCall = intent.getBooleanExtra("isVideoCall", false);
		ArrayList<SipHeader> headers = new ArrayList<SipHeader>();
		// Only the headers present in the intent are sent.
		for (String header : HEADERS) {
			if (intent.getStringExtra(header) != null) {
				headers.add(new SipHeader(header, intent.getStringExtra(header)));
			}
		}
		mIncomingLayout.setVisibility(View.GONE);
		setStatus(R.string.lbl_calling);
		setCallProperties();
		placeCall(mUserId, headers);
	}

	@Override
	public void onCallConference() {
		// The bridge is up: the current call joins it and the picked participant is called in.
		if (mConfCall == null) {
			// A conference event with no bridge set up here is ignored.
			return;
		}
		try {
			// When the bridge is the current call itself there is nothing to attach.
			if (mCall != mConfCall) {
				sipAdapter.attachCallToConference(mCall, mConfCall.mConfId);
			}
		} catch (Exception e) {
			LogAdapter.trace("AudioCallScreenFragment", e);
		}
		// From here the controls act on the bridge.
		mCall = mConfCall;
		if (mPendingParticipant != null) {
			addParticipant(mPendingParticipant, mConfCall.mConfId);
			mPendingParticipant = null;
		}
		setStatus(R.string.lbl_conference);
	}

	@Override
	public void onCallTransfer(String transferCallTo) {
		// The call now goes to the transfer target: the name is cleared so setCallProperties
		// derives it from the new call, and any bridge is dropped.
		mUserId = transferCallTo;
		mUserName = null;
		mConfCall = null;
		setStatus(R.string.lbl_calling);
		placeCall(transferCallTo, null);
	}

	// UpdateCallStateListener

	@Override
	public void updateCallTransferredScreen() {
		// Only a transfer the user asked for ends the screen: moving the call into the conference bridge
		// (onCallConference) is a transfer too, and the call goes on there.
		if (mTransferring) {
			finishCall();
		}
	}

	@Override
	public void updateCallTransferringScreen() {
		setStatus(R.string.lbl_transferring);
	}

	@Override
	public void updatedCallTransferredRecieved(SipCall call, String string) {
		setStatus(R.string.lbl_transferring);
	}

	@Override
	public void updateCallHeldByRemoteScreen(SipCall sipCall) {
		setStatus(R.string.lbl_on_hold);
	}

	@Override
	public void updateCallHeldScreen(SipCall sipCall) {
		setStatus(R.string.lbl_on_hold);
	}

	@Override
	public void updateCallResumeScreen(SipCall sipCall) {
		setStatus(R.string.lbl_connected);
	}

	@Override
	public void updateCallRingingState(SipCall call) {
		setStatus(R.string.lbl_ringing);
	}

	@Override
	public void updateCallTimeouts() {
		setStatus(R.string.lbl_call_forwarded);
	}

	@Override
	public void updateCallEnd(SipCall call) {
		// The answered waiting call ended while another was held: that call is resumed and its
		// caller shown again.
		if (call == mCall && mHeldCall != null) {
			// The answered waiting call ended: back to the held one.
			mCall = mHeldCall;
			mHeldCall = null;
			sipAdapter.unholdCall(mCall);
			mUserId = mHeldUserId;
			mUserName = null;
			setCallProperties();
			return;
		}
		// A held call ending on its own only drops the reference; the current call goes on.
		if (call == mHeldCall) {
			mHeldCall = null;
		} else if (call == mCall || mCall == null) {
			finishCall();
		}
	}

	@Override
	public void updateCallError(SipCall callStub, int errorCode) {
		// The engine's error code is shown next to the generic error text before the screen
		// closes.
		Toast.makeText(actContext, getString(R.string.global_err) + " (" + errorCode + ")", Toast.LENGTH_LONG).show();
		finishCall();
	}

	@Override
	public void updateCallForPendingRequest(SipCall callStub) {
		setStatus(R.string.lbl_please_wait);
	}

	@Override
	public void endSelfCall() {
		finishCall();
	}

	@Override
	public void updateCallWaiting(SipCall call) {
		setStatus(R.string.lbl_call_waiting);
	}

	// CallWaitingListener, CallWaitingEstablishedListener

	@Override
	public void onNewCall(final SipCall call) {
		// A second call while one is active offers three choices: hold and answer, end and answer,
		// or decline.
		mWaitingDialog = new IncomingCallDialog(actContext);
		mWaitingDialog.setName(nameOf(call));
		mWaitingDialog.setOnHoldAndAnswerListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current call and its user id are kept so updateCallEnd can return to them.
				mHeldCall = mCall;
				mHeldUserId = mUserId;
				sipAdapter.holdCall(mHeldCall);
				answerWaiting(call);
			}
		});
		mWaitingDialog.setOnEndAndAnswerListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mCall points at the new call before the old one is ended, so the old call's end
				// event does not match mCall and close the screen.
				SipCall current = mCall;
				mCall = call;
				sipAdapter.endCall(current);
				answerWaiting(call);
			}
		});
		mWaitingDialog.setOnDeclineListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sipAdapter.endCall(call);
				// the engine reports no end for a call ended here: the dialog goes and the status comes back as on a remote end
				onCallEnd(call);
			}
		});
		mWaitingDialog.show();
		setStatus(R.string.lbl_call_waiting);
	}

	private void answerWaiting(SipCall call) {
		// The answered call becomes current with its name cleared, to be derived from the call
		// once it is established.
		mWaitingDialog.dismiss();
		mCall = call;
		mUserId = call.getUserID();
		mUserName = null;
		sipAdapter.answerCall(call);
		setStatus(R.string.lbl_connecting);
	}

	@Override
	public void onCallEnd(SipCall call) {
		// Only a call other than the current one closes the waiting dialog, and the status returns
		// to connected.
		if (mWaitingDialog != null && mWaitingDialog.isShowing() && call != mCall) {
			mWaitingDialog.dismiss();
			setStatus(R.string.lbl_connected);
		}
	}

	@Override
	public void onNewCallEstablished(SipCall call) {
		// The answered call becomes current and the established state (status, timer, name) is set
		// up for it.
		mCall = call;
		onCallEstablished(true);
	}
}
