/*
 * Keeps a local SQLite list of book pages removed from favorites, one row per id, user and page.
 * updateBook inserts a row, getBook and getAllBook read them back, and the deleteBook overloads
 * and deleteAllBook remove them. The table has no key, so repeated inserts of the same id and page
 * store duplicate rows. Returned cursors must be closed by the caller.
 */
package com.cyvalor.starepaper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class OfflineRemoveFavoriteDB extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    protected final String TEXT_TYPE = " TEXT";
    protected final String INTEGER_TYPE = " INTEGER";

    // Database name
    private static String OFFLINE_REMOVE_FAVORITE_DATABASE_NAME = "offline_remove_favorite.db";
    // Table name
    private static String OFFLINE_REMOVE_FAVORITE_TABLE_NAME = "OfflineRemoveFavoriteBook";
    protected final String COMMA_SEP = ",";

    /**
     * Three TEXT columns only; unlike the favorites table, no book details are kept here.
     */
    private final String SQL_CREATE_ENTRIES = "CREATE TABLE " + OFFLINE_REMOVE_FAVORITE_TABLE_NAME + " ("
            + "id" + TEXT_TYPE + COMMA_SEP
            + "userID" + TEXT_TYPE + COMMA_SEP
            + "page" + TEXT_TYPE + " )" ;

    private final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + OFFLINE_REMOVE_FAVORITE_TABLE_NAME;

    // Query to find Book via the ID and page
    private final String SQL_SELECT_ENTRIES = "SELECT * from " + OFFLINE_REMOVE_FAVORITE_TABLE_NAME + " where "
            + "id" + "=? AND " + "page" + "=?";

    // Query to select all Books
    private final String SQL_SELECT_ALL_ENTRIES = "SELECT * from " + OFFLINE_REMOVE_FAVORITE_TABLE_NAME;

    public OfflineRemoveFavoriteDB(Context context) {
        super(context, OFFLINE_REMOVE_FAVORITE_DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * Raising DATABASE_VERSION drops and recreates the table, losing every pending removal.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    /**
     * The cursor may be empty and must be closed by the caller; null arguments become the text
     * "null" through String.valueOf.
     */
    public synchronized Cursor getBook(String id, String page) {
        SQLiteDatabase db = this.getReadableDatabase();

        return db.rawQuery(SQL_SELECT_ENTRIES, new String[]{String.valueOf(id), String.valueOf(page)});
    }

    /**
     * Returns null both when no rows exist, after closing the cursor, and when opening or querying
     * fails, which is only logged.
     */
    public Cursor getAllBook() {
        SQLiteDatabase db;
        Cursor rc;

        try {
            db = this.getReadableDatabase();
            rc = db.rawQuery(SQL_SELECT_ALL_ENTRIES, null);

            if (rc.getCount() > 0) {
                return rc;
            }
            rc.close();
        } catch (Exception e) {
            Log.d("MC_", getClass().getName() + e);
        }


        return null;
    }

    /**
     * True if any row matched; duplicate rows for the same id and page are removed together.
     */
    public boolean deleteBook(String id, String page) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rc = db.delete(OFFLINE_REMOVE_FAVORITE_TABLE_NAME, "id" + "=? AND "
                + "page" + "=?", new String[]{String.valueOf(id), String.valueOf(page)});
        return (rc > 0);
    }

    public boolean deleteAllBook() {
        SQLiteDatabase db = this.getWritableDatabase();
        int rc = db.delete(OFFLINE_REMOVE_FAVORITE_TABLE_NAME, null, null);
        return (rc > 0);
    }

    /**
     * Removes all pages of the id, for every user.
     */
    public boolean deleteBook(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rc = db.delete(OFFLINE_REMOVE_FAVORITE_TABLE_NAME, "id" + "=?", new String[]{String.valueOf(id)});
        return (rc > 0);
    }

    /**
     * Stores the arguments exactly as given; always returns true, even if insert fails.
     */
    public boolean updateBook(String id, String page, String userId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("userID", userId);
        values.put("page", page);
        // inserting row
        db.insert(OFFLINE_REMOVE_FAVORITE_TABLE_NAME, null, values);

        return true;
    }
}
