package com.cyvalor.starepaper.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.starepaper.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

/**
 * Represents a popup that contains an Ad loaded from a specified AdUnitId.
 */
public class AdDialog {
    /**
     * The close button and outside-tap cancel stay disabled until this countdown runs out.
     */
    private static final int adTimeoutMs = 4 * 1000;
    private static final boolean USE_TEST_ADS = false;

    private final Activity mActivity;
    private final ViewGroup mAdContainer;
    private final ImageView mAdImg;
    private final View mAdLoadingMsg;
    private final NativeContentAdView mAdView;

    private boolean mDeferPopup = false;
    private boolean isCloseable = false;
    private final int mCloseBtnVisibility;
    private final int mCountdownVisibility;
    private final AdLoader mAdLoader;
    private final PublisherAdRequest.Builder mAdRequestBuilder = new PublisherAdRequest.Builder();
    private final Dialog mPopupDialog;


    public AdDialog(Activity activity, String adUnitId) {
        mActivity = activity;
        View adLayout = mActivity.getLayoutInflater().inflate(R.layout.advertisement_popup, null);
        mAdContainer = (ViewGroup)adLayout.findViewById(R.id.ad_container);
        mAdImg = (ImageView)adLayout.findViewById(R.id.ad_img);
        mAdLoadingMsg = (View)adLayout.findViewById(R.id.msg_ad_loading);
        mAdView = (NativeContentAdView) adLayout.findViewById(R.id.ad_view);

        // Set up some of the pieces that the anonymous class will need
        final TextView countdownText = (TextView)adLayout.findViewById(R.id.msg_ad_timeout);
        final View adCloseBtn = adLayout.findViewById(R.id.ad_close_btn);
        final View adMsg = adLayout.findViewById(R.id.msg_ad_loading);
        final ViewGroup adContainer = (ViewGroup)adLayout.findViewById(R.id.ad_container);
        mCloseBtnVisibility = adCloseBtn.getVisibility();
        mCountdownVisibility = countdownText.getVisibility();

        // Back cancels only after the countdown has made the ad closeable. Before that it is
        // ignored.
        mPopupDialog = new Dialog(mActivity) {
            @Override
            public void onBackPressed() {
                // Only let them hit the back button to cancel the Ad if the Ad is closeable
                if (isCloseable) {
                    this.cancel();
                }
            }
        };
        // This must run before setContentView, or Android throws when the window feature is
        // requested.
        mPopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Make the background black
        mPopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // Display the view that was specified above
        mPopupDialog.setContentView(adLayout);
        // Ensure that it can't be canceled by tapping the background
        mPopupDialog.setCanceledOnTouchOutside(false);
        // Size the popup to the activity's visible display frame
        Rect displayRectangle = new Rect();
        // Uses the activity's visible frame, which excludes system bars. The existing attributes
        // are copied so only width and height change.
        Window w = mActivity.getWindow();
        w.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mPopupDialog.getWindow().getAttributes());
        lp.height = displayRectangle.height();
        lp.width = displayRectangle.width();
        mPopupDialog.getWindow().setAttributes(lp);
        // Set up the anonymous handler for the close button
        adCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupDialog.dismiss();
            }
        });

        AdLoader.Builder mAdBuilder = new AdLoader.Builder(mActivity, adUnitId);
        mAdBuilder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                displayContentAd(nativeContentAd);
            }
        });
        mAdBuilder.withAdListener(new AdListener() {
            // Handler() binds to the constructing thread's Looper, so the dialog must be built on
            // a thread that has one, such as the main thread.
            private Handler countdownHandler = new Handler();

            /**
             * Updates the countdown value on screen once a second
             * and enables the dismissal of the dialog when the ad timer has expired
             */
            private Runnable countdownRunnable = new Runnable() {
                // Starts at 4000. The first tick runs at once and shows 3, then 2 and 1 a second
                // apart. The fourth tick, at about 3 seconds, reaches 0 and enables closing.
                private long remainingMs = adTimeoutMs;
                final String format = mActivity.getString(R.string.ad_countdown_text);

                @Override
                public void run() {
                    remainingMs -= 1000;
                    if (remainingMs <= 0) {
                        // We're done waiting, so enable the exit button
                        remainingMs = adTimeoutMs;
                        adCloseBtn.setVisibility(View.VISIBLE);
                        countdownText.setVisibility(View.GONE);
                        // Also, enable the external click cancel
                        isCloseable = true;
                        mPopupDialog.setCanceledOnTouchOutside(true);
                    } else {
                        // The format string must take one integer argument. remainingMs/1000 is a
                        // long.
                        countdownText.setText(String.format(format, remainingMs/1000));
                        // Push another runnable one second in the future
                        countdownHandler.postDelayed(this, 1000);
                    }
                }
            };

            @Override
            public void onAdLoaded() {
                // In deferred mode the dialog first appears here. In eager mode it is already
                // showing.
                if (!mPopupDialog.isShowing()) {
                    mPopupDialog.show();
                }

                adMsg.setVisibility(View.GONE);
                countdownHandler.postDelayed(countdownRunnable, 0);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // In deferred mode nothing was shown, so a failed load shows nothing at all.
                if (mPopupDialog.isShowing()) {
                    mPopupDialog.dismiss();
                }
            }
        });

        mAdLoader = mAdBuilder.build();
    }

    private void displayContentAd(NativeContentAd nativeContentAd) {
        // The image view is registered before setNativeAd so it is tied to the ad when the ad is
        // bound.
        mAdView.setImageView(mAdImg);
        // Only the first image is used, and the ad must carry at least one.
        mAdImg.setImageDrawable(((NativeAd.Image)nativeContentAd.getImages().get(0)).getDrawable());
        mAdView.setNativeAd(nativeContentAd);
        mAdLoadingMsg.setVisibility(View.GONE);
        mAdView.setVisibility(View.VISIBLE);
    }

    /**
     * Passes an extra key:value pair of information to the underlying ad load request
     */
    public void setCustomTargeting(String key, String value) {
        // Takes effect only if called before show(), which builds the request. Targeting
        // accumulates on one builder across calls.
        mAdRequestBuilder.addCustomTargeting(key, value);
    }

    /**
     * When set, show() only starts loading the Ad and the popup
     * appears once the Ad has loaded.
     */
    public void setDeferPopup(boolean deferPopup) {
        mDeferPopup = deferPopup;
    }

    /**
     * Starts loading the Ad. Unless the popup is deferred, the popup is shown
     * immediately; otherwise it is shown as soon as the Ad loads.
     */
    public void show() {
        isCloseable = false;
        mPopupDialog.setCanceledOnTouchOutside(false);
        mPopupDialog.findViewById(R.id.ad_close_btn).setVisibility(mCloseBtnVisibility);
        mPopupDialog.findViewById(R.id.msg_ad_timeout).setVisibility(mCountdownVisibility);
        if (!mDeferPopup) {
            // Eagerly try to show - if no ad is available, the .onAdFailedToLoad() hook
            // above will dismiss the Dialog
            mPopupDialog.show();
        }
        // Each call builds a fresh request from the shared builder.
        mAdLoader.loadAd(mAdRequestBuilder.build());
    }

}
