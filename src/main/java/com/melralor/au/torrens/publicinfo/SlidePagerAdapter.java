/*
 * Serves a fixed list of Fragments to a ViewPager through FragmentPagerAdapter. The count is the
 * list size, and each position returns the fragment at that index.
 */
package com.melralor.au.torrens.publicinfo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of the welcome slides.
 */
public class SlidePagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public SlidePagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // position runs from 0 to getCount() - 1.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
