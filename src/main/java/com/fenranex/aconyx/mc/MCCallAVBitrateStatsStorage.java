/*
 * Records audio and video bitrate samples in a small SQLite table managed through an
 * SQLiteOpenHelper. Each insert stores a time string plus upload, download and loss values, all as
 * TEXT, under an auto-incremented entry id. getBitRateStats reads every row back into
 * AVBitrateStats objects, and deleteBitRateStats empties the table. Each method opens the
 * database, does its work and closes it again. A single instance is handed out by getInstance.
 */
package com.fenranex.aconyx.mc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenranex.aconyx.mcf.logger.LogAdapter;

import java.util.ArrayList;
import java.util.List;

public final class MCCallAVBitrateStatsStorage {

	private static MCCallAVBitrateStatsStorage instance = null;
	
	public static MCCallAVBitrateStatsStorage getInstance() {
		// Created lazily on the first call; the helper field below reads MobileCare.app during
		// construction, so that must be set by then.
		if (instance == null) {
			instance = new MCCallAVBitrateStatsStorage();
		}
		return instance;
	}
	
    // Private constructor; use getInstance().
    private MCCallAVBitrateStatsStorage() {}

    /* Table and column names */
    public static final String 	TABLE_NAME = "AudioBitrateStats",
    							COLUMN_NAME_ENTRY_ID = "entryid",
    							COLUMN_NAME_TIME = "time",
    							COLUMN_NAME_UPLOAD = "uploadbitrate",
    							COLUMN_NAME_DOWNLOAD = "downloadbitrate",
    							COLUMN_NAME_LOSSPCTS = "losspercentage";
    
    // SQL Query Text to create the table.
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * Builds CREATE TABLE AudioBitrateStats (entryid INTEGER PRIMARY KEY autoincrement,time
     * TEXT,uploadbitrate TEXT,downloadbitrate TEXT,losspercentage TEXT ).
     */
    private static final String SQL_CREATE_ENTRIES =
        "CREATE TABLE " + MCCallAVBitrateStatsStorage.TABLE_NAME + " (" +
        		MCCallAVBitrateStatsStorage.COLUMN_NAME_ENTRY_ID + " INTEGER PRIMARY KEY autoincrement" + COMMA_SEP +
        		
        		MCCallAVBitrateStatsStorage.COLUMN_NAME_TIME + TEXT_TYPE + COMMA_SEP +
        		MCCallAVBitrateStatsStorage.COLUMN_NAME_UPLOAD + TEXT_TYPE + COMMA_SEP +
        		MCCallAVBitrateStatsStorage.COLUMN_NAME_DOWNLOAD + TEXT_TYPE + COMMA_SEP +
        		MCCallAVBitrateStatsStorage.COLUMN_NAME_LOSSPCTS + TEXT_TYPE +
        		
        " )";

    private static final String SQL_DELETE_ENTRIES =
        "DROP TABLE IF EXISTS " + MCCallAVBitrateStatsStorage.TABLE_NAME;

    public class FeedBitrateDbHelper extends SQLiteOpenHelper {
		public static final int DATABASE_VERSION = 1;
		public static final String DATABASE_NAME = "AudioBitrateStats.db";
		
		public FeedBitrateDbHelper(Context context) {
			super(context, DATABASE_NAME, null,DATABASE_VERSION);
		}

		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE_ENTRIES);
		}

		/**
		 * Any version change drops the table and recreates it empty, so stored samples are lost
		 * rather than migrated.
		 */
		public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
			db.execSQL(SQL_DELETE_ENTRIES);
			onCreate(db);
		}

		/**
		 * A downgrade is handled the same way as an upgrade.
		 */
		public void onDowngrade(SQLiteDatabase db, int oldVer, int newVer) {
			onUpgrade(db, oldVer, newVer);
		}
	}
    
    // Private instance to use this to do various operations on the database 
    private FeedBitrateDbHelper dbHelper = new FeedBitrateDbHelper(MobileCare.app);
    
    // Stores one set of RTP bitrate statistics
    public void insertBitRateStats(String time, String[] bitrateList) {
    	{
    		// bitrateList needs at least three entries, read in the order upload, download, loss
    		// percentage; with fewer, this log line throws before anything is written.
    		LogAdapter.debug("Insert time:: "+time +
    			"val1 :: "+bitrateList[0] + " , val2 :: "+bitrateList[1] + ", val3 :: "+bitrateList[2]);
    		SQLiteDatabase db = dbHelper.getWritableDatabase();
    		if (db != null){
	    		// Create a new map of values, where column names are the keys
	    		ContentValues values = new ContentValues();
	    		values.put(COLUMN_NAME_TIME, time);
	    		values.put(COLUMN_NAME_UPLOAD, bitrateList[0]);
	    		values.put(COLUMN_NAME_DOWNLOAD, bitrateList[1]);
	    		values.put(COLUMN_NAME_LOSSPCTS, bitrateList[2]);
	
	    		// Insert the new row
	    		db.insert(TABLE_NAME, null, values);
	
	    		db.close(); // Closing database connection
    		}
	    	else{
	    		LogAdapter.debug("Database Not created");
	    	}
    	}
    }
    
    // This method can be used for fetching all the table content
    public List<AVBitrateStats> getBitRateStats() {
    	List<AVBitrateStats> mAVBitRateStatsList = new ArrayList<AVBitrateStats>();
    	
    	Cursor mBitrateCursor = null;
    	SQLiteDatabase _db = dbHelper.getReadableDatabase();
    	if (_db != null){
    		// No ORDER BY is given, so rows come back in whatever order SQLite returns them.
    		String selectQuery = "SELECT  * FROM " + TABLE_NAME;
    		mBitrateCursor = _db.rawQuery(selectQuery, null);
    		
    		while(mBitrateCursor.moveToNext()){
    			AVBitrateStats stats = new AVBitrateStats();
    			stats.setmBitrateTime(mBitrateCursor.getString(mBitrateCursor.getColumnIndex(COLUMN_NAME_TIME)));
    			stats.setUploadBitrate(mBitrateCursor.getString(mBitrateCursor.getColumnIndex(COLUMN_NAME_UPLOAD)));
    			stats.setDownloadBitrate(mBitrateCursor.getString(mBitrateCursor.getColumnIndex(COLUMN_NAME_DOWNLOAD)));
    			stats.setLossPercentage(mBitrateCursor.getString(mBitrateCursor.getColumnIndex(COLUMN_NAME_LOSSPCTS)));
    			mAVBitRateStatsList.add(stats);
    		}
    		_db.close();
    	}
    	// The cursor is closed after the database; if no database was obtained, the list is
    	// returned empty.
    	if(mBitrateCursor!=null)
    		mBitrateCursor.close();
    	return mAVBitRateStatsList;
    }
    
    // Deletes all the table content
  	public void deleteBitRateStats(){
  		SQLiteDatabase _db = dbHelper.getWritableDatabase();
    	if (_db != null){
    		// A null where clause removes every row; with autoincrement the id counter is not
    		// reset, so later entry ids keep rising.
    		_db.delete(TABLE_NAME, null, null);
    		_db.close();
    	}
    	else{
    		LogAdapter.debug("Database Not created");
    	}
  	}
}
