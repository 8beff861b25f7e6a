/*
 * Shows how much space downloaded content uses and how much device space is free, and lets the
 * user set an auto-delete size and a maximum download space. onCreateView measures the files
 * directory with downloadsDirectorySize, fills a read-only usage bar and text through
 * bytesToHuman, then wires the auto-delete toggle and size bar. Both controls write the same
 * values into AutoDownloadSettingsHelper, AutoDeleteUtils and the default SharedPreferences.
 * storageSettings reads StatFs block counts to size the pbdata bar, whose positions are offset by
 * AutoDownloadSettingsHelper.MIN_USED_SPACE, and setProgress restores the bar from the saved
 * maximum on creation and on every resume.
 */
package com.cyvalor.starepaper.ui.fragment.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.downloadModule.AutoDownloadSettingsHelper;
import com.cyvalor.starepaper.downloadModule.ExternalStorageHelper;
import com.cyvalor.starepaper.ui.activity.EpaperSendReportActivity;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.utils.App;
import com.cyvalor.starepaper.utils.AutoDeleteUtils;
import com.cyvalor.starepaper.utils.StorageUtils;

import java.io.File;
import java.text.DecimalFormat;

public class EpaperStorageInfoFragment extends Fragment implements View.OnClickListener{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * pbdata holds the storage limit in MB above MIN_USED_SPACE, autoDelete holds the auto-delete
     * size in MB, and currentLimit shows usage as a read-only percentage.
     */
    private SeekBar pbdata, autoDelete,currentLimit;
    private TextView represent,limit,deleteTitle,deleteDesc;

    /**
     * Kept so that onClick can look up views by id.
     */
    private View mView;

    private OnFragmentInteractionListener mListener;
    /**
     * The activity captured at view creation; the listeners pass it to AutoDeleteUtils.
     */
    private Context cntxt;

    public EpaperStorageInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Available MB on the storage path from the last storageSettings call, and 0 before that call.
     */
    private int MAX_USED_SPACE = 0;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EpaperStorageInfoFragment.
     */
    public static EpaperStorageInfoFragment newInstance(String param1, String param2) {
        EpaperStorageInfoFragment fragment = new EpaperStorageInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        cntxt = this.getActivity();

        mView = inflater.inflate(R.layout.fragment_epaper_storage_info, container, false);
        pbdata = (SeekBar) mView.findViewById(R.id.progressbar_data_storysetting);
        autoDelete = (SeekBar) mView.findViewById(R.id.sb_auto_delete);
        represent = (TextView) mView.findViewById(R.id.data_storage_represent_storysetting);
        limit = (TextView) mView.findViewById(R.id.tv_delete_number);
        deleteTitle = (TextView) mView.findViewById(R.id.tv_auto_delete_title);
        currentLimit = (SeekBar) mView.findViewById(R.id.seekBar);

        TextView tv_send_report = (TextView) mView.findViewById(R.id.tv_send_report);
        TextView tv_send_report_desc = (TextView) mView.findViewById(R.id.tv_send_report_desc);

        TextView tv_auto_delete_in_progress = (TextView) mView.findViewById(R.id.tv_auto_delete_in_progress);
        // Reflects AutoDeleteUtils.autoDeleteInProgress only at the moment the view is created.
        if(AutoDeleteUtils.autoDeleteInProgress) {
            tv_auto_delete_in_progress.setVisibility(View.VISIBLE);
        } else {
            tv_auto_delete_in_progress.setVisibility(View.GONE);
        }

        tv_send_report_desc.setOnClickListener(this);
        tv_send_report.setOnClickListener(this);

        double freeMemory; // Free space of the app files directory in bytes.
        TextView tv_star_epaper_value = (TextView) mView.findViewById(R.id.tv_star_epaper_value);
        TextView tv_free_value = (TextView) mView.findViewById(R.id.tv_free_value);

        // getFreeSpace gives the unallocated bytes on the filesystem that holds the app files
        // directory.
        freeMemory = new File(FacebookSdk.getApplicationContext().getFilesDir().getAbsoluteFile().toString()).getFreeSpace();
        // Calculate the size of folder by adding files inside it //
        long folderSize = downloadsDirectorySize(StorageUtils.getFilesDirectory(getContext()));
        AutoDownloadSettingsHelper autoDownloadSettingsHelper = new AutoDownloadSettingsHelper(App.instance);

        // Both values are divided by 1,024,000, the same Mb unit as bytesToHuman, so progress is
        // used space as a percent of free space; for example, 51,200,000 used and 1,024,000,000
        // free give 50 and 1000, and the bar is set to 5. If freeMemory is 0, the division gives
        // Infinity (or NaN), which the int cast turns into Integer.MAX_VALUE (or 0).
        double usedspace  = (double) folderSize / 1024000;
        double totalspace = freeMemory / 1024000;
        double progress   = (usedspace / totalspace) * 100;
        try {
            currentLimit.setProgress((int)progress);
            // Returning true consumes every touch, so the bar only displays the value.
            currentLimit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Block the user from changing the position
                    return true;
                }
            });
            Log.d("Current usage progress", "pro" + progress);
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        tv_star_epaper_value.setText(bytesToHuman(folderSize));
        tv_free_value.setText(bytesToHuman(Math.round(freeMemory)));

        ((MainActivity) getContext()).setBack(new EpaperSettingsFragment());


        // The listener is registered before setChecked at the end of setup, so restoring a checked
        // state fires it and saves the current values again.
        ToggleButton simpleToggleButton = (ToggleButton) mView.findViewById(R.id.switch_auto_delete);
        simpleToggleButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked)   // Set true
            {
                autoDownloadSettingsHelper.setAutoDeleteFlag(true);
                // The maximum used space is taken from the autoDelete bar in MB and is stored both
                // in the helper and under max_used_space.
                autoDownloadSettingsHelper.setMaxUsedSpace(autoDelete.getProgress());
                autoDownloadSettingsHelper.saveChanges();
                //Saving the flag in Peference
                AutoDeleteUtils.setAutoDelete(true);
                SharedPreferences.Editor editor =  preferences.edit();
                editor.putBoolean("autodelete_flag",true);
                editor.apply();

                Log.d("MC_MAX_SPACE", String.valueOf(autoDelete.getProgress()));
                // Putting a value and applying again on the same editor writes max_used_space as a
                // separate asynchronous commit.
                editor.putInt("max_used_space", autoDelete.getProgress());
                editor.apply();
            }
            else
            {
                autoDownloadSettingsHelper.setAutoDeleteFlag(false);
                autoDownloadSettingsHelper.saveChanges();

                //Saving the flag in Peference
                AutoDeleteUtils.setAutoDelete(false);
                SharedPreferences.Editor editor =  preferences.edit();
                editor.putBoolean("autodelete_flag",false);
                editor.apply();
            }
        });

        autoDownloadSettingsHelper.getAutoDeleteFlag();
        autoDownloadSettingsHelper.getMaxUsedSpace();

        // The label and bar are restored from AutoDeleteUtils before the listener below is
        // attached, so restoring them does not write anything back.
        limit.setText(AutoDeleteUtils.getAutoDeleteSize(cntxt)+ " MB");
        autoDelete.incrementProgressBy(10);
        autoDelete.setProgress(AutoDeleteUtils.getAutoDeleteSize(cntxt));
        simpleToggleButton.setChecked(AutoDeleteUtils.getAutoDelete());

        autoDelete.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                limit.setText(progress+ " MB");
                AutoDeleteUtils.setAutoDeleteSize(cntxt,progress);
                //Saving the size to prefernce
                SharedPreferences.Editor editor =  preferences.edit();
                editor.putInt("autoLimit",progress);
                editor.apply();
                autoDownloadSettingsHelper.setMaxUsedSpace(autoDelete.getProgress());
                autoDownloadSettingsHelper.saveChanges();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        storageSettings(mView);
        return mView;

    }

    /**
     * Adds up file lengths, descending into subdirectories; a missing directory gives 0, and
     * directory entries themselves add nothing.
     */
    private static long downloadsDirectorySize(File f) {
        long size = 0;
        if (f.exists()) {
            File[] list = f.listFiles();
            for (int i = 0; i < list.length; i++) {
                size += list[i].isDirectory() ? downloadsDirectorySize(list[i])
                        : list[i].length();
            }
            return size;
        }
        else
        {
            return size;
        }

    }

    @Override
    public void onResume() {
        // The pbdata listener is attached by this point, so if the position changes here,
        // onProgressChanged saves MIN_USED_SPACE plus the progress again.
        super.onResume();
        // Each resume moves the device-storage bar back to the stored limit position.
        setProgress();
    }

    // Device storage summary and used-space bar
    private void storageSettings(View view) {

        // Sizes are in MB of 1,048,576 bytes, unlike the 1,024,000 used above; for example,
        // 250,000 available blocks of 4096 bytes give 976 MB after integer division.
        String rootPath = ExternalStorageHelper.init(getContext()).getStoragePath();
        StatFs statFs = new StatFs(rootPath);
        long blockSize = (long) statFs.getBlockSize();
        long availableBlocks = (long) statFs.getAvailableBlocks();
        long totalBlocks = (long) statFs.getBlockCount();

        long availableSpace = availableBlocks * blockSize / 1048576;
        long totalSpace = totalBlocks * blockSize / 1048576;

        MAX_USED_SPACE = (int)availableSpace;

        TextView tv = (TextView) view.findViewById(R.id.data_status_storysetting);

        // The bar maximum is the available space minus MIN_USED_SPACE, so position 0 means
        // MIN_USED_SPACE; when less than the minimum is available, the maximum is 0 and the bar
        // cannot move.
        if (availableSpace >= AutoDownloadSettingsHelper.MIN_USED_SPACE) {
            pbdata.setMax(MAX_USED_SPACE - AutoDownloadSettingsHelper.MIN_USED_SPACE);
        } else {
            pbdata.setMax(0);
        }
        tv.setText("Your device has a total of " + totalSpace + " MB Storage space; current storage space only remains " + availableSpace + " MB");

        // The saved position is set before the listener is attached, so restoring it does not save
        // it again.
        setProgress();
        pbdata.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The label and the saved value both add MIN_USED_SPACE back to the position; for
                // example, progress 300 saves MIN_USED_SPACE + 300 MB, since the int sum is
                // computed before the string is joined.
                represent.setText(AutoDownloadSettingsHelper.MIN_USED_SPACE + progress + " MB");

                AutoDownloadSettingsHelper autoDownloadSettingsHelper = new AutoDownloadSettingsHelper(getActivity());
                autoDownloadSettingsHelper.setMaxUsedSpace(AutoDownloadSettingsHelper.MIN_USED_SPACE + progress);
                autoDownloadSettingsHelper.saveChanges();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });
    }

    /**
     * A stored maximum of 0 counts as unset and shows the 500 MB default; SeekBar clamps the
     * position to [0, max], so the label can read a value the bar cannot reach.
     */
    private void setProgress() {
        AutoDownloadSettingsHelper autoDownloadSettingsHelper = new AutoDownloadSettingsHelper(getContext());
        if (autoDownloadSettingsHelper.getMaxUsedSpace() == 0) {
            pbdata.setProgress(500 - AutoDownloadSettingsHelper.MIN_USED_SPACE);
            represent.setText("500MB");
        } else {
            pbdata.setProgress(autoDownloadSettingsHelper.getMaxUsedSpace() - AutoDownloadSettingsHelper.MIN_USED_SPACE);
            represent.setText(autoDownloadSettingsHelper.getMaxUsedSpace() + " MB");
        }
    }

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

    @Override
    public void onClick(View view) {
        if(view == mView.findViewById(R.id.back)) {
            getFragmentManager().popBackStack();
        }

        // Either report row opens EpaperSendReportActivity.
        if(view == mView.findViewById(R.id.tv_send_report) || view == mView.findViewById(R.id.tv_send_report_desc)) {
            Intent intent = new Intent(getContext(), EpaperSendReportActivity.class);
            getContext().startActivity(intent);
        }
    }

    /**
     * Returns the available bytes on the partition that holds the system root directory; the cast
     * makes the product a long so large partitions do not overflow int.
     */
    public long freeMemory() {
        StatFs fs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        long Free  = ((long) fs.getAvailableBlocks() * fs.getBlockSize());
        return Free;
    }

    /**
     * Keeps at most two decimals and drops trailing zeros: 2.0 gives "2" and 1.456 gives "1.46".
     */
    public static String floatForm (double d)
    {
        return new DecimalFormat("#.##").format(d);
    }

    /**
     * The units alternate factors of 1000 and 1024, so Mb is 1,024,000 and Gb is 1,024,000,000;
     * for example, 1,536,000 gives "1.5 MB", 999 gives "999 byte", and negative sizes fall into
     * the byte branch.
     */
    public static String bytesToHuman (long size)
    {
        long Kb = 1000;
        long Mb = Kb * 1024;
        long Gb = Mb * 1000;
        long Tb = Gb * 1024;
        long Pb = Tb * 1000;
        long Eb = Pb * 1024;

        if (size <     Kb)                 return floatForm(        size     ) + " byte";
        if (size >= Kb && size < Mb)       return floatForm((double)size / Kb) + " KB";
        if (size >= Mb && size < Gb)       return floatForm((double)size / Mb) + " MB";
        if (size >= Gb && size < Tb)       return floatForm((double)size / Gb) + " GB";
        if (size >= Tb && size < Pb)       return floatForm((double)size / Tb) + " TB";
        if (size >= Pb && size < Eb)       return floatForm((double)size / Pb) + " PB";
        if (size >= Eb)                    return floatForm((double)size / Eb) + " EB";

        return "???";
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
