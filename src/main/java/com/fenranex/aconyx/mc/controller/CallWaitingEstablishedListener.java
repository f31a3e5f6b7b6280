/*
 * Callback contract that receives the SipCall of a newly established call.
 */
package com.fenranex.aconyx.mc.controller;

import com.fenranex.aconyx.mcf.sip.SipCall;

public interface CallWaitingEstablishedListener {

	 public void onNewCallEstablished(SipCall call);
}
