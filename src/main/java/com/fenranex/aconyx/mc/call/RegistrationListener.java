package com.fenranex.aconyx.mc.call;

import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.sip.SipRegistrationListener;

/**
 * Registration events are only written to the debug log.
 */
public class RegistrationListener implements SipRegistrationListener {

	private void logDebugMessage(String message) {
		LogAdapter.debug(message);
	}

	public RegistrationListener() {
	}

	@Override
	public void onRegistering(String arg0) {
		logDebugMessage("Registering with SIP Server... " + arg0);
	}

	@Override
	public void onRegistrationFailed(String arg0, int errorCode, String arg2) {
		logDebugMessage("Registration failed. " + errorCode + ": " + arg2);
	}

	@Override
	public void onRegistrationDone(String arg0) {
		logDebugMessage("Registraton done " + arg0);
	}
}
