/*
 * Stores favourite books per user in one SQLite table of 21 TEXT columns, matched by id, page,
 * release date, section or userID. updateBook inserts a row built from a FavoriteLots, tagging it
 * with the user id and with thumbnail and cover URLs built from the base download URL. The
 * per-user queries match that user's rows plus rows whose userID is 'GUEST'. The grouped queries
 * give one row per release date or section, and getAllBookDates or getAllBookSection then fetch
 * the rows within one group. Most lookups return null when no rows match, and any cursor returned
 * must be closed by the caller.
 */
package com.cyvalor.starepaper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvalor.starepaper.models.newspaper.FavoriteLots;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.utils.URLHelp;

public class FavoriteDB extends SQLiteOpenHelper
{

	public static final int DATABASE_VERSION = 1;

	private static String FAVORITE_DATABASE_NAME = "favorite.db";
	private static String FAVORITE_TABLE_NAME = "FavoriteBook";

	/**
	 * Database columns
	 */
	protected final String TEXT_TYPE = " TEXT";
	protected final String INTEGER_TYPE = " INTEGER";
	protected final String COMMA_SEP = ",";

	private final String SQL_CREATE_ENTRIES = "CREATE TABLE " + FAVORITE_TABLE_NAME + " (" + 
													"arrangeid" + TEXT_TYPE + COMMA_SEP +
													"id" + TEXT_TYPE + COMMA_SEP +
													"sku_id" + TEXT_TYPE + COMMA_SEP +
													"title" + TEXT_TYPE + COMMA_SEP +
													"thumbnail" + TEXT_TYPE + COMMA_SEP +
													"cover" + TEXT_TYPE + COMMA_SEP +
													"item_date" + TEXT_TYPE + COMMA_SEP +
													"date" + TEXT_TYPE + COMMA_SEP +
													"updated" + TEXT_TYPE + COMMA_SEP +
													"price" + TEXT_TYPE + COMMA_SEP +
													"status" + TEXT_TYPE + COMMA_SEP +
													"issues" + TEXT_TYPE + COMMA_SEP +
													"edicategory_id" + TEXT_TYPE + COMMA_SEP +
													"lotcategory_id" + TEXT_TYPE + COMMA_SEP +
													"desc" + TEXT_TYPE + COMMA_SEP + 
													"content" + TEXT_TYPE + COMMA_SEP + 
													"size" + TEXT_TYPE + COMMA_SEP + 
													"preview_size" + TEXT_TYPE + COMMA_SEP +
													"section_name" + TEXT_TYPE + COMMA_SEP + 
													"userID" + TEXT_TYPE + COMMA_SEP + 
													"page" + TEXT_TYPE + " )";

	private final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + FAVORITE_TABLE_NAME;

	private final String SQL_SELECT_ENTRIES = "SELECT * from " + FAVORITE_TABLE_NAME + " where " + "id" + "=?" + " AND " + "page" +"=?";

	private final String SQL_SELECT_ALL_ENTRIES = "SELECT * from " + FAVORITE_TABLE_NAME;
	/**
	 * The literal 'GUEST' sits beside the bound user id, so guest favourites show up for every
	 * user.
	 */
	private final String SQL_SELECT_ALL_ENTRIES_BY_USER = "SELECT * from " + FAVORITE_TABLE_NAME + " WHERE " + "userID" + " IN (\'GUEST\' , ? ) " ;
	/**
	 * With SELECT * and GROUP BY, SQLite returns one row per item_date and takes the other columns
	 * from one row of that group, newest date first.
	 */
	private final String SQL_SORT_ENTRIES_BY_DATE = "SELECT * from " + FAVORITE_TABLE_NAME + " WHERE " + "userID" + " IN (\'GUEST\' , ? ) " + " GROUP BY " + "item_date" + " ORDER BY " + "item_date" + " DESC";
	/**
	 * Gives one row per section_name, ordered by the item_date of the row SQLite picks for each
	 * section.
	 */
	private final String SQL_SORT_ENTRIES_BY_SECTION = "SELECT * from " + FAVORITE_TABLE_NAME + " WHERE " + "userID" + " IN (\'GUEST\' , ? ) " + " GROUP BY " + "section_name" + " ORDER BY " + "item_date" + " DESC";
	private final String SQL_SELECT_ENTRIES_DATE = "SELECT * from " + FAVORITE_TABLE_NAME + " WHERE " + "item_date" + "=? AND (" + "userID" + "=? OR " + "userID" + "=\'GUEST\')";
	private final String SQL_SELECT_ENTRIES_SECTION = "SELECT * from " + FAVORITE_TABLE_NAME + " WHERE " + "section_name" + "=? AND (" + "userID" + "=? OR " + "userID" + "=\'GUEST\')";
	private final String SQL_SELECT_ENTRIES_USER_DOWNLOAD = "SELECT * from " + FAVORITE_TABLE_NAME + " WHERE "+ "id" +"=?" + " AND " + "userID" + "=?" ;

	/**
	 * Kept so that updateBook can build a URLHelp for the image URLs.
	 */
	private Context context;

	public FavoriteDB(Context context)
	{
		super(context, FAVORITE_DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL(SQL_DELETE_ENTRIES);
		onCreate(db);
	}

	/**
	 * Returns the cursor even when it has no rows, unlike the other lookups, so callers must check
	 * its count rather than null.
	 */
	synchronized public Cursor getBook(String bookID, String bookPage)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = null;
		c = db.rawQuery(SQL_SELECT_ENTRIES, new String[] { bookID, bookPage });
		return c;
	}
	
	/**
	 * Sums over every row whose id is in bookID, including several pages of the same id. It adds
	 * the full size for rows belonging to BaseActivity.currentUser and the preview size for all
	 * others. For ids {"a","b"}, a current-user row of size "300" and a GUEST row with preview
	 * "40" give 340. An empty array throws in makePlaceholders, and a non-numeric size throws
	 * NumberFormatException; the cursor is closed either way.
	 */
	synchronized public long getMultiBookTotalSize(String[] bookID){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = null;

		String getBookTotalSize = "SELECT * from " + FAVORITE_TABLE_NAME + " where " + "id" + " IN (" + makePlaceholders(bookID.length) +")";
		c = db.rawQuery(getBookTotalSize, bookID);
		long totalSize = 0;
		try
		{
		while (c.moveToNext())
		{
			// Full size for the current user's own entries, preview size otherwise
			String userID = c.getString(c.getColumnIndex("userID"));
			if (userID.equals(BaseActivity.currentUser.getUserID()))
				totalSize += Long.parseLong(c.getString(c.getColumnIndex("size")));
			else
				totalSize += Long.parseLong(c.getString(c.getColumnIndex("preview_size")));
		}
		} finally
		{
			c.close();
		}
		return totalSize;
	}
	
	/**
	 * Builds count comma-separated ? markers, one for each bound argument; count 3 gives "?,?,?",
	 * and its length 2*3-1 is the initial capacity. A count below one throws.
	 */
	private String makePlaceholders(int count) {
		if (count < 1) {
			throw new RuntimeException("No placeholders");
		} else {
			StringBuilder sb = new StringBuilder(count * 2 - 1);
			sb.append("?");
			for (int i = 1; i < count; i++) {
				sb.append(",?");
			}
			return sb.toString();
		}
	}

	/**
	 * Returns every column of all rows for this id, or null when there are none.
	 */
	public Cursor getBookTotalSize(String bookID)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = null;
		c = db.query(FAVORITE_TABLE_NAME, null, "id" + "=?", new String[] { bookID }, null, null, null);

		if (c.getCount() > 0)
		{
			return c;
		} else
		{
			c.close();
			return null;
		}
	}

	public Cursor getAllBook()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(SQL_SELECT_ALL_ENTRIES, null);
		if (c.getCount() > 0)
		{
			return c;
		} else
		{
			c.close();
			return null;
		}
	}

	public Cursor getAllBookByUser(String userID)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(SQL_SELECT_ALL_ENTRIES_BY_USER, new String[] { userID });
		if (c.getCount() > 0)
		{
			return c;
		} else
		{
			c.close();
			return null;
		}
	}
	
	public Cursor getAllBookReleaseDate(String userID)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(SQL_SORT_ENTRIES_BY_DATE, new String[] { userID });
		if (c.getCount() > 0)
		{
			return c;
		} else
		{
			c.close();
			return null;
		}
	}
	
	public Cursor getAllBookBySection(String userID)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(SQL_SORT_ENTRIES_BY_SECTION, new String[] { userID });
		if (c.getCount() > 0)
		{
			return c;
		} else
		{
			c.close();
			return null;
		}
	}
	
	/**
	 * Gets the rows for one release date that belong to this user or to GUEST, the counterpart of
	 * the grouping in getAllBookReleaseDate.
	 */
	public Cursor getAllBookDates(String date, String userID)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(SQL_SELECT_ENTRIES_DATE, new String[] { date, userID });
		if (c.getCount() > 0)
		{
			return c;
		} else
		{
			c.close();
			return null;
		}
	}
	
	synchronized public Cursor getAllBookSection(String sectionName, String userID)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(SQL_SELECT_ENTRIES_SECTION, new String[] { sectionName, userID });
		if (c.getCount() > 0)
		{
			return c;
		} else
		{
			c.close();
			return null;
		}
	}
	
	/**
	 * Covers the rows of every userID, newest release date first.
	 */
	public Cursor getAllBookSortByDate()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query(FAVORITE_TABLE_NAME, null, null, null, null, null, "item_date" + " DESC");
		if (c.getCount() > 0)
		{
			return c;
		} else
		{
			c.close();
			return null;
		}
	}
	
	/**
	 * Matches the user id exactly, without the GUEST rows the other user queries add.
	 * String.valueOf turns a null argument into the text "null".
	 */
	synchronized public Cursor  isUserDownloadBook(String bookID, String userID)
		{
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery(SQL_SELECT_ENTRIES_USER_DOWNLOAD, new String[] { String.valueOf(bookID), String.valueOf(userID) });

			if (c.getCount() > 0)
			{
				return c;
			} else
			{
				c.close();
				return null;
			}
		}

	/**
	 * Removes only the entry for this page, while the one-argument deleteBook removes every page
	 * of the id.
	 */
	public boolean deleteBook(String bookID, String bookPage)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete(FAVORITE_TABLE_NAME, "id" + "=?" + " AND " + "page" +"=?", new String[] { bookID, bookPage }) > 0;
	}

	public boolean deleteAllBook()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete(FAVORITE_TABLE_NAME, null, null) > 0;
	}
	
	/**
	 * Removes the favourites of every user that have this release date.
	 */
	public boolean deleteBookWhereReleaseDate(String date) {
		SQLiteDatabase db = this.getWritableDatabase();
	    return db.delete(FAVORITE_TABLE_NAME, "item_date" + "=?", new String[] { String.valueOf(date) }) > 0;
	}

	public boolean deleteBook(String bookID)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete(FAVORITE_TABLE_NAME, "id" + "=?", new String[] { bookID }) > 0;
	}

	/**
	 * Inserts a new row on each call rather than changing an existing one, so two calls for the
	 * same book and page leave two rows. The flag and the base download URL are passed to
	 * FavoriteLots to build the thumbnail and cover URLs. Always returns true.
	 */
	public boolean updateBook(FavoriteLots book, boolean ifFullVersionDownloaded,String curUserID)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("arrangeid", book.getArrangeid());
		values.put("id", book.getID());
		values.put("sku_id", book.getSKU());
		values.put("title", book.getTitle());
		String baseDownloadURL = new URLHelp(context).getBaseDownloadURL();
		values.put("thumbnail", book.getThumbnailURL(ifFullVersionDownloaded, baseDownloadURL));
		values.put("cover", book.getCoverURL(ifFullVersionDownloaded, baseDownloadURL));
		values.put("item_date", book.getReleaseDate());
		values.put("date", book.getDate());
		values.put("updated", book.getUpdateDate());
		values.put("price", book.getPrice());
		values.put("status", book.getStatus());
		values.put("issues", book.getIssues());
		values.put("edicategory_id", book.getEdditionID());
		values.put("lotcategory_id", book.getLotCatogoryID());
		values.put("desc", book.getDesc());
		values.put("content", book.getContent());
		values.put("size", book.getTotalFileSize());
		values.put("preview_size", book.getPreviewFileSize());
		values.put("userID", curUserID);
		values.put("page", book.getPage());

		db.insert(FAVORITE_TABLE_NAME, null, values);
		return true;
	}
}
