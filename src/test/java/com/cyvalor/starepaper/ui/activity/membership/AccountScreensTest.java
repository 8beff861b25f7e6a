/*
 * Robolectric tests for the account screens opened from a signed-in profile tab: forgot password,
 * edit profile with a new picture, and change password. They reuse LoginFragmentTest's helpers.
 * login starts the app from the splash and signs in, and awaitDialog waits for a titled dialog,
 * returns its message and presses its Yes button. Because each screen is started through a
 * recorded intent, the tests build every next activity by hand from the shadow's
 * getNextStartedActivity. Password changes and uploads go to the test server, which the @After
 * hook resets between tests.
 */
package com.cyvalor.starepaper.ui.activity.membership;

import static com.cyvalor.starepaper.TestSupport.await;
import static com.cyvalor.starepaper.ui.fragment.membership.LoginFragmentTest.awaitAlert;
import static com.cyvalor.starepaper.ui.fragment.membership.LoginFragmentTest.awaitDialog;
import static com.cyvalor.starepaper.ui.fragment.membership.LoginFragmentTest.login;
import static com.cyvalor.starepaper.ui.fragment.membership.LoginFragmentTest.openLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.TestSupport;
import com.cyvalor.starepaper.ui.activity.EpaperChangePasswordActivity;
import com.cyvalor.starepaper.ui.activity.EpaperEditProfileActivity;
import com.cyvalor.starepaper.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Forgot password, edit profile with a new picture, change password. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * The server is reset after each test, so a changed password or an uploaded picture does not
     * carry into the next one.
     */
    @After
    public void resetServer() throws Exception {
        TestSupport.resetServer();
    }

    /**
     * Signs in, closes the success dialog, and builds the screen from the intent started by the
     * profile tab's membership_button_change_password button. That intent leads to
     * EpaperEditProfileActivity.
     */
    private static EpaperEditProfileActivity openEditProfile() {
        MainActivity main = login("mei.ling@example.com", "secret123");
        // awaitDialog also presses Yes, so the dialog no longer covers the tab before the button
        // is clicked.
        awaitDialog("Login Successful");
        main.findViewById(R.id.membership_button_change_password).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(EpaperEditProfileActivity.class, edit).setup().get();
    }

    @Test
    public void forgotPasswordSendsTheLinkAndCloses() {
        // openLogin, unlike login, leaves the user signed out on the profile tab, where the
        // forgot-password button is shown.
        MainActivity main = openLogin();
        main.findViewById(R.id.membership_button_forgetpassword).performClick();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) forgot.findViewById(R.id.et_forgot_email)).setText("mei.ling@example.com");
        forgot.findViewById(R.id.iv_submit).performClick();
        // The message must name the address that was typed. awaitDialog closes the dialog, which
        // is what lets the screen finish.
        assertEquals("A link to reset your password has been sent to mei.ling@example.com", awaitDialog("success"));
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void editProfileRenamesAndUploadsThePicture() {
        EpaperEditProfileActivity edit = openEditProfile();
        ((EditText) edit.findViewById(R.id.et_edit_first)).setText("Mei");
        ((ImageView) edit.findViewById(R.id.iv_profile_image)).setImageDrawable(new BitmapDrawable(
                edit.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        edit.findViewById(R.id.iv_save).performClick();
        // This confirmation is an AlertDialog, not the single-button dialog that awaitDialog looks
        // for.
        awaitAlert("Profile updated successfully");
        android.content.SharedPreferences user = edit.getSharedPreferences("user", Context.MODE_PRIVATE);
        // The new first name is joined to the unchanged last name from the account, so only the
        // first part of the stored full name changes.
        assertEquals("Mei Tan", user.getString("userFullName", ""));
        // The picture URL is stored after the alert, so it is polled. Its prefix holds the
        // signed-in user's id, 1001, followed by an underscore.
        await(() -> user.getString("pictureURL", "").startsWith("https://bucket.example/epaper/mobimax/bucket/profile/1001_"));
    }

    @Test
    public void aWrongOldPasswordShowsTheServersMessage() {
        EpaperEditProfileActivity edit = openEditProfile();
        edit.findViewById(R.id.tv_change_password).performClick();
        EpaperChangePasswordActivity change = Robolectric.buildActivity(EpaperChangePasswordActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        ((EditText) change.findViewById(R.id.et_old_password)).setText("secret999");
        ((EditText) change.findViewById(R.id.et_new_password)).setText("newpass1");
        ((EditText) change.findViewById(R.id.et_confirm_password)).setText("newpass1");
        change.findViewById(R.id.iv_confirm).performClick();
        // A wrong old password comes back from the server. Its text is shown as the message of a
        // dialog titled with the API error header.
        assertEquals("The old password is incorrect", awaitDialog(change.getString(R.string.string_error_api_dialog_header)));
    }

    @Test
    public void changePasswordChecksTheConfirmationThenChangesIt() {
        EpaperEditProfileActivity edit = openEditProfile();
        edit.findViewById(R.id.tv_change_password).performClick();
        EpaperChangePasswordActivity change = Robolectric.buildActivity(EpaperChangePasswordActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        ((EditText) change.findViewById(R.id.et_old_password)).setText("secret123");
        ((EditText) change.findViewById(R.id.et_new_password)).setText("newpass1");
        ((EditText) change.findViewById(R.id.et_confirm_password)).setText("newpass2");
        // A confirmation that differs from the new password is refused with an AlertDialog before
        // any change is made.
        change.findViewById(R.id.iv_confirm).performClick();
        awaitAlert("New Passwords Do not Match");

        ((EditText) change.findViewById(R.id.et_confirm_password)).setText("newpass1");
        change.findViewById(R.id.iv_confirm).performClick();
        awaitAlert("Password changed successfully");
        // Signing in again from a fresh start with the new password proves that the change was
        // saved on the server, not just on this screen.
        login("mei.ling@example.com", "newpass1");
        assertEquals("Welcome back, Mei Ling", awaitDialog("Login Successful"));
    }
}
