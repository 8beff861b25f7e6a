/*
 * Keeps a local SQLite table of downloaded newspaper lots, one row per save, holding each lot's
 * metadata, its full and preview sizes, its section title and the user who saved it. updateBook
 * writes rows from a Lots object, and the delete methods remove them by id or by release date.
 * Readers either hand an open Cursor to the caller or compute values such as the combined size of
 * several lots. Most queries that take a user ID also match rows stored under 'GUEST'. getInstance
 * shares one helper, and SQLiteOpenHelper creates the table on first open and rebuilds it on a
 * version change.
 */
package com.cyvalor.starepaper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.utils.App;
import com.cyvalor.starepaper.utils.URLHelp;

import java.util.ArrayList;
import java.util.List;

public class DownloadBookCheckSizeDB extends SQLiteOpenHelper {
	private static final String TAG = "DownloadedBookCheckSizeDB";
	/**
	 * Lazily created shared instance; it keeps the Context passed on the first getInstance call.
	 */
	private static DownloadBookCheckSizeDB db;
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "downloadedBookCheckSize.db";
	private final String TABLE_NAME = "downloadedBookCheckSize";
	protected final String TEXT_TYPE = " TEXT";
	protected final String INTEGER_TYPE = " INTEGER";
	protected final String COMMA_SEP = ",";
	/**
	 * Every column, including size and preview_size, is TEXT and there is no primary key, so the
	 * same id can appear in several rows.
	 */
	private final String SQL_CREATE_ENTRIES = "CREATE TABLE " + TABLE_NAME + " ("
			+ "arrangeid" + TEXT_TYPE + COMMA_SEP + "id"
			+ TEXT_TYPE + COMMA_SEP + "sku_id" + TEXT_TYPE
			+ COMMA_SEP + "title" + TEXT_TYPE + COMMA_SEP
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
			+ "userID" + TEXT_TYPE + " )";
	
	private final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + TABLE_NAME;
	private final String SQL_SELECT_ENTRIES = "SELECT * from " + TABLE_NAME + " where id=?";
	private final String SQL_SELECT_ALL_ENTRIES = "SELECT * from " + TABLE_NAME;
	private final String SQL_SELECT_ALL_ENTRIES_ORDER_DATE_ASC = "SELECT * from " + TABLE_NAME + " ORDER BY item_date ASC";
	/**
	 * The IN list makes 'GUEST' rows visible to every user as well as the rows of the user bound
	 * to the placeholder.
	 */
	private final String SQL_SELECT_ALL_ENTRIES_BY_USER = "SELECT * from " + TABLE_NAME + " WHERE userID IN ('GUEST' , ? ) ";
	/**
	 * GROUP BY yields one row per distinct item_date, newest first, so callers get one
	 * representative lot per date.
	 */
	private final String SQL_SORT_ENTRIES_BY_DATE = "SELECT * from " + TABLE_NAME + " WHERE userID IN ('GUEST' , ? ) " + " GROUP BY item_date ORDER BY item_date DESC";
	private final String SQL_SORT_ENTRIES_BY_SECTION = "SELECT * from " + TABLE_NAME + " WHERE userID IN ('GUEST' , ? ) " + " GROUP BY section_name ORDER BY item_date DESC";
	private final String SQL_SELECT_ENTRIES_DATE = "SELECT * from " + TABLE_NAME + " WHERE item_date=? AND (userID=? OR userID='GUEST')";
	private final String SQL_SELECT_ENTRIES_SECTION = "SELECT * from " + TABLE_NAME + " WHERE section_name=? AND (userID=? OR userID='GUEST')";
	/**
	 * Unlike the queries above, this one does not match 'GUEST' rows, so it only finds lots saved
	 * under that exact user.
	 */
	private final String SQL_SELECT_ENTRIES_USER_DOWNLOAD = "SELECT * from " + TABLE_NAME + " WHERE id=? AND userID=?";
	
	private Context context;

	public static DownloadBookCheckSizeDB getInstance(Context context) {
		if (db == null) {
			db = new DownloadBookCheckSizeDB(context);
		}

		return db;
	}

	/**
	 * This constructor stores the Context that updateBook later passes to URLHelp.
	 */
	public DownloadBookCheckSizeDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}
	
	public DownloadBookCheckSizeDB(Context context, String dbName, int version) {
		super(context, dbName, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}
	
    /**
     * Raising DATABASE_VERSION drops the table and recreates it empty, so every stored download
     * record is lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discard the data and start over
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }
    
    
    /**
     * Returns the open cursor even when it has no rows; the caller must close it.
     */
    public synchronized Cursor getBook(String id){
    	SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(SQL_SELECT_ENTRIES, new String[] { String.valueOf(id) });
		
    	return cursor;
	}
    
    /**
     * Binds each id to its own placeholder and collects each distinct item_date among the matching
     * rows.
     */
    public synchronized List<String> getReleaseDateByIdsNoRepeat(String[] StringArray){
    	List<String> releaseDateArray = new ArrayList<String>();
    	SQLiteDatabase db = getReadableDatabase();
		String selectQuery = "SELECT DISTINCT item_date from " + TABLE_NAME + " where id IN (" + makePlaceholders(StringArray.length) + ")";
		Cursor cursor = db.rawQuery(selectQuery, StringArray);
		while(cursor.moveToNext()){
			releaseDateArray.add(cursor.getString(cursor.getColumnIndex("item_date")));
		}
		cursor.close();
		
    	return releaseDateArray;
	}
    
    
    /**
     * Rows saved under the current user add their full size and all other rows add their preview
     * size. For example, ids A (current user, size "500") and B (GUEST, preview_size "120") give
     * 620. A null or non-numeric stored value makes Long.parseLong throw.
     */
    public synchronized long getMultiBookTotalSize(String[] StringArray){
    	long totalSize=0;
    	SQLiteDatabase db = getReadableDatabase();
		String selectQuery = "SELECT * from " + TABLE_NAME + " where id IN (" + makePlaceholders(StringArray.length) + ")";
		Cursor cursor = db.rawQuery(selectQuery, StringArray);
		while(cursor.moveToNext()){
			if(cursor.getString(cursor.getColumnIndex("userID")).equals(BaseActivity.currentUser.getUserID())){
				totalSize+=Long.parseLong(cursor.getString(cursor.getColumnIndex("size")));
			}else{
				totalSize+=Long.parseLong(cursor.getString(cursor.getColumnIndex("preview_size")));
			}
		}
		cursor.close();
		
    	return totalSize;
	}
    
    /**
     * Builds the comma-separated placeholder list for an IN clause, so len 3 gives "?,?,?" in a
     * buffer sized 3*2-1 = 5. An empty id array throws, because "IN ()" would not be a valid
     * query.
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
     * Reads the size of the first row with this id, converting the TEXT value with getLong. It
     * returns 0 when no row matches, and shows a toast and returns 0 if reading fails.
     */
    public synchronized Long getBookSize(String bookID){
    	SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(SQL_SELECT_ENTRIES, new String[] { String.valueOf(bookID) });
		if(cursor==null){
			return (long) 0;
		}
		try{
			if (cursor.getCount() > 0) {
			    // Move to first row
			    cursor.moveToNext();
			    Long value =  cursor.getLong(cursor.getColumnIndex("size"));
			    cursor.close();
			    return value;
		 
			}
			cursor.close();
		}catch(Exception e){
			Toast.makeText(App.instance, "DB SIZE issue", Toast.LENGTH_SHORT).show();
			return (long) 0;
		}
		return (long) 0;
		
    }
    
    /**
     * Same lookup as getBookSize, but it reads preview_size.
     */
    public synchronized Long getPreviewBookSize(String bookID){
    	SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(SQL_SELECT_ENTRIES, new String[] { String.valueOf(bookID) });
		if (cursor.getCount() > 0) {
		    // Move to first row
		    cursor.moveToNext();
		    Long value =  cursor.getLong(cursor.getColumnIndex("preview_size"));
		    cursor.close();
		    return value;
	 
		}
		cursor.close();
		return (long) 0;
		
    }
    
    
    /**
     * This and the following cursor methods return null for an empty result and otherwise an open
     * cursor that the caller must close.
     */
    public  Cursor getAllBook(){
    	SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(SQL_SELECT_ALL_ENTRIES, null);
		if (cursor.getCount() > 0) {
		    return cursor;
	 
	    	}
		cursor.close();
		return null;
    }
    
    public  Cursor getAllBookByUser(String userID){
    	SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(SQL_SELECT_ALL_ENTRIES_BY_USER, new String[] { userID });
		if (cursor.getCount() > 0) {
		    return cursor;
	 
	    	}
		cursor.close();
		return null;
    }
    
    /**
     * One row per release date for the given user plus guests, ordered newest first; see
     * SQL_SORT_ENTRIES_BY_DATE.
     */
    public  Cursor getAllBookReleaseDate(String userID){
    	SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(SQL_SORT_ENTRIES_BY_DATE, new String[] { userID });
		if (cursor.getCount() > 0) {
			return cursor;
			
		}
		cursor.close();
		return null;
    }
    
    public  Cursor getAllOrderByReleaseDate(){
    	SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(SQL_SELECT_ALL_ENTRIES_ORDER_DATE_ASC, null);
		if (cursor.getCount() > 0) {
			return cursor;
			
		}
		cursor.close();
		return null;
    }
    
    /**
     * One row per section_name, with groups ordered by item_date descending.
     */
    public  Cursor getAllBookBySection(String userID){
    	SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(SQL_SORT_ENTRIES_BY_SECTION, new String[] { userID });
		if (cursor.getCount() > 0) {
			return cursor;
			
		}
		cursor.close();
		return null;
    }
    
    public  Cursor getAllBookDates(String date, String userID){
    	SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(SQL_SELECT_ENTRIES_DATE, new String[] { date, userID });
		if (cursor.getCount() > 0) {
		    return cursor;
	    	}
		cursor.close();
		return null;
    }
    
    public synchronized Cursor getAllBookSection(String section, String userID){
    	SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(SQL_SELECT_ENTRIES_SECTION, new String[] { section, userID });
		if (cursor.getCount() > 0) {
		    return cursor;
	    	}
		cursor.close();
		return null;
    }
    
  /**
   * Uses query() with no selection, so it returns rows from all users, newest item_date first.
   */
  public  Cursor getAllBookSortByDate(){
    	
    	SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "item_date DESC");
		if (cursor.getCount() > 0) {
			return cursor;
			
		}
		cursor.close();
		return null;
    }
  
  /**
   * A non-null result means this exact user has a row for the lot; the caller must close it.
   */
  public synchronized Cursor isUserDownloadBook(String lotID, String userID){
  	SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(SQL_SELECT_ENTRIES_USER_DOWNLOAD, new String[] { String.valueOf(lotID), String.valueOf(userID) });
		if (cursor.getCount() > 0) {
		    return cursor;
	    	}
		cursor.close();
		return null;
  }
    
  /**
   * Because id is not unique, this removes every row with the lot's id, and it reports true if at
   * least one row went.
   */
  public boolean deleteBook(Lots lot){
	  SQLiteDatabase db = getWritableDatabase();
	  boolean isSuccess = db.delete(TABLE_NAME, "id=?", new String[] { String.valueOf(lot.getID()) })>0;
	  return isSuccess;
  }
  
  /**
   * Removes all rows with this item_date, whatever user they belong to.
   */
  public boolean deleteBookWhereReleaseDate(String ReleaseDate){
	  SQLiteDatabase db = getWritableDatabase();
	  boolean isSuccess = db.delete(TABLE_NAME, "item_date=?", new String[] { String.valueOf(ReleaseDate) })>0;
	  return isSuccess;
  }
  
  public boolean deleteBook(String lotID){
	  SQLiteDatabase db = getWritableDatabase();
	  boolean isSuccess = db.delete(TABLE_NAME, "id=?", new String[] { String.valueOf(lotID) })>0;
	  return isSuccess;
  }
  
  /**
   * Despite its name, this inserts a new row on each call rather than replacing an existing one,
   * so saving the same lot twice leaves two rows.
   */
  public boolean updateBook(Lots lot, boolean isPreview, String userID){
	  SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("arrangeid", lot.getArrangeid());
		values.put("id", lot.getID());
		values.put("sku_id", lot.getSKU());
		values.put("title", lot.getTitle());
		// The stored thumbnail and cover URLs depend on isPreview and on the base download URL
		// that URLHelp derives from the stored Context.
		URLHelp urlHelp = new URLHelp(context);
		String baseDownloadURL = urlHelp.getBaseDownloadURL();
		values.put("thumbnail", lot.getThumbnailURL(isPreview, baseDownloadURL));
		values.put("cover", lot.getCoverURL(isPreview, baseDownloadURL));
		values.put("item_date", lot.getReleaseDate());
		values.put("date", lot.getDate());
		values.put("updated", lot.getUpdateDate());
		values.put("price", lot.getPrice());
		values.put("status", lot.getStatus());
		values.put("issues", lot.getIssues());
		values.put("edicategory_id", lot.getEdditionID());
		values.put("lotcategory_id", lot.getLotCatogoryID());
		values.put("desc", lot.getDesc());
		values.put("content", lot.getContent());
		values.put("size", lot.getTotalFileSize());
		values.put("preview_size", lot.getPreviewFileSize());
		// Needs getLotsCategory() and getSectionCatogory() to be non-null, or this throws
		// NullPointerException before anything is inserted.
		values.put("section_name", lot.getLotsCategory().getSectionCatogory().getSectionTitle());
		values.put("userID", userID);
		db.insert(TABLE_NAME, null, values);
	  // Returns true whatever insert() returns, so a failed insert (which returns -1) still
	  // reports success.
	  return true;
  }	
	


}
