// Stand-in for Play services' GoogleSignInClient: the real Play services artifacts are not on this
// class path. The sign-in Intent names a picker that nothing answers; the result comes from
// GoogleSignIn.getSignedInAccountFromIntent and the run-chosen account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra("requestEmail", options.requestEmail);
    }

    public Task<Void> signOut() {
        Log.d("GoogleSignInStub", "signOut");
        return Task.forResult(null);
    }
}
