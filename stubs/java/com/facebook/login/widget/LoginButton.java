// Stand-in for the Facebook SDK's LoginButton: the served one needs the SDK's generated R classes
// and a real login activity. A plain Button; a click answers the registered callback on the main
// looper: onSuccess with a token for LoginManager.chosenAccount, or onCancel when none is chosen.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LoginButton extends Button {
    private List<String> readPermissions = new ArrayList<>();
    private FacebookCallback<LoginResult> callback;
    private View.OnClickListener externalListener;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (externalListener != null) externalListener.onClick(v);
                login();
            }
        });
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        externalListener = listener;
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = new ArrayList<>(permissions);
    }

    /**
     * The CallbackManager argument is ignored and the callback is kept directly; in the Facebook
     * SDK the result comes back through that CallbackManager's onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void login() {
        final FacebookCallback<LoginResult> cb = callback;
        final JSONObject account = LoginManager.chosenAccount;
        Log.d("LoginButtonStub", "login " + readPermissions + " -> " + (account == null ? "cancel" : account.optString("id")));
        if (cb == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    cb.onCancel();
                } else {
                    // No login activity runs here: the token is a random UUID tied to the chosen
                    // account's id, not a token issued by Facebook.
                    String token = UUID.randomUUID().toString();
                    cb.onSuccess(new LoginResult(new AccessToken(token, account.optString("id"))));
                }
            }
        });
    }
}
