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
        // replace() puts a new fragment in the container on every onCreate, so a recreated
        // activity swaps out any fragment it had restored.
        fm.beginTransaction().replace(R.id.sinchewactivity_sinchewwebfragment, createFragment()).commit();
    }

    /**
     * Subclasses override this to host a different fragment in the same container and layout.
     */
    protected Fragment createFragment() {
        return new SinchewWebFragment();
    }
}
