/*
 * Grid adapter for favourite pages. Each cell shows a thumbnail, the title with its page number
 * and release date, and a button whose state follows the download and offline status. Cells read
 * from both the base class's result list and the lotsArrayList kept here, which the constructor
 * also passes to NewsArrayAdapter.
 */
package com.cyvalor.starepaper.view.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.downloadModule.ImageDownloader;
import com.cyvalor.starepaper.models.newspaper.FavoriteLots;
import com.cyvalor.starepaper.store.NewsArrayAdapter;
import com.cyvalor.starepaper.utils.URLHelp;

import java.util.ArrayList;

public class FavoriteAdapter extends NewsArrayAdapter {
	ArrayList<FavoriteLots> lotsArrayList;
	
	public FavoriteAdapter(FragmentActivity c, ArrayList<FavoriteLots> lotsArrayList) {
		super(c, lotsArrayList);
		this.lotsArrayList = lotsArrayList;
	}

	@Override
	public FavoriteLots getItem(int position) {
		return lotsArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View gridOptions;
		gridOptions = View.inflate(context, R.layout.store_gridview_cellview, null);

		ImageView img = (ImageView) gridOptions .findViewById(R.id.store_book_image);
		// A new ImageDownloader and URLHelp are created for each cell, and the thumbnail URL is
		// built from URLHelp's base download URL.
		ImageDownloader imageDownloader = new ImageDownloader(context);
		URLHelp urlHelp = new URLHelp(context);
		imageDownloader.displayImage(img, result.get(position).getThumbnailURL(false, urlHelp.getBaseDownloadURL()), null);
		
		setTitle(gridOptions,position);
		setButton(gridOptions,position);
		
		return gridOptions;
	}

	private void setTitle(View parentView,int position) {
		TextView bookTitle=(TextView)parentView.findViewById(R.id.store_book_title); 
		// A title T with page 3 gives "T Page 3", followed by the release date on the next line.
		bookTitle.setText(result.get(position).getTitle() + " " + String.format("Page %s", getItem(position).getPage()) + "\n" + result.get(position).getReleaseDate());
	}

	public void setButton(View parentView,int position) {
		ImageView downloadButton=(ImageView)parentView.findViewById(R.id.store_download);
		View previewButton=parentView.findViewById(R.id.store_preview);
		previewButton.setVisibility(View.GONE);
		// The cancel button starts hidden and is shown again only while the item is downloading or
		// when it is offline.
		parentView.findViewById(R.id.store_cancel).setVisibility(View.GONE);

		if(isBookDownloading(position)){

			parentView.findViewById(R.id.store_book_dowloading).setVisibility(View.VISIBLE);
			parentView.findViewById(R.id.store_book_dowloading_text).setVisibility(View.VISIBLE);
			parentView.findViewById(R.id.store_cancel).setVisibility(View.VISIBLE);

		}
		else{
			// When the item is not downloading, the button shows ic_read if the user may view the
			// item and ic_download_read otherwise.
			if(isUserHavePermissionToView(position)){
				downloadButton.setImageResource(R.drawable.ic_read);
			}
			else{
				downloadButton.setImageResource(R.drawable.ic_download_read);
			}
		}
		
		// Offline items reuse the cancel button as a "Not Synchronized" label, and it is shown
		// even in the downloading state.
		if (getItem(position).getIsOffline()) {
			parentView.findViewById(R.id.store_cancel).setVisibility(View.VISIBLE);
			
			Button button = (Button) parentView.findViewById(R.id.store_cancel);
			button.setText("Not Synchronized");
		}
	}
}
