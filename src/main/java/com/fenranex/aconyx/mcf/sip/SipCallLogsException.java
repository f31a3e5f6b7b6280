package com.fenranex.aconyx.mcf.sip;

/**
 * The Class SipCallLogsException.
 */
public class SipCallLogsException extends Exception {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1304738322765886780L;

	/**
	 * Instantiates a new sip call logs exception.
	 * 
	 * @param errorMessage
	 *            the error message
	 */
	public SipCallLogsException(String errorMessage) {
		// The message is passed to Exception, so getMessage returns it unchanged.
		super(errorMessage);
	}
}
