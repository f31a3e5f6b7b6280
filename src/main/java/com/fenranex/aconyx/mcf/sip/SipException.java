package com.fenranex.aconyx.mcf.sip;

/**
 * The Class SipException.
 */
public class SipException extends Exception {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -2557570949395873331L;

	/** The m error message. */
	private String mErrorMessage;

	/**
	 * Instantiates a new sip exception.
	 * 
	 * @param errorMessage
	 *            the error message
	 */
	public SipException(String errorMessage) {
		// The message is kept in its own field and not passed to super, so getMessage is
		// overridden to return it.
		mErrorMessage = errorMessage;
	}

	/**
	 * Gets the message.
	 * 
	 * @return the message
	 */
	@Override
	public String getMessage() {
		return mErrorMessage;
	}
}
