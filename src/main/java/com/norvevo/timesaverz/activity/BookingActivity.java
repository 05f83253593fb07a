package com.norvevo.timesaverz.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.j256.ormlite.dao.Dao;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.adapter.NavDrawerAdapter;
import com.norvevo.timesaverz.adapter.ViewPagerAdapterForTab;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.asynctask.ParseDeepLinkAsyncTask;
import com.norvevo.timesaverz.constants.TimesaverzStringConstants;
import com.norvevo.timesaverz.dao.ModelDAO;
import com.norvevo.timesaverz.dialogfragment.LoaderDialogFragment;
import com.norvevo.timesaverz.dialogfragment.RateTheAppDialogFragment;
import com.norvevo.timesaverz.fragment.CitySelectionDialogFragment;
import com.norvevo.timesaverz.fragment.CitySelectionFragment;
import com.norvevo.timesaverz.fragment.IntroDialogFragment;
import com.norvevo.timesaverz.fragment.MyJobsFragment;
import com.norvevo.timesaverz.fragment.PaymentPendingPopup;
import com.norvevo.timesaverz.fragment.RateScreenPopup;
import com.norvevo.timesaverz.fragment.UpdateDialog;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.intentservice.FetchMasterDataService;
import com.norvevo.timesaverz.model.PendingActions;
import com.norvevo.timesaverz.model.PendingActionsResponse;
import com.norvevo.timesaverz.model.SuperCategoryItem;
import com.norvevo.timesaverz.model.UpdateAppInfoResponse;
import com.norvevo.timesaverz.model.UpdateAppVersionData;
import com.norvevo.timesaverz.tab.PagerSlidingTabStrip;
import com.norvevo.timesaverz.util.FirstTimeLaunchCheck;
import com.razorpay.PaymentResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * The home screen and launcher. It hosts the Home, My Bookings and Notifications tabs and the
 * navigation drawer, brings in the master data of the chosen city (intro on the first launch,
 * loader while FetchMasterDataService runs), and hands every intent it is started with (pushes,
 * notifications, deep links, voice search) to ParseDeepLinkAsyncTask. Links that need a signed-in
 * user park their target in the public fields below and call {@link #showLoginFragment}; the
 * target is opened once the login returns.
 */
public class BookingActivity extends AppCompatActivity implements
        FetchMasterDataService.FetchMasterDataInterface, PaymentResultListener {

    private static final String TAG = BookingActivity.class.getSimpleName();
    private static final String SCREEN_NAME = "Home Page";

    private static final String TAG_INTRO = "Intro Dialog";
    private static final String TAG_LOADER = "Loader Dialog";
    private static final String TAG_CITY_SELECTION = "City Selection Dialog";
    private static final String TAG_UPDATE = "Update Dialog";
    private static final String TAG_RATE_THE_APP = "Rate The App Dialog";
    private static final String TAG_RATE_SCREEN_POPUP = "Rate Screen Popup";
    private static final String TAG_PAYMENT_PENDING_POPUP = "Payment Pending Popup";

    /**
     * Request code of LoginActivity, as HelpActivity and MyJobsFragment use it.
     */
    private static final int REQUEST_LOGIN = 200;
    /**
     * Request code under which ParseDeepLinkAsyncTask opens a payment link in WebViewActivity.
     */
    private static final int REQUEST_PAYMENT_LINK = 999;

    /**
     * The helpline that HelpActivity's "Call Us" row dials.
     */
    private static final String HELPLINE_NUMBER = "5550100123";

    /**
     * Set by PaymentPendingPopup from the Razorpay result and read in its onResume.
     */
    public static boolean razorPaySuccess;

    /**
     * The instance on screen, told by FetchMasterDataService how the data load went.
     */
    private static BookingActivity instance;

    /**
     * Support ticket chat to open after login (supportTickets push while logged out).
     */
    public Intent supportCenterIntent;
    /**
     * Whether supportCenterIntent waits for the login.
     */
    public boolean supportCenterClicked;
    /**
     * Job rating to show after login (showFeedbackScreen push while logged out).
     */
    public RateScreenPopup rateScreenPopup;
    /**
     * Whether rateScreenPopup waits for the login.
     */
    public boolean showRateScreenPopup;
    /**
     * The profile link waits for the login (then UserProfileActivity).
     */
    public boolean profileClicked;
    /**
     * The refer-a-friend link waits for the login (then UserProfileActivity on the referrals).
     */
    public boolean referAndEarnClicked;
    /**
     * The minutes link waits for the login (then MinutesActivity).
     */
    public boolean minutesClicked;
    /**
     * The festive link waits for the login (then UserReferralActivity).
     */
    public boolean festiveBonanzaClicked;
    /**
     * Set by the feedback link while logged out; the pending actions are fetched after login.
     */
    public boolean callPendingFeedback;

    Toolbar toolbar;
    TextView cityNameText;
    TextView drawerUserName;
    DrawerLayout drawerLayout;
    ExpandableListView navList;
    ViewPager viewPager;
    PagerSlidingTabStrip tabStrip;
    ViewPagerAdapterForTab viewPagerAdapter;

    SharedPreferences sharedPreferences;
    WebHelper webHelper;
    FirstTimeLaunchCheck firstTimeLaunchCheck;
    /**
     * True once the tabs are up, the intent has been handled and the checks have run.
     */
    boolean homeReady;
    /**
     * True once the intent this screen was started with has been handled, kept across recreation.
     */
    boolean intentHandled;

    /**
     * The live home screen, or null when none exists.
     *
     * @return the instance as FetchMasterDataService's listener
     */
    public static FetchMasterDataService.FetchMasterDataInterface getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
        instance = this;
        intentHandled = savedInstanceState != null && savedInstanceState.getBoolean("intentHandled", false);

        Tracker tracker = ((TimeSaverzApplication) getApplication()).getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(SCREEN_NAME);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, SCREEN_NAME, null);

        sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        webHelper = new WebHelper(this);
        firstTimeLaunchCheck = new FirstTimeLaunchCheck(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        cityNameText = (TextView) findViewById(R.id.city_name);
        cityNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCitySelection();
            }
        });
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BookingActivity.this, SearchActivity.class));
            }
        });

        viewPager = (ViewPager) findViewById(R.id.tabs_viewpager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        setupDrawer();

        Map<String, Object> map = new HashMap<>();
        map.put("Screen Name", "Home");
        map.put("User ID", sharedPreferences.getString("userID", "0"));
        TimeSaverzApplication.sendCleverTapEvent("Visited Screen", map);

        // The intro chooses the city; the data of a city is loaded once one is stored.
        if (firstTimeLaunchCheck.isFirstTimeLaunch() || sharedPreferences.getInt("cityID", 0) == 0) {
            showIntro();
        } else {
            loadMasterData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cityNameText.setText(sharedPreferences.getString("cityName", ""));
        if (sharedPreferences.getBoolean("LoggedIn", false)) {
            drawerUserName.setText(sharedPreferences.getString("userFullName", ""));
        } else {
            drawerUserName.setText(getString(R.string.sign_in_text));
        }
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("intentHandled", intentHandled);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cart, menu);
        TimeSaverzApplication.getApplication().setupCartMenu(menu, this, true, false);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            TimeSaverzApplication.getApplication().setCartItemBadge(menu);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return true;
    }

    /**
     * The drawer lists TimeSaverzApplication.navList. Each entry goes where the app's own links
     * go: the pages handled by ParseDeepLinkAsyncTask are opened through it as timesaverz://
     * links (so its login handling applies), the others open their screens.
     */
    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        drawerUserName = (TextView) findViewById(R.id.drawer_user_name);
        drawerUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                openLink("profile");
            }
        });

        navList = (ExpandableListView) findViewById(R.id.nav_list);
        navList.setAdapter(new NavDrawerAdapter(this, R.layout.list_item_nav_drawer_group, R.layout.list_item_nav_drawer_child));
        navList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                String title = TimeSaverzApplication.getApplication().navList.get(groupPosition);
                if ("Referrals".equals(title) || "About".equals(title)) {
                    // These expand into their children.
                    return false;
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                if ("#DostiWaliDiwali".equals(title)) {
                    openLink("dosti-wali-diwali");
                } else if ("Timesaverz for Business".equals(title)) {
                    openLink("b2b");
                } else if ("Subscription Package".equals(title)) {
                    openLink("subscription-packages");
                } else if ("Minutes".equals(title)) {
                    openLink("minutes");
                } else if ("Gift Cards".equals(title)) {
                    openLink("gift-cards");
                } else if ("Offers".equals(title)) {
                    startActivity(new Intent(BookingActivity.this, OfferListActivity.class));
                } else if ("Help And Support".equals(title)) {
                    startActivity(new Intent(BookingActivity.this, HelpActivity.class));
                }
                return true;
            }
        });
        navList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                drawerLayout.closeDrawer(GravityCompat.START);
                String title = TimeSaverzApplication.getApplication().navList.get(groupPosition);
                if ("Referrals".equals(title)) {
                    onReferralClicked(childPosition);
                } else if ("About".equals(title)) {
                    onAboutClicked(childPosition);
                }
                return true;
            }
        });
    }

    /**
     * Children of "Referrals", in NavDrawerAdapter's order: refer a friend, refer an agent, share
     * the app, rate the app.
     */
    private void onReferralClicked(int childPosition) {
        switch (childPosition) {
            case 0:
                openLink("refer-a-friend");
                break;
            case 1:
                startActivity(new Intent(this, ReferAgentActivity.class));
                break;
            case 2:
                Map<String, Object> map = new HashMap<>();
                map.put("Clicked From", "Navigation Drawer");
                map.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Share The App Clicked", map);

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Book trusted home services with Timesaverz. "
                        + "Download the app to receive great offers and discounts.\n"
                        + "http://play.google.com/store/apps/details?id=" + getPackageName());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_app)));
                break;
            case 3:
                showDialogFragment(new RateTheAppDialogFragment(), TAG_RATE_THE_APP);
                break;
            default:
                break;
        }
    }

    /**
     * Children of "About", in NavDrawerAdapter's order, opened in WebViewActivity as the site's
     * pages under base_url, with showHeader=false as ParseDeepLinkAsyncTask's pages.
     */
    private void onAboutClicked(int childPosition) {
        String[] titles = {"About Us", "FAQ", "Trust & Safety", "Privacy Policy", "Terms of Use"};
        String[] pages = {"about-us", "faq", "trust-and-safety", "privacy-policy", "terms-of-use"};
        if (childPosition < 0 || childPosition >= pages.length) {
            return;
        }
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", titles[childPosition]);
        // base_url ends with "/".
        intent.putExtra("url", getString(R.string.base_url) + pages[childPosition] + "?showHeader=false");
        startActivity(intent);
    }

    /**
     * Opens an app link (the part after timesaverz://) through ParseDeepLinkAsyncTask.
     */
    private void openLink(String path) {
        Intent intent = new Intent();
        intent.putExtra("ServiceURL", "timesaverz://" + path);
        new ParseDeepLinkAsyncTask(intent, false, this).execute();
    }

    private void showIntro() {
        if (getSupportFragmentManager().findFragmentByTag(TAG_INTRO) == null) {
            IntroDialogFragment introDialogFragment = new IntroDialogFragment();
            // Only "got it" with a city closes it.
            introDialogFragment.setCancelable(false);
            showDialogFragment(introDialogFragment, TAG_INTRO);
        }
    }

    /**
     * Called by IntroDialogFragment when it closes; once a city is stored the first launch is
     * over and that city's data is loaded.
     */
    public void onIntroDismiss() {
        if (isFinishing() || isChangingConfigurations() || sharedPreferences.getInt("cityID", 0) == 0) {
            return;
        }
        firstTimeLaunchCheck.setFirstTimeLaunch(false);
        cityNameText.setText(sharedPreferences.getString("cityName", ""));
        loadMasterData();
    }

    private void showCitySelection() {
        if (getSupportFragmentManager().findFragmentByTag(TAG_CITY_SELECTION) == null) {
            showDialogFragment(new CitySelectionDialogFragment(), TAG_CITY_SELECTION);
        }
    }

    /**
     * The home is shown at once when the city's data is in the tables and no load is under way
     * (isMasterDataParsing, which CitySelectionDialogFragment also raises before restarting this
     * screen). Otherwise the loader covers the screen while FetchMasterDataService fetches the
     * data, and the service's callback continues.
     */
    private void loadMasterData() {
        if (!sharedPreferences.getBoolean("isMasterDataParsing", false) && isMasterDataLoaded()) {
            dismissLoader();
            showHome();
            return;
        }
        if (getSupportFragmentManager().findFragmentByTag(TAG_LOADER) == null) {
            LoaderDialogFragment loaderDialogFragment = new LoaderDialogFragment();
            loaderDialogFragment.setCancelable(false);
            showDialogFragment(loaderDialogFragment, TAG_LOADER);
        }
        startService(new Intent(this, FetchMasterDataService.class));
    }

    /**
     * The same test as FetchMasterDataService's: the super-category table holds rows.
     */
    private boolean isMasterDataLoaded() {
        try {
            Dao dao = new ModelDAO(TimeSaverzApplication.getDatabase()).getModelDao(SuperCategoryItem.class);
            return dao.isTableExists() && dao.countOf() > 0L;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }
    }

    private void dismissLoader() {
        Fragment loader = getSupportFragmentManager().findFragmentByTag(TAG_LOADER);
        if (loader instanceof DialogFragment) {
            ((DialogFragment) loader).dismissAllowingStateLoss();
        }
    }

    /**
     * Runs once per screen, when the data is there: the tabs, the intent this screen was started
     * with, the update check and the rate-the-app prompt.
     */
    private void showHome() {
        if (homeReady) {
            return;
        }
        homeReady = true;
        setupTabs();
        if (!intentHandled) {
            intentHandled = true;
            handleIntent(getIntent());
        }
        checkForUpdates();
        showRateTheAppIfDue();
    }

    private void setupTabs() {
        ArrayList<String> badgeText = new ArrayList<>(Arrays.asList("", "", ""));
        ArrayList<Integer> drawables = new ArrayList<>(Arrays.asList(
                android.R.drawable.ic_menu_agenda,
                android.R.drawable.ic_menu_my_calendar,
                android.R.drawable.ic_popup_reminder));
        viewPagerAdapter = new ViewPagerAdapterForTab(getSupportFragmentManager(), this, badgeText, drawables);
        viewPager.setAdapter(viewPagerAdapter);
        tabStrip.setViewPager(viewPager);
    }

    /**
     * "fromActivity" = "MyJobsLogin" (agent assigned push) opens My Bookings; everything else in
     * the intent (NotificationId, JobData, ServiceURL, the data URI, the search query) is
     * ParseDeepLinkAsyncTask's.
     */
    private void handleIntent(Intent intent) {
        if ("MyJobsLogin".equals(intent.getStringExtra("fromActivity"))) {
            viewPager.setCurrentItem(1);
        }
        new ParseDeepLinkAsyncTask(intent, true, this).execute();
    }

    @Override
    public void onDataParseSuccessful() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoader();
                if (!isFinishing()) {
                    showHome();
                }
            }
        });
    }

    @Override
    public void onDataParseFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoader();
                showReloadDialog(TimesaverzStringConstants.SORRY, TimesaverzStringConstants.COULD_NOT_LOAD_SERVICES);
            }
        });
    }

    @Override
    public void noInternetConnection() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoader();
                showReloadDialog(TimesaverzStringConstants.NO_INTERNET_CONNECTION, getString(R.string.check_internet));
            }
        });
    }

    /**
     * The load failed; the dialog's button tries again.
     */
    private void showReloadDialog(String title, String message) {
        if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
            return;
        }
        webHelper.errorReloadDataDialog(title, message, true, new WebHelper.DialogActionsInterface() {
            @Override
            public void onExit() {
                loadMasterData();
            }
        });
    }

    /**
     * Sends the push ID and app version (updatePushIDAndCheckUpdates); an available update opens
     * UpdateDialog, forced or optional as the server says.
     */
    private void checkForUpdates() {
        if (!webHelper.isConnected()) {
            return;
        }
        TimeSaverzApplication.getV5ApiEndpointInterface().updatePushIDAndCheckUpdates(
                TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(),
                sharedPreferences.getString("userID", "0"), TimesaverzStringConstants.PLATFORM,
                sharedPreferences.getString("pushID", ""), TimeSaverzApplication.getAppVersion(this))
                .enqueue(new Callback<UpdateAppInfoResponse>() {
                    @Override
                    public void onResponse(Response<UpdateAppInfoResponse> response, Retrofit retrofit) {
                        UpdateAppInfoResponse body = response.body();
                        if (body == null || !Boolean.TRUE.equals(body.getStatus()) || body.getData() == null) {
                            return;
                        }
                        UpdateAppVersionData updateStatus = body.getData().getUpdateStatus();
                        if (updateStatus != null && Boolean.TRUE.equals(updateStatus.getIfUpdateAvailable())) {
                            boolean forced = Boolean.TRUE.equals(updateStatus.getIfForcedUpdate());
                            showDialogFragment(new UpdateDialog(forced, null), TAG_UPDATE);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.e(TAG, TimesaverzStringConstants.COULD_NOT_CHECK_FOR_APP_VERSION, t);
                    }
                });
    }

    /**
     * After an order (ThankYouActivity stores isOrderPlaced, launchCount and previousDate while
     * the app is not rated) the rate-the-app prompt is shown once; launchCount counts the
     * prompts.
     */
    private void showRateTheAppIfDue() {
        if (sharedPreferences.getBoolean("isOrderPlaced", false)
                && !sharedPreferences.getBoolean("isAndroidAppRated", false)) {
            sharedPreferences.edit()
                    .putBoolean("isOrderPlaced", false)
                    .putInt("launchCount", sharedPreferences.getInt("launchCount", 0) + 1)
                    .apply();
            showDialogFragment(new RateTheAppDialogFragment(), TAG_RATE_THE_APP);
        }
    }

    /**
     * Starts LoginActivity for request 200, as HelpActivity does; the arguments go as the
     * "skipCancellable" and "skipShow" extras. onActivityResult opens whatever was waiting.
     *
     * @param doNotCancel        passed as "skipCancellable"
     * @param finishHomeActivity passed as "skipShow"
     */
    public void showLoginFragment(boolean doNotCancel, boolean finishHomeActivity) {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.putExtra("skipCancellable", doNotCancel);
        loginIntent.putExtra("skipShow", finishHomeActivity);
        startActivityForResult(loginIntent, REQUEST_LOGIN);
    }

    /**
     * Calls the helpline ("call-us" link), asking for CALL_PHONE first when it is not granted.
     */
    public void callUs() {
        Map<String, Object> map = new HashMap<>();
        map.put("Call To", "Timesaverz - Home");
        map.put("User ID", sharedPreferences.getString("userID", "0"));
        TimeSaverzApplication.sendCleverTapEvent("Call Button Clicked", map);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                    HelpActivity.MY_PERMISSION_ACCESS_CALL_PHONE);
        } else {
            startActivity(helplineIntent());
        }
    }

    private Intent helplineIntent() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + HELPLINE_NUMBER));
        return intent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == HelpActivity.MY_PERMISSION_ACCESS_CALL_PHONE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                startActivity(helplineIntent());
            } catch (SecurityException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Fetches the user's pending actions (getPendingActions): a job waiting for feedback opens
     * RateScreenPopup, else a job waiting for payment opens PaymentPendingPopup.
     */
    public void callPendingFeedback() {
        callPendingFeedback = false;
        if (!webHelper.isConnected()) {
            webHelper.errorDialog(TimesaverzStringConstants.NO_INTERNET_CONNECTION, getString(R.string.check_internet), true);
            return;
        }
        TimeSaverzApplication.getV5ApiEndpointInterface().getPendingActions(
                TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(),
                sharedPreferences.getString("userID", "0"))
                .enqueue(new Callback<PendingActionsResponse>() {
                    @Override
                    public void onResponse(Response<PendingActionsResponse> response, Retrofit retrofit) {
                        PendingActionsResponse body = response.body();
                        if (body == null || !body.isStatus() || body.getData() == null) {
                            return;
                        }
                        PendingActions pendingActions = body.getData();
                        if (pendingActions.getFeedbacks() != null && !pendingActions.getFeedbacks().isEmpty()) {
                            RateScreenPopup popup = new RateScreenPopup(pendingActions.getFeedbacks().get(0));
                            popup.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme);
                            popup.setCancelable(false);
                            showDialogFragment(popup, TAG_RATE_SCREEN_POPUP);
                        } else if (pendingActions.getPayments() != null && !pendingActions.getPayments().isEmpty()) {
                            showDialogFragment(new PaymentPendingPopup(pendingActions.getPayments().get(0)), TAG_PAYMENT_PENDING_POPUP);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.e(TAG, t.getMessage() + " ", t);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == RESULT_OK) {
                onLoggedIn();
            } else {
                clearLoginTargets();
            }
        } else if (requestCode == REQUEST_PAYMENT_LINK) {
            if (resultCode == RESULT_OK) {
                MyJobsFragment.reloadData = true;
                Toast.makeText(this, TimesaverzStringConstants.PAYMENT_COMPLETED_SUCCESSFULLY, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == CitySelectionDialogFragment.REQUEST_CHECK_SETTINGS) {
            // The city screens read this flag in onResume and then ask for the location.
            if (resultCode == RESULT_OK) {
                CitySelectionDialogFragment.locationEnabled = true;
                CitySelectionFragment.locationEnabled = true;
            }
        }
    }

    /**
     * Opens whatever a link parked while the user was logged out.
     */
    private void onLoggedIn() {
        if (supportCenterClicked && supportCenterIntent != null) {
            startActivity(supportCenterIntent);
        }
        if (showRateScreenPopup && rateScreenPopup != null) {
            showDialogFragment(rateScreenPopup, TAG_RATE_SCREEN_POPUP);
        }
        if (profileClicked) {
            startActivity(new Intent(this, UserProfileActivity.class));
        }
        if (referAndEarnClicked) {
            Intent intent = new Intent(this, UserProfileActivity.class);
            intent.putExtra("referAndEarnClicked", true);
            startActivity(intent);
        }
        if (minutesClicked) {
            startActivity(new Intent(this, MinutesActivity.class));
        }
        if (festiveBonanzaClicked) {
            startActivity(new Intent(this, UserReferralActivity.class));
        }
        boolean pendingFeedback = callPendingFeedback;
        clearLoginTargets();
        if (pendingFeedback) {
            callPendingFeedback();
        }
    }

    private void clearLoginTargets() {
        supportCenterIntent = null;
        supportCenterClicked = false;
        rateScreenPopup = null;
        showRateScreenPopup = false;
        profileClicked = false;
        referAndEarnClicked = false;
        minutesClicked = false;
        festiveBonanzaClicked = false;
        callPendingFeedback = false;
    }

    /**
     * Razorpay (opened by PaymentPendingPopup) reports here; the popup takes it.
     */
    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        PaymentPendingPopup popup = findPaymentPendingPopup();
        if (popup != null) {
            popup.onRazorPaymentSuccess(this, razorpayPaymentID);
        }
    }

    @Override
    public void onPaymentError(int code, String response) {
        PaymentPendingPopup popup = findPaymentPendingPopup();
        if (popup != null) {
            popup.onRazorPaymentError(this, code, response);
        }
    }

    private PaymentPendingPopup findPaymentPendingPopup() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_PAYMENT_PENDING_POPUP);
        return fragment instanceof PaymentPendingPopup ? (PaymentPendingPopup) fragment : null;
    }

    /**
     * Adds a dialog unless this screen is going away; allows state loss because network
     * callbacks and results can arrive after the state is saved.
     */
    private void showDialogFragment(DialogFragment dialogFragment, String tag) {
        if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().add(dialogFragment, tag).commitAllowingStateLoss();
    }
}
