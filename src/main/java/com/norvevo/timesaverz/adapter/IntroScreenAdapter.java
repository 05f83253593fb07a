package com.norvevo.timesaverz.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norvevo.timesaverz.fragment.CitySelectionFragment;
import com.norvevo.timesaverz.fragment.NotificationFragment;
import com.norvevo.timesaverz.fragment.TimesaverzLogoFragment;

/**
 * The three pages of the first-launch intro, in order: the logo, the notifications page and the
 * city selection. The city page must be a child of the IntroDialogFragment, so the adapter is
 * given that dialog's child FragmentManager.
 */
public class IntroScreenAdapter extends FragmentPagerAdapter {

    /** Number of intro pages. */
    private static final int PAGE_COUNT = 3;

    /**
     * @param fragmentManager the intro dialog's child FragmentManager
     * @param activity        the host activity; the pages read what they need from their own
     *                        host, so it is not kept
     */
    public IntroScreenAdapter(FragmentManager fragmentManager, Activity activity) {
        super(fragmentManager);
    }

    /**
     * A new page fragment; the pager only asks for each page once and keeps it afterwards.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new TimesaverzLogoFragment();
            case 1:
                return new NotificationFragment();
            default:
                return new CitySelectionFragment();
        }
    }

    /**
     * Always 3: logo, notifications, city.
     */
    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
