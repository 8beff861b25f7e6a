/*
 * Hosts the push-notification history by placing a new PushNotificationHistoryFragment into the
 * settings layout's fragment container.
 */
package com.cyvalor.starepaper.ui.activity;

import android.os.Bundle;
import android.view.Window;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.ui.fragment.PushNotificationHistoryFragment;

public class PushNotificationActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_activity);

        PushNotificationHistoryFragment pushHistory = new PushNotificationHistoryFragment();
        this.getSupportFragmentManager().beginTransaction().replace(R.id.settingactivity_settingfragment,pushHistory).commit();
    }
}
