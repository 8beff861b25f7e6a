/*
 * Shows notification settings: the Firebase Cloud Messaging token, copied to the clipboard on tap;
 * a link to the system app settings; and one push-notification toggle. The toggle state is stored
 * under "autoDown" in the private "toggles" preferences file. That file is separate from the
 * default preferences file, so this key is independent of the one the download settings screen
 * uses. Each toggle change and navigation is logged to Firebase Analytics, and opening the screen
 * logs a "view_screen" event.
 */
package com.cyvalor.starepaper.ui.fragment.settings;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

public class EpaperNotificationFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Package whose system app-details page is opened from the explanation text.
     */
    String packageName = "com.cyvalor.starepaper";
    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach; onButtonPressed does nothing while it is null.
     */
    private OnFragmentInteractionListener mListener;
    View mView;

    public EpaperNotificationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EpaperNotificationFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static EpaperNotificationFragment newInstance(String param1, String param2) {
        EpaperNotificationFragment fragment = new EpaperNotificationFragment();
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
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Final so the toggle's click listener can write to it after onCreateView returns.
        final SharedPreferences sharedPreferences = getContext().getSharedPreferences("toggles", Context.MODE_PRIVATE);

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_epaper_notification, container, false);
        final MainActivity activity = (MainActivity) getContext();
        activity.setBack(new EpaperContactUsFragment());

        // Shared by every listener below, so it is set before any of them can fire.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // getToken can return null before a token has been generated. The same value captured here
        // is both shown and copied, so later taps copy this token, not a fresh one.
        final String token = FirebaseInstanceId.getInstance().getToken();

        TextView textView = (TextView) mView.findViewById(R.id.tv_fcm_token);
        textView.setText(token);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("fcm", token);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, "Copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });

        TextView tv_notification_explain = (TextView)mView.findViewById(R.id.tv_full_screen_explain);
        tv_notification_explain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // Opens this app's details page. Where no activity handles that action,
                // ActivityNotFoundException leads to the general application list instead. Both
                // paths log the same "navigation" event first.
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_list", "Notifications");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "App Info");
                    mFirebaseAnalytics.logEvent("navigation", bundle);
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The app-details action expects a "package:" URI naming the app.
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_list", "Notifications");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "App Info");
                    mFirebaseAnalytics.logEvent("navigation", bundle);
                    intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }
            }
        });

        final ToggleButton toggleButton = (ToggleButton)mView.findViewById(R.id.togglebutton_autodelete_storysetting);
        // A click listener rather than a checked-change listener, so only user taps log and save.
        // The setChecked restore below does neither.
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time the click listener runs, the button has already toggled, so checked
                // means the user just enabled notifications.
                if(toggleButton.isChecked()){
                    // using preferences to store data
                    Bundle bundle = new Bundle();
                    bundle.putString("setting_name", "Push Notifications");
                    bundle.putString("setting_value", "Enable");
                    mFirebaseAnalytics.logEvent("change_setting", bundle);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("autoDown",true);
                    editor.apply();
                }
                else{
                    // using preferences to store data
                    Bundle bundle = new Bundle();
                    bundle.putString("setting_name", "Push Notifications");
                    bundle.putString("setting_value", "Disable");
                    mFirebaseAnalytics.logEvent("change_setting", bundle);

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("autoDown",false);
                    editor.apply();
                }
            }
        });
        // A missing key defaults to true, so notifications show as on until the user turns them
        // off.
        toggleButton.setChecked(sharedPreferences.getBoolean("autoDown",true));

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Notifications");
        mFirebaseAnalytics.logEvent("view_screen", bundle);
        return mView;
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement OnFragmentInteractionListener, or attaching throws a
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
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }
}
