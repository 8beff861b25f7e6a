/*
 * Offers a choice between page view and the audio reader for one article. Picking either opens a
 * confirmation alert. Pressing the alert's button stores the choice as PLAY_OPTION in the default
 * preferences. Page view then calls back to the owner, while the audio reader starts
 * PDFInteractiveActivity with the magazine and article ids. This dialog is dismissed right after
 * the alert is shown, and the alert keeps running on the same context.
 */
package com.artifex.mupdfdemo.texttospeech;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;

import com.artifex.mupdfdemo.R;

import my.fireworks.pdfinteractive.ui.PDFInteractiveActivity;

public class TextInteractiveClickDialog extends Dialog implements View.OnClickListener {
    public static interface Callbacks {
        void onPlayPressed(final int articleID);
        void onPageviewPressed();
        void onListenPressed();
    }

    /**
     * Static, so every instance shares it: each new dialog replaces the callbacks used by all of
     * them, including alerts that are still open.
     */
    private static Callbacks mCallbacks;
    private int interactiveLayout;
    /**
     * Fallback used when the Interactive preferences hold no MAGAZINEID; onCreate replaces it with
     * the stored value.
     */
    private String magazineId = "1318";
    private String mArticleId = "";

    public TextInteractiveClickDialog(Activity ctx, String articleId, int interactiveLayout, Callbacks callbacks) {
        super(ctx);
        mCallbacks = callbacks;
        this.interactiveLayout = interactiveLayout;
        mArticleId = articleId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences magazineSharedPreferences = getContext().getSharedPreferences("Interactive", getContext().MODE_PRIVATE);
        magazineId = magazineSharedPreferences.getString("MAGAZINEID", "1318");

        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.setContentView(R.layout.dialog_text_interactive_click);

        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.pageview_btn).setOnClickListener(this);
        findViewById(R.id.ll_play).setOnClickListener(this);
    }

    @Override
    public void onClick(View btn) {
        int id = btn.getId();
        if (id == R.id.close_btn) dismiss();

        else if (id == R.id.pageview_btn) {
            // The preference is written only when the alert's button is pressed; closing the alert
            // any other way keeps the previous choice.
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
            new AlertDialog.Builder(getContext())
                    .setTitle("Page View")
                    .setMessage("Tapping on headlines now brings you straight into Page View.\nYou can change this action to " +
                            "Audio Reader in the header navigation at any time." )
                    .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            pref.edit().putString("PLAY_OPTION", "PAGEVIEW").apply();
                            mCallbacks.onPageviewPressed();
                        }
                    }).show();

        } else if (id == R.id.ll_play) {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
            new AlertDialog.Builder(getContext())
                    .setTitle("Audio Reader")
                    .setMessage("Tapping on headlines now brings you straight into Audio Reader.\n" +
                            "You can change this action to Page View  in the header navigation at any time.")
                    .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            pref.edit().putString("PLAY_OPTION", "PLAY").apply();
                            // The launched activity gets the magazine id read in onCreate and the
                            // article id given to the constructor.
                            Intent pdfInteractiveIntent = new Intent(getContext(), PDFInteractiveActivity.class);
                            pdfInteractiveIntent.putExtra(PDFInteractiveActivity.MAGAZINE_ID, magazineId);
                            pdfInteractiveIntent.putExtra(PDFInteractiveActivity.ARTICLE_ID, mArticleId);
                            getContext().startActivity(pdfInteractiveIntent);
                        }
                    }).show();
        }
        // Runs after every button, so this dialog closes as soon as an alert appears. The alert's
        // listener still reads this object's fields, which stay in memory after dismissal.
        dismiss();
    }
}
