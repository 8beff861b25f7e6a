/*
 * Builds the advanced settings screen: a saved simple-reader toggle, a debug-log action and a
 * developer-mode toggle. onCreateView inflates the layout into mView and wires all three controls.
 * The log action runs sendDownloadLog, which dumps logcat into two files under the app's external
 * Downloads directory and offers them through a send chooser. The developer-mode toggle is routed
 * to onCheckedChanged, which reveals the reprocess row only after the dialog's confirm callback.
 * onCheckedChanged reads mView, so it depends on onCreateView having run first.
 */
package com.cyvalor.starepaper.ui.fragment.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.utils.DialogUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SettingAdvancedFragment extends Fragment
        implements CompoundButton.OnCheckedChangeListener {
  /**
   * Root view kept from onCreateView so the developer-mode callbacks can show or hide rows after
   * inflation.
   */
  View mView;

  @Override
  public View onCreateView(
      LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    // The simple-reader flag lives under key useSimpleReader in the private "toggles" file and
    // reads as false until first written.
    final SharedPreferences toggleSharedPreferences =
        getContext()
            .getSharedPreferences("toggles", Context.MODE_PRIVATE);

    mView = inflater.inflate(R.layout.fragment_epaper_advanced_settings, container, false);
    ((MainActivity) getContext()).setBack(new EpaperContactUsFragment());

    final ToggleButton toggleSimpleReader = mView.findViewById(R.id.togglebutton_simple_reader);
    // The saved state is restored before the click listener is attached, so restoring it never
    // triggers a write.
    toggleSimpleReader.setChecked(
        toggleSharedPreferences.getBoolean("useSimpleReader", false));
    // A click listener runs after the button has flipped its own checked state, so isChecked
    // already holds the new value that gets stored; apply writes in the background.
    toggleSimpleReader.setOnClickListener(
        v -> {
          if (toggleSimpleReader.isChecked()) {
            SharedPreferences.Editor toggleSharedPreferencesEdit = toggleSharedPreferences.edit();
            toggleSharedPreferencesEdit.putBoolean("useSimpleReader", true);
            toggleSharedPreferencesEdit.apply();
          } else {
            SharedPreferences.Editor toggleSharedPreferencesEdit = toggleSharedPreferences.edit();
            toggleSharedPreferencesEdit.putBoolean("useSimpleReader", false);
            toggleSharedPreferencesEdit.apply();
          }
        });
    TextView debug_log = mView.findViewById(R.id.tv_debug_log);
    debug_log.setOnClickListener(v -> sendDownloadLog());
    ((ToggleButton) mView.findViewById(R.id.toggle_developer_mode))
        .setOnCheckedChangeListener(this);
    return mView;
  }

  /**
   * Builds a multi-file send intent with the device model, Android release and app version in its
   * body. It attaches whichever of the two log files exist.
   */
  private void sendDownloadLog() {
    try {
      // Each logcat dumps the current log and exits; waitFor lets the file be written before the
      // checks below.
      Runtime.getRuntime()
          .exec(
              "logcat -d -f "
                  + getActivity()
                      .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                      .getAbsolutePath()
                  + "/downloadfinish_log.txt")
          .waitFor();
      Runtime.getRuntime()
          .exec(
              "logcat -d -f "
                  + getActivity()
                      .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                      .getAbsolutePath()
                  + "/sdcard_log.txt")
          .waitFor();
    } catch (IOException | InterruptedException e) {
      // A failed exec or an interrupted wait is only logged, and the method carries on. The
      // existence checks below then decide what is sent.
      Log.d("DebugLog", "Debug full " + e.getLocalizedMessage());
      e.printStackTrace();
    }
    File all = new File(
            getActivity()
                    .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    .getAbsolutePath(),
            "sdcard_log.txt");
    File full = new File(
            getActivity()
                    .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    .getAbsolutePath(),
            "downloadfinish_log.txt");
    Intent email = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
    email.putExtra(
        android.content.Intent.EXTRA_EMAIL,
        new String[]{ "reports@app.example", "service@publisher.example" });
    email.setType("text/plain");
    PackageInfo packageInfo = null;
    try {
      packageInfo =
          getActivity()
              .getPackageManager()
              .getPackageInfo(getActivity().getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    String versionName = packageInfo.versionName;
    email.putExtra(
        Intent.EXTRA_TEXT,
        "Device Model: "
            + Build.MODEL
            + "\nDevice Version: "
            + Build.VERSION.RELEASE
            + "\nApp Version: "
            + versionName);
    email.putExtra(Intent.EXTRA_SUBJECT, "Download environmental test report");
    ArrayList<Uri> uris = new ArrayList<>();
    List<String> filePaths = new ArrayList<>();
    // The list holds sdcard_log.txt first, then downloadfinish_log.txt, and leaves out any missing
    // file, so it has zero, one or two entries.
    if (all.exists()) filePaths.add(all.getAbsolutePath());
    if (full.exists()) filePaths.add(full.getAbsolutePath());
    for (String path : filePaths) {
      File logFile = new File(path);
      Uri uri_temp = Uri.fromFile(logFile);
      uris.add(uri_temp);
    }
    // Only downloadfinish_log.txt gates sending. If just sdcard_log.txt exists, nothing is sent
    // and the warning dialog appears instead.
    if (full.exists()) {
      email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
      getActivity()
          .startActivity(
              Intent.createChooser(
                  email, getString(R.string.setting_send_report_to_sinchew_text)));
    } else {
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
      alertDialog.setMessage(
          getString(R.string.setting_send_log_report_to_sinchew_warning_text));
      alertDialog.setPositiveButton(R.string.dialog_conform, null);
      alertDialog.show();
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Only the developer-mode toggle is registered with this listener.
    if (buttonView.getId() == R.id.toggle_developer_mode) {
        if (isChecked) {
          DialogUtilities.showDeveloperDialog(
              getActivity(),
              new DialogUtilities.DeveloperDialogCallBack() {
                @Override
                public void onConfirmClicked() {
                  mView.findViewById(R.id.tv_reprocess_pdf).setVisibility(View.VISIBLE);
                  mView.findViewById(R.id.tv_reprocess_pdf)
                          .setOnClickListener(v -> {});
                }
              });
        } else {
          // GONE rather than INVISIBLE, so the hidden row takes no space in the layout.
          mView.findViewById(R.id.tv_reprocess_pdf).setVisibility(View.GONE);
        }
    }
  }
}
