/*
 * Fills library grid cells from a list of Lots. Each cell gets the title, a release date formatted
 * for display, a preview or read control depending on the user type, and the cover image loaded
 * from the downloads folder. Cells are reused through convertView, so each setter overwrites the
 * views it touches. The context must be a MainActivity, because cover names need its base download
 * URL.
 */
package com.cyvalor.starepaper.store;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.downloadModule.ExternalStorageHelper;
import com.cyvalor.starepaper.downloadModule.ImageDownloader;
import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class LibrayAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Lots> lotsArray;

    private boolean showDate;
    private ExternalStorageHelper storageHelper;

    public LibrayAdapter(Context context, ArrayList<Lots> lotsArray, StoreSortByListener storeSortByListener, boolean showDate) {
        this.context = context;
        this.lotsArray = lotsArray;
        this.showDate = showDate;
        // The storage helper is created once here and read on every cover lookup.
        storageHelper = ExternalStorageHelper.init(context);
    }

    @Override
    public int getCount() {
        return lotsArray.size();
    }

    @Override
    public Lots getItem(int arg0) {
        return lotsArray.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup viewGroup) {
        // Reuses the recycled cell when one is given; every cell comes from the same layout, so
        // any convertView fits.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.store_gridview_cellview, null);
        }

        setTitle(convertView, arg0);
        setButton(convertView, arg0);
        setThumbnail(convertView, arg0);
        return convertView;
    }

    private void setButton(View convertView, int position) {
        ImageView download = (ImageView) convertView.findViewById(R.id.store_download);
        // Guest lots show the preview button and no download image; all other lots hide the button
        // and show the read icon. Both branches set both views, which matters because cells are
        // recycled.
        if (lotsArray.get(position).getUserIDForThisLot().equals("GUEST")) {
            ((Button) convertView.findViewById(R.id.store_preview)).setVisibility(View.VISIBLE);
            download.setImageDrawable(null);
        } else {
            ((Button) convertView.findViewById(R.id.store_preview)).setVisibility(View.GONE);
            download.setImageResource(R.drawable.ic_read);
        }
    }

    // -- set the title and release date --//

    private void setTitle(View convertView, int position) {

        Lots lots = lotsArray.get(position);

        String name = lots.getTitle();

        ((TextView) convertView.findViewById(R.id.store_book_title)).setText(name);

        // The date is set only when conversion returns non-null and the layout has a date view;
        // otherwise a recycled cell keeps its previous date text.
        String date = AppUtils.INSTANCE.convertDateForDisplay(lots.getReleaseDate());

        if (date != null && (convertView.findViewById(R.id.store_book_date) != null)) {
            ((TextView) convertView.findViewById(R.id.store_book_date)).setText(date);
        }
    }

    // -- set the thumbnail image from the downloaded cover file --//

    private void setThumbnail(View convertView, int position) {
        ImageView iv = (ImageView) convertView.findViewById(R.id.store_book_image);

        File f;

        // -- check for the external storage path --//
        String extFlag = storageHelper.getUseExternalStorageFlag();
        String extPath = storageHelper.getExternalStoragePath();

        // The cover path is "<releaseDate>/<cover name>", placed under the external storage path
        // when the flag equals USE_EXTERNAL_STORAGE_TRUE and under the downloads directory of
        // BaseActivity.mContext otherwise.
        if (extFlag != null && extFlag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            f = new File(storageHelper.getExternalStoragePath(), lotsArray.get(position).getReleaseDate() + "/" + lotsArray.get(position).getCoverURL(true, ((MainActivity) context).getSinChewURL().getBaseDownloadURL()));
        } else {
            f = new File(BaseActivity.mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), lotsArray.get(position).getReleaseDate() + "/" + lotsArray.get(position).getCoverURL(true, ((MainActivity) context).getSinChewURL().getBaseDownloadURL()));
        }

        ImageDownloader imgDownloader = new ImageDownloader(context);

        View viewLoader = convertView.findViewById(R.id.view1);

        imgDownloader.displayImage(iv, String.valueOf(Uri.fromFile(f).toString()), null, viewLoader);

    }
}
