/*
 * Shows spinner text items, each paired with an icon from a parallel array of drawable ids read at
 * the same position. The closed spinner draws its selected item with black text, a trailing arrow
 * and a white-tinted icon, while dropdown rows get only their icon.
 */
package com.cyvalor.starepaper.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvalor.starepaper.R;

public class SpinnerAdapter extends ArrayAdapter<String>
{
    /*Instance variables*/
    Context ctx;
    int[] icon;
    /*End Instance variables*/


    /*Constructors*/
    public SpinnerAdapter(@NonNull Context context, int spinnerItemSelectedResId) {
        super(context,spinnerItemSelectedResId);
        this.ctx = context;
    }

    public  SpinnerAdapter(@NonNull Context context, int spinnerItemSelectedResId, String[] spinnerItems, int[] icon) {
        // Passing R.id.spinner_item_text makes ArrayAdapter write each string into that TextView;
        // icon needs at least as many entries as spinnerItems.
        super(context, spinnerItemSelectedResId, R.id.spinner_item_text ,spinnerItems);
        this.ctx = context;

        this.icon = icon;
    }
    /*End Constructors*/


    public int getCount()
    {
        return super.getCount();
    }

    /*View for Spinner Selected*/
    @SuppressLint("SetTextI18n")
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        ((TextView) view.findViewById(R.id.spinner_item_text)).setTextColor(Color.BLACK);


        ((TextView) view.findViewById(R.id.spinner_item_text)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_next_small, 0);
        ((ImageView) view.findViewById(R.id.spinner_icon)).setImageResource(icon[position]);
        ((ImageView) view.findViewById(R.id.spinner_icon)).setColorFilter(Color.argb(255,255,255,255));

        return view;
    }
    /*View for Spinner Selected*/


    /*View for Dropdown*/
    public View getDropDownView(int position, View convertView,@NonNull ViewGroup parent) {
        // This uses super.getView rather than super.getDropDownView, so dropdown rows come from
        // the constructor's resource without the black text, arrow or tint set in getView.
        View view = super.getView(position, convertView, parent);

        ((ImageView) view.findViewById(R.id.spinner_icon)).setImageResource(icon[position]);

        return view;

    }
    /*View for Dropdown*/
}
