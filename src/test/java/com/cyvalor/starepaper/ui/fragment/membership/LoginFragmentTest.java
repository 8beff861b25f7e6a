/*
 * Robolectric tests for the profile tab's sign-in, plus the helpers that the other membership
 * tests import. openLogin runs the store from launch and opens the tab. login fills and submits
 * the e-mail form without waiting. awaitDialog and awaitAlert poll Robolectric's list of shown
 * dialogs until one matches. The tests cover e-mail login and logout, which are checked through
 * BaseActivity.currentUser and the stored authbearer key, and Facebook and Google sign-in. They
 * also cover the purchase-history web page, served through its WebViewClient, and the login lock
 * timed by LockDownCounterService. The @After hook clears both social accounts and the server
 * data.
 */
package com.cyvalor.starepaper.ui.fragment.membership;

import static com.cyvalor.starepaper.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.artifex.mupdfdemo.custom.utils.ScreenShotHelper;
import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.store.StoreScreens;
import com.cyvalor.starepaper.TestSupport;
import com.cyvalor.starepaper.services.LockDownCounterService;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.ui.activity.EpaperPurchaseHistory;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.ui.activity.SubscriptionPlan;
import com.cyvalor.starepaper.ui.activity.membership.RegisterActivity;
import com.cyvalor.starepaper.utils.AppPreference;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

/** Sign in, sign out, social sign-in, login lock and purchase history from the profile tab. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    /**
     * Both social accounts are cleared, so a sign-in chosen in one test cannot log in the next
     * test's user.
     */
    @After
    public void resetServer() throws Exception {
        GoogleSignIn.setChosenAccount(null);
        LoginManager.clearChosenAccount();
        TestSupport.resetServer();
    }

    /** From the app's start: the splash screen, then MainActivity with its profile tab open. */
    public static MainActivity openLogin() {
        // the store's own requests (each storing the token it was sent with) are answered first
        MainActivity main = StoreScreens.openStore();
        // Idling two seconds runs the delayed work left by the store before the profile tab is
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.findViewById(R.id.profile).performClick();
        // Idling again lets the tab's fragment change commit, so the login fields can be found.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Opens the profile tab and signs in with e-mail and password; returns the result dialog. */
    public static MainActivity login(String email, String password) {
        // Returns without waiting for the answer. Callers use awaitDialog with the expected title
        // to wait for the outcome.
        MainActivity main = openLogin();
        ((EditText) main.findViewById(R.id.membership_edittext_userLoginEmail)).setText(email);
        ((EditText) main.findViewById(R.id.membership_edittext_userLoginPass)).setText(password);
        main.findViewById(R.id.membership_button_login).performClick();
        return main;
    }

    /**
     * Waits for a shown single-button dialog titled title, returns its message and closes it
     * (other screens' dialogs, e.g. the store's, may show meanwhile).
     */
    public static String awaitDialog(String title) {
        // A one-element array is used because the polling lambda can only capture effectively
        // final locals, yet it must hand the match back out.
        Dialog[] found = new Dialog[1];
        await(() -> {
            // Every shown dialog is scanned on each poll. If several match, the last one in the
            // list is kept.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Dismissed dialogs stay in getShownDialogs, so isShowing skips the closed ones
                // from earlier steps.
                TextView shown = dialog.isShowing() ? dialog.findViewById(R.id.TitleTextView) : null;
                if (shown != null && shown.getText().toString().equals(title)) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        // The message is read before Yes is pressed. The idle then runs whatever the click posts,
        // such as finishing a screen or starting the next one.
        String message = ((TextView) found[0].findViewById(R.id.TextTextView)).getText().toString();
        found[0].findViewById(R.id.YesButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** Waits for a shown AlertDialog (the screens' own kind) with this message and returns it. */
    public static AlertDialog awaitAlert(String message) {
        AlertDialog[] found = new AlertDialog[1];
        await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // String.valueOf turns a null message into the text null instead of throwing, so
                // alerts without a message simply do not match.
                if (dialog.isShowing() && dialog instanceof AlertDialog
                        && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                    found[0] = (AlertDialog) dialog;
                }
            }
            return found[0] != null;
        });
        // The alert is returned still open, so the caller can press one of its buttons, as the
        // logout test does.
        return found[0];
    }

    @Test
    public void emailLoginOpensTheProfileAndKeepsTheSession() {
        MainActivity main = login("mei.ling@example.com", "secret123");
        assertEquals("Welcome back, Mei Ling", awaitDialog("Login Successful"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.membership_layout_logout).getVisibility());
        assertEquals("Mei Ling Tan", ((TextView) main.findViewById(R.id.membership_textview_username)).getText().toString());
        // A successful login stores a bearer of 40 characters under authbearer.
        assertEquals(40, AppPreference.Companion.getInstance(main).getString("authbearer").length());
    }

    @Test
    public void wrongPasswordIsRefused() {
        MainActivity main = login("mei.ling@example.com", "wrong");
        assertEquals("Incorrect password", awaitDialog("Login Failed"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.membership_layout_login).getVisibility());
        // After a refused login the static current user is still the guest.
        assertEquals("GUEST", BaseActivity.currentUser.getUserName());
    }

    @Test
    public void socialSignInSendsANewAccountToSignUpAndLogsInAKnownOne() {
        LoginManager.setChosenAccount("555000111", "siew.lan@example.com", "Siew Lan", "Ong", "female", "");
        MainActivity main = openLogin();
        main.findViewById(R.id.btn_facebook_custom).performClick();
        // An unknown Facebook id produces a Login Failed dialog, followed by the sign-up screen.
        assertTrue(awaitDialog("Login Failed").contains("not registered"));
        Intent signUp = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), signUp.getComponent().getClassName());
        // The sign-up intent carries the social id and first name as extras, which
        // RegisterActivity uses to fill its form.
        assertEquals("555000111", signUp.getStringExtra(RegisterActivity.REGISTER_FACEBOOK_ID));
        assertEquals("Siew Lan", signUp.getStringExtra(RegisterActivity.REGISTER_FIRST_NAME_KEY));

        GoogleSignIn.setChosenAccount(new GoogleSignInAccount("113344556677889900", "wei.jie@example.com", "Wei Jie", "Lim"));
        main.findViewById(R.id.btn_google_custom).performClick();
        // Google sign-in is started for a result. receiveResult returns RESULT_OK with an empty
        // intent, and the account given to GoogleSignIn supplies the user, id 1002 here.
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(signIn, MainActivity.RESULT_OK, new Intent());
        assertEquals("Welcome back, Wei Jie", awaitDialog("Login Successful"));
        assertEquals("1002", BaseActivity.currentUser.getUserID());
    }

    @Test
    public void aFailedEmailLoginAfterASocialOneDoesNotOpenSignUp() {
        LoginManager.setChosenAccount("555000111", "siew.lan@example.com", "Siew Lan", "Ong", "female", "");
        MainActivity main = openLogin();
        main.findViewById(R.id.btn_facebook_custom).performClick();
        // After this dialog the empty-bodied loop drains every intent recorded so far, so the
        // check below sees only intents started by the e-mail attempt.
        awaitDialog("Login Failed");
        while (shadowOf(main).getNextStartedActivity() != null) ;

        ((EditText) main.findViewById(R.id.membership_edittext_userLoginEmail)).setText("mei.ling@example.com");
        ((EditText) main.findViewById(R.id.membership_edittext_userLoginPass)).setText("wrong");
        main.findViewById(R.id.membership_button_login).performClick();
        assertEquals("Incorrect password", awaitDialog("Login Failed"));
        // Each activity started after the failed e-mail login must be something other than
        // RegisterActivity. An intent with no component also passes.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertTrue(started.getComponent() == null
                    || !RegisterActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void logoutEndsTheSession() {
        MainActivity main = login("mei.ling@example.com", "secret123");
        awaitDialog("Login Successful");
        main.findViewById(R.id.membership_button_logout).performClick();
        // The confirmation is an AlertDialog, and only its positive button carries out the logout.
        awaitAlert("Are you sure you want to logout?").getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals("Mei Ling Tan has signed out successfully", awaitDialog("Logged out successfully"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.membership_layout_login).getVisibility());
        // Logout leaves the bearer as an empty string, not removed.
        assertEquals("", AppPreference.Companion.getInstance(main).getString("authbearer"));
    }

    @Test
    public void purchaseHistoryIsFetchedWithTheBearerAndLinksToThePlans() throws Exception {
        MainActivity main = login("mei.ling@example.com", "secret123");
        awaitDialog("Login Successful");
        main.findViewById(R.id.membership_button_purchase_history).performClick();
        Intent history = shadowOf(main).getNextStartedActivity();
        EpaperPurchaseHistory page = Robolectric.buildActivity(EpaperPurchaseHistory.class, history).setup().get();
        WebView web = page.findViewById(R.id.sinchew_webView);
        // The history page is loaded with the signed-in user's id, 1001, as its id query
        // parameter.
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("1001", url.getQueryParameter("id"));
        // shouldInterceptRequest is called directly with a stub request, so the client's own
        // response body is what gets checked.
        WebResourceResponse answer = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, get(url));
        String html = new String(answer.getData().readAllBytes(), StandardCharsets.UTF_8);
        // Passing html as the assertion message shows the whole page when the row is missing.
        assertTrue(html, html.contains("Digital edition, 1 month</td><td>2025-03-01 - 2025-03-31"));

        // (?s) lets the dot match newlines, and the greedy leading .* backtracks to the last href
        // in the page. For a page whose only link is href="x", the result is x. With no href, the
        // page is returned unchanged.
        String plansLink = html.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        WebView profile = main.findViewById(R.id.profile_webview);
        // The link is handed to the profile tab's web view client, not the history page's, and
        // that client starts the SubscriptionPlan screen.
        shadowOf(profile).getWebViewClient().shouldOverrideUrlLoading(profile, plansLink);
        Intent plans = shadowOf(main).getNextStartedActivity();
        SubscriptionPlan plan = Robolectric.buildActivity(SubscriptionPlan.class, plans).setup().get();
        // The plans page opens with the same user id, 1001, as its custid parameter.
        assertTrue(shadowOf((WebView) plan.findViewById(R.id.subscription_purchase_web)).getLastLoadedUrl()
                .endsWith("/epaper/e-commerce/web-view/listofSubscription.php?custid=1001"));
    }

    @Test
    public void lockedLoginCountsDownThenUnlocks() {
        // The lock is set with 3000 ms left before the tab opens, so the tab starts out locked.
        ScreenShotHelper.setLockLoginIn(RuntimeEnvironment.getApplication(), true);
        ScreenShotHelper.setRemainingTime(RuntimeEnvironment.getApplication(), 3000L);
        MainActivity main = openLogin();
        TextView lock = main.findViewById(R.id.login_lock);
        assertEquals(View.VISIBLE, lock.getVisibility());
        ((EditText) main.findViewById(R.id.membership_edittext_userLoginEmail)).setText("mei.ling@example.com");
        ((EditText) main.findViewById(R.id.membership_edittext_userLoginPass)).setText("secret123");
        main.findViewById(R.id.membership_button_login).performClick();
        LoginManager.setChosenAccount("555000111", "siew.lan@example.com", "Siew Lan", "Ong", "female", "");
        // The dialog count is taken before the tap. An unchanged count afterwards shows that the
        // locked screen consumed the Facebook tap without any login result.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Dispatching real touch events sends the tap through the window's touch handling.
        // performClick would bypass that and reach the button directly.
        tap(main, R.id.btn_facebook_custom);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // The screen starts the counter service, but Robolectric only records it, so the test
        // builds it and runs its create and start command by hand.
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(LockDownCounterService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LockDownCounterService.class, started).create().startCommand(0, 1);
        // After 1.1 seconds of the 3 second lock, the label's prefix holds for any remaining
        // seconds below ten.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(lock.getText().toString(), lock.getText().toString().startsWith("Login locked until: 00:00:0"));
        // Three more seconds take the total past the 3000 ms set above, so the lock hides and the
        // stored lock status turns false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, lock.getVisibility());
        assertEquals(false, ScreenShotHelper.getLoginStatus(main));
        assertEquals("GUEST", BaseActivity.currentUser.getUserName());
        tap(main, R.id.btn_facebook_custom);
        // With the lock gone, the same tap now reaches the Facebook login and gets the
        // unregistered answer.
        assertTrue(awaitDialog("Login Failed").contains("not registered"));
    }

    /** A finger's tap on the middle of the view, as the screen hands it to the window. */
    private static void tap(MainActivity main, int id) {
        // The window location gives the view's top-left corner. Adding half the size gives the
        // centre, so a 200x50 view at (100, 400) is tapped at (200, 425).
        View view = main.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // ACTION_DOWN at time 0 and ACTION_UP 10 ms later, at the same point, form one tap. The
        // idle lets the click that View posts on release run.
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The WebView's request for url, as the engine hands it to the client. */
    private static WebResourceRequest get(Uri url) {
        // The stub request is a main-frame GET with no redirect, no gesture and no headers, and
        // only its URL varies.
        return new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
