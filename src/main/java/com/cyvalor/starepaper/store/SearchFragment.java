/*
 * Runs a magazine search screen. A query comes from the SearchView or the search button, an
 * optional section comes from a spinner filled by a network call, and a date range comes from two
 * pickers; all of these go to the search API, and the results fill a GridView. Results load in
 * pages: serachResult derives the next offset from the grid adapter's count, and
 * createSearchAdapter either appends to the SearchObjectContainer kept for currentQueryText or
 * replaces it when the query has changed. Pulling from the bottom of the swipe layout repeats the
 * current query to fetch the next page. Tapping a result opens SettingWebViewActivity, and an OK
 * answer from it is passed up to the host activity, which then finishes.
 */
package com.cyvalor.starepaper.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.models.search.ResultItem;
import com.cyvalor.starepaper.models.search.SearchCategoryResponse;
import com.cyvalor.starepaper.models.search.results.SearchResultsResponse;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.ui.fragment.settings.SettingWebViewActivity;
import com.cyvalor.starepaper.utils.AppUtils;
import com.cyvalor.starepaper.view.network.ApiClient;
import com.cyvalor.starepaper.view.network.ApiServices;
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

public class SearchFragment extends Fragment implements View.OnClickListener {
    private OnFragmentInteractionListener mListener;
    public static final String DASHBOARD_REDIRECTION = "dashboardRedirection";

    private ViewGroup rootView;
    private SearchView searchView;
    private TextView searchResults;
    private TextView searchTerm;
    /**
     * Result grid; the count of its adapter serves as the paging cursor in serachResult and as the
     * before/after measure in createSearchAdapter.
     */
    private GridView lv;
    /**
     * Static, so one preferences handle is shared by every instance of this fragment; it is
     * assigned only in onCreateView while a network connection is up, so it can remain null.
     */
    private static SharedPreferences sharedPreferences;
    private String SP_NAME = "baseURL_SP";
    /**
     * Section id/name pairs from the search-category call; filled in initSectionSelecter and read
     * by SectionSpinnerAdapter.
     */
    private ArrayList<Result> sectionList;

    /**
     * Raw, not URL-encoded, query whose results the grid shows; serachResult compares against it
     * to decide whether to continue paging, and createSearchAdapter uses it to decide between
     * appending and replacing.
     */
    private String currentQueryText = "";
    /**
     * Id of the section chosen in the spinner, sent with every search; stays empty until the
     * spinner reports a selection.
     */
    private String searchSectionID = "";
    private SwipyRefreshLayout swipeRefreshLayout;
    /**
     * Accumulates every page received for currentQueryText; set to null when a new query returns
     * nothing, so the next non-empty response starts a fresh list.
     */
    private SearchObjectContainer searchObjectContainer;

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host is cast to MainActivity, so the fragment must be attached to one; any other
        // host throws ClassCastException here.
        MainActivity mainActivity = (MainActivity) getContext();
        mainActivity.setSearch();
        mainActivity.changeBackToNav();
        rootView = (ViewGroup) inflater.inflate(R.layout.lib_delete_layout, null);

        // Every init call below looks views up in rootView, so they must run after the inflate
        // above.
        initLayoutView(getActivity());
        initSetting();

        initDateTextView();

        searchTerm = (TextView) rootView.findViewById(R.id.tv_search_term);
        searchResults = (TextView) rootView.findViewById(R.id.tv_search_date_and_result);

        initSearchView();
        initSwipeRefresh();
        // Starts the network call for the section list; the spinner only becomes visible once that
        // call answers.
        initSectionSelecter();

        rootView.findViewById(R.id.button_search).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.tv_search_by_date).setVisibility(View.VISIBLE);

        rootView.findViewById(R.id.button_search).setOnClickListener(this);
        if (isNetworkAvailable())
            sharedPreferences = getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Switches between two modes of the shared layout: inside SearchActivity the delete controls
     * are hidden, otherwise the search box, the search field and the date selector are hidden.
     */
    public void initLayoutView(Activity activity) {
        if (activity instanceof SearchActivity) {
            rootView.findViewById(R.id.delete_book_spinner).setVisibility(View.GONE);
            rootView.findViewById(R.id.delete_book).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.cl_search_view).setVisibility(View.GONE);
            rootView.findViewById(R.id.search_newspaper).setVisibility(View.GONE);
            rootView.findViewById(R.id.cl_date_selector).setVisibility(View.GONE);
        }
    }

    /**
     * Lets the host wire the back image and the delete button to its own listener; rootView must
     * already be inflated, so call this after onCreateView.
     */
    public void initActionBarClickEvent(View.OnClickListener clickEvent) {
        rootView.findViewById(R.id.backImg).setOnClickListener(clickEvent);
        ((Button) rootView.findViewById(R.id.delete_book)).setOnClickListener(clickEvent);
    }

    public GridView getMainGridView() {
        return lv;
    }

    private void initSetting() {
        lv = (GridView) rootView.findViewById(R.id.listView);
    }

    /**
     * Makes the section spinner visible and binds it to sectionList; setSelection(0) makes the
     * first section the starting choice, and its id reaches searchSectionID once the spinner
     * reports the selection.
     */
    protected void createSectionSpinner() {
        rootView.findViewById(R.id.search_section).setVisibility(View.VISIBLE);
        ((Spinner) rootView.findViewById(R.id.search_section)).setAdapter(new SectionSpinnerAdapter(getActivity(), sectionList));
        ((Spinner) rootView.findViewById(R.id.search_section)).setSelection(0);
        ((Spinner) rootView.findViewById(R.id.search_section)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // getItem of SectionSpinnerAdapter returns the section id rather than its display
                // name, so the id is what searches send.
                searchSectionID = ((SectionSpinnerAdapter) ((Spinner) rootView.findViewById(R.id.search_section)).getAdapter()).getItem(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Fetches the section list with a progress dialog showing; a non-200 answer or a failure only
     * closes the dialog, which leaves the spinner hidden and searchSectionID empty.
     */
    private void initSectionSelecter() {
        AppUtils.INSTANCE.showProgressDialog(getActivity());
        ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class).initializeSearchList(AppUtils.INSTANCE.getDeviceName()).enqueue(new Callback<SearchCategoryResponse>() {
            @Override
            public void onResponse(Call<SearchCategoryResponse> call, Response<SearchCategoryResponse> response) {
                AppUtils.INSTANCE.dismissProgressDialog();
                // The fragment may have been detached while the call ran; without an activity
                // there is nothing to update, so the response is dropped.
                if (getActivity() == null) return;
                if (response.code() == 200) {
                    // Stores the auth header from the response headers, as every successful call
                    // in this class does.
                    AppUtils.INSTANCE.setAuthHeader(response.headers(), getActivity());
                    SearchCategoryResponse searchCategoryResponse = response.body();
                    if (null != searchCategoryResponse) {
                        sectionList = new ArrayList<>();
                        if (null != searchCategoryResponse.getResult()) {
                            for (int a = 0; a < searchCategoryResponse.getResult().size(); a++) {
                                sectionList.add(new Result(searchCategoryResponse.getResult().get(a)));
                                // The spinner is rebound after each entry is added, so once the
                                // loop ends it shows the whole list.
                                createSectionSpinner();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<SearchCategoryResponse> call, Throwable t) {
                AppUtils.INSTANCE.dismissProgressDialog();
            }
        });
    }

    /**
     * Sets up pull-from-the-bottom loading: each pull resends the current field text, and
     * serachResult continues from the rows already shown when that text still matches
     * currentQueryText.
     */
    private void initSwipeRefresh() {
        swipeRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.SwipeRefreshLayout);
        swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                try {
                    // An empty field has nothing to page, so the pull only stops the refresh
                    // indicator; otherwise the query is URL-encoded as UTF-8 before it is sent.
                    if (!searchView.getQuery().toString().equals(""))
                        serachResult(URLEncoder.encode(searchView.getQuery().toString(), "utf-8"));
                    else swipeRefreshLayout.setRefreshing(false);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    private void initSearchView() {
        searchView = (SearchView) rootView.findViewById(R.id.search_newspaper);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                try {
                    // An empty submission is ignored; otherwise the steps below match the
                    // search-button path in onClick: move the result area, hide the button and
                    // date label, search, drop focus.
                    if (s.equals("")) return false;
                    searchTerm.setText("Search For \"" + s + "\"");
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) rootView.findViewById(R.id.v_reference).getLayoutParams();
                    // Copies the layout params of v_reference so the result list takes that view's
                    // place in the ConstraintLayout.
                    swipeRefreshLayout.setLayoutParams(layoutParams);
                    rootView.findViewById(R.id.button_search).setVisibility(View.INVISIBLE);
                    rootView.findViewById(R.id.tv_search_by_date).setVisibility(View.INVISIBLE);

                    serachResult(URLEncoder.encode(s, "utf-8"));
                    searchView.clearFocus();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Returning false tells SearchView the submit was not handled by the listener, so
                // its default submit action still runs.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        // Tapping anywhere on the surrounding layout expands the SearchView, and the call below
        // opens it expanded from the start.
        rootView.findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setIconified(false);
            }
        });
        searchView.setIconified(false);
    }


    /**
     * Fills in a one-week default range: the to-date is today and the from-date is 7 × 86,400,000
     * ms = 604,800,000 ms earlier, a product that still fits in an int before it is widened to
     * long; both fields use dd-MM-yyyy, the format every other method here parses.
     */
    @SuppressWarnings("ConstantConditions")
    private void initDateTextView() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        ((TextView) rootView.findViewById(R.id.search_to_date)).setText(dateFormat.format(new Date().getTime()));
        Date fromDate = new Date(new Date().getTime() - (24 * 60 * 60 * 1000) * 7);
        ((TextView) rootView.findViewById(R.id.search_from_date)).setText(dateFormat.format(fromDate.getTime()));
        View.OnClickListener clickEvent = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fromDate = ((TextView) rootView.findViewById(R.id.search_from_date)).getText().toString();
                String toDate = ((TextView) rootView.findViewById(R.id.search_to_date)).getText().toString();
                // One listener serves both date boxes; the id of the clicked view decides which
                // field the picker edits.
                boolean isFromDateClick = view.getId() == R.id.cl_from_date;
                showDatePickerDialog(fromDate, toDate, isFromDateClick);
            }
        };
        rootView.findViewById(R.id.cl_to_date).setOnClickListener(clickEvent);
        rootView.findViewById(R.id.cl_from_date).setOnClickListener(clickEvent);
    }

    /**
     * Converts the displayed dd-MM-yyyy from-date into yyyy-MM-dd for the API by parsing and
     * reformatting it; a field that fails to parse yields null, and that null is what the search
     * call receives.
     */
    @SuppressWarnings("ConstantConditions")
    private String getFromDate() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dateFormat.parse(((TextView) rootView.findViewById(R.id.search_from_date)).getText().toString()).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same conversion as getFromDate, applied to the to-date field.
     */
    @SuppressWarnings("ConstantConditions")
    private String getToDate() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dateFormat.parse(((TextView) rootView.findViewById(R.id.search_to_date)).getText().toString()).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens a date picker seeded with the date of the clicked field and writes the pick back into
     * that field. The bounds keep the range ordered: the from-date may not pass the to-date, and
     * the to-date must lie between the from-date and now. If either field fails to parse, no
     * dialog is shown.
     */
    private void showDatePickerDialog(String fromDate, String toDate, boolean isFromDateClick) {
        final SimpleDateFormat curFormatter = new SimpleDateFormat("dd-MM-yyyy");
        try {
            Date fromDateObj = curFormatter.parse(fromDate);
            Date toDateObj = curFormatter.parse(toDate);
            Calendar calendar = Calendar.getInstance();
            if (isFromDateClick)
                calendar.setTime(fromDateObj);
            else calendar.setTime(toDateObj);
            int year = calendar.get(Calendar.YEAR);
            // Calendar months are zero-based, which is what DatePickerDialog expects, so the value
            // passes through unchanged.
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    Calendar mCalendar = Calendar.getInstance();
                    mCalendar.set(year, month, day);
                    // curFormatter is captured from the enclosing call, so the written text keeps
                    // the dd-MM-yyyy form that the getters parse.
                    final String strDate = curFormatter.format(mCalendar.getTime().getTime());
                    if (isFromDateClick)
                        ((TextView) rootView.findViewById(R.id.search_from_date)).setText(strDate);
                    else ((TextView) rootView.findViewById(R.id.search_to_date)).setText(strDate);
                }
            };
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.DatePickerDialogStyle, onDateSetListener, year, month, day);
            if (isFromDateClick)
                dialog.getDatePicker().setMaxDate(toDateObj.getTime());
            else {
                dialog.getDatePicker().setMinDate(fromDateObj.getTime());
                dialog.getDatePicker().setMaxDate(new Date().getTime());
            }
            dialog.show();
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests one page of results for an already URL-encoded query. The page starts at 1 for a
     * new query; it continues after the rows already in the grid when the query matches
     * currentQueryText or no query has been recorded. The end index rounds up to the next multiple
     * of ten: with 10 rows shown, offset is 11 and the end is 11 + (10 − 1) = 20, while a fresh
     * search asks for 1 to 10.
     */
    private void serachResult(String searchText) throws UnsupportedEncodingException {
        int offset = 1;
        if (getMainGridView().getAdapter() != null && (searchText.equals(URLEncoder.encode(currentQueryText, "utf-8")) || currentQueryText.equals("")))
            offset = getMainGridView().getAdapter().getCount() + 1;
        String userId = BaseActivity.currentUser.getUserID();
        // A guest session sends an empty user id instead of the GUEST marker.
        if (userId.equals("GUEST")) userId = "";
        AppUtils.INSTANCE.showProgressDialog(getActivity());
        ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class).magazineSearch(searchText, getFromDate(), getToDate(), userId, String.valueOf(offset),
                String.valueOf(offset + (10 - offset % 10)), searchSectionID, AppUtils.INSTANCE.getDeviceType(getContext()), "Android",
                AppUtils.INSTANCE.getDeviceName()).enqueue(new Callback<SearchResultsResponse>() {
            @Override
            public void onResponse(Call<SearchResultsResponse> call, Response<SearchResultsResponse> response) {
                AppUtils.INSTANCE.dismissProgressDialog();
                // Both callbacks stop the refresh indicator, so a bottom pull ends whether the
                // call succeeds or fails.
                swipeRefreshLayout.setRefreshing(false);
                if (response.code() == 200) {
                    AppUtils.INSTANCE.setAuthHeader(response.headers(), getActivity());
                    if (null != response.body()) {
                        String fromDate = ((TextView) rootView.findViewById(R.id.search_from_date)).getText().toString();
                        String toDate = ((TextView) rootView.findViewById(R.id.search_to_date)).getText().toString();
                        // The summary text is reset here before createSearchAdapter prefixes it
                        // with a result count, so counts do not pile up across responses.
                        searchResults.setText("Search Results, From " + fromDate + " To " + toDate);
                        createSearchAdapter(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<SearchResultsResponse> call, Throwable t) {
                AppUtils.INSTANCE.dismissProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Merges one response into the grid; curCount holds the number of rows shown before this
     * response and later shows whether anything new arrived.
     */
    private void createSearchAdapter(SearchResultsResponse response) {
        int curCount = getMainGridView().getAdapter() == null ? 0 : getMainGridView().getAdapter().getCount();
        rootView.findViewById(R.id.iv_no_results).setVisibility(View.GONE);
        // An empty response means one of two things: for a new query there are no results at all,
        // so an empty adapter and the no-results views are shown; for the query already displayed,
        // paging has reached its end.
        if (response.getResult().size() == 0) {
            if (!searchView.getQuery().toString().equals(currentQueryText)) {
                ((TextView) rootView.findViewById(R.id.tv_no_search_results)).setVisibility(View.VISIBLE);
                ((ImageView) rootView.findViewById(R.id.iv_no_Search_Results)).setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), "No data found", Toast.LENGTH_SHORT).show();
                getMainGridView().setAdapter(new SearchResultAdapter(getActivity(), 0, new SearchObjectContainer(response), currentQueryText));
                // Dropping the container makes the next non-empty response start a fresh list
                // instead of appending to this one.
                searchObjectContainer = null;
                rootView.findViewById(R.id.iv_no_results).setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getActivity(), "No more data found", Toast.LENGTH_SHORT).show();
                // Prefixes the count onto the summary that serachResult just reset, giving text
                // such as "20 Search Results, From …".
                searchResults.setText(curCount + " " + searchResults.getText());
            }
        } else {
            // With the same query and an existing container, the new page is appended and the
            // adapter refreshed in place. Otherwise the query is new: it becomes currentQueryText,
            // a new adapter replaces the old one, and curCount is reset because none of its rows
            // were shown before.
            if (searchObjectContainer != null && searchView.getQuery().toString().equals(currentQueryText)) {
                searchObjectContainer.addNewResult(response);
                ((SearchResultAdapter) getMainGridView().getAdapter()).setResultContainer(searchObjectContainer);
                ((SearchResultAdapter) getMainGridView().getAdapter()).notifyDataSetChanged();
            } else {
                currentQueryText = searchView.getQuery().toString();
                searchObjectContainer = new SearchObjectContainer(response);
                curCount = 0;
                getMainGridView().setAdapter(new SearchResultAdapter(getActivity(), 0, searchObjectContainer, currentQueryText));
            }

            // An unchanged adapter count means this response added nothing visible, so the user is
            // told there is no more data.
            if (curCount == getMainGridView().getAdapter().getCount()) {
                Toast.makeText(getActivity(), "No more data found", Toast.LENGTH_SHORT).show();
            }
            searchResults.setText(getMainGridView().getAdapter().getCount() + " " + searchResults.getText());
            // A tap sends the tapped result's image, title, date, subscription flag, magazine id
            // and page as extras to SettingWebViewActivity; the request code lets onActivityResult
            // recognise the answer.
            getMainGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent pdfIntent = new Intent(getActivity(), SettingWebViewActivity.class);
                    SearchResultObject obj = ((SearchResultAdapter) getMainGridView().getAdapter()).getItem(position);
                    if (obj != null) {
                        String epaperArchiver = obj.getMag_image();
                        String magazineID = obj.getMag_id();
                        String magazineDate = obj.getMag_date();
                        String magazineName = obj.getMag_name();
                        String pageNO = obj.getPage();

                        String webTitle = String.format("%s", magazineName);
                        boolean subscription = obj.getSubscription();

                        pdfIntent.putExtra("webview", epaperArchiver);
                        pdfIntent.putExtra("title", webTitle);
                        pdfIntent.putExtra("date", magazineDate);
                        pdfIntent.putExtra("sub", subscription);
                        pdfIntent.putExtra("mag_id", magazineID);
                        pdfIntent.putExtra("pageNo", pageNO);
                        startActivityForResult(pdfIntent, StoreMainFragmentContainer.STORE_SPINNER_ACTION_SEARCH_CODE);
                    }
                }
            });
        }
    }

    /**
     * True only when an active network exists and reports itself connected; onCreateView uses it
     * to decide whether to open the preferences.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * An OK answer from the result viewer is forwarded with its data to the host activity, which
     * then finishes, so whoever opened the search screen receives the viewer's result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == StoreMainFragmentContainer.STORE_SPINNER_ACTION_SEARCH_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }

    /**
     * Reacts only to the search button: an empty query shows a dialog; otherwise it performs the
     * same layout changes and search as a keyboard submit.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View view) {
        if (view == rootView.findViewById(R.id.button_search)) {
            SearchView search = (SearchView) rootView.findViewById(R.id.search_newspaper);
            String queryText = search.getQuery().toString();

            if (queryText.isEmpty()){
                showBasicDialog("Please enter a search term");

            }else {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) rootView.findViewById(R.id.v_reference).getLayoutParams();
                swipeRefreshLayout.setLayoutParams(layoutParams);
                rootView.findViewById(R.id.button_search).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.tv_search_by_date).setVisibility(View.INVISIBLE);
                try {
                    serachResult(URLEncoder.encode(queryText, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                search.clearFocus();
            }
        }
    }

    /**
     * Shows a one-button message dialog whose OK button just dismisses it.
     */
    public void showBasicDialog(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(message);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Spinner adapter over sectionList. The super constructor receives no items, so getCount is
     * overridden to report objectList's size. getItem returns the section id while each row shows
     * the name, and every row is inflated anew without reusing convertView.
     */
    class SectionSpinnerAdapter extends ArrayAdapter<String> {

        ArrayList<Result> objectList;

        public SectionSpinnerAdapter(Context ctx, ArrayList<Result> objectList) {
            super(ctx, R.layout.empty_text_dialog, R.id.spinnerTextView);

            this.objectList = objectList;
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
            View view = View.inflate(getContext(), R.layout.empty_text_dialog, null);
            ((TextView) view.findViewById(R.id.spinnerTextView)).setText(objectList.get(position).getName());
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(getContext(), R.layout.empty_text_dialog, null);
            ((TextView) view.findViewById(R.id.spinnerTextView)).setText(objectList.get(position).getName());
            return view;
        }
    }

    /**
     * Id and display name of one search section, copied from a category response item.
     */
    class Result {
        String name, id;

        public Result(ResultItem result) {
            this.id = result.getId();
            this.name = result.getName();
        }

        public String getName() {
            return this.name;
        }

        public String getId() {
            return this.id;
        }
    }

}
