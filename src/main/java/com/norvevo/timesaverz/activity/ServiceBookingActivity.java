/*
 * Shows one service category as swipeable tabs: Booking first, then Rate Card when the category
 * has one, then Reviews, then Videos when the category has videos. onCreate reads the category
 * from the intent and the local database, builds the fragment list and tabNames in matching order,
 * and attaches them to a ViewPager and TabLayout. Each tab then gets a custom view that can carry
 * a review-count badge. The options menu sets up the cart, and each prepare pass refreshes the
 * cart badge and wires a share button that sends a text link to the category's web page. onResume
 * invalidates the menu so this refresh repeats on every return.
 */
package com.norvevo.timesaverz.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.controller.CategoryDataController;
import com.norvevo.timesaverz.dao.ModelDAO;
import com.norvevo.timesaverz.fragment.ServiceBookingFragment;
import com.norvevo.timesaverz.fragment.ServiceRateCardFragment;
import com.norvevo.timesaverz.fragment.ServiceReviewFragment;
import com.norvevo.timesaverz.fragment.ServiceVideoFragment;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.CategoryItem;
import com.norvevo.timesaverz.model.SuperCategoryItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceBookingActivity extends AppCompatActivity {
    TabLayout tabLayout;
    List<String> tabNames;
    /**
     * Zero means the intent had no categoryID, in which case onCreate shows an exit dialog and
     * stops.
     */
    int selectedCategoryID;
    String serviceName;
    CategoryItem categoryItem;
    /**
     * Read from the category row. It stays 0 when the lookup fails, which hides the Reviews badge.
     */
    int reviewCount;
    public static final String SCREEN_NAME = "Service Booking";
    private static final String TAG = ServiceBookingActivity.class.getSimpleName();
    private static final String BOOKING_TAB_NAME="Booking";
    private static final String RATE_CARD_TAB_NAME="Rate Card";
    private static final String REVIEWS_TAB_NAME="Reviews";
    private static final String SERVICE_VIDEOS="Videos";
    /**
     * Category template text. When it contains singlecheckout, the last flag passed to
     * setupCartMenu changes.
     */
    String categoryTemplate="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_booking);
        // Obtain the shared Tracker instance.
        TimeSaverzApplication application = (TimeSaverzApplication) getApplication();
        Tracker mTracker = application.getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName(SCREEN_NAME);
        // Send screen Hit to Google Analytics.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, SCREEN_NAME, null);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        serviceName = getIntent().getStringExtra("serviceName");
        // A missing or empty serviceName leaves the toolbar title unchanged.
        if(serviceName != null && !serviceName.isEmpty()) {
            if (toolbar != null) {
                toolbar.setTitle(serviceName);
            }
        }
        setSupportActionBar(toolbar);

        // Show up navigation
        ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        selectedCategoryID  = getIntent().getIntExtra("categoryID",0);
        // Returns before any tab is built, leaving the pager empty behind the dialog.
        if(selectedCategoryID == 0){
            WebHelper webHelper = new WebHelper(this);
            webHelper.errorExitDialog("Error", "No category ID passed in intent", false);
            return;
        }
        int subCategoryID = getIntent().getIntExtra("subCategoryID", 0);
        int variableID = getIntent().getIntExtra("variableID", 0);
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        ViewPager viewPager = (ViewPager) findViewById(R.id.tabs_view_pager);

        final List<Fragment> fragmentList = new ArrayList<>();
        tabNames=new ArrayList<>();
        // An SQLException here is only logged. reviewCount stays 0, categoryTemplate stays empty,
        // and the tabs are still built.
        try {
            ModelDAO modelDAO = new ModelDAO(TimeSaverzApplication.getDatabase());
            categoryItem = (CategoryItem) modelDAO.getModelById(selectedCategoryID,CategoryItem.class);
            if(categoryItem==null){

                WebHelper webHelper =new WebHelper(this);
                webHelper.errorExitDialog("Sorry", "Could " +
                        "not load content", true);
                return;

            }
            reviewCount = categoryItem.getReviewsCount();
            categoryTemplate = categoryItem.getCategoryTemplate();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        Fragment serviceBookingFragment = new ServiceBookingFragment();
        Bundle bundle = new Bundle();
        // The IDs are added only when non-zero, so the booking fragment finds the keys absent
        // rather than set to 0.
        if(subCategoryID != 0){
            bundle.putInt("subCategoryID", subCategoryID);
        }
        if(variableID != 0){
            bundle.putInt("variableID", variableID);
        }
        serviceBookingFragment.setArguments(bundle);
        fragmentList.add(serviceBookingFragment);
        // Each fragment is added together with its tab name, so index i in both lists describes
        // the same page. getItem and getPageTitle rely on this.
        tabNames.add(BOOKING_TAB_NAME);
        //Check for Rate Card Availability

        if(categoryHasRateCard(selectedCategoryID))
        {
            fragmentList.add(new ServiceRateCardFragment());
            tabNames.add(RATE_CARD_TAB_NAME);
        }
        fragmentList.add(new ServiceReviewFragment());
        tabNames.add(REVIEWS_TAB_NAME);

        if(categoryHasVideos(selectedCategoryID)){
            fragmentList.add(new ServiceVideoFragment());
            tabNames.add(SERVICE_VIDEOS);
        }
        if(viewPager!=null && tabLayout!=null) {
            viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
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
                   return tabNames.get(position);
                }
            });
            // Keeps the pages within two positions of the current one alive. With at most four
            // tabs, only the page at the far end can be dropped.
            viewPager.setOffscreenPageLimit(2);
            tabLayout.setupWithViewPager(viewPager);
            try {
                // Must run after setupWithViewPager, which creates one tab per adapter page. On a
                // failure the trace is printed, and the remaining tabs keep their default views.
                setupTabCount(tabNames.size());
            }catch(Exception exception){
                exception.printStackTrace();
            }
        }
    }
    /**
     * Gives each of the first count tabs a custom title-and-count view.
     */
    private void setupTabCount(int count){
        for(int i=0;i<count;i++){
            tabLayout.getTabAt(i).setCustomView(prepareTabView(i));
        }
    }

    private View prepareTabView(int i) {

        View customTab = getLayoutInflater().inflate(R.layout.custom_tab,null);
        TextView titleTab =(TextView)customTab.findViewById(R.id.tv_title);
        TextView countTab =(TextView)customTab.findViewById(R.id.tv_count);
        titleTab.setText(tabNames.get(i));
        // Only the tab whose text equals Reviews, ignoring case, gets a badge. Counts from 1 to 99
        // show the number, 150 shows 99+, and 0 or less hides the badge.
        if(tabLayout.getTabAt(i).getText().toString().equalsIgnoreCase(REVIEWS_TAB_NAME)){
            if (reviewCount > 0 && reviewCount <= 99) {
                countTab.setText(String.valueOf(reviewCount));
                countTab.setVisibility(View.VISIBLE);
            } else if (reviewCount > 99) {
                countTab.setText("99+");
                countTab.setVisibility(View.VISIBLE);
            } else {
                countTab.setVisibility(View.GONE);
            }
        }

        return customTab;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes the menu be prepared again so the cart badge reflects changes made on other
        // screens.
        supportInvalidateOptionsMenu();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_service_booking, menu);
        if(categoryTemplate !=null &&categoryTemplate.contains("singlecheckout")) {
            TimeSaverzApplication.getApplication().setupCartMenu(menu, this, false,true);
        }else{
            TimeSaverzApplication.getApplication().setupCartMenu(menu, this, false,false);
        }

        return true;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // A database failure while setting the badge is logged, and the rest of the menu is
            // still prepared.
            TimeSaverzApplication.getApplication().setCartItemBadge(menu);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // The share action is wired only when both a service name and a category ID are known.
        if(serviceName != null && selectedCategoryID != 0){
            MenuItem shareItem = menu.findItem(R.id.share_item);
            RelativeLayout relativeLayout = (RelativeLayout) shareItem.getActionView();
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);
                        String cityName = sharedPreferences.getString("cityName", "Mumbai");

                        // Names are trimmed, lowercased and space-hyphenated. Deep Cleaning
                        // becomes deep-cleaning, and with city Pune and supercategory Home Care
                        // the link path reads pune/home-care/deep-cleaning.
                        String categoryName = categoryItem.getCategoryName().trim().toLowerCase().replaceAll(" ", "-");
                        int superCategoryID = categoryItem.getSupercategory().getSuperCategoryID();
                        ModelDAO modelDAO = new ModelDAO(TimeSaverzApplication.getDatabase());
                        // The supercategory row is read from the database by ID on every share
                        // tap.
                        SuperCategoryItem superCategoryItem =
                                (SuperCategoryItem) modelDAO.
                                        getModelById(superCategoryID, SuperCategoryItem.class);
                        String superCategoryName = superCategoryItem.getSuperCategoryName().trim().toLowerCase().replaceAll(" ", "-");

                        String serviceURL = "I recommend you to try " + serviceName.trim() + " service by Helpora - your #HomeServiceSpecialist." + "\n" + "Check out https://www.helpora.example/" + cityName.trim().toLowerCase() + "/" + superCategoryName + "/" + categoryName;
                        Map<String, Object> buttonDetailsMap = new HashMap<>();
                        buttonDetailsMap.put("Button Name", "Share Service");
                        buttonDetailsMap.put("User ID", sharedPreferences.getString("userID","0"));
                        TimeSaverzApplication.sendCleverTapEvent("Button Clicked", buttonDetailsMap);
                        Intent ishare = new Intent(Intent.ACTION_SEND);
                        ishare.setType("text/plain");
                        ishare.putExtra(Intent.EXTRA_TEXT, serviceURL);
                        startActivity(Intent.createChooser(ishare, "Share with"));
                    } catch (Exception e) {
                        // Any failure, such as a missing category or supercategory row, is only
                        // logged, and nothing is shared.
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            });
        }

        return true;
    }
    /**
     * If the controller throws, an error dialog opens and false is returned, so the Rate Card tab
     * is left out.
     */
    boolean categoryHasRateCard(int categoryID){
        boolean hasRatecar=false;
        try
        {
            CategoryDataController categoryDataController = new CategoryDataController();
            hasRatecar =categoryDataController.categoryHasRateCard(categoryID);
        }
        catch(Exception e)
        {
            WebHelper webHelper=new WebHelper(this);
            webHelper.errorExitDialog(TAG,e.getMessage(),false);
        }
        return hasRatecar;

    }
    /**
     * Works like categoryHasRateCard, but decides whether the Videos tab is added.
     */
    private boolean categoryHasVideos(int categoryID){
        boolean hasServiceVideo =false;
        try
        {
            CategoryDataController categoryDataController = new CategoryDataController();
            hasServiceVideo =categoryDataController.categoryHasServiceVideo(categoryID);
        }
        catch(Exception e)
        {
            WebHelper webHelper=new WebHelper(this);
            webHelper.errorExitDialog(TAG,e.getMessage(),false);
        }
        return hasServiceVideo;
    }
    /**
     * Returns 0 when the intent carried no categoryID.
     */
    public int getSelectedCategoryID() {
        return selectedCategoryID;
    }

    /**
     * Returns null when the intent had no serviceName extra.
     */
    public String getServiceName() {
        return serviceName;
    }
}
