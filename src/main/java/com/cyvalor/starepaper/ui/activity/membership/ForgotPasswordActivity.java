/*
 * Presents a form that takes an email and sends a password-reset request. The submit handler
 * rejects empty input, then builds a request URL from the API base and a format string, according
 * to the app mode. In debug mode it shows that URL for confirmation; on the positive button it
 * runs a JsonDownloader, whose reply arrives in onFinishDownload. Otherwise it sends the email and
 * device details through Retrofit's forgotPassword call and shows the server's answer. The
 * tempEmail and loginRequestLink fields carry values from the click handler to the listeners it
 * creates.
 */
package com.cyvalor.starepaper.ui.activity.membership;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyvalor.jsonDownloader.JsonDownloader;
import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.models.profile.forgetpassword.ForgotPasswordResponse;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.utils.AppUtils;
import com.cyvalor.starepaper.utils.DialogUtilities;
import com.cyvalor.starepaper.view.network.ApiClient;
import com.cyvalor.starepaper.view.network.ApiServices;

import org.json.JSONException;
import org.json.JSONObject;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends BaseActivity implements JsonDownloader.JsonCallback{
    /**
     * Layout inflated in onCreate; the three ids below must exist in it, or init() gets null
     * views.
     */
    private final int CONTENT_VIEW_LAYOUT = R.layout.membership_forgotpassword_layout;

    private final int BUTTON_RECOVER_NOW = R.id.iv_submit;
    private final int EDIT_TEXT_EMAIL = R.id.et_forgot_email;
    private final int BUTTON_BACK = R.id.iv_back;

    /**
     * Request URL filled by the submit handler and read later by the debug confirmation listener;
     * if no app-mode branch assigns it, it keeps the value from the previous submit.
     */
    private String loginRequestLink;
    /**
     * Last submitted email, shared by the submit handler and the Retrofit call it queues.
     */
    private String tempEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CONTENT_VIEW_LAYOUT);
        init();
    }

    /**
     * Wires the back button to close the screen and the submit button to the reset flow; it must
     * run after setContentView so the views can be found.
     */
    private void init()
    {
        final EditText userEmail = (EditText) this.findViewById(EDIT_TEXT_EMAIL);
        final ImageView backBtn = (ImageView) this.findViewById(BUTTON_BACK);
        ImageView submitButton = (ImageView) this.findViewById(BUTTON_RECOVER_NOW);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The text is copied at click time, before the field is cleared further down.
                tempEmail = userEmail.getText().toString();

                // Only an exactly empty string is rejected here; any other text, including spaces
                // or a malformed address, goes on to the request.
                if (tempEmail.equals("") ){
                    showBasicDialog(getString(R.string.message_email_format_wrong));
                    return;
                }

                // A fresh downloader is made on each click; the activity is its result callback,
                // so a debug-mode download ends in onFinishDownload.
                final JsonDownloader jsonDownloader = new JsonDownloader(ForgotPasswordActivity.this);
                jsonDownloader.setResultCallback(ForgotPasswordActivity.this);

                // Mode 0 needs a network to build the URL, and mode 1 builds it unconditionally;
                // any other value leaves loginRequestLink unchanged.
                switch (getAppMode("ForgotPassword initButton()"))
                {
                default:
                    break;
                case 0:
                    if(isNetworkAvailable())
                    {


                        // The base API URL plus the forgot-password path is a format string whose
                        // placeholder receives the typed email.
                        loginRequestLink = formatString(getSinChewURL().getAPIURL()+getString(R.string.url_forgot_password_php) ,new String[]{tempEmail});
                    }
                    else
                    {
                        // The dialog does not end the handler; the debug or Retrofit branch below
                        // still runs, and loginRequestLink keeps its previous value.
                        showNoConnectionDialog(ForgotPasswordActivity.this);
                    }
                    break;
                case 1:
                    loginRequestLink = formatString(getSinChewURL().getAPIURL()+getString(R.string.url_forgot_password_php) ,new String[]{tempEmail});
                    break;
                }

                // Debug builds go through the JSON downloader and the built URL; other builds
                // ignore that URL and use the Retrofit service.
                if (isDebugMode())
                {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button starts the download; any other button just
                            // closes the dialog.
                            if(which== DialogInterface.BUTTON_POSITIVE)
                                jsonDownloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, new String[]{loginRequestLink});
                            else
                                dialog.dismiss();
                        }
                    };
                    createDebugAlert("send to server",formatString("URL:%s", new String[]{loginRequestLink}), listener).show();
                }
                else
                {
                    // The Retrofit service is created per click from the dashboard client; the
                    // request sends the email, device type, a fixed "Android" platform string,
                    // store type, store version and device name.
                    ApiServices apiInterface = ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class);
                    if(TextUtils.isEmpty(tempEmail)){
                        return;
                    }
                    apiInterface.forgotPassword(tempEmail,
                            AppUtils.INSTANCE.getDeviceType(mContext),
                            "Android", AppUtils.INSTANCE.getSTORE_TYPE(),
                            AppUtils.INSTANCE.getSTORE_VERSION(),
                            AppUtils.INSTANCE.getDeviceName()).enqueue(new Callback<ForgotPasswordResponse>() {
                        @Override
                        public void onResponse(Call<ForgotPasswordResponse> call, Response<ForgotPasswordResponse> response) {
                            // Only HTTP 200 counts as success; the auth headers are stored before
                            // the body is read, so the session token is updated even if the body
                            // is not usable.
                            if (response.code() == 200) {
                                AppUtils.INSTANCE.setAuthHeader(response.headers(), ForgotPasswordActivity.this);

                                ForgotPasswordResponse forgotPasswordResponse = response.body();

                                // When the server reports the response as not OK, no dialog is
                                // shown and the screen stays open.
                                if (forgotPasswordResponse.isResponseOk()) {
                                    DialogUtilities.showSingleButtonDialog(ForgotPasswordActivity.this, forgotPasswordResponse.getState(), forgotPasswordResponse.getMessage(), new DialogUtilities.SingleButtonCallback() {
                                        @Override
                                        public void onYesClicked() {
                                            // Closing the success dialog also closes this screen.
                                            finish();
                                        }
                                    });
                                }
                            } else {
                                // Any non-200 status shows a generic error header with a message
                                // extracted from the response.
                                DialogUtilities.showSingleButtonDialog(ForgotPasswordActivity.this, getString(R.string.string_error_api_dialog_header),
                                        AppUtils.INSTANCE.errorMessage(response));
                            }

                        }

                        @Override
                        public void onFailure(Call<ForgotPasswordResponse> call, Throwable t) {
                            // Transport failures show the exception message, falling back to the
                            // exception's string form when the message is null.
                            DialogUtilities.showSingleButtonDialog(ForgotPasswordActivity.this, getString(R.string.string_error_api_dialog_header),
                                    (t.getMessage() != null) ? t.getMessage() : t.toString());
                        }

                    });
                }

                // The field is cleared as soon as the request is queued or the debug dialog is
                // shown, not when a reply arrives.
                userEmail.setText("");
            }
        });
    }

    /**
     * Handles the debug-path reply: the JSON must contain "state" and "message", and if either is
     * missing the JSONException is printed and no dialog appears.
     */
    @Override
    public void onFinishDownload(JSONObject result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        try {
            builder.setTitle(result.getString("state"));
            builder.setMessage(result.getString("message"));
            // A null listener makes the OK button only dismiss the dialog, while the other button
            // closes the screen.
            builder.setPositiveButton(R.string.dialog_ok, null);
            builder.setNegativeButton(R.string.forgot_password_dialog_done_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
