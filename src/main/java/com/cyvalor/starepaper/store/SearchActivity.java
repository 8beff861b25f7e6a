/*
 * Runs a newspaper search screen. First it shows a form: a search box, a from/to date range and a
 * section spinner filled from the server. Submitting a term from the keyboard or the search button
 * hides the form, shows the results area and calls serachResult. That method requests a range of
 * results, and createSearchAdapter then either replaces the grid's result container or appends to
 * it. Pulling up from the bottom asks for the next range of the same term. Back from the results
 * restores the form and clears the query state. Tapping a result opens a web view, and an OK
 * result from it is passed back up.
 */
package com.cyvalor.starepaper.store;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.models.search.ResultItem;
import com.cyvalor.starepaper.models.search.SearchCategoryResponse;
import com.cyvalor.starepaper.models.search.results.SearchResultsResponse;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.ui.fragment.settings.SettingWebViewActivity;
import com.cyvalor.starepaper.utils.AppUtils;
import com.cyvalor.starepaper.utils.DialogUtilities;
import com.cyvalor.starepaper.view.network.ApiClient;
import com.cyvalor.starepaper.view.network.ApiServices;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Results go into the parent's main grid view, and this class listens for clicks only so that it
 * can handle the search button.
 */
public class SearchActivity extends GridViewListActivity implements View.OnClickListener {

    /**
     * The raw, unencoded term whose results fill the grid. It is empty before the first results
     * and after going back. serachResult uses it to choose between continuing and restarting, and
     * createSearchAdapter uses it to choose between replacing and appending.
     */
    private String currentQueryText = "";
    /**
     * Holds every result loaded for currentQueryText. While it is null, the next non-empty
     * response starts a new adapter instead of appending.
     */
    private SearchObjectContainer searchObjectContainer;
    private SwipyRefreshLayout swipeRefreshLayout;
    private SearchView searchView;
    private TextView searchResults;
    private TextView searchTerm;
    public static final String DASHBOARD_REDIRECTION = "dashboardRedirection";
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Filled from the search category response, one id/name pair per category, and used as the
     * spinner's backing list.
     */
    private ArrayList<Result> sectionList;
    /**
     * True while the form is shown. onBackPressed reads it to decide between leaving the activity
     * and returning from results to the form.
     */
    private Boolean isSearchView;
    /**
     * Section ID sent with every search request. It stays empty until the spinner reports a
     * selection.
     */
    private String searchSectionID = "";
    private View reference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        initLayoutView(this);
        initDateTextView();
        isSearchView = true;
        searchTerm = findViewById(R.id.tv_search_term);
        searchResults = findViewById(R.id.tv_search_date_and_result);
        reference = findViewById(R.id.v_reference);
        initActionBarClickEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initSearchView();
        initSwipeRefresh();
        // The section list loads asynchronously, so the spinner is built only when its response
        // arrives. The user can search before then with an empty section ID.
        initSectionSelecter();
        findViewById(R.id.button_search).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_search_by_date).setVisibility(View.VISIBLE);
        findViewById(R.id.button_search).setOnClickListener(this);

        // Logs the screen view once per creation. Submitting a search logs a separate "Search
        // Results" screen view.
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "Search");
        mFirebaseAnalytics.logEvent("view_screen", bundle);


    }

    private void initSectionSelecter() {
        // The progress dialog opened here is dismissed in both the response and the failure
        // callback.
        AppUtils.INSTANCE.showProgressDialog(this);

        ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class).initializeSearchList(AppUtils.INSTANCE.getDeviceName()).enqueue(new Callback<SearchCategoryResponse>() {
            @Override
            public void onResponse(Call<SearchCategoryResponse> call, Response<SearchCategoryResponse> response) {
                AppUtils.INSTANCE.dismissProgressDialog();
                // Only status 200 counts as success. Any other code shows an error dialog with the
                // body text, or with the headers when there is no body.
                if (response.code() == 200) {
                    // Response headers go to AppUtils before the body is read, the same way the
                    // search call handles them.
                    AppUtils.INSTANCE.setAuthHeader(response.headers(), SearchActivity.this);
                    SearchCategoryResponse currentDashboardObj = response.body();
                    if (currentDashboardObj != null) {
                        sectionList = new ArrayList<>();
                        if (currentDashboardObj.getResult() != null) {
                            // Each entry is copied into a Result. createSearchAdapter is not
                            // involved here: createSectionSpinner runs after every add, so the
                            // last call shows the full list, and an empty list never creates a
                            // spinner.
                            for (int i = 0; i < currentDashboardObj.getResult().size(); i++) {
                                sectionList.add(new Result(currentDashboardObj.getResult().get(i)));
                                createSectionSpinner();
                            }
                        }

                    }
                }
                else {
                    DialogUtilities.showSingleButtonDialog(SearchActivity.this,
                            getString(R.string.string_error_api_dialog_header),
                            response.body() != null ? response.body().toString() : response.headers().toString());
                }
            }

            @Override
            public void onFailure(Call<SearchCategoryResponse> call, Throwable t) {
                AppUtils.INSTANCE.dismissProgressDialog();
            }
        });

    }

    /**
     * Shows the spinner, binds it to sectionList and selects the first entry. Because the
     * adapter's getItem returns a section ID rather than a name, the listener can store the value
     * straight into searchSectionID.
     */
    protected void createSectionSpinner() {
        findViewById(R.id.search_section).setVisibility(View.VISIBLE);
        ((Spinner) findViewById(R.id.search_section)).setAdapter(new SearchActivity.SectionSpinnerAdapter(this, sectionList));
        ((Spinner) findViewById(R.id.search_section)).setSelection(0);
        ((Spinner) findViewById(R.id.search_section)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's getItem returns the ID of the Result at this position, not its
                // display name.
                searchSectionID = ((SearchActivity.SectionSpinnerAdapter) ((Spinner) findViewById(R.id.search_section)).getAdapter()).getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * A pull from the bottom loads the next range for the text now in the search box. If the box
     * is empty, it only stops the refresh indicator.
     */
    private void initSwipeRefresh() {
        swipeRefreshLayout = findViewById(R.id.SwipeRefreshLayout);
        swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                try {
                    if (!searchView.getQuery().toString().equals("")) {
                        // Encodes the term with UTF-8, as the submit paths do, so serachResult's
                        // comparison with the encoded currentQueryText matches and paging
                        // continues from the loaded count.
                        serachResult(URLEncoder.encode(searchView.getQuery().toString(), "utf-8"));
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called from onCreate and again from onBackPressed. Each call replaces the query listener and
     * the layout click listener.
     */
    private void initSearchView() {
        searchView = this.findViewById(R.id.search_newspaper);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                    try {
                        if(!s.equals(""))
                        {
                            Bundle bundleSearch = new Bundle();
                            bundleSearch.putString("search_term", s);
                            mFirebaseAnalytics.logEvent("search", bundleSearch);
                            searchTerm.setText("Search For "+"\""+s+"\"");
                            // The results area takes the layout params of the reference view, so
                            // the swipe layout is placed by the same constraints as v_reference.
                            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) findViewById(R.id.v_reference).getLayoutParams();
                            swipeRefreshLayout.setLayoutParams(layoutParams);
                            findViewById(R.id.search_layout).setVisibility(View.GONE);
                            findViewById(R.id.cl_date_selector).setVisibility(View.GONE);
                            findViewById(R.id.search_section).setVisibility(View.GONE);
                            findViewById(R.id.button_search).setVisibility(View.GONE);
                            findViewById(R.id.tv_search_by_date).setVisibility(View.GONE);
                            findViewById(R.id.SwipeRefreshLayout).setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_search_term).setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_search_date_and_result).setVisibility(View.VISIBLE);
                            // The view swap happens before the request, so the progress dialog and
                            // the results appear over the results layout. isSearchView becomes
                            // false so that Back returns to the form.
                            serachResult(URLEncoder.encode(s, "utf-8"));
                            searchView.clearFocus();
                            isSearchView = false;
                            Bundle bundle = new Bundle();
                            bundle.putString("screen_name", "Search Results");
                            mFirebaseAnalytics.logEvent("view_screen", bundle);

                            Bundle bundle1 = new Bundle();
                            bundle1.putString("search_term", s);
                            bundle1.putString("item_list", "Search Results");
                            bundle1.putString("content_type", " ePaper");
                            mFirebaseAnalytics.logEvent("view_search_results",bundle1);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        // Tapping anywhere in the search layout expands the search box for typing.
        findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });

        // Starts the box expanded, so it is ready for input when the screen opens and again after
        // Back.
        searchView.setIconified(false);
    }

    /**
     * Fills the date boxes in dd-MM-yyyy format, today for the end and 7 * 3600 * 24 * 1000 =
     * 604,800,000 ms earlier for the start. That product fits in an int. getFromDate and getToDate
     * later reformat these texts for the API.
     */
    private void initDateTextView() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        ((TextView) findViewById(R.id.search_to_date)).setText(formatter.format(new Date().getTime()));
        // default range starts one week before today
        ((TextView) findViewById(R.id.search_from_date)).setText(formatter.format(new Date(new Date().getTime() - 7 * 3600 * 24 * 1000).getTime()));

        // One listener serves both date boxes. A click on cl_from_date edits the start, and any
        // other click edits the end. Both current texts are passed so the picker can be bounded by
        // the other date.
        View.OnClickListener onClickFunc = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fromDate = ((TextView) findViewById(R.id.search_from_date)).getText().toString();
                String toDate = ((TextView) findViewById(R.id.search_to_date)).getText().toString();

                showDatePickerDialog(fromDate, toDate, (v.getId() == R.id.cl_from_date));
            }
        };
        findViewById(R.id.cl_to_date).setOnClickListener(onClickFunc);
        findViewById(R.id.cl_from_date).setOnClickListener(onClickFunc);
    }

    /**
     * Parses the from text with the default locale and reformats it as yyyy-MM-dd with Locale.US.
     * If the text does not parse, it returns null, and that null goes straight into the search
     * request.
     */
    private String getFromDate() {
        try {
            SimpleDateFormat curFormater = new SimpleDateFormat("dd-MM-yyyy");
            Date date = curFormater.parse((((TextView) findViewById(R.id.search_from_date)).getText().toString()));
            // DateFormat.format accepts a Number, so the boxed millisecond value formats the same
            // way a Date would.
            Long milliSecond = date.getTime();

            SimpleDateFormat newdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            return newdf.format(milliSecond);

        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same conversion as getFromDate, applied to the to-date text. It also returns null if that
     * text does not parse.
     */
    private String getToDate() {
        try {
            SimpleDateFormat curFormater = new SimpleDateFormat("dd-MM-yyyy");


            Date date = curFormater.parse((((TextView) findViewById(R.id.search_to_date)).getText().toString()));
            Long milliSecond = date.getTime();

            SimpleDateFormat newdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            return newdf.format(milliSecond);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Opens the picker on the date being edited and bounds it by the other date. When editing the
     * start, the maximum is the current end. When editing the end, the minimum is the current
     * start and the maximum is now. So with a start of day 1 and an end of day 8, the start can go
     * up to day 8, and the end can range from day 1 to today.
     */
    private void showDatePickerDialog(String fromDate, String toDate, final boolean isFromDateClick) {
        SimpleDateFormat curFormater = new SimpleDateFormat("dd-MM-yyyy");
        try {
            Date minDate = curFormater.parse(fromDate);
            Date maxDate = curFormater.parse(toDate);
            final Calendar calander = Calendar.getInstance();
            if (isFromDateClick) {
                calander.setTime(minDate);
            } else {
                calander.setTime(maxDate);
            }

            DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    Calendar c = Calendar.getInstance();
                    // DatePicker months are zero-based like Calendar's, so they are set unchanged.
                    // The time of day remains the current time, but only the day is formatted.
                    c.set(year, month, dayOfMonth);
                    Date date = c.getTime();
                    Long dateMilisecond = date.getTime();
                    // Written back in dd-MM-yyyy, the same pattern that getFromDate, getToDate and
                    // this method parse.
                    String pickedDateWithDift = curFormater.format(dateMilisecond);

                    if (isFromDateClick) {
                        ((TextView) findViewById(R.id.search_from_date)).setText(pickedDateWithDift);
                    } else {
                        ((TextView) findViewById(R.id.search_to_date)).setText(pickedDateWithDift);
                    }
                }
            };

            final DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.DatePickerDialogStyle, onDateSetListener, calander.get(Calendar.YEAR), calander.get(Calendar.MONTH), calander.get(Calendar.DAY_OF_MONTH));
            if (isFromDateClick) {
                datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
            } else {
                datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
                datePickerDialog.getDatePicker().setMaxDate((new Date().getTime()));
            }
            datePickerDialog.show();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void serachResult(final String encodeSearchTerm) throws UnsupportedEncodingException {
        // The first request sends 1 as the start. Later requests for the same term start after the
        // items already loaded, and the end rounds up to the next multiple of ten. For example,
        // 10 loaded items give 11 to 20, and 23 give 24 to 30.
        final int pageNo;
        // The parameter is already encoded, so currentQueryText is encoded before comparing.
        // Paging also continues when an adapter exists but currentQueryText is empty. That happens
        // after a first search that found nothing.
        if (getMainGridView().getAdapter() != null && (encodeSearchTerm.equals(URLEncoder.encode(currentQueryText, "utf-8")) || currentQueryText.equals(""))) {
            pageNo = getMainGridView().getAdapter().getCount() + 1;

        } else {
            // A start of 1 gives an end of 1 + (10 - 1) = 10. When the start is already a multiple
            // of ten, it goes a full ten further: 19 loaded items give a start of 20 and an end of
            // 20 + (10 - 0) = 30.
            pageNo = 1;
        }
        // A guest account sends an empty user ID instead of the literal "GUEST".
        String currentUserID = BaseActivity.currentUser.getUserID();
        if(currentUserID.equals("GUEST")){
            currentUserID ="";
        }
        AppUtils.INSTANCE.showProgressDialog(this);
        // the requested range ends at the next multiple of ten
        ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class).magazineSearch(encodeSearchTerm, getFromDate(), getToDate(), currentUserID, String.valueOf(pageNo), String.valueOf(pageNo + (10 - (pageNo % 10))), searchSectionID, AppUtils.INSTANCE.getDeviceType(this), "Android", AppUtils.INSTANCE.getDeviceName()).enqueue(new Callback<SearchResultsResponse>() {
            @Override
            public void onResponse(Call<SearchResultsResponse> call, Response<SearchResultsResponse> response) {
                AppUtils.INSTANCE.dismissProgressDialog();
                // Both the success and failure paths stop the pull indicator, so another pull can
                // start.
                swipeRefreshLayout.setRefreshing(false);
                if (response.code() == 200) {
                    AppUtils.INSTANCE.setAuthHeader(response.headers(), SearchActivity.this);
                    if (response.body() != null) {
                        String fromDate = ((TextView) findViewById(R.id.search_from_date)).getText().toString();
                        String toDate = ((TextView) findViewById(R.id.search_to_date)).getText().toString();

                        // Resets the header to the date range alone. createSearchAdapter then puts
                        // the item count in front of it.
                        searchResults.setText("Search Results,"+" From " + fromDate + " To " + toDate);
                        createSearchAdapter(response.body());
                    }
                }
                else {
                    DialogUtilities.showSingleButtonDialog(SearchActivity.this,
                            getString(R.string.string_error_api_dialog_header),
                            response.body() != null ? response.body().toString() : response.headers().toString());
                }

            }

            @Override
            public void onFailure(Call<SearchResultsResponse> call, Throwable t) {
                AppUtils.INSTANCE.dismissProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
                DialogUtilities.showSingleButtonDialog(SearchActivity.this,
                        getString(R.string.string_error_api_dialog_header),
                        t.getMessage() != null ? t.getMessage() : t.toString());
            }
        });
    }

    /**
     * pageNo here holds the number of items already loaded, so after merging, the method can tell
     * whether anything was added.
     */
    private void createSearchAdapter(SearchResultsResponse searchResultResponse) {
        int pageNo = 0;
        if(getMainGridView().getAdapter() !=null)
        {
            pageNo = getMainGridView().getAdapter().getCount();
        }
        findViewById(R.id.iv_no_results).setVisibility(View.GONE);
        // An empty response has two meanings. If the box text differs from currentQueryText, this
        // is a new term with no hits: the no-result views appear and an empty adapter replaces the
        // grid, with currentQueryText left unchanged. If the text matches, the same term has no
        // more pages: a toast appears and the previous count goes in front of the header.
        if (searchResultResponse.getResult().size() == 0) {
            if (!searchView.getQuery().toString().equals(currentQueryText)) {
                ((TextView) findViewById(R.id.tv_no_search_results)).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.iv_no_Search_Results)).setVisibility(View.VISIBLE);
                Toast.makeText(this, "No data found", Toast.LENGTH_SHORT).show();
                getMainGridView().setAdapter(new SearchResultAdapter(this, 0, new SearchObjectContainer(searchResultResponse), currentQueryText));
                findViewById(R.id.iv_no_results).setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(this, "No more data found", Toast.LENGTH_SHORT).show();
                searchResults.setText(pageNo +" "+searchResults.getText());
            }

            return;
        }
        // A new term, or no container yet, replaces the adapter and records the term. Otherwise
        // the response is merged into the existing container and the adapter is refreshed.
        if (searchObjectContainer == null || !searchView.getQuery().toString().equals(currentQueryText)) {
            currentQueryText = searchView.getQuery().toString();
            pageNo = 0;
            searchObjectContainer = new SearchObjectContainer(searchResultResponse);
            getMainGridView().setAdapter(new SearchResultAdapter(this, 0, searchObjectContainer, currentQueryText));
        } else {
            searchObjectContainer.addNewResult(searchResultResponse);
            ((SearchResultAdapter) getMainGridView().getAdapter()).setResultContainer(searchObjectContainer);
            ((SearchResultAdapter) getMainGridView().getAdapter()).notifyDataSetChanged();
        }
        // After a merge, if the count still equals the number loaded before, nothing new arrived
        // and the user is told. After a replacement, pageNo is 0, so this only fires if the new
        // adapter is empty.
        if (pageNo == getMainGridView().getAdapter().getCount()) {
            Toast.makeText(this, "No more data found", Toast.LENGTH_SHORT).show();
        }
        // For example, 30 loaded items turn the header into "30 Search Results, From <from> To
        // <to>".
        searchResults.setText(getMainGridView().getAdapter().getCount() +" "+searchResults.getText());

        // Re-registered on every response. A tap logs a select_content event and opens the web
        // view with the item's image path, title, date, subscription flag, ID and page.
        getMainGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchActivity.this, SettingWebViewActivity.class);
                SearchResultObject item = ((SearchResultAdapter)getMainGridView().getAdapter()).getItem(position);
                Bundle paper = new Bundle();
                paper.putString("item_list","Search Results");
                paper.putString("content_type"," ePaper");
                paper.putString("item_name",item.getMag_name() + "-" + item.getMag_date());
                paper.putString("item_id",item.getMag_id() );
                paper.putString("item_category",item.getMag_name());
                paper.putString("item_brand","ePaper");
                mFirebaseAnalytics.logEvent("select_content",paper);
                if (item != null) {
                    String imagePath = item.getMag_image();
                    String mag_id = item.getMag_id();
                    String mag_date = item.getMag_date();
                    String mag_name = item.getMag_name();
                    String currentPageNo = item.getPage();
                    // Formatting with %s yields mag_name's text, or the text "null" when mag_name
                    // is null.
                    String mag_Eid = String.format("%s",mag_name);
                    boolean isSub = item.getSubscription();
                    intent.putExtra("webview", imagePath);
                    intent.putExtra("title", mag_Eid);
                    intent.putExtra("date", mag_date);
                    intent.putExtra("sub", isSub);
                    intent.putExtra("mag_id", mag_id);
                    intent.putExtra("pageNo", currentPageNo);
                    // This request code is what onActivityResult checks before passing the result
                    // up.
                    startActivityForResult(intent, StoreMainFragmentContainer.STORE_SPINNER_ACTION_SEARCH_CODE);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from a result page is forwarded. The data is handed to this activity's
        // caller and the screen closes.
        if (requestCode == StoreMainFragmentContainer.STORE_SPINNER_ACTION_SEARCH_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }

    }

    @Override
    public void onClick(View view) {
        // Compares by identity with the search button view, the only view registered with this
        // listener.
        if (view == findViewById(R.id.button_search)) {
            SearchView searchView = (SearchView) findViewById(R.id.search_newspaper);

            String searchQuery1 = searchView.getQuery().toString();
            // An empty query shows a dialog and sends no request. Otherwise it performs the same
            // view swap as a keyboard submit, but without the analytics events and without
            // updating the search term label.
            if (searchQuery1.isEmpty()) {
                showBasicDialog("Please enter a search term");
            } else {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) findViewById(R.id.v_reference).getLayoutParams();
                isSearchView = false;
                swipeRefreshLayout.setLayoutParams(layoutParams);
                findViewById(R.id.search_layout).setVisibility(View.GONE);
                findViewById(R.id.cl_date_selector).setVisibility(View.GONE);
                findViewById(R.id.search_section).setVisibility(View.GONE);
                findViewById(R.id.button_search).setVisibility(View.GONE);
                findViewById(R.id.tv_search_by_date).setVisibility(View.GONE);
                findViewById(R.id.SwipeRefreshLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_search_term).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_search_date_and_result).setVisibility(View.VISIBLE);
                try {
                    serachResult(URLEncoder.encode(searchQuery1, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                searchView.clearFocus();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // From the form, Back leaves the activity. From the results, it clears the adapter, the
        // container and currentQueryText so the next search starts at 1. It then restores the form
        // views and re-registers the listeners. The term and result labels become INVISIBLE, so
        // they keep their space.
        if (isSearchView) {
            super.onBackPressed();
        } else {
            isSearchView = true;
            getMainGridView().setAdapter(null);
            searchObjectContainer = null;
            currentQueryText = "";
            findViewById(R.id.iv_no_results).setVisibility(View.GONE);
            findViewById(R.id.iv_no_Search_Results).setVisibility(View.GONE);
            findViewById(R.id.tv_no_search_results).setVisibility(View.GONE);
            findViewById(R.id.SwipeRefreshLayout).setVisibility(View.GONE);
            findViewById(R.id.tv_search_term).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_search_date_and_result).setVisibility(View.INVISIBLE);
            findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.cl_date_selector).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_search_by_date).setVisibility(View.VISIBLE);
            findViewById(R.id.search_section).setVisibility(View.VISIBLE);
            findViewById(R.id.button_search).setVisibility(View.VISIBLE);
            findViewById(R.id.button_search).setOnClickListener(SearchActivity.this);
            initSearchView();
            initSwipeRefresh();
        }
    }
    /**
     * Count, items and views come from objectList rather than from ArrayAdapter's own storage.
     * getItem returns the section ID. Each view is inflated fresh and convertView is ignored.
     */
    class SectionSpinnerAdapter extends ArrayAdapter<String> {
        ArrayList<SearchActivity.Result> objectList;

        public SectionSpinnerAdapter(Context context, ArrayList<SearchActivity.Result> objetctList) {
            super(context, R.layout.empty_text_dialog, R.id.spinnerTextView);
            this.objectList = objetctList;
        }

        @Override
        public int getCount() {
            return objectList.size();
        }

        @Override
        public String getItem(int position) {
            return objectList.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            view = View.inflate(getContext(), R.layout.empty_text_dialog, null);
            ((TextView) view.findViewById(R.id.spinnerTextView)).setText(((SearchActivity.Result) objectList.get(position)).getName());

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view;

            view = View.inflate(getContext(), R.layout.empty_text_dialog, null);
            ((TextView) view.findViewById(R.id.spinnerTextView)).setText(((SearchActivity.Result) objectList.get(position)).getName());

            return view;
        }
    }
    /**
     * A section's ID and display name, copied once from a ResultItem of the category response.
     */
    class Result {
        String id;
        String name;

        public Result(ResultItem result) {
            id = result.getId();
            name = result.getName();
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }
    }
}
