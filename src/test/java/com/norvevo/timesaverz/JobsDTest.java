package com.norvevo.timesaverz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvevo.timesaverz.activity.AddNewAddressActivity;
import com.norvevo.timesaverz.activity.BookingActivity;
import com.norvevo.timesaverz.activity.ThankYouActivity;
import com.norvevo.timesaverz.activity.UserProfileActivity;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.dao.ModelDAO;
import com.norvevo.timesaverz.model.CartItem;
import com.norvevo.timesaverz.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;
import androidx.test.platform.app.InstrumentationRegistry;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

/**
 * Jobs D1-D8 of JOBS.md: cart, coupons, minutes, GST, addresses, cash order, thank-you actions,
 * each from the app's start, and the checks they rest on. D7 has no test: the cart's pager only
 * ever holds the Cash tab, so no gateway stand-in is reached from it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h780dp")
public class JobsDTest {
    private static final String ASHA = "9876543210";
    private static final String ASHA_ADDRESS = "Flat 12, Sea Breeze Apartments, Lokhandwala Andheri West. Mumbai - 400058";
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Device.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void d1_cartListsTotalsAndRemovesAnItem() throws Exception {
        Activity categories = categories(home(), "Cleaning");
        addToCart(service(categories, "Home"));
        Activity sofa = service(categories, "Sofa");
        Device.click(sofa.getWindow().getDecorView(), "Select Items");
        Intent pick = Device.nextStartedActivity();
        final Activity picker = Device.open(pick);
        row(picker.getWindow().getDecorView(), "Fabric Sofa Seat", R.id.increment).performClick();
        picker.findViewById(R.id.btn_done).performClick();
        Device.waitFor("the picked items", picker::isFinishing);
        Device.result(sofa, pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Activity cart = addToCart(sofa);

        View screen = cart.getWindow().getDecorView();
        List<String> shown = Device.texts(screen);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Home Cleaning", "Deep Cleaning", "1 BHK",
                "Sofa Cleaning", "₹ 3748", "₹ 3248")));
        // A checkbox-quantity row names neither its first sub-category nor its variable.
        assertFalse(shown.contains("Fabric Sofa Seat") || shown.contains("Per Seat"));

        row(screen, "Sofa Cleaning", R.id.remove_from_cart).performClick();
        Device.click(Device.screen(cart), "Yes");
        shown = Device.texts(screen);
        assertFalse(shown.contains("Sofa Cleaning"));
        assertEquals("₹ 2999", text(cart, R.id.final_total_amount));
        assertEquals("₹ 3499", text(cart, R.id.cart_total_amount));
        assertEquals(1, storedCart().size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void d2_copyCouponFromOffersApplyAndRemoveIt() throws Exception {
        Activity home = home();
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        Device.settle();
        clickItem(home.findViewById(R.id.nav_list), "Offers");
        final Activity offers = Device.follow();
        final ListView list = offers.findViewById(R.id.offers_list);
        Device.waitFor("the offers", () -> list.getCount() == 4);
        Spinner filter = offers.findViewById(R.id.supercategory_spinner);
        filter.setSelection(((ArrayAdapter<String>) filter.getAdapter()).getPosition("Cleaning"));
        Device.settle();
        assertEquals(1, list.getCount());
        tap(row(list, "Coupon Code : CLEAN15", R.id.copy_coupon_ripple));

        final Activity cart = addToCart(service(categories(home, "Cleaning"), "Home"));
        assertEquals("CLEAN15", text(cart, R.id.edit_text_coupon_code_new));
        logIn(cart, ASHA);
        Button apply = cart.findViewById(R.id.btn_apply_coupon_new);
        apply.performClick();
        waitIdle("the coupon");
        assertEquals(Arrays.asList("Woohoo!", "Coupon CLEAN15 applied! You save Rs 449", "OK"), Device.texts(Device.screen(cart)));
        assertEquals("₹ 2550", text(cart, R.id.final_total_amount));
        assertEquals("Change", apply.getText().toString());
        assertFalse(cart.findViewById(R.id.edit_text_coupon_code_new).isEnabled());

        apply.performClick();
        Device.settle();
        assertEquals("₹ 2999", text(cart, R.id.final_total_amount));
        assertEquals("Apply", apply.getText().toString());
        assertEquals("", text(cart, R.id.edit_text_coupon_code_new));
    }

    @Test
    public void d3_useMinutes() throws Exception {
        final Activity cart = addToCart(service(categories(home(), "Cleaning"), "Home"));
        logIn(cart, ASHA);
        CheckBox minutes = cart.findViewById(R.id.checkbox_minutes);
        assertEquals("Use 90 Minutes", minutes.getText().toString());
        minutes.performClick();
        waitIdle("the minutes");
        assertEquals("₹ 2909", text(cart, R.id.final_total_amount));
        assertTrue(minutes.isChecked());
        minutes.performClick();
        Device.settle();
        assertEquals("₹ 2999", text(cart, R.id.final_total_amount));
    }

    @Test
    public void d4_gstNumber() throws Exception {
        final Activity cart = addToCart(service(categories(home(), "Cleaning"), "Home"));
        logIn(cart, ASHA);
        cart.findViewById(R.id.gst_number_container).performClick();
        Device.settle();
        View dialog = Device.screen(cart);
        ((EditText) dialog.findViewById(R.id.edit_text_additional_comments)).setText("27aapfu0939f1zv");
        Device.click(dialog, "Save");
        waitIdle("the GST number");
        assertEquals("GST number 27AAPFU0939F1ZV saved", ShadowToast.getTextOfLatestToast());
        assertTrue(backendGet("v5/services/user/fetch?userID=1001").contains("\"gstNumber\":\"27AAPFU0939F1ZV\""));
        assertEquals(cart.getWindow().getDecorView(), Device.screen(cart));
    }

    @Test
    public void d5_listAddAndSelectAddresses() throws Exception {
        final Activity cart = addToCart(service(categories(home(), "Cleaning"), "Home"));
        logIn(cart, ASHA);
        Activity addresses = addresses(cart);
        assertEquals(Arrays.asList("Address Selection", ASHA_ADDRESS), Device.texts(addresses.getWindow().getDecorView()));
        tap(addresses.findViewById(R.id.add_new_address_fab));
        Intent started = Device.nextStartedActivity();
        Activity form = Device.open(started);
        waitIdle("the areas");
        ((EditText) form.findViewById(R.id.address_line)).setText("B-204, Lake View Towers");
        AutoCompleteTextView area = form.findViewById(R.id.area_name);
        // The form's window has the focus, as the screen in front has on a device.
        ((ShadowViewRootImpl) Shadow.extract(form.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        area.requestFocus();
        area.setText("40007");
        Device.waitFor("the suggestions", area::isPopupShowing);
        ListPopupWindow suggestions = ReflectionHelpers.getField(area, "mPopup");
        assertEquals(Arrays.asList("Powai - 400076"), Device.texts(suggestions.getListView()));
        suggestions.performItemClick(0);
        Device.click(form.getWindow().getDecorView(), "Save");
        waitIdle("the new address");
        Device.result(addresses, started, shadowOf(form).getResultCode(), null);
        assertTrue(addresses.isFinishing());
        String added = "B-204, Lake View Towers Powai. Mumbai - 400076";
        assertEquals(added, resume(cart));

        addresses = addresses(cart);
        assertEquals(Arrays.asList("Address Selection", ASHA_ADDRESS, added), Device.texts(addresses.getWindow().getDecorView()));
        assertTrue(row(addresses.getWindow().getDecorView(), added, R.id.selected_check).isShown());
        clickItem(addresses.getWindow().getDecorView(), ASHA_ADDRESS);
        assertTrue(addresses.isFinishing());
        assertEquals(ASHA_ADDRESS, resume(cart));
    }

    @Test
    public void d5_editAndDeleteAnAddress() throws Exception {
        final Activity cart = addToCart(service(categories(home(), "Cleaning"), "Home"));
        logIn(cart, ASHA);
        Activity addresses = addresses(cart);
        row(addresses.getWindow().getDecorView(), ASHA_ADDRESS, R.id.address_actions).performClick();
        Device.click(Device.screen(addresses), "Edit");
        Intent started = Device.nextStartedActivity();
        Activity form = Device.open(started);
        waitIdle("the areas");
        assertEquals("400058", text(form, R.id.area_name));
        EditText line = form.findViewById(R.id.address_line);
        assertEquals("Flat 12, Sea Breeze Apartments, Lokhandwala", line.getText().toString());
        line.setText("Flat 14, Sea Breeze Apartments, Lokhandwala");
        Device.click(form.getWindow().getDecorView(), "Save");
        waitIdle("the changed address");
        Device.result(addresses, started, shadowOf(form).getResultCode(), null);
        assertEquals("Flat 14, Sea Breeze Apartments, Lokhandwala Andheri West. Mumbai - 400058", resume(cart));

        addresses = addresses(cart);
        row(addresses.getWindow().getDecorView(), "Flat 14, Sea Breeze Apartments, Lokhandwala Andheri West. Mumbai - 400058", R.id.address_actions).performClick();
        Device.click(Device.screen(addresses), "Delete");
        waitIdle("the deletion");
        assertEquals("[]", backendData("v5/services/addresses/fetch?userID=1001&cityID=1"));
        assertEquals(0, prefs().getInt("selectedAddressID", -1));
        // With no address left the add form opens.
        assertEquals(AddNewAddressActivity.class.getName(), Device.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void d6_placeOrderWithCash() throws Exception {
        ThankYouActivity thanks = placeCashOrder();
        JsonObject job = JsonParser.parseString(backendData("v5/services/dashboard/status?userID=1001")).getAsJsonObject()
                .getAsJsonArray("progress").get(0).getAsJsonObject();
        assertEquals("10111", job.get("variableID").getAsString());
        assertEquals("Pending", job.get("jobStatus").getAsString());
        assertEquals(Arrays.asList("Thank You", "Your booking is confirmed!", "Order ID : " + job.get("jobID").getAsString(),
                "Thank you! Your booking is confirmed. A Timesaver will be assigned shortly.",
                "Refer a Friend", "Add to Calendar", "Rate the App", "Share the App"), Device.texts(thanks.getWindow().getDecorView()));
        assertEquals(0, storedCart().size());
    }

    @Test
    public void d8_thankYouActions() throws Exception {
        ThankYouActivity thanks = placeCashOrder();
        tap(thanks.findViewById(R.id.ripple_refer_and_earn));
        Intent refer = Device.nextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), refer.getComponent().getClassName());
        assertTrue(refer.getBooleanExtra("referAndEarnClicked", false));
        Activity profile = Device.open(refer);
        assertEquals(1, ((ViewPager) profile.findViewById(R.id.profile_viewpager)).getCurrentItem());

        tap(thanks.findViewById(R.id.ripple_add_to_calendar));
        Intent calendar = Device.nextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Home - Deep Cleaning", calendar.getStringExtra("description"));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(calendar.getLongExtra("beginTime", 0));
        assertEquals(8, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(3600000, calendar.getLongExtra("endTime", 0) - start.getTimeInMillis());

        thanks.findViewById(R.id.ripple_rate_the_app).performClick();
        Device.waitFor("the store", () -> shadowOf(Device.app()).peekNextStartedActivity() != null);
        assertEquals("market://details?id=com.norvevo.timesaverz", Device.nextStartedActivity().getDataString());
        assertTrue(prefs().getBoolean("isAndroidAppRated", false));

        tap(thanks.findViewById(R.id.ripple_share_the_app));
        Intent share = Device.nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://bit.ly/tszGetApp"));

        thanks.onBackPressed();
        Intent back = Device.nextStartedActivity();
        assertEquals(BookingActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("isOrderPlaced", false));
        assertTrue(thanks.isFinishing());
    }

    @Test
    public void d2_d4_checksEmptyCouponAndEmptyGstNumber() throws Exception {
        final Activity cart = addToCart(service(categories(home(), "Cleaning"), "Home"));
        cart.findViewById(R.id.btn_apply_coupon_new).performClick();
        Device.settle();
        assertEquals("Please enter a valid coupon code!", ShadowToast.getTextOfLatestToast());
        logIn(cart, ASHA);
        cart.findViewById(R.id.gst_number_container).performClick();
        Device.settle();
        View dialog = Device.screen(cart);
        ((EditText) dialog.findViewById(R.id.edit_text_additional_comments)).setText("  ");
        Device.click(dialog, "Save");
        assertEquals(Arrays.asList("Alert", "Please enter GST Number", "OK"), Device.texts(Device.screen(cart)));
    }

    @Test
    public void d5_checksShortAddressNoAreaAndNoneSelected() throws Exception {
        Activity service = service(categories(home(), "Repairs"), "Carpentry");
        Device.click(service.getWindow().getDecorView(), "Book Now");
        Device.click(Device.screen(service), "OK");
        Device.waitFor("the login", () -> shadowOf(Device.app()).peekNextStartedActivity() != null);
        logInStarted(service, ASHA);
        Activity addresses = Device.follow();
        waitIdle("the addresses");
        row(addresses.getWindow().getDecorView(), ASHA_ADDRESS, R.id.address_actions).performClick();
        Device.click(Device.screen(addresses), "Delete");
        waitIdle("the deletion");
        // With no address left the add form opens; the user leaves it after its checks.
        Activity form = Device.follow();
        waitIdle("the areas");
        EditText line = form.findViewById(R.id.address_line);
        line.setText("Flat 1");
        Device.click(form.getWindow().getDecorView(), "Place Order");
        assertEquals("Please Provide Minimum 10 Characters", line.getError().toString());
        line.setText("Flat 12, Sea Breeze Apartments");
        Device.click(form.getWindow().getDecorView(), "Place Order");
        assertEquals("Please select an area", ((TextView) form.findViewById(R.id.area_name)).getError().toString());
        form.onBackPressed();
        Device.click(addresses.getWindow().getDecorView(), "Place Order");
        assertEquals("Please select/add an address", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing() && !addresses.isFinishing());
    }

    // ------------------------------------------------------------------ the way a user goes

    /** Home -> Cleaning -> Home -> Add to Cart, logs in at checkout, places the order in cash. */
    private ThankYouActivity placeCashOrder() throws Exception {
        Activity cart = addToCart(service(categories(home(), "Cleaning"), "Home"));
        logIn(cart, ASHA);
        Device.click(cart.getWindow().getDecorView(), "Checkout");
        Device.click(cart.getWindow().getDecorView(), "Place Order");
        Device.waitFor("the order", cart::isFinishing);
        return Device.follow();
    }

    /** The app after the intro chose Mumbai: home shown. */
    private static Activity home() {
        prefs().edit().putInt("cityID", 1).putString("cityName", "Mumbai").commit();
        Device.app().getSharedPreferences("intro-screen", Context.MODE_PRIVATE).edit()
                .putBoolean("IsFirstTimeLaunch", false).commit();
        final Activity home = Device.launch(null);
        Device.waitFor("the home list", () -> Device.texts(home.getWindow().getDecorView()).contains("Cleaning"));
        return home;
    }

    private static Activity categories(Activity home, String superCategory) {
        clickItem(home.getWindow().getDecorView(), superCategory);
        return Device.follow();
    }

    /** Opens a category's service page and waits for its first date and slot. */
    private static Activity service(Activity categories, String category) {
        clickItem(categories.getWindow().getDecorView(), category);
        final Activity service = Device.follow();
        Device.waitFor("the booking dates", () -> {
            List<String> shown = Device.texts(service.getWindow().getDecorView());
            return shown.contains("Date & Time") && !shown.contains("-- --");
        });
        return service;
    }

    /** Adds the chosen service to the cart; the item is written on a worker thread. */
    private static Activity addToCart(Activity service) {
        Device.click(service.getWindow().getDecorView(), "Add to Cart");
        Device.waitFor("the cart", () -> shadowOf(Device.app()).peekNextStartedActivity() != null);
        return Device.follow();
    }

    /** Checkout while logged out opens login: phone, OTP from the backend, back to the cart. */
    private void logIn(final Activity cart, String mobile) {
        Device.click(cart.getWindow().getDecorView(), "Checkout");
        logInStarted(cart, mobile);
        waitIdle("the minutes");
    }

    /** Logs in on the login screen the caller started for a result, and hands the result back. */
    private void logInStarted(Activity caller, String mobile) {
        Intent started = Device.nextStartedActivity();
        // The installed app is signed, as on a device (LoginActivity logs the key hash).
        shadowOf(Device.app().getPackageManager()).getInternalMutablePackageInfo(Device.app().getPackageName())
                .signatures = new Signature[] {new Signature("00")};
        final Activity login = Device.open(started);
        ((EditText) login.findViewById(R.id.editTextMobile_New)).setText(mobile);
        login.findViewById(R.id.login).performClick();
        Device.waitFor("the OTP", () -> login.findViewById(R.id.enter_otp).isShown());
        ((EditText) login.findViewById(R.id.enter_otp)).setText(backend.getLastOtp(mobile));
        login.findViewById(R.id.login).performClick();
        Device.waitFor("the login", login::isFinishing);
        Device.result(caller, started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    /** Opens address selection from the cart's "Change" and waits for the list. */
    private static Activity addresses(Activity cart) {
        tap(cart.findViewById(R.id.ripple_change_address));
        Activity addresses = Device.follow();
        waitIdle("the addresses");
        return addresses;
    }

    /** Brings the cart to the front again and returns the address it shows. */
    private static String resume(Activity cart) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(cart);
        Device.settle();
        return text(cart, R.id.address);
    }

    /** The view with the id in the list row that shows the text. */
    private static View row(View root, String text, int id) {
        View row = Device.withText(root, text);
        if (row == null) throw new AssertionError("no row shows \"" + text + "\" in " + Device.texts(root));
        while (row.findViewById(id) == null) row = (View) row.getParent();
        return row.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The "data" the backend answers to a GET, as the app would receive it. */
    private static String backendData(String path) throws Exception {
        return JsonParser.parseString(backendGet(path)).getAsJsonObject().get("data").toString();
    }

    private static String backendGet(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Device.app().getString(R.string.base_url) + path).openConnection();
        connection.setRequestProperty("Authorization", TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization());
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** Clicks the row of a list that shows the text, as a tap on it would. */
    private static void clickItem(View root, String text) {
        View view = Device.withText(root, text);
        if (view == null) throw new AssertionError("no row shows \"" + text + "\" in " + Device.texts(root));
        while (!(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        Device.settle();
    }

    /** Taps a view whose action runs after an animation or delay (ripples, the add-address reveal). */
    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Device.settle();
    }

    /** Waits until no progress dialog shows: the answer the app waited for has arrived. */
    private static void waitIdle(String what) {
        Device.waitFor(what, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return !(dialog instanceof ProgressDialog && dialog.isShowing());
        });
    }

    private static List<CartItem> storedCart() throws Exception {
        return new ModelDAO(TimeSaverzApplication.getDatabase()).getAllModelList(CartItem.class);
    }

    private static SharedPreferences prefs() {
        return Device.app().getSharedPreferences(Device.app().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
    }
}
