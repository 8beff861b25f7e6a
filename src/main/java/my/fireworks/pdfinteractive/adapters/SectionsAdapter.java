/*
 * Shows a flat list of SectionNavigationItem in a RecyclerView with two row kinds, headings and
 * articles, chosen per position from the item's header flag. getItemViewType picks the kind,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts the
 * holder back by the same kind and binds the item. The adapter keeps the caller's list and
 * listener by reference and hands the listener to every holder it creates.
 */
package my.fireworks.pdfinteractive.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import my.fireworks.pdfinteractive.R;
import my.fireworks.pdfinteractive.listeners.OnSectionListener;
import my.fireworks.pdfinteractive.model.SectionNavigationItem;

public class SectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only TYPE_HEADING is tested below; any other type value is built and bound as an article
     * row.
     */
    private static int TYPE_HEADING = 1;
    private static int TYPE_BODY = 2;

    private Context context;
    private ArrayList<SectionNavigationItem> mData;
    private OnSectionListener mSectionListener;

    public SectionsAdapter(Context context, ArrayList<SectionNavigationItem> mData, OnSectionListener mSectionListener) {
        this.context = context;
        this.mData = mData;
        this.mSectionListener = mSectionListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADING) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_section_heading, parent, false);
            TextView sectionTitle = v.findViewById(R.id.tv_section_title);
            // When the isTablet boolean resource is true, the title is left-aligned; otherwise the
            // gravity set in the layout stays.
            if (v.getResources().getBoolean(R.bool.isTablet)) {
                sectionTitle.setGravity(Gravity.LEFT);
            }
            return new SectionHeaderViewHolder(v, mSectionListener);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.item_section_content, parent, false);
            TextView articleTitle = v.findViewById(R.id.tv_article_title);
            if (v.getResources().getBoolean(R.bool.isTablet)) {
                articleTitle.setGravity(Gravity.LEFT);
            }
            return new SectionViewHolder(v, mSectionListener);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast below is safe only while the item's header flag still matches the one used when
        // this holder was created for the same view type.
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADING) {
            ((SectionHeaderViewHolder) holder).bind(mData.get(position));
        } else {
            ((SectionViewHolder) holder).bind(mData.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // isHeader returns a boxed Boolean that is unboxed here, so an item built with a null
        // header flag throws NullPointerException.
        boolean isHeader = mData.get(position).isHeader();
        if (isHeader) {
            return TYPE_HEADING;
        } else {
            return TYPE_BODY;
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
