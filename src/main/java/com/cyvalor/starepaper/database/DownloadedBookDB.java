/*
 * Keeps a local SQLite record of downloaded newspaper lots in one table whose columns are all
 * TEXT, and answers the app's lookups over it. Rows are written by updateBook from a Lots object
 * plus a user id, and removed by id, by release date or all together. Most readers hand back a raw
 * Cursor that the caller must close, or null when nothing matches. Per-user queries also return
 * rows stored under userID 'GUEST'. Each method fetches the database from the helper on every
 * call, and several close it afterwards, so the next call reopens it.
 */
package com.cyvalor.starepaper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.utils.URLHelp;

import java.util.ArrayList;
import java.util.List;

/**
 * Being a SQLiteOpenHelper, it creates the table on first open and rebuilds it when the stored
 * version is below DATABASE_VERSION.
 */
public class DownloadedBookDB extends SQLiteOpenHelper {
    private static final String TAG = DownloadedBookDB.class.getSimpleName();

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "downloadedBook.db";

    /**
     * The raw query strings below spell the table name out instead of using this field, so a
     * rename must change both.
     */
    private final String TABLE_NAME = "downloadedBook";

    /**
     * The type suffixes begin with a space so that concatenation yields column definitions such as
     * "arrangeid TEXT".
     */
    protected final String TEXT_TYPE = " TEXT";
    protected final String INTEGER_TYPE = " INTEGER";
    protected final String COMMA_SEP = ",";

    /**
     * The table has no primary key or unique column, and size and preview_size are TEXT as well,
     * so sizes come back as strings that callers must parse.
     */
    private final String SQL_CREATE_ENTRIES = "CREATE TABLE " +
            TABLE_NAME + " " +

            "(" +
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
            "userID" + TEXT_TYPE + " )";

    /**
     * Used only by onUpgrade, so any version change discards every stored row.
     */
    private final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private final String SQL_SELECT_ENTRIES = "SELECT * from downloadedBook where id=?";
    private final String SQL_SELECT_ALL_ENTRIES = "SELECT * from downloadedBook";
    private final String SQL_SELECT_ALL_ENTRIES_ORDER_DATE_ASC = "SELECT * from downloadedBook ORDER BY item_date ASC";

    /**
     * Each per-user query binds one user id and also matches rows stored with userID 'GUEST'.
     */
    private final String SQL_SELECT_ALL_ENTRIES_BY_USER = "SELECT * from downloadedBook WHERE userID IN ('GUEST' , ? ) ";
    /**
     * In SQLite, GROUP BY with SELECT * keeps one row per release date, taking the other columns
     * from one row of each group, which gives one entry per date, newest first.
     */
    private final String SQL_SORT_ENTRIES_BY_DATE = "SELECT * from downloadedBook WHERE userID IN ('GUEST' , ? )  GROUP BY item_date ORDER BY item_date DESC";
    /**
     * Gives one row per section name, ordered by the item_date of the row kept for each section.
     */
    private final String SQL_SORT_ENTRIES_BY_SECTION = "SELECT * from downloadedBook WHERE userID IN ('GUEST' , ? )  GROUP BY section_name ORDER BY item_date DESC";
    private final String SQL_SELECT_ENTRIES_DATE = "SELECT * from downloadedBook WHERE item_date=? AND (userID=? OR userID='GUEST')";
    private final String SQL_SELECT_ENTRIES_DATE_FOR_NEXT_PAPERS = "SELECT * from downloadedBook WHERE item_date=? AND arrangeid=? AND (userID=? OR userID='GUEST')";
    private final String SQL_SELECT_ENTRIES_SECTION = "SELECT * from downloadedBook WHERE section_name=? AND (userID=? OR userID='GUEST')";
    /**
     * Matches only the exact user, with no 'GUEST' fallback.
     */
    private final String SQL_SELECT_ENTRIES_USER_DOWNLOAD = "SELECT * from downloadedBook WHERE id=? AND userID=?";

    private static DownloadedBookDB db = null;
    /**
     * Set only by the one-argument constructor; updateBook needs it to build URLHelp, and the
     * three-argument constructor leaves it null.
     */
    private Context context;


    /**
     * The first call creates the shared helper with its context; later calls ignore c and return
     * that same object.
     */
    public static DownloadedBookDB getInstance(Context c){
        if(db==null){
            db = new DownloadedBookDB(c);
        }
        return db;
    }

    public DownloadedBookDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public DownloadedBookDB(Context context, String name, int version){
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping before recreating loses all downloaded-book rows on a version change.
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    /**
     * Returns the cursor even when it is empty; null comes back only when the query throws. The
     * caller owns and must close the cursor.
     */
    public synchronized Cursor getBook(String id) {
        try{
            return this.getReadableDatabase().rawQuery(SQL_SELECT_ENTRIES, new String[]{String.valueOf(id)});
        }catch(Exception e){
            return null;
        }
    }

    /**
     * Returns each distinct item_date among the given ids, in no set order. An empty idList makes
     * makePlaceholders throw, and nothing here catches it.
     */
    public synchronized List<String> getReleaseDateByIdsNoRepeat(String[] idList) {
        List<String> releaseDate = new ArrayList<>();

        // Every id is bound as a parameter; for ids {"a","b","c"} the clause becomes "IN (?,?,?)".
        String query =  "SELECT DISTINCT item_date from downloadedBook where id IN (" + makePlaceholders(idList.length) + ")";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, idList);
        while(cursor.moveToNext()){
            releaseDate.add(cursor.getString(cursor.getColumnIndex("item_date")));
        }
        cursor.close();

        return releaseDate;
    }

    /**
     * Sums the full size of books owned by the current user and the preview size of the others.
     */
    public synchronized long getMultiBookTotalSize(String[] idList) {
        long totalSize = 0;
        Cursor cursor = null;

        try{
            // Every stored row for an id counts, so an id inserted twice by updateBook adds its
            // size twice. An empty idList throws inside this try and the method returns 0.
            String query =  "SELECT * from downloadedBook where id IN (" + makePlaceholders(idList.length) + ")";
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(query, idList);
            while(cursor.moveToNext()){
                String userID = cursor.getString(cursor.getColumnIndex("userID"));
                // A row whose userID equals the logged-in user adds its full size; 'GUEST' rows
                // and other users' rows add preview_size. Example: X stored for the current user
                // with size "500" and Y stored as 'GUEST' with preview_size "40" give 540.
                if(userID.equals(BaseActivity.currentUser.getUserID())){
                    totalSize += Long.parseLong(cursor.getString(cursor.getColumnIndex("size")));
                }else{
                    totalSize += Long.parseLong(cursor.getString(cursor.getColumnIndex("preview_size")));
                }
            }
        }catch(Exception e){
            // keep the sum collected so far
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        return totalSize;
    }

    /**
     * Builds len question marks joined by commas; for len 3 it returns "?,?,?", whose five
     * characters equal the len*2-1 capacity reserved. Zero or a negative length throws.
     */
    private String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Returns the full rows for the id, not a computed size, and null instead of an empty cursor.
     */
    public Cursor getBookTotalSize(String id) {
        Cursor cursor = this.getReadableDatabase().rawQuery(SQL_SELECT_ENTRIES, new String[]{String.valueOf(id)});

        if(cursor.getCount()>0){
            return cursor;
        }else{
            cursor.close();
            return null;
        }
    }

    /**
     * Returns every row for all users, in no set order, or null when the table is empty.
     */
    public Cursor getAllBook() {
        Cursor cursor = this.getReadableDatabase().rawQuery(SQL_SELECT_ALL_ENTRIES,null);

        if(cursor.getCount()>0){
            return cursor;
        }else{
            cursor.close();
            return null;
        }
    }

    /**
     * Returns the user's rows plus the 'GUEST' rows, or null when there are none.
     */
    public Cursor getAllBookByUser(String userID) {
        Cursor cursor = this.getReadableDatabase().rawQuery(SQL_SELECT_ALL_ENTRIES_BY_USER,new String[]{userID});

        if(cursor.getCount()>0){
            return cursor;
        }else{
            cursor.close();
            return null;
        }
    }

    /**
     * Gives one row per distinct release date for the user and 'GUEST', newest first. If getCount
     * throws, control falls through to closing the cursor and returning null.
     */
    public Cursor getAllBookReleaseDate(String userID) {
        Cursor cursor = null;

        SQLiteDatabase db = this.getReadableDatabase();
        cursor = db.rawQuery(SQL_SORT_ENTRIES_BY_DATE,new String[]{userID});

        if(cursor == null){
            return null;
        }

        try {
            if(cursor.getCount()>0){
                return cursor;
            }
        }catch(Exception e){
        }

        cursor.close();
        return null;
    }

    /**
     * Covers all users, oldest release date first; a failure is printed and gives null.
     */
    public Cursor getAllOrderByReleaseDate() {
        Cursor cursor = null;

        SQLiteDatabase db = this.getReadableDatabase();
        try {
            cursor = db.rawQuery(SQL_SELECT_ALL_ENTRIES_ORDER_DATE_ASC, null);

            if (cursor.getCount() > 0) {
                return cursor;
            } else {
                cursor.close();
                return null;
            }
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Gives one row per section name for the user and 'GUEST'; any failure gives null.
     */
    public Cursor getAllBookBySection(String userID) {
        Cursor cursor;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(SQL_SORT_ENTRIES_BY_SECTION, new String[]{userID});
            if (cursor.getCount() > 0) {
                return cursor;
            } else {
                cursor.close();
                return null;
            }
        }catch(Exception e){
            return null;
        }
    }

    /**
     * 'GUEST' rows match for any userID. The cursor is closed only on the null-return path.
     */
    public Cursor getAllBookDates(String date,String userID){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(SQL_SELECT_ENTRIES_DATE, new String[]{date,userID});

        if(cursor != null) {
            try {
                // getCount runs the query, so a failure here is logged and the cursor is closed
                // below before null is returned.
                if (cursor.getCount() > 0) {
                    return cursor;
                }
            } catch (Exception e) {
                Log.d("MC_", this.getClass().getName() + e);
            }
        }try{
                if (cursor != null) cursor.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        return null;
    }

    /**
     * Narrows the date lookup to one arrangeid as well, still including 'GUEST' rows.
     */
    public Cursor getAllBookDatesForNextPaper(String date,String arrangeID,String userID){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(SQL_SELECT_ENTRIES_DATE_FOR_NEXT_PAPERS, new String[]{date,arrangeID,userID});

        if(cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    return cursor;
                }
            } catch (Exception e) {
                Log.d("MC_", this.getClass().getName() + e);
            }
        }try{
            if (cursor != null) cursor.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * When nothing matches, it closes the cursor and the database too; the next
     * getReadableDatabase call reopens the database.
     */
    public synchronized Cursor getAllBookSection(String sectionName,String userID){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(SQL_SELECT_ENTRIES_SECTION, new String[]{sectionName,userID});

        if(cursor != null) {
            if (cursor.getCount() > 0) {
                return cursor;
            }
            cursor.close();
        }try{
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Has no user filter: every row is returned, newest release date first, or null after closing
     * the cursor and database.
     */
    public Cursor getAllBookSortByDate(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME,null,null,null,null,null,"item_date DESC");
        if(cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    return cursor;
                }
            } catch (Exception e) {
                Log.w("Error", " Error " + e.getLocalizedMessage());
            }
            cursor.close();
        }try{
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as getAllBookSortByDate but oldest first.
     */
    public Cursor getAllBookSortByDateReverse(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME,null,null,null,null,null,"item_date ASC");

        if(cursor != null ){
            if(cursor.getCount()>0){
                return cursor;
            }
            cursor.close();
        }try{
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works as an existence check: it returns a non-empty cursor only when this exact user has a
     * row for the id, and 'GUEST' rows do not count. Any failure gives null.
     */
    public synchronized Cursor isUserDownloadBook(String id,String userID){
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(SQL_SELECT_ENTRIES_USER_DOWNLOAD, new String[]{String.valueOf(id), String.valueOf(userID)});
            if(cursor != null){
                try{
                    if (cursor.getCount()>0) {
                        return cursor;
                    }
                }catch(Exception e){
                    Log.d("MC_",e.getLocalizedMessage());
                    e.printStackTrace();
                    return null;
                }
                cursor.close();
            }try{
                db.close();
            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }catch(Exception e){
            return null;
        }
    }

    /**
     * Removes rows for all users. It returns true only when delete reports at least one removed
     * row, so an already empty table gives false; the database is closed afterwards.
     */
    public boolean deleteAllBooks(){
        SQLiteDatabase db = getWritableDatabase();
        boolean isSucess = false;
        int count = db.delete(TABLE_NAME, "", null);
        if(count >0){
            isSucess = true;
        }
        try{
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return isSucess;
    }

    /**
     * Deletes every row with the lot's id, whichever user stored it, including duplicates from
     * repeated updateBook calls.
     */
    public boolean deleteBook(Lots lots){
        SQLiteDatabase db = getWritableDatabase();
        boolean isSucess = false;
        int count = db.delete(TABLE_NAME, "id=?", new String[]{String.valueOf(lots.getID())});

        if(count >0){
            isSucess = true;
        }
        try{
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return isSucess;
    }

    /**
     * Removes all rows of that release date for every user; true only when at least one was
     * removed.
     */
    public boolean deleteBookWhereReleaseDate(String date){
        SQLiteDatabase db = getWritableDatabase();
        boolean isSucess = false;
        int count = db.delete(TABLE_NAME, "item_date=?", new String[]{String.valueOf(date)});

        if(count >0){
            isSucess = true;
        }
        try{
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return isSucess;
    }

    /**
     * Same as deleteBook(Lots) but takes the id directly.
     */
    public boolean deleteBook(String lotID){
        SQLiteDatabase db = getWritableDatabase();
        boolean isSucess = false;
        int count = db.delete(TABLE_NAME, "id=?", new String[]{String.valueOf(lotID)});

        if(count >0){
            isSucess = true;
        }
        try{
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return isSucess;
    }

    /**
     * Always inserts a new row, because the table has no key, so a repeated call leaves duplicate
     * ids. Returns false, after printing any exception, when the row was not stored.
     */
    public boolean updateBook(Lots lots, boolean isLandscape,String userID) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues book = new ContentValues();
            book.put("arrangeid",lots.getArrangeid());
            book.put("id", lots.getID());
            book.put("sku_id", lots.getSKU());
            book.put("title", lots.getTitle());
            // thumbnail and cover are stored as full URLs built from the base download URL and the
            // orientation, so a row keeps the URLs for the orientation it was saved in.
            String baseDownloadURL = new URLHelp(context).getBaseDownloadURL();
            book.put("thumbnail", lots.getThumbnailURL(isLandscape, baseDownloadURL));
            book.put("cover", lots.getCoverURL(isLandscape, baseDownloadURL));
            book.put("item_date", lots.getReleaseDate());
            book.put("date", lots.getDate());
            book.put("updated", lots.getUpdateDate());
            book.put("price", lots.getPrice());
            book.put("status", lots.getStatus());
            book.put("issues", lots.getIssues());
            book.put("edicategory_id", lots.getEdditionID());
            book.put("lotcategory_id", lots.getLotCatogoryID());
            book.put("desc", lots.getDesc());
            book.put("content", lots.getContent());
            book.put("size", lots.getTotalFileSize());
            book.put("preview_size", lots.getPreviewFileSize());
            // If any getter in this chain returns null, the resulting exception is caught below
            // and no row is inserted.
            book.put("section_name", lots.getLotsCategory().getSectionCatogory().getSectionTitle());
            book.put("userID", userID);

            // insert returns -1 when the row could not be written, which becomes the false result.
            long row = db.insert(TABLE_NAME, null, book);
            db.close();
            return row != -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
