package com.fenranex.aconyx.mcf.sip;

/**
 * SipRegistrationListener interface defines the callbacks to handle the configuration result.
 */
public interface SipRegistrationListener {

	/**
	 * Method invoked when the configuration has been successful.
	 * @param pCallerId Caller Id of the received call
	 */
	void onRegistrationDone(String pCallerId);
	
	/**
	 * Method invoked when the configuration has failed.
	 * @param pCallerId Caller Id of the received call
	 * @param pErrorCode Error code for failed registration
	 * @param pErrorMessage Error message for failed registration
	 */
	void onRegistrationFailed(String pCallerId, int pErrorCode, String pErrorMessage);
	
	/**
	 * Method invoked when the configuration has been ongoing.
	 * @param pCallerId Caller Id of the received call
	 */
	void onRegistering(String pCallerId);

}
