/*
 * Settings screen for scheduled downloads of edition categories. It edits the auto-download,
 * auto-delete and Wi-Fi-only switches, the morning and evening download times, a storage cap set
 * on a seek bar, and one toggle per category, and it also offers tools to switch the storage
 * location, test it, share download logs and turn off file encryption. onCreateView builds the
 * views and listeners, onResume loads stored values into them, and onPause writes them back only
 * when a listener has set the dirty flag. Category toggles skip that flag: they write straight to
 * a LotDownloadFlagHelper, which onPause saves every time. The two nested dialog fragments change
 * the times through this fragment's public fields, and the static helpers delete downloaded books
 * from disk and from the book databases.
 */
package com.cyvalor.starepaper.ui.fragment.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.database.DownloadedBookDB;
import com.cyvalor.starepaper.database.DownloadingDB;
import com.cyvalor.starepaper.database.DownloadingQueryDB;
import com.cyvalor.starepaper.downloadModule.AlarmHelper;
import com.cyvalor.starepaper.downloadModule.AutoDownloadSettingsHelper;
import com.cyvalor.starepaper.downloadModule.DownloadEditionCategory;
import com.cyvalor.starepaper.downloadModule.EditionCategorySettingsHelper;
import com.cyvalor.starepaper.downloadModule.ExternalStorageHelper;
import com.cyvalor.starepaper.downloadModule.LotDownloadFlagHelper;
import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.utils.SDCardChecking;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that works with its nested time-picker dialogs through package-visible and public
 * fields. Its view references are filled in onCreateView and are then read by onResume, the
 * listeners and the time formatters, so none of those can run before the view exists.
 */
public class SettingFragment_right extends Fragment {
    TextView dss;
    private TextView represent;

    LinearLayout eveningLayout, wifi_layout, localLayout, nationwideLayout;
    ToggleButton autoDownload, autoDelete;
     ImageView backButton;
    ToggleButton eveningToggle, nationwideToggle, spareToggle;
    Button morningTimeButton, eveningTimeButton;
    /**
     * Free space on the chosen storage volume in whole megabytes, measured once in onCreateView.
     * It is the top of the seek bar's range.
     */
    private int MAX_USED_SPACE = 0;
    /**
     * The four time fields hold 24-hour values. They are the working copy that the pickers start
     * from, that the formatters update and that saveAutoDownloadSettings persists.
     */
    public int morningHour;
    public int morningMinute;
    public int eveningHour;
    public int eveningMinute;
    public TextView morningtext;
    public TextView eveningtext;
    ToggleButton wifiDownloadButton;
    private AutoDownloadSettingsHelper settingsHelper;
    private EditionCategorySettingsHelper editionCategoryHelper;
    private LotDownloadFlagHelper lotDownloadFlagHelper;
    TextView tvskb;
    SeekBar pbdata;
    int screenSize;
    /**
     * Dirty flag set by every auto-download listener, by the seek bar and by the time pickers.
     * onPause saves only while it is true, and onResume clears it after loading, so programmatic
     * changes made during loading do not count as edits.
     */
    private boolean saveAutodownloadSettingFlag = false;
    private ExternalStorageHelper storageHelper;
    View contentView;
    /**
     * Both keys live in the ExternalStorageHelper preference file and are read with a default of
     * false, so an absent key means encryption is on and logging is off.
     */
    public static final String DOWNLOAD_SKIP_ENCRYPT = "download_encrypt";
    public static final String DOWNLOAD_LOG_ENABLE = "download_log_enable";
    View lastLine;
    View itemView;

    /**
     * Builds the relative path "<releaseDate>/draft/<id>" and resolves it under the external
     * storage path when that storage is selected, otherwise under the app's external Downloads
     * directory. A lot with ID 42 therefore maps to <releaseDate>/draft/42 under one of those two
     * roots.
     */
    private static void deleteBook(Context context, Lots lots) {
        Log.d("Delete", "Delete Book is being called settings fragment right");
        DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(context);

        File storagePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String path = String.format("%s/draft/%s", lots.getReleaseDate(), lots.getID());

        File fileToDelete = null;

        ExternalStorageHelper helper = ExternalStorageHelper.init(context);
        String externalFlag = helper.getUseExternalStorageFlag();

        // The null check comes first, so a missing flag falls through to the internal Downloads
        // location instead of throwing.
        if (externalFlag != null && externalFlag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
            fileToDelete = new File(helper.getExternalStoragePath(), path);
            Log.v("delete", (externalFlag != null ?true:false) + " " + helper.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE));
        } else {
            fileToDelete = new File(storagePath, path);
            Log.v("delete", "else statement");
        }

        // Database rows are only touched when the folder exists on disk; a book whose files are
        // already gone keeps its records. The downloading-table entry is removed only if the
        // downloaded-book delete reports success.
        if(fileToDelete.exists()) {

            DeleteRecursive(fileToDelete);

            if(downloadedBookDB.deleteBook(lots)){
                DownloadingDB.getInstance(context).removeBook(lots);
            }
        }
    }

    /**
     * Depth-first delete: children are removed before their directory because File.delete does not
     * remove a non-empty directory. Failures from delete are ignored, so leftovers stay without
     * any signal.
     */
    static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Delete every downloaded book that is neither being downloaded nor queued for download.
     */
    public static void deleteAllBook(Context context) {
        // Walks the downloaded books one cursor row at a time and deletes each one whose id is
        // found neither in the downloading table nor in the download query list, so a book still
        // in transfer or still queued keeps its files.
        DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(context);
        DownloadingDB downloadingDB = DownloadingDB.getInstance(context);
        DownloadingQueryDB downloadingQueryDB = new DownloadingQueryDB(context);
        if (downloadedBookDB != null) {
            // A null cursor or a cursor with zero columns is treated as having no books, and
            // nothing is deleted.
            if (downloadedBookDB.getAllBookSortByDate() != null && downloadedBookDB.getAllBookSortByDate().getColumnCount() != 0) {
                Cursor cursor = downloadedBookDB.getAllBookSortByDate();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Both lookups use the row's "id" column, and a book is spared if either
                        // lookup returns non-null.
                        if (downloadingDB.getBook(cursor.getString(cursor.getColumnIndex("id"))) == null &&
                                downloadingQueryDB.getAllQueryBookDownloadList(cursor.getString(cursor.getColumnIndex("id"))) == null) {
                            // The Lots object is built from the current cursor row, and deleteBook
                            // uses its release date and ID to find the folder.
                            deleteBook(context, new Lots(cursor));
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the flag before saving, so a later pause without new edits does not save again.
     */
    public void onPause() {
        super.onPause();
        if (this.saveAutodownloadSettingFlag) {
            this.saveAutodownloadSettingFlag = false;
            saveAutoDownloadSettings();
        }
        // Category toggle changes are held in the helper with no dirty flag, so they are saved on
        // every pause whether or not anything else changed.
        this.lotDownloadFlagHelper.saveChanges();
    }

    public void onResume() {
        super.onResume();
        // Loading has to come before the two formatters because they read the hour and minute
        // fields that loading fills. Loading also replaces any unsaved values left in the UI with
        // the stored ones.
        loadAutodownloadSettings();
        setSelectedTimeMorning(this.morningHour, this.morningMinute);
        setSelectedTimeEvening(this.eveningHour, this.eveningMinute);
        // The seek bar counts from MIN_USED_SPACE, not from zero, so progress is the stored MB
        // limit minus that minimum. With a limit of 5000 MB and a minimum of 200, progress is
        // 4800 and the label shows "5000MB".
        this.pbdata.setProgress(this.settingsHelper.getMaxUsedSpace() - AutoDownloadSettingsHelper.MIN_USED_SPACE);
        this.represent.setText(this.settingsHelper.getMaxUsedSpace() + "MB");
        // Needed because setChecked in loadAutodownloadSettings and setProgress above fire
        // listeners that set the flag to true; without this reset every resume followed by a pause
        // would save and reschedule the alarm.
        this.saveAutodownloadSettingFlag = false;
    }

    /**
     * Works only when shown through the settings fragment's child fragment manager, which makes
     * getParentFragment return that fragment; the cast fails for any other parent. The picker
     * opens at the stored morning time in 12-hour mode, because the last argument is false.
     */
    public static class MorningTimeFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            SettingFragment_right settings = (SettingFragment_right) getParentFragment();
            return new TimePickerDialog(getActivity(), this, settings.morningHour, settings.morningMinute, false);
        }

        /**
         * Only updates the in-memory time and button label and marks the settings dirty; the value
         * reaches storage on the next onPause.
         */
        public void onTimeSet(TimePicker view, int hour, int minute) {
            SettingFragment_right settings = (SettingFragment_right) getParentFragment();
            settings.saveAutodownloadSettingFlag = true;
            settings.setSelectedTimeMorning(hour, minute);
        }
    }

    /**
     * Evening counterpart of MorningTimeFragment, reading and writing the evening fields.
     */
    public static class EveningTimeFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        /**
         * Same parent requirement as the morning dialog; it opens at the stored evening time in
         * 12-hour mode.
         */
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            SettingFragment_right settings = (SettingFragment_right) getParentFragment();
            return new TimePickerDialog(getActivity(), this, settings.eveningHour, settings.eveningMinute, false);
        }

        public void onTimeSet(TimePicker view, int hour, int minute) {
            SettingFragment_right settings = (SettingFragment_right) getParentFragment();
            settings.saveAutodownloadSettingFlag = true;
            settings.setSelectedTimeEvening(hour, minute);
        }
    }

    private void loadAutodownloadSettings() {
        // A new helper is created on every load, and this is the first point at which
        // settingsHelper is set. saveAutoDownloadSettings and the seek-bar setup in onResume
        // therefore depend on this running first.
        this.settingsHelper = new AutoDownloadSettingsHelper(getActivity());
        this.morningHour = this.settingsHelper.getMorningHour();
        this.morningMinute = this.settingsHelper.getMorningMinute();
        this.eveningHour = this.settingsHelper.getEveningHour();
        this.eveningMinute = this.settingsHelper.getEveningMinute();
        // Each setChecked fires that button's change listener when the state actually changes,
        // which marks the settings dirty and, for autoDownload, shows or hides the dependent
        // sections.
        if (this.settingsHelper.getAutoDownloadFlag()) {
            this.autoDownload.setChecked(true);
        } else {
            this.autoDownload.setChecked(false);
        }
        if (this.settingsHelper.getAutoDeleteFlag()) {
            this.autoDelete.setChecked(true);
        } else {
            this.autoDelete.setChecked(false);
        }
        if (this.settingsHelper.getWifiDownloadFlag()) {
            this.wifiDownloadButton.setChecked(true);
        } else {
            this.wifiDownloadButton.setChecked(false);
        }
    }

    /**
     * Copies the working times, the three switch states and the storage cap into the helper,
     * commits them with saveChanges, and then reschedules the download alarm.
     */
    private void saveAutoDownloadSettings() {
        this.settingsHelper.setMorningHour(this.morningHour);
        this.settingsHelper.setMorningMinute(this.morningMinute);
        this.settingsHelper.setEveningHour(this.eveningHour);
        this.settingsHelper.setEveningMinute(this.eveningMinute);
        if (this.autoDownload.isChecked()) {
            this.settingsHelper.setAutoDownloadFlag(true);
        } else {
            this.settingsHelper.setAutoDownloadFlag(false);
        }
        if (this.autoDelete.isChecked()) {
            this.settingsHelper.setAutoDeleteFlag(true);
        } else {
            this.settingsHelper.setAutoDeleteFlag(false);
        }
        if (this.wifiDownloadButton.isChecked()) {
            this.settingsHelper.setWifiDownloadFlag(true);
        } else {
            this.settingsHelper.setWifiDownloadFlag(false);
        }
        // Converts seek-bar progress back to megabytes by adding the minimum; progress 0 stores
        // exactly MIN_USED_SPACE.
        this.settingsHelper.setMaxUsedSpace(this.pbdata.getProgress() + AutoDownloadSettingsHelper.MIN_USED_SPACE);
        this.settingsHelper.saveChanges();
        // Runs after saveChanges, so the new times and flags are already committed when the alarm
        // is rescheduled.
        AlarmHelper.createDownloadAlarm(getActivity());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The helpers must exist before the views are built: storageHelper is read by
        // initChangeDownloadFilePath, and lotDownloadFlagHelper supplies each category toggle's
        // initial state.
        this.editionCategoryHelper = new EditionCategorySettingsHelper(getActivity());
        this.lotDownloadFlagHelper = new LotDownloadFlagHelper(getActivity());
        this.storageHelper = ExternalStorageHelper.init(getActivity());
        // contentView has to be assigned before the init methods below, because each of them looks
        // up its views through it.
        this.contentView = inflater.inflate(R.layout.settingfragment_right, container, false);
        ((ImageView) this.contentView.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                getFragmentManager().popBackStack();
            }
        });

        this.autoDelete = (ToggleButton) this.contentView.findViewById(R.id.togglebutton_autodelete_storysetting);
        // Set to checked before its listener is attached so this default does not mark the
        // settings dirty; the stored value replaces it in onResume.
        this.autoDelete.setChecked(true);
        autoDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveAutodownloadSettingFlag = true;
            }
        });
        // Init settings
        initChangeDownloadFilePath();
        initCheckDownloadEnvironmentNoInternet();
        initCheckDownloadEnvironmentWithInternet();
        initDownloadedLogReport();
        initCloseEncrypt();

        this.autoDownload = (ToggleButton) this.contentView.findViewById(R.id.ToggleButton_autodownload);
        // Checked by default before its listener is attached, so the dependent sections start
        // visible. If the stored flag is off, the setChecked in onResume changes the state, fires
        // the listener and hides them.
        this.autoDownload.setChecked(true);
        this.eveningLayout = (LinearLayout) this.contentView.findViewById(R.id.autodownload_storysetting);
        this.nationwideLayout = (LinearLayout) this.contentView.findViewById(R.id.autodownload_morning_storysetting);
        this.localLayout = (LinearLayout) this.contentView.findViewById(R.id.autodownload_evening_storysetting);
        this.wifi_layout = (LinearLayout) this.contentView.findViewById(R.id.wifi_download_layout);
        LinearLayout evening = (LinearLayout) this.contentView.findViewById(R.id.malaysianwide_storysetting);
        // First pass: only categories with nightFlag set get a row in the evening container. Each
        // row's toggle holds the category state from lotDownloadFlagHelper.
        int i = 0;
        while (i < this.editionCategoryHelper.getSize()) {
            DownloadEditionCategory category = this.editionCategoryHelper.get(i);
            if (category.nightFlag) {
                this.itemView = inflater.inflate(R.layout.setting_fragment_right_eveningnews, evening, false);
                ((TextView) this.itemView.findViewById(R.id.eveningnews_text)).setText(category.name);
                this.eveningToggle = (ToggleButton) this.itemView.findViewById(R.id.ToggleButton_eveningnews_storysetting);
                this.itemView.findViewById(R.id.view_eveningnews_storysetting);
                // The toggle's view id is replaced by the category id so the listener, which is
                // the same code for every row, can tell which category changed by calling
                // buttonView.getId().
                this.eveningToggle.setId(category.id);
                boolean downloadFlag = this.lotDownloadFlagHelper.getDownloadFlag(category.id);
                this.eveningToggle.setChecked(downloadFlag);
                this.eveningToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int id = buttonView.getId();
                        // Changes go straight into the helper and are not marked dirty; onPause
                        // saves the helper on every pause.
                        SettingFragment_right.this.lotDownloadFlagHelper.setDownloadFlag(id, isChecked);
                    }
                });
                evening.addView(this.itemView);
            }
            i++;
        }
        // Second pass over the same categories for those without nightFlag, so each category
        // appears in exactly one of the two lists.
        LinearLayout nation = (LinearLayout) this.contentView.findViewById(R.id.nationwide_storysetting);
        int j = 0;
        while (j < this.editionCategoryHelper.getSize()) {
            DownloadEditionCategory categorys = this.editionCategoryHelper.get(j);
            if (!categorys.nightFlag) {
                View view = inflater.inflate(R.layout.setting_fragment_right_nationwide, nation, false);
                TextView nationtext = (TextView) view.findViewById(R.id.nationwide_text_storysetting);
                nationtext.setText(categorys.name);
                this.nationwideToggle = (ToggleButton) view.findViewById(R.id.ToggleButton_nationwide_storysetting);
                this.nationwideToggle.setId(categorys.id);
                boolean downloadFlags = this.lotDownloadFlagHelper.getDownloadFlag(categorys.id);
                this.nationwideToggle.setChecked(downloadFlags);
                this.nationwideToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int id = buttonView.getId();
                        SettingFragment_right.this.lotDownloadFlagHelper.setDownloadFlag(id, isChecked);
                    }
                });
                view.findViewById(R.id.view_nationwide_storysetting);
                nation.addView(view);
            }
            j++;
        }
        this.contentView.findViewById(R.id.localnews_storysetting).setVisibility(View.GONE);
        // Sizes come from StatFs on the chosen storage path and are converted to whole megabytes
        // by dividing bytes by 1048576 (1024 × 1024). For example, 1,000,000 free blocks of 4096
        // bytes give 4,096,000,000 bytes, which is 3906 MB after integer division.
        String storagePath = this.storageHelper.getStoragePath();
        StatFs stat = new StatFs(storagePath);
        // The cast to long comes before the multiply, so block count times block size cannot
        // overflow int on large volumes.
        long nAvailaBlock = ((long) stat.getAvailableBlocks() * stat.getBlockSize()) / 1048576;
        long nTotalBlock = ((long) stat.getBlockCount() * stat.getBlockSize()) / 1048576;
        this.MAX_USED_SPACE = (int) nAvailaBlock;
        this.dss = (TextView) this.contentView.findViewById(R.id.data_status_storysetting);
        this.represent = (TextView) this.contentView.findViewById(R.id.data_storage_represent_storysetting);
        this.pbdata = (SeekBar) this.contentView.findViewById(R.id.progressbar_data_storysetting);
        // The bar's range runs from the minimum up to the free space: 3906 MB free with a minimum
        // of 200 gives a max of 3706. When free space is below the minimum, the max is 0 and the
        // only value left is the minimum itself.
        if (nAvailaBlock >= AutoDownloadSettingsHelper.MIN_USED_SPACE) {
            this.pbdata.setMax(this.MAX_USED_SPACE - AutoDownloadSettingsHelper.MIN_USED_SPACE);
        } else {
            this.pbdata.setMax(0);
        }
        this.dss.setText("Your device has a total of " + nTotalBlock + " MB Storage space; current storage space only remains" + nAvailaBlock + "MB");
        this.pbdata.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Also fires for the programmatic setProgress in onResume, which is why onResume
            // clears the flag afterwards. The label always shows the minimum plus the progress, in
            // megabytes.
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                saveAutodownloadSettingFlag = true;
                SettingFragment_right.this.represent.setText((AutoDownloadSettingsHelper.MIN_USED_SPACE + progresValue) + "MB");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.morningTimeButton = (Button) this.contentView.findViewById(R.id.spinner_updatetime_morning_storysetting);
        // Both pickers are shown through getChildFragmentManager, which the dialogs need so that
        // getParentFragment resolves to this fragment.
        this.morningTimeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new MorningTimeFragment().show(getChildFragmentManager(), "DatePicker1");
            }
        });
        this.eveningTimeButton = (Button) this.contentView.findViewById(R.id.spinner_updatetime_Evening_storysetting);
        this.eveningTimeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new EveningTimeFragment().show(getChildFragmentManager(), "DatePicker");
            }
        });

        this.wifiDownloadButton = (ToggleButton) this.contentView.findViewById(R.id.ToggleButton_wifidownload);
        // Only marks the settings dirty; the state is read back from the button in
        // saveAutoDownloadSettings.
        this.wifiDownloadButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveAutodownloadSettingFlag = true;
            }
        });
        this.lastLine = this.contentView.findViewById(R.id.setting_last_line);
        // Marks the settings dirty and switches the schedule, category and Wi-Fi sections
        // together. Turning it off also disables the Wi-Fi button and hides the last divider line.
        autoDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveAutodownloadSettingFlag = true;
                if (buttonView.isChecked()) {
                    wifiDownloadButton.setEnabled(true);
                    eveningLayout.setVisibility(View.VISIBLE);
                    nationwideLayout.setVisibility(View.VISIBLE);
                    localLayout.setVisibility(View.VISIBLE);
                    wifi_layout.setVisibility(View.VISIBLE);
                } else {
                    wifiDownloadButton.setEnabled(false);
                    eveningLayout.setVisibility(View.GONE);
                    nationwideLayout.setVisibility(View.GONE);
                    localLayout.setVisibility(View.GONE);

                    wifi_layout.setVisibility(View.GONE);
                    lastLine.setVisibility(View.GONE);
                }
            }
        });
        this.backButton = (ImageView) this.contentView.findViewById(R.id.finish);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        return this.contentView;
    }

    /**
     * Binds the log switch to the DOWNLOAD_LOG_ENABLE preference and the send button to a share
     * intent. The log files are looked up by fixed names in the app's external Downloads
     * directory.
     */
    private void initDownloadedLogReport() {
        final SharedPreferences storagePrefs = getActivity().getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE);
        boolean logEnable = storagePrefs.getBoolean(DOWNLOAD_LOG_ENABLE, false);
        Switch enableDownloadSwitch = (Switch) contentView.findViewById(R.id.enable_download_log_switch);
        enableDownloadSwitch.setChecked(logEnable);

        final File sdCardLog = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), "sdcard_log.txt");
        final File downloadLog = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), "downloadfinish_log.txt");

        // Appends the status to the label text from the layout, so the label shows the base text
        // followed by "Generated" or "Not generated". This holds because the method runs once per
        // created view.
        String logExist = ((TextView) contentView.findViewById(R.id.enable_download_log_is_exist)).getText().toString();
        ((TextView) contentView.findViewById(R.id.enable_download_log_is_exist)).setText(downloadLog.exists() ? logExist + " Generated" : logExist + " Not generated");

        ((Switch) contentView.findViewById(R.id.enable_download_log_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // commit writes synchronously, so the new value is on disk before the listener
                // returns.
                storagePrefs.edit().putBoolean(DOWNLOAD_LOG_ENABLE, b).commit();
            }
        });

        contentView.findViewById(R.id.enable_download_log_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SEND_MULTIPLE with fixed recipients, a subject, and a body listing the
                // device model, Android release and app version name.
                Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"epaper@news.example", "techsupport@vendor.example"});
                sendIntent.setType("text/plain");
                PackageInfo pInfo = null;
                try {
                    pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String version = pInfo.versionName;
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Device Model: " + android.os.Build.MODEL + "\nDevice Version: " + Build.VERSION.RELEASE + "\nApp Version: " + version);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Download environmental test report");
                // Only the logs that exist are attached, so the list can hold zero, one or two
                // file URIs.
                ArrayList<Uri> uri = new ArrayList<Uri>();
                List<String> filePaths = new ArrayList<>();
                if (sdCardLog.exists())
                    filePaths.add(sdCardLog.getAbsolutePath());
                if (downloadLog.exists())
                    filePaths.add(downloadLog.getAbsolutePath());

                for(String filePath : filePaths){
                    Log.v("haha",filePath);
                    uri.add(Uri.fromFile(new File(filePath)));
                }
                // Sending is allowed only when the download-finished log exists. If only the
                // SD-card log exists, the user sees a warning dialog and nothing is shared.
                if(downloadLog.exists()){
                    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uri);
                    getActivity().startActivity(Intent.createChooser(sendIntent, getString(R.string.setting_send_report_to_sinchew_text)));
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.setting_send_log_report_to_sinchew_warning_text));
                    builder.setPositiveButton(R.string.dialog_conform, null);
                    builder.show();
                }
            }
        });
    }

    /**
     * Sets the label to the base string plus an on or off suffix taken from DOWNLOAD_SKIP_ENCRYPT,
     * and rebinds the click handler each time it runs.
     */
    private void initCloseEncrypt() {
        final SharedPreferences storagePrefs = getActivity().getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE);
        String enableText = storagePrefs.getBoolean(DOWNLOAD_SKIP_ENCRYPT, false) ? " 关闭" : " 开启";
        ((TextView) this.contentView.findViewById(R.id.skip_encrypt_text)).setText(getString(R.string.storage_skip_encrypt) + enableText);
        this.contentView.findViewById(R.id.skip_encrypt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                DialogInterface.OnClickListener listener;
                final View rootView = View.inflate(getActivity(), R.layout.setting_skip_encrypt_dialog, null);
                // When encryption is already skipped, the dialog only asks to confirm turning it
                // back on. Otherwise it shows a password field, and a match with the fixed literal
                // sets the flag.
                if (storagePrefs.getBoolean(DOWNLOAD_SKIP_ENCRYPT, false)) {
                    builder.setMessage("重新开启加密文件功能");
                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Removing the key has the same effect as writing false, because every
                            // read uses a default of false.
                            storagePrefs.edit().remove(DOWNLOAD_SKIP_ENCRYPT).commit();
                            // Rerunning the init refreshes the label so it shows the new state at
                            // once.
                            initCloseEncrypt();
                        }
                    };
                } else {
                    builder.setView(rootView);
                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            String passwordEdit = ((EditText) rootView.findViewById(R.id.setting_skip_encrypt_edit)).getText().toString();
                            if (passwordEdit.equals("SKIP_ENCRYPT_PASSWORD")) {
                                storagePrefs.edit().putBoolean(DOWNLOAD_SKIP_ENCRYPT, true).commit();
                            } else {
                                Toast.makeText(getActivity(), "Password Wrong", Toast.LENGTH_SHORT).show();
                            }
                            // Runs whether or not the password matched; after a wrong entry the
                            // label is only redrawn unchanged.
                            initCloseEncrypt();
                        }
                    };
                }
                builder.setPositiveButton(R.string.dialog_conform, listener);
                builder.setNegativeButton(R.string.dialog_no, null);
                builder.show();
            }
        });
    }

    /**
     * Offline check. The second argument is true when the external storage flag is absent or not
     * set to the "true" value, so the check targets the internal location in those cases. The
     * result text is shown in a dialog.
     */
    private void initCheckDownloadEnvironmentNoInternet() {
        this.contentView.findViewById(R.id.check_download_file_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String externalFlag = storageHelper.getUseExternalStorageFlag();
                String result = SDCardChecking.getStorageResult(getActivity(), !(externalFlag != null && externalFlag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)));
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(result);
                builder.setPositiveButton(R.string.dialog_ok, null);
                builder.show();
            }
        });
    }

    /**
     * Online check. Everything is handed to SDCardChecking.checkStorageDownload with the hosting
     * activity.
     */
    private void initCheckDownloadEnvironmentWithInternet() {
        this.contentView.findViewById(R.id.try_download_file_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDCardChecking.checkStorageDownload(getActivity());
            }
        });
    }

    /**
     * Shows the current location in bold ("External memory card" or "Built-in memory card") and
     * binds a confirm dialog that switches storage.
     */
    private void initChangeDownloadFilePath() {
        String externalFlag = storageHelper.getUseExternalStorageFlag();
        String currentPathText = getString(R.string.storage_current_path_text);
        String pathName = externalFlag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE) ? "External memory card" : "Built-in memory card";
        ((TextView) this.contentView.findViewById(R.id.current_file_path)).setText(Html.fromHtml(currentPathText + "<b>" + pathName + "</b>"));
        contentView.findViewById(R.id.change_download_file_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View contentView = inflater.inflate(R.layout.setting_change_path_layout, null);
                builder.setView(contentView);
                builder.setNegativeButton(R.string.storage_dialog_change_file_path_cancel, null);
                builder.setPositiveButton(R.string.storage_dialog_change_file_path_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Runs before the flag changes, so deleteBook still resolves paths on the
                        // storage being left. Books that are downloading or queued are not
                        // deleted.
                        deleteAllBook(getActivity());
                        String externalFlag = storageHelper.getUseExternalStorageFlag();
                        storageHelper.getExternalStoragePath();
                        // When external storage was in use, checkSecondaryStorage is called with
                        // true; otherwise the helper is reset first and then checked again.
                        if (externalFlag != null && externalFlag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE)) {
                            ExternalStorageHelper.checkSecondaryStorage(getActivity(), true);
                        } else {
                            ExternalStorageHelper.reset(getActivity());
                            ExternalStorageHelper.checkSecondaryStorage(getActivity());
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("应用需要重启以更新您所提交的设定。");
                        builder.setPositiveButton(getString(R.string.storage_dialog_change_file_path_conform), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Ends the process so the app starts again with the new storage
                                // setting when the user next opens it.
                                System.exit(0);
                            }
                        });
                        builder.show();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Stores the 24-hour time, then writes a 12-hour label on the morning button, for example
     * 13:05 → "1:05 PM". It needs morningTimeButton, so it can only run after onCreateView.
     */
    public void setSelectedTimeMorning(int hour, int minute) {
        String AMPM;
        String strMin;
        this.morningHour = hour;
        this.morningMinute = minute;
        this.morningtext = (TextView) this.contentView.findViewById(R.id.timespinner_morning_storysetting);
        // Hour mapping: 13–23 drop by 12 to PM, 12 stays as "12 PM", 0 becomes "12 AM", and 1–11
        // stay as AM.
        if (hour > 12) {
            hour -= 12;
            AMPM = "PM";
        } else if (hour == 12) {
            AMPM = "PM";
        } else if (hour == 0) {
            hour += 12;
            AMPM = "AM";
        } else {
            AMPM = "AM";
        }
        // Minutes below 10 get a leading zero, so 7 shows as "07".
        if (minute < 10) {
            strMin = "0" + minute;
        } else {
            strMin = String.valueOf(minute);
        }
        this.morningTimeButton.setText(new StringBuilder(String.valueOf(hour)).append(":").append(strMin).append(" ").append(AMPM));
    }

    /**
     * Same formatting as the morning version, applied to the evening button: 0:30 becomes "12:30
     * AM" and 18:00 becomes "6:00 PM".
     */
    public void setSelectedTimeEvening(int hour, int minute) {
        String AMPM;
        String strMin;
        this.eveningHour = hour;
        this.eveningMinute = minute;
        if (hour > 12) {
            hour -= 12;
            AMPM = "PM";
        } else if (hour == 12) {
            AMPM = "PM";
        } else if (hour == 0) {
            hour += 12;
            AMPM = "AM";
        } else {
            AMPM = "AM";
        }
        if (minute < 10) {
            strMin = "0" + minute;
        } else {
            strMin = String.valueOf(minute);
        }
        this.eveningtext = (TextView) this.contentView.findViewById(R.id.timespinner_evening_storysetting);
        this.eveningTimeButton.setText(new StringBuilder(String.valueOf(hour)).append(":").append(strMin).append(" ").append(AMPM));
    }
}
