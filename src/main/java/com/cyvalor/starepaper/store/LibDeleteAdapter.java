/*
 * Builds the rows of the delete-selection grid from a list of Lots; each row shows title, date,
 * section, size, cover thumbnail and a checkbox. Tapping a row flips its checkbox and reports the
 * position through OnDeleteItem. The checkbox listener writes the checked state back into the Lots
 * item, so the state survives when the row is rebuilt. The cover is read from the external path
 * set in ExternalStorageHelper or from the app's own downloads directory, and the adapter's
 * context must be a LibDeleteListActivity to resolve the cover name.
 */
package com.cyvalor.starepaper.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.downloadModule.ExternalStorageHelper;
import com.cyvalor.starepaper.models.newspaper.Lots;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class LibDeleteAdapter extends ArrayAdapter<Lots> {

    public class ViewHolder {
        public ImageView ePaperImage;

        public TextView ePaperTitle;

        public TextView ePaperDate;

        public TextView ePaperSection;

        public TextView ePaperSize;

        public CheckBox ePaperCheckbox;

        protected ViewHolder() {
        }

    }

    protected ArrayList<Lots> lotsArray;

    protected Context c;
    /**
     * Positions that start out checked; nothing in this class adds to the set, so only callers of
     * getSelecedItem can fill it.
     */
    private HashSet<Integer> selecedItem;
    private OnDeleteItem onDeleteItem;

    public LibDeleteAdapter(Context context, int textViewResourceId, ArrayList<Lots> lots, OnDeleteItem delete) {
        super(context, textViewResourceId, lots);
        lotsArray = lots;
        c = context;
        selecedItem = new HashSet<Integer>();
        onDeleteItem = delete;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Inflates a fresh row on every call and ignores the recycled view, so each row gets its
        // own holder and its own listeners.
        View view = inflater.inflate(R.layout.lib_delete_row, null);
        final ViewHolder holder = new LibDeleteAdapter.ViewHolder();

        holder.ePaperImage = (ImageView) view.findViewById(R.id.ePaper_image);
        holder.ePaperTitle = (TextView) view.findViewById(R.id.ePaper_title);
        holder.ePaperDate = (TextView) view.findViewById(R.id.ePaper_date);
        holder.ePaperSection = (TextView) view.findViewById(R.id.ePaper_edittion);
        holder.ePaperSize = (TextView) view.findViewById(R.id.ePaper_size);
        holder.ePaperCheckbox = (CheckBox) view.findViewById(R.id.ePaper_checkbox);

        // The listener reads the position tag that is set further down; the setChecked calls near
        // the end of getView run after setTag, so the tag already exists when they trigger this
        // listener.
        holder.ePaperCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int getPosition = (Integer) buttonView.getTag();  // Here we get the position that we have set for the checkbox using setTag.
                lotsArray.get(getPosition).setChecked(buttonView.isChecked()); // Set the value of checkbox to maintain its state.
            }
        });

        view.setTag(holder);

        final CheckBox ck = (CheckBox) view.findViewById(R.id.ePaper_checkbox);

        holder.ePaperTitle.setText(lotsArray.get(position).getTitle());
        holder.ePaperDate.setText(lotsArray.get(position).getReleaseDate());
        holder.ePaperSection.setText(lotsArray.get(position).getSectionName());

        // Guest lots show the preview file's size and add a "(Preview)" suffix to the section;
        // other lots show the full file's size. Sizes are strings parsed with Long.valueOf, so a
        // non-numeric value throws NumberFormatException.
        if (lotsArray.get(position).getUserIDForThisLot().equals("GUEST")) {
            holder.ePaperSize.setText(lotsArray.get(position).humanReadableByteCount(Long.valueOf(lotsArray.get(position).getPreviewFileSize()), true));
            holder.ePaperSection.setText(lotsArray.get(position).getSectionName() + " (Preview)");
        } else {
            holder.ePaperSize.setText(lotsArray.get(position).humanReadableByteCount(Long.valueOf(lotsArray.get(position).getTotalFileSize()), true));
        }

        setThumbnail(holder, position);

        holder.ePaperCheckbox.setTag(position);

        // The state stored in the Lots item is applied after the preset set, so a non-null
        // getChecked overrides membership in selecedItem.
        if (selecedItem.contains(position)) {
            holder.ePaperCheckbox.setChecked(true);
        }

        if (lotsArray.get(position).getChecked() != null) {
            holder.ePaperCheckbox.setChecked(lotsArray.get(position).getChecked());
        }

        // Only a tap on the row reaches onItemChanged. The checkbox toggle made here also fires
        // the checkbox listener, so the Lots item and the owner's list change together.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ck.isChecked()) {
                    ck.setChecked(false);
                } else {
                    ck.setChecked(true);
                }
                onDeleteItem.onItemChanged(position);
            }
        });

        return view;
    }

    public HashSet<Integer> getSelecedItem() {
        return selecedItem;
    }

    /**
     * The cover path is "<releaseDate>/<cover name>". It is resolved against the external storage
     * path when the flag equals USE_EXTERNAL_STORAGE_TRUE, and against the app's downloads
     * directory otherwise. For example, release date D and cover file C give D/C under the chosen
     * root.
     */
    protected void setThumbnail(ViewHolder vHolder, int position) {
        File f = c.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Casts getContext() to LibDeleteListActivity to get the base download URL needed by
        // getCoverURL; any other context type throws ClassCastException.
        String path = String.format("%s/%s", lotsArray.get(position).getReleaseDate(), lotsArray.get(position).getCoverURL(true, ((LibDeleteListActivity) getContext()).getSinChewURL().getBaseDownloadURL()));

        // -- check for the external storage path --//
        ExternalStorageHelper helperStorage = ExternalStorageHelper.init(c);
        String extFlag = helperStorage.getUseExternalStorageFlag();
        String extPath = helperStorage.getExternalStoragePath();

        if (extFlag != null && extFlag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            f = new File(extPath, path);
        } else {
            f = new File(f, path);
        }

        BitmapFactory.decodeFile(f.getAbsolutePath());

        // Glide loads the file asynchronously into the row's image view.
        Glide.with(getContext())
                .load(f.getAbsolutePath())
                .into(vHolder.ePaperImage);

        // The listener removes itself on the first pre-draw, so it runs once per image view, and
        // it returns true so the draw goes ahead.
        vHolder.ePaperImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                vHolder.ePaperImage.getViewTreeObserver().removeOnPreDrawListener(this);
                int finalHeight = vHolder.ePaperImage.getMeasuredHeight();
                int finalWidth = vHolder.ePaperImage.getMeasuredWidth();

                return true;
            }
        });

    }


    @Override
    public int getItemViewType(int position) {
        return position;
    }



    /**
     * Callback to the owner, which receives the position of each row tap and uses it to add that
     * item to, or remove it from, its delete list.
     */
    public interface OnDeleteItem {
        void onItemChanged(int index);
    }
}
