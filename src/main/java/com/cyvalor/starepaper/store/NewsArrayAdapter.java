/*
 * Base list adapter over a shared list of Lots items that leaves row views to subclasses and gives
 * them per-row checks of local state. Each check takes a row index, reads that item's ID, and
 * scans a local database cursor for a row whose "id" column matches. Item ids are simply list
 * positions.
 */
package com.cyvalor.starepaper.store;

import android.content.Context;
import android.database.Cursor;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentActivity;

import com.cyvalor.starepaper.database.DownloadedBookDB;
import com.cyvalor.starepaper.database.DownloadingDB;
import com.cyvalor.starepaper.database.DownloadingQueryDB;
import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.ui.activity.BaseActivity;

import java.util.ArrayList;

public abstract class NewsArrayAdapter extends BaseAdapter {
    /**
     * Held by reference from the constructor and never copied, so changes the caller makes to the
     * list show up in getCount and getItem.
     */
    protected ArrayList<? extends Lots> result;
    protected Context context;


    public NewsArrayAdapter(FragmentActivity activity, ArrayList<? extends Lots> result){
        super();
        this.result = result;
        this.context = activity;
    }

    @Override
    public int getCount() {
        return result.size();
    }

    @Override
    public Lots getItem(int position) {
        return result.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it stays stable only while the list order does not change.
        return position;
    }

    /**
     * Walks every downloaded-book row and stops at the first id match, so the cost grows with the
     * table on each call; a null cursor counts as not downloaded.
     */
    protected boolean isBookDownloaded(int i)
    {
        boolean isDownload=false;
        DownloadedBookDB db = DownloadedBookDB.getInstance(context);
        Cursor cursor = db.getAllBook();
        if (cursor == null) {
            return false;
        }
        while (cursor.moveToNext())
        {
            String dbId = cursor.getString(cursor.getColumnIndex("id"));
            if(result.get(i).getID().equals(dbId))
            {
                isDownload = true;
                break;
            }
        }
        cursor.close();
        return isDownload;
    }

    /**
     * Walks category, then section, then parent edition to read the flag; a null link anywhere in
     * that chain throws.
     */
    protected boolean isBookPossibleToDownload(int i)
    {
        // kalau edition ini boleh download komplete
        return result.get(i).getLotsCategory().getSectionCatogory().getEditionParent().getEditionSubKey();
    }


    protected boolean isUserHavePermissionToView(int i)
    {
        // Needs BaseActivity.currentUser to be set. The answer depends only on whether a cursor
        // comes back, not on how many rows it holds.
        Cursor cursor = DownloadedBookDB.getInstance(context).isUserDownloadBook(result.get(i).getID(), BaseActivity.currentUser.getUserID());
        if (cursor != null)
            cursor.close();
        return cursor != null;
    }

    //is book downloading
    protected boolean isBookDownloading(int row)
    {
        boolean isDownloading = false;

        // Checks active downloads first, closing the cursor and database before an early true,
        // then falls back to the queued downloads.
        DownloadingDB downloadingDB = DownloadingDB.getInstance(context);
        Cursor cursor = downloadingDB.getAllBook();
        if (cursor == null) {
            downloadingDB.close();
            return false;
        }

        while (cursor.moveToNext())
        {
            String downloadingID = cursor.getString(cursor.getColumnIndex("id"));
            if(result.get(row).getID().equals(downloadingID))
            {
                cursor.close();
                downloadingDB.close();
                return true;
            }
        }

        cursor.close();

        downloadingDB.close();


        // A fresh query database is built on each call and closed before returning, unlike the
        // singleton helpers above.
        DownloadingQueryDB queryDB = new DownloadingQueryDB(context);
        Cursor queryCursor = queryDB.getAllQueryBookNoRepeat();
        if (queryCursor == null) {
            queryDB.close();
            return false;
        }

        while (queryCursor.moveToNext())
        {
            String downloadingQueryID = queryCursor.getString(queryCursor.getColumnIndex("id"));
            if(result.get(row).getID().equals(downloadingQueryID))
            {
                isDownloading = true;
                break;
            }
        }

        queryDB.close();
        queryCursor.close();
        return isDownloading;
    }
}
