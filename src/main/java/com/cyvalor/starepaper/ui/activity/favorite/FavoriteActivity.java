/*
 * Shows the user's favourite pages as a grid and hands the chosen one back to the screen that
 * started it. onCreate wires the back and delete buttons and the grid, then calls loadFavorites,
 * which fills favoriteList from both favourite databases and builds a new adapter over that same
 * list. Because the grid's click listener indexes favoriteList by position, the list and the
 * adapter are always replaced together. onActivityResult calls loadFavorites again after a
 * successful delete, and returnFavorite packs the choice into the result.
 */
package com.cyvalor.starepaper.ui.activity.favorite;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.database.DownloadedBookDB;
import com.cyvalor.starepaper.database.FavoriteDB;
import com.cyvalor.starepaper.database.OfflineFavoriteDB;
import com.cyvalor.starepaper.models.newspaper.FavoriteLots;
import com.cyvalor.starepaper.store.GridViewListActivity;
import com.cyvalor.starepaper.ui.fragment.settings.SettingWebViewActivity;
import com.cyvalor.starepaper.view.adapters.FavoriteAdapter;

import java.util.ArrayList;

/**
 * Grid of the favourite pages: the synced ones from FavoriteDB, then those saved offline and not
 * yet synced. Picking one returns RESULT_OK with the paper's "date", "mag_id" and "pageNo", and
 * "action"="read" when the user has the paper downloaded, so the store goes to that date and
 * opens or downloads the paper. Delete opens FavoriteDeleteActivity.
 */
public class FavoriteActivity extends GridViewListActivity {

    /**
     * Marks results from FavoriteDeleteActivity, so onActivityResult reloads only for that screen.
     */
    private static final int FAVORITE_DELETE_REQUEST_CODE = 1401;

    private GridView mainGridView;
    /**
     * Replaced on each loadFavorites call; its order is the grid's order, so grid positions index
     * straight into it.
     */
    private ArrayList<FavoriteLots> favoriteList;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        initLayoutView(this);

        findViewById(R.id.delete_book).setVisibility(View.VISIBLE);
        findViewById(R.id.delete_book_spinner).setVisibility(View.GONE);

        initActionBarClickEvent(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.backImg) {
                    // Cancelling tells the caller not to change its date or open a paper.
                    setResult(RESULT_CANCELED);
                    finish();
                } else if (id == R.id.delete_book) {
                    startActivityForResult(new Intent(FavoriteActivity.this, FavoriteDeleteActivity.class), FAVORITE_DELETE_REQUEST_CODE);
                }
            }
        });

        mainGridView = getMainGridView();
        mainGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to n-1 are the synced favourites and the rest are offline ones,
                // matching the order loadFavorites added them.
                returnFavorite(favoriteList.get(position));
            }
        });

        loadFavorites();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FAVORITE_DELETE_REQUEST_CODE && resultCode == RESULT_OK) {
            // Re-reads both databases; a cancelled delete leaves the grid as it was.
            loadFavorites();
        }
    }

    /**
     * Synced rows come first, then offline rows that have a paper id. For example, 2 synced rows
     * and 3 offline rows, one without an id, give 4 entries: positions 0 and 1 synced, 2 and 3
     * offline.
     */
    private void loadFavorites() {
        favoriteList = new ArrayList<FavoriteLots>();

        FavoriteDB favoriteDB = new FavoriteDB(this);
        Cursor c = favoriteDB.getAllBook();
        // A null cursor counts as no rows, and the database is closed either way.
        if (c != null) {
            while (c.moveToNext()) {
                favoriteList.add(new FavoriteLots(c));
            }
            c.close();
        }
        favoriteDB.close();

        OfflineFavoriteDB offlineFavoriteDB = new OfflineFavoriteDB(this);
        Cursor offline = offlineFavoriteDB.getAllBook();
        if (offline != null) {
            while (offline.moveToNext()) {
                FavoriteLots lot = new FavoriteLots(offline);
                // A page saved while its paper was no longer downloaded has no paper id to open.
                if (lot.getID() == null) {
                    continue;
                }
                // Marks this entry as coming from the offline store, unlike the synced ones above.
                lot.setOffline(true);
                favoriteList.add(lot);
            }
            offline.close();
        }
        offlineFavoriteDB.close();

        mainGridView.setAdapter(new FavoriteAdapter(this, favoriteList));

        TextView emptyText = (TextView) findViewById(R.id.tv_no_search_results);
        emptyText.setText(R.string.favorite_empty_text);
        // The empty text appears only when neither source added an entry, including when every
        // offline row lacked an id.
        emptyText.setVisibility(favoriteList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void returnFavorite(FavoriteLots lot) {
        Intent data = new Intent();
        data.putExtra(SettingWebViewActivity.SEARCH_DATE, lot.getReleaseDate());
        data.putExtra(SettingWebViewActivity.SEARCH_MAG_ID_KEY, lot.getID());
        data.putExtra(SettingWebViewActivity.SEARCH_PAGE_NO, lot.getPage());
        // A non-null cursor means the user has this paper downloaded. It is closed at once because
        // only its presence is used.
        Cursor downloaded = DownloadedBookDB.getInstance(this).isUserDownloadBook(lot.getID(), currentUser.getUserID());
        if (downloaded != null) {
            downloaded.close();
            data.putExtra(SettingWebViewActivity.SEARCH_READ_KEY, SettingWebViewActivity.SEARCH_ACTION_READ);
        }
        // Without the read key, the caller gets only the date, paper id and page.
        setResult(RESULT_OK, data);
        finish();
    }
}
