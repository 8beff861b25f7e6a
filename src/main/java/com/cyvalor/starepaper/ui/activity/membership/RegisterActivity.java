/*
 * Shows a membership sign-up form, checks its fields and sends them to the registration API
 * through Retrofit, closing with RESULT_OK once the server reports success. Submit validates the
 * fields and then calls Register. Register reads the activity's own Intent extras for a Facebook
 * or Google ID, so the social sign-in paths must merge their data into that Intent before the user
 * submits. The Facebook LoginButton callback, the GoogleSignInClient result in handleSignInResult
 * and the GoogleApiClient profile in onConnected each fill the name and email fields, merge a
 * Bundle into the Intent and call checkSocialIsRegister, which fills the form again when the
 * server's check succeeds. A separate chain, from the picture dialog through camera or gallery,
 * doCrop and onActivityResult, shares mImageCaptureUri to show a cropped profile bitmap.
 */
package com.cyvalor.starepaper.ui.activity.membership;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.cyvalor.jsonDownloader.JsonDownloader;
import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.models.LoginUser;
import com.cyvalor.starepaper.models.profile.register.ProfileRegistrationResponse;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.utils.AppUtils;
import com.cyvalor.starepaper.utils.CropOption;
import com.cyvalor.starepaper.utils.DialogUtilities;
import com.cyvalor.starepaper.view.adapters.CropOptionAdapter;
import com.cyvalor.starepaper.view.network.ApiClient;
import com.cyvalor.starepaper.view.network.ApiServices;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * View IDs that buttonOnClickListener compares against the clicked view's ID. The submit
     * button and the wide SignInButton set up in initGOOGLEPLUS are wired to that listener, so a
     * matching ID selects the action.
     */
    private final int BUTTON_SUBMIT = R.id.membership_button_submit;
    private final int BUTTON_BACK = R.id.membership_register_backimage;
    private final int BUTTON_GOOGLE_PLUS = R.id.membership_button_google_plus_button;
    /**
     * JSON keys read from the social-registration check result in checkSocialIsRegister: the state
     * value decides success, and the message is shown to the user otherwise.
     */
    private final String REGISTER_FEED_KEY_RESULT = "state";
    private final String REGISTER_FEED_KEY_MESSAGE = "message";
    /**
     * Bundle keys shared by every social path: each one puts values under these keys into this
     * activity's Intent extras. initLogin_Register, onCreate and Register read them back from
     * there. The two gender strings are the values onConnected stores under REGISTER_GENDER_KEY.
     */
    public static String REGISTER_FIRST_NAME_KEY = "firstName";
    public static String REGISTER_LAST_NAME_KEY = "lastName";
    public static String REGISTER_GENDER_MALE = "Male";
    public static String REGISTER_GENDER_FEMALE = "Female";
    public static String REGISTER_GENDER_KEY = "gender";
    public static String REGISTER_PICTURE_KEY = "picture";
    public static String REGISTER_EMAIL_KEY = "email";
    public static String REGISTER_FACEBOOK_ID = "fbID";
    public static String REGISTER_GOOGLE_PLUS_ID = "googleID";
    /**
     * Bound by initEditText and read by Register. The first name, last name and email entries
     * share their view IDs with firstName1, lastName1 and email1, so both sets of fields reach the
     * same widgets.
     */
    private EditText inputFirstName, inputLastName, inputDOB, inputEmail, inputPhone,
            inputPassword, inputRetype_Password;
    private EditText inputAddress1;
    private EditText inputAddress2;
    private EditText inputCity;
    private EditText inputState;
    private EditText inputPostCode;
    private Spinner phoneSpinner;
    private Spinner occupationSpinner;
    private RadioGroup radioGroup;
    private CheckBox promo, services;
    private String registerRequestLink;
    /**
     * Built once by initCameraCropDialog and shown again on each tap of the profile picture, so
     * its camera and gallery handlers are reused every time.
     */
    private AlertDialog cropImageAlertDialog;
    private ImageView profilePicture;
    /**
     * Shared across the picture steps. It holds the camera output file URI or the gallery's
     * returned URI, doCrop passes it to the crop activity as input, and the crop result and the
     * chooser's cancel handler both use it to find the temporary file.
     */
    private Uri mImageCaptureUri;
    /**
     * Both the seed and the store for the birthday picker: the dialog opens on its date, and
     * onDateSet writes the chosen date back, so reopening the picker starts from the last choice.
     */
    private Calendar currentTime = Calendar.getInstance();
    //camera action pick
    private static final int PICK_FROM_CAMERA = 1;
    /**
     * Request codes matched in onActivityResult. They must stay distinct from each other and from
     * GOOGLE_PLUS_SIGNIN_RETURN_CODE, which takes its own branch there.
     */
    private static final int CROP_FROM_CAMERA = 2;
    private static final int PICK_FROM_FILE = 3;
    /**
     * Kept as a field because the asynchronous registration callback passes the plain password to
     * the LoginUser it builds after success.
     */
    private String userPass;
    /**
     * Phone spinner entries. Register picks the entry at the selected position and keeps only its
     * digits as the country prefix, so the order here is the order of the list shown to the user.
     */
    private final String[] phoneContry = {"Malaysia (+60)", "Singapore (+65)", "Thailand (+66)"};

    /**
     * Created in initButton. onActivityResult hands every result to it first, which is how the
     * Facebook LoginButton's registered callback receives the login outcome.
     */
    private CallbackManager callbackManager;

    /* Request code used to invoke sign in user interactions. */
    public static final int GOOGLE_PLUS_SIGNIN_RETURN_CODE = 123;

    /**
     * Built in initGOOGLEPLUS with this activity as both connection listeners. A connect() call
     * leads to onConnected or onConnectionFailed, and onPause disconnects it.
     */
    private GoogleApiClient mGoogleApiClient;

    /* Is there a ConnectionResult resolution in progress? */
    private boolean mIsResolving = false;

    /* Should we automatically resolve ConnectionResults when possible? */
    private boolean mShouldResolve = false;

    /**
     * Bound in onCreate before any social prefill can run. Submit validates through these
     * references, and the sign-in handlers write social data into them.
     */
    private EditText email1, firstName1, lastName1;
    /**
     * Custom social buttons that forward their clicks to the SDK buttons. hideSocialOptions hides
     * them together with socialMediaRL once a social account has been used.
     */
    Button fb, google;
    RelativeLayout socialMediaRL;

    private FirebaseAnalytics mFirebaseAnalytics;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Last email taken from a Google sign-in path, written by handleSignInResult, onConnected and
     * onRequestPermissionsResult. Submit reads a local of the same name instead of this field.
     */
    String email = "";

    /**
     * Dispatches by view ID. The Google branch starts the GoogleSignInClient flow through signIn,
     * whose result arrives in onActivityResult under GOOGLE_PLUS_SIGNIN_RETURN_CODE.
     */
    private View.OnClickListener buttonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == BUTTON_GOOGLE_PLUS) {
                signIn();
            } else if (id == BUTTON_SUBMIT) {
                Submit();
            } else if (id == BUTTON_BACK) {
                RegisterActivity.this.finish();
            }
        }
    };

    private void onSignInClicked() {
        // User clicked the sign-in button, so begin the sign-in process and automatically
        // attempt to resolve any errors that occur.
        mShouldResolve = true;
        // The outcome arrives asynchronously in onConnected on success, or in onConnectionFailed,
        // where a resolution may be started.
        mGoogleApiClient.connect();
    }

    /**
     * Focus the user on edit view
     */
    private void requestFocus(View view) {
        // toggleSoftInput flips the keyboard's state with the implicit show and hide flags, and
        // the focus change then puts the cursor in the field whose error the caller has just set.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                InputMethodManager.HIDE_IMPLICIT_ONLY);

        view.requestFocus();

    }

    /**
     * Checks the fields in a fixed order (email, password present, password match, first name,
     * last name, mobile) and returns at the first failure, so one tap shows one error. For
     * example, with both email and password empty, only the email error appears. isValidData tests
     * length only, so a value made of spaces passes here.
     */
    private void Submit() {
        EditText pass1 = (EditText) findViewById(R.id.membership_edittext_password);
        EditText pass2 = (EditText) findViewById(R.id.membership_edittext_confirmPassword);

        /** check the text field **/
        String firstName = firstName1.getText().toString();
        String lastName = lastName1.getText().toString();
        String confirmPass = pass2.getText().toString();
        String pass = pass1.getText().toString();
        String email = email1.getText().toString();

        EditText mobileNumber = (EditText) findViewById(R.id.membership_edittext_mobileNumber);
        String mobile = mobileNumber.getText().toString();
        // The email is matched untrimmed, so text with leading or trailing spaces fails the
        // pattern.
        if (!isValidEmailAddress(email)) {
            email1.setError("Please Enter a valid Email Address");
            requestFocus(email1);
            return;
        }

        if (!isValidData(pass)) {
            pass1.setError("Password field can not be empty");
            requestFocus(pass1);
            return;
        }
        if (!pass.equals(confirmPass)) {
            pass2.setError("Passwords Do not match");
            requestFocus(pass2);
            return;
        }
        if (!isValidData(firstName)) {
            firstName1.setError("First Name Can't be Empty");
            requestFocus(firstName1);
            return;
        }
        if (!isValidData(lastName)) {
            lastName1.setError("Last Name Can't be empty");
            requestFocus(lastName1);
            return;
        }
        if (!isValidData(mobile)) {
            mobileNumber.setError("Phone Number Cant be empty");
            requestFocus(mobileNumber);
            return;
        }


        // Register is only entered with a network, and it checks connectivity again itself. Its
        // declared UnsupportedEncodingException is caught here and only printed.
        if (isNetworkAvailable()) {
            try {
                Register();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            AlertDialog alertDialog = createAlert(RegisterActivity.this.getString(R.string.dialog_noInternet_title),
                    RegisterActivity.this.getString(R.string.dialog_noInternet_message), null).create();
            alertDialog.show();
        }
    }

    public boolean isValidEmailAddress(String email) {
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern p = Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * True for any non-empty string. Callers pass getText().toString(), which is never null.
     */
    private Boolean isValidData(String data) {
        return !data.isEmpty();
    }

    /**
     * Reads the form, builds the registerUser call and enqueues it, so the method returns before
     * the server answers. The result is handled in the Callback: the progress dialog is dismissed,
     * and on success the user is stored, a sign_up event is logged and the activity finishes with
     * RESULT_OK.
     */
    private void Register() throws UnsupportedEncodingException {
        // get first name
        String firstName = inputFirstName.getText().toString().trim();
        // Sent as typed: the request encodes its query values itself. The address fields below
        // only have spaces swapped for %20 (they are not sent).

        // get last name
        String lastName = inputLastName.getText().toString().trim();

        // get gender
        RadioGroup radioSex = this.radioGroup;

        int selectedIndex = radioSex.indexOfChild(radioSex.findViewById(radioSex.getCheckedRadioButtonId()));
        String gender = String.valueOf(selectedIndex + 1);

        // get birthday
        String datebirth = inputDOB.getText().toString();

        // get email
        String email = inputEmail.getText().toString();
        // get password
        userPass = inputPassword.getText().toString();
        // get confirm password
        String confirmpassword = inputRetype_Password.getText().toString().replace(" ", "%20");

        String addressLine1 = inputAddress1.getText().toString().replace(" ","%20");
        String addressLine2 = inputAddress2.getText().toString().replace(" ","%20");
        String city = inputCity.getText().toString().replace(" ","%20");
        String zip = inputPostCode.getText().toString().replace(" ","%20");
        String state = inputState.getText().toString().replace(" ","%20");

        // get agree to terms
        String termVal;
        String subscribeVal;
        // The box bound as promo (the terms checkbox) becomes termVal and the subscribe box
        // becomes subscribeVal. The server receives each one as the string "1" or "0".
        if (promo.isChecked()) {
            termVal = "1";
        } else {
            termVal = "0";
        }

        if (services.isChecked()) {
            subscribeVal = "1";
        } else {
            subscribeVal = "0";
        }

        //get device id
        String deviceID = currentUser.getDeviceID();

        // get phone
        String phoneNoSpinner = phoneContry[phoneSpinner.getSelectedItemPosition()];
        // getDigitInString turns each run of characters other than digits, '-' and '?' into one
        // space. For example, "Malaysia (+60)" becomes " 60 ", the trim leaves "60", and a typed
        // "123456789" yields "60123456789".
        String phoneNo = getDigitInString(phoneNoSpinner).trim();
        // get phone number
        String phoneNum = inputPhone.getText().toString().trim();
        String fullPhoneNumber = phoneNo + phoneNum;

        // get occupation
        String occupation = String.valueOf(occupationSpinner.getSelectedItemPosition());

        // Missing extras become "" rather than null, so the request always gets a string. The
        // analytics branch below also relies on comparing against "". The social paths store ""
        // for the provider that was not used.
        String fbID = getIntent().getStringExtra(REGISTER_FACEBOOK_ID) == null ? "" : getIntent().getStringExtra(REGISTER_FACEBOOK_ID);
        String googleId = getIntent().getStringExtra(REGISTER_GOOGLE_PLUS_ID) == null ? "" : getIntent().getStringExtra(REGISTER_GOOGLE_PLUS_ID);


        String registerTimeStamp = new LoginUser(this).getCurrentTimeStamp();
        // The progress dialog is shown only when the call will be made. Both onResponse and
        // onFailure dismiss it.
        if (!isNetworkAvailable()) {
            showNoConnectionDialog(RegisterActivity.this);
            return;
        } else {
            AppUtils.INSTANCE.showProgressDialog(this);
        }


        // Arguments are positional and must follow ApiServices.registerUser's parameter order.
        // Several positions receive the literal "-", and the last five describe the device, the
        // platform string and the store through AppUtils.
        Call<ProfileRegistrationResponse> call = ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class).registerUser(
                email,
                userPass,
                firstName,
                lastName,
                deviceID,
                "-",
                "-",
                fullPhoneNumber,
                "-",
                "-",
                "-",
                termVal,
                subscribeVal,
                fbID,
                googleId,
                AppUtils.INSTANCE.getDeviceType(this), "Android", AppUtils.INSTANCE.getSTORE_TYPE(),
                AppUtils.INSTANCE.getSTORE_VERSION(), AppUtils.INSTANCE.getDeviceName());

        call.enqueue(new Callback<ProfileRegistrationResponse>() {
            @Override
            public void onResponse(Call<ProfileRegistrationResponse> call, Response<ProfileRegistrationResponse> response) {
                AppUtils.INSTANCE.dismissProgressDialog();
                // Only HTTP 200 is read as a registration reply. The auth header is stored through
                // AppUtils before the body's state is examined, so it is saved even when the state
                // reports failure.
                if (response.code() == 200) {
                    AppUtils.INSTANCE.setAuthHeader(response.headers(), RegisterActivity.this);
                    Boolean registerStatus = false;
                    String alertTitle = "", alertMessage = "";
                    ProfileRegistrationResponse profileRegistrationResponse = response.body();
                    // The state is compared with "success" ignoring case. On either outcome the
                    // server's own message becomes the dialog text.
                    if (profileRegistrationResponse.getState().equalsIgnoreCase("success")) {
                        registerStatus = true;
                        alertTitle = RegisterActivity.this.getString(R.string.message_register_success);
                        alertMessage = profileRegistrationResponse.getMessage();

                        // Replaces the inherited user with one built from the response and the
                        // plain password kept in userPass.
                        currentUser = new LoginUser(RegisterActivity.this, profileRegistrationResponse, userPass);
                        Bundle params = new Bundle();
                        // The sign-up method is chosen by which social ID is non-empty, checking
                        // Facebook first. A Google sign-in stores fbID "" and a real Google ID, so
                        // it logs "Google"; a form with no social ID logs "Email".
                        if (!fbID.equals("")) {
                            params.putString("method", "Facebook");
                        } else if (!googleId.equals("")) {
                            params.putString("method", "Google");
                        } else {
                            params.putString("method", "Email");
                        }
                        params.putString("user_id", currentUser.getUserID());
                        mFirebaseAnalytics.logEvent("sign_up", params);
                    } else {
                        alertTitle = RegisterActivity.this.getString(R.string.message_register_fail);
                        alertMessage = profileRegistrationResponse.getMessage();

                    }
                    // A final copy so the anonymous dialog callback can read the outcome.
                    Boolean finalRegisterStatus = registerStatus;
                    DialogUtilities.showSingleButtonDialog(RegisterActivity.this, alertTitle, alertMessage,
                            new DialogUtilities.SingleButtonCallback() {
                                @Override
                                public void onYesClicked() {
                                    // After a failure, confirming the dialog only closes it,
                                    // leaving the form as typed for correction. After a success
                                    // the caller receives RESULT_OK and this screen closes.
                                    if (!finalRegisterStatus) {
                                        // do nothing
                                    } else {
                                        RegisterActivity.this.setResult(RESULT_OK);
                                        RegisterActivity.this.finish();
                                    }
                                }
                            });
                } else {
                    // For an unsuccessful status Retrofit leaves body() null, so this dialog then
                    // shows the response headers as text.
                    DialogUtilities.showSingleButtonDialog(RegisterActivity.this, getString(R.string.string_error_api_dialog_header), response.body() != null ? response.body().toString() : response.headers().toString());

                }

            }

            @Override
            public void onFailure(Call<ProfileRegistrationResponse> call, Throwable t) {
                // A transport failure closes the progress dialog and shows an error message.
                AppUtils.INSTANCE.dismissProgressDialog();
                DialogUtilities.showSingleButtonDialog(RegisterActivity.this, getString(R.string.string_error_api_dialog_header), t.getMessage() != null ? t.getMessage() : t.toString());
            }
        });

        // Runs right after enqueue, before the response arrives. It looks up the same view IDs
        // again and reassigns the field references.
        initEditText();

    }

    //method to check if the editText is empty
    private boolean isEmpty(EditText etText) {
        return etText == null || etText.getText().toString().trim().length() == 0;
    }

    //method to check if the radioGroup is empty
    private boolean isEmpty(RadioGroup group) {

        // getCheckedRadioButtonId returns -1 when no button in the group is checked.
        if (group.getCheckedRadioButtonId() != -1) {
            return false;
        }
        return true;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.membership_register_layout);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Configure sign-in to request the user's ID, email address, and basic
// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

// Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // Looked up here, ahead of initEditText, because the social prefill and the
        // hideSocialOptions calls below may use them.
        email1 = (EditText) findViewById(R.id.membership_edittext_email);
        firstName1 = (EditText) findViewById(R.id.membership_edittext_firstName);
        lastName1 = (EditText) findViewById(R.id.membership_edittext_lastName);
        fb = (Button) findViewById(R.id.membership_button_facebook_login_custome);
        google = (Button) findViewById(R.id.membership_button_google_plus_button_custome);


        socialMediaRL = (RelativeLayout) findViewById(R.id.rl_social_media);

        String googleID = getIntent().getStringExtra(REGISTER_GOOGLE_PLUS_ID);
        String fbId = getIntent().getStringExtra(REGISTER_FACEBOOK_ID);
        // A non-null Google ID takes the first branch even when it is empty, so the Facebook ID is
        // only examined when the Google extra is absent. Each call shows the provider dialog and
        // hides the social buttons.
        if(googleID != null) {
            if (!googleID.isEmpty()) {
                hideSocialOptions(true);
            }
        }else if(fbId != null && !fbId.isEmpty() ){
            hideSocialOptions(false);
        }


        TextView tvTermsOfUse = (TextView) findViewById(R.id.terms_of_use);
        // OR-ing in the underline flag keeps the TextView's other paint flags.
        tvTermsOfUse.setPaintFlags(tvTermsOfUse.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        tvTermsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the terms page in an app that handles ACTION_VIEW for the URL.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.epaper.example/Terms"));
                startActivity(browserIntent);

            }
        });

        TextView tvPrivacyPolicy = (TextView) findViewById(R.id.privacy_policy);
        tvPrivacyPolicy.setPaintFlags(tvPrivacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.epaper.example/Privacy"));
                startActivity(browserIntent);

            }
        });

        // The custom Facebook button acts as a proxy. performClick runs the SDK LoginButton, whose
        // callback is registered in initButton, so the login result still passes through
        // callbackManager.
        Button orignal_fb = (Button) findViewById(R.id.membership_button_facebook_login);
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orignal_fb.performClick();
            }
        });


        // performClick runs the listener set on this SignInButton in initGOOGLEPLUS, which is
        // buttonOnClickListener.
        SignInButton orignal_google = (SignInButton) findViewById(R.id.membership_button_google_plus_button);
        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orignal_google.performClick();

                signIn();

            }
        });

        // initEditText must run before initCalendar, which attaches to inputDOB, and before
        // initLogin_Register, which writes into the name and email fields. initButton must run
        // before any login result arrives, since it creates callbackManager.
        initButton();
        initEditText();
        initSpinner();
        initRadioGroup();
        initCheckBox();
        initCalendar();
        initTextView();
        initCameraCropDialog();
        initImageView();
        initLogin_Register(getIntent().getExtras());
        // Logs a view_screen analytics event naming the Sign Up screen each time the activity is
        // created.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Sign Up");
        mFirebaseAnalytics.logEvent("view_screen", params);
    }

    /**
     * Launches the Google account picker for the email and basic profile options built in
     * onCreate. The result returns to onActivityResult, which passes it to handleSignInResult.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, GOOGLE_PLUS_SIGNIN_RETURN_CODE);
    }

    /**
     * Asks the server whether a social ID may register. The URL comes from the API base URL plus a
     * format resource, with the Facebook ID and then the Google ID substituted as given. The
     * download runs on the thread pool, and its callback either fills the form through
     * initLogin_Register or shows the server's message. A null bundle skips the request and only
     * resets the gender choice.
     */
    private void checkSocialIsRegister(final Bundle bundle) {
        // check social is registered or not
        JsonDownloader jsonDownloader = new JsonDownloader(this);
        jsonDownloader.setResultCallback(new JsonDownloader.JsonCallback() {
            @Override
            public void onFinishDownload(JSONObject result) {
                try {
                    // The state must equal the success string resource exactly. A missing key
                    // throws JSONException, which the catch below only prints.
                    if (checkRegisterState(result.getString(REGISTER_FEED_KEY_RESULT))) {
                        initLogin_Register(bundle);
                    } else {
                        DialogUtilities.showSingleButtonDialog(RegisterActivity.this, getString(R.string.app_name), result.getString(REGISTER_FEED_KEY_MESSAGE));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        if (bundle != null) {
            String url = String.format(getSinChewURL().getAPIURL() + getString(R.string.url_register_social_check_php),
                    bundle.getString(REGISTER_FACEBOOK_ID), bundle.getString(REGISTER_GOOGLE_PLUS_ID));
            jsonDownloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, new String[]{url});
        } else {
            initLogin_Register(bundle);
        }
    }

    /**
     * Always checks the male radio button, so each call resets the gender choice. With a bundle it
     * copies the first name, last name and email into the form. A missing key yields null, which
     * setText shows as empty text.
     */
    private void initLogin_Register(Bundle bundle) {
        RadioButton male = (RadioButton) findViewById(R.id.membership_radio_button_male);
        RadioButton female = (RadioButton) findViewById(R.id.membership_radio_button_female);
        male.setChecked(true);

        if (bundle != null) {

            String firstName = bundle.getString(REGISTER_FIRST_NAME_KEY);

            String lastName = bundle.getString(REGISTER_LAST_NAME_KEY);

            String email = bundle.getString(REGISTER_EMAIL_KEY);


            inputFirstName.setText(firstName);

            inputLastName.setText(lastName);

            inputEmail.setText(email);

        }
    }

    /**
     * Underlines the whole of each label with a span covering index 0 to its length. The first
     * label opens TermsRegisterActivity and the second opens ConditionRegisterActivity.
     */
    private void initTextView() {
        TextView firstUdlBar = (TextView) findViewById(R.id.first_underline);
        TextView secondUdlBar = (TextView) findViewById(R.id.second_underline);

        SpannableString firstString = new SpannableString("订阅条款");
        firstString.setSpan(new UnderlineSpan(), 0, firstString.length(), 0);
        firstUdlBar.setText(firstString);


        firstUdlBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, TermsRegisterActivity.class);
                startActivity(intent);
            }
        });

        SpannableString secondString = new SpannableString("私隐政策");
        secondString.setSpan(new UnderlineSpan(), 0, secondString.length(), 0);
        secondUdlBar.setText(secondString);

        secondUdlBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, ConditionRegisterActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the two-item picture source dialog. Item 0 captures with the camera and any other
     * item picks from the gallery; both results come back to onActivityResult under their own
     * request codes.
     */
    private void initCameraCropDialog() {
        // set the view item
        String[] items = new String[]{"Take from camera", "Select from gallery"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item,
                items);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Image");
        builder.setCancelable(true);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (item == 0) { // from camera
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // A new file name is made for each capture from the current milliseconds, such
                    // as tmp_avatar_ followed by that number and .jpg, in the external storage
                    // root. Keeping the URI in the field lets doCrop use the same file after
                    // PICK_FROM_CAMERA returns.
                    mImageCaptureUri = Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), "tmp_avatar_"
                            + String.valueOf(System.currentTimeMillis()) + ".jpg"));

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    // ActivityNotFoundException, thrown when no app handles image capture, is
                    // caught and printed, so the tap then has no visible effect.
                    try {
                        intent.putExtra("return-data", true);
                        startActivityForResult(intent, PICK_FROM_CAMERA);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else { // from file
                    // The GET_CONTENT chooser returns a content URI in the result data, and
                    // onActivityResult stores it in mImageCaptureUri before cropping.
                    Intent photoPickerIntent = new Intent();
                    photoPickerIntent.setType("image/*");
                    photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);

                    startActivityForResult(Intent.createChooser(photoPickerIntent,
                            "Complete action using"), PICK_FROM_FILE);
                }
            }
        });

        cropImageAlertDialog = builder.create();

    }

    private void initImageView() {
        profilePicture = (ImageView) findViewById(R.id.membership_circleview_icon);
        profilePicture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cropImageAlertDialog.show();
            }
        });
    }

    private void initCalendar() {
        // Each tap builds a new dialog starting at currentTime. The maximum date is the moment of
        // the tap, so no future birthday can be chosen.
        inputDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show date picker
                DatePickerDialog datePickerDialog = new DatePickerDialog(RegisterActivity.this, datePickerCallback,
                        currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), currentTime.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
            }
        });
    }

    //set on Date Calback
    DatePickerDialog.OnDateSetListener datePickerCallback = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            currentTime.set(Calendar.YEAR, year);
            currentTime.set(Calendar.MONTH, monthOfYear);
            currentTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            inputDOB.setText(dateFormatter.format(currentTime.getTime()));
        }
    };

    private void initCheckBox() {
        // implement if needed
        CheckBox terms = (CheckBox) findViewById(R.id.membership_check_terms);
    }

    private void initRadioGroup() {
        // Register reads the checked button from this group.
        radioGroup = (RadioGroup) findViewById(R.id.membership_radio_group);
    }

    /**
     * Binds every form field by view ID. promo is bound to the terms checkbox and services to the
     * subscribe checkbox, which sets how Register maps them to termVal and subscribeVal.
     */
    private void initEditText() {

        inputFirstName = (EditText) findViewById(R.id.membership_edittext_firstName);
        inputLastName = (EditText) findViewById(R.id.membership_edittext_lastName);

        inputDOB = (EditText) findViewById(R.id.membership_edittext_birthday);
        inputDOB.setHintTextColor(getResources().getColor(R.color.Turquoise));
        inputEmail = (EditText) findViewById(R.id.membership_edittext_email);
        inputPassword = (EditText) findViewById(R.id.membership_edittext_password);
        inputRetype_Password = (EditText) findViewById(R.id.membership_edittext_confirmPassword);
        inputPhone = (EditText) findViewById(R.id.membership_edittext_mobileNumber);
        inputAddress1 = (EditText)findViewById(R.id.et_register_address_line1);
        inputAddress2 = (EditText)findViewById(R.id.et_register_address_line2);
        inputPostCode = (EditText)findViewById(R.id.et_registe_zip);
        inputCity = (EditText)findViewById(R.id.et_register_city);
        inputState = (EditText)findViewById(R.id.et_registe_state);
        promo = (CheckBox) findViewById(R.id.membership_check_terms);

        services = (CheckBox) findViewById(R.id.membership_checkbox_subscribe);

    }

    /**
     * Sets up the Google client and button first, then submit and back. The Facebook callback
     * manager is created before registerCallback, which needs it. The Facebook success path runs a
     * Graph "me" request and then feeds the same registration-check flow as the Google paths.
     */
    private void initButton() {
        initGOOGLEPLUS();


        Button submitBtn = (Button) findViewById(R.id.membership_button_submit);
        submitBtn.setOnClickListener(buttonOnClickListener);


        ImageView backbtn = (ImageView) findViewById(R.id.membership_register_backimage);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterActivity.this.finish();
            }
        });

        callbackManager = CallbackManager.Factory.create();

        LoginButton loginButton = (LoginButton) findViewById(R.id.membership_button_facebook_login);
        loginButton.setReadPermissions(Arrays.asList("public_profile, email"));

        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Graph request runs asynchronously after login. Its callback is where the
                // profile fields become available.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {

                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                //handle user information

                                try {
                                    //get the facebook id
                                    String facebookId = object.optString("id");
                                    //user e-mail address
                                    String email = object.optString("email");
                                    //user first name
                                    String firstName = object.optString("first_name");
                                    //the last name of the user
                                    String lastName = object.optString("last_name");
                                    //gender
                                    String gender = object.optString("gender");
                                    //get the profile picture
                                    JSONObject pictureObj = object.getJSONObject("picture");
                                    // getJSONObject throws when the picture or data object is
                                    // missing. The catch below swallows it, so the bundle, the
                                    // server check and the field filling are all skipped in that
                                    // case.
                                    String pictureURL = pictureObj.getJSONObject("data").optString("url");

                                    //pass the data to the register
                                    Bundle bundle = new Bundle();

                                    bundle.putString(REGISTER_FIRST_NAME_KEY, firstName);

                                    bundle.putString(REGISTER_LAST_NAME_KEY, lastName);

                                    bundle.putString(REGISTER_EMAIL_KEY, email);

                                    bundle.putString(REGISTER_GENDER_KEY, gender);

                                    bundle.putString(REGISTER_FACEBOOK_ID, facebookId);

                                    // An empty Google ID makes Register treat this as a Facebook
                                    // sign-up, both for the request and for the analytics method.
                                    bundle.putString(REGISTER_GOOGLE_PLUS_ID, "");

                                    bundle.putString(REGISTER_PICTURE_KEY, pictureURL);

                                    // Merging into the activity's own Intent is how Register later
                                    // finds the Facebook ID at submit time.
                                    getIntent().putExtras(bundle);

                                    checkSocialIsRegister(getIntent().getExtras());
                                    // Logging out of the SDK session right after reading the
                                    // profile means the next Facebook tap starts a fresh login.
                                    LoginManager.getInstance().logOut();

                                    // The fields are filled at once here. If the server check
                                    // succeeds, initLogin_Register writes the same values again.
                                    email1.setText(email);
                                    firstName1.setText(firstName);
                                    lastName1.setText(lastName);

                                    hideSocialOptions(false);

                                } catch (Exception e) {
                                }

                            }
                        });

                Bundle parameters = new Bundle();
                // Limits the Graph reply to these fields and asks for a 300 by 300 picture, whose
                // URL is read from picture.data.url above.
                parameters.putString("fields", "first_name,last_name,email,gender,birthday,picture.height(300).width(300)");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Case-sensitive equality with the success string resource, unlike the equalsIgnoreCase check
     * in Register's callback.
     */
    private boolean checkRegisterState(String state) {
        String successState = getResources().getString(R.string.membership_register_state_success);
        return state.equals(successState);
    }

    /**
     * The phone spinner lists phoneContry, so a selected position indexes that array in Register.
     * The occupation spinner takes its entries from the occ string array, and Register reads its
     * selected position as a number.
     */
    private void initSpinner() {

        phoneSpinner = (Spinner) findViewById(R.id.membership_spinner_mobileNumber);

        ArrayAdapter<String> phoneAdapter = new ArrayAdapter<String>(this, R.layout.spin_mod4, this.phoneContry);
        phoneAdapter.setDropDownViewResource(R.layout.membership_spinner_phone);
        phoneSpinner.setAdapter(phoneAdapter);

        occupationSpinner = (Spinner) findViewById(R.id.spinneroccupation);

        String[] occupation = getResources().getStringArray(R.array.occ);
        ArrayAdapter<String> occupationAdapter = new ArrayAdapter<String>(this, R.layout.spin_mod4, occupation);
        occupationAdapter.setDropDownViewResource(R.layout.spin_mod2);
        occupationSpinner.setAdapter(occupationAdapter);
        occupationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Replaces each run of characters other than digits, '-' and '?' with a single space, so
     * "Singapore (+65)" gives " 65 ". Callers trim the result.
     */
    private String getDigitInString(String stringInput) {
        String stringOutput = stringInput.replaceAll("[^-?0-9]+", " ");
        return stringOutput;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callback manager first, whatever its request code, so
        // a LoginButton result is never missed.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == GOOGLE_PLUS_SIGNIN_RETURN_CODE ) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // onConnectionFailed also starts its resolution under this code, so that result
            // arrives here too. The request code is then compared again below, and it matches no
            // case there.
            handleSignInResult(task);
        }


        // A cancelled capture, pick or crop stops here, so none of the steps below run without an
        // OK result.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case PICK_FROM_CAMERA:

                //pass the intent to the crop
                doCrop();
                break;
            case PICK_FROM_FILE:

                mImageCaptureUri = data.getData();
                doCrop();
                break;

            case CROP_FROM_CAMERA: {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    //get the bitmap and save in the circle view

                    Bitmap bitmap = extras.getParcelable("data");

                    // The "data" extra is there because doCrop asked for return-data.
                    profilePicture.setImageBitmap(bitmap);
                }
                // Deletes the file at the URI's path if one exists there, removing the camera's
                // temporary capture once the crop is done.
                File f = new File(mImageCaptureUri.getPath());
                if (f.exists()) f.delete();
                break;
            }


        }
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled, and the catch only
     * prints it. On success it fills the form, shows the Google dialog and merges a Bundle with an
     * empty Facebook ID and the account ID into the Intent. It then starts the server check.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            //pass the data to the register
            String gEmail = account.getEmail();
            Bundle bundle = new Bundle();
            email = gEmail;
            // A null email leaves the email field as it was and is left out of the bundle, while
            // the names are stored even when null.
            if (gEmail != null) {
                email1.setText(gEmail);

                bundle.putString(REGISTER_EMAIL_KEY, gEmail);

            }
            firstName1.setText(account.getGivenName());
            lastName1.setText(account.getFamilyName());

            bundle.putString(REGISTER_FIRST_NAME_KEY, account.getGivenName());

            bundle.putString(REGISTER_LAST_NAME_KEY, account.getFamilyName());

            hideSocialOptions(true);

            bundle.putString(REGISTER_FACEBOOK_ID, "");

            bundle.putString(REGISTER_GOOGLE_PLUS_ID, account.getId());



            Intent intent = getIntent();

            if (intent != null) {
                intent.putExtras(bundle);

                // After putExtras the extras are present, so the server check always runs on this
                // path.
                if (intent.getExtras() != null) {
                    checkSocialIsRegister(intent.getExtras());
                }
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            e.printStackTrace();
        }
    }

    private void doCrop() {

        final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();

        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setType("image/*");

        // The query runs before setData, so it matches on the action and MIME type alone.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);


        int size = list.size();

        // With no crop handler a toast is shown, and the chosen image is neither cropped nor
        // displayed.
        if (size == 0) {
            Toast.makeText(this, "Can not find image crop app",
                    Toast.LENGTH_SHORT).show();

            return;
        } else {

            intent.setData(mImageCaptureUri);

            intent.putExtra("outputX", 200);

            intent.putExtra("outputY", 200);

            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);

            if (size == 1) {
                // The copy gets an explicit component, so the only handler found is launched
                // without a chooser.
                Intent i = new Intent(intent);

                ResolveInfo res = list.get(0);

                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                startActivityForResult(i, CROP_FROM_CAMERA);
            } else {
                for (ResolveInfo res : list) {

                    final CropOption co = new CropOption();

                    co.title = getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);

                    co.icon = getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);

                    // Each option holds its own copy of the configured intent aimed at one
                    // handler. The dialog's click listener uses the tapped position to launch the
                    // matching copy.
                    co.appIntent = new Intent(intent);

                    co.appIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                    cropOptions.add(co);

                }

                CropOptionAdapter adapter = new CropOptionAdapter(getApplicationContext(), cropOptions);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("Choose Crop App");

                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {

                        startActivityForResult(cropOptions.get(item).appIntent, CROP_FROM_CAMERA);

                    }

                });

                // Cancelling the chooser deletes the camera temp file, if any, and clears the URI,
                // so a later crop can't reuse it.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override

                    public void onCancel(DialogInterface dialog) {

                        if (mImageCaptureUri != null) {

                            File f = new File(String.valueOf(mImageCaptureUri.getPath()));
                            // Only a file-scheme URI naming a tmp_avatar_ file is deleted, so an
                            // image picked from the gallery is never removed here.
                            if ("file".equals(mImageCaptureUri.getScheme())
                                    && f.getName().startsWith("tmp_avatar_") && f.exists()) f.delete();

                            mImageCaptureUri = null;

                        }

                    }

                });

                AlertDialog alert = builder.create();

                alert.show();

            }

        }

    }

    /**
     * Builds the GoogleApiClient for the Plus profile API, with this activity receiving its
     * connection and failure callbacks. The wide SignInButton is wired to buttonOnClickListener,
     * whose Google branch calls signIn.
     */
    private void initGOOGLEPLUS() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();

        SignInButton signInButton = (SignInButton) findViewById(R.id.membership_button_google_plus_button);
        signInButton.setOnClickListener(buttonOnClickListener);
        signInButton.setSize(SignInButton.SIZE_WIDE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the GoogleApiClient connection when the activity leaves the foreground, but only
        // if one is open.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // Starts at most one resolution at a time, and only for failures the library says can be
        // resolved. Any other failure is ignored. The resolution result comes back through
        // onActivityResult under GOOGLE_PLUS_SIGNIN_RETURN_CODE.
        if (!mIsResolving && connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, GOOGLE_PLUS_SIGNIN_RETURN_CODE);
                mIsResolving = true;
            } catch (IntentSender.SendIntentException e) {

                e.printStackTrace();
                // If the resolution intent cannot be sent, the flag is cleared and a new
                // connection is attempted, which can lead back here.
                mIsResolving = false;
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onConnected(Bundle arg0) {
        // The rest runs only when a current person is available. It fills the form, hides the
        // social options, merges a Bundle with the Google ID into the Intent, starts the server
        // check, and then clears the default account and disconnects.
        mShouldResolve = false;

        if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {

            String birthday = "None";
            String gender = "None";

            Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
            String personName = currentPerson.getDisplayName();
            if (currentPerson.hasBirthday()) {
                birthday = currentPerson.getBirthday();
            }

            String personId = currentPerson.getId();
            String personPicture = "None";
            if (currentPerson.hasImage()) {
                Person.Image personPhoto = currentPerson.getImage();
                if (personPhoto.hasUrl()) {
                    personPicture = personPhoto.getUrl();

                }
            }
            // A gender value of 0 maps to Male; any other value maps to Female.
            switch (currentPerson.getGender()) {
                case 0:
                    gender = REGISTER_GENDER_MALE;
                    break;
                default:
                    gender = REGISTER_GENDER_FEMALE;
                    break;
            }
            if (currentPerson.hasAgeRange()) {
                String personAgeRange = "None";
                Person.AgeRange ageRange = currentPerson.getAgeRange();
                if (ageRange.hasMax()) {
                    personAgeRange = "AgeRange:  " + "Max:" + ageRange.getMax();
                }
                if (ageRange.hasMin()) {
                    personAgeRange = "AgeRange:  " + "Min:" + ageRange.getMin();
                }
            }
            // With GET_ACCOUNTS granted, the account name is read now. Otherwise a request with
            // code 1 is made, and email keeps whatever value it already held for the field and
            // bundle below.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.GET_ACCOUNTS)
                    == PackageManager.PERMISSION_GRANTED) {

                email = Plus.AccountApi.getAccountName(mGoogleApiClient);
            } else {
                //Ask for permission
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.GET_ACCOUNTS}, 1);
            }
            if (email != null) {
                email1.setText(email);

            }
            //pass the data to the register
            Bundle bundle = new Bundle();
            if (email != null) {


                bundle.putString(REGISTER_EMAIL_KEY, email);

            }

            // The names are filled, and the social options hidden, only when the person has a name
            // object.
            if (currentPerson != null && currentPerson.getName() != null) {
                hideSocialOptions(true);

                firstName1.setText(currentPerson.getName().getGivenName());
                lastName1.setText(currentPerson.getName().getFamilyName());

                bundle.putString(REGISTER_FIRST_NAME_KEY, currentPerson.getName().getGivenName());

                bundle.putString(REGISTER_LAST_NAME_KEY, currentPerson.getName().getFamilyName());
            }


            bundle.putString(REGISTER_GENDER_KEY, gender);

            bundle.putString(REGISTER_FACEBOOK_ID, "");

            bundle.putString(REGISTER_GOOGLE_PLUS_ID, personId);

            // Removes the last two characters of the picture string and appends "300". For example
            // "abc50" becomes "abc300".
            personPicture = personPicture.substring(0, personPicture.length() - 2) + "300";

            bundle.putString(REGISTER_PICTURE_KEY, personPicture);

            Intent intent = getIntent();

            if (intent != null) {
                intent.putExtras(bundle);

                if (intent.getExtras() != null) {
                    checkSocialIsRegister(intent.getExtras());
                }
            }

            // Runs after the bundle has been handed to the server check, ending this profile read
            // by clearing the default account and disconnecting.
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 is the GET_ACCOUNTS request made in onConnected. A grant only updates the
            // email field of this class; the form's email entry and the Intent extras are left as
            // they were.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    email = Plus.AccountApi.getAccountName(mGoogleApiClient);


                } else {

                    Toast.makeText(this, "Permission denied to access account email", Toast.LENGTH_SHORT).show();
                    // permission denied
                }
                return;
            }
        }
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        // Only a toast is shown. The client is not reconnected here.
        Toast.makeText(this, "suspended", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows an informational dialog naming the provider, then hides the social container and both
     * custom buttons. For example, true gives "You are using Google account to register with
     * us..." It is called from onCreate when the caller supplied an ID, and after each social
     * prefill.
     */
    public void hideSocialOptions(boolean isGoogle){
        DialogUtilities.showSingleButtonDialog(this,"Social Media Registration", "You are using "+(isGoogle?"Google":"Facebook")+" account to register with us. Kindly fill in the rest of the required details below.");
        socialMediaRL.setVisibility(View.GONE);
        google.setVisibility(View.GONE);
        fb.setVisibility(View.GONE);
    }
}
