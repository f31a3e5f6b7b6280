package com.fenranex.aconyx.mcf.sip;

/**
 * Listener for the result of the SIP stack initialization.
 */
public interface SipInitListener {

	/**
	 * On initialized already.
	 */
	void onInitializedAlready();

	/**
	 * On success.
	 */
	void onSuccess();
	
	/**
	 * On failure.
	 */
	void onFailure();
}
