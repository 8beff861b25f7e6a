/*
 * Shows favourite pages in the library delete grid by reusing LibDeleteAdapter's rows. It hides
 * the section label, writes "Page N" into the ePaperSize text, and loads thumbnails through one
 * ImageDownloader.
 */
package com.cyvalor.starepaper.view.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cyvalor.starepaper.downloadModule.ImageDownloader;
import com.cyvalor.starepaper.models.newspaper.FavoriteLots;
import com.cyvalor.starepaper.store.LibDeleteAdapter;
import com.cyvalor.starepaper.ui.activity.BaseActivity;

import java.util.ArrayList;

public class FavoriteDeleteAdapter extends LibDeleteAdapter {
	private ArrayList<FavoriteLots> favArrays;
	private final ImageDownloader imageDownloader;

	public FavoriteDeleteAdapter(Context context, int txtViewResourceId, ArrayList<FavoriteLots> favArrays,
								 GridView storeGridView) {
		// The base class starts with an empty list and a delete callback that hands a row tap to
		// the grid's item click listener. favArrays is then copied into lotsArray item by item.
		super(context, txtViewResourceId, new ArrayList<>(), new OnDeleteItem() {
			public void onItemChanged(int position) { storeGridView.performItemClick(null, position, position); }
		});
		imageDownloader = new ImageDownloader(context);
		for (FavoriteLots lots  : favArrays) {
			this.lotsArray.add(lots);
		}
		this.favArrays = favArrays;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base view carries a ViewHolder as its tag, and the next lines rely on that tag to
		// reach its fields; page 12 is shown as "Page 12".
		View view = super.getView(position, convertView, parent);
		((ViewHolder)view.getTag()).ePaperSection.setVisibility(View.GONE);
		((ViewHolder)view.getTag()).ePaperSize.setText(String.format("Page %s", ((FavoriteLots)this.lotsArray.get(position)).getPage()));
		return view;
	}
	
	@Override
	protected void setThumbnail(ViewHolder viewHolder, int position) {
		// This requires the base class's context c to be a BaseActivity, whose base download URL
		// is used to build the thumbnail URL; any other context throws ClassCastException.
		String imageURL = this.lotsArray.get(position).getThumbnailURL(false, ((BaseActivity)c).getSinChewURL().getBaseDownloadURL());
		imageDownloader.displayImage(viewHolder.ePaperImage, imageURL, null);
	}
}
