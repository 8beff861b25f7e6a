/*
 * StoreFragment variant that sets "isStore" to false in the bundle before the parent builds the
 * view. It forwards downloadStoreJson to the parent only when intent is null, and passes null for
 * the intent.
 */
package com.cyvalor.starepaper.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MySubFragment extends StoreFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new Bundle is created when there is no saved state, so the flag can always be set.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        savedInstanceState.putBoolean("isStore", false);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void downloadStoreJson(String timeStamp, boolean hasJson, Intent intent) {

        // When intent is non-null, the call does nothing.
        if (intent == null) {
            super.downloadStoreJson(timeStamp, hasJson, null);
        }


    }

}
