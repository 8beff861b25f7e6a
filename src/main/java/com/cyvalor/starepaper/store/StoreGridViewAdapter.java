/*
 * Fills the store grid with one cell per newspaper lot, after sorting the lots by their numeric
 * arrange id. For each cell, getView binds the title and display date, chooses the action button
 * from local database lookups, and loads the thumbnail with Glide from a URL built on
 * MainActivity's base download address. The button state comes from an ordered chain: an active or
 * queued download shows the cancel overlay. Otherwise the current user's own download, then a
 * guest preview, then the edition's subscription flag choose between the read, download-and-read
 * and purchase icons. The context must be a MainActivity.
 */
package com.cyvalor.starepaper.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.database.DownloadedBookDB;
import com.cyvalor.starepaper.database.DownloadingDB;
import com.cyvalor.starepaper.database.DownloadingQueryDB;
import com.cyvalor.starepaper.downloadModule.ImageDownloader;
import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.models.newspaper.SectionCatogory;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.utils.AppUtils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;

public class StoreGridViewAdapter extends BaseAdapter {

    /*INTERFACE*/
    public interface StoreBookButtonClick {
        void onBtnClick(SectionCatogory position);
    }

    /*END INTERFACE*/


    /*INSTANCE VARIABLE*/
    private boolean buttonIsSet = false;
    private Context context;
    private ArrayList<Lots> lotsArray;
    private int isBookPossibleToDownloadPosition = -1;
    boolean isStore;
    private StoreBookButtonClick onClick;
    private ImageDownloader mImageDownload;
    /*END INSTANCE VARIABLE*/

    /*CONSTRUCTOR*/
    public StoreGridViewAdapter(Context context, ArrayList<Lots> lotsArray, Intent intent, StoreBookButtonClick onClick, boolean isStore) throws JSONException {
        buttonIsSet = false;
        this.context = context;
        mImageDownload = new ImageDownloader(context);

        this.lotsArray = lotsArray;
        // Because lotsArray is the caller's own reference, this sort reorders the caller's list in
        // place.
        Collections.sort(this.lotsArray, new ArrangeIdComparator());
        this.isStore = isStore;
        if (onClick != null)
            this.onClick = onClick;
    }
    /*END CONSTRUCTOR*/

    /*GETTERS*/
    @Override
    public int getCount() {
        return this.lotsArray.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Lots getItem(int position) {
        return lotsArray.get(position);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Title, date, buttons and thumbnail are bound on every call, so a reused cell shows its
        // own paper.
        if (convertView == null) {
            Log.d("MC_", "CellView is null");
            convertView = View.inflate(context, R.layout.store_gridview_cellview, null);
        }

        setTitle(convertView, position);
        setButton(convertView, position);
        setThumbnail(convertView, position);

        return convertView;
    }

    /*END GETTERS*/


    /**
     * Task to download image and set into imageview.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        ProgressBar progressBar;

        /**
         * Download Image in background task.
         *
         * @param voids
         * @return bitmap of downloaded image.
         */
        protected Bitmap doInBackground(String... voids) {
            String urldisplay = voids[0];
            Bitmap mIcon11 = null;
            try {
                mIcon11 = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(urldisplay)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIcon11;
        }

        /**
         * Set the downloaded image inside imageview and hide progbar.
         *
         * @param result image downloaded.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
            progressBar.setVisibility(View.GONE);
        }
    }

    // Set button display
    public void setButton(View view, int position) {

        ImageView btnDownload = (ImageView) view.findViewById(R.id.store_download);
        View btnPreview = (View) view.findViewById(R.id.store_preview);
        View btnCancel = (View) view.findViewById(R.id.store_cancel);

        // Both are hidden first because cells are reused; only the branch below that needs one
        // shows it again.
        btnPreview.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);

        // A book in either download table takes priority over every other state: the cell shows
        // the progress overlay, its text and the cancel button.
        if (isBookDownloading(position)) {
            view.findViewById(R.id.store_book_dowloading).setVisibility(View.VISIBLE);
            view.findViewById(R.id.store_book_dowloading_text).setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            Log.d("MC_", "cancel button is Visible");
        } else {
            // Order matters here: a book the user owns shows the read icon without the preview
            // button even if a guest preview exists, and the subscription flag is checked only
            // when neither copy exists.
            if (isUserHavePermissionToView(position)) {
                Log.d("MC_", this.getClass().getName() + " isUserHavePermission for position: " + position);

                btnDownload.setImageResource(R.drawable.ic_read);
            } else if (isUserDownloadPreviewBefore(position)) {
                Log.d("MC_", this.getClass().getName() + " isUserDownloadPreviewBefore for position: " + position);
                btnDownload.setImageResource(R.drawable.ic_read);
                view.findViewById(R.id.store_preview).setVisibility(View.VISIBLE);
            } else if (isBookPossibleToDownload(position)) {
                btnDownload.setImageResource(R.drawable.ic_download_read);
            } else {
                btnDownload.setImageResource(R.drawable.ic_purchase);
            }

            view.findViewById(R.id.store_book_dowloading).setVisibility(View.GONE);
            view.findViewById(R.id.store_book_dowloading_text).setVisibility(View.GONE);
            view.findViewById(R.id.store_cancel).setVisibility(View.GONE);
        }

    }

    // check user have permission or not to this book
    public boolean isUserHavePermissionToView(int position) {
        // Looks up the lot id together with the signed-in user's id; any non-null cursor counts as
        // owned, and its row count is not checked.
        DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(context);
        Cursor cur = null;
        try {
            cur = downloadedBookDB.isUserDownloadBook(lotsArray.get(position).getID(), BaseActivity.currentUser.getUserID());
        } catch (Exception e) {
            return false;
        }
        if (cur != null) {
            // The cursor serves only as a found or not-found signal, so it is closed before
            // returning.
            cur.close();
            return true;
        }
        return false;
    }

    // verify that user already download preview for this book or not
    private boolean isUserDownloadPreviewBefore(int position) {
        DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(context);
        // This runs the same query as the ownership check but with the fixed user id "GUEST";
        // unlike that check, exceptions here are not caught.
        Cursor cur = downloadedBookDB.isUserDownloadBook(lotsArray.get(position).getID(), "GUEST");
        if (cur != null) {
            cur.close();
            return true;
        }
        return false;
    }

    // check user possible to able download or not
    private boolean isBookPossibleToDownload(int position) {
        // Reads the edition's subscription key through the lot's category, section and edition
        // parent, and also stores the position in isBookPossibleToDownloadPosition.
        boolean aa = lotsArray.get(position).getLotsCategory().getSectionCatogory().getEditionParent().getEditionSubKey();
        this.isBookPossibleToDownloadPosition = position;
        return aa;
    }


    private boolean isBookDownloaded(int position) {
        DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(context);
        Cursor cur = downloadedBookDB.getAllBook();
        if (cur == null)
            return false;


        while (cur.moveToNext()) {
            String id = cur.getString(cur.getColumnIndex("id"));
            if (lotsArray.get(position).getID().equals(id)) {
                return true;
            }
        }

        return false;

    }


    private boolean isBookDownloading(int position) {
        DownloadingDB downloadingDB = DownloadingDB.getInstance(context);
        // The first pass scans the distinct ids in the active-downloads table; a match returns
        // true after closing the cursor and the database.
        Cursor cur = downloadingDB.getAllBookNoRepeat();
        if (cur == null) {
            downloadingDB.close();
            return false;
        }

        while (cur.moveToNext()) {
            String id = cur.getString(cur.getColumnIndex("id"));
            if (lotsArray.get(position).getID().equals(id)) {
                cur.close();
                downloadingDB.close();
                return true;
            }
        }
        cur.close();
        downloadingDB.close();

        // The second pass counts books waiting in the download queue as downloading too, so a
        // queued book also shows the cancel button.
        DownloadingQueryDB downloadingQueryDB = new DownloadingQueryDB(context);
        Cursor queryCur = downloadingQueryDB.getAllQueryBookNoRepeat();

        if (queryCur == null) {
            downloadingQueryDB.close();
            return false;
        }

        while (queryCur.moveToNext()) {
            String id = queryCur.getString(queryCur.getColumnIndex("id"));
            // Ids are compared as strings with equals, so "07" and "7" do not match.
            if (lotsArray.get(position).getID().equals(id)) {
                queryCur.close();
                downloadingQueryDB.close();
                return true;
            }
        }
        queryCur.close();
        downloadingQueryDB.close();
        return false;
    }


    // Set Book Title
    private void setTitle(View view, int position) {
        TextView title = (TextView) view.findViewById(R.id.store_book_title);
        title.setText(lotsArray.get(position).getTitle());

        String date_before = lotsArray.get(position).getReleaseDate();
        String date_after = AppUtils.INSTANCE.convertDateForDisplay(date_before);


        TextView txtDate = view.findViewById(R.id.store_book_date);
        // findViewById returns null when the cell layout has no such view, so the date is set only
        // when that view exists.
        if (txtDate != null)
            txtDate.setText(date_after);

    }


    // Set image into ImageView
    @SuppressLint("ClickableViewAccessibility")
    private void setThumbnail(View v, int position) {
        String url;
        ImageView imageView = (ImageView) v.findViewById(R.id.store_book_image);

        // The context is cast to MainActivity to get the base download address, so a context of
        // any other type makes this line throw ClassCastException.
        url = lotsArray.get(position).getThumbnailURL(false, ((MainActivity) context).getSinChewURL().getBaseDownloadURL());

        // Glide shows the placeholder logo until the thumbnail loads, then scales it to fit inside
        // the image view while keeping its aspect ratio.
        Glide.with(context)
                .load(url).placeholder(((MainActivity) context).getResources().getDrawable(R.drawable.epaper_logo_big))
                .fitCenter().into(imageView);

    }

    // Comparator for sort book
    public class ArrangeIdComparator implements Comparator<Lots> {

        /**
         * Compares arrange ids as numbers, so "3" sorts before "10", which a text comparison would
         * reverse. An id that is not a decimal integer throws NumberFormatException, which aborts
         * the sort in the constructor.
         */
        public int compare(Lots left, Lots right) {

            //parse string to integer
            int a = Integer.valueOf(left.getArrangeid());
            int b = Integer.valueOf(right.getArrangeid());

            // The result is negative, zero or positive as a is less than, equal to or greater than
            // b, which gives ascending order; for example, 3 and 10 give -7.
            return a - b;
        }
    }


}
