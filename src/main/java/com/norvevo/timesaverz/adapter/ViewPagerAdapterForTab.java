/*
 * Feeds a three-fragment tabbed pager whose tabs are icon views for PagerSlidingTabStrip.
 * HomeFragmentNew, MyJobsFragment and NotificationListFragment are each created once in the
 * constructor and returned for positions 0, 1 and 2. The page count follows the size of the
 * drawables list, which also supplies each tab's icon. The adapter also keeps a Dialog that
 * callers can set and read.
 */
package com.norvevo.timesaverz.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;

import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.activity.BookingActivity;
import com.norvevo.timesaverz.fragment.HomeFragmentNew;
import com.norvevo.timesaverz.fragment.MyJobsFragment;
import com.norvevo.timesaverz.fragment.NotificationListFragment;
import com.norvevo.timesaverz.tab.PagerSlidingTabStrip;

import java.util.ArrayList;

public class ViewPagerAdapterForTab extends FragmentPagerAdapter implements PagerSlidingTabStrip.ViewTabProvider {


    Context context;
    String walletBalance = "new";
    Dialog dialog;
    ArrayList<String> badgeText;
    ArrayList<Integer> drawables;
    SharedPreferences sharedPreferences;
    HomeFragmentNew homeFragmentNew;
    MyJobsFragment myJobsFragment;
    NotificationListFragment notificationListFragment;

    public ViewPagerAdapterForTab(FragmentManager fm, Context context, ArrayList<String> badgeText, ArrayList<Integer> drawables) {
        super(fm);
        this.context = context;
        this.drawables = drawables;
        this.badgeText = badgeText;
        sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        // FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for a
        // position, so these single instances are the ones it adds.
        homeFragmentNew = new HomeFragmentNew();
        myJobsFragment = new MyJobsFragment();
        notificationListFragment = new NotificationListFragment();
    }

    /**
     * Returns the same instance that page 1 shows, so callers can reach the jobs page directly.
     */
    public MyJobsFragment getMyJobsFragment() {
        return myJobsFragment;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {

            case 0:
                fragment = homeFragmentNew;
                break;

            case 1:

                fragment = myJobsFragment;
                break;

            case 2:

                fragment = notificationListFragment;
                break;


            default:
                // This branch is reached only when drawables has more than three entries; each
                // such position gets an empty Fragment.
                fragment = new Fragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The page count equals the number of tab icons; for example, three drawables give three
        // pages.
        return drawables.size();
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public Dialog getDialog() {
        return this.dialog;
    }

    @Override
    public View getPageView(int position) {
        // The context must be a BookingActivity, or this cast throws ClassCastException; only the
        // icon is set in the inflated badge layout.
        View view = ((BookingActivity) context).getLayoutInflater().inflate(R.layout.custom_tab_view_with_badge, null);
        ImageView tabImage = (ImageView) view.findViewById(R.id.tab_icon);
        tabImage.setImageResource(drawables.get(position));
        return view;
    }

    @Override
    public View getPageView(int position, boolean selected) {
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every title is empty, so the tab strip is given no text title for any page.
        return "";
    }
}
