/*
 * Shows the saved favorites from the local favorites table in a multi-select grid and deletes the
 * chosen ones after the user confirms. Each tap toggles a position in the adapter's selection and
 * toggles the matching FavoriteLots in deleteList, and deletion works only from deleteList.
 * Offline, rows are removed from both local favorite tables and a pending removal is recorded for
 * favorites that were in the main table. Online, one delete-favourite API call carries all
 * selected IDs and pages, and the local rows are removed only after a 200 response whose body
 * reports success. Success leaves through the back button's handler with RESULT_OK.
 */
package com.cyvalor.starepaper.ui.activity.favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.database.FavoriteDB;
import com.cyvalor.starepaper.database.OfflineFavoriteDB;
import com.cyvalor.starepaper.database.OfflineRemoveFavoriteDB;
import com.cyvalor.starepaper.models.LoginUser;
import com.cyvalor.starepaper.models.favorites.FavoriteResponse;
import com.cyvalor.starepaper.models.newspaper.FavoriteLots;
import com.cyvalor.starepaper.store.GridViewListActivity;
import com.cyvalor.starepaper.utils.AppUtils;
import com.cyvalor.starepaper.utils.DialogUtilities;
import com.cyvalor.starepaper.utils.URLHelp;
import com.cyvalor.starepaper.view.adapters.FavoriteDeleteAdapter;
import com.cyvalor.starepaper.view.network.ApiClient;
import com.cyvalor.starepaper.view.network.ApiServices;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists saved favorites in a multi-select grid. Delete removes them only from the local tables
 * when offline, or through the delete-favourite API and then from the local tables when online.
 * The caller learns the outcome through the result code.
 */
public class FavoriteDeleteActivity extends GridViewListActivity {
    private FavoriteDB db;
    /**
     * Result code returned on close; it stays 0 (RESULT_CANCELED) unless a deletion succeeds.
     */
    private int activityResult = 0;
    private GridView mainGridView;
    private FavoriteDeleteAdapter adapter;
    /**
     * Favorites currently selected for deletion, in tap order; it is replaced with an empty list
     * each time the grid is built.
     */
    private ArrayList<FavoriteLots> deleteList = new ArrayList<FavoriteLots>();
    private final String REQUEST_DELETE_FAV_STATE_KEY = "state";
    private final String REQUEST_DELETE_FAV_STATE_SUCCESS = "success";
    private final String REQUEST_DELETE_FAV_MESSAGE = "message";

    public FavoriteDeleteActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // This will inflate required layout data for this Activity.
        initLayoutView(this);

        // Shows the delete button and hides its spinner.
        findViewById(R.id.delete_book).setVisibility(View.VISIBLE);
        findViewById(R.id.delete_book_spinner).setVisibility(View.GONE);

        // Custom onClick events e.g back button, delete button
        initActionBarClickEvent(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both success dialogs close the screen by clicking backImg, so the
                // setResult/finish pair here is the single exit path that reports activityResult.
                switch (view.getId()) {
                    case R.id.backImg:
                        setResult(activityResult);
                        finish();
                        break;
                    case R.id.delete_book:

                        // With nothing selected, Delete does nothing and no dialog appears.
                        if (deleteList.size() == 0)
                            break;
                        confirmDeletion();
                        break;
                }
            }
        });

        mainGridView = getMainGridView();
        // Multiple choice lets several grid items be checked at once; the selection itself is
        // tracked in the adapter and deleteList.
        mainGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);

        // Builds the grid and sets db, which the online success path later uses to delete rows.
        loadFavorites();
    }

    @Override
    public void initLayoutView(Activity activity) {
        super.initLayoutView(activity);
    }

    /**
     * Asks for confirmation first; Cancel closes the dialog with no other action, and OK runs
     * deleteSelection.
     */
    private void confirmDeletion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_delete_title);
        builder.setMessage(R.string.dialog_delete_message);
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialog, int which) {
                        deleteSelection();
                    }
                });
        builder.show();
    }

    /**
     * Builds comma-separated ID and page lists that match by index, then deletes offline or
     * through the API depending on connectivity.
     */
    private void deleteSelection() {
        if (deleteList.size() < 1)
            return;
        StringBuilder favIDs = new StringBuilder();
        StringBuilder page = new StringBuilder();
        LoginUser loginuser = new LoginUser(this);

        for (FavoriteLots lots : deleteList) {
            // Every entry gets a leading comma; for IDs 12 and 40 this yields ",12,40", and the
            // first character is removed later.
            favIDs.append("," + lots.getID());
            page.append("," + lots.getPage());

            // Update the offline favourite removal lists
            if (!isNetworkAvailable()) {
                OfflineFavoriteDB offlineFavoriteDB = new OfflineFavoriteDB(this);
                OfflineRemoveFavoriteDB offlineRemoveFavoriteDB = new OfflineRemoveFavoriteDB(this);
                FavoriteDB favoriteDB = new FavoriteDB(this);

                // Counts matching rows in both local tables, then closes the cursors before any
                // rows are deleted.
                Cursor offlineFavoriteDBCursor = offlineFavoriteDB.getBook(lots.getID(), lots.getPage());
                Cursor favoriteDBCursor = favoriteDB.getBook(lots.getID(), lots.getPage());
                int offlineFavoriteCount = offlineFavoriteDBCursor.getCount();
                int favoriteCount = favoriteDBCursor.getCount();
                offlineFavoriteDBCursor.close();
                favoriteDBCursor.close();

                // A favorite found in neither table is skipped. One found in the main favorites
                // table also gets a removal record with the user's ID. One found only in the
                // offline table is just deleted.
                if (offlineFavoriteCount == 0 && favoriteCount == 0)
                    continue;
                else if (favoriteCount != 0)
                    offlineRemoveFavoriteDB.updateBook(lots.getID(), lots.getPage(), loginuser.getUserID());
                offlineFavoriteDB.deleteBook(lots.getID(), lots.getPage());
                favoriteDB.deleteBook(lots.getID(), lots.getPage());
            }
        }

        // Connectivity is checked again here; when offline, the local deletions are already done,
        // so only a notice that the change was not synced to the server is shown.
        if (!isNetworkAvailable()){
            new AlertDialog.Builder(this)
                    .setMessage("成功删除收藏！但未同步至伺服器。")
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // activityResult must be set before the click, because the backImg
                            // handler reads it when it calls setResult.
                            activityResult = RESULT_OK;
                            findViewById(R.id.backImg).performClick();
                        }
                    }).show();

            return;
        }

        // Removes the leading commas, e.g. ",12,40" becomes "12,40". In the online path deleteList
        // is non-empty here, so both builders start with a comma.
        favIDs.deleteCharAt(0);
        page.deleteCharAt(0);


        URLHelp urlHelp = new URLHelp(this);
        String apiUrl = urlHelp.getAPIURL();
        String urlItem = String.format(apiUrl + getString(R.string.url_del_favorite), favIDs.toString(), loginuser.getUserID(), page.toString());


        // API - Delete Fav
        ApiServices apiServices = ApiClient.INSTANCE
                .dashboardInfo()
                .create(ApiServices.class);


        // Sends the joined IDs, the user ID and the joined pages, along with device type,
        // platform, store type, store version and device name.
        Call<FavoriteResponse> call = apiServices.deleteFavourite(favIDs.toString(), loginuser.getUserID(), page.toString(),
                AppUtils.INSTANCE.getDeviceType(this), "Android", AppUtils.INSTANCE.getSTORE_TYPE(), AppUtils.INSTANCE.getSTORE_VERSION(),
                AppUtils.INSTANCE.getDeviceName());


        call.enqueue(new Callback<FavoriteResponse>() {

            @Override
            public void onResponse(Call<FavoriteResponse> call, Response<FavoriteResponse> response) {
                // Only HTTP 200 is treated as a reply; any other code shows an error dialog
                // containing the body text, or the headers when there is no body.
                if (response.code() == 200) {
                    // Passes the response headers to AppUtils.setAuthHeader before the body is
                    // read.
                    AppUtils.INSTANCE.setAuthHeader(response.headers(), FavoriteDeleteActivity.this);
                    FavoriteResponse data = response.body();
                    // Local rows are deleted only after the server confirms success, so a failed
                    // call leaves both tables unchanged.
                    if (data.isResponseOk()) {
                        OfflineFavoriteDB offlineFavoriteDB = new OfflineFavoriteDB(FavoriteDeleteActivity.this);
                        for (FavoriteLots lots : deleteList) {
                            db.deleteBook(lots.getID(), lots.getPage());
                            offlineFavoriteDB.deleteBook(lots.getID(), lots.getPage());
                        }
                        DialogUtilities.showSingleButtonDialog(FavoriteDeleteActivity.this, data.getState(), data.getMessage(), new DialogUtilities.SingleButtonCallback() {
                            @Override
                            public void onYesClicked() {
                                activityResult = RESULT_OK;
                                findViewById(R.id.backImg).performClick();
                            }
                        });
                    }


                } else {
                    DialogUtilities.showSingleButtonDialog(FavoriteDeleteActivity.this, getString(R.string.string_error_api_dialog_header),
                            response.body() != null ? response.body().toString() : response.headers().toString());
                }
            }

            @Override
            public void onFailure(Call<FavoriteResponse> call, Throwable t) {
                // A network failure shows a message and keeps the screen open with the selection
                // unchanged.
                new AlertDialog.Builder(FavoriteDeleteActivity.this).setMessage("There was a problem deleting the selected favorites.")
                        .setPositiveButton(R.string.dialog_ok, null)
                        .show();
            }
        });

    }

    // Loading all saved favorites
    private void loadFavorites() {
        // Opens the favorites table that this screen lists and later deletes from.
        db = new FavoriteDB(this);
        ArrayList<FavoriteLots> lots = new ArrayList<FavoriteLots>();
        Cursor c;
        if (db == null)
            return;

        c = db.getAllBook();

        // The grid is built only when the cursor has columns; a result with columns but no rows
        // still builds an empty grid.
        if (c != null && c.getColumnCount() > 0) {
            while (c.moveToNext()) {
                // Builds each item from the cursor's current row.
                FavoriteLots lot = new FavoriteLots(c);
                lots.add(lot);
            }
            initListView(lots);
        }
        if (c != null)
            c.close();
    }

    private void initListView(ArrayList<FavoriteLots> lots) {
        // Initialize the list of favorites selected for deletion
        deleteList = new ArrayList<FavoriteLots>();

        // The adapter receives the grid so it can reflect the selected positions it holds.
        adapter = new FavoriteDeleteAdapter(this, R.layout.lib_delete_row, lots, mainGridView);
        mainGridView.setAdapter(adapter);
        mainGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {
                try {
                    // mark the list
                    if (adapter.getSelecedItem().contains(position))
                        adapter.getSelecedItem().remove(position);
                    else
                        adapter.getSelecedItem().add(position);
                    adapter.notifyDataSetChanged();
                    FavoriteLots lots = (FavoriteLots) adapter.getItem(position);
                    // Toggles the same item in deleteList; contains and remove rely on
                    // FavoriteLots equality.
                    if (!deleteList.contains(lots))
                        deleteList.add(lots);
                    else
                        deleteList.remove(lots);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
