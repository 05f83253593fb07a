/*
 * Pages a list of payment-option fragments in a ViewPager and supplies custom tab views to
 * PagerSlidingTabStrip. Each tab is inflated from a selected or unselected layout and titled with
 * the string at the same index in the options text list. That list must therefore have an entry
 * for every fragment position. FragmentStatePagerAdapter may destroy off-screen fragments after
 * saving their state. notifyDataSetChanged refreshes the pager and the tab strip together.
 */
package com.norvevo.timesaverz.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.fragment.PaymentOptionDetailFragment;
import com.norvevo.timesaverz.tab.PagerSlidingTabStrip;

import java.util.List;

public class PaymentOptionsPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.ViewTabProvider {

    PagerSlidingTabStrip paymentTabStrip;
    Activity activity;
    List<PaymentOptionDetailFragment> fragmentList;
    List<String> paymentOptionsText;



    public PaymentOptionsPagerAdapter(Activity activity, FragmentManager fragmentManager, List<String> optionsText, List<PaymentOptionDetailFragment> paymentOptionDetailFragments, PagerSlidingTabStrip paymentTabStrip) {
        super(fragmentManager);
        this.paymentOptionsText = optionsText;
        this.fragmentList = paymentOptionDetailFragments;
        this.activity = activity;
        this.paymentTabStrip = paymentTabStrip;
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
    public View getPageView(int position) {
        View view = null;
        // When no selection flag is given, only position 0 gets the selected layout and every
        // other tab gets the unselected one.
        if (position == 0) {
            view = activity.getLayoutInflater().inflate(R.layout.tab_view_payment_option_selected, null);
        } else {
            view = activity.getLayoutInflater().inflate(R.layout.tab_view_payment_option_unselected, null);
        }
        TextView tabTitle = (TextView) view.findViewById(R.id.page_title);
        tabTitle.setText(paymentOptionsText.get(position));
        return view;
    }

    @Override
    public View getPageView(int position, boolean select) {
        View view = null;
        // The caller's flag chooses the layout, so the strip can redraw a tab in either style when
        // the selection moves.
        if (select) {
            view = activity.getLayoutInflater().inflate(R.layout.tab_view_payment_option_selected, null);
        } else {
            view = activity.getLayoutInflater().inflate(R.layout.tab_view_payment_option_unselected, null);
        }
        TextView tabTitle = (TextView) view.findViewById(R.id.page_title);
        // The title index must be valid in paymentOptionsText, or get throws
        // IndexOutOfBoundsException.
        tabTitle.setText(paymentOptionsText.get(position));
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The tab strip is told to refresh as well, so its tabs stay in step with the pager's
        // pages; the false argument is passed through as it stands.
        paymentTabStrip.notifyDataSetChanged(false);
    }
}
