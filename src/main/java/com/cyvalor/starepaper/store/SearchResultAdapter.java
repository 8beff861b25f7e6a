/*
 * Lists full-text search hits, one row per result, reading every count, item and row from a
 * SearchObjectContainer rather than from ArrayAdapter's own list. Each row gets a thumbnail loaded
 * by Glide, the paper date, a "name, Page n" title and the matched content, where every occurrence
 * of the search keyword is drawn bold red. Calling setResultContainer swaps the data source, and
 * the rows change once the list is redrawn.
 */
package com.cyvalor.starepaper.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvalor.starepaper.R;

public class SearchResultAdapter extends ArrayAdapter<SearchResultObject> {
    private SearchObjectContainer resultContainer;
    private String keyword;

    /**
     * The super call passes no objects, so ArrayAdapter's internal list stays empty; that is why
     * getCount and getItem are overridden to read the container instead.
     */
    public SearchResultAdapter(Context context, int resource, SearchObjectContainer container, String keyword)
    {
        super(context,resource);
        this.resultContainer = container;
        this.keyword = keyword;
    }



    /**
     * This does not call notifyDataSetChanged, so the caller must trigger a refresh after swapping
     * the container.
     */
    public void setResultContainer(SearchObjectContainer container)
    {
        this.resultContainer = container;
    }

    @Override
    public int getCount() {
        return resultContainer.getSearchList().size();
    }

    @Override
    public SearchResultObject getItem(int position)
    {
        return resultContainer.getSearchList().get(position);
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call and convertView is not reused, so each row starts
        // from the layout's defaults.
        View v = View.inflate(getContext(), R.layout.search_row, null);
        initImage(v, position);
        initText(v, position);
        return v;
    }


    //set text for newspaper page.
    private void initText(View v, int i)
    {
        SearchResultObject srObject = resultContainer.getSearchList().get(i);

        TextView tvDate = v.findViewById(R.id.search_paper_date);
        TextView tvTitle = v.findViewById(R.id.search_title);
        TextView paperContent = v.findViewById(R.id.search_content);

        tvDate.setText(srObject.getMag_date());
        // For example, name "Daily" and page "5" give the title "Daily, Page 5".
        tvTitle.setText(srObject.getMag_name() + ", Page " + srObject.getPage());

        paperContent.setText(srObject.getContent());

        //change specified text color inside the paper content.
        TextChangeColorTest(paperContent, keyword);
    }



    //Download image online and set into imageview.
    private void initImage(View v, int i)
    {
        Glide.with(getContext())
                .load(resultContainer.getSearchList().get(i).getMag_thumbnail()).placeholder(this.getContext().getResources().getDrawable( R.drawable.ic_starepaper_new))
                .centerInside().into((ImageView) v.findViewById(R.id.search_pdf_image));
    }


    /**
     * Matching is a case-sensitive String.indexOf on the text already in the view, so initText
     * must set the content before calling this.
     */
    private void TextChangeColorTest(TextView tv, String textToHighlight)
    {

        String whole = tv.getText().toString();

        Spannable spannable = new SpannableString(whole);

        int start = whole.indexOf(textToHighlight);

        while (start >= 0)
        {
            int spanStart = start;

            // The end index is exclusive: a keyword "red" found at index 4 spans 4 to 7, which
            // covers characters 4, 5 and 6.
            int spanEnd = start + textToHighlight.length();

            spannable.setSpan(new StyleSpan(Typeface.BOLD), spanStart, spanEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannable.setSpan(new ForegroundColorSpan(Color.RED), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // next search starts one character later, so overlapping matches are highlighted too
            start = whole.indexOf(textToHighlight, start + 1);

        }

        // Setting the Spannable keeps the same characters but replaces the plain text with one
        // that carries the bold and red spans.
        tv.setText(spannable);
    }

}
