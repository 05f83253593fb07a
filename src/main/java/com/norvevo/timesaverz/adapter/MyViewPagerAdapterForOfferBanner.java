/*
 * Feeds a ViewPager of promotional banners, inflating one page per BannerItem and loading its
 * image by Picasso from a URL built from string resources and the banner id. Each page view is
 * added to the container and also serves as the key object, which isViewFromObject compares by
 * identity and destroyItem removes. A tap sends a "Banner Clicked" analytics event with the banner
 * name and the stored user id. It then passes the banner's service URL, in an Intent extra, to
 * ParseDeepLinkAsyncTask together with the BookingActivity.
 */
package com.norvevo.timesaverz.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.activity.BookingActivity;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.asynctask.ParseDeepLinkAsyncTask;
import com.norvevo.timesaverz.fragment.HomeFragmentNew;
import com.norvevo.timesaverz.model.BannerItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyViewPagerAdapterForOfferBanner extends PagerAdapter{

    LayoutInflater mLayoutInflater;
    HomeFragmentNew homeFragment;
    List<BannerItem> items;
    Context mContext;
    SharedPreferences sharedPreferences;
    BookingActivity activity;

    public MyViewPagerAdapterForOfferBanner(Context mContext, HomeFragmentNew homeFragment, BookingActivity activity, List<BannerItem> items) {
        this.mContext = mContext;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.items = items;
        this.homeFragment = homeFragment;
        this.activity = activity;
        // Preferences are read through the activity, so activity must be non-null. The user id for
        // the click event is read from them.
        sharedPreferences = activity.getSharedPreferences(activity.getString(R.string.shared_preferences), Context.MODE_PRIVATE);

    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * instantiateItem returns the page view itself, so a view belongs to a key exactly when both
     * are the same object.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = mLayoutInflater.inflate(R.layout.offer_banner_item, container, false);
        ImageView offerBanner = (ImageView)view.findViewById(R.id.offer_banner);

        // The URL is files_base_link + promo_banner_image_identifier + "/" + bannerID + ".png".
        // The placeholder shows until the load completes, and fit scales the image to the
        // ImageView bounds.
        Picasso.with(mContext).load(mContext.getResources().getString(R.string.files_base_link) + mContext.getResources().getString(R.string.promo_banner_image_identifier) + "/" + items.get(position).getBannerID() + ".png").placeholder(R.drawable.banner_placeholder).fit().into(offerBanner);

        // position is final so the listener captures this page's index; items is read at that
        // index when the click happens.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bannerOnClick(position);
            }
        });
        // The page must be in the container before it is returned, because destroyItem later
        // removes it from there.
        container.addView(view, 0);

        return view;
    }


    public void bannerOnClick(int position) {

        String serviceURL = items.get(position).getServiceURL();

        // The Intent has no target and is not started here. It only carries the URL under the
        // "ServiceURL" extra for the deep-link task.
        Intent intent = new Intent();
        intent.putExtra("ServiceURL", serviceURL);

        Map<String, Object> map = new HashMap<>();
        map.put("Banner Name", items.get(position).getBannerName());
        // The event reports "0" as the user id when no userID has been saved.
        map.put("User ID", sharedPreferences.getString("userID", "0"));
        TimeSaverzApplication.sendCleverTapEvent("Banner Clicked", map);

        // A new task is created on every click and started with execute() after the analytics
        // event has been sent.
        new ParseDeepLinkAsyncTask(intent, false, activity).execute();

    }

}
