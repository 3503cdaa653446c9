/*
 * Hands a caller-owned fragment list to a ViewPager; getItem and getCount read that list directly,
 * so every position must lie in 0..size()-1.
 */
package com.zalvenex.commonlib.ui.commonAdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of fragments; pages are never destroyed, so they keep their state.
 */
public class FragmentViewPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Fragment> mViewPagerFragments;

    public FragmentViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        mViewPagerFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mViewPagerFragments.get(position);
    }

    @Override
    public int getCount() {
        return mViewPagerFragments.size();
    }

    /**
     * No super call, so FragmentStatePagerAdapter never removes or saves a fragment when its page
     * leaves the offscreen range.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
