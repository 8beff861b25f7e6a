/*
 * Stores favorited book pages in a local SQLite table so they can be listed offline. updateBook
 * copies a book's details from the downloaded-book record into a new row, together with the page
 * and the user; getBook, getAllBook and the deleteBook overloads read or remove those rows by id
 * and page. Every column is TEXT and the table has no key or unique constraint, so the same id and
 * page can be stored more than once. Returned cursors belong to the caller, who must close them.
 */
package com.cyvalor.starepaper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.utils.URLHelp;

public class OfflineFavoriteDB extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    protected final String TEXT_TYPE = " TEXT";
    protected final String INTEGER_TYPE = " INTEGER";

    // Database name
    private static String OFFLINE_FAVORITE_DATABASE_NAME = "offline_favorite.db";
    // Table name
    private static String OFFLINE_FAVORITE_TABLE_NAME = "OfflineFavoriteBook";
    protected final String COMMA_SEP = ",";

    /**
     * Kept for updateBook, which needs it to reach the downloaded-book store and to build URLHelp.
     */
    private Context context = null;

    /**
     * All 21 columns are TEXT, including dates, price and sizes, so any ORDER BY on them compares
     * strings rather than numbers or dates.
     */
    private final String SQL_CREATE_ENTRIES = "CREATE TABLE " + OFFLINE_FAVORITE_TABLE_NAME + " ("
            + "arrangeid" + TEXT_TYPE + COMMA_SEP
            + "id" + TEXT_TYPE + COMMA_SEP
            + "sku_id" + TEXT_TYPE + COMMA_SEP
            + "title" + TEXT_TYPE + COMMA_SEP
            + "thumbnail" + TEXT_TYPE + COMMA_SEP
            + "cover" + TEXT_TYPE + COMMA_SEP
            + "item_date" + TEXT_TYPE + COMMA_SEP
            + "date" + TEXT_TYPE + COMMA_SEP
            + "updated" + TEXT_TYPE + COMMA_SEP
            + "price" + TEXT_TYPE + COMMA_SEP
            + "status" + TEXT_TYPE + COMMA_SEP
            + "issues" + TEXT_TYPE + COMMA_SEP
            + "edicategory_id" + TEXT_TYPE + COMMA_SEP
            + "lotcategory_id" + TEXT_TYPE + COMMA_SEP
            + "desc" + TEXT_TYPE + COMMA_SEP
            + "content" + TEXT_TYPE + COMMA_SEP
            + "size" + TEXT_TYPE + COMMA_SEP
            + "preview_size" + TEXT_TYPE + COMMA_SEP
            + "section_name" + TEXT_TYPE + COMMA_SEP
            + "userID" + TEXT_TYPE + COMMA_SEP
            + "page" + TEXT_TYPE + " )" ;

    private final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + OFFLINE_FAVORITE_TABLE_NAME;

    // Query to find Book via the ID and page
    private final String SQL_SELECT_ENTRIES = "SELECT * from " + OFFLINE_FAVORITE_TABLE_NAME + " where "
            + "id" + "=? AND " + "page" + "=?";

    // Query to select all Books
    private final String SQL_SELECT_ALL_ENTRIES = "SELECT * from " + OFFLINE_FAVORITE_TABLE_NAME;
    /**
     * Rows saved under the user id GUEST are returned for every user, alongside the rows of the
     * given user.
     */
    private final String SQL_SELECT_ALL_ENTRIES_BY_USER = "SELECT * from " + OFFLINE_FAVORITE_TABLE_NAME + " WHERE " +
                                            "userID" + " IN ('GUEST' , ? ) ";

    /**
     * GROUP BY yields one row per distinct item_date, in descending string order; stored rows
     * dated A, A and B give two rows.
     */
    private final String SQL_SORT_ENTRIES_BY_DATE = "SELECT * from " + OFFLINE_FAVORITE_TABLE_NAME + " WHERE " +
            "userID" + " IN ('GUEST' , ? ) " + " GROUP BY " + "item_date" + " ORDER BY " + "item_date" + " DESC";

    /**
     * Same user filter, but one row per distinct section_name, with the groups ordered by
     * item_date descending.
     */
    private final String SQL_SORT_ENTRIES_BY_SECTION = "SELECT * from " + OFFLINE_FAVORITE_TABLE_NAME + " WHERE " +
            "userID" + " IN ('GUEST' , ? ) " + " GROUP BY " + "section_name" + " ORDER BY " + "item_date" + " DESC";

    /**
     * Rows of one item_date that the given user can see, GUEST rows included; the section query
     * below filters the same way by section_name.
     */
    private final String SQL_SELECT_ENTRIES_DATE = "SELECT * from " + OFFLINE_FAVORITE_TABLE_NAME + " WHERE "
            + "item_date" + "=? AND (" + "userID" + "=? OR " + "userID" + "='GUEST')";

    private final String SQL_SELECT_ENTRIES_SECTION = "SELECT * from " + OFFLINE_FAVORITE_TABLE_NAME + " WHERE "
            + "section_name" + "=? AND (" + "userID" + "=? OR " + "userID" + "='GUEST')";

    // Query to select user downloaded book
    private final String SQL_SELECT_ENTRIES_USER_DOWNLOAD = "SELECT * from " + OFFLINE_FAVORITE_TABLE_NAME + " WHERE "
            + "id" + "='%s' AND "
            + "userID" + "='%s'";

    public OfflineFavoriteDB(Context context) {
        super(context, OFFLINE_FAVORITE_DATABASE_NAME, null, DATABASE_VERSION);

        this.context = context;
    }

    /**
     * Run by SQLiteOpenHelper only when the database file is first created.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * Run when DATABASE_VERSION is higher than the stored version; dropping and recreating the
     * table discards every saved favorite.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    /**
     * Returns rows matching both id and page; the cursor may be empty. String.valueOf turns a null
     * argument into the text "null", which then matches only rows holding that literal text.
     */
    public synchronized Cursor getBook(String id, String page) {
        SQLiteDatabase db = this.getReadableDatabase();

        return db.rawQuery(SQL_SELECT_ENTRIES, new String[]{String.valueOf(id), String.valueOf(page)});
    }

    /**
     * Returns an open cursor only when at least one row exists; an empty result, or a failure
     * while counting, closes the cursor and returns null, so callers check for null rather than
     * for zero rows.
     */
    public Cursor getAllBook() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor rc = null;
        rc = db.rawQuery(SQL_SELECT_ALL_ENTRIES, null);
        if (null != rc) {
            try {
                if (rc.getCount() > 0) {
                    return rc;
                }
                rc.close();
            } catch (Exception e) {
                e.printStackTrace();
                rc.close();
                return null;
            }
        }

        return null;
    }

    /**
     * True when at least one row with this id and page was removed; duplicate rows are all removed
     * together.
     */
    public boolean deleteBook(String id, String page) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rc = db.delete(OFFLINE_FAVORITE_TABLE_NAME, "id" + "=? AND "
                + "page" + "=?", new String[]{String.valueOf(id), String.valueOf(page)});
        return (rc > 0);
    }

    /**
     * Empties the table; returns false when it was already empty.
     */
    public boolean deleteAllBook() {
        SQLiteDatabase db = this.getWritableDatabase();
        int rc = db.delete(OFFLINE_FAVORITE_TABLE_NAME, null, null);
        return (rc > 0);
    }

    /**
     * Removes every page stored for the id, whatever the user.
     */
    public boolean deleteBook(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rc = db.delete(OFFLINE_FAVORITE_TABLE_NAME, "id" + "=?", new String[]{String.valueOf(id)});
        return (rc > 0);
    }

    /**
     * The id argument only selects the downloaded-book record; the id stored in the row comes from
     * that record. The result is always true, whatever insert returns.
     */
    public boolean updateBook(String id, String page, String userId) {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = DownloadedBookDB.getInstance(context).getBook(id);
        ContentValues values = new ContentValues();

        // Only the first matching downloaded row is used. When none exists, values holds only
        // page, so the inserted row has nothing but page set.
        if ((null != cursor) && (cursor.moveToNext())) {
            Lots lots = new Lots(cursor);
            values.put("arrangeid", lots.getArrangeid());
            values.put("id", lots.getID());
            values.put("sku_id", lots.getSKU());
            values.put("title", lots.getTitle());
            // Thumbnail and cover are stored as URLs built with the base download URL from
            // URLHelp.
            URLHelp urlHelp = new URLHelp(context);
            String urlBase = urlHelp.getBaseDownloadURL();
            values.put("thumbnail", lots.getThumbnailURL(true, urlBase));
            values.put("cover", lots.getCoverURL(true, urlBase));

            values.put("item_date", lots.getReleaseDate());
            values.put("date", lots.getDate());
            values.put("updated", lots.getUpdateDate());
            values.put("price", lots.getPrice());
            values.put("status", lots.getStatus());
            values.put("issues", lots.getIssues());
            values.put("edicategory_id", lots.getEdditionID());
            values.put("lotcategory_id", lots.getLotCatogoryID());
            values.put("desc", lots.getDesc());
            values.put("content", lots.getContent());
            values.put("size", lots.getTotalFileSize());
            values.put("preview_size", lots.getPreviewFileSize());
            values.put("userID", userId);
        }
        // The cursor is closed on both paths, whether a record was found or not.
        if (null != cursor) {
            cursor.close();
        }

        values.put("page", page);
        // inserting row
        db.insert(OFFLINE_FAVORITE_TABLE_NAME, null, values);

        return true;
    }
}
