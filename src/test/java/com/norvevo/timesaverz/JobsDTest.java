/*
 * Drives the app through Robolectric from its home screen, with one user journey per test: the
 * cart, offers and coupons, minutes, the GST number, addresses, cash and online orders, and the
 * thank-you screen's actions. Each test reaches its screen by clicks through Device, opens each
 * started activity with Device.follow or Device.open, and waits with Device.waitWhileLoading,
 * waitFor or settle before it asserts. Results are checked in three places: the texts on screen,
 * the JSON the backend answers to Device.request, and the CartItem rows in the app's database. The
 * private helpers at the end chain the common steps, such as putting Home cleaning in the cart or
 * opening address selection.
 */
package com.norvevo.timesaverz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvevo.timesaverz.activity.AddNewAddressActivity;
import com.norvevo.timesaverz.activity.BookingActivity;
import com.norvevo.timesaverz.activity.ThankYouActivity;
import com.norvevo.timesaverz.activity.UserProfileActivity;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.dao.ModelDAO;
import com.norvevo.timesaverz.model.CartItem;
import com.paytm.pgsdk.PaytmPGService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;
import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Jobs D1-D8 of JOBS.md: cart, coupons, minutes, GST, addresses, cash order, thank-you actions,
 * each from the app's start, and the checks they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h780dp")
public class JobsDTest {
    /**
     * Phone number passed to every login in this class; after such a login the tests read the
     * backend's records with userID=1001.
     */
    private static final String ASHA = "9876543210";
    /**
     * The saved address as the app shows it, built from four parts: the address line, a space, the
     * area name, then ". Mumbai - " and the pin code. The edit test checks the form splitting it
     * back into the line and the pin.
     */
    private static final String ASHA_ADDRESS = "Flat 12, Sea Breeze Apartments, Lokhandwala Andheri West. Mumbai - 400058";
    /**
     * Rule built by Device.backendRule around each test; the backend is then queried with
     * Device.request and stopped with Device.backend().stop() in the offers test.
     */
    @Rule
    public final TestRule backend = Device.backendRule();

    /**
     * Puts two services in the cart: Home cleaning at once, and Sofa cleaning after a quantity is
     * picked in a separate picker screen. With both, the totals read 3748 and 3248. Removing the
     * sofa row drops each by 249, to 3499 and 2999, so the gap of 500 between the cart total and
     * the final total stays the same.
     */
    @Test
    public void d1_cartListsTotalsAndRemovesAnItem() throws Exception {
        Activity categories = Device.categories(Device.home(null), "Cleaning");
        addToCart(Device.service(categories, "Home"));
        Activity sofa = Device.service(categories, "Sofa");
        // Select Items starts the picker; its intent is kept because Device.result needs it to
        // route the result back to the sofa screen.
        Device.click(sofa.getWindow().getDecorView(), "Select Items");
        Intent pick = Device.nextStartedActivity();
        final Activity picker = Device.open(pick);
        // One press raises the quantity of that row; Done then closes the picker.
        Device.inRow(picker.getWindow().getDecorView(), "Fabric Sofa Seat", R.id.increment).performClick();
        picker.findViewById(R.id.btn_done).performClick();
        // The result code and intent can only be read once the picker is finishing, hence the
        // wait.
        Device.waitFor("the picked items", picker::isFinishing);
        // The finished picker's result code and intent are handed to the sofa screen together with
        // the intent that started it, as onActivityResult would receive them.
        Device.result(sofa, pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Activity cart = addToCart(sofa);

        View screen = cart.getWindow().getDecorView();
        List<String> shown = Device.texts(screen);
        // The row titles, the chosen variant and both totals must all be among the texts; their
        // order is not checked.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Home Cleaning", "Deep Cleaning", "1 BHK",
                "Sofa Cleaning", "₹ 3748", "₹ 3248")));
        // A checkbox-quantity row names neither its first sub-category nor its variable.
        assertFalse(shown.contains("Fabric Sofa Seat") || shown.contains("Per Seat"));

        // Removal asks for confirmation; the item leaves the cart only after Yes in the dialog
        // that Device.screen returns.
        Device.inRow(screen, "Sofa Cleaning", R.id.remove_from_cart).performClick();
        Device.click(Device.screen(cart), "Yes");
        shown = Device.texts(screen);
        assertFalse(shown.contains("Sofa Cleaning"));
        assertEquals("₹ 2999", Device.text(cart, R.id.final_total_amount));
        assertEquals("₹ 3499", Device.text(cart, R.id.cart_total_amount));
        // One CartItem is left in the database, so the removal reached storage and not only the
        // list.
        assertEquals(1, storedCart().size());
    }

    /**
     * An upward swipe of 200 pixels on the total bar hides the expanded cart list, and a downward
     * one shows it again.
     */
    @Test
    public void d1_swipesOnTheTotalBarHideAndShowTheCart() throws Exception {
        Activity cart = cleaningInCart();
        Device.logInAtCheckout(cart, ASHA);
        View bar = cart.findViewById(R.id.cart_total_layout);
        View list = cart.findViewById(R.id.expanding_cart);
        // A negative dy moves the finger up; see swipe.
        swipe(bar, -200);
        assertEquals(View.GONE, list.getVisibility());
        swipe(bar, 200);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /**
     * Copies CLEAN15 from the Offers screen and then finds it filled into the cart's coupon field.
     * Applying it saves 449, so 2999 - 449 = 2550; the button turns into Change and the field is
     * locked. Pressing the same button again removes the coupon: the total goes back to 2999, the
     * button to Apply, and the field is empty.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void d2_copyCouponFromOffersApplyAndRemoveIt() throws Exception {
        Activity home = Device.home(null);
        Device.drawer(home, "Offers");
        final Activity offers = Device.follow();
        final ListView list = offers.findViewById(R.id.offers_list);
        // The offers arrive after the screen opens, so the test waits until all four are listed.
        Device.waitFor("the offers", () -> list.getCount() == 4);
        Spinner filter = offers.findViewById(R.id.supercategory_spinner);
        // The spinner is set by the adapter position of the label, not by a fixed index, so a
        // reordering of the super-categories does not change what is picked.
        filter.setSelection(((ArrayAdapter<String>) filter.getAdapter()).getPosition("Cleaning"));
        Device.settle();
        // Of the four offers only one belongs to Cleaning.
        assertEquals(1, list.getCount());
        Device.tap(Device.inRow(list, "Coupon Code : CLEAN15", R.id.copy_coupon_ripple));

        final Activity cart = addToCart(Device.service(Device.categories(home, "Cleaning"), "Home"));
        assertEquals("CLEAN15", Device.text(cart, R.id.edit_text_coupon_code_new));
        Device.logInAtCheckout(cart, ASHA);
        Button apply = cart.findViewById(R.id.btn_apply_coupon_new);
        apply.performClick();
        Device.waitWhileLoading("the coupon");
        // The success dialog's texts are all that the top screen shows: its title, its message and
        // the OK button.
        assertEquals(Arrays.asList("Woohoo!", "Coupon CLEAN15 applied! You save Rs 449", "OK"), Device.texts(Device.screen(cart)));
        assertEquals("₹ 2550", Device.text(cart, R.id.final_total_amount));
        assertEquals("Change", apply.getText().toString());
        assertFalse(cart.findViewById(R.id.edit_text_coupon_code_new).isEnabled());

        // The same button, now labelled Change, removes the coupon instead of applying one.
        apply.performClick();
        Device.settle();
        assertEquals("₹ 2999", Device.text(cart, R.id.final_total_amount));
        assertEquals("Apply", apply.getText().toString());
        assertEquals("", Device.text(cart, R.id.edit_text_coupon_code_new));
    }

    /**
     * Checking Use 90 Minutes takes 90 off the total, 2999 - 90 = 2909, after a loading step.
     * Unchecking puts 2999 back without waiting on any loading.
     */
    @Test
    public void d3_useMinutes() throws Exception {
        final Activity cart = cleaningInCart();
        Device.logInAtCheckout(cart, ASHA);
        CheckBox minutes = cart.findViewById(R.id.checkbox_minutes);
        assertEquals("Use 90 Minutes", minutes.getText().toString());
        minutes.performClick();
        Device.waitWhileLoading("the minutes");
        assertEquals("₹ 2909", Device.text(cart, R.id.final_total_amount));
        assertTrue(minutes.isChecked());
        minutes.performClick();
        Device.settle();
        assertEquals("₹ 2999", Device.text(cart, R.id.final_total_amount));
    }

    /**
     * Saves a GST number typed in lower case. The toast and the user record fetched from the
     * backend both hold it in upper case, and the dialog is gone afterwards.
     */
    @Test
    public void d4_gstNumber() throws Exception {
        final Activity cart = cleaningInCart();
        Device.logInAtCheckout(cart, ASHA);
        cart.findViewById(R.id.gst_number_container).performClick();
        Device.settle();
        // Device.screen gives the window in front, which here is the GST dialog holding the input
        // field.
        View dialog = Device.screen(cart);
        ((EditText) dialog.findViewById(R.id.edit_text_additional_comments)).setText("27aapfu0939f1zv");
        Device.click(dialog, "Save");
        Device.waitWhileLoading("the GST number");
        assertEquals("GST number 27AAPFU0939F1ZV saved", ShadowToast.getTextOfLatestToast());
        // The user fetch for userID=1001 holds the saved number, so it reached the backend and not
        // only the screen.
        assertTrue(Device.request("GET", "v5/services/user/fetch?userID=1001").contains("\"gstNumber\":\"27AAPFU0939F1ZV\""));
        // Device.screen equal to the cart's own decor view means that no dialog is left in front.
        assertEquals(cart.getWindow().getDecorView(), Device.screen(cart));
    }

    /** The cart is recreated (a rotation) while the GST dialog is open: it comes back without it. */
    @Test
    public void d4_gstDialogOpenWhenTheCartIsRecreated() throws Exception {
        Activity cart = cleaningInCart();
        Device.logInAtCheckout(cart, ASHA);
        cart.findViewById(R.id.gst_number_container).performClick();
        Device.settle();
        // Device.recreate returns the new cart instance, and the test goes on with that instance
        // from here.
        cart = Device.recreate(cart);
        // The same check as in d4_gstNumber: the recreated cart has no dialog in front.
        assertEquals(cart.getWindow().getDecorView(), Device.screen(cart));
    }

    /**
     * Lists the one saved address and adds a second through the form by choosing an area from the
     * pin-code suggestions. The cart then shows the new address. Picking the first address in the
     * reopened list switches the cart back to it.
     */
    @Test
    public void d5_listAddAndSelectAddresses() throws Exception {
        final Activity cart = cleaningInCart();
        Device.logInAtCheckout(cart, ASHA);
        Activity addresses = addresses(cart);
        assertEquals(Arrays.asList("Address Selection", ASHA_ADDRESS), Device.texts(addresses.getWindow().getDecorView()));
        // The add button starts the form; the intent is kept for Device.result.
        Device.tap(addresses.findViewById(R.id.add_new_address_fab));
        Intent started = Device.nextStartedActivity();
        Activity form = Device.open(started);
        // The form loads its areas first, and the area field can only suggest once they are in.
        Device.waitWhileLoading("the areas");
        ((EditText) form.findViewById(R.id.address_line)).setText("B-204, Lake View Towers");
        AutoCompleteTextView area = form.findViewById(R.id.area_name);
        // The form's window has the focus, as the screen in front has on a device.
        ((ShadowViewRootImpl) Shadow.extract(form.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        area.requestFocus();
        // These typed digits leave a single suggestion, Powai - 400076.
        area.setText("40007");
        Device.waitFor("the suggestions", area::isPopupShowing);
        // AutoCompleteTextView keeps its popup in the private field mPopup, which is read by
        // reflection so that its list can be seen and clicked.
        ListPopupWindow suggestions = ReflectionHelpers.getField(area, "mPopup");
        assertEquals(Arrays.asList("Powai - 400076"), Device.texts(suggestions.getListView()));
        // Choosing the suggestion fills the area. The saved address joins the parts as
        // ASHA_ADDRESS does: "B-204, Lake View Towers", then " Powai", then ". Mumbai - 400076".
        suggestions.performItemClick(0);
        Device.click(form.getWindow().getDecorView(), "Save");
        Device.waitWhileLoading("the new address");
        // The form's result code goes to the address list with a null intent; on it the list
        // finishes, and the cart shows the new address once resumed.
        Device.result(addresses, started, shadowOf(form).getResultCode(), null);
        assertTrue(addresses.isFinishing());
        String added = "B-204, Lake View Towers Powai. Mumbai - 400076";
        assertEquals(added, resume(cart));

        addresses = addresses(cart);
        assertEquals(Arrays.asList("Address Selection", ASHA_ADDRESS, added), Device.texts(addresses.getWindow().getDecorView()));
        // In the reopened list the newly added address carries the selected check.
        assertTrue(Device.inRow(addresses.getWindow().getDecorView(), added, R.id.selected_check).isShown());
        // A tap on a row both selects it and closes the list.
        Device.clickItem(addresses.getWindow().getDecorView(), ASHA_ADDRESS);
        assertTrue(addresses.isFinishing());
        assertEquals(ASHA_ADDRESS, resume(cart));
    }

    /**
     * Edits the line of the saved address and checks that the cart shows the changed line with the
     * same area and pin. It then deletes that address. Afterwards the backend lists no address,
     * the stored selectedAddressID is 0, and the add form has been started.
     */
    @Test
    public void d5_editAndDeleteAnAddress() throws Exception {
        final Activity cart = cleaningInCart();
        Device.logInAtCheckout(cart, ASHA);
        Activity addresses = addresses(cart);
        Device.inRow(addresses.getWindow().getDecorView(), ASHA_ADDRESS, R.id.address_actions).performClick();
        Device.click(Device.screen(addresses), "Edit");
        Intent started = Device.nextStartedActivity();
        Activity form = Device.open(started);
        Device.waitWhileLoading("the areas");
        // The form splits the saved address: the area field shows the pin code, and the line field
        // shows the text before the area name.
        assertEquals("400058", Device.text(form, R.id.area_name));
        EditText line = form.findViewById(R.id.address_line);
        assertEquals("Flat 12, Sea Breeze Apartments, Lokhandwala", line.getText().toString());
        line.setText("Flat 14, Sea Breeze Apartments, Lokhandwala");
        Device.click(form.getWindow().getDecorView(), "Save");
        Device.waitWhileLoading("the changed address");
        Device.result(addresses, started, shadowOf(form).getResultCode(), null);
        assertEquals("Flat 14, Sea Breeze Apartments, Lokhandwala Andheri West. Mumbai - 400058", resume(cart));

        addresses = addresses(cart);
        Device.inRow(addresses.getWindow().getDecorView(), "Flat 14, Sea Breeze Apartments, Lokhandwala Andheri West. Mumbai - 400058", R.id.address_actions).performClick();
        Device.click(Device.screen(addresses), "Delete");
        Device.waitWhileLoading("the deletion");
        // backendData returns the data member as JSON text, so "[]" means an empty array.
        assertEquals("[]", backendData("v5/services/addresses/fetch?userID=1001&cityID=1"));
        // The default of -1 tells a stored 0 apart from a missing key; here the deletion has
        // written 0.
        assertEquals(0, Device.prefs().getInt("selectedAddressID", -1));
        // With no address left the add form opens.
        assertEquals(AddNewAddressActivity.class.getName(), Device.nextStartedActivity().getComponent().getClassName());
    }

    /**
     * Books Carpentry through the single checkout, edits the address line in the form, and places
     * the order from the form itself. The job listed first in the dashboard status then has
     * variableID 20311 and totalCost 499.
     */
    @Test
    public void d5_singleCheckoutOrderFromAnEditedAddress() throws Exception {
        Activity addresses = singleCheckoutAddressActions();
        Device.click(Device.screen(addresses), "Edit");
        Activity form = Device.follow();
        Device.waitWhileLoading("the areas");
        ((EditText) form.findViewById(R.id.address_line)).setText("Flat 14, Sea Breeze Apartments, Lokhandwala");
        Device.click(form.getWindow().getDecorView(), "Place Order");
        assertEquals(ThankYouActivity.class.getName(), Device.started().getComponent().getClassName());
        // The progress array of the dashboard status is read at index 0 as the job just placed.
        JsonObject job = JsonParser.parseString(backendData("v5/services/dashboard/status?userID=1001")).getAsJsonObject()
                .getAsJsonArray("progress").get(0).getAsJsonObject();
        assertEquals("20311", job.get("variableID").getAsString());
        assertEquals("499", job.get("totalCost").getAsString());
    }

    /**
     * Places a cash order for Home cleaning and checks three things: the job the backend recorded,
     * the thank-you texts with that job's order ID, and that the stored cart is empty.
     */
    @Test
    public void d6_placeOrderWithCash() throws Exception {
        ThankYouActivity thanks = placeCashOrder();
        JsonObject job = JsonParser.parseString(backendData("v5/services/dashboard/status?userID=1001")).getAsJsonObject()
                .getAsJsonArray("progress").get(0).getAsJsonObject();
        assertEquals("10111", job.get("variableID").getAsString());
        // The new cash job is recorded as Pending.
        assertEquals("Pending", job.get("jobStatus").getAsString());
        // The order ID on screen must match the jobID of the backend record, and the screen must
        // show these texts and nothing else.
        assertEquals(Arrays.asList("Thank You", "Your booking is confirmed!", "Order ID : " + job.get("jobID").getAsString(),
                "Thank you! Your booking is confirmed. A Timesaver will be assigned shortly.",
                "Refer a Friend", "Add to Calendar", "Rate the App", "Share the App"), Device.texts(thanks.getWindow().getDecorView()));
        assertEquals(0, storedCart().size());
    }

    /**
     * Books Home cleaning every 3 months. For this order Cash is listed but Place Order stays off
     * until an online tab is picked. The offer text follows the total: 5% of 12596 is 629.8, shown
     * as 630. After the 90 minutes come off, 12506 gives 625.3, shown as 625. The first payment
     * fails, Retry succeeds with PaytmPGService set to pay, and the order reaches the thank-you
     * screen with an empty cart.
     */
    @Test
    public void d7_payOnlineFromTheCartAfterAFailedPayment() throws Exception {
        Activity service = Device.service(Device.categories(Device.home(null), "Cleaning"), "Home");
        // One Time opens the frequency choices, and the next click picks the plan of four
        // services.
        Device.click(service.getWindow().getDecorView(), "One Time");
        Device.clickItem(service.getWindow().getDecorView(), "Every 3 Months (4 services)");
        final Activity cart = addToCart(service);
        Device.logInAtCheckout(cart, ASHA);
        Device.click(cart.getWindow().getDecorView(), "Checkout");
        View screen = cart.getWindow().getDecorView();
        assertTrue(Device.texts(screen).containsAll(Arrays.asList("Cash", "Paytm", "Debit/Credit Card", "Net Banking",
                "Other Wallets", "Freecharge", "Amazon pay", "AMC Services have to be booked through Online Payment")));
        // Cash can't pay an AMC order.
        assertFalse(cart.findViewById(R.id.btn_place_order).isEnabled());
        Device.click(screen, "Paytm");
        assertTrue(cart.findViewById(R.id.btn_place_order).isEnabled());
        // The synced 5% of the total.
        assertEquals("₹ 12596", Device.text(cart, R.id.final_total_amount));
        // The offer text is filled in after the tab is shown, so the test waits for it.
        Device.waitForText(screen, "Pay online and get 630 off");
        // A far tab, created after the total changed, shows the new total's offer.
        ((CheckBox) cart.findViewById(R.id.checkbox_minutes)).performClick();
        Device.waitWhileLoading("the minutes");
        assertEquals("₹ 12506", Device.text(cart, R.id.final_total_amount));
        // Each tab is clicked after the total changed; both must show 625 and no longer 630.
        for (String tab : new String[] {"Amazon pay", "Paytm"}) {
            Device.click(screen, tab);
            Device.waitForText(screen, "Pay online and get 625 off");
            assertFalse(Device.texts(screen).contains("Pay online and get 630 off"));
        }

        Device.click(screen, "Place Order");
        // The first attempt, made before setTestPaid(true), ends on the Payment Failed dialog with
        // its Retry button.
        Device.waitForText(cart, "Payment Failed");
        // setTestPaid is a static call, so the flag is reset in finally; a failed wait would
        // otherwise leave it set for later tests.
        PaytmPGService.setTestPaid(true);
        try {
            Device.click(Device.screen(cart), "Retry");
            Device.waitFor("the payment", cart::isFinishing);
        } finally {
            PaytmPGService.setTestPaid(false);
        }
        ThankYouActivity thanks = Device.follow();
        JsonObject job = JsonParser.parseString(backendData("v5/services/dashboard/status?userID=1001")).getAsJsonObject()
                .getAsJsonArray("progress").get(0).getAsJsonObject();
        assertTrue(Device.texts(thanks.getWindow().getDecorView()).contains("Order ID : " + job.get("jobID").getAsString()));
        assertEquals(0, storedCart().size());
    }

    /**
     * Runs each thank-you action after a cash order. Refer opens the profile on its second tab,
     * and add to calendar prepares a one-hour event. Rate opens the market details page and marks
     * the app as rated, share sends a text, and back returns to booking with isOrderPlaced set.
     */
    @Test
    public void d8_thankYouActions() throws Exception {
        ThankYouActivity thanks = placeCashOrder();
        Device.tap(thanks.findViewById(R.id.ripple_refer_and_earn));
        Intent refer = Device.nextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), refer.getComponent().getClassName());
        assertTrue(refer.getBooleanExtra("referAndEarnClicked", false));
        final ViewPager tabs = (ViewPager) Device.open(refer).findViewById(R.id.profile_viewpager);
        // the tabs are built when the profile has loaded
        Device.waitFor("the referrals tab", () -> tabs.getAdapter() != null);
        // Index 1 of the profile pager is the tab that the referAndEarnClicked extra asks for.
        assertEquals(1, tabs.getCurrentItem());

        Device.tap(thanks.findViewById(R.id.ripple_add_to_calendar));
        Intent calendar = Device.nextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Home - Deep Cleaning", calendar.getStringExtra("description"));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(calendar.getLongExtra("beginTime", 0));
        // the first open slot, which depends on the hour of the run
        CartItem booked = thanks.getIntent().<CartItem>getParcelableArrayListExtra("cartItems").get(0);
        // getJobTime is compared with the hour of day of the begin time, so the booked job time is
        // held as an hour.
        assertEquals(booked.getJobTime(), start.get(Calendar.HOUR_OF_DAY));
        // 3600000 ms is one hour between the begin time and the end time.
        assertEquals(3600000, calendar.getLongExtra("endTime", 0) - start.getTimeInMillis());
        assertFalse(calendar.getBooleanExtra("allDay", true));

        thanks.findViewById(R.id.ripple_rate_the_app).performClick();
        // Rating opens the app's market details page and records isAndroidAppRated in the
        // preferences.
        assertEquals("market://details?id=com.norvevo.timesaverz", Device.started().getDataString());
        assertTrue(Device.prefs().getBoolean("isAndroidAppRated", false));

        Device.tap(thanks.findViewById(R.id.ripple_share_the_app));
        Intent share = Device.nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://bit.ly/tszGetApp"));

        // Back does more than close the screen: it starts BookingActivity flagged with
        // isOrderPlaced and finishes itself.
        thanks.onBackPressed();
        Intent back = Device.nextStartedActivity();
        assertEquals(BookingActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("isOrderPlaced", false));
        assertTrue(thanks.isFinishing());
    }

    /**
     * The backend is stopped before Offers opens. The list then stays empty under both Cleaning
     * and All, and changing the filter over an empty load must not fail.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void d2_filterOffersThatCouldNotLoad() throws Exception {
        Activity home = Device.home(null);
        Device.backend().stop();
        Device.drawer(home, "Offers");
        Activity offers = Device.follow();
        Spinner filter = offers.findViewById(R.id.supercategory_spinner);
        for (String superCategory : Arrays.asList("Cleaning", "All")) {
            filter.setSelection(((ArrayAdapter<String>) filter.getAdapter()).getPosition(superCategory));
            Device.settle();
            assertEquals(0, ((ListView) offers.findViewById(R.id.offers_list)).getCount());
        }
    }

    /**
     * Apply with an empty coupon field gives a toast even before login. A GST number made only of
     * spaces counts as empty and brings up the Alert dialog.
     */
    @Test
    public void d2_d4_checksEmptyCouponAndEmptyGstNumber() throws Exception {
        final Activity cart = cleaningInCart();
        cart.findViewById(R.id.btn_apply_coupon_new).performClick();
        Device.settle();
        assertEquals("Please enter a valid coupon code!", ShadowToast.getTextOfLatestToast());
        Device.logInAtCheckout(cart, ASHA);
        cart.findViewById(R.id.gst_number_container).performClick();
        Device.settle();
        View dialog = Device.screen(cart);
        ((EditText) dialog.findViewById(R.id.edit_text_additional_comments)).setText("  ");
        Device.click(dialog, "Save");
        assertEquals(Arrays.asList("Alert", "Please enter GST Number", "OK"), Device.texts(Device.screen(cart)));
    }

    /**
     * Deletes the only address in the single checkout and then walks the form's checks. A line
     * under 10 characters is refused ("Flat 1" has 6), and a line that is long enough but has no
     * area is refused too. After leaving the form, Place Order on the empty address list gives a
     * toast.
     */
    @Test
    public void d5_checksShortAddressNoAreaAndNoneSelected() throws Exception {
        Activity addresses = singleCheckoutAddressActions();
        Device.click(Device.screen(addresses), "Delete");
        Device.waitWhileLoading("the deletion");
        // With no address left the add form opens; the user leaves it after its checks.
        Activity form = Device.follow();
        Device.waitWhileLoading("the areas");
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
        // Back closes only the form; the address list stays open.
        assertTrue(form.isFinishing() && !addresses.isFinishing());
    }

    // ------------------------------------------------------------------ the way a user goes

    /** Home -> Cleaning -> Home -> Add to Cart, logs in at checkout, places the order in cash. */
    private ThankYouActivity placeCashOrder() throws Exception {
        // No payment tab is clicked between Checkout and Place Order.
        Activity cart = cleaningInCart();
        Device.logInAtCheckout(cart, ASHA);
        Device.click(cart.getWindow().getDecorView(), "Checkout");
        Device.click(cart.getWindow().getDecorView(), "Place Order");
        // The cart finishes once the order is placed; Device.follow then opens the thank-you
        // screen.
        Device.waitFor("the order", cart::isFinishing);
        return Device.follow();
    }

    /**
     * Home -> Repairs -> Carpentry -> Book Now -> OK, logs in: the address list of the single
     * checkout, with the actions of Asha's address open.
     */
    private static Activity singleCheckoutAddressActions() {
        Activity service = Device.service(Device.categories(Device.home(null), "Repairs"), "Carpentry");
        // Book Now asks for confirmation with an OK dialog before the login.
        Device.click(service.getWindow().getDecorView(), "Book Now");
        Device.click(Device.screen(service), "OK");
        // The login is done from the service screen, and the next activity followed is the address
        // list.
        Device.logIn(service, ASHA);
        Activity addresses = Device.follow();
        Device.waitWhileLoading("the addresses");
        Device.inRow(addresses.getWindow().getDecorView(), ASHA_ADDRESS, R.id.address_actions).performClick();
        return addresses;
    }

    /** A finger moved dy pixels down (up when negative) over the view. */
    private static void swipe(View view, float dy) {
        // All events share one down time. The move comes 50 ms later at half of dy, and the lift
        // 100 ms later at the full dy, so a dy of -200 goes from y to y-100 to y-200, starting at
        // the view's centre.
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // Events go straight to this view's dispatchTouchEvent, so only the view and its children
        // receive them.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Device.settle runs before returning, so callers assert after the effects of the gesture.
        Device.settle();
    }

    /** Home -> Cleaning -> Home -> Add to Cart: the cart with Deep Cleaning, 1 BHK. */
    private static Activity cleaningInCart() {
        // The cart with Deep Cleaning, 1 BHK at a final total of 2999 is the starting point of
        // several tests.
        return addToCart(Device.service(Device.categories(Device.home(null), "Cleaning"), "Home"));
    }

    /** Adds the chosen service to the cart; the item is written on a worker thread. */
    private static Activity addToCart(Activity service) {
        // Device.follow returns the cart that the click started.
        Device.click(service.getWindow().getDecorView(), "Add to Cart");
        return Device.follow();
    }

    /** Opens address selection from the cart's "Change" and waits for the list. */
    private static Activity addresses(Activity cart) {
        // Change on the cart opens the list; the wait that follows covers its loading.
        Device.tap(cart.findViewById(R.id.ripple_change_address));
        Activity addresses = Device.follow();
        Device.waitWhileLoading("the addresses");
        return addresses;
    }

    /** Brings the cart to the front again and returns the address it shows. */
    private static String resume(Activity cart) {
        // onResume is called on the cart directly, as when the screen in front of it finishes; the
        // cart then shows the selected address again.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(cart);
        Device.settle();
        return Device.text(cart, R.id.address);
    }

    /** The "data" the backend answers to a GET, as the app would receive it. */
    private static String backendData(String path) throws Exception {
        // Only the data member is kept, written back out as JSON text, so callers compare text or
        // parse it again.
        return JsonParser.parseString(Device.request("GET", path)).getAsJsonObject().get("data").toString();
    }

    /**
     * Reads the CartItem rows in the app's database through ModelDAO, so tests can check that
     * removals and orders reach storage and not only the screen.
     */
    private static List<CartItem> storedCart() throws Exception {
        return new ModelDAO(TimeSaverzApplication.getDatabase()).getAllModelList(CartItem.class);
    }
}
