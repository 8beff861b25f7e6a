/*
 * Records download entries in a local SQLite table with three columns: a book id, a download
 * manager query id and a byte size. storeBookOnClick adds a row on each call, storing either the
 * full or the preview size. The lookup methods return cursors over matching rows, or null when
 * nothing matches, and the caller must close any cursor it gets. isFullVersion compares a book's
 * total size with the size stored in its row whose query id is 0.
 */
package com.cyvalor.starepaper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cyvalor.starepaper.models.newspaper.Lots;

public class DownloadingDB extends SQLiteOpenHelper{

    public static final String DATABASE_NAME = "downloadingBook.db";
    public static final int DATABASE_VERSION = 1;
    /**
     * Static instance made by getInstance; getDownloadingSize reads the database through it rather
     * than through this, so getInstance must have run first.
     */
    private static DownloadingDB db;
    /**
     * Database columns
     */
    public static final String DOWNLOAD_COUNT = "downloadCount";
    private final String TABLE_NAME = "downloadingBook";
    public static final String DOWNLOAD_QUERY_ID = "downloadManagerQueryID";
    private final String TEXT_TYPE = " TEXT";
    private final String INTEGER_TYPE = " INTEGER";
    private final String COMMA_SEP = ",";

    /**
     * There is no key or unique constraint, so the same id can appear in several rows;
     * getAllBookNoRepeat uses DISTINCT to collapse them.
     */
    private final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    "id" + TEXT_TYPE + COMMA_SEP +
                    DOWNLOAD_QUERY_ID + INTEGER_TYPE + COMMA_SEP +
                    "download_size" + INTEGER_TYPE +
                    " )";

    private final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    private final String SQL_SELECT_ENTRIES =
            "SELECT * from " + TABLE_NAME + " where " + "id" + "=?";

    private final String SQL_SELECT_ENTRIES_IS_FULL_VERSION = "SELECT * from " + TABLE_NAME + " where " + "id" + "=%s AND " + DOWNLOAD_QUERY_ID + "=0";

    /**
     * Only rows whose query id column is 0 count here, so a row stored with any other download id
     * is ignored by getDownloadingSize.
     */
    private final String SQL_SELECT_ENTRIES_TOTAL_DOWNLOADING_SIZE = "SELECT * from " + TABLE_NAME + " where " + "id" + "=? AND " + DOWNLOAD_QUERY_ID + "=0";

    private final String SQL_SELECT_ENTRIES_BY_DOWNLOAD_ID = "SELECT * from " + TABLE_NAME + " where " + DOWNLOAD_QUERY_ID + "=%d";

    private final String SQL_SELECT_ALL_ENTRIES = "SELECT * from " + TABLE_NAME;
    private final String SQL_SELECT_ALL_ENTRIES_NO_REPEAT = "SELECT DISTINCT " + "id" + " from " + TABLE_NAME;

    private final String DATABASE_ALTER_COLUMN = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DOWNLOAD_COUNT + " INTEGER_TYPE;";



    /**
     * Creates the helper on the first call and returns that same object afterwards, keeping the
     * Context from the first call.
     */
    public static DownloadingDB getInstance(Context ctx) {
        if (db == null) {
            db = new DownloadingDB(ctx);
        }
        return db;
    }


    public DownloadingDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    /**
     * Returns a cursor over every row with this id, positioned before the first row. With no rows
     * the cursor is closed here and null is returned, and an exception while counting also gives
     * null.
     */
    public synchronized Cursor getBook(String id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(SQL_SELECT_ENTRIES, new String[] { id });
        if(c == null){
            return null;
        }
        try {
            if(c.getCount() > 0){
                return c;
            }else{
                c.close();
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * True only when the book's total size string equals the decimal text of the stored size, e.g.
     * "1048576" against 1048576L. With no matching row the stored size is 0, so the result is
     * false unless the total is "0".
     */
    public synchronized boolean isFullVersion(Lots lots) {
        Long downloadingSize = getDownloadingSize(lots.getID());
        if (lots.getTotalFileSize().equals(String.valueOf(downloadingSize))) {
            return true;
        } else {
            return false;
        }
    }

    public synchronized Long getDownloadingSize(String id) {
        // Reads through the shared singleton instance
        SQLiteDatabase db = DownloadingDB.db.getReadableDatabase();

        // Stays 0 when no row has this id with a query id of 0.
        Long downloadingSize = 0L;

        Cursor c = db.rawQuery(SQL_SELECT_ENTRIES_TOTAL_DOWNLOADING_SIZE, new String[] { id });
        if (c.getCount() > 0) {
            // If several rows match, only the first one is read.
            c.moveToNext();
            downloadingSize = c.getLong(c.getColumnIndex("download_size"));
            c.close();
            return downloadingSize;
        } else {
            c.close();
            return downloadingSize;
        }
    }

    public synchronized Cursor getBookByDownloadId(long id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        try {
            // The long id is formatted with %d straight into the SQL text rather than bound as an
            // argument.
            c = db.rawQuery(String.format(SQL_SELECT_ENTRIES_BY_DOWNLOAD_ID, id), null);
            if(c == null){
                return null;
            }
            if(c.getCount() > 0){
                return c;
            }else{
                c.close();
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized Cursor getAllBook(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(SQL_SELECT_ALL_ENTRIES, null);
        if(cursor != null &&  cursor.getCount() > 0){
            return cursor;
        }
        else {
            if (cursor != null) cursor.close();
            return null;
        }
    }

    /**
     * Returns only the id column, one row per distinct id. Any exception is logged and null is
     * returned.
     */
    public synchronized Cursor getAllBookNoRepeat(){
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(SQL_SELECT_ALL_ENTRIES_NO_REPEAT, null);
            if(cursor != null &&  cursor.getCount() > 0){
                return cursor;
            }
            else {
                if (cursor != null) cursor.close();
                return null;
            }
        } catch (Exception e) {
            Log.d("MC_", this.getClass().getName() + e);
        }
        return null;

    }

    public synchronized boolean removeBook(Lots book){
        return removeBook(book.getID());
    }

    public synchronized boolean removeAllBooks(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row and is true when at least one row was removed; the database is then
        // closed, and a failure there is only logged.
        boolean done =  db.delete(TABLE_NAME, "" , null) > 0;
        try {
            db.close();
        } catch (Exception e) {
            Log.e("Error","Close DB failed");e.printStackTrace();
        }

        return done;
    }

    public synchronized boolean removeBook(String bookID){
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d("MC_", "REMOVE BOOK @ DownloadingDB");
        // Removes all rows for this id, which can be several because ids are not unique.
        boolean done =  db.delete(TABLE_NAME, "id" + "=?", new String[] { bookID }) > 0;

        try {
            db.close();
        } catch (Exception e) {
            Log.e("Error","Close DB failed");e.printStackTrace();
        }
        return done;
    }

    public synchronized boolean removeDownloadID (long downloadID) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes the rows whose query id equals downloadID, and unlike the removeBook paths it
        // leaves the database open.
        return db.delete(TABLE_NAME, DOWNLOAD_QUERY_ID + "=" + downloadID, null) > 0 ;
    }

    /**
     * Adds a new row on every call, even for an id that is already stored. The chosen size string
     * must parse as a long, or Long.valueOf throws NumberFormatException. Returns true without
     * checking the row id that insert gives back.
     */
    public synchronized boolean storeBookOnClick(Lots book, long downloadID, boolean isFullVersion){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", book.getID());
        values.put(DOWNLOAD_QUERY_ID, downloadID);
        if (isFullVersion) {
            values.put("download_size", Long.valueOf(book.getTotalFileSize()));
        } else {
            values.put("download_size", Long.valueOf(book.getPreviewFileSize()));
        }

        db.insert(TABLE_NAME, null, values);
        return true;
    }
}
