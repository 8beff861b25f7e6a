/*
 * Hosts the ePaper screen. A category spinner swaps the store and library child fragments from
 * StoreFragmentPagerAdapter into R.id.store_and_lib. A second action spinner either sends refresh,
 * download, delete and sort requests as broadcasts or opens the search and favorites activities.
 * The chosen issue date is kept in static strings and two calendars; the date picker or a search
 * result changes it, and refreshIfDateChange pushes it to StoreFragment. On creation the fragment
 * pushes offline favorite additions and then removals to the server, and then replaces the local
 * favorites table with the server list. Connectivity, tab-reset and date-revert receivers are
 * registered in onResume and removed in onPause.
 */
package com.cyvalor.starepaper.store;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.FacebookSdk;
import com.cyvalor.jsonDownloader.JsonDownloader;
import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.database.DownloadedBookDB;
import com.cyvalor.starepaper.database.DownloadingDB;
import com.cyvalor.starepaper.database.DownloadingQueryDB;
import com.cyvalor.starepaper.database.FavoriteDB;
import com.cyvalor.starepaper.database.OfflineFavoriteDB;
import com.cyvalor.starepaper.database.OfflineRemoveFavoriteDB;
import com.cyvalor.starepaper.downloadModule.DoThis;
import com.cyvalor.starepaper.downloadModule.ExternalStorageHelper;
import com.cyvalor.starepaper.downloadModule.GET;
import com.cyvalor.starepaper.downloadModule.TinyTask;
import com.cyvalor.starepaper.models.LoginUser;
import com.cyvalor.starepaper.models.Result;
import com.cyvalor.starepaper.models.newspaper.FavoriteLots;
import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.models.search.SearchCategoryResponse;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.ui.activity.favorite.FavoriteActivity;
import com.cyvalor.starepaper.ui.fragment.settings.EpaperStorageInfoFragment;
import com.cyvalor.starepaper.utils.App;
import com.cyvalor.starepaper.utils.AppUtils;
import com.cyvalor.starepaper.utils.DialogUtilities;
import com.cyvalor.starepaper.utils.LunarCalenderTranslate;
import com.cyvalor.starepaper.utils.URLHelp;
import com.cyvalor.starepaper.view.network.ApiClient;
import com.cyvalor.starepaper.view.network.ApiServices;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.paperdb.Paper;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoreMainFragmentContainer extends Fragment {

    /**
     * Action strings for broadcasts sent with sendBroadcast. Whoever receives them reads the
     * STORE_SPINNER_ACTION_KEY extra to tell delete, download-all, section download, sort and
     * auto-download apart.
     */
    public static final String STORE_SPINNER_BROADCAST_RECEIVER_FILLER = "com.cyvalor.sinchewepaper.spinnerFilter";
    public static final String STORE_SEARCH_BROADCAST_RECEIVER_FILLER = "com.cyvalor.sinchewepaper.searchCallback";
    public static final String STORE_SPINNER_ACTION_DELETE = "deleteAction";
    public static final String STORE_SPINNER_ACTION_DOWNLOAD_ALL = "downloadAll";
    public static final String STORE_SPINNER_ACTION_DOWNLOAD_SECTION = "downloadSection";
    public static final String STORE_SPINNER_ACTION_KEY = "keyAction";
    public static final String STORE_SPINNER_ACTION_SORT = "sortAction";
    public static final String STORE_SPINNER_ACTION_AUTO_DOWNLOAD_ALL = "autoDownloadAll";
    /**
     * Request code shared by the search and favorites activities. onActivityResult treats any
     * RESULT_OK result with data under this code as a search result.
     */
    public static final int STORE_SPINNER_ACTION_SEARCH_CODE = 1400;
    /**
     * Intent filter actions for the reInitCurrentTabIndex and revertDate receivers, registered in
     * onResume.
     */
    public static final String STORE_FRAGMENT_REINIT_INDEX = "change_tag";
    public static final String STORE_FRAGMENT_REVERT_DATE = "revertDate";


    /**
     * Each holds a yyyy-MM-dd string first set to today by createDateControler. Being static, the
     * last chosen date is shared across instances. refreshIfDateChange overwrites selectDate and
     * globalDateOperation together.
     */
    public static String selectDate, selectDate2, globalDateOperation;
    private Spinner mobileSpinnerCategory;
    private ViewGroup rootView;
    private final int STORE_LAYOUT = R.layout.store_and_lib_layout;
    private RelativeLayout lib, store, sub;
    private PublisherAdView mAdView;
    SpinnerAdapter mAdapter;
    ArrayList<HashMap<String, String>> mList;
    private TextView storeDateSelect2;
    private Calendar calendar, calendar2;
    private StoreFragmentPagerAdapter storeAndLib;
    private FirebaseAnalytics mFirebaseAnalytics;
    private BroadcastReceiver br;
    /**
     * Last connectivity state seen by the br receiver. It is null until the first delivery, so
     * that first delivery can never match it and is always acted on.
     */
    private Boolean wasNetworkAvailable;
    private Button minusDay, plusDay, plusButton, minusButton;
    private TextView firstTextView, secondTextView;
    /**
     * Stays null until initSectionSelecter gets a 200 response with a body. Position 0 of the
     * category spinner can only open the category store once it is set.
     */
    private ArrayList<Result> sectionList;
    private String sectionName;
    private Spinner mSpinner;

    /**
     * Reset to 0 in onCreateView and raised by the revertDate receiver, capped at 3.
     */
    public int revertDateIfStoreIsEmpty = 0;

    /**
     * While true, the next selection event of the action spinner is swallowed. Both menu builders
     * set it before attaching the listener, because a Spinner reports its first item after layout
     * and would otherwise fire "Refresh" on every rebuild.
     */
    private boolean reinitSpinnerIngore = true;

    /**
     * Search activity result held until the next refreshIfDateChange hands it to the store
     * fragment and clears it.
     */
    private Intent searchResult;

    /**
     * Routes an action spinner pick by its label text, so renaming an entry in either menu array
     * needs the matching branch here changed too.
     */
    private AdapterView.OnItemSelectedListener extraSpinnerOnItemClick = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // The flag is one-shot: it is cleared on the swallowed event, so later picks pass
            // through.
            if(reinitSpinnerIngore){
                reinitSpinnerIngore = false;
                return;
            }

            Spinner extraSpinner = (Spinner) rootView.findViewById(R.id.my_epaper_spinner);
            String extraSpinnerItem = extraSpinner.getSelectedItem().toString();

            // "Collection" matches case-insensitively, opens favorites under the search request
            // code and puts the category spinner back on position 2 without animation.
            if (extraSpinnerItem.equalsIgnoreCase("collection")){
                Intent intent = new Intent(getActivity(), FavoriteActivity.class);
                getActivity().startActivityForResult(intent, STORE_SPINNER_ACTION_SEARCH_CODE);
                ((Spinner) rootView.findViewById(R.id.spinner_category)).setSelection(2,false);


            }
            else if(extraSpinnerItem.equalsIgnoreCase("download all")){
                // This uses the global sendBroadcast, not LocalBroadcastManager, so receivers must
                // register on the context for this action string.
                Intent intent = new Intent(STORE_SPINNER_BROADCAST_RECEIVER_FILLER);
                intent.putExtra(STORE_SPINNER_ACTION_KEY, STORE_SPINNER_ACTION_DOWNLOAD_ALL);
                getActivity().sendBroadcast(intent);
            }
            else if(extraSpinnerItem.equals("Refresh")){
                // Refresh is sent locally as "refresh-epaper", the same intent
                // deleteAllBooksAndRefresh sends after removing books.
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
                Intent broadcastIntent = new Intent("refresh-epaper");
                broadcastIntent.putExtra("refreshdata","refresh");
                broadcastManager.sendBroadcast(broadcastIntent);
            }else if(extraSpinnerItem.equals(selectDate)){

                showDatePickerDialog();

            }else if(extraSpinnerItem.contains("Sort By") ){
                Intent intent = new Intent(STORE_SPINNER_BROADCAST_RECEIVER_FILLER);
                intent.putExtra(STORE_SPINNER_ACTION_KEY, STORE_SPINNER_ACTION_SORT);
                getActivity().sendBroadcast(intent);
            } else if(extraSpinnerItem.equals("Search")){
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                getActivity().startActivityForResult(intent, STORE_SPINNER_ACTION_SEARCH_CODE);

            }
            else if(extraSpinnerItem.equals("Delete Downloads")){
                Intent intent = new Intent(STORE_SPINNER_BROADCAST_RECEIVER_FILLER);
                intent.putExtra(STORE_SPINNER_ACTION_KEY, STORE_SPINNER_ACTION_DELETE);
                getActivity().sendBroadcast(intent);
            }
            else if(extraSpinnerItem.equals("Delete All & Refresh")){

                // Deletion runs only when the user confirms; choosing No leaves everything
                // untouched.
                DialogUtilities.showTwoButtonDialog(getContext(), "Delete All & Refresh", "This will delete all publication and refresh this page.",
                                                        new DialogUtilities.TwoButtonCallback() {
                                                            @Override
                                                            public void onYesClicked() {
                                                                deleteAllBooksAndRefresh();
                                                            }

                                                            @Override
                                                            public void onNoClicked() {

                                                            }
                                                        });

            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Shows the progress view, clears the pending-download preferences and stops downloads. If
     * stopping succeeds, a background task removes every downloaded book that is neither
     * downloading nor queued, then hides the progress view.
     */
    private void deleteAllBooksAndRefresh() {
        rootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);

        try{
            // A failure while clearing the DownloadPeddingList preferences is only logged; the
            // deletion still goes ahead.
            getContext().getSharedPreferences("DownloadPeddingList", Context.MODE_PRIVATE).edit().clear().apply();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // No book is touched unless GET.stopAllDownloads returns true. Otherwise the progress view
        // is hidden and the method ends.
        if(GET.stopAllDownloads(getContext())) {
            rootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);

            Log.d("MC_", "Stopped all downloads");

            // The cursor walk and the file and database deletions run inside TinyTask.perform. The
            // UI callbacks come through whenDone and only start after go().
            TinyTask.perform(() -> {
                DownloadedBookDB db = new DownloadedBookDB(getContext());
                final DownloadingDB downloadingDb = DownloadingDB.getInstance(getContext());
                final DownloadingQueryDB queryDb = new DownloadingQueryDB(getContext());

                ArrayList<Lots> books = new ArrayList<Lots>();

                Cursor c = db.getAllBookSortByDate();

                if (c != null && c.getColumnCount() != 0) {

                    if (c != null) {

                        // only books that are neither downloading nor queued are removed
                        while (c.moveToNext()) {
                            // A book is kept if its id has a DownloadingDB entry or a non-null
                            // query-list entry. For example, a book still listed in DownloadingDB
                            // stays on disk.
                            if (downloadingDb.getBook(c.getString(c.getColumnIndex("id"))) == null
                                    && queryDb.getAllQueryBookDownloadList(c.getString(c.getColumnIndex("id"))) == null) {
                                books.add(new Lots(c));
                            }
                        }
                    }

                    if (c != null)
                        c.close();

                }

                // The three handles opened here are closed before the deletions, because
                // deleteBook opens its own DownloadedBookDB and DownloadingDB handles per book.
                queryDb.close();
                downloadingDb.close();

                try {
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each book also loses its Paper entry keyed by its id. The refresh broadcast goes
                // out only if at least one book was collected.
                if(books.size() > 0) {
                    for (int i = 0; i < books.size(); i++) {
                        deleteBook(books.get(i));
                        Paper.book().delete(books.get(i).getID());
                    }

                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
                    Intent broadcastIntent = new Intent("refresh-epaper");
                    broadcastIntent.putExtra("refreshdata","refresh");
                    broadcastManager.sendBroadcast(broadcastIntent);

                }

                // The empty string is just the task result. whenDone ignores it and hides the
                // progress view on both success and failure.
                return "";


            }).whenDone(new DoThis<String>() {
                            @Override
                            public void ifOK(String string) {
                                rootView.findViewById(R.id.progress).setVisibility(View.GONE);
                            }

                            @Override
                            public void ifNotOK(Exception error) {
                                rootView.findViewById(R.id.progress).setVisibility(View.GONE);
                            }
                        })
                        .go();
        } else {
            rootView.findViewById(R.id.progress).setVisibility(View.GONE);
        }
    }

    /**
     * Deletes one book's files from whichever storage root is configured, then its downloaded
     * record, and, only if that record was removed, its DownloadingDB entry.
     */
    private void deleteBook(Lots book) {
        Log.d("MC_", "Delete Book is being called store main fragment");

        final File mediaStorage = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        ExternalStorageHelper externalStorageHelper = ExternalStorageHelper.init(getContext());
        final DownloadedBookDB bookDB = new DownloadedBookDB(getContext());
        // Relative folder of the book. For example, release date R and id B give "R/draft/B".
        String innerPath = String.format("%s/draft/%s", book.getReleaseDate(), book.getID());

        File dir;

        // Only a flag equal to USE_EXTERNAL_STORAGE_TRUE selects the external path. A null or any
        // other value falls back to the app's own Downloads directory.
        if (externalStorageHelper.getUseExternalStorageFlag() != null && externalStorageHelper.getUseExternalStorageFlag().equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            dir = new File(externalStorageHelper.getExternalStoragePath(), innerPath);
        } else {
            dir = new File(mediaStorage, innerPath);
        }

        if (dir.exists()) {
            DeleteRecursive(dir);
        }

        try {

            // Any exception from either database is logged. When one is thrown, bookDB.close() is
            // skipped because it sits inside the same try.
            if (bookDB.deleteBook(book)) {
                DownloadingDB downloadingDb = DownloadingDB.getInstance(getContext());
                downloadingDb.removeBook(book);
            }

            bookDB.close();

        } catch (Exception e) {
            Log.e("Delete failed", "DB Delete failed");
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first, children before parents, because File.delete returns false on a
     * directory that still has entries. Each delete result is logged. A null argument returns at
     * once.
     */
    void DeleteRecursive(File fileOrDirectory) {

        if(fileOrDirectory == null)
            return;

        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);

        Log.i("Delete", "Val" + fileOrDirectory.delete());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything else in this method looks views up through rootView, so it must be inflated
        // first.
        rootView = (ViewGroup) inflater.inflate(STORE_LAYOUT, null);
        // Registers the connectivity receiver if none is registered. onResume calls this again,
        // but br is non-null by then, so nothing is registered twice.
        checkNetwork();
        // Must be assigned before createDateControler, which writes this label and its click
        // listener.
        storeDateSelect2 = (TextView) rootView.findViewById(R.id.store_date_select2);
        revertDateIfStoreIsEmpty = 0;
        createDateControler();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(rootView.getContext());
        // The pager adapter must exist before initMobileLayout, whose category listener reads
        // storeAndLib on the first selection it reports.
        createFragmentAdapter();
        // Starts the asynchronous favorites sync chain: additions, then removals, then the full
        // download.
        sycnOfflineFav();
        // The host activity must be a MainActivity, or this cast throws ClassCastException.
        MainActivity mActivity = ((MainActivity) getContext());
        mActivity.setEpaper();
        mActivity.changeBackToNav();
        // Fetches the category list asynchronously; sectionList is filled later in the response
        // callback.
        initSectionSelecter();
        initMenuSpinnerAdapter();
        initMobileLayout();




        Bundle fbBundle = new Bundle();
        fbBundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "ePaper Listing");
        mFirebaseAnalytics.logEvent("view_screen", fbBundle);

        // Home lives in the activity layout. Selecting position 2 runs the category listener's
        // store branch.
        requireActivity().findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle report = new Bundle();
                report.putString("item_list", "Top Menu");
                report.putString(FirebaseAnalytics.Param.ITEM_NAME, "Home");
                mFirebaseAnalytics.logEvent("navigation", report);

                ((Spinner) rootView.findViewById(R.id.spinner_category)).setSelection(2);
            }
        });

        try{
            // A "my library" argument of "1" opens the library tab with its short menu. A missing
            // value opens the store tab. Any other value keeps the selection set in
            // initMobileLayout. With no arguments bundle, getArguments() returns null and the
            // exception is swallowed, leaving that default as well.
            String newsArray = getArguments().getString("my library");

            if("1".equals(newsArray)){
                ((Spinner) rootView.findViewById(R.id.spinner_category)).setSelection(1);
                getFragmentManager().beginTransaction().replace(R.id.store_and_lib, storeAndLib.getItem(1)).commit();
                initMyLibraryMenuSpinnerAdapter();
            }else if(newsArray == null){
                ((Spinner) rootView.findViewById(R.id.spinner_category)).setSelection(2);
                getFragmentManager().beginTransaction().replace(R.id.store_and_lib, storeAndLib.getItem(2)).commit();
                initMenuSpinnerAdapter();
            }
        }catch (Exception e){
            //do nothing
        }

        return rootView;
    }


    /**
     * Static so other classes can check connectivity without an instance; it reads the service
     * through App.instance.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) App.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Fills the category spinner, defaults it to the store (position 2) and installs the listener
     * that swaps child fragments and rebuilds the action menu for each tab.
     */
    private void initMobileLayout(){

        ((Spinner)rootView.findViewById(R.id.spinner_category)).setVisibility(View.VISIBLE);
        int[] imageID = {
                R.drawable.w_my_store,
                R.drawable.ic_download,
                R.drawable.w_my_store


        };
        // spinner_mobile may hold at most three entries, one per imageID slot, or imageID[i]
        // throws ArrayIndexOutOfBoundsException.
        String mspinner[] = getResources().getStringArray(R.array.spinner_mobile);
        //Creating a list of spinner items
        mList = new ArrayList<>();
        for (int i = 0; i < mspinner.length; i++) {

            HashMap<String, String> hm = new HashMap<>();
            hm.put("spinner", mspinner[i]);
            hm.put("images", Integer.toString(imageID[i]));
            mList.add(hm);
        }
        mAdapter = new SpinnerAdapter(getActivity().getApplicationContext(), R.layout.mobile_spinner_epaper_layout, mspinner, imageID);
        ((Spinner)rootView.findViewById(R.id.spinner_category)).setAdapter(mAdapter);
        ((Spinner)rootView.findViewById(R.id.spinner_category)).setSelection(2);

        ((Spinner)rootView.findViewById(R.id.spinner_category)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 is the store filtered by category, 1 is the library and 2 is the
                // store with all sections.
                switch (position) {

                    case 0:
                        // The category store can open only after initSectionSelecter has produced
                        // sectionList.
                        if(sectionList != null){
                            storeDateSelect2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDatePickerDialog();
                                }
                            });
                            storeDateSelect2.setVisibility(View.VISIBLE);
                            getFragmentManager().beginTransaction().replace(R.id.store_and_lib, storeAndLib.getItem(position)).commit();
                            // The chosen category value goes to the StoreFragment that is
                            // currently in the container, if there is one; the chosen name is kept
                            // in sectionName.
                            AppUtils.INSTANCE.selectCategory(getActivity(), sectionList, new DialogUtilities.CategorySelectedCallback() {
                                @Override
                                public void onCategorySelected(String categoryValue, String selectedCategory) {
                                    sectionName = selectedCategory;
                                    Fragment fragment = getFragmentManager().findFragmentById(R.id.store_and_lib);
                                    if(fragment instanceof StoreFragment){
                                        ((StoreFragment)fragment).onCategorySelected(categoryValue);
                                    }
                                }
                            });
                            mAdapter.notifyDataSetChanged();
                            initMenuSpinnerAdapter();
                            Bundle report = new Bundle();
                            report.putString("item_list", "ePaper Listing");
                            report.putString(FirebaseAnalytics.Param.CONTENT_TYPE, " ePaper");
                            report.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, sectionName);
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, report);
                        }else{
                            // Online but without a list, the fetch is started again; the user has
                            // to pick position 0 again once it arrives.
                            if(isNetworkAvailable()){
                                initSectionSelecter();
                            }else{
                                ((Spinner) rootView.findViewById(R.id.spinner_category)).setSelection(1);
                                DialogUtilities.showNoInternetDialog(requireActivity(), new DialogUtilities.TwoButtonCallback() {
                                    @Override
                                    public void onYesClicked() {
                                        ((Spinner) rootView.findViewById(R.id.spinner_category)).setSelection(1);
                                        getFragmentManager().beginTransaction().replace(R.id.store_and_lib, storeAndLib.getItem(1)).commit();
                                        initMyLibraryMenuSpinnerAdapter();
                                    }

                                    @Override
                                    public void onNoClicked() {

                                    }
                                });
                            }
                        }
                        break;

                    case 1:
                        // The library has no date filter, so the date label is hidden.
                        storeDateSelect2.setVisibility(View.INVISIBLE);
                        // Unlike the other branches, this swap uses commitAllowingStateLoss, so it
                        // does not throw after the activity's state has been saved.
                        getFragmentManager().beginTransaction().replace(R.id.store_and_lib, storeAndLib.getItem(1)).commitAllowingStateLoss();
                        mAdapter.notifyDataSetChanged();
                        initMyLibraryMenuSpinnerAdapter();
                        break;

                    // Store with all sections: the date label is clickable again, the fragment is
                    // swapped, a view event is logged with "All Sections", and the full menu is
                    // rebuilt.
                    case 2:
                        storeDateSelect2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDatePickerDialog();
                            }
                        });
                        storeDateSelect2.setVisibility(View.VISIBLE);
                        try{
                            getFragmentManager().beginTransaction().replace(R.id.store_and_lib, storeAndLib.getItem(position)).commit();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        mAdapter.notifyDataSetChanged();
                        Bundle report = new Bundle();
                        report.putString("item_list", "ePaper Listing");
                        report.putString(FirebaseAnalytics.Param.CONTENT_TYPE, " ePaper");
                        report.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "All Sections");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, report);
                        initMenuSpinnerAdapter();
                        break;


                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }


        });

        // Starting offline moves the selection to the library. The host must be a BaseActivity for
        // this cast.
        if(!((BaseActivity)getActivity()).isNetworkAvailable()){
            ((Spinner) rootView.findViewById(R.id.spinner_category)).setSelection(1);
        }
    }

    /**
     * Requests the search categories for this device name. Only a 200 response with a non-null
     * body replaces sectionList.
     */
    private void initSectionSelecter(){
        ApiClient.INSTANCE.dashboardInfo()
                .create(ApiServices.class)
                .initializeSearchList(AppUtils.INSTANCE.getDeviceName())
                .enqueue(new Callback<SearchCategoryResponse>() {
                    @Override
                    public void onResponse(Call<SearchCategoryResponse> call, Response<SearchCategoryResponse> response) {

                                if (response.code() == 200) {
                                    try {
                                        // A failure while storing auth headers is logged, and the
                                        // body is still parsed.
                                        AppUtils.INSTANCE.setAuthHeader(response.headers(), getActivity());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    SearchCategoryResponse responseBody = response.body();

                                    if (responseBody != null) {
                                        sectionList = new ArrayList<>();

                                        if (responseBody.getResult() != null) {

                                            // The first entry is skipped. For example, 5 results
                                            // give 4 sections. A single result leaves an empty,
                                            // non-null list.
                                            if (responseBody.getResult().size() > 1) {

                                                // the first entry is skipped
                                                for (int i = 1; i < responseBody.getResult().size(); i++) {
                                                    sectionList.add(new Result(responseBody.getResult().get(i)));
                                                }
                                            }
                                        }

                                    }
                                }


                    }

                    // A failed call leaves sectionList as it was, possibly null.
                    @Override
                    public void onFailure(Call<SearchCategoryResponse> call, Throwable t) {

                    }
                });
    }

    private void showDatePickerDialog() {
        // The picker opens on the date held in calendar and reports through datePickerCallback.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.DatePickerDialogStyle, datePickerCallback, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Dates after the current moment cannot be picked.
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        dialog.show();
    }

    /**
     * Sets both calendars and the three static date strings to today, and shows today's
     * lunar-style label on storeDateSelect2.
     */
    private void createDateControler() {
        //Set ePaper date today( now )
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date date = new Date();
        try {
            //set today in 2 calendar , 1st set for button functionality , 2nd set for store chinese lunar date of epaper date
            calendar = Calendar.getInstance();
            calendar.setTime(date);

            calendar2 = Calendar.getInstance();
            calendar2.setTime(sdf.parse(""));

            calendar2.setTime(date);
        } catch (ParseException e) {
        }
        // All three strings share the yyyy-MM-dd format used by refreshIfDateChange and the search
        // result's "date" extra.
        selectDate = sdf.format(date);
        globalDateOperation = sdf.format(date);
        selectDate2 = sdf.format(date);
        storeDateSelect2.setText(LunarCalenderTranslate.getChineseTypeCalender(date));

        storeDateSelect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });
    }

    /**
     * Requests lunar calendar data for the calendar's date; the result callback does nothing with
     * the reply.
     */
    private void getChineseCal(Calendar calendar) {
        JsonDownloader ChineseCalDownloader = new JsonDownloader(getActivity());
        ChineseCalDownloader.setResultCallback(new JsonDownloader.JsonCallback() {
            @Override
            public void onFinishDownload(JSONObject json) {
            }
        });
        URLHelp url = new URLHelp(getActivity());
        // Calendar.MONTH is zero-based, so January is passed into the URL format as 0.
        String tempUrl = url.getAPIURL() + getString(R.string.url_chineseCal_php, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        ChineseCalDownloader.executeOnExecutor(JsonDownloader.SERIAL_EXECUTOR, tempUrl);
    }


    protected void initMenuSpinnerAdapter() {
        // Full store menu. The label and icon arrays are parallel and must stay the same length.
        String[] list = {"Refresh","Download All","Delete Downloads","Delete All & Refresh","Collection"};
        int[] image = {R.drawable.ic_refresh,R.drawable.ic_download,R.drawable.delete_icon,R.drawable.delete_icon,R.drawable.bookmark_icon};

        CustomSpinnerAdapter spinnerAdapter = new CustomSpinnerAdapter(getActivity(), list, image);
        spinnerAdapter.setDropDownViewResource(R.layout.epaper_custom_spinner);
        ((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).setAdapter(spinnerAdapter);
        // Set before the listener is attached so the selection the new adapter reports is ignored.
        reinitSpinnerIngore = true;
        ((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).setOnItemSelectedListener(extraSpinnerOnItemClick);
    }

    protected void initMyLibraryMenuSpinnerAdapter() {
        // Library menu with only refresh and delete; the same listener handles both.
        String[] list = {"Refresh","Delete Downloads"};
        int[] image = {R.drawable.ic_refresh,R.drawable.delete_icon};

        CustomSpinnerAdapter spinnerAdapter = new CustomSpinnerAdapter(getActivity(), list, image);
        spinnerAdapter.setDropDownViewResource(R.layout.epaper_custom_spinner);
        ((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).setAdapter(spinnerAdapter);
        reinitSpinnerIngore = true;
        ((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).setOnItemSelectedListener(extraSpinnerOnItemClick);
    }



    /**
     * Moves both calendars to a yyyy-MM-dd date, reloads the store for it and, one second later,
     * shows it on the label in display form.
     */
    private void changeDate(String date) {
        String currentChineseCal = storeDateSelect2.getText().toString();
        // An empty label means the controller was never set up, so the call does nothing.
        if (!currentChineseCal.equals("")) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                calendar.setTime(sdf.parse(date));
                calendar2.setTime(sdf.parse(date));
                // A future date returns without a refresh. The calendars have already been moved
                // to it by then.
                if (new Date().before(calendar.getTime())) {
                    //no change if date is in future
                    return;
                }

                refreshIfDateChange(sdf.format(calendar.getTime()));
                // The Handler is created on the UI thread here, so the delayed label update runs
                // on the main looper 1000 ms later.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                storeDateSelect2.setText(AppUtils.INSTANCE.convertDateForDisplay(sdf.format(calendar.getTime())));
                            }
                        }, 1000);

                    }
                });

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Steps the label's date by amount days. For example, -1 moves one day back, and Calendar.add
     * carries over month and year boundaries.
     */
    private void changeDate(int amount) {
        String currentChineseCal = storeDateSelect2.getText().toString();
        if (!currentChineseCal.equals("")) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // The label text is parsed as yyyy-MM-dd. A ParseException is logged and leaves
                // label and store unchanged.
                calendar.setTime(sdf.parse(currentChineseCal));
                calendar.add(Calendar.DAY_OF_YEAR, amount);
                if (new Date().before(calendar.getTime())) {
                    //no change if date is in future
                    return;
                }
                refreshIfDateChange(sdf.format(calendar.getTime()));
                getChineseCal(calendar);
                storeDateSelect2.setText(LunarCalenderTranslate.getChineseTypeCalender(calendar.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Stores the new date in the shared statics and, only while a StoreFragment is showing,
     * reloads its JSON for that date.
     */
    private void refreshIfDateChange(String date) {
        selectDate = date;
        /* globalDateOperation used in DB to filter book*/
        globalDateOperation = date;

        Fragment f = getFragmentManager().findFragmentById(R.id.store_and_lib);
        // The pending search result is handed to the all-sections store (item 2) before the
        // download and then cleared, so a search applies to a single reload.
        if (f instanceof StoreFragment) {
            ((StoreFragment)(storeAndLib.getItem(2))).setSearchData(searchResult);
            ((StoreFragment) f).downloadStoreJson(selectDate);
            //if date changes reset searchResult
            searchResult = null;
        }
    }

    /**
     * DatePicker months are zero-based like Calendar.MONTH, so the values are set directly before
     * formatting and calling changeDate.
     */
    DatePickerDialog.OnDateSetListener datePickerCallback = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            changeDate(sdf.format(calendar.getTime()));
        }
    };

    /**
     * Guests are skipped. Otherwise all offline-added favorites are sent in one request; on
     * "Success" the local queue is emptied and removal sync starts. Any other state, or a JSON
     * error, stops the chain.
     */
    private void sycnOfflineFav() {
        LoginUser loginUser = new LoginUser(getActivity());
        if (loginUser.getUserName().equals("GUEST")) {
            return;
        }
        final OfflineFavoriteDB offlineFavoriteDB = new OfflineFavoriteDB(getActivity());
        Cursor sourceCursor = offlineFavoriteDB.getAllBook();
        if (sourceCursor == null) {
            offlineFavoriteDB.close();
            sycnOfflineRemoveFavorite(false);
            return;
        }
        String bookID = "", pageID = "";

        while (sourceCursor.moveToNext()) {
            // Ids and pages are joined in cursor order, so positions match. For example, ids a,b
            // build ",a,b", and replaceFirst drops the leading comma to give "a,b".
            bookID += "," + sourceCursor.getString(sourceCursor.getColumnIndex("id"));
            pageID += "," + sourceCursor.getString(sourceCursor.getColumnIndex("page"));
        }
        sourceCursor.close();
        bookID = bookID.replaceFirst(",", "");
        pageID = pageID.replaceFirst(",", "");
        final String finalBookID = bookID, finalPageID = pageID;

        JsonDownloader downloader = new JsonDownloader(getActivity());
        downloader.setResultCallback(new JsonDownloader.JsonCallback() {
            @Override
            public void onFinishDownload(JSONObject json) {
                {
                    try {
                        if (json.getString("state").equalsIgnoreCase("Success")) {
                            offlineFavoriteDB.deleteAllBook();
                            offlineFavoriteDB.close();
                            sycnOfflineRemoveFavorite(true);
                        } else {
                            offlineFavoriteDB.close();
                        }
                    } catch (JSONException e) {
                        offlineFavoriteDB.close();
                        e.printStackTrace();
                    }
                }
            }
        });
        URLHelp url = new URLHelp(getActivity());
        // Format arguments in order: joined book ids, user id, joined page ids.
        String tmp = String.format(url.getAPIURL() + getString(R.string.url_add_favorite), finalBookID, loginUser.getUserID(), finalPageID);

        downloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, tmp);
    }

    /**
     * Sends queued removals in one request. With no cursor it goes straight to the full favorites
     * download, passing isAddOk on.
     */
    private void sycnOfflineRemoveFavorite(boolean isAddOk) {
        LoginUser loginUser = new LoginUser(getActivity());
        if (loginUser.getUserName().equals("GUEST")) {
            return;
        }
        final OfflineRemoveFavoriteDB offlineRemoveFavoriteDB = new OfflineRemoveFavoriteDB(getActivity());
        Cursor sourceCursor = offlineRemoveFavoriteDB.getAllBook();
        if (sourceCursor == null) {
            offlineRemoveFavoriteDB.close();
            sycnLatestFavoriteToLocal(isAddOk);
            return;
        }
        JsonDownloader downloader = new JsonDownloader(getActivity());
        downloader.setResultCallback(new JsonDownloader.JsonCallback() {
            @Override
            public void onFinishDownload(JSONObject json) {
                {
                    // Queued removals are cleared only when the server answers "Success".
                    try {
                        if (json.getString("state").equalsIgnoreCase("Success")) {
                            offlineRemoveFavoriteDB.deleteAllBook();
                            offlineRemoveFavoriteDB.close();
                            // After removals succeed, true is passed on regardless of isAddOk, so
                            // the sync notice is shown.
                            sycnLatestFavoriteToLocal(true);
                        } else {
                            offlineRemoveFavoriteDB.close();
                        }
                    } catch (JSONException e) {
                        offlineRemoveFavoriteDB.close();
                        e.printStackTrace();
                    }
                }
            }
        });
        URLHelp url = new URLHelp(getActivity());
        String bookID = "", pageID = "";
        while (sourceCursor.moveToNext()) {
            bookID += "," + sourceCursor.getString(sourceCursor.getColumnIndex("id"));
            pageID += "," + sourceCursor.getString(sourceCursor.getColumnIndex("page"));
        }
        sourceCursor.close();
        bookID = bookID.replaceFirst(",", "");
        pageID = pageID.replaceFirst(",", "");
        String tmp = String.format(url.getAPIURL() + getString(R.string.url_del_favorite), bookID, loginUser.getUserID(), pageID);

        downloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, tmp);
    }

    /**
     * Downloads the user's favorites and, unless the state is "fail" or the fragment is detached,
     * deletes every local favorite and inserts the server list.
     */
    protected void sycnLatestFavoriteToLocal(final boolean isRemoveOk) {
        final LoginUser loginUser = new LoginUser(getActivity());
        final JsonDownloader jsonDownloader = new JsonDownloader(getActivity(), true, false, 15);
        jsonDownloader.setResultCallback(new JsonDownloader.JsonCallback() {
            @Override
            public void onFinishDownload(JSONObject json) {
                try {
                    // optString with a "" default means a reply without a state is processed
                    // rather than rejected here.
                    if (json.optString("state", "").equals("fail")) {
                        //保持上次同步的数据
                        return;
                    }
                    if (getActivity() == null || !isAdded()) {
                        //防止回转屏幕出现错误
                        return;
                    }
                    if (isRemoveOk) {
                        // The notice appears only when the previous step reported success.
                        noticeUserAlreadySycnTheOfflineFavorite();
                    }
                    JSONArray jsonArray = json.getJSONArray("result");
                    FavoriteDB favoriteDB = new FavoriteDB(getActivity());
                    // The local table is emptied first, so an empty result array leaves no
                    // favorites.
                    favoriteDB.deleteAllBook();
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject temp = jsonArray.getJSONObject(i);
                            FavoriteLots favBook = new FavoriteLots(temp, loginUser.getUserID());
                            favoriteDB.updateBook(favBook, true, loginUser.getUserID());
                        }
                    }
                    favoriteDB.close();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        jsonDownloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR,
                String.format(new URLHelp(getActivity()).getAPIURL() + getString(R.string.url_get_favorite), loginUser.getUserID()));
    }

    private void noticeUserAlreadySycnTheOfflineFavorite() {
        MainActivity activity = (MainActivity) getActivity();
        // The host must be a MainActivity; the alert has an empty title and no extra listener.
        activity.createAlert("", "The collection to be synced has been synced to the server", null).show();
    }

    /**
     * Each time the hint is read, the host's ePaper mode and back navigation are applied again
     * before the normal value is returned.
     */
    @Override
    public boolean getUserVisibleHint() {
        MainActivity mActivity = ((MainActivity) getContext());
        mActivity.setEpaper();
        mActivity.changeBackToNav();
        return super.getUserVisibleHint();
    }

    @Override
    public void onPause() {
        super.onPause();
        // These unregistrations pair with the registrations in onResume. Unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(reInitCurrentTabIndex);
        getActivity().unregisterReceiver(revertDate);
        if (br != null) {
            try {
                requireActivity().unregisterReceiver(br);
            } catch (Exception e) {

            }
            // Clearing br lets the next checkNetwork build and register a fresh receiver.
            br = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkNetwork();
        // Registered on the activity each resume and removed in onPause.
        getActivity().registerReceiver(reInitCurrentTabIndex, new IntentFilter(STORE_FRAGMENT_REINIT_INDEX));
        getActivity().registerReceiver(revertDate, new IntentFilter(STORE_FRAGMENT_REVERT_DATE));
    }

    private BroadcastReceiver reInitCurrentTabIndex = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((Spinner) rootView.findViewById(R.id.spinner_category)).setSelection(2,false);
        }
    };

    private BroadcastReceiver revertDate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The counter stops at 3, and it never moves while the is_stagging boolean resource is
            // true.
            if(revertDateIfStoreIsEmpty < 3 && !getResources().getBoolean(R.bool.is_stagging)) {
                revertDateIfStoreIsEmpty++;
            }


        }
    };

    private void createFragmentAdapter() {
        // Built on the fragment manager that also performs the container swaps in this class.
        storeAndLib = new StoreFragmentPagerAdapter(getFragmentManager());
    }

    /**
     * A RESULT_OK result with data under the shared code is stored as the search result. It moves
     * the tab to the store and switches to the result's "date", which hands the search to
     * StoreFragment. Every other result just reloads selectDate.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == STORE_SPINNER_ACTION_SEARCH_CODE && resultCode == Activity.RESULT_OK){
            if(data != null) {
                searchResult = data;
                if(rootView != null){
                    Spinner c = ((Spinner) rootView.findViewById(R.id.spinner_category));
                    if(c != null && c.getSelectedItemPosition() != 2){
                        ((Spinner) rootView.findViewById(R.id.spinner_category)).setSelection(2,false);
                    }

                }
                // changeDate ignores a future date, and in that case searchResult stays pending.
                changeDate(data.getStringExtra("date"));
            }
        }
        else{
            refreshIfDateChange(selectDate);
        }
        // The result is also forwarded to the StoreFragment currently in the container, whatever
        // the request code.
        Fragment f = getFragmentManager().findFragmentById(R.id.store_and_lib);
        if (f instanceof StoreFragment) {
            f.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Creates and registers the connectivity receiver only when br is null. While the fragment is
     * not added, the receiver is built but not registered.
     */
    public void checkNetwork() {
        // The receiver is created and registered only when none is registered.
        if(br == null) {
            br = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Registering again on resume replays the sticky state; only a change acts.
                    boolean networkAvailable = isNetworkAvailable();
                    // CONNECTIVITY_ACTION is sticky, so registering delivers the last state at
                    // once. That replay is skipped only if it matches wasNetworkAvailable. For
                    // example, offline before pausing and offline after resuming gives no second
                    // dialog.
                    if (isInitialStickyBroadcast() && Boolean.valueOf(networkAvailable).equals(wasNetworkAvailable)) {
                        return;
                    }
                    wasNetworkAvailable = networkAvailable;
                    if (!networkAvailable) {
                        if (isAdded()) {
                            try {
                                // Offline while attached shows the no-internet dialog. Confirming
                                // it switches to the library tab and menu. Coming back online
                                // selects the store tab.
                                DialogUtilities.showNoInternetDialog(requireActivity(), new DialogUtilities.TwoButtonCallback() {
                                    @Override
                                    public void onYesClicked() {
                                        ((Spinner) rootView.findViewById(R.id.spinner_category)).setSelection(1);
                                        getFragmentManager().beginTransaction().replace(R.id.store_and_lib, storeAndLib.getItem(1)).commit();
                                        initMyLibraryMenuSpinnerAdapter();
                                    }

                                    @Override
                                    public void onNoClicked() {

                                    }
                                });
                            } catch (Exception e){

                            }
                        }
                    } else {
                        ((Spinner) rootView.findViewById(R.id.spinner_category)).setSelection(2);
                    }
                }
            };

            if(isAdded()) {
                try {
                    IntentFilter intentFilter = new IntentFilter();

                    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    // A failed registration is ignored. br stays non-null, so no retry happens
                    // until onPause clears it.
                    requireActivity().registerReceiver(br, intentFilter);

                } catch (Exception e){

                }
            }
        }
    }


    /**
     * Reports whether free space is at or below the configured limit, either as an absolute amount
     * or as a percentage of internal storage, chosen by App.checkStorageByGB.
     */
    public static Boolean isStorageLimitReached(){
        if (App.checkStorageByGB) {
            //if user choose to use maximum storage in GB
            long externalSize = Environment.getExternalStorageDirectory().getFreeSpace();
            // Internal free space is measured on the filesystem of the app's files directory and
            // added to the free space of the external storage directory.
            File internalFile = new File(FacebookSdk.getApplicationContext().getFilesDir().getAbsoluteFile().toString());
            double internalSize = internalFile.getFreeSpace();
            double totalSize = internalSize + externalSize;
            Log.d("LOG_NULL", "Total = " + EpaperStorageInfoFragment.bytesToHuman(Math.round(totalSize)) + "-External = " + EpaperStorageInfoFragment.bytesToHuman(Math.round(externalSize)) +  "\nTotal on byte= " + Math.round(totalSize) + "\nTotal after calc = " +  Math.round(totalSize)/1024/1024);

            // The byte total is rounded and integer-divided by 1024 twice before it is compared
            // with App.storageLimitByGB. For example, 3,221,225,472 bytes gives 3072.
            if(Math.round(totalSize)/ 1024/ 1024 <= App.storageLimitByGB){
                Log.d("MC_","Less than or equal to 1 GB available");
                return true;
            }

            return false;
        } else {
            //compare the remaining internal space against storageLimitPercent of the total space

            int storageLimitPercent = App.storageLimitPercent;


            File internalFile =  new File(FacebookSdk.getApplicationContext().getFilesDir().getAbsoluteFile().toString());
            // Both sizes are divided by 1024 × 1000 = 1,024,000. For example, 64,000,000,000 total
            // bytes give 62,500.
            double internalTotalSize = (double) internalFile.getTotalSpace()/(1024 * 1000);

            double internalSize = (double) new File(FacebookSdk.getApplicationContext().getFilesDir().getAbsoluteFile().toString()).getFreeSpace()/(1024 * 1000);


            // The limit is a percentage of the total. With a total of 62,500 and
            // storageLimitPercent 10, the limit is 6,250.
            double tenPercentOfSize = internalTotalSize / 100.0 * (double) storageLimitPercent;

            Log.d("MC_", "totalSize : " + internalTotalSize + " freeSize: " + internalSize);
            Log.d("MC_", "totalSize : " + internalTotalSize + " 10% of total: " + tenPercentOfSize);

            // Free space of 5,000,000,000 bytes is about 4,882.8 units, which is at or below
            // 6,250, so the limit counts as reached.
            boolean result = internalSize <= tenPercentOfSize;

            return result;
        }
    }
}
