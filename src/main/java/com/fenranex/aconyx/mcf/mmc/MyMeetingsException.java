/*
 * Checked exception that carries an integer error code, fixed at construction, alongside its
 * message.
 */
package com.fenranex.aconyx.mcf.mmc;

public class MyMeetingsException extends Exception {
	private static final long serialVersionUID = 6453353210279959238L;
	private final int mErrorCode;



	public MyMeetingsException(final int errorCode, final String message) {
		super(message);
		mErrorCode = errorCode;
	}


	public int getErrorCode() {
		return mErrorCode;
	}




}
