/*
 * Opens one SQLite database file under a directory, creating the directory and file as needed, and
 * runs caller work against it through execute. openDb must run before execute or delete, since
 * both use the handle it sets. Transactional calls nest per thread: a ThreadLocal flag makes only
 * the outermost call begin and end a transaction, so inner work joins it. Any failure inside
 * execute surfaces as UnavailableStorageException.
 */
package com.fenranex.aconyx.mcf.storage.sqlite;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class SqliteDbAdapter {

	private String mDbPath;
	private String mDbName;
	private SQLiteDatabase mDb;
	private SchemaDefinition mSchemaDefinition;

	/**
	 * Holds true only while this thread's outermost transactional execute is running, and null
	 * otherwise.
	 */
	private ThreadLocal<Boolean> mInTransaction = new ThreadLocal<Boolean>();

	public SqliteDbAdapter(String dbPath, String dbName,
			SchemaDefinition schemaDefinition) {
		mDbPath = dbPath;
		mDbName = dbName;
		mSchemaDefinition = schemaDefinition;
	}

	public void openDb() throws UnavailableStorageException {

		File dbFile = getDatabaseFile();

		try {
			if (null != mDb) {
				mDb.close();
			}

			mDb = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null,
					SQLiteDatabase.CREATE_IF_NECESSARY
							| SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING
							| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (Exception e) {
			// If the first open fails, the file is deleted and opened again, so stored data is
			// discarded and a fresh database is created.
			if (null != mDb) {
				mDb.close();
			}
			if (dbFile.exists()) {
				dbFile.delete();
			}

			mDb = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null,
					SQLiteDatabase.CREATE_IF_NECESSARY
							| SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING
							| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}

		// The upgrade runs whenever the versions differ, downgrades included; this method never
		// records the new version itself, so that is left to doDbUpgrade.
		if (mDb.getVersion() != mSchemaDefinition.getVersion()) {
			mSchemaDefinition.doDbUpgrade(mDb);
		}
	}

	private File getDatabaseFile() throws UnavailableStorageException {
		File dbPathFile = new File(mDbPath);
		// A regular file sitting at the directory path is removed so that mkdirs can create the
		// directory.
		if (dbPathFile.isFile()) {
			dbPathFile.delete();
		}
		if (!dbPathFile.exists()) {
			if (!dbPathFile.mkdirs()) {
				throw new UnavailableStorageException(
						"Unable to access path: " + mDbPath);
			}
		}

		dbPathFile = new File(mDbPath, mDbName);
		return dbPathFile;
	}

	public <T> T execute(boolean isTransactionalCall, DbCallback<T> callback)
			throws UnavailableStorageException {

		boolean inSqlTransaction = null != mInTransaction.get();

		boolean doTransaction = isTransactionalCall && !inSqlTransaction;

		T retObject = null;
		try {
			if (doTransaction) {
				mInTransaction.set(true);
				mDb.beginTransactionNonExclusive();
			}

			try {
				retObject = callback.doDbWork(mDb);

				if (doTransaction) {
					mDb.setTransactionSuccessful();
				}
			} finally {
				// When setTransactionSuccessful was not reached, for example because doDbWork
				// threw, endTransaction rolls the work back.
				if (doTransaction) {
					mDb.endTransaction();
				}
			}
		} catch (Exception e) {
			throw new UnavailableStorageException(
					"Storage is either full or not accessible \n Reason : "
							+ e.getMessage());
		} finally {
			if (doTransaction) {
				mInTransaction.set(null);
			}
		}
		return retObject;
	}

	public void delete() throws UnavailableStorageException {
		mDb.close();
		File dbPath = getDatabaseFile();
		dbPath.delete();
	}
}
