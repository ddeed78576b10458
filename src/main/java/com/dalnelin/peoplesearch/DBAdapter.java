package com.dalnelin.peoplesearch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalnelin.peoplesearch.datastructures.Source;

import java.util.ArrayList;

/**
 * @category	Set of helper functions for the SQLite database
 * @see	<code>DATABASE_SOURCES_CREATE</code> and <code>DATABASE_HISTORY_CREATE</code> contain the statements used to create the tables
 */

public class DBAdapter {

	public static final String KEY_INDEX = "sourceindex";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_ENABLED = "enabled";
	public static final String KEY_POPULAR = "popular";
	public static final String KEY_NAME = "name";

	/**
	 * Enforced by the deleteOldest trigger: the insert that takes the count to 101 removes the row
	 * with the smallest _id.
	 */
	public static final int MAX_HISTORY_ROWS = 100;

	private static final String DATABASE_NAME = "data";

	private static final String TABLE_SOURCE = "sources";
	
	private static final String DATABASE_SOURCES_CREATE =
			"create table IF NOT EXISTS sources (_id integer primary key autoincrement, "
					+ "sourceindex text not null, enabled boolean not null, popular boolean not null);";

	private static final String DATABASE_HISTORY_CREATE =
			"create table IF NOT EXISTS history (_id integer primary key autoincrement, "
					+ "name text unique not null);";
					
	private static final String TRIGGER_HISTORY_DROP = "DROP TRIGGER deleteOldest;";

	// Keeps the history table at MAX_HISTORY_ROWS by dropping the oldest entry
	private static final String TRIGGER_HISTORY_CREATE = "CREATE TRIGGER deleteOldest " 
														+ "AFTER INSERT ON history "
														+ "WHEN ((SELECT COUNT() FROM history) > " + MAX_HISTORY_ROWS + ") "
														+ "BEGIN "
														+ "DELETE FROM history "
														+ "WHERE _id = "
														+ "(SELECT MIN(_id) "
														+ "FROM history); "
														+ "END;";

	private static final String TABLE_HISTORY = "history";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database.
	 */
	private static final int DATABASE_VERSION = 12;

	private Context context = null;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private Object syncObject = new Object();

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_SOURCES_CREATE);
			db.execSQL(DATABASE_HISTORY_CREATE);
			db.execSQL(TRIGGER_HISTORY_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("", "Upgrading database from version "
					+ oldVersion + " to "
					+ newVersion + ".");
			// the tables are kept, but the trigger has no IF NOT EXISTS: it is made anew
			db.execSQL(TRIGGER_HISTORY_DROP);
			onCreate(db);
		}
	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param _context
	 *            the Context within which to work
	 */
	public DBAdapter(Context _context) {
		// The application context is kept so the adapter does not hold on to an Activity.
		this.context = _context.getApplicationContext();
	}

	/**
	 * Open the database, creating it if needed. If it can be neither opened
	 * nor created, an exception is thrown to signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public synchronized DBAdapter open() throws SQLException {

		// The helper is created lazily and the database is reopened only when closed, so repeated
		// calls reuse the same handle.
		if (mDbHelper == null) {
			mDbHelper = new DatabaseHelper(context);
		}
		if (mDb == null || mDb.isOpen() == false) {
			mDb = mDbHelper.getWritableDatabase();
		}
		return this;
	}

	public void close() {
	}

	/**
	 * Create a new source entry using the index, enabled and popular flags.
	 * If the entry is successfully created, return the new rowId,
	 * otherwise return a -1 to indicate failure.
	 * 
	 * @param sourceindex
	 * @param enabled
	 * @param popular
	 * @return rowId or -1 if failed
	 */
	public long addSource(String sourceindex, boolean enabled, boolean popular) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_INDEX, sourceindex);
		initialValues.put(KEY_ENABLED, enabled);
		initialValues.put(KEY_POPULAR, popular);
		return mDb.insert(TABLE_SOURCE, null, initialValues);
	}

	/**
	 * Delete the source with the given rowId
	 * 
	 * @param rowId
	 *            id of source to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteSource(long rowId) {

		// rowId is a long, so it is put straight into the where clause rather than bound as an
		// argument.
		return mDb.delete(TABLE_SOURCE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Return a Cursor over the list of all sources in the database
	 * @return Cursor over all sources
	 */
	public Cursor getAllSources() {
		return mDb.query(TABLE_SOURCE, new String[] { KEY_ROWID, KEY_INDEX, KEY_ENABLED, KEY_POPULAR }, null, null, null, null, null);
	}

	/**
	 * Return a Cursor positioned at the source that matches the given rowId
	 * @param rowId
	 *            id of source to retrieve
	 * @return Cursor positioned to matching source, if found
	 * @throws SQLException
	 *             if source could not be found/retrieved
	 */
	public Cursor getSource(long rowId) throws SQLException {

		Cursor mCursor =

				mDb.query(true, TABLE_SOURCE, new String[] { KEY_ROWID,
						KEY_INDEX, KEY_ENABLED, KEY_POPULAR }, KEY_ROWID + "=" + rowId, null,
						null, null, null, null);
		if (mCursor != null) {
			// With no match the cursor is empty, so callers must check getCount before reading.
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor getSource(String sourceIndex) {

		Cursor mCursor =

				mDb.query(true, TABLE_SOURCE, new String[] { KEY_ROWID,
						KEY_INDEX, KEY_ENABLED, KEY_POPULAR }, KEY_INDEX + "=?", new String[] { String.valueOf(sourceIndex) },
						null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor getHistoryCursor()
	{
		return getHistoryCursor(null);
	}

	public Cursor getHistoryCursor(String constraint)
	{
		String where = null;
		String[] whereArgs = null;
		// A null or empty constraint lists all history; otherwise it is a prefix match, e.g. "jo"
		// becomes LIKE 'jo%'. A % or _ typed by the user also acts as a wildcard.
		if(constraint != null && !constraint.equals(""))
		{
			where = KEY_NAME + " LIKE ?";
			whereArgs = new String[] { constraint + "%" };
		}
		// Opens first because this is reached without the syncObject lock and may run before
		// open().
		open();
		Cursor cursor = mDb.query(TABLE_HISTORY,
				new String[] { KEY_ROWID, KEY_NAME },
				where, whereArgs, null, null, KEY_NAME, null);
		if(cursor != null){
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Update the source using the details provided. The source to be updated is
	 * specified by its index, and it is altered to use the enabled and popular
	 * values of the given source
	 * 
	 * @param _source
	 *            source holding the index and new values
	 * @return true if the source was successfully updated, false otherwise
	 */
	public boolean updateSource(Source _source) {
		// Writers share syncObject; open() itself locks on this adapter, which is a separate lock.
		synchronized(syncObject)
		{
			if(mDb == null || mDb.isOpen() == false)open();
			ContentValues args = new ContentValues();
			args.put(KEY_ENABLED, _source.isEnabled());
			args.put(KEY_POPULAR, _source.isPopular());
			// Matches on sourceindex, the source's id string, not on _id; returns false when no
			// row has that index.
			return mDb.update(TABLE_SOURCE, args, KEY_INDEX + "=?", new String[] { String.valueOf(_source.getId()) }) > 0;
		}
	}

	/**
	 * Update each of the given sources. Every source is specified by its index,
	 * and it is altered to use its enabled and popular values
	 *
	 * @return always true
	 */
	public boolean updateSources(ArrayList<Source> _sourceList) {
		synchronized(syncObject)
		{
			if(mDb == null || mDb.isOpen() == false)open();
			ContentValues args;
			for(Source source : _sourceList)
			{
				args = new ContentValues();
				args.put(KEY_ENABLED, source.isEnabled());
				args.put(KEY_POPULAR, source.isPopular());
				// Update counts are ignored, so a source with no row is skipped without notice.
				mDb.update(TABLE_SOURCE, args, KEY_INDEX + "=?", new String[] { String.valueOf(source.getId()) });
			}
			return true;
		}
	}


	public void insertHistoryItem(String historyItem)
	{
		synchronized(syncObject)
		{
			if(mDb == null || mDb.isOpen() == false)open();
			ContentValues args = new ContentValues();
			// Trimmed so " Jo " and "Jo" map to the one row allowed by the unique name.
			args.put(KEY_NAME, historyItem.trim());
			try{
				// REPLACE deletes an existing row with the same name and inserts a new one. A
				// repeated search therefore gets a new, higher _id and becomes the last row the
				// trigger will drop.
				mDb.replace(TABLE_HISTORY, null, args);
			}catch(SQLiteConstraintException error)
			{
				//item is already in the history. It'll be fine.
			}
		}
	}

	public void clearHistory()
	{
		synchronized(syncObject)
		{
			if(mDb == null || mDb.isOpen() == false)open();
			mDb.delete(TABLE_HISTORY, null, null);
			// Resets the AUTOINCREMENT counter for history so ids start again at 1.
			mDb.delete("sqlite_sequence", "name='history'", null);
		}
	}

	public int getHistoryCount()
	{
		synchronized(syncObject)
		{
			if(mDb == null || mDb.isOpen() == false)open();
			// getHistoryCursor has no lock of its own; calling it here keeps the count consistent
			// with writers on syncObject.
			Cursor cursor = getHistoryCursor();
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
	}
}
