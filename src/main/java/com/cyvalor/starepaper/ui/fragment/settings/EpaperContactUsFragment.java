/*
 * Backs a contact screen. onCreateView inflates the layout, routes its email, call, WhatsApp and
 * settings-log views to the shared onClick dispatcher, and logs a screen-view analytics event.
 * onCreate rebinds the host activity's home view so that it returns to the e-paper page. Each
 * contact tap logs a "navigation" event before it launches a dial, email or web intent. Two
 * diagnostic paths build ACTION_SEND_MULTIPLE emails: sendDownloadLog dumps logcat to files and
 * attaches them, and sendSettingLog collects settings and device state into text that is shown in
 * a dialog before it is sent. onAttach throws unless the host implements
 * OnFragmentInteractionListener, and the casts to MainActivity require that host type.
 */
package com.cyvalor.starepaper.ui.fragment.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.downloadModule.AutoDownloadSettingsHelper;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.utils.App;
import com.cyvalor.starepaper.utils.AppUtils;
import com.cyvalor.starepaper.utils.AutoDeleteUtils;
import com.cyvalor.starepaper.utils.DialogUtilities;
import com.cyvalor.starepaper.utils.DialogUtils;
import com.cyvalor.starepaper.view.customviews.CircularImageView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link EpaperContactUsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EpaperContactUsFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * These stay null when the fragment was created without an arguments bundle.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed forwards only while the fragment
     * is attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Assigned in onCreateView. The home listener from onCreate and every onClick branch log
     * through it, so they depend on onCreateView having run first.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Root of the inflated layout. onClick looks views up through it to tell which one was tapped.
     */
    View mView;

    public EpaperContactUsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EpaperContactUsFragment.
     */
    public static EpaperContactUsFragment newInstance(String param1, String param2) {
        // The parameters go through setArguments so the framework can restore them when it
        // recreates the fragment, which is why the constructor must stay public and empty.
        EpaperContactUsFragment fragment = new EpaperContactUsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment is built with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // This listener goes on a view owned by the activity, not by this fragment's layout, and
        // replaces any listener it already had. A tap logs a "Top Menu" event, calls setEpaper and
        // then asks the activity to switch to fragment 1.
        requireActivity().findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("item_list", "Top Menu");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Home");
                mFirebaseAnalytics.logEvent("navigation",bundle);

                ((MainActivity)requireActivity()).setEpaper();

                ((MainActivity)requireActivity()).changeFragment(1);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_epaper_contact_us, container, false);

        ((TextView) mView.findViewById(R.id.tv_email_value)).setOnClickListener(this);
        ((TextView) mView.findViewById(R.id.tv_call_value)).setOnClickListener(this);
        ((CircularImageView) mView.findViewById(R.id.iv_call_value)).setOnClickListener(this);
        ((TextView) mView.findViewById(R.id.tv_whatsapp_value)).setOnClickListener(this);
        ((ImageView) mView.findViewById(R.id.iv_whatsapp_value)).setOnClickListener(this);

        // The settings-log row is wired only when sending is enabled and is hidden otherwise, so
        // onClick's tv_setting_log branch can only be reached in the enabled case.
        if (DialogUtils.isSendingLogEnabled) {
            mView.findViewById(R.id.tv_setting_log).setOnClickListener(this);
        } else {
            mView.findViewById(R.id.tv_setting_log).setVisibility(View.GONE);
        }

        // The debug-log row has its own lambda instead of going through onClick, and the flag
        // above does not affect it.
        mView.findViewById(R.id.tv_debug_log).setOnClickListener((view -> sendDownloadLog()));

        ((ImageView) mView.findViewById(R.id.iv_call_now)).setOnClickListener(this);

        // getContext is the host activity here, so this cast holds only inside MainActivity.
        // changeBackToNav runs every time the view is created.
        MainActivity activityMN = ((MainActivity) getContext());
        activityMN.changeBackToNav();

        // Created before onCreateView returns, so it is ready before any view in this layout can
        // be clicked.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activityMN);

        Bundle bundle1 = new Bundle();
        bundle1.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Contact Us");
        mFirebaseAnalytics.logEvent("view_screen", bundle1);

        return mView;

    }

    /**
     * Forwards the URI to the host, or does nothing after onDetach has cleared mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the interface fails at once with a RuntimeException that
        // names that host.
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
        /**
         * Called by onButtonPressed with the URI it was given.
         */
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onClick(View v) {
        // Branches compare the tapped view by identity with views found in mView, and the first
        // match wins. The last branch compares ids instead. tv_debug_log never arrives here
        // because it has its own listener.
        if (v == mView.findViewById(R.id.back)) {
            getFragmentManager().popBackStack();
        } else if (v == mView.findViewById(R.id.iv_call_now)) {
            Bundle bundle = new Bundle();
            bundle.putString("item_list", "Contact Us");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Call Now");
            mFirebaseAnalytics.logEvent("navigation",bundle);

            // ACTION_DIAL only fills in the dialer without placing the call. If no app handles it,
            // startActivity throws and a toast is shown instead.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:1300000000"));
            try {
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(App.instance, "Not able to call", Toast.LENGTH_SHORT).show();
            }
        } else if (v == mView.findViewById(R.id.tv_email_value)) {
            Bundle bundle = new Bundle();
            bundle.putString("item_list", "Contact Us");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Email Now");
            mFirebaseAnalytics.logEvent("navigation",bundle);

            // A mailto URI with ACTION_SENDTO limits handlers to email apps, and createChooser
            // shows the picker every time.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "help@publisher.example", null));
            startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
        } else if (v == mView.findViewById(R.id.tv_call_value)) {

            // Same analytics label and dial behaviour as the iv_call_now branch, for the text row.
            Bundle bundle = new Bundle();
            bundle.putString("item_list", "Contact Us");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Call Now");
            mFirebaseAnalytics.logEvent("navigation",bundle);

            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:1300000000"));
            try {
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(App.instance, "Not able to call", Toast.LENGTH_SHORT).show();
            }
        } else if (v == mView.findViewById(R.id.iv_call_value)) {
            // Same as the call branches above, for the call icon.
            Bundle bundle = new Bundle();
            bundle.putString("item_list", "Contact Us");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Call Now");
            mFirebaseAnalytics.logEvent("navigation",bundle);

            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:1300000000"));
            try {
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(App.instance, "Not able to call", Toast.LENGTH_SHORT).show();
            }
        } else if (v == mView.findViewById(R.id.tv_whatsapp_value)) {
            Bundle bundle = new Bundle();
            bundle.putString("item_list", "Contact Us");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Whatsapp Now");
            mFirebaseAnalytics.logEvent("navigation",bundle);

            // The send link opens through ACTION_VIEW in whichever app handles that https URL.
            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            myIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=+60100000000"));
            startActivity(myIntent);
        } else if (v == mView.findViewById(R.id.iv_whatsapp_value)) {
            Bundle bundle = new Bundle();
            bundle.putString("item_list", "Contact Us");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Whatsapp Now");
            mFirebaseAnalytics.logEvent("navigation",bundle);

            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            myIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=+60100000000"));
            startActivity(myIntent);
        } else if (v.getId() == R.id.tv_setting_log) {
            sendSettingLog();
        }
    }



    /**
     * Dumps the log buffer into two files in the app's external Downloads folder, then builds an
     * email with the device model, OS release and app version and attaches the files that exist.
     * The chooser opens only if downloadfinish_log.txt exists; otherwise a warning dialog is
     * shown.
     */
    private void sendDownloadLog() {

        try {
            // Each logcat process dumps the current log to its file and exits; both are awaited so
            // the two files checked further down are complete when the email is built.
            Process downloadLogProcess = Runtime.getRuntime().exec("logcat -d -f " +
                    getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() +
                    "/downloadfinish_log.txt");
            Process sdCardLogProcess = Runtime.getRuntime().exec("logcat -d -f " +
                    getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() +
                    "/sdcard_log.txt");
            // This runs from a click listener, so both waits block the main thread until each
            // logcat process exits.
            downloadLogProcess.waitFor();
            sdCardLogProcess.waitFor();
        } catch (IOException e) {
            Log.d("DebugLog","Debug full " + e.getLocalizedMessage());
            e.printStackTrace();

        } catch (InterruptedException e) {
            // Restores the interrupt flag, then falls through to build the email from whatever was
            // written.
            Thread.currentThread().interrupt();
        }
        // These paths match the ones passed to logcat -f above.
        File sdCardLog = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), "sdcard_log.txt");
        File localLog = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), "downloadfinish_log.txt");

        final Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // Preset recipients, which the user can still edit in the chosen email app.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                "devteam@vendor.example", "help@publisher.example"

        });
        emailIntent.setType("text/plain");

        String versionName = "";
        PackageInfo pInfo = null;
        try {
            // Looks up this app's own package to read the version shown in the email body.
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName = pInfo.versionName;
        emailIntent.putExtra(Intent.EXTRA_TEXT,
                "Device Model: " + Build.MODEL +
                        "\nDevice Version: " + Build.VERSION.RELEASE + "\n" +
                        "App Version: " + versionName);

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Download environmental test report");

        // Holds one URI per existing file. For example, if only downloadfinish_log.txt exists, one
        // file is attached. If only sdcard_log.txt exists, the list still has one entry, but the
        // alert is shown instead because sending needs localLog.
        final ArrayList<Uri> uris = new ArrayList<>();
        List<String> files = new ArrayList<>();

        if (sdCardLog.exists()) {
            files.add(sdCardLog.getAbsolutePath());
        }
        if (localLog.exists()) {
            files.add(localLog.getAbsolutePath());
        }

        for (String path : files) {
            File fileIn = new File(path);
            Uri u = Uri.fromFile(fileIn);
            uris.add(u);
        }

        if (localLog.exists()) {
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            getActivity().startActivity(Intent.createChooser(emailIntent, getString(R.string.setting_send_report_to_sinchew_text)));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.setting_send_log_report_to_sinchew_warning_text));
            builder.setPositiveButton(R.string.dialog_conform, null);
            builder.show();
        }
    }

    /**
     * Builds a plain-text report of the download, auto-delete, speech, reader, permission, power,
     * storage and network state and shows it in a single-button dialog. The email chooser launches
     * only when that button is confirmed. Any exception is caught and logged under "CRASH", so a
     * failure anywhere produces no dialog.
     */
    private void sendSettingLog() {
        try {
            // The "toggles" file holds the speech and reader flags. The default preferences hold
            // "downoti".
            SharedPreferences toggleSetting =
                    getContext().getSharedPreferences("toggles", Context.MODE_PRIVATE);

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.instance);
            // Each flag is true only when the permission is currently granted.
            final boolean permissionWriteStorage = ContextCompat.checkSelfPermission(App.instance, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            final boolean permissionReadStorage = ContextCompat.checkSelfPermission(App.instance, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            final boolean permissionPhoneState = ContextCompat.checkSelfPermission(App.instance, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;


            // getFreeSpace gives bytes for the filesystem holding the app's internal files
            // directory, and bytesToHuman turns that into readable text.
            final String bytesAvailable = EpaperStorageInfoFragment.bytesToHuman(Math.round((double) new File(FacebookSdk.getApplicationContext().getFilesDir().getAbsoluteFile().toString()).getFreeSpace()));

            final Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                    "devteam@vendor.example", "help@publisher.example"

            });

            AutoDownloadSettingsHelper autoDownloadSettings = new AutoDownloadSettingsHelper(App.instance);

            emailIntent.setType("text/plain");

            // Each line has the form name =value. The notification flag reads true when "downoti"
            // has never been stored.
            final String downloadSettings = "\nDownloadSettings" + "\n" +
                    "DownloadViaWIFI =" +
                    autoDownloadSettings.getWifiDownloadFlag() + "\n" + "DownloadViaMOBIL =" + "" +
                    autoDownloadSettings.getDataDownloadFlag() + "\n" + "AutomaticDownload =" +
                    autoDownloadSettings.getAutoDownloadFlag() + "\n" + "AutomaticDownloadTime =" +
                    AppUtils.INSTANCE.getTimeDisplayString(autoDownloadSettings.getMorningHour(), autoDownloadSettings.getMorningMinute()) + "\n" +
                    "AutomaticDownloadNotification =" + prefs.getBoolean("downoti", true);

            // Present only when auto-delete is on. Otherwise it is an empty string, though data
            // below still adds a newline after it.
            String autoDeleteSettings = autoDownloadSettings.getAutoDeleteFlag() ? "\n" + "**Storage Info" + "\n"
                    + "AutomaticDelete =" + AutoDeleteUtils.getAutoDelete() + "\n" + "AutoDeleteAfter =" +
                    AutoDeleteUtils.getAutoDeleteSize(getContext()) + " MB" : "";

            // Included only when ttsDown is true, which is the default when unset, so
            // EnableTextToSpeech always prints true when the section appears. SpeechRate falls
            // back to 0.
            String textToSpeech = ((toggleSetting.getBoolean("ttsDown", true)) ? "\n" + "**Text to speech" + "\n"
                    + "EnableTextToSpeech=" +
                    toggleSetting.getBoolean("ttsDown", true) + "\n" + "SpeechRate=" +
                    toggleSetting.getInt("speechRate", 0) : "");

            // Always included. useSimpleReader defaults to false when unset.
            String advance = "\n" + "**AdvancedSetting" + "\n"
                    + "UseSimpleReader=" + toggleSetting.getBoolean("useSimpleReader", false);

            String permission = "\n" + "**Permissions" + "\n" + "Writing Storage permission : " +
                    String.valueOf(permissionWriteStorage) + "\nReading Storage permission : " + String.valueOf(permissionReadStorage) + "\nReading phone state permission: " + String.valueOf(permissionPhoneState);

            PowerManager powerManager = (PowerManager) App.instance.getSystemService(Context.POWER_SERVICE);
            boolean isPowerSaveMode = false;

            // Power-save state is read only on API 21 and above and stays false on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                isPowerSaveMode = powerManager.isPowerSaveMode();
            }

            // Both stay 0 below API 23 or when no capabilities are returned for the active
            // network.
            int downSpeed = 0;
            int upSpeed = 0;

            ConnectivityManager connectivityManager = (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.getActiveNetworkInfo();
            NetworkCapabilities networkCapabilities = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                networkCapabilities = connectivityManager.getNetworkCapabilities(
                        connectivityManager.getActiveNetwork()
                );
            }


            if (networkCapabilities != null) {
                // These are the platform's bandwidth estimates for the link in Kbps, not measured
                // speeds.
                downSpeed = networkCapabilities.getLinkDownstreamBandwidthKbps();
                upSpeed = networkCapabilities.getLinkUpstreamBandwidthKbps();

            }
            // Each section begins with a newline and is also joined with "\n", so blank lines
            // separate the sections.
            final String data = downloadSettings + "\n" +
                    autoDeleteSettings + "\n" +
                    textToSpeech + "\n" +
                    advance + "\n" + permission + "\n" + "Power save mode enabled : " + isPowerSaveMode + "\n" + "Free Space available : " + bytesAvailable
                    + "\n" + "Download speed: " + downSpeed + " Kbps"
                    + "\n" + "Upload speed: " + upSpeed + " Kbps";


            emailIntent.putExtra(Intent.EXTRA_TEXT, data);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Download environmental test report");

            // The dialog body is the same text as the email, with the title taken from the
            // string_version resource.
            DialogUtilities.showSingleButtonDialog(requireActivity(),
                    (requireActivity().getString(R.string.string_version)),
                    data,
                    new DialogUtilities.SingleButtonCallback() {
                        @Override
                        public void onYesClicked() {
                            // Nothing is launched while App.isTest is set. FLAG_ACTIVITY_NEW_TASK
                            // is required because the chooser starts from the application context
                            // rather than an activity.
                            if (!App.isTest)
                                App.instance.startActivity(Intent.createChooser(emailIntent, App.instance.getResources().getString(R.string.setting_send_report_to_sinchew_text)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    });
        } catch (Exception e) {
            Log.d("CRASH", e.toString());
        }
    }


}
