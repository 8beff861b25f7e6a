/*
 * Lets the user pick downloaded publications and delete them. After a short delay it reads the
 * downloaded-book database sorted by date, leaves out any book still present in the downloading
 * tables, and shows the rest in the grid through LibDeleteAdapter; row taps add or remove items in
 * deleteList. The delete button or the spinner's first entry asks to confirm deleting deleteList,
 * and the second entry asks to confirm deleting every row. Deleting removes each book's draft
 * folder, its database rows and its Paper entry, then sets the result to -1 and closes the screen
 * through the back button's handler.
 */
package com.cyvalor.starepaper.store;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.database.DownloadedBookDB;
import com.cyvalor.starepaper.database.DownloadingDB;
import com.cyvalor.starepaper.database.DownloadingQueryDB;
import com.cyvalor.starepaper.downloadModule.ExternalStorageHelper;
import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.utils.DialogUtilities;

import io.paperdb.Paper;

import java.io.File;
import java.util.ArrayList;

public class LibDeleteListActivity extends GridViewListActivity {
    /**
     * Result code passed to setResult on leaving: 0 until a deletion has run, then -1.
     */
    private int deleteBookFlag = 0;
    private DownloadedBookDB db;
    private ExternalStorageHelper storeHelper;
    private ArrayList<Lots> deleteList;
    private LibDeleteAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayoutView(this);
        // Paper has to be initialised here, before deleteItems calls Paper.book().
        Paper.init(this);

        db = new DownloadedBookDB(this);
        storeHelper = ExternalStorageHelper.init(this);

        initActionBarClickEvent(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                int id = arg0.getId();
                if (id == R.id.backImg) {
                    setResult(deleteBookFlag);
                    finish();
                } else if (id == R.id.delete_book) {
                    // An empty selection opens no dialog.
                    if (deleteList.size() == 0) {
                    } else {
                        deleteDialog(false);
                    }
                }
            }
        });

        final Dialog mProgressDialog = new DialogUtilities().showLoading(this);
        Handler handler = new Handler();

        // Loading waits 500 ms while the progress dialog is shown; deleteList and adapter are only
        // assigned when this runnable runs, and the spinner gets its listener after the list
        // exists.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initLibItemByDate();
                initSpinner();
                mProgressDialog.dismiss();
            }
        }, 500);
    }

    /**
     * Fills the spinner with two delete actions: position 0 deletes the picked items, and position
     * 1 deletes all rows.
     */
    private void initSpinner() {
        ((Spinner)findViewById(R.id.delete_book_spinner)).setAdapter(new CustomSpinnerAdapter(this,
                new String[]{"Delete Downloads", "Delete All"},
                new int[]{R.drawable.delete_icon, R.drawable.delete_icon}));
        ((Spinner)findViewById(R.id.delete_book_spinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        if (deleteList.size() == 0) {
                        } else {
                            deleteDialog(false);
                        }
                        break;
                    case 1:
                        deleteDialog(true);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ((Spinner)findViewById(R.id.delete_book_spinner)).setSelection(-1, false);
    }

    private void deleteDialog(boolean isDeleteAll) {
        final boolean finalDeleteAll = isDeleteAll;
        String title = getString(R.string.dialog_delete_title);

        String On_Message = getString(R.string.dialog_delete_message);
        // The delete-all case shows its own message instead of the standard one.
        DialogUtilities.showTwoButtonDialog(this, title, (isDeleteAll) ? getString(R.string.dialog_delete_all_message) : On_Message, new DialogUtilities.TwoButtonCallback() {

            @Override
            public void onYesClicked() {
                // Delete-all rebuilds deleteList from every adapter row and discards the user's
                // picks, so deleteItems then covers the whole grid.
                if (finalDeleteAll) {
                    deleteList = new ArrayList<>();
                    for (int i = 0; i < adapter.getCount(); i++) {
                        Lots lots = adapter.getItem(i);
                        deleteList.add(lots);
                    }
                }
                deleteItems();
            }

            @Override
            public void onNoClicked() {
            }
        });
    }

    /**
     * For each selected book, deleteBook removes its files and database rows and the Paper entry
     * keyed by the book's id is deleted, then the grid is reloaded. Whether or not anything was
     * deleted, the flag becomes -1, and performClick on the back image runs the back branch, which
     * calls setResult(-1) and finish.
     */
    private void deleteItems() {
        if (deleteList.size() > 0) {
            for (int i = 0; i < deleteList.size(); i++) {
                deleteBook(deleteList.get(i));
                Paper.book().delete(deleteList.get(i).getID());
            }
            initLibItemByDate();
        }
        deleteList.clear();
        deleteList = new ArrayList<>();

        deleteBookFlag = -1;

        findViewById(R.id.backImg).performClick();
    }

    /**
     * Builds the list in the order returned by getAllBookSortByDate. A book is kept only when
     * neither DownloadingDB.getBook nor getAllQueryBookDownloadList finds its "id" value, so books
     * still downloading or queued are left out.
     */
    private void initLibItemByDate() {
        this.db = new DownloadedBookDB(this);
        DownloadingDB downloadDB = DownloadingDB.getInstance(this);
        DownloadingQueryDB downloadQueryDB = new DownloadingQueryDB(this);
        ArrayList<Lots> dbLotsArray = new ArrayList<Lots>();

        Cursor cursor = (this.db != null) ? this.db.getAllBookSortByDate() : null;
        // A cursor with no columns counts as empty. The cursor and both download databases are
        // closed before the list is shown.
        if (cursor != null && cursor.getColumnCount() != 0) {

            if (cursor != null) {
                while (cursor.moveToNext()) {

                    if ((downloadDB.getBook(cursor.getString(cursor.getColumnIndex("id"))) == null) && (downloadQueryDB.getAllQueryBookDownloadList(cursor.getString(cursor.getColumnIndex("id"))) == null)) {
                        Lots lots = new Lots(cursor);

                        dbLotsArray.add(lots);
                    }

                }
            }

        }
        if (cursor != null) {
            cursor.close();
        }
        downloadQueryDB.close();
        downloadDB.close();
        initListView(dbLotsArray, "Library");
    }

    /**
     * Replaces deleteList and the adapter, so picks made on an earlier list are dropped. The
     * callback toggles membership: the first tap on a row adds its Lots and a second tap removes
     * it, which depends on how Lots implements equality for contains and remove.
     */
    private void initListView(ArrayList<Lots> dbLotsArray, String type) {
        deleteList = new ArrayList<>();

        adapter = new LibDeleteAdapter(this, R.layout.lib_delete_row, dbLotsArray, new LibDeleteAdapter.OnDeleteItem() {
            @Override
            public void onItemChanged(int index) {
                Lots lots = adapter.getItem(index);
                if (!deleteList.contains(lots)) {
                    deleteList.add(lots);
                } else {
                    deleteList.remove(lots);
                }
            }
        });

        getMainGridView().setAdapter(adapter);

    }

    /**
     * Deletes the folder "<releaseDate>/draft/<id>", under the external storage path when the flag
     * equals USE_EXTERNAL_STORAGE_TRUE and under the app's downloads directory otherwise. For
     * example, date D and id 42 give D/draft/42.
     */
    private void deleteBook(Lots lots) {
        File f = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String filePath = String.format("%s/draft/%s", lots.getReleaseDate(), lots.getID());

        // -- check for the external storage path --//
        String extFlag = storeHelper.getUseExternalStorageFlag();

        if (extFlag != null && extFlag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            f = new File(storeHelper.getExternalStoragePath(), filePath);
        } else {
            f = new File(f, filePath);
        }

        if (f.exists()) {
            DeleteRecursive(f);
        }

        try {
            // The DownloadingDB row is removed only when deleteBook on the downloaded-book table
            // reports success. Any exception is logged, and the caller's loop goes on to the next
            // book.
            if (db.deleteBook(lots)) {
                DownloadingDB downloadDB = DownloadingDB.getInstance(this);
                downloadDB.removeBook(lots);
            }
        } catch (Exception e) {
            Log.e("Delete failed", "DB Delete failed");
            e.printStackTrace();
        }
    }

    /**
     * Deletes children first, because File.delete removes a directory only when it is empty. Any
     * exception, such as listFiles returning null, silently stops this branch.
     */
    void DeleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    DeleteRecursive(child);
                }
            }

            fileOrDirectory.delete();
        } catch (Exception e) {
        }

    }

    /**
     * Background variant of initLibItemByDate: the query runs in doInBackground and the grid is
     * built in onPostExecute on the main thread. context must be set before execute, because the
     * loading dialog and both databases use it; the activity's db field must also be set.
     */
    class GetDownloadedLibrary extends AsyncTask<Void, Void, Void> {
        Dialog mProgressDialog;
        ArrayList<Lots> dbLotsArray = new ArrayList<Lots>();
        Context context;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new DialogUtilities().showLoading(context);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            DownloadingDB downloadDB = DownloadingDB.getInstance(context);
            DownloadingQueryDB downloadQueryDB = new DownloadingQueryDB(context);
            dbLotsArray = new ArrayList<Lots>();

            Cursor cursor = (db != null) ? db.getAllBookSortByDate() : null;
            if (cursor != null && cursor.getColumnCount() != 0) {

                if (cursor != null) {
                    while (cursor.moveToNext()) {

                        if ((downloadDB.getBook(cursor.getString(cursor.getColumnIndex("id"))) == null) && (downloadQueryDB.getAllQueryBookDownloadList(cursor.getString(cursor.getColumnIndex("id"))) == null)) {
                            Lots lots = new Lots(cursor);

                            dbLotsArray.add(lots);
                        }

                    }
                }

            }
            if (cursor != null) {
                cursor.close();
            }
            downloadQueryDB.close();
            downloadDB.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            mProgressDialog.dismiss();
            initListView(dbLotsArray, "Library");
        }
    }
}
