/*
 * Shows the signed-in user's minutes balance, fetched from the v5 API. It also shows two tabs, a
 * timeline and a list of ways to earn minutes. onCreate reads the stored userID, binds the views
 * and sets the login flag, then starts the first load. The retry button reruns the same load. Each
 * load shows a blocking progress dialog and enqueues an asynchronous call. Success fills the
 * balance and tabs and swaps the loading layout for the content. A null body or a network failure
 * shows the retry card instead. The destroyed flag and the stored dialog are shared with
 * onDestroy, so callbacks that arrive after the activity is destroyed do nothing.
 */
package com.norvevo.timesaverz.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.adapter.ViewPagerAdapterUserProfileTabs;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.fragment.HowToEarnFragment;
import com.norvevo.timesaverz.fragment.TimelineFragment;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.MinutesItem;
import com.norvevo.timesaverz.model.MinutesResponse;
import com.norvevo.timesaverz.tab.PagerSlidingTabStrip;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class MinutesActivity extends AppCompatActivity {
    private TextView minutes;
    WebHelper webHelper;

    private TextView title;
    private Button retry_button;
    private CardView noInternetLayout;
    private RelativeLayout beforeLoadingLayout;
    private RelativeLayout afterLoadingLayout;

    public ViewPager viewPager;
    //Tabs
    private PagerSlidingTabStrip tabs;

    private CircleImageView profile_image;

    SharedPreferences sharedPreferences;
    ViewPagerAdapterUserProfileTabs adapter;

    /**
     * Set only by checkIfLoggedIn and passed to every loadUserData call, including retries.
     */
    private boolean flagLogin;

    /**
     * Set in onDestroy and checked first in both network callbacks so they never touch views of a
     * destroyed activity.
     */
    private boolean destroyed;
    /**
     * Holds the most recent progress dialog so onDestroy can dismiss it if a request is still
     * pending.
     */
    private ProgressDialog loadingDialog;

    //if logged in
    String userID;
    String cityID;

    Toolbar toolbar;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = getSharedPreferences(getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        // Defaults to "0" when nothing is stored; this value is sent as the user id in the
        // request.
        userID = sharedPreferences.getString("userID", "0");
        webHelper = new WebHelper(this);
        setContentView(R.layout.activity_minutes);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.profile_tabs);
        viewPager = (ViewPager) findViewById(R.id.profile_viewpager);
        beforeLoadingLayout = (RelativeLayout) findViewById(R.id.before_loading_layout);
        afterLoadingLayout = (RelativeLayout) findViewById(R.id.after_loading_layout);
        profile_image = (CircleImageView)findViewById(R.id.profile_image);
        noInternetLayout = (CardView)findViewById(R.id.cardViewInternet);
        title = (TextView)findViewById(R.id.title);
        retry_button = (Button)findViewById(R.id.retry_button);
        // The retry card stays hidden until a load fails or the device is offline.
        noInternetLayout.setVisibility(View.GONE);

        minutes =  (TextView)findViewById(R.id.minutes);

        initToolbar();
        // Must run before loadUserData because it sets flagLogin. When the user is not logged in,
        // finish() is called but onCreate still continues, and loadUserData(false) then does
        // nothing.
        checkIfLoggedIn();

        retry_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the same login flag, which starts a fresh request and a new
                // progress dialog.
                loadUserData(flagLogin);
            }
        });

        loadUserData(flagLogin);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Minutes");
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The flag is set before the dialog is dismissed, so any callback that arrives later
        // returns immediately.
        destroyed = true;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Reads the "LoggedIn" preference, which is false when absent, and closes the screen if the
     * user is not logged in.
     */
    private void checkIfLoggedIn() {
        if (sharedPreferences.getBoolean("LoggedIn", false)) {
            flagLogin = true;
        }
        else {
            flagLogin = false;
            finish();
        }
    }

    /**
     * Builds the two tab fragments from the response. The timeline fragment receives the timeline
     * list and the second fragment receives the how-to-earn list, each as Parcelable arguments.
     */
    private void setViewPager(final MinutesItem minutesItem) {

        Bundle bundleTimeline = new Bundle();
        bundleTimeline.putParcelableArrayList("minutesTimeline", minutesItem.getMinutesTimeline());
        final TimelineFragment timelineFragment = new TimelineFragment();
        timelineFragment.setArguments(bundleTimeline);

        Bundle bundleHowToEarn = new Bundle();
        bundleHowToEarn.putParcelableArrayList("howToEarn", minutesItem.getHowToEarnMinutes());
        final HowToEarnFragment howToEarnFragment = new HowToEarnFragment();
        howToEarnFragment.setArguments(bundleHowToEarn);

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int pos) {
                // getCount is 2, so only positions 0 and 1 are requested. The default branch just
                // falls back to the timeline.
                switch (pos) {
                    case 0:
                        return timelineFragment;
                    case 1:
                        return howToEarnFragment;
                    default: return timelineFragment;
                }
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0: return "My Timeline";
                    case 1: return "How to Earn";
                    default:return "";
                }
            }
        });

        //setting the typeface
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/futura.ttf");
        tabs.setTypeface(typeface, Typeface.NORMAL); //tab typeface

        // The strip is bound only after the adapter is set, because the page titles come from
        // getPageTitle.
        tabs.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // Forces the view tree's global-layout listeners to run now rather than waiting for the
        // next layout pass.
        tabs.getViewTreeObserver()
                .dispatchOnGlobalLayout();
    }

    /**
     * Does nothing when isLoggedIn is false. When offline, it shows the retry card without making
     * a request.
     */
    private void loadUserData(final boolean isLoggedIn) {
        if(isLoggedIn) {
            if (webHelper.isConnected()) {
                final ProgressDialog progressDialog = new ProgressDialog(MinutesActivity.this);
                progressDialog.setMessage("Fetching Minutes...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Stored so onDestroy can close it if the activity ends before the response
                // arrives.
                loadingDialog = progressDialog;

                noInternetLayout.setVisibility(View.GONE);

                // Sends basic-auth credentials and the stored userID. The callback runs later,
                // after this method returns.
                Call<MinutesResponse> getMinutesDetailsCall = TimeSaverzApplication.getV5ApiEndpointInterface().getMinutesDetails(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(),userID);
                getMinutesDetailsCall.enqueue(new Callback<MinutesResponse>() {
                    @Override
                    public void onResponse(Response<MinutesResponse> response, Retrofit retrofit) {
                        if (destroyed) {
                            return;
                        }
                        if(response.body() != null) {
                            MinutesResponse minutesResponse = response.body();

                            // Every branch dismisses the dialog itself, because the dialog is not
                            // cancelable and has no other way to close.
                            if (response.body().isStatus()) {
                                progressDialog.dismiss();

                                com.norvevo.timesaverz.model.MinutesItem minutesItem = minutesResponse.getData();

                                // The numeric balance is converted to text, so a balance of 120
                                // displays as "120".
                                minutes.setText(String.valueOf(minutesItem.getUserMinutes()));

                                //CleverTap Profile
                                TimeSaverzApplication.sendCleverTapProfileInfo("", userID, "", "", "", "", null, "", String.valueOf(minutesItem.getUserMinutes()), "");

                                // The tabs are filled before the layouts are swapped, so the
                                // content is ready when it becomes visible.
                                setViewPager(minutesItem);

                                beforeLoadingLayout.setVisibility(View.GONE);
                                afterLoadingLayout.setVisibility(View.VISIBLE);
                            }
                            else {
                                // When the status is false, a toast appears only if the error and
                                // its message are both non-null. The layouts and the retry card
                                // are left as they were.
                                progressDialog.dismiss();
                                if (minutesResponse.getError() != null) {
                                    if (minutesResponse.getError().getMessage() != null) {
                                        com.norvevo.timesaverz.model.Error error = minutesResponse.getError();

                                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                        else {
                            // A null body is treated as a server problem: the content is hidden
                            // and the retry card shows "Something Went Wrong".
                            progressDialog.dismiss();
                            afterLoadingLayout.setVisibility(View.GONE);
                            title.setText("Something Went Wrong");
                            noInternetLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (destroyed) {
                            return;
                        }
                        // A network failure shows the retry card with the no-internet text and
                        // logs the throwable.
                        progressDialog.dismiss();
                        afterLoadingLayout.setVisibility(View.GONE);
                        title.setText(getResources().getString(R.string.no_internet_connection_only));
                        noInternetLayout.setVisibility(View.VISIBLE);
                        Log.e("TAG", "Error: " + t.toString());
                    }
                });
            }
            else{
                // When offline, no dialog is created and no request is sent; only the retry card
                // is shown.
                afterLoadingLayout.setVisibility(View.GONE);
                title.setText(getResources().getString(R.string.no_internet_connection_only));
                noInternetLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
