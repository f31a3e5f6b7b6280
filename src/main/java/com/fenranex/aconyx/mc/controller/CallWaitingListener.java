/*
 * Callback pair that reports a new call and the end of a call.
 */
package com.fenranex.aconyx.mc.controller;

import com.fenranex.aconyx.mcf.sip.SipCall;

public interface CallWaitingListener {

	public void onNewCall(SipCall call);
	public void onCallEnd(SipCall call);
}
