/*
 * Turns SIP events for calls this app places into call-screen actions, dial-out listener callbacks
 * and calls on the shared SipCallBackListener singleton. Most events pass straight through to the
 * matching SipCallBackListener method. Established, ended and error events first choose a branch
 * from the call's conference flags, remote URI, transfer target and dial-out flag. The listener
 * keeps no state of its own, so each decision rests on the SipCall fields as they are when the
 * callback arrives.
 */
package com.fenranex.aconyx.mc.call;

import android.net.sip.SipProfile;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.controller.DialOutListener;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mc.view.MCVideoCallActivity;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.sip.SIPAdapter;
import com.fenranex.aconyx.mcf.sip.SipCall;
import com.fenranex.aconyx.mcf.sip.SipCallListener;
import com.fenranex.aconyx.mcf.sip.SipErrorCodes;
import com.fenranex.aconyx.mcf.sip.SipException;

import java.text.ParseException;

public class OutgoingCallListener extends SipCallListener {

	private static final String TAG = "MCOutgoingCallListener";

	private void logInfoMessage(String message) {
		LogAdapter.info(message);
	}

	@Override
	public void onRinging(SipCall call) {
		logInfoMessage("Ringing at " + call.mRemoteUri);

		SipCallBackListener.getInstance().onCallRinging(call);
	}

	@Override
	public void onCallProgress(SipCall c) {
		// Call progress is reported to the screen the same way as ringing, after the base class
		// has handled it.
		super.onCallProgress(c);

		SipCallBackListener.getInstance().onCallRinging(c);
	}
	
	@Override
	public void onCallEstablished(SipCall call) {
		logInfoMessage("Call connected with " + call.mRemoteUri);

		// Branches are tried in order. A host whose remote URI contains "Conference"
		// (case-sensitive) gets the add-participants screen. A participant leg to any other URI is
		// joined to the conference named by mConfId. A remaining dial-out call only notifies the
		// dial-out listener and shows no call screen. Everything else shows the established-call
		// screen.
		if (call.mRemoteUri.contains("Conference") && call.mConfHost) {
			LogAdapter.debug("VideoConf", "Host conf call established.");
			MCCallScreen.actionAddParticipantsToConference(MobileCare.app);

		} else if (call.mConfParticipant && !call.mRemoteUri.contains("Conference")) {

			try {
				LogAdapter.debug("VideoConf", "add new participant with confID " + call.mConfId);
				logInfoMessage("add new participant with confID " + call.mConfId);
				// The screen update sits in the same try as the attach, so a failed attach only
				// prints the SipException and no established screen is shown.
				SIPAdapter.getInstance(MobileCare.app).attachCallToConference(call, call.mConfId);
				MCCallScreen.actionEstablishedCall(MobileCare.app);
			} catch (SipException e) {
				e.printStackTrace();
			}
		} else if (call.isDialOutCall) {
			DialOutListener dialOutListener = MCController.getInstance().getDialOutListener();
			// With no dial-out listener registered, the success is dropped without notice.
			if (dialOutListener != null) {
				dialOutListener.onDialOutSuccess();
			}

		} else {
			LogAdapter.debug("VideoConf", "onCallEstablished: show established call");
			MCCallScreen.actionEstablishedCall(MobileCare.app);
		}
	}

	@Override
	public void onCallEnd(SipCall callStub) {

		// A call counts as a conference if it is either the host or a participant leg.
		boolean isConference = callStub.mConfHost || callStub.mConfParticipant;
		LogAdapter.debug("MCOutgoingCallListener", "Recieved call end for :: " + callStub);

		// A conference call with a transfer target ends video and asks the call screen to transfer
		// to mTransferTo. A non-conference call with a target is only logged. Only the last branch
		// reports the end to SipCallBackListener.
		if (callStub.mTransferTo != null && isConference) {
			MCVideoCallActivity.actionEndVideo();
			logInfoMessage("transfer the call to: " + callStub.mTransferTo);
			MCCallScreen.actionTransferCall(MobileCare.app, callStub.mTransferTo);
		} else if ((isConference == false) && (callStub.mTransferTo != null)) {
			LogAdapter.debug("MCOutgoingCallListener", "TODO : Add call back to screen to remove call but to keep screen active.");
		} else {
			LogAdapter.debug("MCOutgoingCallListener", "Ending call on screen");
			SipCallBackListener.getInstance().onCallEnd(callStub);
		}
	}

	@Override
	public void onError(SipCall callStub, int errorCode, String message) {
		// The default text carries the code and message, e.g. 500 with "Server Error" gives "Could
		// not make call. 500: Server Error". Declined and busy get fixed text, and -10 passes the
		// message through unchanged.
		String displayMessage = "Could not make call. " + errorCode + ": " + message;
		if (errorCode == SipErrorCodes.CALL_DECLINED) {
			displayMessage = "User has declined the call.";
		} else if (errorCode == SipErrorCodes.USER_BUSY) {
			displayMessage = "User is busy on another call.";
		} else if (errorCode == -10) {
			displayMessage = message;
		}

		logInfoMessage(displayMessage);
		if (callStub.isDialOutCall) {
			DialOutListener dialOutListener = MCController.getInstance().getDialOutListener();
			if (dialOutListener != null) {
				dialOutListener.onDialOutFailure();
			}

		}
		// The error reaches SipCallBackListener in every case, after any dial-out failure notice.
		SipCallBackListener.getInstance().onCallError(callStub, errorCode);
	}

	@Override
	public void onCallBusy(SipCall callStub) {
		logInfoMessage("User is busy.");
		// Busy goes straight to the call screen as a USER_BUSY error instead of through
		// SipCallBackListener.
		MCCallScreen.actionErrorInCall(MobileCare.app, SipErrorCodes.USER_BUSY, "User is busy.", callStub);
	}

	@SuppressWarnings("unused")
	private String getUserFromSipUri(String sipUri) {
		String user = "";
		SipProfile userProfile = null;
		try {
			userProfile = SIPAdapter.parseSipContact(sipUri);
		} catch (ParseException pe) {
			pe.printStackTrace();
		}

		if (userProfile != null) {
			user = userProfile.getUserName();
			String displayUsername = userProfile.getDisplayName();
			if (displayUsername == null || displayUsername.equals("null") || displayUsername.equals("")) {
				user = userProfile.getUserName();
			}
		}
		return user;
	}

	@Override
	public void onCallTransfer(SipCall sipCall) {
		super.onCallTransfer(sipCall);
		LogAdapter.debug("VideoConf", "Outgoingcall: onCallTransfer");

		// A transfer event ends this call once the base class has handled it.
		sipCall.endCall();
	}

	@Override
	public void onCallHeld(SipCall sipCall) {
		SipCallBackListener.getInstance().callHoldBySelf(sipCall);
	}

	@Override
	public void onCallResume(SipCall sipCall) {
		SipCallBackListener.getInstance().callResume(sipCall);
	}

	@Override
	public void onCallHeldByRemote(SipCall call) {
		SipCallBackListener.getInstance().callHoldByRemote(call);
	}

	@Override
	public void onCallTransferAccepted(SipCall call) {
		SipCallBackListener.getInstance().callTransferAcceptedCallBack(call);
	}

	@Override
	public void onCallTransferReceived(SipCall call, String ref_to_tag, String ref_from_tag) {
		// Only ref_to_tag is passed on, as the number to transfer to; ref_from_tag is not
		// forwarded.
		SipCallBackListener.getInstance().callTransferReceivedCallBack(call, ref_to_tag);
	}

	@Override
	public void onCallBeingForward(SipCall call) {
		// SipCallBackListener reports forwarding to the screen as updateCallTimeouts.
		SipCallBackListener.getInstance().onCallBeingForward(call);
	}

	@Override
	public void onRequestPending(SipCall call) {
		SipCallBackListener.getInstance().onRequestPending(call);
	}

	@Override
	public void onCallWaiting(SipCall call) {
		SipCallBackListener.getInstance().onCallWaiting(call);
	}
}
