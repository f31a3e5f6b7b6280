/*
 * Checked exception carrying only a message, thrown when the database path or database work fails.
 */
package com.fenranex.aconyx.mcf.storage.sqlite;

public class UnavailableStorageException extends Exception {
	
	private static final long serialVersionUID = 2506339050686901774L;

	public UnavailableStorageException(String message) {
		super(message);
	}

}
