/*
 * Receives SIP registration start, failure and completion and only writes a debug log line for
 * each. Failure lines include the error code and message. Nothing is retried or reported
 * elsewhere.
 */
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
	public void onRegistering(String username) {
		logDebugMessage("Registering with SIP Server... " + username);
	}

	@Override
	public void onRegistrationFailed(String username, int errorCode, String message) {
		logDebugMessage("Registration failed. " + errorCode + ": " + message);
	}

	@Override
	public void onRegistrationDone(String username) {
		logDebugMessage("Registraton done " + username);
	}
}
