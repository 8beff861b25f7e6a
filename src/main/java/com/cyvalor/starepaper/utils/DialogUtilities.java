/*
 * Builds and shows the app's custom AlertDialogs and a loading dialog from inflated layouts, and
 * wires their buttons to caller-supplied callback interfaces. Each show method inflates its
 * layout, fills its text views, attaches click listeners and shows the dialog. Most listeners
 * dismiss the dialog and then call back. Only showLoading returns anything, so callers of the
 * other methods learn what the user chose only through the callbacks. The Activity overloads post
 * both show and dismiss through runOnUiThread and skip them while the activity is finishing.
 * checkBatterySaverMode chains two permission-style dialogs to ask for an exemption from battery
 * optimizations.
 */
package com.cyvalor.starepaper.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.models.Result;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.view.adapters.CategoryAdapter;

import java.util.ArrayList;

/**
 * All members are static except showLoading, which is an instance method and so needs a
 * DialogUtilities object.
 */
public class DialogUtilities {
    public static MainActivity mainActivity;
    private static int selectedPosition;
    private static String categorySelectedId;

    /**
     * Java picks this Context overload only when the argument's static type is not Activity; an
     * Activity argument binds to the overload below. Any exception from show, such as one for a
     * context that cannot host a window, is printed and swallowed, and no dialog appears.
     */
    public static void showSingleButtonDialog(final Context context, String title, String content){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_single_button, null);
        final AlertDialog alertD = new AlertDialog.Builder(context).create();

        TextView titleTextView = view.findViewById(R.id.TitleTextView);
        TextView contentTextView = view.findViewById(R.id.TextTextView);
        titleTextView.setText(title);
        contentTextView.setText(content);

        Button yesButton = view.findViewById(R.id.YesButton);

        // This variant has no callback; the button only closes the dialog.
        yesButton.setOnClickListener(v -> alertD.dismiss());

        alertD.setView(view);
        // Not cancelable, so back press and outside touches do nothing and the button is the only
        // way to close it; this holds for every single-button variant here.
        alertD.setCancelable(false);

        if(context != null) {
            try {
                alertD.show();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    public interface SingleButtonCallback{
        void onYesClicked();
    }

    /**
     * Activity overload for callers that may be off the main thread. Show and dismiss are both
     * posted with runOnUiThread, which runs them at once when already on the UI thread.
     */
    public static void showSingleButtonDialog(final Activity activity, String title, String content){
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_single_button, null);
        final AlertDialog alertD = new AlertDialog.Builder(activity).create();

        TextView titleTextView = view.findViewById(R.id.TitleTextView);
        TextView contentTextView = view.findViewById(R.id.TextTextView);
        titleTextView.setText(title);
        contentTextView.setText(content);

        Button yesButton = view.findViewById(R.id.YesButton);

        yesButton.setOnClickListener(v -> activity.runOnUiThread(() -> {
            // Dismiss is skipped while the activity is finishing, because its window is going
            // away.
            if(!activity.isFinishing()){
                alertD.dismiss();
            }
        }));

        alertD.setView(view);
        alertD.setCancelable(false);

        // If the activity is already finishing the dialog is never displayed, and the caller gets
        // no signal of that.
        activity.runOnUiThread(() -> {
            if(!activity.isFinishing())
            alertD.show();
        });
    }

    /**
     * Same layout as the plain single-button dialog, with custom button text and a callback. It
     * calls show directly on the calling thread, so it has to be called on the UI thread.
     */
    public static void showSingleButtonErrorDialog(final Context context, String title, String content, String buttonText, SingleButtonCallback onClickListener){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_single_button, null);
        final AlertDialog alertD = new AlertDialog.Builder(context).create();

        TextView titleTextView = view.findViewById(R.id.TitleTextView);
        TextView contentTextView = view.findViewById(R.id.TextTextView);
        titleTextView.setText(title);
        contentTextView.setText(content);

        Button yesButton = view.findViewById(R.id.YesButton);
        yesButton.setText(buttonText);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One try covers both steps: if dismiss throws, the callback is never reached, and
                // an exception from the callback is printed instead of reaching the click
                // dispatcher.
                try {
                    alertD.dismiss();
                    onClickListener.onYesClicked();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        alertD.setView(view);
        alertD.setCancelable(false);

            alertD.show();
    }

    /**
     * Activity variant with a callback; as in the overload above, show and the click work are
     * posted to the UI thread.
     */
    public static void showSingleButtonDialog(final Activity activity, String title, String content, SingleButtonCallback onClickListener){
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_single_button, null);
        final AlertDialog alertD = new AlertDialog.Builder(activity).create();

        TextView titleTextView = view.findViewById(R.id.TitleTextView);
        TextView contentTextView = view.findViewById(R.id.TextTextView);
        titleTextView.setText(title);
        contentTextView.setText(content);

        Button yesButton = view.findViewById(R.id.YesButton);

        yesButton.setOnClickListener(v -> activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing() && alertD != null) {
                    alertD.dismiss();
                }
                // The callback runs even when the activity is finishing and dismiss was skipped,
                // so callbacks must cope with a finishing activity.
                onClickListener.onYesClicked();
            }
        }));

        alertD.setView(view);
        alertD.setCancelable(false);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!activity.isFinishing()) {
                    alertD.show();
                }
            }
        });
    }

    // Two Button Dialog

    public interface TwoButtonCallback{
        /**
         * A click on the matching button runs exactly one of these. Every dialog here that takes
         * this interface is cancelable and sets no cancel listener, so closing one by back press
         * or an outside touch runs neither method.
         */
        void onYesClicked();
        void onNoClicked();
    }

    public static void showTwoButtonDialog(final Context context, String title, String content, TwoButtonCallback onClickListener){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_two_button, null);
        final AlertDialog alertD = new AlertDialog.Builder(context).create();

        TextView titleTextView = view.findViewById(R.id.TitleTextView);
        TextView contentTextView = view.findViewById(R.id.TextTextView);
        titleTextView.setText(title);
        contentTextView.setText(content);

        Button yesButton = view.findViewById(R.id.YesButton);
        Button noButton = view.findViewById(R.id.NoButton);

        // The dialog is dismissed before the callback runs, so a callback that opens another
        // dialog does not end up under this one.
        yesButton.setOnClickListener(v -> {
            alertD.dismiss();

            onClickListener.onYesClicked();
        });

        noButton.setOnClickListener(v -> {
            alertD.dismiss();

            onClickListener.onNoClicked();
        });

        alertD.setView(view);
        // Cancelable: back press or an outside touch closes it without any callback.
        alertD.setCancelable(true);


        if(context!=null){
            alertD.show();
        }
    }

    /**
     * Shows fixed offline texts. The Yes button is relabelled "Go to downloads" and No is
     * relabelled "Dismiss", but the callback alone decides what each button does.
     */
    public static void showNoInternetDialog(final Context context, TwoButtonCallback onClickListener){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_two_button, null);
        final AlertDialog alertD = new AlertDialog.Builder(context).create();

        TextView titleTextView = view.findViewById(R.id.TitleTextView);
        TextView contentTextView = view.findViewById(R.id.TextTextView);
        titleTextView.setText("You're offline");
        contentTextView.setText("Check your internet connection or read downloaded publications in your Library");

        Button yesButton = view.findViewById(R.id.YesButton);
        yesButton.setText("Go to downloads");
        Button noButton = view.findViewById(R.id.NoButton);
        noButton.setText("Dismiss");

        yesButton.setOnClickListener(v -> {
            alertD.dismiss();

            onClickListener.onYesClicked();
        });

        noButton.setOnClickListener(v -> {
            alertD.dismiss();

            onClickListener.onNoClicked();
        });

        alertD.setView(view);
        alertD.setCancelable(true);

        if(context!=null){
            alertD.show();
        }
    }

    /**
     * Same two-callback flow as showTwoButtonDialog, using the permission-style layout; its
     * buttons are plain TextViews, so they are looked up as TextView.
     */
    public static void showPermissionStyleDialog(final Context context, String title, String content, TwoButtonCallback onClickListener){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_permission_style, null);
        final AlertDialog alertD = new AlertDialog.Builder(context).create();

        TextView titleTextView = view.findViewById(R.id.TitleTextView);
        TextView contentTextView = view.findViewById(R.id.TextTextView);
        titleTextView.setText(title);
        contentTextView.setText(content);

        TextView yesButton = view.findViewById(R.id.YesButton);
        TextView noButton = view.findViewById(R.id.NoButton);

        yesButton.setOnClickListener(v -> {
            alertD.dismiss();

            onClickListener.onYesClicked();
        });

        noButton.setOnClickListener(v -> {
            alertD.dismiss();

            onClickListener.onNoClicked();
        });

        alertD.setView(view);
        alertD.setCancelable(true);

        alertD.show();
    }

    // developer mode dialog, confirmed only with the password from resources
    public static void showDeveloperDialog(final Context context, DeveloperDialogCallBack back){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_developer_mode, null);
        final AlertDialog alertD = new AlertDialog.Builder(context).create();

        Button closeButton = view.findViewById(R.id.btn_cancel);

        closeButton.setOnClickListener(v -> alertD.dismiss());

        Button confirmButton = view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(v -> {
            // The field belongs to this dialog's own inflated view and is read on each click.
            EditText etPassword = view.findViewById(R.id.et_developer_dialog_password);

            // An empty field returns silently and leaves the dialog open, with no error shown.
            if(etPassword.getEditableText().length() == 0){
                return;
            }

            // The entry must match the password string resource, ignoring case; a mismatch also
            // returns without feedback, so the user can try again.
            if(!etPassword.getEditableText().toString().equalsIgnoreCase(context.getString(R.string.string_developer_mode_dialog_password))){
                return;
            }

            // Here the callback runs before the dismiss, which is the reverse of the other dialogs
            // in this class.
            back.onConfirmClicked();

            alertD.dismiss();
        });

        alertD.setView(view);
        // The cancel button, back press or an outside touch closes it without calling back.
        alertD.setCancelable(true);

        alertD.show();
    }

    public interface DeveloperDialogCallBack{
        void onConfirmClicked();
    }

    /**
     * Returns the dialog whether or not it was shown, so the caller owns it and must dismiss it;
     * the user cannot cancel it.
     */
    public Dialog showLoading(Context context){
        Dialog progressDialog = new Dialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);

        // A transparent window background means only the layout's own content is visible.
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        progressDialog.setCancelable(false);

        // When App.isTest is set, the dialog is built but never shown; the caller still gets the
        // same object back.
        if(!App.isTest) {
            if (context != null) {
                try {
                    progressDialog.show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        return progressDialog;
    }

    /**
     * The layout uses ImageViews as buttons: agree maps to onYesClicked and cancel maps to
     * onNoClicked.
     */
    public static void showNewsstandPopup(Context context, TwoButtonCallback onClickListener){
        View view = LayoutInflater.from(context).inflate(R.layout.layout_newsstand_redirect, null);
        final AlertDialog alertD = new AlertDialog.Builder(context).create();

        ImageView agreeBtn = view.findViewById(R.id.iv_newsstand_agree);
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertD.dismiss();

                onClickListener.onYesClicked();
            }
        });

        ImageView cancelBtn = view.findViewById(R.id.iv_newsstand_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertD.dismiss();

                onClickListener.onNoClicked();
            }
        });

        alertD.setView(view);
        alertD.setCancelable(true);

        alertD.show();
    }

    /**
     * Prompts only when power save mode is on. Below API 21 the flag stays false and nothing
     * happens, so the fallback message is only reached on API 21 and 22. Example: on API 23 or
     * later with power save on and the app not exempt, the ask dialog is shown; an app that is
     * already exempt gets nothing.
     */
    public static void checkBatterySaverMode(Context context){
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean isBatterySavingMode = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                isBatterySavingMode = powerManager.isPowerSaveMode(); // For Android 5.0 and above
            }

            if(isBatterySavingMode){
                // One Intent is shared by both Yes handlers; each sets the same action and data
                // before starting it, so both send the same request.
                Intent intent = new Intent();
                String packageName = context.getPackageName();
                PowerManager powerManager2 = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!powerManager2.isIgnoringBatteryOptimizations(packageName)) {
                        try {
                            // This try covers only building and showing the dialog; the callbacks
                            // run later on a click, outside both this try and the outer one.
                            DialogUtilities.showPermissionStyleDialog(context, context.getString(R.string.string_battery_optimization_ask_title), context.getString(R.string.string_battery_optimization_ask_description), new TwoButtonCallback() {
                                @Override
                                public void onYesClicked() {
                                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                    intent.setData(Uri.parse("package:" + packageName));
                                    // Opens the system prompt that asks to exempt this package,
                                    // which is named by the "package:" URI.
                                    context.startActivity(intent);
                                }

                                @Override
                                public void onNoClicked() {
                                    // Declining opens a second dialog with the stop wording. Its
                                    // Yes sends the same exemption request, and its No ends the
                                    // flow silently.
                                    DialogUtilities.showPermissionStyleDialog(context, context.getString(R.string.string_battery_optimization_stop_title), context.getString(R.string.string_battery_optimization_stop_description), new TwoButtonCallback() {
                                        @Override
                                        public void onYesClicked() {
                                            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                            intent.setData(Uri.parse("package:" + packageName));
                                            context.startActivity(intent);
                                        }

                                        @Override
                                        public void onNoClicked() {

                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    // The per-app exemption request exists only from API 23, so older devices get
                    // an informational message only.
                    DialogUtilities.showSingleButtonDialog(context,"Battery Saver Detected", "We've detected that you are on Battery Saving Mode. This will disrupt the download feature.");
                }
            }
        } catch (Exception e){
            // Any exception during the check is printed and ignored, so the caller never sees a
            // failure.
            e.printStackTrace();
        }
    }

    /**
     * The layout has three touch targets: the close icon and the no-thanks text both call
     * onNoClicked, and the subscribe image calls onYesClicked.
     */
    public static void showSubPopup(Context context, TwoButtonCallback onClickListener){
        View view = LayoutInflater.from(context).inflate(R.layout.layout_newsstand_popup, null);
        final AlertDialog alertD = new AlertDialog.Builder(context).create();

        ImageView cancelBtn = view.findViewById(R.id.iv_close_popup);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertD.dismiss();

                onClickListener.onNoClicked();
            }
        });

        ImageView subscribe = view.findViewById(R.id.iv_newsstand_subscribe);
        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertD.dismiss();

                onClickListener.onYesClicked();
            }
        });

        TextView noThanks = view.findViewById(R.id.tv_no_thanks);
        noThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertD.dismiss();

                onClickListener.onNoClicked();
            }
        });

        alertD.setView(view);
        alertD.setCancelable(true);

        alertD.show();
    }

    public interface CategorySelectedCallback{
        void onCategorySelected(String categoryId, String categoryTitle);
    }

    /**
     * The callback is passed only to CategoryAdapter, together with the dialog, so any report of a
     * chosen category comes from the adapter. Back press or an outside touch closes the dialog
     * with no callback.
     */
    public static void showSelectCategory( Context context, ArrayList<Result> categoryList, CategorySelectedCallback callback){
        View view = LayoutInflater.from(context).inflate(R.layout.layout_category_list, null);
        final AlertDialog alertD = new AlertDialog.Builder(context).create();


        RecyclerView categoryRv = view.findViewById(R.id.rv_select_category);
        // Lays the categories out in a vertical, non-reversed list.
        categoryRv.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false));

        CategoryAdapter adapter = new CategoryAdapter( categoryList, callback, alertD);
        categoryRv.setAdapter(adapter);

        alertD.setView(view);
        alertD.setCancelable(true);
        alertD.show();
    }
}
