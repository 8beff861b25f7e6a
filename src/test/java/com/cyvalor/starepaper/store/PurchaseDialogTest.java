/*
 * Drives PurchaseDialog for a signed-in reader with plain HTTP calls standing in for the browser.
 * The test logs in through the LoginFragmentTest helpers, opens the dialog with a one-day copy
 * date, and resolves the first page's 302 redirect to the subscription list. It then hands the
 * purchase redirect to the page's WebViewClient, first without a held plan and then after writing
 * subscriptions.json to give customer 1001 an active monthly plan. Only the second attempt shows
 * the success alert, whose button ends the dialog with RESULT_OK and starts SubscriptionPlan.
 */
package com.cyvalor.starepaper.store;

import static com.cyvalor.starepaper.ui.fragment.membership.LoginFragmentTest.awaitAlert;
import static com.cyvalor.starepaper.ui.fragment.membership.LoginFragmentTest.awaitDialog;
import static com.cyvalor.starepaper.ui.fragment.membership.LoginFragmentTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.TestSupport;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.ui.activity.SubscriptionPlan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The purchase web flow of a signed-in reader: the test plays the browser engine, following the
 * stand-in server's redirects and handing each new address to the page's WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseDialogTest {

    @After
    public void resetServer() throws Exception {
        // Resets the server after every test, so the subscriptions.json that this test rewrites
        // cannot leak into the next one.
        TestSupport.resetServer();
    }

    /** Where the server sends a GET of url (its Location header). */
    private static String redirect(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // With redirect following turned off, the 302 status and its Location header stay visible
        // instead of being followed.
        connection.setInstanceFollowRedirects(false);
        // Any status other than 302 fails the test here, so every URL passed in must be one that
        // redirects.
        assertEquals(302, connection.getResponseCode());
        return new URL(new URL(url), connection.getHeaderField("Location")).toString();
    }

    @Test
    public void purchaseFailsUnpaidAndSucceedsOnlyForAHeldSubscription() throws Exception {
        // The dialog opens only after the login succeeds, so the session that supplies custid 1001
        // already exists.
        MainActivity main = login("mei.ling@example.com", "secret123");
        awaitDialog("Login Successful");
        Intent intent = new Intent(main, PurchaseDialog.class).putExtra(PurchaseDialog.PURCHASE_ONE_DAY_DAY_KEY, "2026-12-17");
        PurchaseDialog purchase = Robolectric.buildActivity(PurchaseDialog.class, intent).setup().get();
        WebView web = purchase.findViewById(R.id.store_purchase_webview);
        String plans = redirect(shadowOf(web).getLastLoadedUrl());
        // The redirect carries the copy date from the intent extra and the customer ID from the
        // session.
        assertTrue(plans, plans.contains("listofSubscription.php?copydate=2026-12-17&custid=1001"));

        // The regex drops the file name and query and keeps the prefix, so
        // "P/listofSubscription.php?copydate=…" becomes "P/purchase.php?plan=monthly&custid=1001".
        String buy = plans.replaceAll("listofSubscription.php.*", "purchase.php?plan=monthly&custid=1001");
        // A true result means the client handled the address itself rather than letting the
        // WebView load it, which is what raises the payment alert.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect(buy)));
        awaitAlert("Payment was not completed");

        // The holding runs from 2026-01-01 to 2099-12-31, which covers the requested copy date of
        // 2026-12-17.
        TestSupport.putServerData("subscriptions.json", "{\"plans\": [{\"id\": \"monthly\"}], \"holdings\": [{\"user_id\": \"1001\","
                + " \"plan_id\": \"monthly\", \"start\": \"2026-01-01\", \"end\": \"2099-12-31\"}]}");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect(buy));
        awaitAlert(purchase.getString(R.string.store_purchase_success_message)).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the button click, namely the result and
        // the next activity start.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());
        assertEquals(SubscriptionPlan.class.getName(), shadowOf(purchase).getNextStartedActivity().getComponent().getClassName());
    }
}
