/*
 * Drawer list adapter that puts a fixed header row above one row per title, each shown with the
 * icon at the same index. Positions after the header are shifted down by one to index the arrays.
 */
package com.cyvalor.starepaper.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.starepaper.R;

public class DrawerAdapter extends ArrayAdapter<String>{

	Context context;
	private String drawerTitle[];
	private int drawerLayout;
	int[] icon;
	
	public DrawerAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
	}

	/**
	 * The title array is also passed to ArrayAdapter, whose count is the number of titles before
	 * the header row is added.
	 */
	public DrawerAdapter(Context context, int drawerLayout, String[] drawerTitle, int[] icon) {
		super(context, drawerLayout, R.id.main_activity_drawer_title, drawerTitle);
		this.context = context;
		this.icon = icon;
		this.drawerLayout = drawerLayout;
		this.drawerTitle = drawerTitle;
	}

	// One extra row for the header
	@Override
	public int getCount() {
		return super.getCount()+1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			return LayoutInflater.from(context).inflate(R.layout.main_activity_drawer_header, null);
		}
		View view = LayoutInflater.from(context).inflate(drawerLayout, null);
		
		TextView txt = (TextView) view.findViewById(R.id.main_activity_drawer_title);
		// Row 3 shows drawerTitle[2] and icon[2], because row 0 is the header.
		txt.setText(drawerTitle[position-1]);
		
		ImageView iv = (ImageView) view.findViewById(R.id.main_activity_drawer_image);
		iv.setImageResource(icon[position-1]);

		return view;
	}

}
