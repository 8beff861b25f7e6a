package com.cyvalor.starepaper.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.ui.fragment.SinchewWebFragment;

public class SinchewWebActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sichew_web_activity);
        FragmentManager fm = getSupportFragmentManager();
        // A new fragment is put in the container only when none was restored, so a recreated
        // activity keeps any fragment it had restored.
        if (fm.findFragmentById(R.id.sinchewactivity_sinchewwebfragment) == null) {
            fm.beginTransaction().replace(R.id.sinchewactivity_sinchewwebfragment, createFragment()).commit();
        }
    }

    /**
     * Subclasses override this to host a different fragment in the same container and layout.
     */
    protected Fragment createFragment() {
        return new SinchewWebFragment();
    }
}
