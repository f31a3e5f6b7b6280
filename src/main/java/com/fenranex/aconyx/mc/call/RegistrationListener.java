package com.fenranex.aconyx.mc.call;

import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.sip.SipRegistrationListener;

/**
 * Registration events are only written to the debug log; no toast is shown despite the helper's
 * name.
 */
public class RegistrationListener implements SipRegistrationListener {

	private void showToast(String message) {
		LogAdapter.debug(message);
	}

	public RegistrationListener() {
	}

	@Override
	public void onRegistering(String arg0) {
		showToast("Registering with SIP Server... " + arg0);
	}

	@Override
	public void onRegistrationFailed(String arg0, int errorCode, String arg2) {
		showToast("Registration failed. " + errorCode + ": " + arg2);
	}

	@Override
	public void onRegistrationDone(String arg0) {
		showToast("Registraton done " + arg0);
	}
}
