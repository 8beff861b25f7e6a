/*
 * Lists breaking-news items, skipping the first entry, and opens MyShelf with every item's link
 * when a row is tapped. Each row is inflated fresh and filled with an HTML-rendered title and
 * description, and its image comes from one ImageDownloader shared by the whole adapter.
 */
package com.cyvalor.starepaper.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.downloadModule.ImageDownloader;
import com.cyvalor.starepaper.models.BreakingNewsItem;
import com.cyvalor.starepaper.ui.activity.MyShelf;

import java.util.ArrayList;

public class CustomListAdapterBreakingNews extends BaseAdapter {

	ArrayList<BreakingNewsItem> data;
	Context context;
	LayoutInflater inflater;
	ImageDownloader imageDownloader;
	
	public CustomListAdapterBreakingNews(Context context,
			ArrayList<BreakingNewsItem> data) {
		super();
		this.context = context;
		this.data = data;
		imageDownloader = new ImageDownloader(context);
	}

	@Override
	public int getCount() {
		// The count is one less than the list size because rows start at the second item, so a
		// list of 5 shows 4 rows.
		return data.size()-1 ;
		

	}

	@Override
	public BreakingNewsItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(R.layout.list_row, parent, false);

		// The first item is not listed, so rows show the item after their position
		BreakingNewsItem object = data.get(position+1);

		TextView txtTitle = (TextView) rowView.findViewById(R.id.breaking_title);
		TextView txtSubtext = (TextView) rowView.findViewById(R.id.breakingsubtext);	
		ImageView img = (ImageView) rowView.findViewById(R.id.breakinglistimage);			
		
		txtTitle.setText(Html.fromHtml(object.getTitle()));
		txtSubtext.setText(Html.fromHtml(object.getDescription()));
		imageDownloader.displayImage(img, object.getImageURL(), null);
		
		// A URL of "none" means there is no picture: the image is removed from the layout and the
		// text block's padding becomes 5 pixels on the right only.
		if(object.getImageURL().equals("none"))
		{
			img.setVisibility(View.GONE);
			LinearLayout layout = (LinearLayout)rowView.findViewById(R.id.title_and_desc_layout);
			layout.setPadding(0, 0, 5, 0);
		}
		else{
			img.setVisibility(View.VISIBLE);
		}
		rowView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<String> linkarray=new ArrayList<String>();
				// Links are gathered from the whole list, including the first item that has no
				// row, so indices in linkarray match indices in data.
				for(int i=0;i<data.size();i++)
				{
					linkarray.add(data.get(i).getLink());
				}
				BreakingNewsItem object = data.get(position+1);
				String link = object.getLink();
				Intent i = new Intent(context, MyShelf.class);
				i.putExtra("linkarray",linkarray);
				i.putExtra("link", link);
				// One is added to go from row index to data index: row 0 sends the link of data[1]
				// with position 1, which is linkarray[1].
				i.putExtra("position", position+1);
				
				context.startActivity(i);
			}
		});
		return rowView;
	}

}
