package com.valbenia.smartpro.device.wifi.ibsm1s.home.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the IBS-M1S screen: index 0 the home page (sub-devices), 1 the linkage page.
 * Holds the caller's list, not a copy.
 */
public class IbsM1sFragmentAdapter extends FragmentPagerAdapter {
    List<Fragment> fragmentList = new ArrayList<Fragment>();

    public IbsM1sFragmentAdapter(FragmentManager fm, List<Fragment> fragmentlist) {
        super(fm);
        this.fragmentList = fragmentlist;
    }

    @Override
    public Fragment getItem(int arg0) {
        return fragmentList.get(arg0);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
