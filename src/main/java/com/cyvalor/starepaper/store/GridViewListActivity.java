/*
 * Base screen for grid lists. onCreate sets the shared layout and caches its GridView. Subclasses
 * then call initLayoutView to hide controls that do not apply to them, and initActionBarClickEvent
 * to hook up the back and delete buttons. Both must run after super.onCreate, because the views
 * they look up come from the layout set there.
 */
package com.cyvalor.starepaper.store;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.ui.activity.BaseActivity;

public abstract class GridViewListActivity extends BaseActivity {

    private GridView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lib_delete_layout);

        // initSetting calls setContentView again before looking up the grid, so lv and every later
        // findViewById refer to views from that second inflation.
        initSetting();
    }

    public void initLayoutView(Activity activity) {
        // Search screens hide the delete spinner and delete button; every other screen hides the
        // search box, the search button and the date selector.
        if (activity instanceof SearchActivity) {
            findViewById(R.id.delete_book_spinner).setVisibility(View.GONE);
            findViewById(R.id.delete_book).setVisibility(View.GONE);
        } else {
            findViewById(R.id.cl_search_view).setVisibility(View.GONE);
            findViewById(R.id.search_newspaper).setVisibility(View.GONE);
            findViewById(R.id.cl_date_selector).setVisibility(View.GONE);
        }
    }

    /**
     * Both views share one listener, which has to tell them apart by view id.
     */
    public void initActionBarClickEvent(View.OnClickListener listener) {
        findViewById(R.id.backImg).setOnClickListener(listener);
        ((Button)findViewById(R.id.delete_book)).setOnClickListener(listener);
    }

    public GridView getMainGridView() {
        return lv;
    }

    private void initSetting() {
        setContentView(R.layout.lib_delete_layout);
        lv = findViewById(R.id.listView);
    }

}
