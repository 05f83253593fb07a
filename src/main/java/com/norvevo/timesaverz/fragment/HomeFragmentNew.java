/*
 * Builds the home screen that lists super categories and an auto-scrolling offer banner, both read
 * from the local database through two DAOs. onCreate prepares preferences, DAOs and the fade-out
 * animation. onCreateView starts a background task: its loadData fills the item lists and adapters
 * and sets dataLoadedAlready, and then setDataViews binds them on the main thread. Each time the
 * fragment becomes visible in a ViewPager after a successful load, ReloadHomeScreenData queries
 * the database again and refills the same lists in place. onResume shows a timed snowfall overlay
 * until a configured cut-off day, then fades it out.
 */
package com.norvevo.timesaverz.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.jetradarmobile.snowfall.SnowfallView;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.activity.BookingActivity;
import com.norvevo.timesaverz.activity.CategorySelectionActivityNew;
import com.norvevo.timesaverz.adapter.MyViewPagerAdapterForOfferBanner;
import com.norvevo.timesaverz.adapter.SupercategoryListAdapterNew;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.dao.ModelDAO;
import com.norvevo.timesaverz.dao.SuperCategoryDAO;
import com.norvevo.timesaverz.model.BannerItem;
import com.norvevo.timesaverz.model.SuperCategoryItem;
import com.norvevo.timesaverz.sharedprefs.TimesaverzSharedPrefs;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

public class HomeFragmentNew extends Fragment {

    public static final String TAG = "HomeFragmentNew";
    List<SuperCategoryItem> supercategoryItems;
    AutoScrollViewPager bannerViewPager;
    CircleIndicator circleIndicator;
    ListView supercategoryList;
    ScrollView after_loading_layout;
    SharedPreferences sharedPreferences;
    MyViewPagerAdapterForOfferBanner bannerAdapter;
    SupercategoryListAdapterNew supercategoryListAdapter;
    TimesaverzSharedPrefs timesaverzSharedPrefs;
    ModelDAO modelDAO;
    SuperCategoryDAO superCategoryDAO;
    Context context;
    int cityID;
    /**
     * Set only once loadData has built both adapters. It gates the first binding and the reload on
     * visibility, so neither reaches the adapters after a failed query.
     */
    boolean dataLoadedAlready;
    List<BannerItem> bannerItems;
    View view;

    SnowfallView snowfallView;
    Animation fadeOutAnimation;
    /**
     * Passed to CountDownTimer as milliseconds, so 8000 keeps the snowfall on screen for eight
     * seconds before it fades.
     */
    int seconds = 8000;
    /**
     * Read with the yyyy-MM-dd pattern in onResume; snowfall shows up to the day before this date
     * and is hidden from this date on.
     */
    String snowFallEndDate = "2017-12-31";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These preferences supply the userID sent with the analytics events; a missing value is
        // reported as "0".
        sharedPreferences = getContext().getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        context = getActivity();
        try {
            timesaverzSharedPrefs = TimesaverzSharedPrefs.getInstance();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        cityID = timesaverzSharedPrefs.getCityID();
        modelDAO = new ModelDAO(TimeSaverzApplication.getDatabase());
        superCategoryDAO = new SuperCategoryDAO(TimeSaverzApplication.getDatabase());

        // The end listener is attached in onViewCreated; it hides the snowfall view once the fade
        // finishes.
        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home_new, container, false);

        final ProgressBar loader = (ProgressBar) view.findViewById(R.id.home_loader);
        snowfallView = (SnowfallView) view.findViewById(R.id.snow_flax_view);
        supercategoryList = (ListView) view.findViewById(R.id.super_category_list);
        bannerViewPager = (AutoScrollViewPager) view.findViewById(R.id.offer_banner_slideshow);
        circleIndicator = (CircleIndicator) view.findViewById(R.id.circle_indicator);
        after_loading_layout = (ScrollView) view.findViewById(R.id.after_loading_layout);

        // Hide the vertical scroll bar of this ScrollView
        after_loading_layout.setVerticalScrollBarEnabled(false);

        // Load and set data views to display
        new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loader.setVisibility(View.VISIBLE);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // The task can outlive the fragment, and loadData needs the host activity and
                // resources, so it runs only while the fragment is attached.
                if (isAdded()) {
                    loadData();
                }// if(isAdded())
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (isAdded()) {
                    // If loading failed the adapters were never built, so only the loader is
                    // swapped for the content layout and nothing is bound.
                    if (dataLoadedAlready) {
                        setDataViews();
                    }
                    after_loading_layout.setVisibility(View.VISIBLE);
                    loader.setVisibility(View.GONE);
                }//if(isAdded())
            }
        }.execute();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fadeOutAnimation.setAnimationListener(animationFadeOutListener);
    }

    /**
     * Only onAnimationEnd acts: setting the snowfall view to GONE keeps it hidden after the
     * fade-out ends.
     */
    Animation.AnimationListener animationFadeOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            snowfallView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Runs on the background thread. It logs the screen visit, reads super categories in custom
     * order and the active banners, and builds both adapters. The banner adapter gets the host
     * activity cast to BookingActivity, so this fragment must be hosted there. On SQLException
     * dataLoadedAlready stays false.
     */
    private void loadData() {
        try {

            // Send event to CleverTap
            Map<String, Object> eventProperties = new HashMap<>();
            eventProperties.put("Screen Name", "Supercategory Listing");
            eventProperties.put("User ID", sharedPreferences.getString("userID", "0"));
            TimeSaverzApplication.sendCleverTapEvent("Visited Screen", eventProperties);

            supercategoryItems = superCategoryDAO.getSuperCategoryByCustomOrdering();
            bannerItems = modelDAO.getActiveModelList(BannerItem.class);

            // A null banner result becomes an empty list, so the adapter has a list and later
            // reloads can clear and refill it.
            if (bannerItems == null) {
                bannerItems = new ArrayList<>();
            }

            bannerAdapter = new MyViewPagerAdapterForOfferBanner(context, this, (BookingActivity) getActivity(), bannerItems);
            supercategoryListAdapter = new SupercategoryListAdapterNew(context, R.layout.list_item_supercategory_new, supercategoryItems);

            dataLoadedAlready = true;


        } catch (SQLException e) {
            errorLoadingData();
            Log.e(TAG, e.getMessage(), e);
        } // catch
    }

    // When this Fragment becomes visible in ViewPager, refresh the data
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reloads only after the first load has succeeded and set ACTIVE_PAGE; before that, the
        // task started in onCreateView is still responsible for the data.
        if (isVisibleToUser) {
            if (dataLoadedAlready) {
                TimeSaverzApplication.ACTIVE_PAGE = "Supercategory Listing";
                if (supercategoryItems != null) {
                    new ReloadHomeScreenData().execute();
                }
            }
        }
    }// setUserVisibleHint()

    /**
     * Must run on the main thread and only after loadData succeeded, since it dereferences both
     * adapters and both item lists.
     */
    private void setDataViews() {
        // setAdapter
        supercategoryList.setAdapter(supercategoryListAdapter);
        // The list sits inside after_loading_layout, a ScrollView; its height is recomputed from
        // its rows only when it has at least one row.
        if (supercategoryListAdapter.getCount() > 0) {
            TimeSaverzApplication.setListViewHeightBasedOnChildren(supercategoryList);
        }

        supercategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Intent
                Intent intent = new Intent(context, CategorySelectionActivityNew.class);

                // The clicked position indexes supercategoryItems directly. This matches because
                // the adapter was built from that list and reloads refill it in place. The color
                // must be non-null, because it is trimmed.
                intent.putExtra("supercategoryID", supercategoryItems.get(position).getSuperCategoryID());
                intent.putExtra("supercategoryName", supercategoryItems.get(position).getSuperCategoryName());
                intent.putExtra("color", supercategoryItems.get(position).getColor().trim());

                // Send to CleverTap
                Map<String, Object> eventProperties = new HashMap<>();
                eventProperties.put("Supercategory Name", supercategoryItems.get(position).getSuperCategoryName());
                eventProperties.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Supercategory Selected", eventProperties);

                startActivity(intent);
            }// onItemClick()
        });

        bannerViewPager.setAdapter(bannerAdapter);
        circleIndicator.setViewPager(bannerViewPager);
        // With zero or one banner there is nothing to page between, so the dots are hidden; two or
        // more banners show them.
        if (bannerAdapter.getCount() > 1) {
            circleIndicator.setVisibility(View.VISIBLE);
        } else {
            circleIndicator.setVisibility(View.GONE);
        }

        // Pages advance every 5000 ms, about five seconds, until auto scroll is stopped.
        bannerViewPager.setInterval(5000);
        bannerViewPager.startAutoScroll();
        if (bannerAdapter != null)
            bannerAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the snowfall and starts a timer whose tick interval equals its length, so only
     * onFinish does work: after the given number of milliseconds it starts the fade-out.
     */
    public void setCountDownTimer(int seconds) {
        snowfallView.setVisibility(View.VISIBLE);
        new CountDownTimer(seconds, seconds) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                snowfallView.startAnimation(fadeOutAnimation);
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        SimpleDateFormat sdf = null;
        try {
            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
            String endDate = convertStringToDate(snowFallEndDate);
            // Both sides are formatted and then reparsed at yyyy-MM-dd, so the time of day drops
            // out and only calendar days are compared. endDate is one day before snowFallEndDate.
            // For example, with an end date on the 10th, the 9th and earlier start the snowfall
            // timer and the 10th hides the view.
            if (sdf.parse(currentDateTimeString).equals(sdf.parse(endDate)) || sdf.parse(currentDateTimeString).before(sdf.parse(endDate))) {
                setCountDownTimer(seconds);
            } else {
                snowfallView.setVisibility(View.GONE);
            }
        } catch (android.net.ParseException e) {
            android.util.Log.e(TAG, "" + e.getMessage());
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a yyyy-MM-dd string, moves it back one calendar day and formats it again, so the 1st
     * of a month gives the last day of the previous month. If parsing fails, the current date
     * minus one day is returned instead.
     */
    private String convertStringToDate(String indate) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(indate));
        } catch (java.text.ParseException e) {
            android.util.Log.e(TAG, "" + e.getMessage());
        }
        c.add(Calendar.DATE, -1);  // go back one day
        String format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(c.getTime());
        return format;
    }

    public void errorLoadingData() {

    }


    /**
     * Re-queries both lists on a background thread. onPostExecute applies them only when the
     * fragment is attached and both queries returned non-null, so a failed query leaves the
     * current display unchanged.
     */
    private class ReloadHomeScreenData extends AsyncTask {

        private List<SuperCategoryItem> superCategories;
        private List<BannerItem> banners;

        @Override
        protected Object doInBackground(Object[] params) {

            try {
                superCategories = superCategoryDAO.getSuperCategoryByCustomOrdering();
                banners = modelDAO.getActiveModelList(BannerItem.class);
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }//catch

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            if (isAdded() && (superCategories != null) && (banners != null)) {
                // Update the displayed items
                if (supercategoryList != null && supercategoryListAdapter != null) {
                    // The existing lists are refilled rather than reassigned, because the
                    // item-click lookup reads supercategoryItems and both adapters were
                    // constructed with these list objects.
                    supercategoryItems.clear();
                    supercategoryItems.addAll(superCategories);
                    supercategoryListAdapter.notifyDataSetChanged();
                }

                if (bannerViewPager != null && bannerAdapter != null) {
                    bannerItems.clear();
                    bannerItems.addAll(banners);
                    bannerAdapter.notifyDataSetChanged();
                }
            }
        }//onPostExecute()
    }//class ReloadHomeScreenData
}//class
