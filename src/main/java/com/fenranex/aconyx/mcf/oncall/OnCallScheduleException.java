/*
 * Checked exception that carries an integer error code with its message, read back through
 * getErrorCode.
 */
package com.fenranex.aconyx.mcf.oncall;

public class OnCallScheduleException extends Exception {

	private static final long serialVersionUID = 6453353210279959238L;
	private final int mErrorCode;

	public OnCallScheduleException(int errorCode, String message) {
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
