/*
 * Backs a ViewPager with a fragment list the caller builds: page i is element i, and the count is
 * the list size.
 */
package com.valbenia.smartpro.scene.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the action picker's device tabs (all devices, then one per room).
 */
public class SceneDevicePagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public SceneDevicePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        // With this behaviour only the visible page reaches the resumed state, while pages kept
        // beside it stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The pager asks for a position only when its FragmentManager holds no fragment for it
        // yet, so the list must keep its order.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
