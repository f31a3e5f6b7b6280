package com.fenranex.aconyx.mcf.sip;

/**
 *	This class is an exception for sip registration.
 */
public class SipRegistrationException extends Exception {
	
	/** Serial version UID. */
	private static final long serialVersionUID = 5119392046420928851L;
	
	/**
	 * Constructs an exception with a message.
	 * @param pMessage The exception message
	 */
	public SipRegistrationException(String pMessage) {
		// Thrown from MCController.registerSip; makeCall catches it and logs it.
		super(pMessage);
	}

}
