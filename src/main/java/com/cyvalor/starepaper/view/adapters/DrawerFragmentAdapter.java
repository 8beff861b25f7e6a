/*
 * Backs a FragmentStatePagerAdapter with nine slots filled once in the constructor. The store
 * container, settings, login and contact-us fragments sit at indices 1, 3, 4 and 5, and every
 * other slot is null. The page count is the slot count, and getItem returns the slot at the given
 * position.
 */
package com.cyvalor.starepaper.view.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyvalor.starepaper.store.StoreMainFragmentContainer;
import com.cyvalor.starepaper.ui.fragment.membership.LoginFragment;
import com.cyvalor.starepaper.ui.fragment.settings.EpaperContactUsFragment;
import com.cyvalor.starepaper.ui.fragment.settings.EpaperSettingsFragment;

import java.util.ArrayList;

public class DrawerFragmentAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> drawerFagmentArray;
	
	/**
	 * These tab numbers are not used inside this class; the slot list is indexed by pager position
	 * only.
	 */
	public static int LOGO_TAB = 0;
	public static int DASHBOARD_TAB = 1;
	public static int STORE_TAB = 2;
	public static int SUB_TAB = 3;
	public static int SETTING_TAB = 4;
	public static int LOGIN_TAB = 5;
	public static int XIN_CHEW_TAB = 6;
	public static int CONTACT_US_TAB = 7;
	public static int BREAKING_TAB = 8;
	public static int FLIPBOARD_TAB = 9;
	public static int SEARCH_TAB = 10;
	public static int PUSH_HISTORY_TAB = -100;
	

	public DrawerFragmentAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
		
		if(drawerFagmentArray == null){
			
			drawerFagmentArray = new ArrayList<Fragment>();
			drawerFagmentArray.add(null);
			drawerFagmentArray.add(new StoreMainFragmentContainer());
			drawerFagmentArray.add(null);
			drawerFagmentArray.add(new EpaperSettingsFragment());
			drawerFagmentArray.add(new LoginFragment());
			drawerFagmentArray.add(new EpaperContactUsFragment());
			drawerFagmentArray.add(null);
			drawerFagmentArray.add(null);
			drawerFagmentArray.add(null);
		}
		
	}

	@Override
	public Fragment getItem(int position) {
		// A null slot is returned as null. Only a position outside 0 to 8 throws, and then slot 1
		// is returned instead, so position 9 yields the store container.
		try {
			return drawerFagmentArray.get(position);
		} catch (Exception e) {
			return drawerFagmentArray.get(1);
		}
	}

	@Override
	public int getCount() {
		return drawerFagmentArray.size();
	}

}
