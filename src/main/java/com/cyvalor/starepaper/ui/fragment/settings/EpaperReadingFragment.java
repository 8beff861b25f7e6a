package com.cyvalor.starepaper.ui.fragment.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Reading settings. Stores the text-to-speech toggle and speech rate in the "toggles" file shared
 * with the notification screen.
 */
public class EpaperReadingFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    private FirebaseAnalytics mFirebaseAnalytics;
    SharedPreferences preferences;

    private OnFragmentInteractionListener mListener;
    View mView;




    public EpaperReadingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EpaperReadingFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static EpaperReadingFragment newInstance(String param1, String param2) {
        EpaperReadingFragment fragment = new EpaperReadingFragment();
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
        // Inflate the layout for this fragment
        preferences = getContext().getSharedPreferences("toggles", Context.MODE_PRIVATE);

        mView = inflater.inflate(R.layout.fragment_epaper_reading, container, false);
        final MainActivity context = (MainActivity) getContext();
        context.setBack(new EpaperContactUsFragment());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance((MainActivity) getContext());

        final ToggleButton toggleButton = (ToggleButton) mView.findViewById(R.id.switch_auto_download);

        SeekBar speechSeekBar = (SeekBar) mView.findViewById(R.id.seekBar);
        // Set before the listener is attached, so restoring the rate does not log or write.
        // Defaults to 0.
        speechSeekBar.setProgress(preferences.getInt("speechRate", 0));
        speechSeekBar.setOnSeekBarChangeListener(this);

        // A click listener, so the restore below does not log or write.
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(toggleButton.isChecked()){
                    // using preferences to store data

                    Bundle bundle = new Bundle();
                    bundle.putString("setting_name", "Text-To-Speech");
                    bundle.putString("setting_value", "Enable");
                    mFirebaseAnalytics.logEvent("change_setting", bundle);

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("ttsDown",true);
                    editor.apply();
                }
                else{
                    // using preferences to store data

                    Bundle bundle = new Bundle();
                    bundle.putString("setting_name", "Text-To-Speech");
                    bundle.putString("setting_value", "Disable");
                    mFirebaseAnalytics.logEvent("change_setting", bundle);

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("ttsDown",false);
                    editor.apply();
                }
            }
        });
        // Text-to-speech defaults to enabled when nothing is stored.
        toggleButton.setChecked(preferences.getBoolean("ttsDown",true));

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Reading");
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

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Bundle bundle = new Bundle();
        bundle.putString("setting_name", "Speech Rate");
        bundle.putString("setting_value", "" + progress);
        mFirebaseAnalytics.logEvent("change_setting", bundle);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("speechRate", progress);
        editor.apply();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
