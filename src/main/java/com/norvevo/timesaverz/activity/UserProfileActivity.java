/*
 * Shows the logged-in user's profile in two tabs, My Info and Referrals, after fetching it from
 * the v5 API. onCreate reads the stored user ID, binds the views and sets up the toolbar. It then
 * calls checkIfLoggedIn, which sets flagLogin; loadUserData does nothing unless that flag is true,
 * so the two calls must stay in this order. A successful response feeds sendDataToCleverTap and
 * setViewPager and swaps the loading layout for the content. Every failure path shows the error
 * card, whose retry button calls loadUserData again with the same flag.
 */
package com.norvevo.timesaverz.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.adapter.ViewPagerAdapterUserProfileTabs;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.fragment.MyReferralsFragment;
import com.norvevo.timesaverz.fragment.ProfileFragment;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.ProfileDataItem;
import com.norvevo.timesaverz.model.ProfileDataResponse;
import com.norvevo.timesaverz.tab.PagerSlidingTabStrip;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class UserProfileActivity extends AppCompatActivity {

    private static final String TAG = UserProfileActivity.class.getSimpleName();
    /**
     * Set by checkIfLoggedIn from the LoggedIn preference; loadUserData does nothing while it is
     * false.
     */
    boolean flagLogin;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private PagerSlidingTabStrip tabs;
    private ViewPager viewPager;
    ViewPagerAdapterUserProfileTabs adapter;
    Toolbar toolbar;
    /**
     * Read once in onCreate with default "0"; used for the profile request and the CleverTap
     * profile.
     */
    String userID;
    /**
     * Shown while loading; replaced by afterLoadingLayout only after a successful response.
     */
    RelativeLayout beforeLoadingLayout;
    RelativeLayout afterLoadingLayout;
    TextView sorryTxt, sorryDetailTxt;
    View progress_indicator;
    CircleImageView profile_image;
    /**
     * Error card shown on any load failure; its title text tells a connection problem apart from a
     * bad response.
     */
    CardView noInternetLayout;
    TextView title;
    Button retry_button;
    /**
     * Its isConnected check decides whether a request is attempted at all.
     */
    WebHelper webHelper;

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences(getResources().getString(R.string.shared_preferences),
                Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        userID = sharedPreferences.getString("userID", "0");
        webHelper = new WebHelper(this);

        setContentView(R.layout.activity_user_profile_new);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.profile_tabs);
        viewPager = (ViewPager) findViewById(R.id.profile_viewpager);
        beforeLoadingLayout = (RelativeLayout) findViewById(R.id.before_loading_layout);
        afterLoadingLayout = (RelativeLayout) findViewById(R.id.after_loading_layout);
        sorryTxt = (TextView) findViewById(R.id.greeting_text);
        sorryDetailTxt = (TextView) findViewById(R.id.please_wait);
        progress_indicator = findViewById(R.id.progress_indicator);
        profile_image = (CircleImageView) findViewById(R.id.profile_image);

        noInternetLayout = (CardView) findViewById(R.id.cardViewInternet);
        title = (TextView) findViewById(R.id.title);
        retry_button = (Button) findViewById(R.id.retry_button);
        // The error card starts hidden; loadUserData reveals it on failure.
        noInternetLayout.setVisibility(View.GONE);

        initToolbar();
        // Must run before loadUserData because it sets flagLogin. When the user is not logged in
        // it calls finish(), yet onCreate keeps going, and loadUserData(false) then does nothing.
        checkIfLoggedIn();

        retry_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reruns the whole fetch with the flag set in onCreate; login is not
                // rechecked.
                loadUserData(flagLogin);
            }
        });
        loadUserData(flagLogin);
    }

    private void checkIfLoggedIn () {
        if(sharedPreferences.getBoolean("LoggedIn", false)){
            flagLogin = true;
            // The picture is loaded only for a non-empty stored URL; Picasso fits it to the view
            // and shows the placeholder drawable until it arrives.
            String profileImage = sharedPreferences.getString("userProfilePicture", "");
            if(!profileImage.equalsIgnoreCase("")) {
                Picasso.with(this).load(profileImage).fit().placeholder(R.drawable.profile_new_1)
                        .into(profile_image);
            }
        } else {
            flagLogin = false;
            finish();
        }
    }

    /**
     * Wraps the profile and its referral data in separate argument bundles and serves them through
     * a two-page FragmentPagerAdapter. Both fragments are created once here, and the adapter hands
     * back only these two instances. Called from the success path of loadUserData.
     */
    private void setViewPager(ProfileDataItem profileData) {

        Bundle bundle = new Bundle();
        bundle.putParcelable("profileData", profileData);
        final ProfileFragment profileFragment = new ProfileFragment();
        profileFragment.setArguments(bundle);

        Bundle bundle2 = new Bundle();
        bundle2.putParcelable("referralData", profileData.getUserReferralData());
        final MyReferralsFragment referralsFragment = new MyReferralsFragment();
        referralsFragment.setArguments(bundle2);

        // Sets an adapter serving the profile and referrals fragments
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position beyond 1 falls back to the profile page, though getCount limits the
                // pager to positions 0 and 1.
                switch (position) {
                    case 0:
                        return profileFragment;
                    case 1:
                        return referralsFragment;
                    default:
                        return profileFragment;
                }
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        return "My Info";
                    case 1:
                        return "Referrals";
                    default:
                        return "";
                }
            }
        });

        // Setting the tab font and assigning our tabs to the corresponding fragments in viewPager
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/futura.ttf");

        // Style 0 is Typeface.NORMAL; the font is loaded from the app's assets each time the pager
        // is built.
        tabs.setTypeface(myTypeface, 0);

        // Links the tab strip and the pager so that tab taps and page swipes follow each other.
        tabs.setViewPager(viewPager);

        /**
         * If statement that redirects user to the Refer and Earn tab
         */
        if (getIntent().getBooleanExtra("referAndEarnClicked", false)) {
            // Flag set by ThankYouActivity's refer-and-earn action; index 1 is the Referrals page.
            viewPager.setCurrentItem(1);
        }

        // Dispatching a global layout event on the tab strip
        ViewTreeObserver viewTreeObserver = tabs.getViewTreeObserver();
        // Fires the global-layout listeners registered on the strip's observer right away instead
        // of waiting for the next layout pass.
        viewTreeObserver.dispatchOnGlobalLayout();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home presses go back, but the result of super is still returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Declares, sets and initializes toolbar variable
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("My Profile");
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar was just given the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Fetches the profile asynchronously when flagLogin is true and the device is connected. It
     * uses two error texts: "Could not load your data" for a null body or a false status, and "No
     * internet connection" for no connection or a failed request. Each error path hides the
     * content and the progress indicator and shows the error card.
     */
    @SuppressLint("SetTextI18n")
    public void loadUserData(boolean flagLogin) {

        if(flagLogin) {
            if(webHelper.isConnected()) {
                String authorization = TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization();
                TimeSaverzApplication.getV5ApiEndpointInterface().fetchProfileData(authorization, userID)
                        .enqueue(new Callback<ProfileDataResponse>() {
                    @Override
                    public void onResponse(Response<ProfileDataResponse> response, Retrofit retrofit) {
                        if (response.body() != null) {
                            if (response.body().isStatus()) {
                                ProfileDataItem profileData = response.body().getData();

                                profileData.getUserAvatar();

                                //Sending the clevertap information
                                sendDataToCleverTap(profileData);

                                // Content becomes visible only after the pager has its fragments.
                                setViewPager(profileData);
                                beforeLoadingLayout.setVisibility(View.GONE);
                                afterLoadingLayout.setVisibility(View.VISIBLE);
                            } else {
                                afterLoadingLayout.setVisibility(View.GONE);
                                sorryTxt.setVisibility(View.GONE);
                                title.setText("Could not load your data");
                                noInternetLayout.setVisibility(View.VISIBLE);
                                progress_indicator.setVisibility(View.GONE);
                            }
                        } else {
                            afterLoadingLayout.setVisibility(View.GONE);
                            sorryTxt.setVisibility(View.GONE);
                            title.setText("Could not load your data");
                            noInternetLayout.setVisibility(View.VISIBLE);
                            progress_indicator.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onFailure(Throwable t) {
                        afterLoadingLayout.setVisibility(View.GONE);
                        sorryTxt.setVisibility(View.GONE);
                        title.setText("No internet connection");
                        noInternetLayout.setVisibility(View.VISIBLE);
                        progress_indicator.setVisibility(View.GONE);
                        Log.e("TAG", "Error: " + t.toString());
                    }
                });
            } else {
                afterLoadingLayout.setVisibility(View.GONE);
                sorryTxt.setVisibility(View.GONE);
                title.setText("No internet connection");
                noInternetLayout.setVisibility(View.VISIBLE);
                progress_indicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Converts profile fields into the values the CleverTap profile call takes. Gender "Male" or
     * "Female" in any case becomes "M" or "F", and anything else becomes "". The DOB is parsed as
     * yyyy-MM-dd into a Date, and a non-empty anniversary date yields "Y". Minutes are passed as
     * text, the launch status as an empty string, and the city comes from the cityName preference
     * with default "".
     */
    @SuppressLint("SimpleDateFormat")
    private void sendDataToCleverTap(ProfileDataItem profileData) {

        String gender = "";

        String userGender = profileData.getUserGender();

        if (userGender != null) {
            if (userGender.equalsIgnoreCase("Male")) {
                gender = "M";
            } else if (userGender.equalsIgnoreCase("female")) {
                gender = "F";
            }
        }

        String userDOBString = profileData.getUserDOB();

        Date userDateOfBirth = null;

        if (userDOBString != null && !userDOBString.isEmpty()) {
            try {
                // Uses the default locale, which is why the SimpleDateFormat lint warning is
                // suppressed.
                userDateOfBirth = new SimpleDateFormat("yyyy-MM-dd")
                        .parse(userDOBString);
            } catch (ParseException e) {
                // An unparseable DOB is only logged; userDateOfBirth stays null and the profile is
                // still sent.
                Log.e(TAG, e.getMessage(), e);
            }
        }

        String userDOA = profileData.getUserDOA();

        String anniversaryFlag = "";

        if (userDOA != null && !userDOA.isEmpty()) {
            anniversaryFlag = "Y";
        }

        String appLaunchStatus = "";

        String cityName = sharedPreferences.getString("cityName", "");

        TimeSaverzApplication.sendCleverTapProfileInfo(profileData.getUserFullName(), userID,
                profileData.getUserEmailAddress(), profileData.getUserMobileNumber(), gender,
                anniversaryFlag, userDateOfBirth, appLaunchStatus, String.valueOf(profileData.getUserMinutes()),
                cityName);
    }
}
