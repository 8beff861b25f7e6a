/*
 * Acts as a container that places a SinChewEcommerceHomeWebViewFragment into the
 * sinchewactivity_sinchewwebfragment slot and has no behaviour of its own.
 */
package com.cyvalor.starepaper.ui.fragment.ecommerce;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cyvalor.starepaper.R;

public class SinChewEcommerceMainFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes of the layout's root are not applied.
        View rootView  = inflater.inflate(R.layout.sichew_web_activity, null);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SinChewEcommerceHomeWebViewFragment sinChewEcommerceHomeWebViewFragment = new SinChewEcommerceHomeWebViewFragment();
        // This uses the activity's fragment manager, not a child manager. onCreate runs before
        // onCreateView, and commit only schedules the replace, which runs after this method
        // returns.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.sinchewactivity_sinchewwebfragment, sinChewEcommerceHomeWebViewFragment).commit();
    }
}
