/*
 * Checked exception that carries an integer error code alongside the message passed to Exception.
 */
package com.fenranex.aconyx.mcf.addressbook;

public class AddressbookException extends Exception {

	private static final long serialVersionUID = 6453353210279959238L;

	private int mErrorCode;

	public AddressbookException(int errorCode, String errorMessage) {
		super(errorMessage);
		mErrorCode = errorCode;
	}

	/**
	 * @return the mErrorCode
	 */
	public int getErrorCode() {
		return mErrorCode;
	}
}
