package com.fenranex.aconyx.mcf.storage.sqlite;

import android.database.sqlite.SQLiteDatabase;

/**
 * Operations as part of an transaction
 * 
 */
public interface DbCallback<T> {
	/**
	 * Runs inside execute(); the returned value is passed back unchanged to execute's caller.
	 */
	public T doDbWork(SQLiteDatabase db);
}
