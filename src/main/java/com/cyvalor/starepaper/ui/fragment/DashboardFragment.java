/*
 * Builds the home dashboard. When a network is available, onCreateView fetches dashboard data
 * through Retrofit, then shows the banner and a horizontal magazine list. After a successful reply
 * it fills a second horizontal list with the user's downloaded books from the local databases,
 * skipping books still in a download queue. Offline, it shows only a dialog that restarts
 * MainActivity. The host must be a MainActivity, because of the casts, and must implement
 * OnFragmentInteractionListener, or onAttach throws. The static sharedPreferences is set in
 * onCreateView and read when the library list is built.
 */
package com.cyvalor.starepaper.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.database.DownloadedBookDB;
import com.cyvalor.starepaper.database.DownloadingDB;
import com.cyvalor.starepaper.database.DownloadingQueryDB;
import com.cyvalor.starepaper.models.dashBoardResponse.DashboardResponse;
import com.cyvalor.starepaper.models.dashBoardResponse.MagListItem;
import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.store.StoreMainFragmentContainer;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.utils.AppUtils;
import com.cyvalor.starepaper.utils.DialogUtilities;
import com.cyvalor.starepaper.view.adapters.DashBoardMainAdapter;
import com.cyvalor.starepaper.view.network.ApiClient;
import com.cyvalor.starepaper.view.network.ApiServices;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link DashboardFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link DashboardFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DashboardFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM2 = "param2";
    /**
     * Created only on the online path of onCreateView; getDashboardData depends on it being set.
     */
    ApiServices apiInterface;
    /**
     * Instance used to show the loading dialog; onCreateView replaces it on every view creation.
     */
    DialogUtilities dialogUtilities;


    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Root view of the dashboard; the network callback and the click handler find their child
     * views through it.
     */
    private View mView;

    public DashboardFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DashboardFragment.
     */
    public static DashboardFragment newInstance(String param1, String param2) {
        // Stores both strings in the arguments bundle, so they survive fragment re-creation.
        DashboardFragment fragment = new DashboardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Static, so it is shared across instances; it is assigned only on the online path and
     * supplies the thumbnail base URL in initLibraryRecyclerView.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Preference key that holds the base URL used to build library thumbnail links.
     */
    private final String KEY_BASE_URL_DOWNLOAD_URL = "download_url";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        ((MainActivity) getContext()).setHome();
        // Recreated here because getDashboardData, called just below, needs it for the loading
        // dialog.
        dialogUtilities = new DialogUtilities();
        mView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        // Offline, no fetch is made and no click listeners are attached, so the banner and "see
        // all" do nothing.
        if (isNetworkAvailable()) {
            //Your internet is working
            apiInterface = ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class);
            // The call is queued asynchronously, so sharedPreferences on the next line is assigned
            // before any reply reaches initLibraryRecyclerView.
            getDashboardData();
            sharedPreferences = getContext().getSharedPreferences("baseURL_SP", Context.MODE_PRIVATE);
            //get any click in dashboard activity

            ImageView bannerImage = (ImageView) mView.findViewById(R.id.iv_dashboard_banner);
            // The fragment itself handles both clicks, and onClick tells them apart by comparing
            // views.
            bannerImage.setOnClickListener(this);
            TextView bannerSeeAll_TV = (TextView) mView.findViewById(R.id.tv_see_All);
            bannerSeeAll_TV.setOnClickListener(this);


        } else {
            // Confirming this dialog starts a fresh MainActivity and finishes every activity in
            // the current task with finishAffinity.
            DialogUtilities.showSingleButtonDialog(getActivity(), "No Internet", "Please Check your Internet and try again.", new DialogUtilities.SingleButtonCallback() {
                @Override
                public void onYesClicked() {
                    Intent openURL = new Intent(getContext(), MainActivity.class);
                    getContext().startActivity(openURL);
                    ((MainActivity) getContext()).finishAffinity();
                }
            });
        }


        return mView;

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Shows a loading dialog and queues the dashboard request. Every outcome dismisses the dialog:
     * a 200 reply while detached, a 200 reply while attached, any other status, and a network
     * failure.
     */
    public void getDashboardData() {


        final android.app.Dialog mProgressDialog;

        mProgressDialog = dialogUtilities.showLoading(getContext());


        apiInterface.getDashBoard().enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {


                // Only status 200 fills the screen; any other status takes the error branch.
                if (response.code() == 200) {
                    // A reply that arrives after the fragment was detached keeps its token,
                    // closes the dialog and shows nothing.
                    if (getActivity() == null) {
                        AppUtils.INSTANCE.setAuthHeader(response.headers());
                        mProgressDialog.dismiss();
                        return;
                    }
                    AppUtils.INSTANCE.setAuthHeader(response.headers(),getActivity());

                    mProgressDialog.dismiss();


                    DashboardResponse itemsResponse = response.body();

                    // A missing body or data object ends processing after the dialog is closed,
                    // leaving the banner and both lists untouched.
                    if (itemsResponse == null) {
                        return;
                    }
                    if (itemsResponse.getData() == null) {
                        return;
                    }
                    String url = itemsResponse.getData().getBannerImg();

                    if (url != null) {
                        // Every "https:" occurrence becomes "http:", so a banner URL that begins
                        // with https: is loaded over http.
                        url = url.replace("https:", "http:");
                    }
                    ImageView dashboard_banner_iv = (ImageView) mView.findViewById(R.id.iv_dashboard_banner);


                    // Glide needs a context, so the banner is skipped if the fragment lost its
                    // context during the request.
                    if (getContext() != null) {
                        Glide.with(getContext())
                                .load(url)
                                .centerCrop()
                                .placeholder(R.drawable.banner_placeholder)
                                .into(dashboard_banner_iv);
                    }

                    // Four parallel lists, where index i in each describes the same magazine; a
                    // reply with three magazines yields four lists of three.
                    ArrayList<String> names = new ArrayList<String>();
                    ArrayList<String> names_date = new ArrayList<String>();
                    ArrayList<String> thumbnail = new ArrayList<>();
                    ArrayList<String> subscription = new ArrayList<>();

                    for (int i = 0; i < response.body().getData().getMagList().size(); i++) {
                        MagListItem magListItem = response.body().getData().getMagList().get(i);
                        names.add(magListItem.getMagName());
                        names_date.add(magListItem.getMagDate());
                        thumbnail.add(magListItem.getMagThumbnail());
                        subscription.add(magListItem.getSubscription());
                    }
                    Log.d("LIST OF SUB: ", subscription.toString());


                    // A guest sees the login/purchase label with a subscribe icon, while any other
                    // user sees the download label with a library icon.
                    if (!BaseActivity.currentUser.getUserName().equals("GUEST")) {
                        TextView tv_downloadNow = (TextView) mView.findViewById(R.id.tv_download_now);
                        tv_downloadNow.setText(getResources().getString(R.string.download_now));
                        tv_downloadNow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_library_dl, 0, 0, 0);
                    } else {
                        TextView tv_downloadNow = (TextView) mView.findViewById(R.id.tv_download_now);
                        tv_downloadNow.setText(getResources().getString(R.string.login_purchase));
                        tv_downloadNow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_subscribe, 0, 0, 0);

                    }
                    RecyclerView rvDashboard = (RecyclerView) mView.findViewById(R.id.rv_dashboard_main);
                    rvDashboard.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                    // Mode 0 tells the shared adapter it is showing dashboard magazines; the
                    // library list below uses mode 1 with Lots objects.
                    rvDashboard.setAdapter(new DashBoardMainAdapter(names, names_date, thumbnail, subscription, 0, getContext()));

                    // The library section is built only after a successful dashboard reply that
                    // carries data.
                    initLibItemBySection();
                } else {
                    mProgressDialog.dismiss();
                    // The error dialog needs a live activity; it shows the body's string form, or
                    // the headers when there is no body.
                    if (getActivity() != null) {
                        DialogUtilities.showSingleButtonDialog(requireActivity(), requireActivity().getString(R.string.string_error_api_dialog_header),
                                (response.body() != null) ? response.body().toString() : response.headers().toString());
                    }
                }
            }

            @Override
            public void onFailure(Call<DashboardResponse> call, Throwable t) {
                // A network failure only closes the loading dialog and shows no message.
                mProgressDialog.dismiss();
            }
        });
    }


    /**
     * Every time the visibility hint is read, the home tab is marked as selected in MainActivity.
     */
    @Override
    public boolean getUserVisibleHint() {
        ((MainActivity) getContext()).setHome();
        return super.getUserVisibleHint();
    }


    @Override
    public void onClick(View view) {

        // Views are matched by identity against the children of mView, so only the banner and the
        // "see all" text are handled.
        if (view == mView.findViewById(R.id.iv_dashboard_banner)) {
            ((MainActivity) getContext()).changeFragment(2);
            ((MainActivity) getContext()).setEpaper();

        } else if (view == mView.findViewById(R.id.tv_see_All)) {
            // Opens the store container with the "my library" argument set to "1", replacing
            // content_frame; the transaction is not added to the back stack.
            Fragment fragment = new StoreMainFragmentContainer();
            Bundle args = new Bundle();
            args.putString("my library", "1");
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
            ((MainActivity) getContext()).setEpaper();
        }
    }


    /**
     * Reads the current user's downloaded books grouped by section and keeps those not in either
     * download queue. It then hands the filtered list to initLibraryRecyclerView, or switches to
     * the empty-library layout when the database returns no cursor.
     */
    private void initLibItemBySection() {
        DownloadedBookDB downloadedBookDB = new DownloadedBookDB(getActivity());

        final DownloadingDB downloading_DB = DownloadingDB.getInstance(getActivity());
        final DownloadingQueryDB downloadingQueryDB = new DownloadingQueryDB(getActivity());

        // Only a null cursor leads to the empty-library layout; a non-null cursor with no rows
        // leaves the layout unchanged.
        Cursor library_Cursor = downloadedBookDB.getAllBookBySection(BaseActivity.currentUser.getUserID());
        if (library_Cursor != null) {
            if (downloadedBookDB.getAllBookBySection(BaseActivity.currentUser.getUserID()).getColumnCount() != 0) {

                ArrayList<Lots> libraryContent_LISTOBJ = new ArrayList<Lots>();

                Cursor section_Cursor = downloadedBookDB.getAllBookBySection(BaseActivity.currentUser.getUserID());
                if (section_Cursor != null) {
                    // Each row becomes a Lots entry whose section name drives the per-section
                    // query below.
                    while (section_Cursor.moveToNext()) {
                        libraryContent_LISTOBJ.add(new Lots(section_Cursor));
                    }
                }


                if (libraryContent_LISTOBJ.size() != 0) {
                    // show Paper List Layout

                    final ArrayList<Lots> libraryContentFiltered_LISTOBJ = new ArrayList<Lots>();


                    for (int i = 0; i < libraryContent_LISTOBJ.size(); i++) {

                        Cursor portionCursor = downloadedBookDB.getAllBookSection(libraryContent_LISTOBJ.get(i).getSectionName(), BaseActivity.currentUser.getUserID());

                        while (portionCursor.moveToNext()) {
                            //判断当前书本是否在新版下载队列
                            if (BaseActivity.currentUser.getUserName().equals("GUEST") && BaseActivity.isPreviewVersionDownloaded(getActivity(), new Lots(portionCursor))) {
                                // A guest's book whose preview is already downloaded is listed
                                // without checking the download queues.
                                libraryContentFiltered_LISTOBJ.add(new Lots(portionCursor));
                            } else {
                                // Any other book is kept only when both lookups return null; any
                                // non-null cursor, even an empty one, excludes it.
                                final Cursor current_cursor = downloading_DB.getBook(portionCursor.getString(portionCursor.getColumnIndex("id")));
                                final Cursor just_downloaded_cursor = downloadingQueryDB.getAllQueryBookDownloadList(portionCursor.getString(portionCursor.getColumnIndex("id")));
                                if (current_cursor == null && just_downloaded_cursor == null) {

                                    libraryContentFiltered_LISTOBJ.add(new Lots(portionCursor));

                                }
                            }
                        }
                    }

                    // The filtered list may be empty, in which case the library list is shown with
                    // no items.
                    initLibraryRecyclerView(libraryContentFiltered_LISTOBJ);


                }




            }
        } else {
            // Empty-library layout: hide "see all" and the first logo, then show the download
            // prompt and the second logo.
            TextView tvSeeAll = (TextView) mView.findViewById(R.id.tv_see_All);
            tvSeeAll.setVisibility(View.GONE);

            ImageView poweredLogoOne=(ImageView) mView.findViewById(R.id.iv_dash_powered_logo_1);
            poweredLogoOne.setVisibility(View.GONE);

            TextView tv_downloadNow = (TextView) mView.findViewById(R.id.tv_download_now);
            tv_downloadNow.setVisibility(View.VISIBLE);

            ImageView poweredLogoTwo=(ImageView) mView.findViewById(R.id.iv_dash_powered_logo_2);
            poweredLogoTwo.setVisibility(View.VISIBLE);

            // Only guests get the login/purchase text here; other users keep the text set by the
            // dashboard reply.
            if (BaseActivity.currentUser.getUserName().equals("GUEST")) {

                tv_downloadNow.setText(getResources().getString(R.string.login_purchase));
                tv_downloadNow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_subscribe, 0, 0, 0);
            }



        }


        // Only the DownloadingDB taken from getInstance is closed at the end of this method.
        downloading_DB.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to the store search request returning RESULT_OK with data, by switching
        // MainActivity to the e-paper tab.
        if (requestCode == MainActivity.STORE_SPINNER_ACTION_SEARCH_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ((MainActivity) getActivity()).setEpaper();

            }
        }
    }


    /**
     * Turns the filtered books into parallel lists of title, date, thumbnail and status, and binds
     * them in mode 1 to the horizontal library list.
     */
    private void initLibraryRecyclerView(ArrayList<Lots> libraryContent_LISTOBJ) {

        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> names_date = new ArrayList<String>();
        ArrayList<String> thumbnail = new ArrayList<String>();
        ArrayList<String> status = new ArrayList<String>();


        for (int i = 0; i < libraryContent_LISTOBJ.size(); i++) {

                names.add(libraryContent_LISTOBJ.get(i).getTitle());
                // Release dates are converted from yyyy-MM-dd to dd-MM-yyyy; if parsing fails, the
                // raw string is kept.
                SimpleDateFormat inDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String inputDateStr = libraryContent_LISTOBJ.get(i).getReleaseDate();
                SimpleDateFormat outDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    Date date = inDateFormat.parse(inputDateStr);
                    System.out.println(date);
                    inputDateStr = outDateFormat.format(date);
                    System.out.println(outDateFormat.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                names_date.add(inputDateStr);
                status.add(libraryContent_LISTOBJ.get(i).getStatus());
                // Thumbnail links are built from the stored base download URL, and an empty base
                // is used when the preference is absent.
                thumbnail.add(libraryContent_LISTOBJ.get(i).getThumbnailURL(false,sharedPreferences.getString(KEY_BASE_URL_DOWNLOAD_URL, "")));
        }
        RecyclerView rvLibrary = (RecyclerView) mView.findViewById(R.id.rv_my_library);
        rvLibrary.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvLibrary.setAdapter(new DashBoardMainAdapter(libraryContent_LISTOBJ,names, names_date, thumbnail, status, 1, getContext()));


    }

    /**
     * Returns true only when there is an active network and it reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
