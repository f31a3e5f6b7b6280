/*
 * Callback contract for the screen registered in SipCallBackListener; each method matches one
 * relay method there. For example, updatedCallTransferredRecieved receives the refer-to tag as its
 * string, and updateCallTimeouts is what call forwarding triggers.
 */
package com.fenranex.aconyx.mc.call;

import com.fenranex.aconyx.mcf.sip.SipCall;

public interface UpdateCallStateListener {

	public void updateCallTransferredScreen();

	public void updateCallTransferringScreen();

	public void updatedCallTransferredRecieved(SipCall call, String string);

	public void updateCallHeldByRemoteScreen(SipCall sipCall);

	public void updateCallHeldScreen(SipCall sipCall);

	public void updateCallResumeScreen(SipCall sipCall);

	public void updateCallRingingState(SipCall call);

	public void updateCallTimeouts();

	public void updateCallEnd(SipCall call);

	public void updateCallError(SipCall callStub, int errorCode);

	public void updateCallForPendingRequest(SipCall callStub);

	public void endSelfCall();

	public void updateCallWaiting(SipCall call);
}
