/*
 * Keeps profile pictures for users and patients in a local SQLite database, one row per id in the
 * UserAvtar or PatientAvtar table, each row holding the image bytes and a last-updated time. A
 * single shared instance opens the database through SqliteDbAdapter when first requested, and
 * every read or write runs as a DbCallback passed to the adapter's execute. Reads return the
 * picture wrapped in an Address, and writes either insert-or-replace or update a row.
 * isUserAvatarOld compares a stored timestamp with a newer one so a caller can decide whether to
 * refresh. The nested schema class creates and upgrades the tables in version order.
 */
package com.fenranex.aconyx.mc;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.storage.sqlite.DbCallback;
import com.fenranex.aconyx.mcf.storage.sqlite.SchemaDefinition;
import com.fenranex.aconyx.mcf.storage.sqlite.SqliteDbAdapter;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

/*
* MCAvtarStorage stores the profile pictures of users and patients
* in a local database.
* A singleton of this class is created with the database location and file name.
* The database is created or upgraded when it is opened.
*/
public class MCAvtarStorage {
	
	/**
	 * Owns the open database for the life of the instance; every method below goes through it.
	 */
	private final SqliteDbAdapter dbAdapter;
	/**
	 * Shared instance: getInstance fills it and delete clears it.
	 */
	private static MCAvtarStorage sUserAvtarStorage = null;
	/**
	 * Schema version reported to the adapter; doDbUpgrade steps the file up to this number.
	 */
	private static final int DB_VERSION = 2;


	/**
	 * Opening here means schema creation or upgrade happens during construction, so a storage
	 * failure surfaces from getInstance as UnavailableStorageException.
	 */
	private MCAvtarStorage(String filePath, String fileName)
			throws UnavailableStorageException {
		dbAdapter = new SqliteDbAdapter(filePath, fileName, new StorageSchema());
		dbAdapter.openDb();
	}
	
	/*
	 * Returns the singleton instance, creating it on first call.
	 */
	public static synchronized MCAvtarStorage getInstance(String filePath, String fileName)
			throws UnavailableStorageException {
		// The path and name matter only on the first call; later calls return the existing
		// instance whatever arguments they pass.
		if(sUserAvtarStorage == null)
			sUserAvtarStorage = new MCAvtarStorage(filePath, fileName);
		return sUserAvtarStorage;
	}
	
	/**
	 * Deletes the database file.
	 */
	public synchronized void delete() throws UnavailableStorageException {
		dbAdapter.delete();
		// Clearing the reference makes the next getInstance build a fresh instance and open the
		// database again.
		sUserAvtarStorage = null;
	}

/**
 * @param userId to fetch the user profile picture
 * call to fetch the user profile picture
 * @return Address holding the avatar and its last updated time, or null
 * @throws UnavailableStorageException
 */
	public Address  fetchUserAvtar(final String userId)
			throws UnavailableStorageException {
		return dbAdapter.execute(false, new DbCallback<Address>() {
			@Override
			public Address doDbWork(SQLiteDatabase database) {
				Address address =null;
				Cursor cursor = null;
				try {
					// userId is the primary key, so at most one row matches; when none does, the
					// loop never runs and address stays null.
					cursor = database.query("UserAvtar", null, "userId=?",
							new String[] { userId }, null, null, null);
					while (cursor.moveToNext()) {
						address = new Address();
						address.setUserAvtar(cursor.getBlob(cursor.getColumnIndex("avtar")));
						address.setAvtarLastUpdatedTime(cursor.getLong(cursor.getColumnIndex("avtarLastUpdatedTime")));
					}
				} catch (Exception ex) {
					// Query or read errors are logged and swallowed, so the caller gets null just
					// as it would for a missing row.
					LogAdapter.trace("fetchUserAvtar failed", ex);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				return address;
			}
		});
		
 

	}
	
	public Address  fetchPatientAvatar(final String patientId)
			throws UnavailableStorageException {
		return dbAdapter.execute(false, new DbCallback<Address>() {
			@Override
			public Address doDbWork(SQLiteDatabase database) {
				Address address =null;
				Cursor cursor = null;
				try {
					// Same lookup as fetchUserAvtar but against the patient table; the picture
					// goes into the same Address setters used for users.
					cursor = database.query("PatientAvtar", null, "patientId=?",
							new String[] { patientId }, null, null, null);
					while (cursor.moveToNext()) {
						address = new Address();
						address.setUserAvtar(cursor.getBlob(cursor.getColumnIndex("avtar")));
						address.setAvtarLastUpdatedTime(cursor.getLong(cursor.getColumnIndex("avtarLastUpdatedTime")));
					}
				} catch (Exception ex) {
					LogAdapter.trace("fetchPatientAvtar failed", ex);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				return address;
			}
		});
		
 

	}
	
	/*
	 * Remove avatar details from avtar DB
	 */
	
	public void removeAvatar(final String AvatarPictureUserId)
			throws UnavailableStorageException {
		// Errors from the delete are printed and swallowed; deleting an id that has no row changes
		// nothing.
		dbAdapter.execute(true, new DbCallback<Void>() {
			@Override
			public Void doDbWork(SQLiteDatabase database) {
				try {
					database.delete("UserAvtar", "userId=?",
							new String[] { AvatarPictureUserId });
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});
	}
	
	public void removePatientAvatar(final String patientId)
			throws UnavailableStorageException {
		dbAdapter.execute(true, new DbCallback<Void>() {
			@Override
			public Void doDbWork(SQLiteDatabase database) {
				try {
					database.delete("PatientAvtar", "patientId=?",
							new String[] { patientId });
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});
	}

	public void saveAvtarDetails(final Address address,
			final boolean makeNewEntry) throws UnavailableStorageException {
		dbAdapter.execute(true, new DbCallback<Void>() {
			@Override
			public Void doDbWork(SQLiteDatabase database) {
				ContentValues values = new ContentValues();
				// With CONFLICT_REPLACE an existing row with the same userId is replaced, so this
				// path also works as an upsert.
				if (makeNewEntry) {
					values.put("userId", address.getUserId());
					values.put("avtarLastUpdatedTime",
							address.getAvtarLastUpdatedTime());
					values.put("avtar", address.getUserAvtar());
					database.insertWithOnConflict("UserAvtar", null, values,
							SQLiteDatabase.CONFLICT_REPLACE);
				} else {
					// The update path touches only an existing row; if the userId has no row yet,
					// nothing is stored, so a first save needs makeNewEntry set to true.
					values.put("avtarLastUpdatedTime",
							address.getAvtarLastUpdatedTime());
					values.put("avtar", address.getUserAvtar());
					database.update("UserAvtar", values, "userId=?",
							new String[] { address.getUserId() });
				}
				return null;
			}
		});
	}

	public void savePatientAvatarDetails(final Address address,
			final boolean makeNewEntry) throws UnavailableStorageException {
		dbAdapter.execute(true, new DbCallback<Void>() {
			@Override
			public Void doDbWork(SQLiteDatabase database) {
				ContentValues values = new ContentValues();
				if (makeNewEntry) {
					// The patient id is read from the Address user id field and stored in the
					// patientId column.
					values.put("patientId", address.getUserId());
					values.put("avtarLastUpdatedTime", address.getAvtarLastUpdatedTime());
					values.put("avtar", address.getUserAvtar());
					database.insertWithOnConflict("PatientAvtar", null, values,
							SQLiteDatabase.CONFLICT_REPLACE);
				} else {
					values.put("avtarLastUpdatedTime", address.getAvtarLastUpdatedTime());
					values.put("avtar", address.getUserAvtar());
					database.update("PatientAvtar", values, "patientId=?",
							new String[] { address.getUserId() });
				}
				return null;
			}
		});
	}

	public Boolean isUserAvatarOld(final String userId,
			final long latestAvatarLUT) throws UnavailableStorageException {
		return dbAdapter.execute(false, new DbCallback<Boolean>() {
			@Override
			public Boolean doDbWork(SQLiteDatabase database) {
				// Starts as true, so a missing row or a failed query both report the avatar as
				// old.
				boolean status = true;
				Cursor cursor = null;
				try {
					cursor = database.query("UserAvtar", null, "userId=?",
							new String[] { userId }, null, null, null);
					if (cursor.moveToFirst()) {
						long oldAvatarLUT = cursor.
								getLong(cursor.getColumnIndex("avtarLastUpdatedTime"));
						// Example: a stored time of 1000 with a latest time of 1000 or 900 gives
						// false; a stored 900 with a latest 1000 keeps true.
						if (oldAvatarLUT >= latestAvatarLUT) {
							status = false;
						}
					}
				} catch (Exception ex) {
					LogAdapter.trace("fetchUserAvtar failed", ex);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				return status;
			}
		});
	}
	
/*
*Schema definition class
*/
	private class StorageSchema implements SchemaDefinition {

		@Override
		public int getVersion() {
			return DB_VERSION;
		}

		@Override
		public void doDbUpgrade(SQLiteDatabase database) {
			// A new file reports version 0. The user table is created and the version is set to 1,
			// so the next check runs in the same pass and a fresh database ends at version 2 with
			// both tables.
			if (database.getVersion() == 0) {
				LogAdapter.info("Creating new avatar database...");
				createDatabase(database);
				database.setVersion(1);
			}
			if (database.getVersion() == 1) {
				LogAdapter.info("Upgrading avatar database to version 2...");
				upgradeToVersion2(database);
				database.setVersion(2);
			}
		}

		private void createDatabase(SQLiteDatabase database) {
			database.execSQL("CREATE TABLE UserAvtar(userId text PRIMARY KEY,"
					+ "avtarLastUpdatedTime long, " + "avtar blob)");
		}

		private void upgradeToVersion2(SQLiteDatabase database) {
			// IF NOT EXISTS keeps this step harmless if the patient table is already present.
			database.execSQL("CREATE TABLE IF NOT EXISTS PatientAvtar(patientId text PRIMARY KEY,"
					+ "avtarLastUpdatedTime long, " + "avtar blob)");
		}
	}
}
