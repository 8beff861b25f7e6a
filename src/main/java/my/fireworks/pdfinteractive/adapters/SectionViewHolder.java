/*
 * Holds the views of one article row in the section navigation list. On bind it shows the first
 * paragraph of the item's HTML title as plain text and the page number, and it reports a tap to
 * the OnSectionListener with the item's id.
 */
package my.fireworks.pdfinteractive.adapters;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import my.fireworks.pdfinteractive.R;
import my.fireworks.pdfinteractive.listeners.OnSectionListener;
import my.fireworks.pdfinteractive.model.SectionNavigationItem;

class SectionViewHolder extends RecyclerView.ViewHolder {

    private View item;
    private TextView articleTitle;
    private TextView articlePageNo;
    private OnSectionListener mSectionListener;

    SectionViewHolder(@NonNull View itemView, OnSectionListener mSectionListener) {
        super(itemView);
        this.mSectionListener = mSectionListener;
        item = itemView;
        articleTitle = itemView.findViewById(R.id.tv_article_title);
        articlePageNo = itemView.findViewById(R.id.tv_article_count);
    }

    void bind(final SectionNavigationItem data) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position argument is always 0 here, whatever the row's place in the list.
                mSectionListener.onSectionItemClick(data.getId(), 0);
            }
        });

        // Each closing paragraph tag becomes a backtick before the HTML is parsed, so the plain
        // text keeps a marker where each paragraph ended; for "<p>Intro</p><p>More</p>" only the
        // piece holding "Intro" is kept.
        String str = Html.fromHtml(data.getTitle().replace("</p>", "`")).toString();
        // split drops trailing empty strings, so a title whose text is only markers gives an empty
        // array, and the guard below then shows an empty title.
        String[] arr = str.split("`");
        // A backtick already in the title also splits it.
        articleTitle.setText(arr.length > 0 ? arr[0] : "");

        articlePageNo.setText(data.getPageNo());
    }
}
