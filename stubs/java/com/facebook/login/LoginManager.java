// Stand-in for the Facebook SDK's LoginManager (see com.facebook.FacebookSdk for why the SDK is
// replaced). Holds the run-chosen account that a LoginButton click signs in as; null means the
// user cancels.
package com.facebook.login;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    /**
     * Run-chosen account as Graph "me" fields (id, name, email, first_name, last_name, gender,
     * picture.data.url); null = the login is cancelled. A test may also put its own JSONObject here.
     */
    public static volatile JSONObject chosenAccount;

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Chooses the account the next login returns. */
    public static void setChosenAccount(String id, String email, String firstName, String lastName,
                                        String gender, String pictureUrl) {
        try {
            JSONObject me = new JSONObject()
                    .put("id", id)
                    .put("email", email)
                    .put("first_name", firstName)
                    .put("last_name", lastName)
                    .put("name", (firstName + " " + lastName).trim())
                    .put("gender", gender)
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl)));
            chosenAccount = me;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void clearChosenAccount() {
        chosenAccount = null;
    }

    public void logOut() {
        Log.d("LoginManagerStub", "logOut");
    }
}
