/*
 * Supplies spinner views from parallel arrays of labels and drawable ids. The closed spinner
 * always shows a fixed menu icon, while each dropdown row is inflated with the label and image at
 * the same position. Label color depends on the text, and any label containing "Sort By" is
 * replaced by the value saved under the "sortKEY" preference.
 */
package com.cyvalor.starepaper.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.starepaper.R;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {
    private Context ctx;

    private String[] contentArray;

    private int[] imageArray;


    /**
     * imageArray must be at least as long as objects, because getCustomView indexes both arrays by
     * the same position.
     */
    public CustomSpinnerAdapter(Context context, String[] objects, int[] imageArray) {
        super(context, R.layout.epaper_custom_spinner, R.id.spinner_text, objects);

        this.ctx = context;

        this.contentArray = objects;

        this.imageArray = imageArray;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds a new ImageView on every call and ignores position and convertView, so the closed
        // spinner shows only the icon and never the selected label.
        ImageView rowView = new ImageView(ctx);

        rowView.setBackgroundResource(R.drawable.ic_menu_3);

        return rowView;
    }

    /**
     * Inflates a new row on every call instead of reusing convertView.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.epaper_custom_spinner, parent, false);

        TextView textView = rowView.findViewById(R.id.spinner_text);
        textView.setText(contentArray[position]);

        ImageView imageView = rowView.findViewById(R.id.spinner_image);
        imageView.setImageResource(imageArray[position]);

        textView.setTextColor(Color.BLACK);
        // Only an exact match turns red; every other label stays black, including one that merely
        // contains this text.
        if(textView.getText().toString().equals("Delete Publication")){
            textView.setTextColor(Color.RED);
        }

        if(textView.getText().toString().contains("Sort By")) {
           // The stored value replaces the whole label; when nothing is saved, the default "Sort
           // By：date" is shown.
           SharedPreferences mbp = getContext().getSharedPreferences("sortKEY", Context.MODE_PRIVATE);

           String sortBy = mbp.getString("sortKEY","Sort By：date");
           textView.setText(sortBy);

        }
        return rowView;
    }

}
