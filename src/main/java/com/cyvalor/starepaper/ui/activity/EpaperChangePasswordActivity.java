/*
 * Screen where the logged-in user changes their password. The confirm button checks the three
 * input fields and then calls changePassword, which shows a blocking progress dialog and posts the
 * request asynchronously. The callback dismisses that dialog and reports the outcome. The user ID
 * comes from BaseActivity.currentUser, so a BaseActivity's onCreate must have run earlier in the
 * process.
 */
package com.cyvalor.starepaper.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.models.ChangePasswordResponse;
import com.cyvalor.starepaper.utils.AppUtils;
import com.cyvalor.starepaper.utils.DialogUtilities;
import com.cyvalor.starepaper.view.network.ApiClient;
import com.cyvalor.starepaper.view.network.ApiServices;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EpaperChangePasswordActivity extends AppCompatActivity {

    ApiServices apiInterface;
    /**
     * Not used by the methods shown; dialogs are built fresh each time.
     */
    AlertDialog.Builder dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epaper_change_password);
        getSupportActionBar().hide();

        apiInterface= ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class);
        dialog = new AlertDialog.Builder(this);
        ImageView imgConfirm  = findViewById(R.id.iv_confirm);

        imgConfirm.setOnClickListener((View v) -> {

            String userId = BaseActivity.currentUser.getUserID();
            String oldPassword =  ((EditText)findViewById(R.id.et_old_password)).getText().toString();
            String newPassword =  ((EditText)findViewById(R.id.et_new_password)).getText().toString();
            String confirmPassword = ((EditText)findViewById(R.id.et_confirm_password)).getText().toString();
            // The old and new passwords must both be non-empty. The confirmation is then compared
            // with the new one, so new "abc" with an empty confirmation reports a mismatch rather
            // than a missing field.
            if(!oldPassword.isEmpty() && !newPassword.isEmpty())
            {
                if(!newPassword.equals(confirmPassword))
                {
                    showDialouge("New Passwords Do not Match");
                }
                else{
                    changePassword(userId,oldPassword,newPassword);
                }
            }
            else{
                showDialouge("Please fill in all the required fields and try again");
            }
        });

        ImageView imgBack  = findViewById(R.id.iv_back);

        imgBack.setOnClickListener((View v) -> {

            onBackPressed();

        });

    }


    private void changePassword(String userId,String oldPassword,String newPassword){
        // Cannot be cancelled, so the screen stays blocked until one of the callbacks dismisses
        // it.
        ProgressDialog mProgressDialog = new ProgressDialog(EpaperChangePasswordActivity.this);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        Call<ChangePasswordResponse> call = apiInterface.changePassword(userId,oldPassword, newPassword,AppUtils.INSTANCE.getDeviceType(EpaperChangePasswordActivity.this),
            "Android", AppUtils.INSTANCE.getSTORE_TYPE(),
            AppUtils.INSTANCE.getSTORE_VERSION(),
            AppUtils.INSTANCE.getDeviceName());
        call.enqueue(new Callback<ChangePasswordResponse>() {
    @Override
    public void onResponse(Call<ChangePasswordResponse> call, Response<ChangePasswordResponse> response) {

        // A missing body or missing state only dismisses the progress dialog, without any message.
        if((response.body()!= null ? response.body().getState() : null)!=null){
            // Success needs HTTP 200 and the state "success" in any letter case. The new auth
            // header is stored, and pressing Okay on the server's message leaves the screen.
            if(response.code() == 200  && response.body()!= null && response.body().getState().equalsIgnoreCase("success")){
            AppUtils.INSTANCE.setAuthHeader(response.headers(), EpaperChangePasswordActivity.this);
                mProgressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(EpaperChangePasswordActivity.this);
                builder.setMessage(response.body().getMessage())
                    .setCancelable(true)
                    .setPositiveButton("Okay", (dialog, id) -> {
                        onBackPressed();
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
            }
            else{
                // Any other state, such as a 200 reply whose state is not "success", shows the
                // server's message in an error dialog.
                DialogUtilities.showSingleButtonDialog(EpaperChangePasswordActivity.this,
                    getString(R.string.string_error_api_dialog_header), response.body()!=null?response.body().getMessage():response.headers().toString());
                mProgressDialog.dismiss();
            }
        }
        else{
            mProgressDialog.dismiss();
        }

    }

    @Override
    public void onFailure(Call<ChangePasswordResponse> call, Throwable t) {
        mProgressDialog.dismiss();
        // Reached on transport failures, for example when there is no connection, not on error
        // replies from the server.
        showDialouge("Unable to change password. Please check your connection and try again.");
    }
});
    }

    /**
     * A generic message dialog that can be cancelled and has an OK button that closes it. It is
     * used for the validation errors and for connection failures.
     */
    public void showDialouge(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton("OK", (dialog, id) -> {
                    dialog.cancel();
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
