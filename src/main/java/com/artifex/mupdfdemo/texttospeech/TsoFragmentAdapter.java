/*
 * Pager adapter that builds one fragment per TextSpeechObject at construction, all sharing one
 * BarControl, and serves them by position. A null list gives zero pages.
 */
package com.artifex.mupdfdemo.texttospeech;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

class TsoFragmentAdapter extends FragmentPagerAdapter {
    private final ArrayList<TextSpeechObjectFragment> mData = new ArrayList<>();

    public TsoFragmentAdapter(FragmentManager fm, ArrayList<TextSpeechObject> data, InteractiveTextToSpeechActivity.BarControl barControl) {
        super(fm);
        if (data == null) return;

        for (TextSpeechObject tso: data)
            mData.add(new TextSpeechObjectFragment(tso, barControl));
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Fragment getItem(final int position) {
        return mData.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Reads the title through the fragment's public mTso.
        return mData.get(position).mTso.getTitle();
    }

    /**
     * Forwards the percentage to every fragment, including ones whose views are not built yet.
     */
    public void setFontSize(int pc) {
        for (TextSpeechObjectFragment tsoFragment : mData) {
            tsoFragment.setFontSize(pc);
        }
    }
}
