/*
 * Drives the app through Robolectric the way a user would: first launch with its city intro, city
 * change and location detection, sync retries, home banners, category navigation, tabs, drawer
 * links, and the update and rating prompts. Each test gets screens and intents from the Device
 * helper, taps views by their visible text and waits on conditions. It then asserts on stored
 * preferences, the local database, fragment tags, toasts and started intents. A JUnit rule
 * supplies the backend for every test, and some tests stop it or publish app versions on it. The
 * nested geocoder shadow returns one static address that setUp clears and detect fills, so any
 * location fix resolves to the place the test chose.
 */
package com.norvevo.timesaverz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.norvevo.timesaverz.activity.AddNewAddressActivity;
import com.norvevo.timesaverz.activity.CategorySelectionActivityNew;
import com.norvevo.timesaverz.activity.HelpActivity;
import com.norvevo.timesaverz.activity.LoginActivity;
import com.norvevo.timesaverz.activity.OfferListActivity;
import com.norvevo.timesaverz.activity.ReferAgentActivity;
import com.norvevo.timesaverz.activity.ServiceBookingActivity;
import com.norvevo.timesaverz.activity.WebViewActivity;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.dao.ModelDAO;
import com.norvevo.timesaverz.model.SuperCategoryItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Jobs A1-A8 of JOBS.md: first launch, city, master data, home, categories, tabs and drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h780dp", shadows = JobsATest.DeviceGeocoder.class)
public class JobsATest {
    /**
     * Wraps every test. Tests that stop the server, restart it or publish app versions reach it
     * through Device.backend() and Device.startBackend().
     */
    @Rule
    public final TestRule backend = Device.backendRule();

    @Before
    public void setUp() {
        // The geocoder's place is static, so it would outlive a test. Clearing it keeps one test's
        // fix from leaking into the next; with null, the shadow answers an empty list.
        DeviceGeocoder.place = null;
    }

    /** A1: the real Application, the intro on first launch, the sync, the home tab. */
    @Test
    public void a1_firstLaunchIntroThenHomeAfterSync() throws Exception {
        // Starts with no city stored, so the intro dialog is up and cityPage can page through it.
        final Activity home = Device.launch(null);
        View intro = cityPage(home);
        Device.clickItem(intro, "Mumbai");
        Device.click(intro, "Got it");
        // Checked right after Got it, before any waiting, so the loader dialog must be showing
        // while the sync is still running.
        assertNotNull("loader while the sync runs", tagged(home, "Loader Dialog"));
        Device.waitFor("the home list", () -> texts(home).contains("Cleaning"));
        assertTrue(texts(home).containsAll(Arrays.asList("Mumbai", "Salon", "Cleaning", "Repairs")));
        // Three stored super categories match the three names seen on the home list, and 1 is the
        // id the backend gives Mumbai (a4 stores the same pair).
        assertEquals(3, dao().getModelDao(SuperCategoryItem.class).countOf());
        assertEquals(1, Device.prefs().getInt("cityID", 0));
        // The intro keeps its seen flag in its own preference file, apart from Device.prefs(). The
        // default true means a missing key fails this check.
        assertFalse(Device.app().getSharedPreferences("intro-screen", Context.MODE_PRIVATE).getBoolean("IsFirstTimeLaunch", true));
    }

    @Test
    public void a2_changeCityDialogLoadsTheNewCity() throws Exception {
        Activity home = Device.home(null);
        // Tapping the current city's name on home opens the change-city dialog, which
        // Device.screen then returns.
        Device.click(home.getWindow().getDecorView(), "Mumbai");
        Device.clickItem(Device.screen(home), "Hyderabad");
        // Picking a city starts a new home activity. follow() hands back that activity, and the
        // test waits on it, not on the old one.
        final Activity again = Device.follow();
        Device.waitFor("the home list", () -> texts(again).contains("Cleaning"));
        assertEquals(5, Device.prefs().getInt("cityID", 0));
        assertTrue(texts(again).containsAll(Arrays.asList("Hyderabad", "Cleaning", "Repairs")));
        // Id 5 and no Salon show that the list was reloaded for Hyderabad instead of being kept
        // from Mumbai.
        assertFalse("no salon in Hyderabad", texts(again).contains("Salon"));
    }

    @Test
    public void a2_checkNoCityChosen() throws Exception {
        Activity home = Device.launch(null);
        Device.click(cityPage(home), "Got it");
        // With no city picked, Got it only raises the toast. The intro stays and no city id is
        // saved (0 is also the default read here).
        assertEquals("Select Location to Proceed", ShadowToast.getTextOfLatestToast());
        assertNotNull("intro stays", tagged(home, "Intro Dialog"));
        assertEquals(0, Device.prefs().getInt("cityID", 0));
    }

    /** The device's fix names Pune, a city the app knows: the intro closes with it, its two lines as the area. */
    @Test
    public void a3_detectKnownCityOnIntro() throws Exception {
        final Activity home = Device.launch(null);
        // Two address lines are given; the asserts below show them stored as the area, joined by
        // one space.
        detect(cityPage(home), "Pune", "411038", "Kothrud", "Pune");
        Device.waitFor("the home list", () -> texts(home).contains("Cleaning"));
        assertEquals(2, Device.prefs().getInt("cityID", 0));
        assertEquals("Kothrud Pune", Device.prefs().getString("area", ""));
        assertEquals("411038", Device.prefs().getString("userPincode", ""));
        assertTrue(texts(home).contains("Pune"));
    }

    /** Bengaluru is no name in the app's list: validateCityJSON finds its city; a two-line fix is its area. */
    @Test
    public void a3_detectPlaceThroughServerInChangeCityDialog() throws Exception {
        Activity home = Device.home(null);
        Device.click(home.getWindow().getDecorView(), "Mumbai");
        // Bengaluru goes to the server, which answers with city 3 named Bangalore. The stored name
        // is the server's, while the area keeps the geocoder's lines.
        detect(Device.screen(home), "Bengaluru", "560034", "Koramangala", "Bengaluru");
        final Activity again = Device.follow();
        Device.waitFor("the home list", () -> texts(again).contains("Cleaning"));
        assertEquals(3, Device.prefs().getInt("cityID", 0));
        assertEquals("Bangalore", Device.prefs().getString("cityName", ""));
        assertEquals("Koramangala Bengaluru", Device.prefs().getString("area", ""));
        assertTrue(texts(again).contains("Bangalore"));
    }

    /** Bengaluru found through the server on the intro: its address lines prefill the address form. */
    @Test
    public void a3_detectPlaceThroughServerOnIntroKeepsItsArea() throws Exception {
        final Activity home = Device.launch(null);
        // Three lines this time, and all three reach the address form joined by spaces, so the
        // area survives past the intro.
        detect(cityPage(home), "Bengaluru", "560034", "Koramangala", "Bengaluru", "Karnataka");
        Device.waitFor("the home list", () -> texts(home).contains("Cleaning"));
        assertEquals(3, Device.prefs().getInt("cityID", 0));
        Activity form = Device.open(new Intent(Device.app(), AddNewAddressActivity.class));
        assertEquals("Koramangala Bengaluru Karnataka", Device.text(form, R.id.address_line));
    }

    @Test
    public void a3_checkCityNotServed() throws Exception {
        Activity home = Device.launch(null);
        detect(cityPage(home), "Jaipur", "302001", "MI Road", "Jaipur", "Rajasthan");
        // The server's refusal arrives later as a toast, so the test polls the latest toast text
        // instead of asserting at once.
        Device.waitFor("the server's answer", () -> "We don't serve in Jaipur yet".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Device.prefs().getInt("cityID", 0));
        assertNotNull("intro stays", tagged(home, "Intro Dialog"));
    }

    @Test
    public void a3_checkServerUnreachableInChangeCityDialog() throws Exception {
        Activity home = Device.home(null);
        Device.click(home.getWindow().getDecorView(), "Mumbai");
        // Stopped only after the dialog is open, so only the city lookup fails and the stored id
        // stays Mumbai's 1.
        Device.backend().stop();
        detect(Device.screen(home), "Bengaluru", "560034", "Koramangala", "Bengaluru");
        Device.waitFor("the failure", () -> "Couldn't connect. Please check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Device.prefs().getInt("cityID", 0));
    }

    /** No connection, then the server down: each time the dialog's Try Again loads again. */
    @Test
    public void a4_syncRetriesAfterNoConnectionAndFailure() throws Exception {
        // With the server down and a city already stored, launch skips the intro and goes straight
        // to the sync.
        Device.backend().stop();
        Device.cityStored(1, "Mumbai");
        ConnectivityManager connectivity = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept before it is cleared, so the second step can restore it.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final Activity home = Device.launch(null);
        assertTrue(Device.texts(Device.screen(home)).contains("No Internet Connection"));

        // The network is back but the server is still stopped, so Try Again now fails with a
        // different message.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        Device.click(Device.screen(home), "Try Again");
        Device.waitFor("the failure", () -> Device.texts(Device.screen(home)).contains("Could Not Load Services"));

        // The server comes back for the third attempt, and this time Try Again loads the home
        // list.
        Device.startBackend();
        Device.click(Device.screen(home), "Try Again");
        Device.waitFor("the home list", () -> texts(home).contains("Cleaning"));
        assertTrue(texts(home).containsAll(Arrays.asList("Salon", "Repairs")));
    }

    /** The first banner, "Deep cleaning from Rs 2999", links to cleaning/home/deep-cleaning. */
    @Test
    public void a5_bannerOpensItsLink() throws Exception {
        Activity home = Device.home(null);
        ViewPager banners = (ViewPager) home.findViewById(R.id.offer_banner_slideshow);
        assertEquals(3, banners.getAdapter().getCount());
        // The shown page is the child whose left edge equals the pager's scroll offset, and only
        // that child is clicked. At page 0, scrollX is 0, so the child at left 0 is the first
        // banner.
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (banners.getChildAt(i).getLeft() == banners.getScrollX()) banners.getChildAt(i).performClick();
        }
        // The extras carry the link's service name and its category and subcategory ids, 101 and
        // 1011.
        Intent service = Device.started();
        assertEquals(ServiceBookingActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("Home Cleaning", service.getStringExtra("serviceName"));
        assertEquals(101, service.getIntExtra("categoryID", 0));
        assertEquals(1011, service.getIntExtra("subCategoryID", 0));
    }

    @Test
    public void a6_superCategoryToCategoriesToServicePage() throws Exception {
        Device.clickItem(Device.home(null).getWindow().getDecorView(), "Cleaning");
        // follow() returns the activity the tap started, checked below to be the category screen.
        final Activity categories = Device.follow();
        assertTrue(categories instanceof CategorySelectionActivityNew);
        Device.waitFor("the categories", () -> texts(categories).containsAll(Arrays.asList("Home", "Sofa", "Kitchen")));
        Device.clickItem(categories.getWindow().getDecorView(), "Sofa");
        Activity service = Device.follow();
        assertTrue(service instanceof ServiceBookingActivity);
        // Sofa is category 102, next to Home's 101 seen in the banner's intent.
        assertEquals(102, service.getIntent().getIntExtra("categoryID", 0));
        assertTrue(Device.texts(service.getWindow().getDecorView()).contains("Sofa Cleaning"));
    }

    @Test
    public void a7_tabsHomeBookingsNotifications() throws Exception {
        Activity home = Device.home(null);
        ViewPager pager = (ViewPager) home.findViewById(R.id.tabs_viewpager);
        // The tab strip's first child is the row holding one view per tab, so index 1 is Bookings
        // and 2 is Notifications.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        // Lets the page change run before the current item is read.
        Device.settle();
        assertEquals(1, pager.getCurrentItem());
        // While logged out, the bookings page shows only a sign-in prompt.
        assertTrue(Device.texts(page(home, 1)).contains("Sign in to see your bookings."));
        tabs.getChildAt(2).performClick();
        Device.waitFor("the notifications", () -> Device.texts(page(home, 2)).contains("Monsoon cleaning offer"));
        assertEquals(2, pager.getCurrentItem());
        // Two pages away, the home page's view was destroyed (offscreen limit 1): back on it, the
        // view is made again and loads its list on a worker thread.
        tabs.getChildAt(0).performClick();
        Device.waitFor("the home page's list", () -> Device.texts(page(home, 0)).contains("Cleaning"));
    }

    @Test
    public void a7_drawerEntriesLeadWhereTheyShould() throws Exception {
        Activity home = Device.home(null);
        // Each web link is checked as this base URL plus a path and showHeader=false.
        String base = home.getString(R.string.base_url);
        assertEquals(base + "b2b?showHeader=false", url(drawer(home, "Timesaverz for Business")));
        // Only the subscription link carries the city id, here Mumbai's 1.
        assertEquals(base + "subscription-packages?showHeader=false&cityID=1", url(drawer(home, "Subscription Package")));
        assertEquals(base + "gift-cards?showHeader=false", url(drawer(home, "Gift Cards")));
        assertEquals(OfferListActivity.class.getName(), drawer(home, "Offers").getComponent().getClassName());
        assertEquals(HelpActivity.class.getName(), drawer(home, "Help And Support").getComponent().getClassName());
        // Logged out, minutes and referrals first ask for the login.
        assertEquals(LoginActivity.class.getName(), drawer(home, "Minutes").getComponent().getClassName());
        // Tapped only for its effect; the returned intent is not used, and the Refer entries that
        // follow are tapped after it.
        drawer(home, "Referrals");
        assertEquals(LoginActivity.class.getName(), drawer(home, "Refer a Friend").getComponent().getClassName());
        assertEquals(ReferAgentActivity.class.getName(), drawer(home, "Refer an Agent").getComponent().getClassName());
        Intent share = drawer(home, "Share the App");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real share intent, whose text must name this package so the shared
        // link points at this app.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(home.getPackageName()));
        // Rate the App starts no screen, so drawer returns null. It shows a dialog instead, closed
        // with Not now so later entries can be tapped.
        assertEquals(null, drawer(home, "Rate the App"));
        assertNotNull(tagged(home, "Rate The App Dialog"));
        Device.click(Device.screen(home), "Not now");
        // Tapped for its effect before the pages below. pages pairs each title with its path, so
        // the loop steps by two.
        drawer(home, "About");
        String[] pages = {"About Us", "about-us", "FAQ", "faq", "Trust & Safety", "trust-and-safety",
                "Privacy Policy", "privacy-policy", "Terms of Use", "terms-of-use"};
        // At i = 0, the title About Us must open base + about-us?showHeader=false. At i = 8, the
        // last pair, Terms of Use opens terms-of-use.
        for (int i = 0; i < pages.length; i += 2) {
            Intent page = drawer(home, pages[i]);
            assertEquals(pages[i], page.getStringExtra("title"));
            assertEquals(base + pages[i + 1] + "?showHeader=false", url(page));
        }
    }

    /** A newer release published: optional (Not Now shown), then forced (no way to close it). */
    @Test
    public void a8_updatePromptOptionalOrForced() throws Exception {
        // Version 2.0 is published before home starts and gives the optional prompt, whose dismiss
        // button is visible.
        Device.backend().publishAppVersion(2, 0);
        Activity home = Device.home(null);
        Device.waitFor("the update prompt", () -> tagged(home, "Update Dialog") != null);
        View prompt = Device.screen(home);
        assertTrue(prompt.findViewById(R.id.dismiss_button).isShown());
        prompt.findViewById(R.id.update_button).performClick();
        // The update button opens the store's details page for this package.
        assertEquals("market://details?id=" + home.getPackageName(), Device.nextStartedActivity().getDataString());

        // After 2.2 is published, a fresh launch meets the forced prompt: the forced title is
        // shown and the dismiss button is hidden.
        Device.backend().publishAppVersion(2, 2);
        Activity forced = Device.launch(null);
        Device.waitFor("the forced prompt", () -> tagged(forced, "Update Dialog") != null);
        assertTrue(Device.texts(Device.screen(forced)).contains(forced.getString(R.string.forced_update_title)));
        assertFalse(Device.screen(forced).findViewById(R.id.dismiss_button).isShown());
    }

    /** Back from the thank-you screen of an order, home asks for a rating once; Rate tells the server. */
    @Test
    public void a8_rateTheAppPromptAfterAnOrder() throws Exception {
        Device.clickItem(Device.home(null).getWindow().getDecorView(), "Cleaning");
        final Activity categories = Device.follow();
        Device.waitFor("the categories", () -> texts(categories).contains("Home"));
        Device.clickItem(categories.getWindow().getDecorView(), "Home");
        final Activity service = Device.follow();
        // The dates load after the screen opens, and "-- --" is the placeholder shown until they
        // do.
        Device.waitFor("the booking dates", () -> !texts(service).contains("-- --"));
        Device.click(service.getWindow().getDecorView(), "Add to Cart");
        final Activity cart = Device.follow();
        Device.logInAtCheckout(cart, "9876543210");
        Device.click(cart.getWindow().getDecorView(), "Checkout");
        Device.click(cart.getWindow().getDecorView(), "Place Order");
        // Placing the order finishes the cart. The next follow() is the thank-you screen, and
        // pressing back on it starts home.
        Device.waitFor("the order", cart::isFinishing);
        Device.follow().onBackPressed();
        final Activity home = Device.follow();
        Device.waitFor("the rating prompt", () -> tagged(home, "Rate The App Dialog") != null);
        // The rating prompt comes with a launch count of 1, read from the same preferences.
        assertEquals(1, Device.prefs().getInt("launchCount", 0));
        Device.click(Device.screen(home), "Rate the App");
        assertEquals("market://details?id=" + home.getPackageName(), Device.started().getDataString());
        // Rate both opens the store page and stores that the app was rated.
        assertTrue(Device.prefs().getBoolean("isAndroidAppRated", false));
    }

    /** Rate, and the home is recreated (a rotation) before the server answers: the answer still counts. */
    @Test
    public void a8_rateAnsweredOnceTheHomeIsRecreated() throws Exception {
        Activity home = Device.home(null);
        // Logged out, Minutes asks for the login, which logIn then completes on home.
        Device.drawer(home, "Minutes");
        Device.logIn(home, "9876543210");
        drawer(home, "Referrals");
        // Referrals, then Rate the App, opens the rating dialog, whose rate button is clicked
        // next.
        drawer(home, "Rate the App");
        Device.screen(home).findViewById(R.id.rate_the_app_btn).performClick();
        // Home is recreated before the server answers. The stored flag is the proof that the
        // answer was still applied once the first home was gone.
        Device.recreate(home);
        Device.waitFor("the rating", () -> Device.prefs().getBoolean("isAndroidAppRated", false));
    }

    // ------------------------------------------------------------------ the way a user goes

    /** Next, Next: the intro's city page. */
    private static View cityPage(Activity home) {
        // The asserts pin both ends of the two Next taps, from the welcome page to the page with
        // Got it, so a page added in between fails here.
        View intro = Device.screen(home);
        assertTrue(Device.texts(intro).contains("Welcome to Timesaverz"));
        Device.click(intro, "Next");
        Device.click(intro, "Next");
        assertTrue(Device.texts(intro).contains("Got it"));
        return intro;
    }

    /** Taps "detect my location" (permission granted) and gives the device a fix of that place. */
    private static void detect(View cityScreen, String locality, String pin, String... lines) {
        // The permission is granted before the tap, so the tap does not stop at a permission
        // prompt.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Address place = new Address(Locale.ENGLISH);
        place.setLocality(locality);
        place.setPostalCode(pin);
        // Address lines go in at index 0 upward, in the order given; a3 relies on that order for
        // the stored area.
        for (int i = 0; i < lines.length; i++) place.setAddressLine(i, lines[i]);
        DeviceGeocoder.place = place;
        View fab = find(cityScreen, R.id.detect_my_location_fab);
        fab.performClick();
        // Lets the tap's work run before the fix is simulated, so the fix reaches whatever is
        // waiting for it.
        Device.settle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // The coordinates do not matter, because the geocoder shadow ignores them and always
        // returns the chosen place.
        fix.setLatitude(12.9);
        fix.setLongitude(77.6);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) Device.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Device.settle();
    }

    /** Opens the drawer and taps an entry; returns the screen it started, if any. */
    private static Intent drawer(Activity home, String entry) {
        // Waits out any loading after the tap before reading the started intent. That intent can
        // be null, as the Rate the App check relies on.
        Device.drawer(home, entry);
        Device.waitWhileLoading("the link");
        return Device.nextStartedActivity();
    }

    private static String url(Intent web) {
        // Also asserts that the target is the web view screen, so a link that opens anything else
        // fails here instead of yielding a null URL.
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        return web.getStringExtra("url");
    }

    /** The view of a tab's page. */
    private static View page(Activity home, int position) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.tabs_viewpager);
        // Reads the view of the fragment that the pager's adapter gives for the position. It is
        // used to check a tab page's texts.
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static View find(View root, int id) {
        // Searches depth first, and a match must be shown, so a hidden view with the same id is
        // passed over. Returns null when no shown view has the id.
        if (root.getId() == id && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Object tagged(Activity activity, String tag) {
        // Dialogs are found by their fragment tag, and null means not shown. The cast requires a
        // support-library activity.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static List<String> texts(Activity activity) {
        return Device.texts(activity.getWindow().getDecorView());
    }

    private static ModelDAO dao() {
        // Makes a new DAO over the app's database on each call, used here to count stored rows.
        return new ModelDAO(TimeSaverzApplication.getDatabase());
    }

    /** The device's geocoder: the place it knows for any fix. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static because Robolectric makes the shadow instances, not the test. Every Geocoder
         * therefore shares this one place.
         */
        static Address place;

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as available, so code that checks isPresent goes on to ask it for
            // addresses.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults: any fix gives this one place, or an empty
            // list while it is unset.
            return place == null ? Collections.<Address>emptyList() : Collections.singletonList(place);
        }
    }
}
