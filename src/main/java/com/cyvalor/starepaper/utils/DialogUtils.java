/*
 * Shows transparent, title-less dialogs for a rate-the-app flow, a feedback prompt and screenshot
 * warnings, and holds public static flags that gate some of them. The rate flow starts in
 * showDeveloperDialog and branches to the happy or unhappy dialog. In that flow, each button
 * either opens the next dialog or finishes the hosting activity, while a back press only closes
 * the dialog. RateHelper stores the reminder and never-show state. showSCSWarning uses
 * ScreenShotHelper's stored count to choose a warning or to log the user out.
 */
package com.cyvalor.starepaper.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.view.LogOutInterface;

import java.io.File;

public class DialogUtils {
    /**
     * Gates showFeedbackDialog; it starts false, so that dialog stays hidden until other code sets
     * it.
     */
    public static Boolean isRateEnabled=false;
    public static Boolean isSendingLogEnabled=true;
    public static Boolean doDownloadAgain=false;
    public static String mBookID = "";
    public static String mBookReleaseDate = "";
    /**
     * Gates showSCSWarning; while false, that method shows no warning, reads no count and logs no
     * one out.
     */
    public static Boolean isScreenShotEnabled = false;

    /**
     * Shows the rate-app prompt when RateHelper says it is due, and otherwise finishes the
     * activity at once. Several paths cast context to Activity, so a non-activity context throws
     * ClassCastException on them.
     */
    public static void showDeveloperDialog(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.layout_rate_app, null);
        final Dialog alertD = new Dialog(context, R.style.Theme_Dialog_Transparent);
        alertD.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertD.setContentView(view);

        // Close finishes the activity without storing a reminder, unlike the later button.
        View closeButton = view.findViewById(R.id.iv_rate_close);

        closeButton.setOnClickListener(v -> {
            alertD.dismiss();

            ((Activity) context).finish();
        });

        View rateHappybtn = view.findViewById(R.id.tv_rate_happy);
        rateHappybtn.setOnClickListener(v -> {
            // The next dialog is shown before this one is dismissed, and the activity stays open
            // for it.
            DialogUtils.showHappyToRateDialog(context);

            alertD.dismiss();
        });

        View rateUnhappybtn = view.findViewById(R.id.tv_rate_unhappy);
        rateUnhappybtn.setOnClickListener(v -> {

            DialogUtils.showUnHappyToRateDialog(context);

            alertD.dismiss();
        });

        View ratLaterbtn = view.findViewById(R.id.tv_rate_later);
        ratLaterbtn.setOnClickListener(v -> {

            // Stores the next reminder time through RateHelper before finishing.
            RateHelper.setNextReminderTime(context);

            alertD.dismiss();

            ((Activity) context).finish();
        });

        alertD.setCancelable(true);

        // The dialog is always built, but it is shown only when the prompt is due.
        if (RateHelper.isTimeToShowRateDialog(context)) {
            alertD.show();
        } else {
            ((Activity) context).finish();
        }
    }

    public static void showHappyToRateDialog(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.layout_happy_to_rate, null);
        final Dialog alertD = new Dialog(context, R.style.Theme_Dialog_Transparent);
        alertD.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertD.setContentView(view);

        View closeButton = view.findViewById(R.id.iv_rate_close);

        closeButton.setOnClickListener(v -> {
            alertD.dismiss();

            ((Activity) context).finish();
        });

        View yesButton = view.findViewById(R.id.tv_rate_happy_yes);

        yesButton.setOnClickListener(v -> {

            try {
                // Opens the store listing for this package through the market scheme. If no app
                // handles that scheme, the ActivityNotFoundException is printed and the flow
                // continues.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.cyvalor.starepaper")));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            // Marked as never-show even when the store could not be opened.
            RateHelper.setNeverShowRateDialog(context);

            alertD.dismiss();

            ((Activity) context).finish();

        }); 

        View laterButton = view.findViewById(R.id.tv_rate_happy_later);
        laterButton.setOnClickListener(v -> {

            alertD.dismiss();

            ((Activity) context).finish();

        });

        alertD.setCancelable(true);

        alertD.show();
    }

    public static void showUnHappyToRateDialog(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.layout_not_happy_to_rate, null);
        final Dialog alertD = new Dialog(context, R.style.Theme_Dialog_Transparent);
        alertD.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertD.setContentView(view);

        View closeBtn = view.findViewById(R.id.iv_rate_close);

        closeBtn.setOnClickListener(v -> {
            alertD.dismiss();
            ((Activity) context).finish();
        });

        View yesButton = view.findViewById(R.id.tv_rate_unhappy_yes);

        yesButton.setOnClickListener(v -> {
            try {
                // The report activity is looked up by class name at run time. If the class is
                // missing, the error is printed and the dialog is still dismissed and the activity
                // finished.
                context.startActivity(new Intent(context, Class.forName("com.cyvalor.starepaper.ui.activity.EpaperSendReportActivity")));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                alertD.dismiss();
            }
            alertD.dismiss();
            ((Activity) context).finish();
        });

        View laterButton = view.findViewById(R.id.tv_rate_unhappy_later);

        laterButton.setOnClickListener(v -> {
            alertD.dismiss();
            ((Activity) context).finish();
        });

        alertD.setCancelable(true);

        alertD.show();
    }

    /**
     * Uses the same layout and report action as the unhappy dialog, but no button finishes the
     * activity, so the caller's screen stays open. Returns at once while isRateEnabled is false.
     */
    public static void showFeedbackDialog(Context context){
        if (!isRateEnabled) {
            return;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.layout_not_happy_to_rate, null);
        final Dialog alertD = new Dialog(context, R.style.Theme_Dialog_Transparent);
        alertD.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertD.setContentView(view);

        View closeBtn = view.findViewById(R.id.iv_rate_close);

        closeBtn.setOnClickListener(v -> alertD.dismiss());

        View yesButton = view.findViewById(R.id.tv_rate_unhappy_yes);

        yesButton.setOnClickListener(v -> {
            try {
                context.startActivity(new Intent(context, Class.forName("com.cyvalor.starepaper.ui.activity.EpaperSendReportActivity")));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                alertD.dismiss();
            }
            alertD.dismiss();
        });

        View laterButton = view.findViewById(R.id.tv_rate_unhappy_later);

        laterButton.setOnClickListener(v -> alertD.dismiss());

        alertD.setCancelable(true);

        alertD.show();
    }

    public static void showSCSWarning(Activity context, String posterFilePath, LogOutInterface logOutInterface){

        if(!isScreenShotEnabled)
            return;

        // Thresholds on the stored count: up to 5 shows the first-five strings, 6 to 10 shows the
        // next-five strings, and above 10 logs out with no dialog. Example: a count of 7 gives the
        // next-five warning, while 11 deletes the poster file, zeroes the count, locks login and
        // calls doKickUserOut.
        int imageCount = ScreenShotHelper.getScreenShotCount(context);
        String warningTitle = "";
        String warningDesc = "";

        if(imageCount <= 5){
            warningTitle = context.getString(R.string.string_warning_first_five_title);
            warningDesc = context.getString(R.string.string_warning_first_five);
        } else if (imageCount <= 10){
            warningTitle = context.getString(R.string.string_warning_next_five_title);
            warningDesc = context.getString(R.string.string_warning_next_five);
        } else if (imageCount > 10){
            // The deletion result is only printed; the count reset, login lock and logout happen
            // whether or not the file existed or was deleted.
            File fileToDelete = new File(posterFilePath);
            if (fileToDelete.exists()) {
                if (fileToDelete.delete()) {
                    System.out.println("file Deleted :" + posterFilePath);
                } else {
                    System.out.println("file not Deleted :" + posterFilePath);
                }
            }
            ScreenShotHelper.setScreenShotCountToZero(context);
            ScreenShotHelper.setLockLoginIn(context, true);

            logOutInterface.doKickUserOut();

            return;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.layout_screen_shot_warning, null);
        final Dialog alertD = new Dialog(context, R.style.Theme_Dialog_Transparent);
        alertD.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertD.setContentView(view);

        View closeBtn = view.findViewById(R.id.iv_screen_shot_close);

        closeBtn.setOnClickListener(v -> {
            alertD.dismiss();
        });

        TextView tvWarningDesc = view.findViewById(R.id.tv_warning_desc);
        tvWarningDesc.setText(warningDesc);

        TextView tvWarningTitle = view.findViewById(R.id.tv_warning_title);
        tvWarningTitle.setText(warningTitle);

        // Closed by the close icon or by back press; neither changes the stored count.
        alertD.setCancelable(true);

        alertD.show();
    }

}
