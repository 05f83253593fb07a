/*
 * Application-wide hub, created once per process, whose onCreate starts the analytics, crash,
 * chat, payment and social SDKs, opens the local database, resets cached preferences and
 * master-data tables, and builds the city list. Most helpers are static and reach this instance
 * through the `application` field, so they depend on onCreate having run first. Remote events
 * (CleverTap, Google Analytics hits) are sent only when the `base_url` resource matches the
 * production URL, compared case-insensitively. The cart badge set by setCartItemBadge drives the
 * click behaviour wired in setupCartMenu. The Retrofit endpoint, the database and the analytics
 * trackers are created lazily on first request and then reused.
 */
package com.norvevo.timesaverz.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.activity.BookingActivity;
import com.norvevo.timesaverz.activity.CartViewActivityNew;
import com.norvevo.timesaverz.activity.CategorySelectionActivityNew;
import com.norvevo.timesaverz.activity.ServiceBookingActivity;
import com.norvevo.timesaverz.dao.ModelDAO;
import com.norvevo.timesaverz.db.TimesaverzDatabase;
import com.norvevo.timesaverz.interfaces.APIEndpointInterface;
import com.norvevo.timesaverz.model.BannerItem;
import com.norvevo.timesaverz.model.CartItem;
import com.norvevo.timesaverz.model.CategoryItem;
import com.norvevo.timesaverz.model.CityItem;
import com.norvevo.timesaverz.model.CustomisationData;
import com.norvevo.timesaverz.model.FrequencyItem;
import com.norvevo.timesaverz.model.QuantityItem;
import com.norvevo.timesaverz.model.SubCategoryItem;
import com.norvevo.timesaverz.model.SubCategoryVariableItem;
import com.norvevo.timesaverz.model.SuperCategoryItem;
import com.norvevo.timesaverz.sharedprefs.TimesaverzSharedPrefs;
import com.zopim.android.sdk.api.ZopimChat;

import in.freecharge.checkout.android.FreeChargePaymentSdk;
import in.freecharge.checkout.android.commons.FreechargeSdkEnvironment;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class TimeSaverzApplication extends MultiDexApplication {

    private static final String TAG = TimeSaverzApplication.class.getSimpleName();
    /**
     * Holds getApplicationContext() but is assigned late in onCreate, after the SDKs and the
     * database are set up, so getNewApplicationContext returns null until then.
     */
    static Context context;

    // STATIC
    public static String PRODUCTION_BASE_URL;
    public static String DEVELOPMENT_BASE_URL;
    /**
     * cityIDs, cityImages and cityNames are parallel arrays read by index; each holds seven
     * entries, so index 2 pairs id 3 with "Bangalore".
     */
    public static int[] cityIDs, cityImages;
    public static String[] cityNames;
    /**
     * Reported as the "Clicked From" value when the cart is tapped from a BookingActivity, so
     * whichever page last wrote this field is what gets logged.
     */
    public static String ACTIVE_PAGE = "Supercategory Listing";
    /**
     * Set first thing in onCreate; every static helper below that reads resources or creates SDK
     * instances dereferences it.
     */
    static TimeSaverzApplication application;
    public static final String IMAGES_FOLDER = "Images";
    public static final String SUPPORT_IMAGES_FOLDER = "Support Images";
    /**
     * Null when external storage is unavailable; in that case onCreate fills
     * INTERNAL_SUPPORT_IMAGES_DIR instead.
     */
    private static File EXTERNAL_FILES_DIR;
    /**
     * Only assigned when EXTERNAL_FILES_DIR is null, so on devices with external storage
     * getInternalSupportImagesDir returns null.
     */
    private static File INTERNAL_SUPPORT_IMAGES_DIR;
    private static TimesaverzDatabase database;
    private static APIEndpointInterface v5ApiEndpointInterface;
    /**
     * Built in onCreate with six entries, whose ids match the first six values of cityIDs; Chennai
     * appears only in the static arrays.
     */
    public static ArrayList<CityItem> cityItems;
    static {
        // These arrays are filled in a static initializer, so they are ready before any instance
        // or onCreate exists.
        cityNames = new String[]{"Mumbai", "Pune", "Bangalore", "Hyderabad", "Gurgaon", "Delhi", "Chennai"};
        cityImages = new int[]{R.drawable.mumbai_new, R.drawable.pune_new, R.drawable.bangalore_new,
                R.drawable.hyderabad_new, R.drawable.delhi_new, R.drawable.delhi_new, R.drawable.chennai_new};
        cityIDs = new int[]{1, 2, 3, 5, 6, 8, 11};
    }

    /**
     * The array of strings used for the navigation list
     */
    public String[] navArray = {
            "Timesaverz for Business",
            "Subscription Package",
            "Minutes",
            "Gift Cards",
            "Offers",
            "Referrals",
            "Help And Support",
            "About"
    };
    /**
     * Copies navArray into a resizable ArrayList so onCreate can insert an entry at index 0;
     * navArray itself never changes.
     */
    public List<String> navList = new ArrayList<>(Arrays.asList(navArray));
    /**
     * preferences and editor are bound in onCreate and are later read by the cart click listener
     * for "userID".
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * The constant CATEGORY_DETAILS_SHOWCASE_ID.
     */
    public static final String CATEGORY_DETAILS_SHOWCASE_ID = "categoryDetailsShowcase";
    /**
     * The constant STANDARD_SHOWCASE_VIEW_DELAY.
     */
    public static final int STANDARD_SHOWCASE_VIEW_DELAY = 500;
    public static final String BOOKINGS_MORE_ACTIONS_SHOWCASE_ID = "bookingsMoreActionsShowcase";
    public static final String ADDRESS_MORE_ACTIONS_SHOWCASE_ID = "addressMoreActionsShowcase";
    /**
     * The constant CHANGE_CITY_BTN_SHOWCASE_ID.
     */
    public static final String CHANGE_CITY_BTN_SHOWCASE_ID = "changeCityShowcase";
    /**
     * The M trackers.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    /**
     * Returns the stored application context, which stays null until onCreate reaches its
     * assignment.
     */
    public static Context getNewApplicationContext() {
        return context;
    }

    /**
     * Gets application.
     *
     * @return the application
     */
    public static TimeSaverzApplication getApplication() {
        return application;
    }

    /**
     * called when the application is created, called only
     * once in the entire lifecycle of an application
     */
    @Override
    public void onCreate() {
        // The CleverTap lifecycle callback is registered before super.onCreate, so it is active
        // before the first activity starts.
        ActivityLifecycleCallback.register(this);
        super.onCreate();
        // Must precede the calls below, because the static helpers and the FreeCharge init read
        // this field.
        application = this;

        // Both URLs are read from resources and serve as the markers compared against `base_url`
        // to decide production versus development behaviour across this class.
        DEVELOPMENT_BASE_URL = getString(R.string.dev_base_url);
        PRODUCTION_BASE_URL = getString(R.string.production_base_url);

        ZopimChat.init(getString(R.string.zopim_chat_account_key));

        // Selects the FreeCharge environment: PRODUCTION when `base_url` equals the production URL
        // ignoring case, SANDBOX for anything else, including the development URL.
        if (getResources().getString(R.string.base_url).equalsIgnoreCase(PRODUCTION_BASE_URL)) {
            FreeChargePaymentSdk.init(application, FreechargeSdkEnvironment.PRODUCTION);
        } else {
            FreeChargePaymentSdk.init(application, FreechargeSdkEnvironment.SANDBOX);
        }

        // The clone gives a second Calendar that can be moved to a fixed cutoff without changing
        // `calendar`, which keeps the current time.
        Calendar calendar = Calendar.getInstance();
        Calendar cal = (Calendar) calendar.clone();
        cal.set(2016, 10, 11, 0, 0, 0);

        // compareTo returns a negative number or zero when now is not after the cutoff, and less
        // than 1 covers both, so the extra entry is shown up to and including that moment and
        // disappears once it has passed.
        if (calendar.compareTo(cal) < 1) {
            navList.add(0, "#DostiWaliDiwali");
        }

        // The database has to exist before clearMasterDataTables runs further down, since that
        // method builds a ModelDAO from getDatabase().
        if (database == null) {
            setDatabase(this);
        }

        // sets up crashlytics
        if (getResources().getString(R.string.base_url).equalsIgnoreCase(PRODUCTION_BASE_URL) || getResources().getString(R.string.test_build).equalsIgnoreCase("yes")) {
            // Crash reporting starts for production builds, and also for any build whose
            // `test_build` resource equals "yes".
            Fabric.with(this, new Crashlytics());
        }

        FacebookSdk.sdkInitialize(getApplicationContext());
        try {
            // A failure while initializing the shared-prefs helper is only logged, so startup
            // carries on without it.
            TimesaverzSharedPrefs.initialize(getApplicationContext());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // gets the external directory in which files can be stored
        EXTERNAL_FILES_DIR = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // if external storage space is not available, then use the internal storage space
        if (EXTERNAL_FILES_DIR == null) {
            // Fallback path: a "Support Images" subfolder inside the private app directory named
            // IMAGES_FOLDER, created with mkdirs when it is missing.
            INTERNAL_SUPPORT_IMAGES_DIR = new File(getDir(IMAGES_FOLDER, Context.MODE_PRIVATE).getPath() + File.separator + SUPPORT_IMAGES_FOLDER);
            if (!INTERNAL_SUPPORT_IMAGES_DIR.exists()) {
                INTERNAL_SUPPORT_IMAGES_DIR.mkdirs();
            }
        }

        // Assigned only here, after the storage setup, which is why earlier callers of
        // getNewApplicationContext would receive null.
        context = getApplicationContext();
        preferences = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        editor = preferences.edit();

        // clears the shared preferences once, if they were never cleared before
        if (!preferences.getBoolean("sharedPrefsClearedOnce", false)) {
            editor.clear();
            editor.commit();
            editor.putBoolean("sharedPrefsClearedOnce", true);
            editor.apply();
        }
        // called to clear the data of previously used JSON data
        editor.putString("serviceDataJSON", "");
        editor.putString("categoryDataItem", "");
        editor.apply();
        // called to initialise the Facebook SDK
        FacebookSdk.sdkInitialize(getApplicationContext());

        try {
            // The master-data and cart tables are emptied on each start; an SQLException is logged
            // and startup continues.
            clearMasterDataTables();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // A new list is built on every onCreate; its ids are strings ("1", "2", …) while cityIDs
        // holds ints.
        cityItems = new ArrayList<>();
        CityItem mumbai = new CityItem("1", "Mumbai", R.drawable.mumbai);
        cityItems.add(mumbai);
        CityItem pune = new CityItem("2", "Pune", R.drawable.pune);
        cityItems.add(pune);
        CityItem bangalore = new CityItem("3", "Bangalore", R.drawable.bangalore);
        cityItems.add(bangalore);
        CityItem hyderabad = new CityItem("5", "Hyderabad", R.drawable.hyderabad);
        cityItems.add(hyderabad);
        CityItem gurgaon = new CityItem("6", "Gurgaon", R.drawable.gurgaon);
        cityItems.add(gurgaon);
        CityItem delhi = new CityItem("8", "Delhi", R.drawable.delhi);
        cityItems.add(delhi);

        // Treats a missing "cityID" as 1, so nothing is written when the key is absent; only id 3
        // rewrites "cityName" to "Bangalore", matching cityIDs[2].
        if (preferences.getInt("cityID", 1) == 3) {
            editor.putString("cityName", "Bangalore").apply();
        }

        // The Firebase API takes milliseconds here, so 1000 sets a one-second minimum session.
        FirebaseAnalytics.getInstance(this).setMinimumSessionDuration(1000);

        // Firebase collection is turned off only when `base_url` equals the development URL; any
        // other value keeps the default.
        if (application.getResources().getString(R.string.base_url).equalsIgnoreCase(DEVELOPMENT_BASE_URL)) {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
        }
    }

    /**
     * The enum Tracker name.
     */
// ANALYTICS
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Gets tracker.
     *
     * @param trackerName the tracker name
     * @return the tracker
     */
    synchronized public Tracker getTracker(TrackerName trackerName) {
        // Creates a tracker lazily, one per enum value, all using the same property key from
        // resources; the synchronized method guards mTrackers against concurrent first calls.
        if (!mTrackers.containsKey(trackerName)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            Tracker t = analytics.newTracker(getResources().getString(R.string.google_analytics_key));
            mTrackers.put(trackerName, t);
        }

        return mTrackers.get(trackerName);
    }

    /**
     * Gets external files dir.
     * This function gives the directory where files can be stored in the external storage space
     *
     * @return the external files dir
     */
    public static File getExternalFilesDir() {
        // Returns the value captured in onCreate; null means external storage was unavailable at
        // startup.
        return EXTERNAL_FILES_DIR;
    }

    /**
     * Gets internal support images dir.
     *
     * @return the internal support images dir
     */
    public static File getInternalSupportImagesDir() {
        // Non-null only when onCreate fell back to internal storage.
        return INTERNAL_SUPPORT_IMAGES_DIR;
    }

    /**
     * returns the database object
     *
     * @return the database
     */
    public static TimesaverzDatabase getDatabase() {
        return database;
    }

    /**
     * creates a new instance of database
     *
     * @param context the base application context
     */
    public static void setDatabase(Context context) {
        // Creates the database only on the first call; later calls ignore their context and keep
        // the existing instance.
        if (database == null)
            database = new TimesaverzDatabase(context);
    }

    /**
     * Gets encoded credentials for basic authorization.
     *
     * @return the encoded credentials for basic authorization
     */
    public static String getEncodedCredentialsForBasicAuthorization() {
        String credentials = "<username>:<password>";
        // Builds an HTTP Basic header value from "user:password" bytes in the platform default
        // charset; NO_WRAP keeps the Base64 output on one line, which a header value requires.
        return "Basic " + Base64.encodeToString(credentials.getBytes(),
                Base64.NO_WRAP);

    }

    /**
     * Gets v 5 api endpoint interface.
     *
     * @return the v 5 api endpoint interface
     */
    public static APIEndpointInterface getV5ApiEndpointInterface() {
        // Lazily builds the Retrofit service on first use and caches it; the base URL is read once
        // then, so a later change to the resource has no effect on the cached instance.
        if (v5ApiEndpointInterface == null) {
            v5ApiEndpointInterface = createV5APIEndpoint();
        }
        return v5ApiEndpointInterface;
    }

    /**
     * Creates the v5 api endpoint interface.
     *
     * @return the api endpoint interface
     */
    private static APIEndpointInterface createV5APIEndpoint() {
        // Dates are parsed with a numeric zone offset (the Z pattern, e.g. +0530), so server
        // timestamps in another shape fail to convert.
        Gson gson =
                new GsonBuilder().
                        setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").
                        create();
        // Connect and read timeouts are both 15 seconds; a slower server turns into a failed call.
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(15, TimeUnit.SECONDS); // connect timeout
        client.setReadTimeout(15, TimeUnit.SECONDS);

        // Needs `application` to be set, because the base URL comes from its resources.
        return new Retrofit.Builder()
                .baseUrl(application.getResources().getString(R.string.base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(APIEndpointInterface.class);
    }

    /**
     * Sets list view height based on children.
     *
     * @param listView the list view
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            // pre-condition
            return;
        }
        int totalHeight = 0;
        // Only the first row is measured and multiplied by the count, so every row is sized as if
        // it matched row 0.
        if (adapter.getCount() > 0) {
            View listItem = adapter.getView(0, null, listView);
            listItem.measure(0, 0);
            // measure(0, 0) passes UNSPECIFIED specs, so the row reports its natural height, e.g.
            // 100 px × 4 rows = 400.
            totalHeight = listItem.getMeasuredHeight() * adapter.getCount();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows: 400 + 2 px × (4 − 1) = 406; with no items
        // max(−1, 0) keeps the height at 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Sets cart item badge.
     *
     * @param menu the menu
     * @throws SQLException the sql exception
     */
    public void setCartItemBadge(Menu menu) throws SQLException {
        // Assumes the menu has a cart_item whose action view is a RelativeLayout, the same layout
        // setupCartMenu configures.
        RelativeLayout cartLayout = (RelativeLayout) menu.findItem(R.id.cart_item).getActionView();
        TextView badge = (TextView) cartLayout.findViewById(R.id.badge_cart_items);
        int count = getCartItemCount();
        // The badge becomes VISIBLE only for a positive count; setupCartMenu's listener uses that
        // visibility to decide between opening the cart and showing a toast.
        if (count > 0 && badge != null) {
            badge.setText(String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            // For zero the text is still set (to "0") but hidden with INVISIBLE, which keeps its
            // layout space.
            if (badge != null) {
                badge.setText(String.valueOf(count));
                badge.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Setup cart menu.
     *
     * @param menu         the menu
     * @param activity     the activity
     * @param isDark       the is dark
     * @param isBusinessPg the is business pg
     */
    public void setupCartMenu(Menu menu, final Activity activity, boolean isDark, boolean
            isBusinessPg) {
        // Business pages hide the cart item, but the listener below is still attached to its
        // action view.
        if (isBusinessPg)
            menu.findItem(R.id.cart_item).setVisible(false);
        else
            menu.findItem(R.id.cart_item).setVisible(true);

        final RelativeLayout cartLayout = (RelativeLayout) menu.findItem(R.id.cart_item).getActionView();
        final TextView badge = (TextView) cartLayout.findViewById(R.id.badge_cart_items);

        // Dark toolbars get the light cart icon; otherwise the icon defined in the layout stays.
        if (isDark) {
            ImageView cartImageView = (ImageView) cartLayout.findViewById(R.id.cart_icon);
            cartImageView.setImageResource(R.drawable.ic_cart_light);
        }

        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activities other than the three checked leave the source as an empty string in
                // the event.
                String source = "";
                if (activity instanceof ServiceBookingActivity) {
                    source = "Service Booking Page";
                } else if (activity instanceof CategorySelectionActivityNew) {
                    source = "Category Listing";
                } else if (activity instanceof BookingActivity) {
                    source = ACTIVE_PAGE;
                }

                Map<String, Object> prop = new HashMap<>();
                prop.put("Total Cart Items", badge.getText().toString());
                prop.put("Clicked From", source);
                prop.put("User ID", preferences.getString("userID", "0"));
                // The event is sent before navigation, and sendCleverTapEvent drops it outside
                // production.
                sendCleverTapEvent("Cart Button Clicked", prop);

                // Navigation depends on the badge's current visibility, not on a fresh database
                // count, so the badge must have been refreshed with setCartItemBadge.
                if (badge.getVisibility() == View.VISIBLE) {
                    activity.startActivity(new Intent(activity, CartViewActivityNew.class));
                } else {
                    Toast.makeText(application, "Go on add services to your cart!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Gets cart item count.
     *
     * @return the cart item count
     * @throws SQLException the sql exception
     */
    public int getCartItemCount() throws SQLException {
        // Each call opens a new ModelDAO over the shared database and counts CartItem rows.
        ModelDAO modelDAO = new ModelDAO(getDatabase());
        return modelDAO.getCountOfModels(CartItem.class);
    }

    /**
     * Clear cart and customisations.
     *
     * @throws SQLException the sql exception
     */
    public static void clearCartAndCustomisations() throws SQLException {
        ModelDAO modelDAO = new ModelDAO(getDatabase());
        // Customisation rows are cleared together with cart items, so neither is left without the
        // other.
        modelDAO.clear(CartItem.class);
        modelDAO.clear(CustomisationData.class);
    }

    /**
     * Logout.
     *
     * @param context the context
     */
    public static void logoutFB(Context context) {
        // The SDK is initialized with the given context first, so this works even when called
        // before anything else has set up Facebook.
        FacebookSdk.sdkInitialize(context);
        if (AccessToken.getCurrentAccessToken() == null) {
            Log.d(TAG, ">>>Signed Out");
        } else {
            Log.d(TAG, ">>>Signed In");
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Clear master data tables.
     *
     * @throws SQLException the sql exception
     */
    public static void clearMasterDataTables() throws SQLException {
        ModelDAO modelDAO = new ModelDAO(getDatabase());

        // Wipes every cached catalogue table plus the cart and customisations; onCreate calls this
        // on each launch, so catalogue data must be fetched again.
        modelDAO.clear(SuperCategoryItem.class);
        modelDAO.clear(CategoryItem.class);
        modelDAO.clear(SubCategoryItem.class);
        modelDAO.clear(SubCategoryVariableItem.class);
        modelDAO.clear(FrequencyItem.class);
        modelDAO.clear(BannerItem.class);
        modelDAO.clear(CustomisationData.class);
        modelDAO.clear(CartItem.class);
        // QuantityItem is cleared only when TimesaverzDatabase reports that its table exists.
        if (TimesaverzDatabase.isTableExists()) {
            modelDAO.clear(QuantityItem.class);
        }
    }

    /**
     * Gets clever tap instance.
     *
     * @return the clever tap instance
     */
    private static CleverTapAPI getCleverTapInstance() {
        // On either CleverTap exception the error is logged and null is returned.
        CleverTapAPI clevertapDefaultInstance = null;
        try {
            clevertapDefaultInstance = CleverTapAPI.getInstance(application);
        } catch (CleverTapMetaDataNotFoundException e) {
            // CleverTap meta-data not specified in the AndroidManifest.xml file.
            Log.e(TAG, e.getMessage(), e);
        } catch (CleverTapPermissionsNotSatisfied e) {
            // Some required permissions are missing from the Manifest.
            Log.e(TAG, e.getMessage(), e);
        }
        return clevertapDefaultInstance;
    }

    /**
     * Send clever tap event.
     *
     * @param eventName the event name
     */
    public static void sendCleverTapEvent(String eventName) {
        // Only the event name is pushed, and only when `base_url` matches the production URL.
        if (application.getResources().getString(R.string.base_url).equalsIgnoreCase(PRODUCTION_BASE_URL))
            getCleverTapInstance().event.push(eventName);
    }

    /**
     * Send clever tap event.
     *
     * @param eventName the event name
     * @param properties the map of properties
     */
    public static void sendCleverTapEvent(String eventName, Map<String, Object> properties) {
        // Same production check as the one-argument form, with the property map passed straight to
        // CleverTap.
        if (application.getResources().getString(R.string.base_url).equalsIgnoreCase(PRODUCTION_BASE_URL))
            getCleverTapInstance().event.push(eventName, properties);
    }

    /**
     * Send clever tap profile info.
     *
     * @param name         the name
     * @param identity     the identity
     * @param email        the email
     * @param phone        the phone
     * @param gender       the gender
     * @param married      the married
     * @param dob          the dob
     * @param photo        the photo
     * @param userMinutes  the user minutes
     * @param cityName the city name
     */
    public static void sendCleverTapProfileInfo(String name, String identity, String email,
                                                String phone, String gender, String married, Date dob,
                                                String photo, String userMinutes, String cityName) {
        if (application.getResources().getString(R.string.base_url).equalsIgnoreCase(PRODUCTION_BASE_URL)) {
            HashMap<String, Object> profileUpdate = new HashMap<>();
            // Only non-null, non-empty fields enter the map; for example name "A", email "" and
            // the rest null produce {Name=A}.
            if (name != null && !name.isEmpty())
                profileUpdate.put("Name", name);
            if (identity != null && !identity.isEmpty())
                profileUpdate.put("Identity", identity);
            if (email != null && !email.isEmpty())
                profileUpdate.put("Email", email);
            if (phone != null && !phone.isEmpty())
                profileUpdate.put("Phone", phone);
            if (gender != null && !gender.isEmpty())
                profileUpdate.put("Gender", gender);
            if (married != null && !married.isEmpty())
                profileUpdate.put("Married", married);
            if (dob != null)
                profileUpdate.put("DOB", dob);
            if (photo != null && !photo.isEmpty())
                profileUpdate.put("Photo", photo);
            if (userMinutes != null && !userMinutes.isEmpty())
                profileUpdate.put("User Minutes", userMinutes);
            if (cityName != null && !cityName.isEmpty())
                profileUpdate.put("Customer City Name", cityName);
            // The partial map is pushed as a profile update, so keys left out are not sent.
            getCleverTapInstance().profile.push(profileUpdate);
        }
    }

    /**
     * Gets app version.
     *
     * @param context the context
     * @return the app version
     */
    public static int getAppVersion(Context context) {
        try {
            // Flag 0 asks for no extra package data; only versionCode is read.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is turned into an unchecked exception instead of a fallback
            // value.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Send google analytics product action hit.
     *
     * @param screenName    the screen name
     * @param productNew    the product new
     * @param productAction the product action
     */
    public static void sendGoogleAnalyticsProductActionHit(String screenName, Product productNew,
                                                           ProductAction productAction) {
        if (application.getResources().getString(R.string.base_url).equalsIgnoreCase(PRODUCTION_BASE_URL)) {
            // The screen name set here stays on the shared APP_TRACKER, so it also applies to
            // later hits sent through that tracker.
            Tracker tracker = getApplication().getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
            tracker.setScreenName(screenName);

            HitBuilders.ScreenViewBuilder builder =
                    new HitBuilders.ScreenViewBuilder();
            // A single product and its action go on one screen-view hit.
            builder.addProduct(productNew)
                    .setProductAction(productAction);

            tracker.send(builder.build());
        }
    }

    /**
     * Send google analytics products action hit.
     *
     * @param screenName    the screen name
     * @param productNew    the products
     * @param productAction the product action
     */
    public static void sendGoogleAnalyticsProductsActionHit(String screenName, List<Product>
            productNew, ProductAction productAction) {
        if (application.getResources().getString(R.string.base_url).equalsIgnoreCase(PRODUCTION_BASE_URL)) {
            Tracker tracker = getApplication().getTracker(TimeSaverzApplication.TrackerName
                    .APP_TRACKER);
            tracker.setScreenName(screenName);

            HitBuilders.ScreenViewBuilder builder =
                    new HitBuilders.ScreenViewBuilder();
            // Every product in the list is added to the same hit; an empty list sends the action
            // with no products.
            for (Product product : productNew) {
                builder.addProduct(product);
            }
            builder.setProductAction(productAction);

            tracker.send(builder.build());
        }
    }

    /**
     * Always returns "prod" and logs it at error level, whatever `base_url` is set to.
     */
    public static String findBuildType() {
        Log.e(TAG, "prod");
        return "prod";
    }
}
