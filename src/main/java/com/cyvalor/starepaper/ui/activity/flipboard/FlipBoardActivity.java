/*
 * Shows a window with no title bar that holds the flip board fragment declared in its layout.
 * onCreate finds that fragment and shows it.
 */
package com.cyvalor.starepaper.ui.activity.flipboard;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.cyvalor.starepaper.R;

/**
 * Hosts the flip board fragment.
 */
public class FlipBoardActivity extends FragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.flipboard_activity_layout);

		FragmentManager fm = getSupportFragmentManager();
		// The fragment is declared in the layout and is found by its view ID.
		Fragment fragment = (Fragment)fm.findFragmentById(R.id.flip_View_fragment);

		fm.beginTransaction().show(fragment).commit();
	}
}
