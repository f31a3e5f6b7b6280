package com.fenranex.aconyx.mcf.sip;

import android.util.Log;

/**
 * Base listener for SIP call events. Every callback only logs by default;
 * subclasses override the events they handle.
 */
public class SipCallListener {

	/**
	 * Base listener: every hook only logs, so a subclass that misses an override loses that event
	 * quietly.
	 */
	private static final String TAG = "SipCallListener";
	
	/**
	 * On call busy.
	 *
	 * @param call the call
	 */
	public void onCallBusy(SipCall call) {
		Log.i(TAG,"onCallBusy");
	}

	/**
	 * On call end.
	 *
	 * @param call the call
	 */
	public void onCallEnd(SipCall call) {
		Log.i(TAG,"onCallEnd");
	}

	/**
	 * On call established.
	 *
	 * @param call the call
	 */
	public void onCallEstablished(SipCall call) {
		Log.i(TAG,"onCallEstablished");
	}

	/**
	 * On calling.
	 *
	 * @param call the call
	 */
	public void onCalling(SipCall call) {
		Log.i(TAG,"onCalling");
	}

	/**
	 * On ringing.
	 *
	 * @param call the call
	 */
	public void onRinging(SipCall call) {
		Log.i(TAG,"onRinging");
	}
	
	/**
	 * On call being forward.
	 *
	 * @param call the call
	 */
	public void onCallBeingForward(SipCall call) {
		Log.i(TAG,"onCallBeingForward");
	}
	
	/**
	 * On call progress.
	 *
	 * @param call the call
	 */
	public void onCallProgress(SipCall call) {
		Log.i(TAG,"onCallProgress");
	}
	
	/**
	 * On call waiting.
	 *
	 * @param call the call
	 */
	public void onCallWaiting(SipCall call) {
		Log.i(TAG,"onCallWaiting");
	}

	/**
	 * On call held.
	 *
	 * @param call the call
	 */
	public void onCallHeld(SipCall call) {
		Log.i(TAG,"onCallHeld");
	}

	/**
	 * On call held by remote.
	 *
	 * @param call the call
	 */
	public void onCallHeldByRemote(SipCall call) {
		Log.i(TAG,"onCallHeldByRemote");
	}
	
	/**
	 * On call resume.
	 *
	 * @param call the call
	 */
	public void onCallResume(SipCall call) {
		Log.i(TAG,"onCallResume");
	}
	
	/**
	 * On call transfer accepted.
	 *
	 * @param call the call
	 */
	public void onCallTransferAccepted(SipCall call) {
		Log.i(TAG,"onCallTransferAccepted");
	}
	
	/**
	 * On call transfer.
	 *
	 * @param call the call
	 */
	public void onCallTransfer(SipCall call) {
		Log.i(TAG,"onCallTransfer");
	}

	/**
	 * On call transfer received.
	 *
	 * @param call the call
	 * @param transferTo the transfer target
	 * @param transferBy the transferring party
	 */
	public void onCallTransferReceived(SipCall call, String transferTo, String transferBy) {
		Log.i(TAG,"onCallTransferReceived. transferTo: "+transferTo+" transferBy: "+transferBy);
	}


	/**
	 * On error.
	 *
	 * @param call the call
	 * @param errorCode the error code
	 * @param errorMessage the error message
	 */
	public void onError(SipCall call, int errorCode, String errorMessage) {
		Log.i(TAG,"onError: "+errorCode+" -- "+errorMessage);
	}
	
	/**
	 * On request pending.
	 *
	 * @param call the call
	 */
	public void onRequestPending(SipCall call) {
		// The call may be null from some callers; string concatenation prints "null" in that case.
		Log.i(TAG,"onRequestPending for call: "+call);
	}
	
	/**
	 * SIPCallReceiver passes null when the missed call comes from a broadcast with no call.
	 */
	public void onMissCall(SipCall call) {
		Log.i(TAG,"onMissCall for call: "+call);
	}
	
	/**
	 * on Incoming call.
	 */
	public void onNewCall(SipCall call, boolean isVideoCall) {
		Log.i(TAG,"onNewCall for call: "+call);
	}

}
