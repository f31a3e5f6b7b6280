/*
 * Lazily created singleton that relays call-state events to one registered
 * UpdateCallStateListener. Each relay method checks the listener for null and drops the event when
 * none is set, so events that arrive before setUpdateCallScreenListener or after
 * removeUpdateCallScreenListener are lost, not queued. Setting a listener replaces any earlier
 * one.
 */
package com.fenranex.aconyx.mc.call;

import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.sip.SipCall;

public class SipCallBackListener {

	private static final String TAG = "SipCallBackListener";

	/**
	 * The holder class is initialised on the first getInstance call, and class initialisation
	 * creates exactly one instance.
	 */
	private static class SingletonHolder {
		private static final SipCallBackListener instance = new SipCallBackListener();
	}

	public static synchronized SipCallBackListener getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * The only receiver of relayed events; null means events are dropped.
	 */
	private UpdateCallStateListener mCallUpdateListener;

	private SipCallBackListener() {

	}

	public void setUpdateCallScreenListener(final UpdateCallStateListener listener) {
		this.mCallUpdateListener = listener;
	}

	public void removeUpdateCallScreenListener() {
		mCallUpdateListener = null;
	}

	public void callTransferringCallBack() {
		if (mCallUpdateListener != null) {
			mCallUpdateListener.updateCallTransferringScreen();
		}
	}

	public void callTransferReceivedCallBack(final SipCall call, final String numToTransfer) {
		// The log reads call.mTransferTo before the null check, so call must be non-null even when
		// no listener is set.
		LogAdapter.debug(TAG, "transfer the call to: " + call.mTransferTo);
		if (mCallUpdateListener != null) {
			mCallUpdateListener.updatedCallTransferredRecieved(call, numToTransfer);
		}
	}

	public void callTransferAcceptedCallBack(final SipCall call) {
		if (mCallUpdateListener != null) {
			mCallUpdateListener.updateCallTransferredScreen();
		}
	}

	public void callHoldByRemote(SipCall sipCall) {
		if (mCallUpdateListener != null) {
			mCallUpdateListener.updateCallHeldByRemoteScreen(sipCall);
		}
	}

	public void callResume(SipCall sipCall) {
		if (mCallUpdateListener != null) {
			mCallUpdateListener.updateCallResumeScreen(sipCall);
		}
	}

	public void callHoldBySelf(SipCall sipCall) {
		if (mCallUpdateListener != null) {
			mCallUpdateListener.updateCallHeldScreen(sipCall);
		}
	}

	public void onCallRinging(SipCall call) {
		if (mCallUpdateListener != null) {
			mCallUpdateListener.updateCallRingingState(call);
		}
	}

	public void onCallBeingForward(SipCall call) {
		if (mCallUpdateListener != null) {
			// Forwarding reaches the screen as updateCallTimeouts, without the call object.
			mCallUpdateListener.updateCallTimeouts();
		}
	}

	public void onCallEnd(SipCall call) {
		if (mCallUpdateListener != null) {
			mCallUpdateListener.updateCallEnd(call);
		}
	}

	public void onCallError(SipCall callStub, int errorCode) {
		if (mCallUpdateListener != null) {
			mCallUpdateListener.updateCallError(callStub, errorCode);
		}
	}

	public void onRequestPending(final SipCall stub) {
		if (mCallUpdateListener != null) {
			mCallUpdateListener.updateCallForPendingRequest(stub);
		}
	}

	public void onSelfCallEnd() {
		if (mCallUpdateListener != null) {
			mCallUpdateListener.endSelfCall();
		}
	}

	public void onCallWaiting(SipCall sipCall) {
		if (mCallUpdateListener != null) {
			mCallUpdateListener.updateCallWaiting(sipCall);
		}
	}

}
