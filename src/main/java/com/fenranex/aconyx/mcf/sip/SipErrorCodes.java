package com.fenranex.aconyx.mcf.sip;

/**
 * The Class SipErrorCodes.
 */
public final class SipErrorCodes {

	/** The Constant CALL_DECLINED. */
	public static final int CALL_DECLINED = 603;
	
	/** The Constant USER_BUSY. */
	public static final int USER_BUSY = 486;
	
	/** The Constant NO_ANSWER. */
	public static final int NO_ANSWER = 408;
	
	/** The Constant TEMPORARY_NOT_AVAILABLE. */
	public static final int TEMPORARY_NOT_AVAILABLE = 480;
	
	/** The Constant CALL_TIME_OUT. */
	public static final int CALL_TIME_OUT = 101;

}
