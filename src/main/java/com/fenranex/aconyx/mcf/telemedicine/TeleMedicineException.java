/*
 * Checked exception pairing a message with an integer error code, which is set at construction and
 * read back through getErrorCode.
 */
package com.fenranex.aconyx.mcf.telemedicine;

public class TeleMedicineException extends Exception {

	private static final long serialVersionUID = 6453353210279959238L;

	private int mErrorCode;

	public TeleMedicineException(int errorCode, String errorMessage) {
		super(errorMessage);
		this.mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
