/*
 * Holds the views of one section heading row in the navigation list. On each bind it fills the
 * title and article count from a SectionNavigationItem and sends a tap on the whole row to the
 * OnSectionListener given to the constructor.
 */
package my.fireworks.pdfinteractive.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import my.fireworks.pdfinteractive.R;
import my.fireworks.pdfinteractive.listeners.OnSectionListener;
import my.fireworks.pdfinteractive.model.SectionNavigationItem;

class SectionHeaderViewHolder extends RecyclerView.ViewHolder {

    private View item;
    private TextView sectionTitle;
    private TextView sectionCount;
    private OnSectionListener mSectionListener;

    SectionHeaderViewHolder(@NonNull View itemView, OnSectionListener mSectionListener) {
        super(itemView);
        this.mSectionListener = mSectionListener;
        item = itemView;
        sectionTitle = itemView.findViewById(R.id.tv_section_title);
        sectionCount = itemView.findViewById(R.id.tv_section_count);

    }

    /**
     * The click listener is replaced on every bind, so a recycled holder always reports the item
     * it was last bound to, not the one it was created for.
     */
    void bind(final SectionNavigationItem data) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSectionListener.onSectionHeaderClick(data.getId(), data.getTitle(), data.getSectionIndex(), false);
            }
        });

        sectionTitle.setText(data.getTitle());
        // getSectionCount returns a String, so setText shows the number as text rather than
        // treating it as a resource id.
        sectionCount.setText(data.getSectionCount());
    }
}
