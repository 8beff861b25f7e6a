/*
 * Robolectric tests for sign-up, reached from the profile tab's sign-up link. They cover the
 * form's password-confirmation check, the registration request with the chosen dialing code, and
 * filling the form from a Facebook account. openRegister builds RegisterActivity from the intent
 * that MainActivity records. The field helper both fills and looks up EditTexts. The Facebook
 * account is set through LoginManager before the button is pressed. The @After hook clears that
 * account and the server data, so each test starts unregistered and with no social account chosen.
 */
package com.cyvalor.starepaper.ui.activity.membership;

import static com.cyvalor.starepaper.TestSupport.await;
import static com.cyvalor.starepaper.ui.fragment.membership.LoginFragmentTest.awaitDialog;
import static com.cyvalor.starepaper.ui.fragment.membership.LoginFragmentTest.openLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.TestSupport;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sign-up from the profile tab: the form's checks, register.php, and Facebook sign-up. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @After
    public void resetServer() throws Exception {
        // The chosen Facebook account is cleared as well as the server, or the next test's social
        // login would pick it up.
        LoginManager.clearChosenAccount();
        TestSupport.resetServer();
    }

    /**
     * Starts from a fresh app and profile tab each time, so the second openRegister in the
     * Facebook test gets its own MainActivity and form.
     */
    private static RegisterActivity openRegister() {
        MainActivity main = openLogin();
        main.findViewById(R.id.tv_sign_up).performClick();
        return Robolectric.buildActivity(RegisterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * A null text leaves the field untouched, so the same helper also serves to look a field up
     * and read it.
     */
    private static EditText field(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        if (text != null) {
            field.setText(text);
        }
        return field;
    }

    @Test
    public void mismatchedPasswordsAreRefusedThenTheAccountIsCreated() {
        RegisterActivity register = openRegister();
        field(register, R.id.membership_edittext_email, "ah.kow@example.com");
        field(register, R.id.membership_edittext_password, "Pass word1");
        // The confirmation differs from the password only in the case of its first letter, so this
        // case shows that the comparison is case-sensitive.
        EditText confirm = field(register, R.id.membership_edittext_confirmPassword, "pass word1");
        field(register, R.id.membership_edittext_firstName, "Ah Kow");
        field(register, R.id.membership_edittext_lastName, "Lee");
        field(register, R.id.membership_edittext_mobileNumber, "123456789");
        register.findViewById(R.id.membership_button_submit).performClick();
        // The mismatch is reported as the confirm field's error, not as a dialog. String.valueOf
        // turns a missing error into the text null, so the assertion fails with a readable value.
        assertEquals("Passwords Do not match", String.valueOf(confirm.getError()));

        confirm.setText("Pass word1");
        register.findViewById(R.id.membership_button_submit).performClick();
        assertEquals("Registration successful. Welcome, Ah Kow!", awaitDialog("Registration Successful"));
        assertTrue(register.isFinishing());
        // RESULT_OK is returned to the screen that started the form once registration succeeds.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // BaseActivity.currentUser is static. Its name is the first and last names joined with a
        // space, and the password is kept exactly as typed.
        assertEquals("Ah Kow Lee", BaseActivity.currentUser.getUserName());
        assertEquals("Pass word1", BaseActivity.currentUser.getPassword());
    }

    @Test
    public void aSingaporeNumberIsSentWithItsDialingCode() {
        RegisterActivity register = openRegister();
        field(register, R.id.membership_edittext_email, "hui.min@example.com");
        field(register, R.id.membership_edittext_password, "secret456");
        field(register, R.id.membership_edittext_confirmPassword, "secret456");
        field(register, R.id.membership_edittext_firstName, "Hui Min");
        field(register, R.id.membership_edittext_lastName, "Goh");
        field(register, R.id.membership_edittext_mobileNumber, "91234567");
        ((Spinner) register.findViewById(R.id.membership_spinner_mobileNumber)).setSelection(1);
        register.findViewById(R.id.membership_button_submit).performClick();
        awaitDialog("Registration Successful");
        // Whitespace is removed from the stored accounts file so that the check does not depend on
        // how the JSON is formatted.
        assertTrue(TestSupport.serverData("accounts.json").replaceAll("\\s+", "").contains("\"phone\":\"6591234567\""));
    }

    @Test
    public void facebookSignUpChecksTheIdAndFillsTheForm() {
        // The Facebook id set here is not yet registered, so the form is filled from the account
        // instead of being refused.
        LoginManager.setChosenAccount("555000111", "siew.lan@example.com", "Siew Lan", "Ong", "female", "");
        RegisterActivity register = openRegister();
        register.findViewById(R.id.membership_button_facebook_login_custome).performClick();
        awaitDialog("Social Media Registration");
        // The form is filled after the dialog is closed, so the first-name field is polled.
        // Passing null to field only reads it.
        await(() -> "Siew Lan".equals(field(register, R.id.membership_edittext_firstName, null).getText().toString()));
        assertEquals("siew.lan@example.com", field(register, R.id.membership_edittext_email, null).getText().toString());

        // This second id is already on record, so after the registration dialog a second dialog,
        // titled with the app name, reports it as already registered.
        LoginManager.setChosenAccount("100200300400", "wei.jie@example.com", "Wei Jie", "Lim", "male", "");
        RegisterActivity again = openRegister();
        again.findViewById(R.id.membership_button_facebook_login_custome).performClick();
        awaitDialog("Social Media Registration");
        assertTrue(awaitDialog(register.getString(R.string.app_name)).contains("already registered"));
    }
}
