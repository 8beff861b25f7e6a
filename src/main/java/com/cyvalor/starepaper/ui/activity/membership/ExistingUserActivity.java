/*
 * A dialog-style prompt for an existing user that offers login, register and reset-password
 * buttons, each of which closes it. Register and reset-password return RESULT_OK with
 * BUTTON_ACTION_KEY set to "register" or "resetPass". Login finishes without setting a result, so
 * the caller receives RESULT_CANCELED. The checkbox stores its state as a boolean under
 * NO_POPUP_AGAIN, in a preferences file with the same name.
 */
package com.cyvalor.starepaper.ui.activity.membership;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.ui.activity.BaseActivity;

public class ExistingUserActivity extends BaseActivity {

    public static final String BUTTON_ACTION_KEY = "buttonClick";
    public static final String NO_POPUP_AGAIN = "noPop";

    private int LAYOUT_MAIN = R.layout.existing_user_layout;
    private final int BUTTON_REGISTER = R.id.existing_user_main_register;
    private final int BUTTON_RESET_PASS = R.id.existing_user_main_reset_pass;
    private final int BUTTON_LOGIN = R.id.existing_user_main_login;
    private final int CHECKBOX_NO_POP = R.id.existing_user_main_not_popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        initButton();
        initCheckBook();
    }

    private void initCheckBook(){
        CheckBox checkBox = (CheckBox) findViewById(CHECKBOX_NO_POP);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes at once and each toggle overwrites the previous value, so the last
                // checked state is the one kept.
                getSharedPreferences(NO_POPUP_AGAIN, Context.MODE_PRIVATE).edit().putBoolean(NO_POPUP_AGAIN,isChecked).commit();
            }
        });
    }

    private void initButton() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent =  new Intent();
                switch (v.getId()) {
                    // No result is set here, so finishing leaves the default RESULT_CANCELED with
                    // no data.
                    case BUTTON_LOGIN:
                        break;
                    case BUTTON_REGISTER:
                        returnIntent.putExtra(BUTTON_ACTION_KEY,"register");
                        setResult(RESULT_OK,returnIntent);
                        break;
                    case BUTTON_RESET_PASS:
                        returnIntent.putExtra(BUTTON_ACTION_KEY,"resetPass");
                        setResult(RESULT_OK,returnIntent);
                        break;
                }
                finish();
            }
        };
        Button login = (Button) findViewById(BUTTON_LOGIN);
        login.setOnClickListener(clickListener);
        Button registerButton = (Button) findViewById(BUTTON_REGISTER);
        registerButton.setOnClickListener(clickListener);
        Button resetPassword = (Button) findViewById(BUTTON_RESET_PASS);
        resetPassword.setOnClickListener(clickListener);
    }

    private void initWindow(){
        // The no-title feature has to be requested before setContentView adds the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LAYOUT_MAIN);
        setFinishOnTouchOutside(false);
        getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Tablets get a dialog covering three quarters of the screen; phones use the full width
        if(BaseActivity.getDeviceLayoutType(this) != 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            // Example: a 1200x1920 tablet screen gives a 900x1440 window; integer division drops
            // any remainder.
            params.width = width * 3 / 4;
            params.height = height * 3 / 4;
        }else {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        getWindow().setAttributes(params);
    }
}
