/*
 * Builds the automatic-download settings screen. It reads the saved download time through
 * AutoDownloadSettingsHelper, shows it on a time button, and wires four toggles whose states are
 * stored as booleans in the default SharedPreferences and copied into the helper and the
 * per-edition lot flags. onCreateView runs initializeDownloaders before initializeViews because
 * every listener uses the preferences and helpers created there. Turning auto download on also
 * switches on the notification, Wi-Fi and mobile-data toggles, and turning both network toggles
 * off switches auto download back off through checkIfShouldDownload. Changing the time or auto
 * download ends by calling AlarmHelper.createDownloadAlarm.
 */
package com.cyvalor.starepaper.ui.fragment.settings;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.downloadModule.AlarmHelper;
import com.cyvalor.starepaper.downloadModule.AutoDownloadSettingsHelper;
import com.cyvalor.starepaper.downloadModule.EditionCategorySettingsHelper;
import com.cyvalor.starepaper.downloadModule.LotDownloadFlagHelper;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.utils.AppUtils;

import java.util.Calendar;

public class EpaperDownloadSettingFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Scratch buffer that getTimeDisplayString rebuilds on each call and returns.
     */
    private String displayText;
    /**
     * Saved morning and evening times copied from settingsHelper in initializeDownloaders. The
     * time picker writes through settingsHelper and leaves these fields as they were loaded.
     */
    public int morningHour;
    public int morningMinute;
    public int eveningHour;
    public int eveningMinute;
    private AutoDownloadSettingsHelper settingsHelper;
    private EditionCategorySettingsHelper editionCategoryHelper;
    private LotDownloadFlagHelper lotDownloadFlagHelper;
    private SharedPreferences preferences;
    /**
     * Kept as fields so the auto-download listener and checkIfShouldDownload can change the other
     * switches.
     */
    ToggleButton autoDownload;
    ToggleButton dataDownload;
    ToggleButton notificationDownload;
    ToggleButton wifiDownload;
    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    /**
     * Host activity, set in onAttach and cleared in onDetach; onButtonPressed does nothing while
     * it is null.
     */
    private OnFragmentInteractionListener mListener;
    View mView;

    public EpaperDownloadSettingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EpaperDownloadSettingFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static EpaperDownloadSettingFragment newInstance(String param1, String param2) {
        EpaperDownloadSettingFragment fragment = new EpaperDownloadSettingFragment();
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
        mView = inflater.inflate(R.layout.fragment_epaper_download_setting, container, false);
        ((MainActivity) getContext()).setBack(new EpaperContactUsFragment());
        // Order matters: initializeViews reads the preferences and settingsHelper set here, and
        // setAutoDownloadButtons runs last so its hiding applies to views that are already wired.
        initializeDownloaders();
        initializeViews();
        setAutoDownloadButtons();
        return mView;
    }

    private void initializeDownloaders(){
        // Default preferences file holding the toggle keys "autoDown", "downoti", "downWifi",
        // "mobdata" and "autoDelete", plus the "downloadDate" string.
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        settingsHelper = new AutoDownloadSettingsHelper(getActivity());
        lotDownloadFlagHelper = new LotDownloadFlagHelper(getActivity());
        editionCategoryHelper= new EditionCategorySettingsHelper(getActivity());
        morningHour= settingsHelper.getMorningHour();
        morningMinute= settingsHelper.getMorningMinute();
        eveningHour= settingsHelper.getEveningHour();
        eveningMinute= settingsHelper.getEveningMinute();

    }

    /**
     * Adds an AM/PM suffix chosen by hour < 12 while keeping the hour in 24-hour form. For
     * example, (7, 5) gives "07:05 AM", (14, 30) gives "14:30 PM", and (9, 0) takes the first
     * branch, giving "9:00 AM" with no leading zero on the hour.
     */
    private String getTimeDisplayString(int currentHour, int currentMinute)
    {

        if (currentMinute == 0)
        {
            displayText= currentHour+":"+ "00";
        }
        else if (currentMinute > 0)
        {
            // The hour is zero-padded only in this branch, where the minute is above zero. Minutes
            // below 10 get a leading "0", so 5 becomes "05".
            displayText = currentHour+ ":" + "";
            if (currentHour<10)
            {
                displayText = "0" + currentHour + ":";
            }
            displayText= displayText+ "";
            if (currentMinute<10)
            {
                displayText=displayText+"0";
            }
            displayText=displayText+currentMinute;
        }
        // Hours 0 to 11 get " AM" and hours 12 to 23 get " PM".
        if (currentHour < 12) {
            displayText =displayText +" AM"; // AM morning
        } else {
            displayText = displayText+ " PM"; // PM afternoon
        }
        return displayText;
    }

    private void initializeViews(){
        // Labelled with the saved morning time; tapping it opens a picker for the single daily
        // download time.
        final Button button = (Button) mView.findViewById(R.id.spinner_updatetime_morning_storysetting);
        button.setText(getTimeDisplayString(settingsHelper.getMorningHour(), settingsHelper.getMorningMinute()));
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // The picker starts at the current clock time rather than the saved time, and its
                // false argument shows it in 12-hour mode.
                Calendar cal = Calendar.getInstance();
                int currentHour= cal.get(Calendar.HOUR_OF_DAY);
                int currentMinute= cal.get(Calendar.MINUTE);

                //check preferences
                PreferenceManager.getDefaultSharedPreferences(getContext());

                //clearingdate
                SharedPreferences.Editor editor1 = preferences.edit();
                // Clears the stored download date as soon as the picker opens, whether or not a
                // time is then chosen.
                editor1.putString("downloadDate", "");
                editor1.apply();

                android.app.TimePickerDialog mTimePicker;
                mTimePicker = new android.app.TimePickerDialog(getContext(), new android.app.TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // The one chosen time is written as both the morning and the evening time,
                        // with a save after each pair.
                        settingsHelper.setMorningHour(selectedHour);
                        settingsHelper.setMorningMinute(selectedMinute);
                        settingsHelper.saveChanges();
                        settingsHelper.setEveningHour(selectedHour);
                        settingsHelper.setEveningMinute(selectedMinute);
                        settingsHelper.saveChanges();
                        // After both saves, this resets the automatic download date, relabels the
                        // button, and has AlarmHelper create the download alarm.
                        AppUtils.INSTANCE.resetAutoDownloadDate(getContext());
                        button.setText(getTimeDisplayString(selectedHour, selectedMinute));
                        AlarmHelper.createDownloadAlarm(getActivity());
                    }
                }, currentHour, currentMinute, false);
                mTimePicker.show();
            }
        });

       // Auto delete is hidden and forced on. The flag and the "autoDelete" preference are set to
       // true and saved before the listener is attached, so these writes repeat on every view
       // creation.
       ToggleButton autoDelete = (ToggleButton)mView.findViewById(R.id.switch_auto_delete);
        View autoDeleteLabel=mView.findViewById(R.id.tv_automatic_delete);
        autoDeleteLabel.setVisibility(View.GONE);
        autoDelete.setVisibility(View.GONE);
        settingsHelper.setAutoDeleteFlag(true);
        changePreference("autoDelete",true);
        settingsHelper.saveChanges();
        // Attached before the setChecked(false) below. CompoundButton calls this only when the
        // checked state actually changes.
        autoDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    settingsHelper.setAutoDeleteFlag(true);
                    changePreference("autoDelete",true);
                }
                else {
                    settingsHelper.setAutoDeleteFlag(false);
                    changePreference("autoDelete",false);
                }
                settingsHelper.saveChanges();
                AlarmHelper.createDownloadAlarm(getActivity());
            }
        });
        autoDelete.setChecked(false);
        /**
         * Automatic download switch
         */

        autoDownload = (ToggleButton)mView.findViewById(R.id.switch_auto_download);
        notificationDownload=(ToggleButton)mView.findViewById(R.id.switch_auto_download_notif);
        wifiDownload=(ToggleButton)mView.findViewById(R.id.switch_download_wifi);
        dataDownload=(ToggleButton)mView.findViewById(R.id.switch_download_mob_data2);

        autoDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Enabling resets the download date, marks every edition lot for download through
                // setAutoDownload, and checks the three sub-toggles. During the restore at
                // setChecked(getCurrentKeyValue("autoDown")) their listeners are not yet attached,
                // so those setChecked calls change only the buttons, and their saved states are
                // applied right after.
                if(isChecked) {
                    AppUtils.INSTANCE.resetAutoDownloadDate(getContext());
                    settingsHelper.setAutoDownloadFlag(true);
                    setAutoDownload(true);
                    changePreference("autoDown",true);
                    notificationDownload.setChecked(true);
                    wifiDownload.setChecked(true);
                    dataDownload.setChecked(true);

                    String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

                    // READ_PHONE_STATE is requested only when it is not yet granted. The result
                    // goes to the activity under MainActivity.PERMISSION_TELEPHONE_CODE.
                    if(ActivityCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED){

                        ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, MainActivity.PERMISSION_TELEPHONE_CODE);

                    }

                }
                else {
                    // Disabling clears the lot flags and unchecks only the notification toggle,
                    // leaving Wi-Fi and mobile data as they are.
                    settingsHelper.setAutoDownloadFlag(false);
                    setAutoDownload(false);
                    changePreference("autoDown",false);
                    notificationDownload.setChecked(false);
                }
                Log.d("Execute","This executed");
                // Both branches end by saving the helper and creating the download alarm.
                settingsHelper.saveChanges();
                AlarmHelper.createDownloadAlarm(getActivity());
            }
        });

        // Restores the saved state after the listener is attached, so the listener runs if the
        // saved value differs from the button's initial state. A missing key reads as true.
        autoDownload.setChecked(getCurrentKeyValue("autoDown"));

        notificationDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    // Only the "downoti" preference is written here; settingsHelper and the alarm
                    // are left untouched.
                    changePreference("downoti",true);

                }
                else{
                    changePreference("downoti",false);

                }
                Log.d("Execute","This executed 2");

            }
        });

        notificationDownload.setChecked(getCurrentKeyValue("downoti"));

        /**
         * Download over wifi
         */

        wifiDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {

                    // Each network listener writes its preference before calling
                    // checkIfShouldDownload, so that check reads the new value.
                    settingsHelper.setWifiDownloadFlag(true);
                    changePreference("downWifi",true);
                }
                else {
                    settingsHelper.setWifiDownloadFlag(false);
                    changePreference("downWifi",false);
                    checkIfShouldDownload();
                }
                settingsHelper.saveChanges();
            }
        });
        wifiDownload.setChecked(getCurrentKeyValue("downWifi"));

        /**
         * Download over mob data
         */

        dataDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    settingsHelper.setDataDownloadFlag(true);
                    changePreference("mobdata",true);
                }
                else {
                    settingsHelper.setDataDownloadFlag(false);
                    changePreference("mobdata",false);
                    checkIfShouldDownload();
                }
                settingsHelper.saveChanges();
            }
        });

        // Each sub-toggle is restored after its listener is attached, so a saved state that
        // differs from the button re-runs the listener, including checkIfShouldDownload for a
        // false value.
        dataDownload.setChecked(getCurrentKeyValue("mobdata"));







    }

    /**
     * Turns auto download off when neither "downWifi" nor "mobdata" is true. If autoDownload was
     * checked, unchecking it fires its listener, which clears the lot flags, saves, and creates
     * the alarm.
     */
    private void checkIfShouldDownload(){

        if(getCurrentKeyValue("downWifi") != true && getCurrentKeyValue("mobdata") != true) {

            changePreference("autoDown", false);
            autoDownload.setChecked(false);
        }

    }

    /**
     * Writes one boolean with apply(). SharedPreferences updates its in-memory copy at once, so a
     * following getCurrentKeyValue already sees the new value.
     */
    private void changePreference(String preferenceKey, Boolean preferenceValue){

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(preferenceKey, preferenceValue);
        editor.apply();
    }

    private boolean getCurrentKeyValue(String preferenceKey){

        // Missing keys default to true, so on first launch every toggle shows as on.
        return preferences.getBoolean(preferenceKey, true);
    }

    /**
     * Sets the download flag for the id of each edition category held by editionCategoryHelper.
     * With no categories, nothing is written.
     */
    private void setAutoDownload(Boolean preferenceValue){

        for(int i=0 ;i<editionCategoryHelper.getSize();i++){

            int lot=editionCategoryHelper.get(i).id;
            Log.d("Lot", "Download edition lot id" + lot);
            lotDownloadFlagHelper.setDownloadFlag(lot, preferenceValue);
        }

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
        // The host must implement OnFragmentInteractionListener, or attaching throws.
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

    private void setAutoDownloadButtons(){

        // When AppUtils reports getOnlyiOSWay, this hides the auto-delete, download-time and
        // download-notification rows. The toggles behind those rows keep their listeners and saved
        // state.
        if(AppUtils.INSTANCE.getOnlyiOSWay()){

            View autoDeleteTV= mView.findViewById(R.id.tv_automatic_delete);
            autoDeleteTV.setVisibility(View.GONE);

            View autoDeleteSwitch=mView.findViewById(R.id.switch_auto_delete);
            autoDeleteSwitch.setVisibility(View.GONE);

            View autoDownloadHour= mView.findViewById(R.id.tv_automatic_download_time);
            autoDownloadHour.setVisibility(View.GONE);

            View autoDownloadExplain= mView.findViewById(R.id.tv_auto_download_explain2);
            autoDownloadExplain.setVisibility(View.GONE);

            View autoDownloadSpinner= mView.findViewById(R.id.spinner_updatetime_morning_storysetting);
            autoDownloadSpinner.setVisibility(View.GONE);

            View autoDownloadNoti= mView.findViewById(R.id.tv_automatic_download_notification);
            autoDownloadNoti.setVisibility(View.GONE);

            View autoDownloadNotiExplain= mView.findViewById(R.id.tv_auto_download_notif);
            autoDownloadNotiExplain.setVisibility(View.GONE);

            View autoDownloadNotiSwitch=mView.findViewById(R.id.switch_auto_download_notif);
            autoDownloadNotiSwitch.setVisibility(View.GONE);


        }

    }
}
