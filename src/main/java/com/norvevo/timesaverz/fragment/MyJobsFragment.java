/*
 * Shows the signed-in user's bookings on three tabs (ongoing, completed, cancelled) in a
 * ViewPager, or a card with a message and a single button when the user is logged out, has no
 * bookings, or the load fails or is offline. onCreateView binds the views and creates the three
 * job lists and the three JobListFragment children that were handed those lists. It then calls
 * fetchUserJobsData if the "LoggedIn" preference is true. On success the callback refills the
 * lists in place and asks each child to recheck its count; every other outcome shows the card, and
 * the button text set there decides what a tap does. onResume, setUserVisibleHint and a successful
 * login result (request 200) each trigger another fetch.
 */
package com.norvevo.timesaverz.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.activity.LoginActivity;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.JobData;
import com.norvevo.timesaverz.model.MyBookingsResponse;
import com.norvevo.timesaverz.tab.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class MyJobsFragment extends Fragment {
    private static final String LOGIN_DIALOG_FRAGMENT = "loginDialogFragment";

    public static final String STATUS_COMPLETED = "completed";
    public static final String STATUS_CANCELLED = "cancelled";
    public static final String STATUS_PAYLATER_CANCELLED = "paylaterCancelled";

    /**
     * Static, so it is one flag for all instances; the next onResume of any instance clears it and
     * fetches once.
     */
    public static boolean reloadData = false;
    WebHelper webHelper;
    View myJobsFragment;

    List<JobData> jobDataList;
    /**
     * The same list objects are passed to the JobListFragment constructors below, so the fetch
     * callback refills them with clear and addAll instead of assigning new lists.
     */
    List<JobData> ongoingJobs, cancelledJobs, completedJobs;

    String userID,mobileNumber,API_KEY;
    SharedPreferences sharedPreferences;

    FragmentPagerAdapter jobsViewAdapter;
    ViewPager jobViewPager;
    PagerSlidingTabStrip jobTabs;
    JobListFragment onGoingFragment,completedFragment,cancelledFragment;

    RelativeLayout after_loading_layout;
    CardView cardView;
    ImageView peckDoll;
    TextView myJobsMsg, myJobsButton;
    ProgressBar myJobsLoader;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting sharedPreferences here lets setUserVisibleHint use a null check to tell whether
        // onCreate has run yet.
        sharedPreferences= getActivity().getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        webHelper = new WebHelper(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myJobsFragment = inflater.inflate(R.layout.fragment_my_jobs, container, false);

        Tracker t = ((TimeSaverzApplication) getActivity().getApplication()).getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        t.setScreenName("My Bookings Page");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), "My Bookings Page", null /* class override */);


        myJobsLoader = (ProgressBar) myJobsFragment.findViewById(R.id.loader_my_jobs);
        peckDoll = (ImageView) myJobsFragment.findViewById(R.id.peck_doll_image);
        myJobsMsg = (TextView) myJobsFragment.findViewById(R.id.my_jobs_msg);
        myJobsButton = (TextView) myJobsFragment.findViewById(R.id.my_jobs_button);
        after_loading_layout = (RelativeLayout) myJobsFragment.findViewById(R.id.after_loading_layout);
        jobTabs = (PagerSlidingTabStrip) myJobsFragment.findViewById(R.id.job_tabs);
        jobViewPager = (ViewPager) myJobsFragment.findViewById(R.id.jobs_viewpager);
        cardView = (CardView) myJobsFragment.findViewById(R.id.card_layout_fragment);

        // Starting state: tabs, pager, card and loader hidden; fetchUserJobsData or the logged-out
        // branch below then decides what to show.
        jobTabs.setVisibility(View.GONE);
        jobViewPager.setVisibility(View.GONE);
        cardView.setVisibility(View.GONE);
        myJobsLoader.setVisibility(View.GONE);
        after_loading_layout.setVisibility(View.VISIBLE);

        // Lists are created only the first time the view is built; if the view is rebuilt for the
        // same instance, the existing lists are kept, along with the children that were given
        // them.
        if (ongoingJobs == null) {
            jobDataList = new ArrayList<>();
            ongoingJobs = new ArrayList<>();
            completedJobs = new ArrayList<>();
            cancelledJobs = new ArrayList<>();
        }

        webHelper = new WebHelper(getActivity());

        sharedPreferences= getActivity().getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        mobileNumber = sharedPreferences.getString( getString(R.string.mobile_number),"1234567890");
        API_KEY = webHelper.generateHashAfterLogin();

        if (sharedPreferences.getBoolean("LoggedIn", false)) {
            fetchUserJobsData();
        } else {
            // The sign-in text set here is what makes the button open LoginActivity, because the
            // click handler picks its action by comparing the button text.
            cardView.setVisibility(View.VISIBLE);
            myJobsMsg.setVisibility(View.VISIBLE);
            myJobsButton.setVisibility(View.VISIBLE);
            peckDoll.setVisibility(View.VISIBLE);
            myJobsMsg.setText(getString(R.string.login_text));
            myJobsButton.setText(getString(R.string.sign_in_text));
        }

        myJobsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in text opens LoginActivity with request code 200, which onActivityResult
                // matches. The other two branches compare against literal strings, ignoring case:
                // "Book Now" switches the host activity's tabs_viewpager to page 0, and "Try
                // Again" fetches again.
                if (myJobsButton.getText().toString().equalsIgnoreCase(getResources().getText(R.string.sign_in_text).toString())) {
                    Map<String, Object> eventValues = new HashMap<String, Object>();
                    eventValues.put("Came From", "My Bookings");
                    eventValues.put("User ID", sharedPreferences.getString("userID", "0"));
                    TimeSaverzApplication.sendCleverTapEvent("Visited Login", eventValues);
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(i, 200);
                } else if (myJobsButton.getText().toString().equalsIgnoreCase("Book Now")) {
                    ((ViewPager) getActivity().findViewById(R.id.tabs_viewpager)).setCurrentItem(0);
                } else if (myJobsButton.getText().toString().equalsIgnoreCase("Try Again")) {
                    fetchUserJobsData();
                }
            }
        });

        // Built once per fragment instance so that getItem, the retained children and the fetch
        // callback refer to the same child instances.
        if (onGoingFragment == null) {
            onGoingFragment = new JobListFragment(ongoingJobs,1);
            completedFragment = new JobListFragment(completedJobs,2);
            cancelledFragment = new JobListFragment(cancelledJobs,3);
        }

        // A new adapter is built with each view. FragmentPagerAdapter calls getItem only for
        // positions that have no fragment in the child manager yet, so the held instances are what
        // it adds. getCount is 3, so the pager only asks for positions 0 to 2 and never reaches
        // the default branch.
        jobsViewAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position){
                    case 0:
                        return onGoingFragment;
                    case 1:
                        return completedFragment;
                    case 2:
                        return cancelledFragment;
                    default:
                        return new JobListFragment(new ArrayList<JobData>(),0);
                }
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // These titles are read by PagerSlidingTabStrip once setViewPager links it to the
                // pager below.
                switch (position){
                    case 0:
                        return "Ongoing";
                    case 1:
                        return "Completed";
                    case 2:
                        return "Cancelled";
                    default:
                        return "";
                }

            }
        };

        jobViewPager.setAdapter(jobsViewAdapter);
        jobTabs.setViewPager(jobViewPager);

        return myJobsFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(reloadData) {
            // Reload once when another screen has flagged the bookings as stale
            reloadData = false;
            fetchUserJobsData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            TimeSaverzApplication.ACTIVE_PAGE="My Bookings";
            // sharedPreferences is null until onCreate runs, so before then no event is sent and
            // no fetch happens.
            if(sharedPreferences!=null) {
                Map<String, Object> eventValues = new HashMap<String, Object>();
                eventValues.put("Screen Name", "My Bookings");
                eventValues.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Visited Screen", eventValues);
            }

            // Before onCreateView (the pager can call this first) there is nothing to fill:
            // onCreateView loads the jobs itself.
            if (sharedPreferences != null && sharedPreferences.getBoolean("LoggedIn", false)) {
                fetchUserJobsData();
            } else if (sharedPreferences != null) {
                setLoggedOutView();
            }
        }
    }

    /**
     * Unlike the logged-out branch in onCreateView, this sets only texts and the card, tab and
     * pager visibility; it does not touch the visibility of the message, the button or the image.
     */
    public void setLoggedOutView(){
        cardView.setVisibility(View.VISIBLE);
        jobTabs.setVisibility(View.GONE);
        jobViewPager.setVisibility(View.GONE);
        myJobsMsg.setText(getString(R.string.login_text));
        myJobsButton.setText(getString(R.string.sign_in_text));
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    /**
     * Hides the card and after_loading_layout while the loader spins. stopAnim reverses only the
     * loader and the layout and leaves the card hidden, so each caller must then show the card or
     * the tabs itself.
     */
    void startAnim(){
        cardView.setVisibility(View.GONE);
        after_loading_layout.setVisibility(View.GONE);
        myJobsLoader.setVisibility(View.VISIBLE);
    }

    void stopAnim(){
        myJobsLoader.setVisibility(View.GONE);
        after_loading_layout.setVisibility(View.VISIBLE);
    }

    /**
     * userID is read again on each call, so a login that completed after the view was built is
     * used on the next fetch.
     */
    public void fetchUserJobsData(){

        startAnim();
        userID = sharedPreferences.getString("userID","");
        if(webHelper.isConnected()) {

            Call<MyBookingsResponse> call = TimeSaverzApplication
                    .getV5ApiEndpointInterface()
                    .fetchUserJobsData(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), userID);

            call.enqueue(new Callback<MyBookingsResponse>() {

                @Override
                public void onResponse(Response<MyBookingsResponse> response, Retrofit retrofit) {

                    MyBookingsResponse myJobsResponse = (MyBookingsResponse) response.body();

                    // The response can arrive after the fragment has left its activity; getString
                    // needs a host, so nothing is touched then.
                    if(isAdded()) {
                        if (myJobsResponse != null) {
                            // Outcomes: status true shows the tabs. Status false with any
                            // non-empty bucket shows "something wrong" with Try Again. Status
                            // false with all buckets null or empty shows the no-bookings card with
                            // Book Now. A null body shows "something wrong".
                            if (myJobsResponse.getStatus()) {
                                stopAnim();
                                ongoingJobs.clear();
                                completedJobs.clear();
                                cancelledJobs.clear();

                                // These calls assume getData() and its three lists are non-null
                                // whenever the status is true.
                                ongoingJobs.addAll(myJobsResponse.getData().getProgressData());
                                completedJobs.addAll(myJobsResponse.getData().getCompletedData());
                                cancelledJobs.addAll(myJobsResponse.getData().getCancelledData());

                                // Runs after all three lists are refilled, so each child sees the
                                // final contents.
                                onGoingFragment.checkJobCountAndVisibility();
                                completedFragment.checkJobCountAndVisibility();
                                cancelledFragment.checkJobCountAndVisibility();

                                jobTabs.setVisibility(View.VISIBLE);
                                jobViewPager.setVisibility(View.VISIBLE);
                            } else {
                                // Unsuccessful status: any returned bookings mean something went wrong,
                                // none at all means the user has no bookings yet

                                if (myJobsResponse.getData() != null && ((myJobsResponse.getData().getCompletedData() != null && !myJobsResponse.getData().getCompletedData().isEmpty()) || (myJobsResponse.getData().getProgressData() != null && !myJobsResponse.getData().getProgressData().isEmpty()) || (myJobsResponse.getData().getCancelledData() != null && !myJobsResponse.getData().getCancelledData().isEmpty()))) {
                                    stopAnim();
                                    cardView.setVisibility(View.VISIBLE);
                                    jobTabs.setVisibility(View.GONE);
                                    jobViewPager.setVisibility(View.GONE);
                                    myJobsMsg.setText(getString(R.string.something_wrong));
                                    myJobsButton.setText(getString(R.string.try_again));
                                } else {
                                    stopAnim();
                                    cardView.setVisibility(View.VISIBLE);
                                    // Only this branch changes the card image.
                                    peckDoll.setImageResource(R.drawable.ic_17);
                                    jobTabs.setVisibility(View.GONE);
                                    jobViewPager.setVisibility(View.GONE);
                                    myJobsMsg.setText(getString(R.string.booking_text));
                                    myJobsButton.setText(getString(R.string.book_now));
                                }
                            }

                        } else {
                            // A null body with no failure callback, for example from a response
                            // whose body could not be read, is treated like a failure.
                            stopAnim();
                            cardView.setVisibility(View.VISIBLE);
                            jobTabs.setVisibility(View.GONE);
                            jobViewPager.setVisibility(View.GONE);
                            myJobsMsg.setText(getString(R.string.something_wrong));
                            myJobsButton.setText(getString(R.string.try_again));
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // Unlike onResponse, this also requires isVisible(); when the fragment is
                    // hidden, the views stay as startAnim left them, with the loader showing.
                    if(isAdded() && isVisible()) {
                        stopAnim();
                        cardView.setVisibility(View.VISIBLE);
                        jobTabs.setVisibility(View.GONE);
                        jobViewPager.setVisibility(View.GONE);
                        myJobsMsg.setText(getString(R.string.something_wrong));
                        myJobsButton.setText(getString(R.string.try_again));
                    }
                }
            });

        } else {
            // With no connection, no request is made; the message is a literal string and the
            // button is set to Try Again so a tap retries.
            if(isAdded()) {
                cardView.setVisibility(View.VISIBLE);
                jobTabs.setVisibility(View.GONE);
                jobViewPager.setVisibility(View.GONE);
                stopAnim();
                myJobsMsg.setText("No Internet Connection");
                myJobsButton.setText(getString(R.string.try_again));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == 200) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // Any result other than RESULT_OK leaves the logged-out card as it was.
                fetchUserJobsData();
            }
        }
    }
}
