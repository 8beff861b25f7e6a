package com.cyvalor.starepaper.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.database.DownloadedBookDB;
import com.cyvalor.starepaper.database.DownloadingDB;
import com.cyvalor.starepaper.database.DownloadingQueryDB;
import com.cyvalor.starepaper.downloadModule.EditionCategorySettingsHelper;
import com.cyvalor.starepaper.models.LoginUser;
import com.cyvalor.starepaper.models.epaper.EpaperListResponse;
import com.cyvalor.starepaper.models.newspaper.EditionObject;
import com.cyvalor.starepaper.models.newspaper.LotCategory;
import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.models.newspaper.SectionCatogory;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.ui.fragment.settings.SettingWebViewActivity;
import com.cyvalor.starepaper.utils.AppUtils;
import com.cyvalor.starepaper.utils.DialogUtilities;
import com.cyvalor.starepaper.view.customviews.ExpandableHeightGridView;
import com.cyvalor.starepaper.view.network.ApiClient;
import com.cyvalor.starepaper.view.network.ApiServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One tab of the store screen. As the store it shows the papers of the date chosen in
 * StoreMainFragmentContainer, all sections or the section picked in the category dialog, and a tap
 * reads, downloads, cancels or buys through ExpandableHeightGridView. As the library (MySubFragment
 * puts isStore=false) it shows the papers already downloaded for this user.
 */
public class StoreFragment extends Fragment implements StoreSortByListener {

    /**
     * The lot tapped last in any store grid; the grid sets it on every tap.
     */
    public static Lots mLotToDelete;

    private static final String IS_STORE_KEY = "isStore";

    /**
     * MainActivity passes results of these request codes on to the store container, which reloads
     * the date on screen.
     */
    private static final int STORE_DELETE_REQUEST_CODE = 1000;
    private static final int STORE_PURCHASE_REQUEST_CODE = 1500;

    /**
     * Sent as "type" when the papers of one section are asked for, like the type=store of the
     * all-sections request.
     */
    private static final String STORE_CATEGORY_TYPE = "store";

    private static final String SORT_PREFERENCE = "sortKEY";
    private static final String SORT_BY_DATE = "Sort By：date";
    private static final String SORT_BY_SECTION = "Sort By：section";

    private static final String REFRESH_EPAPER = "refresh-epaper";
    private static final String UPDATE_STORE = "updateStore";
    private static final String UPDATE_STORE_FINISH_ID = "finishID";

    private boolean isStore = true;
    private View rootView;
    private ExpandableHeightGridView gridView;
    private TextView emptyText;
    private View progress;

    private ArrayList<Lots> lotsArray = new ArrayList<>();
    /**
     * Section picked in the category dialog; null asks for all sections.
     */
    private String categoryId;
    /**
     * Result of the search or favourites screen: the paper with "mag_id" on "date" is tapped once
     * that date's papers are on screen.
     */
    private Intent searchData;
    private String loadedDate;
    private String loadedCategory;
    /**
     * Only the reply to the latest request is shown; replies to earlier dates are dropped.
     */
    private int requestSerial = 0;
    private boolean refreshOnResume = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a bundle, or without the key, this is the store.
        isStore = savedInstanceState == null || savedInstanceState.getBoolean(IS_STORE_KEY, true);

        rootView = inflater.inflate(R.layout.store_fragment, container, false);
        gridView = (ExpandableHeightGridView) rootView.findViewById(R.id.store_gridview);
        emptyText = (TextView) rootView.findViewById(R.id.store_empty_text);
        progress = rootView.findViewById(R.id.store_fragment_progress);

        gridView.setIsStore(isStore);
        gridView.setOnItemClickListener(createGridViewEventCallBack());

        downloadStoreJson(StoreMainFragmentContainer.selectDate, false, searchData);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        gridView = null;
        emptyText = null;
        progress = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered while on screen only, so one spinner action reaches one tab.
        getActivity().registerReceiver(spinnerActionReceiver,
                new IntentFilter(StoreMainFragmentContainer.STORE_SPINNER_BROADCAST_RECEIVER_FILLER));
        IntentFilter storeFilter = new IntentFilter(UPDATE_STORE);
        storeFilter.addAction(MainActivity.UPDATE_PROGRESS_RECEIVER);
        getActivity().registerReceiver(storeUpdateReceiver, storeFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter(REFRESH_EPAPER));

        // Back from the purchase page: a bought copy changes what the papers offer.
        if (refreshOnResume) {
            refreshOnResume = false;
            downloadStoreJson(StoreMainFragmentContainer.selectDate, false, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(spinnerActionReceiver);
        getActivity().unregisterReceiver(storeUpdateReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    public void downloadStoreJson(String timeStamp) {
        downloadStoreJson(timeStamp, false, searchData);
    }

    /**
     * Loads the papers of timeStamp (yyyy-MM-dd), or the library. With hasJson the papers already
     * loaded for that date and section are shown again without a request. A non-null intent
     * becomes the search data to apply once the papers are on screen.
     */
    public void downloadStoreJson(final String timeStamp, final boolean hasJson, final Intent intent) {
        // The container may call from a timer thread; views are only touched on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    downloadStoreJson(timeStamp, hasJson, intent);
                }
            });
            return;
        }

        if (intent != null) {
            searchData = intent;
        }

        // Without a view the load happens in onCreateView.
        if (rootView == null || !isAdded()) {
            return;
        }

        if (!isStore) {
            loadLibrary();
            return;
        }

        if (hasJson && timeStamp != null && timeStamp.equals(loadedDate) && equalsCategory(categoryId, loadedCategory)) {
            showLots();
            applySearchData();
            return;
        }

        requestStore(timeStamp);
    }

    public void onCategorySelected(String categoryId) {
        this.categoryId = categoryId;
        downloadStoreJson(StoreMainFragmentContainer.selectDate, false, searchData);
    }

    /**
     * null clears the search data.
     */
    public void setSearchData(Intent intent) {
        this.searchData = intent;
    }

    private boolean equalsCategory(String left, String right) {
        return left == null ? right == null : left.equals(right);
    }

    private void requestStore(final String date) {
        final int serial = ++requestSerial;
        final String category = categoryId;

        progress.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);

        LoginUser user = new LoginUser(getActivity());
        ApiServices apiServices = ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class);
        Call<EpaperListResponse> call;
        if (category == null) {
            call = apiServices.getEpaper(user.getUserID(), date,
                    AppUtils.INSTANCE.getDeviceType(getActivity()), "Android",
                    AppUtils.INSTANCE.getSTORE_TYPE(), AppUtils.INSTANCE.getSTORE_VERSION(),
                    AppUtils.INSTANCE.getDeviceName());
        } else {
            call = apiServices.getResultsByCategory(STORE_CATEGORY_TYPE, date, user.getUserID(), category,
                    AppUtils.INSTANCE.getDeviceType(getActivity()), "Android",
                    AppUtils.INSTANCE.getSTORE_TYPE(), AppUtils.INSTANCE.getSTORE_VERSION(),
                    AppUtils.INSTANCE.getDeviceName());
        }

        call.enqueue(new Callback<EpaperListResponse>() {
            @Override
            public void onResponse(Call<EpaperListResponse> call, Response<EpaperListResponse> response) {
                if (serial != requestSerial || rootView == null || !isAdded()) {
                    return;
                }
                progress.setVisibility(View.GONE);

                if (response.code() == 200) {
                    AppUtils.INSTANCE.setAuthHeader(response.headers(), getActivity());

                    lotsArray = buildLots(response.body());
                    loadedDate = date;
                    loadedCategory = category;
                    showLots();
                    applySearchData();

                    // An empty day is reported to the container.
                    if (lotsArray.isEmpty()) {
                        getActivity().sendBroadcast(new Intent(StoreMainFragmentContainer.STORE_FRAGMENT_REVERT_DATE));
                    }
                } else {
                    DialogUtilities.showSingleButtonDialog(getActivity(), getString(R.string.string_error_api_dialog_header),
                            response.body() != null ? response.body().toString() : response.headers().toString());
                }
            }

            @Override
            public void onFailure(Call<EpaperListResponse> call, Throwable t) {
                if (serial != requestSerial || rootView == null || !isAdded()) {
                    return;
                }
                Log.d("MC_", "Store request failed: " + t);
                progress.setVisibility(View.GONE);
                emptyText.setText(R.string.store_load_fail_text);
                emptyText.setVisibility(lotsArray.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Builds the catalogue from the bottom up, as the scheduled download does: lots, lot
     * categories, sections, editions. Only lots that end up under an edition are kept, since every
     * cell asks the edition whether the paper may be downloaded.
     */
    private ArrayList<Lots> buildLots(EpaperListResponse epaperResponse) {
        ArrayList<Lots> lots = new ArrayList<>();
        if (epaperResponse == null || epaperResponse.getBooks() == null) {
            return lots;
        }

        for (int lotItem = 0; lotItem < epaperResponse.getBooks().size(); lotItem++) {
            lots.add(new Lots(epaperResponse.getBooks().get(lotItem)));
        }

        ArrayList<LotCategory> lotsCategory = new ArrayList<>();
        if (epaperResponse.getLotCategory() != null) {
            for (int lotCategoryItem = 0; lotCategoryItem < epaperResponse.getLotCategory().size(); lotCategoryItem++) {
                lotsCategory.add(new LotCategory(epaperResponse.getLotCategory().get(lotCategoryItem), lots));
            }
        }

        ArrayList<SectionCatogory> sections = new ArrayList<>();
        if (epaperResponse.getSectionCategory() != null) {
            for (int secCategoryItem = 0; secCategoryItem < epaperResponse.getSectionCategory().size(); secCategoryItem++) {
                sections.add(new SectionCatogory(epaperResponse.getSectionCategory().get(secCategoryItem), lotsCategory));
            }
        }

        ArrayList<EditionObject> editionObject = new ArrayList<>();
        if (epaperResponse.getEditionCategory() != null) {
            for (int editionCategoryItem = 0; editionCategoryItem < epaperResponse.getEditionCategory().size(); editionCategoryItem++) {
                editionObject.add(new EditionObject(epaperResponse.getEditionCategory().get(editionCategoryItem), sections));
            }
        }

        // The download settings list the editions saved here.
        if (!editionObject.isEmpty()) {
            EditionCategorySettingsHelper.parseAndSave(editionObject, getActivity());
        }

        ArrayList<Lots> storeLots = new ArrayList<>();
        for (Lots lot : lots) {
            if (lot.getLotsCategory() != null
                    && lot.getLotsCategory().getSectionCatogory() != null
                    && lot.getLotsCategory().getSectionCatogory().getEditionParent() != null) {
                storeLots.add(lot);
            } else {
                Log.d("MC_", "Lot without edition skipped: " + lot.getID());
            }
        }
        return storeLots;
    }

    private void showLots() {
        try {
            gridView.setAdapter(new StoreGridViewAdapter(getActivity(), lotsArray, searchData, null, isStore));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        emptyText.setText(R.string.store_empty_text);
        emptyText.setVisibility(lotsArray.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Taps the paper the search or favourites screen asked for, as the user would: it opens when
     * downloaded and downloads otherwise. For "read" of a downloaded paper the page asked for
     * (1-based) is left in "favPage", where the reader picks it up. The search data is used once.
     */
    private void applySearchData() {
        if (searchData == null || gridView == null || gridView.getOnItemClickListener() == null) {
            return;
        }
        String date = searchData.getStringExtra(SettingWebViewActivity.SEARCH_DATE);
        // Waits for the papers of the date asked for.
        if (date != null && !date.equals(loadedDate)) {
            return;
        }
        Intent data = searchData;
        searchData = null;

        String magId = data.getStringExtra(SettingWebViewActivity.SEARCH_MAG_ID_KEY);
        if (magId == null) {
            return;
        }
        for (int position = 0; position < lotsArray.size(); position++) {
            if (magId.equals(lotsArray.get(position).getID())) {
                gridView.setSelection(position);
                // The page is left for the reader only when the tap will open a downloaded copy.
                if (SettingWebViewActivity.SEARCH_ACTION_READ.equals(data.getStringExtra(SettingWebViewActivity.SEARCH_READ_KEY))
                        && isDownloaded(lotsArray.get(position))) {
                    try {
                        int page = Integer.parseInt(data.getStringExtra(SettingWebViewActivity.SEARCH_PAGE_NO));
                        getActivity().getSharedPreferences("favPage", Context.MODE_PRIVATE).edit().putInt("favPage", page).apply();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                gridView.getOnItemClickListener().onItemClick(gridView, getCellView(position), position, position);
                return;
            }
        }
        Log.d("MC_", "Searched paper not in the store: " + magId);
    }

    private boolean isDownloaded(Lots lot) {
        DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(getActivity());
        return hasRows(downloadedBookDB.isUserDownloadBook(lot.getID(), BaseActivity.currentUser.getUserID()))
                || hasRows(downloadedBookDB.isUserDownloadBook(lot.getID(), "GUEST"));
    }

    /**
     * Downloaded papers of this user, previews included, one per paper (the user's own copy wins
     * over a preview). Papers still downloading or queued are left out until they finish.
     */
    private void loadLibrary() {
        ArrayList<Lots> library = new ArrayList<>();
        HashMap<String, Integer> positionById = new HashMap<>();

        DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(getActivity());
        DownloadingDB downloadingDB = DownloadingDB.getInstance(getActivity());
        DownloadingQueryDB downloadingQueryDB = new DownloadingQueryDB(getActivity());

        Cursor cursor = downloadedBookDB.getAllBookByUser(BaseActivity.currentUser.getUserID());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                if (hasRows(downloadingDB.getBook(id)) || hasRows(downloadingQueryDB.getAllQueryBookDownloadList(id))) {
                    continue;
                }
                Lots lot = new Lots(cursor);
                Integer position = positionById.get(id);
                if (position == null) {
                    positionById.put(id, library.size());
                    library.add(lot);
                } else if ("GUEST".equals(library.get(position).getUserIDForThisLot())
                        && !"GUEST".equals(lot.getUserIDForThisLot())) {
                    library.set(position, lot);
                }
            }
            cursor.close();
        }
        downloadingQueryDB.close();

        sortLibrary(library);
        lotsArray = library;
        gridView.setAdapter(new LibrayAdapter(getActivity(), lotsArray, this, true));
        progress.setVisibility(View.GONE);
        emptyText.setText(R.string.store_empty_library_text);
        emptyText.setVisibility(lotsArray.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Newest release first; by section, sections in name order and newest first within each.
     */
    private void sortLibrary(ArrayList<Lots> library) {
        final boolean bySection = SORT_BY_SECTION.equals(getSortBy());
        Collections.sort(library, new Comparator<Lots>() {
            @Override
            public int compare(Lots left, Lots right) {
                if (bySection) {
                    int section = nonNull(left.getSectionName()).compareTo(nonNull(right.getSectionName()));
                    if (section != 0) {
                        return section;
                    }
                }
                return nonNull(right.getReleaseDate()).compareTo(nonNull(left.getReleaseDate()));
            }
        });
    }

    private String nonNull(String value) {
        return value == null ? "" : value;
    }

    private String getSortBy() {
        return getActivity().getSharedPreferences(SORT_PREFERENCE, Context.MODE_PRIVATE).getString(SORT_PREFERENCE, SORT_BY_DATE);
    }

    private void setSortBy(String sortBy) {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences(SORT_PREFERENCE, Context.MODE_PRIVATE).edit();
        editor.putString(SORT_PREFERENCE, sortBy);
        editor.apply();
    }

    @Override
    public void sortBySection() {
        setSortBy(SORT_BY_SECTION);
        reload();
    }

    @Override
    public void sortByDate() {
        setSortBy(SORT_BY_DATE);
        reload();
    }

    @Override
    public void reload() {
        downloadStoreJson(StoreMainFragmentContainer.selectDate, false, null);
    }

    /**
     * Taps every paper of the list that the user may download and has neither downloaded nor
     * started. Papers that would ask something (buy, preview already there) are left for the user
     * to tap.
     */
    private void downloadAll() {
        if (!isStore || gridView == null || gridView.getOnItemClickListener() == null) {
            return;
        }
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null) {
            return;
        }
        String userID = BaseActivity.currentUser.getUserID();
        DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(getActivity());
        DownloadingDB downloadingDB = DownloadingDB.getInstance(getActivity());
        DownloadingQueryDB downloadingQueryDB = new DownloadingQueryDB(getActivity());

        ExpandableHeightGridView.isDownloadAll = true;
        try {
            for (int position = 0; position < adapter.getCount(); position++) {
                Lots lot = (Lots) adapter.getItem(position);
                if (!lot.getLotsCategory().getSectionCatogory().getEditionParent().getEditionSubKey()) {
                    continue;
                }
                if (hasRows(downloadedBookDB.isUserDownloadBook(lot.getID(), userID))
                        || hasRows(downloadedBookDB.isUserDownloadBook(lot.getID(), "GUEST"))) {
                    continue;
                }
                if (hasRows(downloadingDB.getBook(lot.getID()))
                        || hasRows(downloadingQueryDB.getAllQueryBookDownloadList(lot.getID()))) {
                    continue;
                }
                gridView.getOnItemClickListener().onItemClick(gridView, getCellView(position), position, position);
            }
        } finally {
            ExpandableHeightGridView.isDownloadAll = false;
            downloadingQueryDB.close();
        }
    }

    /**
     * The table queries return null for no rows; a cursor found is closed here.
     */
    private boolean hasRows(Cursor cursor) {
        if (cursor == null) {
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * The cell on screen for this position, or null when it is scrolled away.
     */
    private View getCellView(int position) {
        if (gridView == null) {
            return null;
        }
        int index = position - gridView.getFirstVisiblePosition();
        if (index < 0 || index >= gridView.getChildCount()) {
            return null;
        }
        return gridView.getChildAt(index);
    }

    private View getCellView(String lotID) {
        for (int position = 0; position < lotsArray.size(); position++) {
            if (lotsArray.get(position).getID().equals(lotID)) {
                return getCellView(position);
            }
        }
        return null;
    }

    /**
     * Shows the cell as downloading at once; the tables say so only when the file list arrives.
     */
    private void showDownloading(Lots selectedLot, View view) {
        View cell = view != null ? view : getCellView(selectedLot.getID());
        if (cell == null || cell.findViewById(R.id.store_book_dowloading) == null) {
            return;
        }
        cell.findViewById(R.id.store_book_dowloading).setVisibility(View.VISIBLE);
        TextView downloadingText = (TextView) cell.findViewById(R.id.store_book_dowloading_text);
        downloadingText.setText(R.string.store_downloading_text);
        downloadingText.setVisibility(View.VISIBLE);
        cell.findViewById(R.id.store_cancel).setVisibility(View.VISIBLE);
    }

    private void refreshCells() {
        if (gridView != null && gridView.getAdapter() instanceof StoreGridViewAdapter) {
            ((StoreGridViewAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }
    }

    private ExpandableHeightGridView.NewsPaperGridViewEventCallBack createGridViewEventCallBack() {
        return gridView.new NewsPaperGridViewEventCallBack() {
            @Override
            public void openPDF(Lots selectedLot, View view, int position) {
                // The grid opens the reader itself.
                Log.d("MC_", "Open " + selectedLot.getID() + " at " + position);
            }

            @Override
            public void startDownloadPDF(Lots selectedLot, View view) {
                showDownloading(selectedLot, view);
            }

            @Override
            public void DownloadingPDF(Lots selectedLot, View view) {
                showDownloading(selectedLot, view);
            }

            @Override
            public void cancelDownloadPDF(Lots selectedLot, View view) {
                refreshCells();
            }

            @Override
            public void purchasePDF(Lots selectedLot, View view) {
                Intent intent = new Intent(getActivity(), PurchaseDialog.class);
                intent.putExtra(PurchaseDialog.PURCHASE_ONE_DAY_DAY_KEY, selectedLot.getReleaseDate());
                refreshOnResume = true;
                getActivity().startActivityForResult(intent, STORE_PURCHASE_REQUEST_CODE);
            }
        };
    }

    private BroadcastReceiver spinnerActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra(StoreMainFragmentContainer.STORE_SPINNER_ACTION_KEY);
            if (StoreMainFragmentContainer.STORE_SPINNER_ACTION_DOWNLOAD_ALL.equals(action)) {
                downloadAll();
            } else if (StoreMainFragmentContainer.STORE_SPINNER_ACTION_SORT.equals(action)) {
                if (SORT_BY_SECTION.equals(getSortBy())) {
                    sortByDate();
                } else {
                    sortBySection();
                }
            } else if (StoreMainFragmentContainer.STORE_SPINNER_ACTION_DELETE.equals(action)) {
                // On a delete the activity returns RESULT_OK and the container reloads.
                getActivity().startActivityForResult(new Intent(getActivity(), LibDeleteListActivity.class), STORE_DELETE_REQUEST_CODE);
            }
        }
    };

    private BroadcastReceiver storeUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (rootView == null) {
                return;
            }
            if (MainActivity.UPDATE_PROGRESS_RECEIVER.equals(intent.getAction())) {
                View cell = getCellView(intent.getStringExtra(MainActivity.UPDATE_PROGRESS_BOOK_ID));
                if (cell != null && cell.findViewById(R.id.store_book_dowloading_text) != null) {
                    double percentage = intent.getDoubleExtra(MainActivity.UPDATE_CURRENT_PROGRESS, 0);
                    ((TextView) cell.findViewById(R.id.store_book_dowloading_text))
                            .setText(String.format(Locale.US, "%d%%", (int) percentage));
                }
            } else if (isStore) {
                Log.d("MC_", "Store update for " + intent.getStringExtra(UPDATE_STORE_FINISH_ID));
                refreshCells();
            } else {
                loadLibrary();
            }
        }
    };

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            downloadStoreJson(StoreMainFragmentContainer.selectDate, false, null);
        }
    };
}
