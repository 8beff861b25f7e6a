/*
 * Builds the top-level settings screen and sends taps on its menu rows to sub-screens.
 * onCreateView resets the host through MainActivity, may start background auto-deletion, and shows
 * or hides the download and storage rows according to App.SECOND_VERSION. It then makes this
 * fragment the click handler for every icon and label pair, logs a screen view, and in debug mode
 * writes a network summary. onClick maps the tapped view to a fragment, and changeFragment swaps
 * that fragment into content_frame on the back stack. The host must be a MainActivity that also
 * implements OnFragmentInteractionListener.
 */
package com.cyvalor.starepaper.ui.fragment.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.downloadModule.AutoDownloadSettingsHelper;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.ui.activity.SinchewWebActivity;
import com.cyvalor.starepaper.utils.App;
import com.cyvalor.starepaper.utils.AutoDeleteUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

public class EpaperSettingsFragment extends Fragment implements View.OnClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set in onCreateView and used by the home listener and by onClick, so both rely on
     * onCreateView having run first.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Held only between onAttach and onDetach; onButtonPressed forwards nothing while it is null.
     */
    private OnFragmentInteractionListener mListener;

    public EpaperSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EpaperSettingsFragment.
     */
    public static EpaperSettingsFragment newInstance(String param1, String param2) {
        // The two strings go into the arguments bundle so that they are restored with the fragment
        // when it is recreated.
        EpaperSettingsFragment fragment = new EpaperSettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast throws ClassCastException if the host is any other activity; setZero runs only
        // when a context is attached.
        MainActivity activity = (MainActivity) this.getContext();
        if(activity != null) {
            activity.setZero();
        }

        // In the second-version build, every view creation starts a new DeleteAsync on the
        // activity.
        if(App.SECOND_VERSION) {
            new AutoDeleteUtils.DeleteAsync(getActivity()).execute();
        }

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_epaper_settings, container, false);

        // In the second-version build the download rows are shown and the storage rows keep their
        // layout visibility; otherwise all four are set to GONE so they take no space.
        if(App.SECOND_VERSION) {
            view.findViewById(R.id.iv_download_setting).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_download_setting).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.iv_storage_info).setVisibility(View.GONE);
            view.findViewById(R.id.tv_storage_info).setVisibility(View.GONE);
            view.findViewById(R.id.iv_download_setting).setVisibility(View.GONE);
            view.findViewById(R.id.tv_download_setting).setVisibility(View.GONE);
        }

        // Each icon and its label share this fragment as listener, so onClick receives whichever
        // one was tapped and must accept both ids; rows set to GONE keep their listener but cannot
        // be tapped.
        view.findViewById(R.id.tv_webSite).setOnClickListener(this);
        view.findViewById(R.id.iv_webSite).setOnClickListener(this);
        view.findViewById(R.id.iv_contact_us).setOnClickListener(this);
        view.findViewById(R.id.tv_contact_us).setOnClickListener(this);
        view.findViewById(R.id.iv_reading).setOnClickListener(this);
        view.findViewById(R.id.tv_reading).setOnClickListener(this);
        view.findViewById(R.id.iv_notification).setOnClickListener(this);
        view.findViewById(R.id.tv_notification).setOnClickListener(this);
        view.findViewById(R.id.iv_download_setting).setOnClickListener(this);
        view.findViewById(R.id.tv_download_setting).setOnClickListener(this);
        view.findViewById(R.id.iv_storage_info).setOnClickListener(this);
        view.findViewById(R.id.tv_storage_info).setOnClickListener(this);
        view.findViewById(R.id.tv_debug_mode).setOnClickListener(this);
        view.findViewById(R.id.tv_advanced_settings).setOnClickListener(this);
        view.findViewById(R.id.iv_advanced_settings).setOnClickListener(this);

        // Logs one "view_screen" event per view creation, with "Settings" as the screen name.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Settings");
        mFirebaseAnalytics.logEvent("view_screen", bundle);

        // Debug builds only: writes the Wi-Fi, mobile and active-network connection state into
        // tv_network_status.
        if(App.isDebugMode) {
            ConnectivityManager mgrConn = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = mgrConn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mdata = mgrConn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo network = mgrConn.getActiveNetworkInfo();
            // Any exception in this block, such as a null NetworkInfo for a radio the device
            // lacks, is swallowed and leaves tv_network_status with its layout text.
            try {
                String text = "";

                text += "Wifi status: "+mWifi.isConnected();
                text += "\nMobile status: "+mdata.isConnected();
                // getActiveNetworkInfo returns null when no network is active, and then these two
                // lines are left out.
                if (network != null) {
                    text += "\nActive Network: "+network.isConnected();
                    text += "\nNetwork Information: "+network.getTypeName();
                }

                AutoDownloadSettingsHelper autoDownloadSettingsHelper = new AutoDownloadSettingsHelper(getContext());
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

                boolean wifidw = autoDownloadSettingsHelper.getWifiDownloadFlag();
                boolean mobiled = autoDownloadSettingsHelper.getDataDownloadFlag();

                // The stored preferences decide which networks are reported
                wifidw = preferences.getBoolean("downWifi", true);
                mobiled = preferences.getBoolean("mobdata", true);

                // Example: downWifi true, mobdata false and Wi-Fi connected give "Final status
                // using wifi : true"; if both preferences are false, no final line is added.
                if (wifidw && mobiled) {
                    text += "\n Final status using either wifi or data : " + (mWifi.isConnected() || mdata.isConnected());
                } else if (wifidw) {
                    text += "\n Final status using wifi : " + mWifi.isConnected();
                } else if (mobiled) {
                    text += "\n Final status using data : " + mdata.isConnected();
                }

                TextView edt = (TextView) view.findViewById(R.id.tv_network_status);
                edt.setText(text);
            } catch (Exception e) {

            }
        }


        // The listener goes on a view in the activity layout, not this fragment's, and replaces
        // any listener home had; it is set again on each onCreateView.
        requireActivity().findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("item_list", "Top Menu");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Home");
                // Logs the tap as top-menu navigation before handing control to MainActivity
                // through setEpaper and changeFragment(1).
                mFirebaseAnalytics.logEvent("navigation",bundle);

                ((MainActivity) requireActivity()).setEpaper();
                ((MainActivity)requireActivity()).changeFragment(1);
            }
        });

        return view;


    }


    /**
     * Forwards the uri to the host listener, and does nothing after detach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails at once with a RuntimeException if the host does not implement the
        // interface.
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

    @Override
    public void onClick(View view) {
        // View.findViewById checks the view's own id first, so view.findViewById(id) returns the
        // tapped view itself when its id matches; each test is therefore an id check, and tapping
        // tv_reading, for example, matches the third branch.
        if(view == view.findViewById(R.id.tv_contact_us) || view == view.findViewById(R.id.iv_contact_us)) {
            changeFragment(new EpaperContactUsFragment());
        } else if(view == view.findViewById(R.id.tv_webSite) || view == view.findViewById(R.id.iv_webSite)) {
            // Starts the web activity from the static MainActivity.mContext, which must already be
            // set.
            Intent intent = new Intent(MainActivity.mContext, SinchewWebActivity.class);
            MainActivity.mContext.startActivity(intent);
        } else if(view == view.findViewById(R.id.tv_reading) || view == view.findViewById(R.id.iv_reading)) {
            // Only the reading and notification taps log a "navigation" event; the other rows
            // navigate without logging.
            Bundle bundle = new Bundle();
            bundle.putString("item_list", "Settings Menu");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Reading");
            mFirebaseAnalytics.logEvent("navigation",bundle);
            changeFragment(new EpaperReadingFragment());
        } else if(view == view.findViewById(R.id.tv_notification) || view == view.findViewById(R.id.iv_notification)) {
            Bundle bundle = new Bundle();
            bundle.putString("item_list", "Settings Menu");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Notification");
            mFirebaseAnalytics.logEvent("navigation",bundle);
            changeFragment(new EpaperNotificationFragment());
        } else if(view == view.findViewById(R.id.tv_download_setting) || view == view.findViewById(R.id.iv_download_setting)) {
            changeFragment(new EpaperDownloadSettingFragment());
        } else if(view == view.findViewById(R.id.tv_storage_info) || view == view.findViewById(R.id.iv_storage_info)) {
            changeFragment(new EpaperStorageInfoFragment());
        } else if(view == view.findViewById(R.id.tv_advanced_settings) || view == view.findViewById(R.id.iv_advanced_settings)) {
            changeFragment(new SettingAdvancedFragment());
        }
    }

    public void changeFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();

        // getFragmentManager returns null when the fragment is not associated with a manager, and
        // the tap is then ignored.
        if(fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Putting the transaction on the back stack makes Back return to this settings screen.
            transaction.addToBackStack(null);
            transaction.replace(R.id.content_frame, fragment);
            transaction.commit();
        }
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
}
