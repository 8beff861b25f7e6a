/*
 * Runs the sign-in screen and, once a user is signed in, their profile screen. Email and password,
 * Facebook and Google sign-in all end in Login(), which calls the login API through Retrofit,
 * stores the resulting user in BaseActivity.currentUser and calls initLayout to swap the login
 * layout for the profile layout. The profile layout loads a subscription history page in a WebView
 * whose main request is refetched through OkHttp with a bearer token read from AppPreference.
 * While the layout is resumed, a broadcast receiver listens for countdown broadcasts from
 * LockDownCounterService to show a lock timer and to re-enable the login controls when the
 * countdown finishes. Logout calls the logout API and, on success, clears the stored bearer token
 * and the current user.
 */
package com.cyvalor.starepaper.ui.fragment.membership;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.artifex.mupdfdemo.custom.utils.ScreenShotHelper;
import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.cyvalor.jsonDownloader.JsonDownloader;
import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.models.LoginUser;
import com.cyvalor.starepaper.models.general.GeneralResponse;
import com.cyvalor.starepaper.models.profile.login.ProfileLoginResponse;
import com.cyvalor.starepaper.services.LockDownCounterService;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.ui.activity.EpaperEditProfileActivity;
import com.cyvalor.starepaper.ui.activity.EpaperPurchaseHistory;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.ui.activity.SubscriptionPlan;
import com.cyvalor.starepaper.ui.activity.membership.ForgotPasswordActivity;
import com.cyvalor.starepaper.ui.activity.membership.RegisterActivity;
import com.cyvalor.starepaper.utils.App;
import com.cyvalor.starepaper.utils.AppPreference;
import com.cyvalor.starepaper.utils.AppUtils;
import com.cyvalor.starepaper.utils.DialogUtilities;
import com.cyvalor.starepaper.utils.LoginAccessController;
import com.cyvalor.starepaper.view.customviews.PurchaseWebView;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * The GoogleApiClient callback interfaces serve the Plus-based flow: onConnected,
 * onConnectionSuspended and onConnectionFailed fire for mGoogleApiClient, which initGOOGLEPLUS
 * builds and onSignInClicked connects.
 */
public class LoginFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Name of the SharedPreferences file that initTextView reads the full name from, using
     * KEY_FULL_NAME.
     */
    public static final String SHARE_PREFRENCES_NAME = "user";
    /**
     * initLayout compares the current user name against this to decide whether anyone is signed
     * in, and initTextView uses it as the default full name.
     */
    public static final String GUEST = "GUEST";
    /**
     * Login type tags passed to Login. The Facebook tag is also checked in
     * startRegisterActivityWithBundle to choose which id key the registration bundle gets.
     */
    public static final String LOGIN_NORMAL = "normal";
    public static final String LOGIN_FACKEBOOK = "fb_id";
    public static final String LOGIN_GOOGLE_PLUS = "google_plus";
    /**
     * Request code whose RESULT_OK reply carries a "buttonClick" extra, which onActivityResult
     * hands to autoClickButton.
     */
    public static final int EXISTING_USER_REQUEST_CODE = 2000;
    /**
     * Request code and extra keys for a coupon redeem result, which onActivityResult turns into a
     * dialog through createStateDialog.
     */
    public static final int COUPON_REDEEM_REQUEST_CODE = 990;
    public static final String COUPON_REDEEM_STATE_KEY = "state";
    public static final String COUPON_REDEEM_MESSAGE_KEY = "message";
    /**
     * Shared by the GoogleSignIn intent and by the Plus connection resolution, so both results
     * reach the same branch of onActivityResult.
     */
    public static final int GOOGLE_PLUS_SIGNIN_RETURN_CODE = 123;
    public static final String KEY_FULL_NAME = "userFullName";
    /**
     * These fields are final and set from constant resource ids, which makes them constant
     * expressions. That lets buttonOnClickListener use them as switch case labels.
     */
    private final int BUTTON_LOGIN = R.id.membership_button_login;
    private final int BUTTON_FORGOT_PASS = R.id.membership_button_forgetpassword;
    private final int BUTTON_LOGOUT = R.id.membership_button_logout;
    private final int BUTTON_CHANGE_PASSWORD = R.id.membership_button_change_password;
    private final int BUTTON_REGISTER = R.id.tv_sign_up;
    private final int BUTTON_GOOGLE_PLUS = R.id.membership_button_google_plus_button;
    private final int BUTTON_FACEBOOK_LOGIN = R.id.membership_button_facebook_login;
    private final int TEXT_VIEW_EMAIL = R.id.membership_textview_useremail;
    private final int TEXT_VIEW_GENDER = R.id.membership_textview_usergender;
    private final int TEXT_VIEW_NAME = R.id.membership_textview_username;
    private final int TEXT_VIEW_SUB = R.id.membership_textview_usersub;
    /**
     * Created again from ApiClient on every login and logout call, so it holds no state between
     * requests.
     */
    ApiServices apiInterface;
    /**
     * Filled by initProfileWebView: urlArray holds the single history URL, url receives the same
     * string through the assignment inside the array initializer, and profileURL copies the array
     * into a list.
     */
    String[] urlArray;
    ArrayList<String> profileURL;
    String url;
    /**
     * The host activity cast once in onCreateView. It provides the dialogs, email validation,
     * string formatting and the debug-mode check used below.
     */
    private BaseActivity activity;
    private LoginButton loginButton;
    private String loginRequestLink;
    /**
     * Shown only inside the debug confirmation dialog that Logout builds before it calls
     * logoutUserApi.
     */
    private String logoutRequestLink;
    private EditText userPass;
    private EditText userEmail;
    private TextView register;
    /**
     * Social profile fields filled by whichever social flow ran last. Login reads socialPlatform
     * and socialID through loginWithSocialApp, and the rest go to startRegisterActivityWithBundle
     * when the server rejects a social login.
     */
    private String socialGender;
    private String socialLastName;
    private String socialFirstName;
    private String socialID;
    private String socialEmail;
    private String socialPicture;
    private String socialPlatform;
    /**
     * Kept as a field because the asynchronous success callback in Login passes it to the
     * LoginUser constructor after the method has returned.
     */
    private String passwordtxt;
    private final int LAYOUT_LOGIN = R.id.membership_layout_login;
    private final int LAYOUT_LOGOUT = R.id.membership_layout_logout;
    /**
     * Built only in initGOOGLEPLUS. onSignInClicked, onConnected, onConnectionFailed and
     * onRequestPermissionsResult all dereference it.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Created in initFacebookLoginButton during onCreateView. onActivityResult forwards every
     * non-Google result to it, so the view must have been created before any result arrives.
     */
    private CallbackManager callbackManager;
    private View rootView;
    /**
     * Cancelled in onDestroy when it has been set.
     */
    CountDownTimer cTimer = null;
    /**
     * Built in onCreateView. signIn uses it for the sign-in intent and logoutUserApi uses it for
     * signOut.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAnalytics mFirebaseAnalytics;

    private EditText promoCodeEditText;
    /**
     * Hours, minutes and seconds, each padded to at least two digits, used by updateGUI for the
     * lock countdown.
     */
    private static final String FORMAT = "%02d:%02d:%02d";


    /**
     * Marks that the user asked to sign in and starts the Plus client connection. The outcome
     * arrives asynchronously in onConnected or onConnectionFailed.
     */
    private void onSignInClicked() {
        mShouldResolve = true;
        mGoogleApiClient.connect();
    }

    /**
     * Returns RESULT_OK with the host's own launch intent and then finishes the host, so whatever
     * started the host gets a success result.
     */
    protected void closeActivityAndRefresh() {
        getActivity().setResult(getActivity().RESULT_OK, getActivity().getIntent());
        getActivity().finish();
    }

    /**
     * The request-code checks are independent ifs, and the closing if/else sends every code except
     * the Google one to the Facebook CallbackManager, including codes already handled above.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EXISTING_USER_REQUEST_CODE) {
            if (resultCode == getActivity().RESULT_OK) {
                // With RESULT_OK the reply intent must be non-null and carry the extra, because
                // the value is dereferenced in autoClickButton.
                String buttonClick = data.getStringExtra("buttonClick");
                autoClickButton(buttonClick);
            }
        }

        if (requestCode == PurchaseWebView.PURCHASE_WEBVIEW_REQUEST_CODE) {
            if (resultCode == getActivity().RESULT_OK) {
                closeActivityAndRefresh();
            }
        }

        if (requestCode == COUPON_REDEEM_REQUEST_CODE) {
            if (resultCode == getActivity().RESULT_OK) {
                createStateDialog(data.getStringExtra(COUPON_REDEEM_STATE_KEY), data.getStringExtra(COUPON_REDEEM_MESSAGE_KEY));
            }
        }

        // Covers both the GoogleSignIn intent and a Plus resolution started with the same code. A
        // cancelled or failed sign-in still produces a task, and its error surfaces as the
        // ApiException caught in handleSignInResult.
        if (requestCode == GOOGLE_PLUS_SIGNIN_RETURN_CODE) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }


    }

    /**
     * getResult throws ApiException for a cancelled or failed sign-in, which leaves the social
     * fields untouched and skips login. This path does not set the gender or picture, so those
     * keep whatever an earlier flow stored.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            socialPlatform = LOGIN_GOOGLE_PLUS;
            socialID = account.getId();
            socialFirstName = account.getGivenName();
            socialLastName = account.getFamilyName();
            socialEmail = account.getEmail();
            // Runs Login with the Google platform tag and account id just stored.
            loginWithSocialApp();
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }


    /**
     * "register" simulates a tap on the sign-up text, which buttonOnClickListener turns into
     * RegisterActivity. "resetPass" opens ForgotPasswordActivity with its own buttonClick extra.
     * Any other value does nothing, and a null value throws on equals.
     */
    private void autoClickButton(String buttonText) {
        if (buttonText.equals("register")) {
            register.performClick();
        }

        if (buttonText.equals("resetPass")) {
            Intent i = new Intent(activity, ForgotPasswordActivity.class);
            i.putExtra("buttonClick", getString(R.string.forgot_password_main_text));
            startActivity(i);
        }
    }

    /**
     * Shows the coupon outcome. On OK, any state other than null or exactly "Fail" reloads the
     * profile WebView and clears the promo code field. For example, "Success" reloads, while
     * "Fail" only closes the dialog.
     */
    private void createStateDialog(final String state, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(state);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (state != null && !state.equals("Fail")) {
                    initProfileWebView();
                    promoCodeEditText.setText("");
                }
            }
        });
        builder.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.membership_login_layout, null);
        // Both casts require the host to be a MainActivity, which is also expected to be a
        // BaseActivity. Any other host throws ClassCastException here.
        activity = (BaseActivity) getActivity();
        MainActivity mainActivity = (MainActivity) getContext();
        mainActivity.setProfile();
        mainActivity.changeBackToNav();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // requestEmail is what makes account.getEmail return the address in handleSignInResult.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(mainActivity, gso);
        // The custom images only forward taps to the SDK buttons, and the null checks let the
        // layout leave them out.
        ImageView btn_fb_custom = (ImageView) rootView.findViewById(R.id.btn_facebook_custom);
        final Button orignal_fb = (Button) rootView.findViewById(R.id.membership_button_facebook_login);
        if (btn_fb_custom != null) {
            btn_fb_custom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the SDK LoginButton starts the Facebook login flow, whose outcome
                    // reaches the callback registered in initFacebookLoginButton through
                    // callbackManager.
                    orignal_fb.performClick();
                }
            });
        }

        ImageView btn_google_custom = (ImageView) rootView.findViewById(R.id.btn_google_custom);
        final SignInButton orignal_google = rootView.findViewById(R.id.membership_button_google_plus_button);
        if (btn_google_custom != null) {
            btn_google_custom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orignal_google.performClick();
                    // This starts the GoogleSignIn intent, and its result comes back with
                    // GOOGLE_PLUS_SIGNIN_RETURN_CODE.
                    signIn();
                }
            });
        }


        TextView purchaseHistory = rootView.findViewById(R.id.membership_button_purchase_history);
        purchaseHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent history = new Intent(getContext(), EpaperPurchaseHistory.class);
                // The history URL carries the current user id, the VC key and the current Unix
                // timestamp, so each tap builds a fresh URL.
                history.putExtra("url", "https://epaper.example/epaper/e-commerce/api_v2/subscriptionHistoryList.php?id=" + BaseActivity.currentUser.getUserID() + "&vccode=" + AppUtils.INSTANCE.getVCKey() + "&vcdate=" + String.valueOf(AppUtils.INSTANCE.unixTimeStamp()));
                getContext().startActivity(history);
            }
        });


        // Order matters. initButton assigns register, which autoClickButton uses. initEditext
        // assigns userEmail and userPass, which Login reads. initFacebookLoginButton creates
        // callbackManager, which onActivityResult needs.
        initButton();
        initTextView();
        initEditext();
        initFacebookLoginButton();



        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Sign In");
        mFirebaseAnalytics.logEvent("view_screen", bundle);

        // When ScreenShotHelper reports a locked login, the lock label is shown and the login
        // listeners are removed until letUserLogInAgain reattaches them. LockDownCounterService is
        // then started, and its countdown broadcasts reach br.
        if (ScreenShotHelper.getLoginStatus(requireActivity())) {
            rootView.findViewById(R.id.login_lock).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.membership_button_login).setOnClickListener(null);
            rootView.findViewById(R.id.tv_login_facebook).setOnClickListener(null);
            rootView.findViewById(R.id.tv_login_google).setOnClickListener(null);
            try {
                // From API 26 a service started from the background must be started as a
                // foreground service. Any start failure is only printed, and the screen stays
                // locked.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                    getActivity().startForegroundService(new Intent(getActivity(), LockDownCounterService.class));
                else
                    getActivity().startService(new Intent(getActivity(), LockDownCounterService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Replaces the host's home button listener each time this view is created. The new
        // listener logs a navigation event and tells MainActivity to show the epaper screen.
        requireActivity().findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("MC_", "Home Clicked on LoginFragment");
                Bundle bundle = new Bundle();
                bundle.putString("item_list", "Top Menu");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Home");
                mFirebaseAnalytics.logEvent("navigation", bundle);
                ((MainActivity) requireActivity()).setEpaper();
                ((MainActivity) requireActivity()).changeFragment(1);
            }
        });
        return rootView;
    }

    /**
     * The host activity, not the fragment, starts the intent, so the result comes back through the
     * activity's onActivityResult with the request code unchanged.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        getActivity().startActivityForResult(signInIntent, GOOGLE_PLUS_SIGNIN_RETURN_CODE);
    }

    /**
     * After a Facebook login succeeds, a Graph "me" request fetches the profile fields
     * asynchronously. Its callback fills the social fields, calls Login and then ends the SDK
     * session, because the app's own session comes from the login API.
     */
    private void initFacebookLoginButton() {
        callbackManager = CallbackManager.Factory.create();
        loginButton = rootView.findViewById(R.id.membership_button_facebook_login);
        loginButton.setReadPermissions(Arrays.asList("public_profile, email"));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        (object, response) -> {
                            try {
                                //获取注册设置的用户详细数据
                                socialID = object.optString("id");
                                socialEmail = object.optString("email");
                                socialFirstName = object.optString("first_name");
                                socialLastName = object.optString("last_name");
                                socialGender = object.optString("gender");
                                // getJSONObject throws when the response has no picture object.
                                // The catch below then skips login entirely, not just the picture.
                                String pictureUrl = object.getJSONObject("picture").getJSONObject("data").optString("url");
                                socialPicture = pictureUrl;
                                socialPlatform = LOGIN_FACKEBOOK;
                                loginWithSocialApp();
                                // Login has already read socialPlatform and socialID synchronously
                                // by this point, so ending the Facebook SDK session here does not
                                // affect the queued request.
                                LoginManager.getInstance().logOut();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                );
                Bundle parameters = new Bundle();
                //这里可自定义需要的数据参数
                parameters.putString("fields", "first_name,last_name,email,gender,birthday,picture.height(300).width(300)");
                // The requested picture size of 300 by 300 is what produces picture.data.url in
                // the response read above.
                request.setParameters(parameters);
                //请求回调
                request.executeAsync();
            }

            // A cancelled Facebook login leaves the screen unchanged.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
            }
        });

    }

    /**
     * Builds the Plus client with this fragment as both connection and failure listener. It must
     * run before onSignInClicked, which calls connect on it.
     */
    private void initGOOGLEPLUS() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();

        SignInButton signInButton = (SignInButton) rootView.findViewById(R.id.membership_button_google_plus_button);
        signInButton.setSize(SignInButton.SIZE_WIDE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs every time the fragment starts, so coming back from another activity after a
        // sign-in or logout refreshes the profile section.
        initLayout();
    }

    /**
     * Each page inflates the profile layout and loads its link, with the VC key and current
     * timestamp appended, in a WebView that fetches pages with the bearer token.
     */
    private class MyPagerAdapter extends PagerAdapter {

        ProgressBar progressBar;
        ArrayList<String> link = new ArrayList<String>();
        Context context;
        LayoutInflater inflater;

        public MyPagerAdapter(Context context, ArrayList<String> by) {
            this.context = context;
            // Takes the caller's list itself, so later changes to that list change getCount.
            this.link = by;
        }

        @Override
        public int getCount() {
            return link.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View itemView = inflater.inflate(R.layout.profile, container, false);
            final WebView webview = (WebView) itemView.findViewById(R.id.profile_webview);
            TextView noInternet = itemView.findViewById(R.id.tv_no_internet);
            // The progressBar field is overwritten for every page and ends up pointing at the last
            // instantiated page. The clients below receive the page's own bar directly.
            progressBar = (ProgressBar) itemView.findViewById(R.id.profile_progressBar);
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setUseWideViewPort(true);
            webview.setHorizontalScrollBarEnabled(true);
            webview.setVerticalScrollBarEnabled(true);
            final String urlLink = link.get(position) + "&vccode=" + AppUtils.INSTANCE.getVCKey() + "&vcdate=" + String.valueOf(AppUtils.INSTANCE.unixTimeStamp());
            // Inside MyPagerAdapter the simple name SpecialWebChromeClient used below resolves to
            // the nested class of this adapter, not the outer class of the same name.
            webview.setWebViewClient(new SpecialWebView(progressBar) {


                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    try {
                        OkHttpClient httpClient = new OkHttpClient();
                        Request.Builder builder = new Request.Builder();
                        String token = AppPreference.Companion.getInstance(App.instance).getString("authbearer").toString();
                        Request getRequest = builder
                                .url(urlLink.trim()).addHeader("Authorization", "Bearer " + token)

                                .build();
                        Response webResponse = FirebasePerfOkHttpClient.execute(httpClient.newCall(getRequest));

                        // The MIME type is left null, and the encoding comes from the
                        // content-encoding header, or "utf-8" when that header is missing.
                        return new WebResourceResponse(null, webResponse.header("content-encoding", "utf-8"), webResponse.body().byteStream());
                    } catch (Exception e) {
                        return super.shouldInterceptRequest(view, request);
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    webview.setVisibility(View.GONE);
                    if (noInternet != null) {
                        noInternet.setVisibility(View.VISIBLE);
                    }
                    super.onReceivedError(view, request, error);
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    webview.setVisibility(View.GONE);
                    if (noInternet != null) {
                        noInternet.setVisibility(View.VISIBLE);
                    }
                    super.onReceivedHttpError(view, request, errorResponse);
                }
            });
            webview.setWebChromeClient(new SpecialWebChromeClient(progressBar));
            webview.loadUrl(urlLink);

            ((ViewPager) container).addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((RelativeLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((RelativeLayout) object);
        }

        public class SpecialWebChromeClient extends WebChromeClient {
            ProgressBar progressBar;

            public SpecialWebChromeClient(ProgressBar bar) {
                progressBar = bar;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
            }
        }
    }

    /**
     * WebViewClient that shows and resets the progress bar when a link is followed, hides it when
     * a page finishes, and opens SubscriptionPlan for subscription-list links.
     */
    public class SpecialWebView extends WebViewClient {
        private ProgressBar progressBar;

        public SpecialWebView(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);

            // A URL containing listofSubscription.php but not autoRedirect.php starts
            // SubscriptionPlan. Returning false still lets the WebView load the same URL itself.
            // If the URL also contains autoRedirect.php, it only loads normally.
            if (url.contains("listofSubscription.php") && !url.contains("autoRedirect.php")) {
                startActivity(new Intent(getActivity(), SubscriptionPlan.class));
                return false;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Progress reporting for WebViews created directly in this fragment, as in initProfileWebView.
     */
    public class SpecialWebChromeClient extends WebChromeClient {
        ProgressBar progressBar;

        public SpecialWebChromeClient(ProgressBar bar) {
            progressBar = bar;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }
    }

    /**
     * A broadcast whose FINISHED extra is false, or missing, counts as a countdown tick and
     * updates the lock label. A broadcast with FINISHED set to true unlocks the login controls.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Boolean isFinished = intent.getBooleanExtra("FINISHED", false);
            if (!isFinished) {
                updateGUI(intent);
            } else {
                letUserLogInAgain();
            }
        }
    };

    /**
     * onPause normally unregisters the receiver first. Unregistering it again throws
     * IllegalArgumentException, which the empty catch absorbs.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            getActivity().unregisterReceiver(br);
        } catch (Exception e) {

        }
    }

    /**
     * Splits the remaining milliseconds into whole hours, leftover minutes and leftover seconds.
     * For example, 3,725,000 ms gives 1 hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds,
     * shown as "01:02:05". A missing countdown extra shows "00:00:00".
     */
    private void updateGUI(Intent intent) {

        if (intent.getExtras() != null) {
            long millisUntilFinished = intent.getLongExtra("countdown", 0);
            TextView tv1 = (TextView) rootView.findViewById(R.id.login_lock);
            tv1.setText("Login locked until: " + String.format(FORMAT, TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
            ));

            Log.i("TAG", "Countdown seconds remaining: " + millisUntilFinished / 1000);
        }

    }

    /**
     * Undoes the lock set up in onCreateView and clears the stored lock flag, so the next
     * onCreateView does not lock the screen again.
     */
    private void letUserLogInAgain() {
        rootView.findViewById(R.id.login_lock).setVisibility(View.GONE);
        rootView.findViewById(R.id.membership_button_login).setOnClickListener(buttonOnClickListener);
        rootView.findViewById(R.id.tv_login_facebook).setOnClickListener(buttonOnClickListener);
        rootView.findViewById(R.id.tv_login_google).setOnClickListener(buttonOnClickListener);
        ScreenShotHelper.setLockLoginIn(getActivity(), false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause. RECEIVER_NOT_EXPORTED keeps broadcasts from other
        // apps from reaching br.
        ContextCompat.registerReceiver(getActivity(), br, new IntentFilter("com.cyvalor.starepaper.services.countdown_br"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(br);
    }


    /**
     * Refreshes the host's profile header and back navigation as a side effect every time the
     * framework or any caller queries the hint.
     */
    @Override
    public boolean getUserVisibleHint() {
        MainActivity mainActivity = (MainActivity) getContext();
        mainActivity.setProfile();
        mainActivity.changeBackToNav();
        return super.getUserVisibleHint();
    }

    /**
     * Start init views layout
     */
    private void initLayout() {
        // Any user whose name is not exactly GUEST counts as signed in. For a guest the login
        // layout stays as inflated and nothing else is refreshed.
        if (!BaseActivity.currentUser.getUserName().equals(GUEST)) {
            rootView.findViewById(LAYOUT_LOGIN).setVisibility(View.GONE);
            rootView.findViewById(LAYOUT_LOGOUT).setVisibility(View.VISIBLE);
            MainActivity mainActivity = (MainActivity) getContext();
            mainActivity.setProfile();
            mainActivity.changeBackToNav();
            initTextView();
            initImageView();
            initProfileWebView();
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Profile");
            mFirebaseAnalytics.logEvent("view_screen", bundle);
        }
    }

    private void initImageView() {
        // A new LoginUser built from the activity supplies the stored image URL. An empty URL
        // returns before Glide runs, so the image view keeps its current content.
        LoginUser user = new LoginUser(getActivity());
        if (user.getUserImageURL().equals(""))
            return;
        String profileURL = user.getUserImageURL();
        ImageView plate = (ImageView) rootView.findViewById(R.id.image_profile);
        Glide.with(getContext()).load(profileURL).centerCrop().into(plate);

    }

    /**
     * Builds the one-entry history URL list and loads its first entry in the profile WebView. It
     * runs on every initLayout for a signed-in user and again after a successful coupon redeem.
     */
    private void initProfileWebView() {


        urlArray = new String[]{
                url = "https://epaper.example/epaper/e-commerce/api_v2/subscriptionHistoryList.php?id=" + BaseActivity.currentUser.getUserID() + "&vccode=" + AppUtils.INSTANCE.getVCKey() + "&vcdate=" + String.valueOf(AppUtils.INSTANCE.unixTimeStamp())
        };

        profileURL = new ArrayList<String>();
        for (int i = 0; i < urlArray.length; i++) {
            profileURL.add(urlArray[i]);
        }

        final WebView webview = (WebView) rootView.findViewById(R.id.profile_webview);
        final TextView noInternet = (TextView) rootView.findViewById(R.id.tv_no_internet);
        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.profile_progressBar);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.setHorizontalScrollBarEnabled(true);
        webview.setVerticalScrollBarEnabled(true);
        // Appends the VC key and a fresh timestamp at load time. The same string is compared in
        // shouldInterceptRequest below, so both must stay built from this one value.
        final String urlLink = profileURL.get(0) + "&vccode=" + AppUtils.INSTANCE.getVCKey() + "&vcdate=" + String.valueOf(AppUtils.INSTANCE.unixTimeStamp());

        webview.setWebViewClient(new SpecialWebView(progressBar) {


            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                try {
                    if (!request.getUrl().toString().equals(urlLink.trim())) {
                        return super.shouldInterceptRequest(view, request);
                    }
                    OkHttpClient httpClient = new OkHttpClient();
                    Request.Builder builder = new Request.Builder();
                    String token = AppPreference.Companion.getInstance(App.instance).getString("authbearer").toString();
                    Request getRequest = builder
                            .url(urlLink.trim()).addHeader("Authorization", "Bearer " + token)

                            .build();
                    Response webResponse = FirebasePerfOkHttpClient.execute(httpClient.newCall(getRequest));

                    return new WebResourceResponse(null, webResponse.header("content-encoding", "utf-8"), webResponse.body().byteStream());
                } catch (Exception e) {
                    return super.shouldInterceptRequest(view, request);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                webview.setVisibility(View.GONE);
                if (noInternet != null) {
                    noInternet.setVisibility(View.VISIBLE);
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (webview != null) {
                    webview.setVisibility(View.GONE);
                }

                if (noInternet != null) {
                    noInternet.setVisibility(View.VISIBLE);
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });
        // Here the name resolves to LoginFragment's own SpecialWebChromeClient, because this
        // method sits outside MyPagerAdapter.
        webview.setWebChromeClient(new SpecialWebChromeClient(progressBar));
        webview.loadUrl(urlLink);


    }

    /**
     * Init EditText Object
     */
    private void initEditext() {
        // Also runs after each successful login, so the credential fields are emptied then. Each
        // call attaches one more email watcher to the field.
        userEmail = (EditText) rootView.findViewById(R.id.membership_edittext_userLoginEmail);
        userPass = (EditText) rootView.findViewById(R.id.membership_edittext_userLoginPass);
        userEmail.setText("");
        userPass.setText("");
        userEmail.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Flags a non-empty address that activity.isEmailValid rejects. An empty field is left
            // without an error.
            public void afterTextChanged(Editable s) {
                String email = userEmail.getText().toString();
                if (!activity.isEmailValid(email) && !email.equals(""))
                    userEmail.setError("Email is invalid");
            }
        });

    }

    /**
     * Init TextView Object
     */
    private void initTextView() {
        // The email shown comes from the in-memory current user, while the name comes from the
        // user preferences file and falls back to GUEST when the key is absent.
        SharedPreferences shared = getContext().getSharedPreferences(SHARE_PREFRENCES_NAME, getContext().MODE_PRIVATE);
        TextView email = (TextView) rootView.findViewById(TEXT_VIEW_EMAIL);
        TextView userName = (TextView) rootView.findViewById(TEXT_VIEW_NAME);
        email.setText(activity.formatString(BaseActivity.currentUser.getUserEmail()));
        userName.setText(shared.getString(KEY_FULL_NAME, GUEST));

    }

    /**
     * Init Button Object
     */
    private void initButton() {
        // The login control is an ImageView, and all five controls share buttonOnClickListener,
        // which dispatches on the view id.
        ImageView login = (ImageView) rootView.findViewById(BUTTON_LOGIN);
        TextView forgetPass = (TextView) rootView.findViewById(BUTTON_FORGOT_PASS);
        TextView logout = (TextView) rootView.findViewById(BUTTON_LOGOUT);
        TextView changePassword = (TextView) rootView.findViewById(BUTTON_CHANGE_PASSWORD);
        register = (TextView) rootView.findViewById(BUTTON_REGISTER);
        login.setOnClickListener(buttonOnClickListener);
        forgetPass.setOnClickListener(buttonOnClickListener);
        logout.setOnClickListener(buttonOnClickListener);
        changePassword.setOnClickListener(buttonOnClickListener);
        register.setOnClickListener(buttonOnClickListener);
    }


    private View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the soft keyboard before any action, but only when some view holds focus,
            // since the window token comes from that view.
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (getActivity().getCurrentFocus() != null)
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            switch (v.getId()) {
                case BUTTON_CHANGE_PASSWORD:
                    Intent intent = new Intent(getActivity(), EpaperEditProfileActivity.class);
                    startActivity(intent);
                    break;

                case BUTTON_LOGIN:
                    // A normal login passes a null id, which Login ignores for this type.
                    Login(LOGIN_NORMAL, null);
                    break;
                case BUTTON_FORGOT_PASS:
                    startActivity(new Intent(activity, ForgotPasswordActivity.class));
                    break;
                case BUTTON_REGISTER:
                    startActivity(new Intent(activity, RegisterActivity.class));
                    break;
                case BUTTON_LOGOUT:

                    // Logout only happens after confirmation. OK runs Logout and clears the
                    // credential fields, while Cancel just closes the dialog.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle("Confirm Logout");
                    alertDialogBuilder.setMessage("Are you sure you want to logout?");
                    alertDialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Logout();
                            userEmail.setText("");
                            userPass.setText("");
                        }
                    });
                    alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, null);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                    break;
            }

        }
    };


    /**
     * Start login function after clicking the login button
     */
    private void Login(String loginType, String id) {
        // The text fields are read for every login type, so a social login also sends whatever
        // they currently contain. Only the normal type rejects empty fields, showing a dialog and
        // returning before any network call.
        String usernametxt = userEmail.getText().toString();
        passwordtxt = userPass.getText().toString();
        String fb_id = "";
        String google_id = "";
        if (loginType.equals(LOGIN_NORMAL)) {
            if (usernametxt.equalsIgnoreCase("") || passwordtxt.equalsIgnoreCase("")) {
                //empty warning
                activity.showBasicDialog(getString(R.string.login_empty_warning_text));
                return;
            }
            // Clearing socialID keeps the failure dialog below from offering social registration
            // after a rejected email login.
            socialID = null;

        } else if (loginType.equals(LOGIN_FACKEBOOK)) {
            fb_id = id;
        } else {
            google_id = id;
        }
        // The progress dialog is dismissed in both onResponse and onFailure.
        AppUtils.INSTANCE.showProgressDialog(getContext());
        apiInterface = ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class);
        Call<ProfileLoginResponse> loginUserCall = apiInterface.loginUser(usernametxt, passwordtxt, BaseActivity.currentUser.getDeviceID(), fb_id, google_id, AppUtils.INSTANCE.getDeviceType(getContext()), "Android", AppUtils.INSTANCE.getSTORE_TYPE(), AppUtils.INSTANCE.getSTORE_VERSION(), AppUtils.INSTANCE.getDeviceName());
        // Effectively final copies that the anonymous callback can capture, since fb_id and
        // google_id are reassigned above.
        String finalFb_id = fb_id;
        String finalGoogle_id = google_id;
        loginUserCall.enqueue(new Callback<ProfileLoginResponse>() {
            @Override
            public void onResponse(Call<ProfileLoginResponse> call, retrofit2.Response<ProfileLoginResponse> response) {
                AppUtils.INSTANCE.dismissProgressDialog();
                // Only HTTP 200 is parsed. Any other code shows the API error dialog with
                // AppUtils' message for the response.
                if (response.code() == 200) {
                    // The auth header is stored from every 200 response, before the body's state
                    // is checked.
                    AppUtils.INSTANCE.setAuthHeader(response.headers(), getActivity());
                    String title = "";
                    String message = "";
                    ProfileLoginResponse object = response.body();
                    // A state of "fail", in any letter case, shows the server message. On OK, a
                    // social login whose socialID is still set opens RegisterActivity prefilled
                    // with the social profile.
                    if (object.getState().equalsIgnoreCase("fail")) {
                        message = object.getMessage();
                        DialogUtilities.showSingleButtonDialog(getActivity(), "Login Failed", message, new DialogUtilities.SingleButtonCallback() {
                            @Override
                            public void onYesClicked() {
                                if (socialID!=null){
                                    startRegisterActivityWithBundle(socialEmail, socialGender, socialFirstName, socialLastName, socialPicture);
                                }
                            }
                        });


                    } else {
                        AppUtils.INSTANCE.dismissProgressDialog();
                        // The new current user keeps the typed password, and LoginAccessController
                        // records it.
                        BaseActivity.currentUser = new LoginUser(activity, object, passwordtxt);
                        sendDeviceIDToServer(BaseActivity.currentUser);
                        title = getString(R.string.message_login_autorised_success);
                        message = object.getMessage();
                        Bundle bundle = new Bundle();
                        // The analytics method comes from which id was non-empty. For example, a
                        // Google login with id "g1" and fb_id "" logs "Google", and a login with
                        // both ids empty logs "Email".
                        if (!finalFb_id.equals("")) {
                            bundle.putString(FirebaseAnalytics.Param.METHOD, "Facebook");
                        } else if (!finalGoogle_id.equals("")) {
                            bundle.putString(FirebaseAnalytics.Param.METHOD, "Google");
                        } else {
                            bundle.putString(FirebaseAnalytics.Param.METHOD, "Email");
                        }
                        bundle.putString("user_id", BaseActivity.currentUser.getUserID());
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
                        String finalTitle = title;
                        String finalMessage = message;
                        DialogUtilities.showSingleButtonDialog(getActivity(), finalTitle, finalMessage, new DialogUtilities.SingleButtonCallback() {
                            @Override
                            public void onYesClicked() {

                            }
                        });
                        // initLayout switches to the profile layout, now that currentUser is no
                        // longer GUEST, and initEditext clears the credential fields.
                        initLayout();
                        initEditext();
                    }
                } else {
                    DialogUtilities.showSingleButtonDialog(requireActivity(), requireActivity().getString(R.string.string_error_api_dialog_header), AppUtils.INSTANCE.errorMessage(response));
                }
            }

            private void sendDeviceIDToServer(LoginUser currentUser) {
                LoginAccessController.add(getActivity(), currentUser);
            }

            @Override
            public void onFailure(Call<ProfileLoginResponse> call, Throwable t) {
                AppUtils.INSTANCE.dismissProgressDialog();
                // A network failure, as opposed to a rejected login, ends in the generic
                // login-failure alert from loginFail.
                loginFail.onFinishDownloadFail();
            }
        });

    }

    /**
     * Start logout function after clicking the logout button
     */
    private void Logout() {
        // In debug mode a confirmation dialog showing logoutRequestLink comes first, and only its
        // positive button calls the API. Any other button dismisses the dialog unless the activity
        // is already finishing.
        if (activity.isDebugMode()) {
            // show confirm url detail dialog
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == AlertDialog.BUTTON_POSITIVE) {
                        // call the back end function when ok is clicked
                        logoutUserApi();
                    } else {
                        if (!getActivity().isFinishing()) {
                            // only closed the dialog
                            dialog.dismiss();
                        }
                    }
                }
            };
            AlertDialog dia = activity.createDebugAlert("send to server", activity.formatString("URL:%s", logoutRequestLink), listener).create();
            dia.show();
        } else {
            // call the back end function if no debug mode
            logoutUserApi();
        }

    }

    /**
     * backend function
     * Callback is used to handle incoming network response.
     */

    private void logoutUserApi() {
        // Sends the current user's email, an empty second argument, the user id, device id and
        // device and store details to the logout API.
        apiInterface = ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class);
        AppUtils.INSTANCE.showProgressDialog(getContext());
        Call<GeneralResponse> logoutUserCall = apiInterface.logoutUser(BaseActivity.currentUser.getUserEmail(), "", BaseActivity.currentUser.getUserID(), BaseActivity.currentUser.getDeviceID(), AppUtils.INSTANCE.getDeviceType(getContext()), "Android", AppUtils.INSTANCE.getSTORE_TYPE(), AppUtils.INSTANCE.getSTORE_VERSION(), AppUtils.INSTANCE.getDeviceName());
        logoutUserCall.enqueue(new Callback<GeneralResponse>() {
            @Override
            public void onResponse(Call<GeneralResponse> call, retrofit2.Response<GeneralResponse> response) {
                AppUtils.INSTANCE.dismissProgressDialog();
                // Decision rules: state "success" signs out of Google and reports success with the
                // user name. A state whose message contains "Token missing" also signs out and
                // counts as success, with the failure title. Any other state, a null state or a
                // null body counts as failure.
                if (response.code() == 200) {
                    String title = "";
                    String message = "Logout successful";
                    boolean success = true;
                    GeneralResponse object = response.body();
                    if (object != null) {
                        if (object.getState() != null) {
                            if (object.getState().equals("success")) {

                                // Ends the Google Sign-In session together with the server
                                // session. The completion result is ignored.
                                mGoogleSignInClient.signOut()
                                        .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                            }
                                        });
                                title = Objects.requireNonNull(getActivity()).getString(R.string.message_logout_success);
                                // The name is read here, before logoutUser calls
                                // currentUser.Logout, so the message still names the departing
                                // user.
                                message = BaseActivity.currentUser.getUserName() + " " + object.getMessage();
                            } else {
                                title = getString(R.string.dialog_logout_fail_title);
                                message = object.getMessage();
                                if (message.contains("Token missing")) {
                                    mGoogleSignInClient.signOut()
                                            .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                }
                                            });
                                } else {
                                    success = false;
                                }
                            }
                        } else {
                            title = getString(R.string.dialog_logout_fail_title);
                            success = false;
                        }
                    } else {
                        title = getString(R.string.dialog_logout_fail_title);
                        success = false;
                    }
                    logoutUser(title, message, success);
                } else {
                    // For a non-200 response the dialog shows the body if there is one, otherwise
                    // the response headers.
                    DialogUtilities.showSingleButtonDialog(requireActivity(), requireActivity().getString(R.string.string_error_api_dialog_header), response.body() != null ? response.body().toString() : response.headers().toString());
                }
            }

            @Override
            public void onFailure(Call<GeneralResponse> call, Throwable t) {
                // A failed request only removes the progress dialog, and only while the activity
                // is still alive. No message is shown.
                if (!activity.isFinishing()) {
                    AppUtils.INSTANCE.dismissProgressDialog();
                }
            }
        });
    }

    private void logoutUser(String title, String message, boolean success) {
        if (success) {
            // On success the stored bearer token becomes empty, so later authorized WebView
            // fetches send "Bearer " with nothing after it. The layouts swap back to login and the
            // name and email views are refreshed. The result dialog appears whether or not the
            // logout succeeded.
            AppPreference.Companion.getInstance(getContext()).putString("authbearer", "");
            rootView.findViewById(R.id.membership_layout_login).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.membership_layout_logout).setVisibility(View.GONE);
            BaseActivity.currentUser.Logout();
            initTextView();
        }
        DialogUtilities.showSingleButtonDialog(getActivity(), title, message, new DialogUtilities.SingleButtonCallback() {
            @Override
            public void onYesClicked() {

            }
        });
    }

    /**
     * Set once a connection resolution has started, so onConnectionFailed does not launch a second
     * one while the first is pending.
     */
    private boolean mIsResolving = false;

    /**
     * Set by onSignInClicked and cleared when the client connects.
     */
    private boolean mShouldResolve = false;


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mShouldResolve = false;
        if (mGoogleApiClient.isConnected()) {
            Log.d("P", String.valueOf(Plus.PeopleApi.getCurrentPerson(mGoogleApiClient)));
        }
        if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {

            Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
            String personName = currentPerson.getDisplayName();
            String personPhotoUrl = "None";
            socialID = currentPerson.getId();
            socialPlatform = LOGIN_GOOGLE_PLUS;
            if (currentPerson.hasImage()) {
                Person.Image image = currentPerson.getImage();
                if (image.hasUrl()) {
                    personPhotoUrl = image.getUrl();
                }

            }
            int i = currentPerson.getGender();
            socialGender = "";
            // A gender value of 0 maps to male, and any other value, including values for unknown
            // gender, maps to female.
            if (i == 0) {

                socialGender = RegisterActivity.REGISTER_GENDER_MALE;
            } else {
                socialGender = RegisterActivity.REGISTER_GENDER_FEMALE;
            }

            String ageRangeText = "";

            if (currentPerson.hasAgeRange()) {
                Person.AgeRange ageRange = currentPerson.getAgeRange();
                if (ageRange.hasMax()) {
                    ageRangeText = "AgeRange:  Max:" + ageRange.getMax();
                }
                if (ageRange.hasMin()) {
                    int minage = ageRange.getMin();
                }
            }

            // With GET_ACCOUNTS granted, the account name becomes the email at once. Otherwise the
            // permission is requested with code 1 and Login below proceeds with the previous
            // socialEmail, while onRequestPermissionsResult fills the email later.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                socialEmail = Plus.AccountApi.getAccountName(mGoogleApiClient);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.GET_ACCOUNTS},
                        1);
            }
            socialFirstName = currentPerson.getName().getGivenName();
            socialLastName = currentPerson.getName().getFamilyName();

            // Drops the last two characters of the photo URL and appends 300. For example, a URL
            // ending in "sz=50" becomes one ending in "sz=300".
            socialPicture = personPhotoUrl.substring(0, personPhotoUrl.length() - 2) + 300;
            Login(socialPlatform, socialID);
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();

        }
    }

    /**
     * Starts a login with the platform and id stored by the most recent social flow.
     */
    private void loginWithSocialApp() {
        Login(socialPlatform, socialID);
    }


    /**
     * Prefills registration with the social profile. socialPlatform must be non-null here; the id
     * goes under the Facebook key when the platform is LOGIN_FACKEBOOK and under the Google key
     * otherwise.
     */
    private void startRegisterActivityWithBundle(String socialEmail, String socialGender, String socialFirstName, String socialLastName, String socialPicture) {
        Intent i = new Intent(getActivity(), RegisterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(RegisterActivity.REGISTER_FIRST_NAME_KEY, socialFirstName);
        bundle.putString(RegisterActivity.REGISTER_LAST_NAME_KEY, socialLastName);
        bundle.putString(RegisterActivity.REGISTER_EMAIL_KEY, socialEmail);
        bundle.putString(RegisterActivity.REGISTER_GENDER_KEY, socialGender);
        bundle.putString(RegisterActivity.REGISTER_PICTURE_KEY, socialPicture);
        if (socialPlatform.equals(LoginFragment.LOGIN_FACKEBOOK))
            bundle.putString(RegisterActivity.REGISTER_FACEBOOK_ID, socialID);
        else
            bundle.putString(RegisterActivity.REGISTER_GOOGLE_PLUS_ID, socialID);

        i.putExtras(bundle);
        startActivity(i);
    }


    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
// Could not connect to Google Play Services.  The user needs to select an account,
// grant permissions or resolve an error in order to sign in. Refer to the javadoc for
// ConnectionResult to see possible error codes.

        if (!mIsResolving && connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(activity, GOOGLE_PLUS_SIGNIN_RETURN_CODE);
                mIsResolving = true;
            } catch (IntentSender.SendIntentException e) {

                mIsResolving = false;
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the GET_ACCOUNTS request made in onConnected. Only an explicit
        // grant reads the account name.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            socialEmail = Plus.AccountApi.getAccountName(mGoogleApiClient);
        }
    }


    /**
     * A static receiver, so it holds no fragment reference. It restarts LockDownCounterService on
     * any broadcast it receives, using a foreground start from API 26.
     */
    public static class Restarter extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.i("Broadcast Listened", "Service tried to stop");
            try {
                if (Build.VERSION.SDK_INT >= 26) {
                    context.startForegroundService(new Intent(context, LockDownCounterService.class));
                } else {
                    context.startService(new Intent(context, LockDownCounterService.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cTimer != null)
            cTimer.cancel();
    }

    /**
     * Used by Login's onFailure to show the host's standard login-failure alert. It requires the
     * host to be a BaseActivity.
     */
    private JsonDownloader.JsonCallbackFail loginFail = new JsonDownloader.JsonCallbackFail() {
        @Override
        public void onFinishDownloadFail() {
            AlertDialog loginFailDia = ((BaseActivity) getActivity()).createAlert(R.string.dialog_login_fail_title, R.string.dialog_login_fail_message, null).create();
            loginFailDia.show();
        }
    };
}
