/*
 * Keeps a queue of pending downloads as rows of text: an id, two URL fields, a list of URLs, a
 * release date and a full-version flag. storeBookInQuerry appends rows. getAllQueryBookNoRepeat
 * lists the distinct ids, and getAllQueryBookDownloadList returns the rows for one id. The remove
 * methods delete by id or clear the table. Lookups return null instead of an empty cursor, and a
 * returned cursor is the caller's to close.
 */
package com.cyvalor.starepaper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadingQueryDB extends SQLiteOpenHelper
{
	public static final String DownloadingQueryDB_DATABASE_NAME = "DownloadingQueryDB.db";
	public static final int DownloadingQueryDBDATABASE_VERSION = 1;

	/** Database columns */
	public static final String IS_FULL_VERSION = "isFullversion";
	public static final String MAIN_FOLDER = "folder";
	public static final String MAIN_DL_LINK = "dlURL";
	public static final String MAIN_RELEASE_DATE = "releaseDate";
	public static final String MAIN_DL_URL_LINK = "mUrls";
	private final String DownloadingQueryDB_TABLE_NAME = "DownloadingQueryDB";
	protected final String TEXT_TYPE = " TEXT";
	protected final String INTEGER_TYPE = " INTEGER";
	protected final String COMMA_SEP = ",";

	/**
	 * Every column is TEXT and there is no key, so one id may have several queued rows.
	 */
	private final String SQL_CREATE_ENTRIES = "CREATE TABLE " + DownloadingQueryDB_TABLE_NAME + " (" + "id"
			+ TEXT_TYPE + COMMA_SEP + MAIN_FOLDER + TEXT_TYPE + COMMA_SEP + MAIN_DL_LINK + TEXT_TYPE + COMMA_SEP
			+ MAIN_DL_URL_LINK + TEXT_TYPE + COMMA_SEP + MAIN_RELEASE_DATE + TEXT_TYPE + COMMA_SEP + IS_FULL_VERSION
			+ TEXT_TYPE + " )";

	private final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + DownloadingQueryDB_TABLE_NAME;
	private final String SQL_SELECT_Query_ENTRIES = "SELECT * from " + DownloadingQueryDB_TABLE_NAME + " where "
			+ "id" + "=?";
	private final String SQL_SELECT_Query_BOOK_NO_REPEAT = "SELECT DISTINCT " + "id" + " from "
			+ DownloadingQueryDB_TABLE_NAME;

	// ////////////////////////////////////////////////////////////////////////
	// ///////////////Constructor///////////////
	public DownloadingQueryDB(Context context)
	{
		super(context, DownloadingQueryDB_DATABASE_NAME, null, DownloadingQueryDBDATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		try
		{
			db.execSQL(SQL_CREATE_ENTRIES);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Dropping the table on a version change throws away all queued rows before the schema is
		// created again.
		db.execSQL(SQL_DELETE_ENTRIES);
		onCreate(db);
	}


	/**
	 * Only the id column comes back, one row per distinct id. The result is null when the table is
	 * empty or the query throws.
	 */
	public Cursor getAllQueryBookNoRepeat()
	{
		try
		{
			SQLiteDatabase rdb = this.getReadableDatabase();
			Cursor c = rdb.rawQuery(SQL_SELECT_Query_BOOK_NO_REPEAT, null);
			if (c != null && c.getCount() > 0)
			{
				return c;
			} else
			{
				if (c != null)
					c.close();
				return null;
			}
		} catch (Exception e)
		{
			return null;
		}
	}

	public Cursor getAllQueryBookDownloadList(String bookID)
	{
		try
		{
			// Returns every column for each queued row with this id, or null when there are none
			// or on any exception.
			Cursor c = getReadableDatabase().rawQuery(SQL_SELECT_Query_ENTRIES, new String[] { bookID });

			if (c.getCount() > 0)
			{
				return c;
			} else
			{
				c.close();
				return null;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public synchronized boolean removeFromQuery(String bookID)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		try
		{
			// Deletes every queued row for this id. It is true if any row was removed, and false
			// when nothing matched or delete throws.
			return db.delete(DownloadingQueryDB_TABLE_NAME, "id" + "=?", new String[] { bookID }) > 0;
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public synchronized boolean removeAllPaddingItemFromQuery()
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			// Clears the whole table, true only when there were rows to remove.
			return db.delete(DownloadingQueryDB_TABLE_NAME, null, null) > 0;
		} catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Maindlurl is stored in the folder column and subdlurl in dlURL. The flag is stored as the
	 * text "true" or "false", so readers must compare strings. Always returns true.
	 */
	public boolean storeBookInQuerry(String id, String Maindlurl, String subdlurl, String dl_Urls, String releaseDate, boolean isFullVersion)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", id);

		values.put(MAIN_FOLDER, Maindlurl);
		values.put(MAIN_DL_LINK, subdlurl);
		values.put(MAIN_RELEASE_DATE, releaseDate);
		values.put(MAIN_DL_URL_LINK, dl_Urls);
		values.put(IS_FULL_VERSION, String.valueOf(isFullVersion));

		db.insert(DownloadingQueryDB_TABLE_NAME, null, values);
		return true;
	}

}
