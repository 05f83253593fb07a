package com.norvevo.timesaverz.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter of the user profile tabs: the given fragments as pages, with the given titles as
 * tab labels. The two lists are read by position and must be the same length.
 */
public class ViewPagerAdapterUserProfileTabs extends FragmentPagerAdapter {

    private final List<Fragment> fragments;
    private final List<String> titles;

    /**
     * @param fragmentManager the host's FragmentManager
     * @param fragments       the pages, in tab order
     * @param titles          the tab labels, one per page
     */
    public ViewPagerAdapterUserProfileTabs(FragmentManager fragmentManager, List<Fragment> fragments,
                                           List<String> titles) {
        super(fragmentManager);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
