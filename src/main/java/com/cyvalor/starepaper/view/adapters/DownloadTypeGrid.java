/*
 * Grid adapter that pairs each label in downloadType with the icon resource at the same index in
 * dlTypeIcons. The count comes from the label array, so the icon array must be at least as long.
 * getView fills a cell from both arrays at its position.
 */
package com.cyvalor.starepaper.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.starepaper.R;

public class DownloadTypeGrid extends BaseAdapter {

	private Context mContext;
	private final String[] downloadType;
	private final int[] dlTypeIcons;

	/**
	 * Both arrays are kept by reference, so later changes to them show up on the next getView.
	 */
	public DownloadTypeGrid(Context mContext,String[] downloadType,int[] dlTypeIcons) {
		this.mContext = mContext;
		this.dlTypeIcons = dlTypeIcons;
		this.downloadType=downloadType;
	}

	@Override
	public int getCount() {
		return downloadType.length;
	}

	/**
	 * No item objects or real ids are exposed, so callers work from the position alone.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View gridOptions;

		// A cell is inflated only when no convertView is given. Text and icon are set for the
		// current position on both new and recycled cells.
		if (convertView == null) {

			gridOptions = new View(mContext);
			gridOptions = inflater.inflate(R.layout.download_type_grid, null);
			TextView textView = (TextView) gridOptions 
					.findViewById(R.id.download_type_text);
			ImageView imageView = (ImageView) gridOptions .findViewById(R.id.dlType_icon);

			textView.setText(downloadType[position]);
			imageView.setImageResource(dlTypeIcons[position]);

		} else {
			gridOptions = (View) convertView;
			((TextView) gridOptions.findViewById(R.id.download_type_text)).setText(downloadType[position]);
			((ImageView) gridOptions.findViewById(R.id.dlType_icon)).setImageResource(dlTypeIcons[position]);
		}

		return gridOptions ;
	}

}
