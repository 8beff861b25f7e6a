/*
 * Lets the signed-in user edit their first and last name and pick a new profile picture, with the
 * email shown read-only. onCreate calls init to bind views and copy the ID, names and image URL
 * from BaseActivity.currentUser, then fills the form. Tapping the image opens a camera/gallery
 * chooser. The result comes back through onActivityResult and loadImage draws it into the image
 * view. Saving reads that view's bitmap back out as a Base64 data string for uploadImage and sends
 * the typed names through changePassword. Both are asynchronous Retrofit calls whose replies can
 * arrive in either order, and each writes its result into the "user" shared preferences.
 */
package com.cyvalor.starepaper.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.models.EditProfileResponse;
import com.cyvalor.starepaper.models.uploadProfileImage.UploadProfileImageResponse;
import com.cyvalor.starepaper.utils.AppUtils;
import com.cyvalor.starepaper.utils.DialogUtilities;
import com.cyvalor.starepaper.view.network.ApiClient;
import com.cyvalor.starepaper.view.network.ApiServices;

import java.io.ByteArrayOutputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EpaperEditProfileActivity extends AppCompatActivity implements View.OnClickListener {
    ApiServices apiInterface;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell
     * camera results from gallery ones.
     */
    static final int CAMERA_CODE = 1, GALLERY_CODE = 0;
    EditText firstName, lastName;
    ImageView profileImage;
    TextView changePassword;
    ImageView back;
    String fName,lName, custId, imageURL;
    /**
     * Pixel dimensions for scaling camera thumbnails; onActivityResult passes bmpWidth for both
     * sides, so the result is 160 by 160.
     */
    final int bmpHeight = 160;
    final int bmpWidth = 160;

    ImageView submit;
    EditText email;
    AlertDialog.Builder dialog;

    /**
     * Keys written into the private "user" preferences file. The full name is the first and last
     * name joined by one space, and the picture key holds whatever the upload endpoint returns as
     * data.
     */
    public static final String KEY_FULL_NAME = "userFullName";
    public static final String KEY_FIRST_NAME = "firstName";
    public static final String KEY_LAST_NAME = "lastName";
    public static final String KEY_URL_PUCTURE = "pictureURL";
    public static final String SHARE_PREFRENCES_NAME = "user";
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epaper_edit_profile);

        // The action bar is hidden; the layout's own back and save image views take its place.
        getSupportActionBar().hide();
        // init must run before the lines below, because they read the email, profileImage and name
        // fields that init assigns.
        init();
        email.setText(BaseActivity.currentUser.getUserEmail());
        email.setEnabled(false);

        // Shows the stored picture URL, center-cropped, with the black profile icon until it
        // loads.
        Glide.with(this)
                .load(imageURL)
                .placeholder(getResources().getDrawable(R.drawable.ic_profile_icon_black))
                .centerCrop()
                .into(profileImage);

        firstName.setText(fName);
        lastName.setText(lName);

        changePassword.setOnClickListener(this);
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
        profileImage.setOnClickListener(this);

    }

    public void init() {
        if (BaseActivity.currentUser != null) {
            custId = BaseActivity.currentUser.getUserID();
        }

        // The Retrofit service is built from the client's dashboardInfo configuration; both
        // network methods below enqueue their calls on it.
        this.apiInterface = ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class);
        sp = getSharedPreferences(SHARE_PREFRENCES_NAME, MODE_PRIVATE);

        back = (ImageView) findViewById(R.id.iv_back);
        changePassword = (TextView) findViewById(R.id.tv_change_password);
        profileImage = (ImageView) findViewById(R.id.iv_profile_image);
        firstName = (EditText) findViewById(R.id.et_edit_first);
        lastName = (EditText) findViewById(R.id.et_edit_last);

        fName = BaseActivity.currentUser.getFirstName();
        lName = BaseActivity.currentUser.getLastName();
        imageURL = BaseActivity.currentUser.getUserImageURL();
        submit = (ImageView) findViewById(R.id.iv_save);

        dialog = new AlertDialog.Builder(this);
        email = (EditText) findViewById(R.id.et_edit_email);
    }

    @Override
    public void onClick(View view) {
        // Each branch compares the clicked view by identity with the view looked up by ID, which
        // matches the four views registered in onCreate.
        if (view == findViewById(R.id.iv_back)) {
            onBackPressed();
        } else if (view == findViewById(R.id.tv_change_password)) {
            Intent intent = new Intent(this, EpaperChangePasswordActivity.class);
            startActivity(intent);
        } else if (view == findViewById(R.id.iv_save)) {
            // Both requests are enqueued back to back without waiting on each other, so their
            // callbacks can run in either order.
            uploadImage(BaseActivity.currentUser.getUserID(), getBase64());
            changePassword(custId, fName, lName);

        } else if (view == findViewById(R.id.iv_profile_image)) {
            profileImageOnClick();
        }

    }

    public void profileImageOnClick() {
        // The chosen item is matched by its label text, so these labels and the equals checks
        // below must stay identical.
        final CharSequence[] Items = {"Camera", "Gallery",};
        AlertDialog.Builder builder = new AlertDialog.Builder(EpaperEditProfileActivity.this);
        builder.setTitle("Choose");
        builder.setItems(Items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Items[which].equals("Camera")) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // The camera opens only if some app can handle the capture intent; otherwise
                    // the tap does nothing.
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(takePictureIntent, CAMERA_CODE);
                    }
                } else if (Items[which].equals("Gallery")) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    photoPickerIntent.setType("image/*");
                    photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(photoPickerIntent, GALLERY_CODE);
                }

            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the current picture unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_CODE) {
                // The camera app returns only a small thumbnail bitmap under the "data" extra. It
                // is scaled, written to the media store, and the resulting content URI string is
                // handed to loadImage.
                Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
                imageBitmap = Bitmap.createScaledBitmap(imageBitmap, bmpWidth, bmpWidth, true);
                Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), imageBitmap, "Title", null));
                loadImage(uri.toString());

            } else if (requestCode == GALLERY_CODE) {
                // Gallery results carry the picked image's URI directly.
                Uri selectedImage = data.getData();
                loadImage(selectedImage.toString());
            }
        }
    }

    /**
     * Sends the names typed in the two fields at call time to the editProfile endpoint, together
     * with device and store info. A non-cancelable progress dialog blocks the screen until a reply
     * or a failure arrives.
     */
    private void changePassword(String custID, String fName, String lName) {
        String firstName1 = firstName.getText().toString();
        String lastName1 = lastName.getText().toString();

        final ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        final SharedPreferences.Editor editor = sp.edit();

        Call<EditProfileResponse> editProfileResponseCall = this.apiInterface.editProfile(custID, firstName1, lastName1,
                AppUtils.INSTANCE.getDeviceType(EpaperEditProfileActivity.this), "Android",
                AppUtils.INSTANCE.getSTORE_TYPE(), AppUtils.INSTANCE.getSTORE_VERSION(),
                AppUtils.INSTANCE.getDeviceName());
        editProfileResponseCall.enqueue(new Callback<EditProfileResponse>() {
            @Override
            public void onResponse(Call<EditProfileResponse> call, Response<EditProfileResponse> response) {
                EditProfileResponse data = response.body();
                // A missing body, or a body without a state, goes straight to the error dialog.
                // Success needs both HTTP 200 and a state equal to "success", ignoring case.
                if ((data != null ? data.getState() : null) != null) {
                    if (response.code() == 200 && data.getState().equalsIgnoreCase("success")) {
                        // On success, the response headers go to AppUtils.setAuthHeader before
                        // anything else.
                        AppUtils.INSTANCE.setAuthHeader(response.headers(), EpaperEditProfileActivity.this);
                        mProgressDialog.dismiss();

                        // Saves the new names; for example, the fields "Jo" and "Tan" store
                        // userFullName as "Jo Tan".
                        editor.putString(KEY_FULL_NAME, firstName1 + " " + lastName1).apply();
                        editor.putString(KEY_FIRST_NAME, firstName1).apply();
                        editor.putString(KEY_LAST_NAME, lastName1).apply();

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EpaperEditProfileActivity.this);
                        // Pressing Okay finishes the activity; cancelling the message leaves the
                        // user on the form.
                        alertDialogBuilder.setMessage(data.getMessage()).setCancelable(true).setPositiveButton("Okay", (dialog, id) -> {
                            finish();
                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                    } else {
                        // The error dialog shows the parsed body's toString, or the raw response
                        // headers when there is no body.
                        mProgressDialog.dismiss();
                        DialogUtilities.showSingleButtonDialog(EpaperEditProfileActivity.this,
                                getString(R.string.string_error_api_dialog_header),
                                (data !=null)?data.toString():response.headers().toString());
                    }
                } else {
                    mProgressDialog.dismiss();
                    DialogUtilities.showSingleButtonDialog(EpaperEditProfileActivity.this,
                            getString(R.string.string_error_api_dialog_header),
                            (data !=null)?data.toString():response.headers().toString());
                }
            }

            @Override
            public void onFailure(Call<EditProfileResponse> call, Throwable t) {
                // Network or conversion failures dismiss the progress dialog and show the
                // throwable's localized message; String.valueOf turns a null message into "null".
                mProgressDialog.dismiss();
                DialogUtilities.showSingleButtonDialog(EpaperEditProfileActivity.this,
                        getString(R.string.string_error_api_dialog_header), String.valueOf(t.getLocalizedMessage()));
            }
        });

    }


    /**
     * Shows a plain message whose OK button only closes the dialog.
     */
    public void showDialouge(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EpaperEditProfileActivity.this);
        alertDialogBuilder.setMessage(msg).setCancelable(true).setPositiveButton("OK", (dialog, id) -> {
            dialog.cancel();
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void loadImage(String url) {
        // Glide loads the URI as a bitmap and circle-crops it, so the view ends up holding a
        // bitmap that getBase64 can read back. The black profile icon serves as placeholder and on
        // error.
        Glide.with(this).asBitmap().load(url)
                .apply(new RequestOptions().placeholder(R.drawable.ic_profile_icon_black).error(R.drawable.ic_profile_icon_black))
                .apply(RequestOptions.circleCropTransform())
                .into(profileImage);
    }

    private String getBase64() {
        // The result always begins with a PNG data-URI prefix. If the view's drawable is not a
        // BitmapDrawable, or anything else throws, the exception is swallowed and only this prefix
        // is returned.
        String encodedImage = "data:image/png;base64,";

        try {
            Bitmap bm = ((BitmapDrawable) ((ImageView) findViewById(R.id.iv_profile_image)).getDrawable()).getBitmap();
            ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality value 90 here.
            bm.compress(Bitmap.CompressFormat.PNG, 90, byteArrayOS);
            // NO_WRAP keeps the Base64 text on a single line, with no inserted line breaks.
            encodedImage = encodedImage + Base64.encodeToString(byteArrayOS.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
        }

        return encodedImage;

    }

    /**
     * Posts the encoded image for the given user; the reply's data field is saved under the
     * picture key.
     */
    private void uploadImage(String userID, String imageBitString) {
        Call<UploadProfileImageResponse> imageResponseCall= this.apiInterface.uploadImage(userID, imageBitString,
                AppUtils.INSTANCE.getDeviceType(EpaperEditProfileActivity.this), "Android",
                AppUtils.INSTANCE.getSTORE_TYPE(), AppUtils.INSTANCE.getSTORE_VERSION(),
                AppUtils.INSTANCE.getDeviceName());
        imageResponseCall.enqueue(new Callback<UploadProfileImageResponse>() {
            @Override
            public void onResponse(Call<UploadProfileImageResponse> call, Response<UploadProfileImageResponse> response) {
                UploadProfileImageResponse data= response.body();
                // Any HTTP 200 counts as success here, with no state check; other codes show the
                // body or the headers in the error dialog.
                if (response.code() == 200){
                    AppUtils.INSTANCE.setAuthHeader(response.headers(), EpaperEditProfileActivity.this);
                    sp.edit().putString(KEY_URL_PUCTURE, data.getData()).apply();
                }else {
                    DialogUtilities.showSingleButtonDialog(EpaperEditProfileActivity.this,
                            getString(R.string.string_error_api_dialog_header), (data !=null)?data.toString():response.headers().toString());
                }
            }
            @Override
            public void onFailure(Call<UploadProfileImageResponse> call, Throwable t) {
                DialogUtilities.showSingleButtonDialog(EpaperEditProfileActivity.this,
                        getString(R.string.string_error_api_dialog_header), String.valueOf(t.getLocalizedMessage()));
            }
        });
    }
}
