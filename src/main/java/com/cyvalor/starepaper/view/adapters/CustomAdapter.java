/*
 * Renders download rows for a list of Lots, showing each row's title and a download state taken
 * from the NewsArrayAdapter helpers isBookDownloading and isBookDownloaded. getView builds a fresh
 * row on every call and passes the progress text and icon to two helpers, which choose visibility
 * and image by position.
 */
package com.cyvalor.starepaper.view.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.store.NewsArrayAdapter;

import java.util.ArrayList;

 public class CustomAdapter extends NewsArrayAdapter {

	public CustomAdapter(FragmentActivity c, ArrayList<Lots> result) {
		super(c, result);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		
		
        View row;
        // convertView is not reused, so every call inflates a new row.
        row = View.inflate(context, R.layout.download_list, null);
        
        holder.tv = (TextView) row.findViewById(R.id.textView1);
        holder.progress=(TextView)row.findViewById(R.id.download_progress_textView);
        holder.img = (ImageView) row.findViewById(R.id.download_image);
        setProgressShowOrNot(holder.progress, position);
        setImageView(holder.img,position);
        holder.tv.setText(result.get(position).getTitle());
        
        return row;
	}

	/**
	 * The progress text is shown only while isBookDownloading reports this position as
	 * downloading, and it is removed from the layout otherwise.
	 */
	private void setProgressShowOrNot(TextView textView, int position) {
		boolean isDownloaded = isBookDownloading(position);
		if(isDownloaded)
			textView.setVisibility(View.VISIBLE);
		else
			textView.setVisibility(View.GONE);
	}

	/**
	 * The cancel icon is shown while downloading and the arrow once downloaded; otherwise the
	 * layout's own image stays.
	 */
	private void setImageView(ImageView img, int position) {
		boolean isDownloading = isBookDownloading(position);
		if(isDownloading)
			img.setImageResource(R.drawable.cancel_icon);
		else if(isBookDownloaded(position))
			img.setImageResource(R.drawable.dashboard_right_arrow);
		
	}
	
	public class Holder {
		TextView tv;
		TextView progress;
		ImageView img;
	}

}
