// Stand-in for Play services' GoogleSignIn: the real Play services artifacts are not on this class
// path. The "user" picks the account a test or run put in chosenAccount; with none chosen the
// sign-in result fails with ApiException 12501 (SIGN_IN_CANCELLED).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final int SIGN_IN_CANCELLED = 12501;

    /** Run-chosen account handed back by sign-in (and by Plus.PeopleApi); null = the user cancels. */
    public static volatile GoogleSignInAccount chosenAccount;

    private GoogleSignIn() {
    }

    public static void setChosenAccount(GoogleSignInAccount account) {
        chosenAccount = account;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = chosenAccount;
        if (account == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, "Sign-in cancelled"));
        }
        return Task.forResult(account);
    }
}
