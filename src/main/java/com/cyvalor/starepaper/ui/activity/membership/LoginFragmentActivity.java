/*
 * Hosts the login fragment declared in its layout, hides the action bar, and passes activity
 * results on to that fragment, which is where they are handled.
 */
package com.cyvalor.starepaper.ui.activity.membership;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.ui.fragment.membership.LoginFragment;

public class LoginFragmentActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.membership_fragment_activity_layout);

        ActionBar bar = getActionBar();
        // getActionBar() can return null when the theme has no action bar; this call then throws.
        bar.hide();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The fragment is found by its container id, and the result is forwarded only when it is a
        // LoginFragment; otherwise it goes no further.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.membership_loginFragment);
        if(fragment instanceof LoginFragment)
        {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
