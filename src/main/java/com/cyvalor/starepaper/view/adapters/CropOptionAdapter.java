/*
 * Rows for the crop-app chooser. The options list is handed to ArrayAdapter for the count and kept
 * here for getView, which reuses a recycled row when the list offers one and fills its icon and
 * name from the option at that position.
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
import com.cyvalor.starepaper.utils.CropOption;

import java.util.ArrayList;

/**
 * Rows of the crop-app chooser: each crop app's icon and name.
 */
public class CropOptionAdapter extends ArrayAdapter<CropOption> {

    /**
     * This is the same list given to super, so positions here match ArrayAdapter's count.
     */
    private final ArrayList<CropOption> mOptions;
    private final LayoutInflater mInflater;

    public CropOptionAdapter(Context context, ArrayList<CropOption> options) {
        super(context, R.layout.crop_option_row, options);
        mOptions = options;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row. Passing parent with attach false keeps the
        // row layout's own layout parameters.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.crop_option_row, parent, false);
        }

        CropOption item = mOptions.get(position);
        ((ImageView) convertView.findViewById(R.id.crop_option_icon)).setImageDrawable(item.icon);
        ((TextView) convertView.findViewById(R.id.crop_option_name)).setText(item.title);
        return convertView;
    }
}
