/*
 * Builds and shows the app's modal dialogs: a one-button notice, the rate-the-app flow, a feedback
 * prompt and a screen-capture warning. The static flags on this class switch features on or off;
 * they are read by the show methods, and RateHelper reads isRateEnabled. The rate flow starts in
 * showDeveloperDialog, which asks RateHelper whether a prompt is due and then branches to the
 * happy or unhappy follow-up dialog. Most buttons in that flow also finish the hosting Activity.
 * showSCSWarning reads the capture count kept by ScreenShotHelper and escalates from warning
 * dialogs to deleting a file and logging the user out.
 */
package com.artifex.mupdfdemo.custom.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.artifex.mupdfdemo.R;
import com.artifex.mupdfdemo.custom.view.LogOutInterface;

import java.io.File;

public class DialogUtils {
    /**
     * Gates showFeedbackDialog, and is the default for the stored "RATE" preference in RateHelper
     * until a value has been saved there.
     */
    public static Boolean isRateEnabled = false;
    public static Boolean isSendingLogEnabled = true;
    public static Boolean doDownloadAgain = false;
    public static String mBookID = "";
    public static String mBookReleaseDate = "";
    /**
     * When false, showSCSWarning returns at once without counting tiers, dialogs or logout.
     */
    public static Boolean isScreenShotEnabled = false;

    /**
     * Dialog for single button
     *
     * @param context          Context
     * @param TitleWarningText title Warning Text
     * @param TextText         contentWarningText
     */
    public static void showSingleButtonDialog(Context context, String TitleWarningText, String TextText) {
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_single_button, null);

        // The dialog is created from the builder before any view is attached; the inflated view is
        // set on the created dialog further down.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        //Create the dialog
        final AlertDialog alertD = dialog.create();

        TextView TitleText = view.findViewById(R.id.TitleTextView);
        TextView Text = view.findViewById(R.id.TextTextView);

        TitleText.setText(TitleWarningText);
        Text.setText(TextText);

        Button YesButton = view.findViewById(R.id.YesButton);
        // Because the dialog is made non-cancelable below, this button is the only way to close
        // it; back press and outside touches do nothing.
        YesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertD.dismiss();

            }
        });
        alertD.setView(view);
        alertD.setCancelable(false);
        if (context != null) {
            // Any exception from show, such as the window token of a finishing Activity no longer
            // being valid, is printed and the dialog is simply not shown.
            try {
                alertD.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entry point of the rate flow, and context must be an Activity because the buttons cast it to
     * finish it. Every path either shows this dialog or finishes the Activity straight away.
     */
    public static void showDeveloperDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_rate_app, null);
        final Dialog alertD = new Dialog(context, R.style.Theme_Dialog_Transparent);
        alertD.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the layout's own shape and margins show instead
        // of the default dialog frame.
        alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertD.setContentView(view);

        view.findViewById(R.id.iv_rate_close).setOnClickListener(v -> {
            alertD.dismiss();
            ((Activity) context).finish();
        });
        // The follow-up dialog is shown before this one is dismissed. The Activity stays open here
        // because the follow-up dialog's buttons finish it.
        view.findViewById(R.id.tv_rate_happy).setOnClickListener(v -> {
            DialogUtils.showHappyToRateDialog(context);
            alertD.dismiss();
        });
        view.findViewById(R.id.tv_rate_unhappy).setOnClickListener(v -> {
            DialogUtils.showUnHappyToRateDialog(context);
            alertD.dismiss();
        });
        // Postpones the prompt through RateHelper, which also raises the reminder step so that
        // each later delay is longer.
        view.findViewById(R.id.tv_rate_later).setOnClickListener(v -> {
            RateHelper.setNextReminderTime(context);
            alertD.dismiss();
            ((Activity) context).finish();
        });

        alertD.setCancelable(true);

        // When no prompt is due, nothing is shown and the Activity is finished, so the caller's
        // screen closes either way.
        if (RateHelper.isTimeToShowRateDialog(context)) {
            alertD.show();
        } else {
            ((Activity) context).finish();
        }
    }

    public static void showHappyToRateDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_happy_to_rate, null);
        final Dialog alertD = new Dialog(context, R.style.Theme_Dialog_Transparent);
        alertD.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertD.setContentView(view);

        view.findViewById(R.id.iv_rate_close).setOnClickListener(v -> {
            alertD.dismiss();
            ((Activity) context).finish();
        });
        // Opens the listing URI through an ACTION_VIEW intent, then stores RATE as false so
        // isTimeToShowRateDialog returns false from then on.
        view.findViewById(R.id.tv_rate_happy_yes).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cyvalor.starepaper"));
            context.startActivity(intent);
            RateHelper.setNeverShowRateDialog(context);
            alertD.dismiss();
            ((Activity) context).finish();
        });
        view.findViewById(R.id.tv_rate_happy_later).setOnClickListener(v -> {
            alertD.dismiss();
            ((Activity) context).finish();
        });

        alertD.setCancelable(true);
        alertD.show();
    }


    public static void showUnHappyToRateDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_not_happy_to_rate, null);
        final Dialog alertD = new Dialog(context, R.style.Theme_Dialog_Transparent);
        alertD.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertD.setContentView(view);

        view.findViewById(R.id.iv_rate_close).setOnClickListener(v -> {
            alertD.dismiss();
            ((Activity) context).finish();
        });
        view.findViewById(R.id.tv_rate_unhappy_yes).setOnClickListener(v -> {
            try {
                // The report screen is looked up by class name at runtime rather than referenced
                // directly. If the lookup fails, the trace is printed and the dialog and Activity
                // are still closed.
                context.startActivity(new Intent(context, Class.forName("com.cyvalor.starepaper.ui.activity.EpaperSendReportActivity")));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                alertD.dismiss();
            }
            alertD.dismiss();
            ((Activity) context).finish();
        });
        view.findViewById(R.id.tv_rate_unhappy_later).setOnClickListener(v -> {
            alertD.dismiss();
            ((Activity) context).finish();
        });

        alertD.setCancelable(true);
        alertD.show();
    }

    /**
     * Uses the same layout as the unhappy dialog, but it is gated by isRateEnabled instead of
     * RateHelper timing, and its buttons only dismiss, leaving the Activity open.
     */
    public static void showFeedbackDialog(Context context) {
        if (!isRateEnabled) return;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_not_happy_to_rate, null);
        final Dialog alertD = new Dialog(context, R.style.Theme_Dialog_Transparent);
        alertD.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertD.setContentView(view);

        view.findViewById(R.id.iv_rate_close).setOnClickListener(v -> alertD.dismiss());
        view.findViewById(R.id.tv_rate_unhappy_yes).setOnClickListener(v -> {
            try {
                context.startActivity(new Intent(context, Class.forName("com.cyvalor.starepaper.ui.activity.EpaperSendReportActivity")));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                alertD.dismiss();
            }
            alertD.dismiss();
        });
        view.findViewById(R.id.tv_rate_unhappy_later).setOnClickListener(v -> alertD.dismiss());
        alertD.setCancelable(true);
        alertD.show();
    }

    /**
     * Reads the capture count without changing it; the count is raised elsewhere through
     * ScreenShotHelper.setScreenShotCount.
     */
    public static void showSCSWarning(Activity mActivity, String filePath, LogOutInterface mKickListener) {
        if (!isScreenShotEnabled) return;
        // These defaults never reach the dialog, because the three branches below cover every int,
        // and the branch above 10 returns before the dialog is built.
        String WarningText = "";
        String Title = "Warning";
        int SCCount = ScreenShotHelper.getScreenShotCount(mActivity);
        // The tiers work like this: a count of 0 to 5 gives the first-warning strings, 6 to 10
        // gives the next-five strings, and anything above 10 is a lockout. For example, a count of
        // 7 shows the next-five title and text.
        if (SCCount <= 5) {
            Title = mActivity.getString(R.string.string_warning_first_five_title);
            WarningText = mActivity.getString(R.string.string_warning_first_five);
        } else if (SCCount <= 10) {
            Title = mActivity.getString(R.string.string_warning_next_five_title);
            WarningText = mActivity.getString(R.string.string_warning_next_five);
        } else if (SCCount > 10) {
            // Get the file.
            File pdfFile = new File(filePath);
            // Delete the file if exists.
            if (pdfFile.exists()) {
                // The delete result is only printed; logout proceeds whether or not the file was
                // removed.
                if (pdfFile.delete()) {
                    System.out.println("file Deleted :" + filePath);
                } else {
                    System.out.println("file not Deleted :" + filePath);
                }
            }
            // The counter restarts at zero so counting begins fresh after a lockout, and
            // LOCK_LOGIN is stored before the listener runs.
            ScreenShotHelper.setScreenShotCountToZero(mActivity);
            ScreenShotHelper.setLockLoginIn(mActivity, true);
            mKickListener.doKickUserOut();
            return;
        }
        View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_screen_shot_warning, null);
        final Dialog alertD = new Dialog(mActivity, R.style.Theme_Dialog_Transparent);
        alertD.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertD.setContentView(view);

        // Closing only dismisses this dialog; it leaves the Activity and the stored count
        // unchanged.
        view.findViewById(R.id.iv_screen_shot_close).setOnClickListener(v -> alertD.dismiss());
        ((TextView) view.findViewById(R.id.tv_warning_desc)).setText(WarningText);
        ((TextView) view.findViewById(R.id.tv_warning_title)).setText(Title);
        alertD.setCancelable(true);
        alertD.show();
    }
}
