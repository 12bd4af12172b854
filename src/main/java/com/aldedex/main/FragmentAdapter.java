/*
 * Serves a fixed list of fragments to a pager together with a matching list of tab titles, both
 * held by reference.
 */
package com.aldedex.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the main screen's pager, each with its tab title.
 */
public class FragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragmentList;
    private final List<String> titleList;

    /**
     * titleList needs at least as many entries as fragmentList, because getCount comes from the
     * fragments and getPageTitle indexes the titles with the same position.
     */
    public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titleList) {
        super(fm);
        this.fragmentList = fragmentList;
        this.titleList = titleList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
