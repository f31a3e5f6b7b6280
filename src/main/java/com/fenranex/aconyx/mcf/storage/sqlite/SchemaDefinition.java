/*
 * Target schema version plus the upgrade run when an opened database's version differs.
 */
package com.fenranex.aconyx.mcf.storage.sqlite;

import android.database.sqlite.SQLiteDatabase;

public interface SchemaDefinition {
	public int getVersion();
	public void doDbUpgrade(SQLiteDatabase db);
}
