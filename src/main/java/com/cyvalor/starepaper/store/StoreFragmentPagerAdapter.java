package com.cyvalor.starepaper.store;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * The three tabs of the store screen, built once: 0 is the store filtered by section, 1 the
 * library of downloaded papers, 2 the store with all sections. getItem hands back the same
 * instance every time, so the container can pass data to the fragment it shows.
 */
public class StoreFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Fragment> storeFragmentArray;

    public StoreFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);

        storeFragmentArray = new ArrayList<Fragment>();
        storeFragmentArray.add(new StoreFragment());
        storeFragmentArray.add(new MySubFragment());
        storeFragmentArray.add(new StoreFragment());
    }

    @Override
    public Fragment getItem(int position) {
        return storeFragmentArray.get(position);
    }

    @Override
    public int getCount() {
        return storeFragmentArray.size();
    }

}
