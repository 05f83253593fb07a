/*
 * Tests the service catalogue and booking flow. service() walks from a home screen through a
 * super-category to a category's service page, and the tests then work its tabs, booking controls
 * and dialogs, found by text or id. Shared helpers drive the multi-step widgets: pick opens the
 * item picker, runs the caller's choices, taps Done and hands the result back; chooseDate fills
 * the date and slot dialog. Results are read from the price block through cost, from toasts and
 * field errors, from started intents and from the cart tables through ModelDAO. The check tests
 * feed each rule its failing input and assert that the app holds its state.
 */
package com.norvevo.timesaverz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.norvevo.timesaverz.activity.AddressSelectionActivity;
import com.norvevo.timesaverz.activity.CartViewActivityNew;
import com.norvevo.timesaverz.activity.CategorySelectionActivityNew;
import com.norvevo.timesaverz.activity.ServiceBookingActivity;
import com.norvevo.timesaverz.activity.ThankYouActivity;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.dao.ModelDAO;
import com.norvevo.timesaverz.model.CartItem;
import com.norvevo.timesaverz.model.CustomisationData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * Jobs C1-C9 of JOBS.md (services and booking), each run from the app's start against the
 * backend stand-in, and the checks these jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h780dp")
public class JobsCTest {
    /**
     * JUnit applies this rule around every test, so the catalogue, slots and leads the assertions
     * expect are available from the first step.
     */
    @Rule
    public final TestRule backend = Device.backendRule();
    /**
     * Created once per test by home() and reused by every navigation helper.
     */
    private Activity home;

    // ------------------------------------------------------------------ jobs

    @Test
    public void c1_serviceTabsShowBookingRateCardReviewsAndVideos() {
        Activity page = service("Cleaning", "Home");
        // The tab strip's texts come back in order, and the badge count follows Reviews.
        List<String> texts = Device.texts(page.findViewById(R.id.sliding_tabs));
        // Reviews badge: the two catalogue reviews and the seeded user's rated job.
        assertEquals(Arrays.asList("Booking", "Rate Card", "Reviews", "3", "Videos"), texts);
        Device.click(page.getWindow().getDecorView(), "Rate Card");
        assertTrue(Device.texts(page.findViewById(R.id.expandable_layout_container)).containsAll(Arrays.asList("Deep Cleaning", "Basic Cleaning")));
        Device.click(page.getWindow().getDecorView(), "Reviews");
        assertTrue(Device.texts(page.findViewById(R.id.list_service_review)).containsAll(Arrays.asList("Excellent work", "Spotless home, very punctual team.")));
        Device.click(page.getWindow().getDecorView(), "Videos");
        ListView videos = page.findViewById(R.id.list);
        // Exactly two videos. Clicking the first with a null view still runs the list's item
        // listener.
        assertEquals(2, videos.getAdapter().getCount());
        videos.performItemClick(null, 0, 0);
        // The app wraps the video's view intent in a chooser; the inner intent carries the video
        // address.
        Intent chooser = Device.nextStartedActivity();
        Intent video = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.youtube.com/watch?v=hcHmC5kYjKk", video.getDataString());
    }

    @Test
    public void c2_normalTemplateOptionsAndPriceWithQuantityAndFrequencyDiscounts() {
        Activity page = service("Repairs", "Plumbing");
        View booking = booking(page);
        // A non-Sunday date keeps surge pricing out, so the base is 199.
        chooseDate(page, false);
        assertEquals(Arrays.asList("Cost :", "₹ 199"), cost(page));
        // Quantity 2 switches to the bulk plan: 2 x 199 = 398, less 5% = 378.1, shown as 378.
        Device.tap(page.findViewById(R.id.increment_quantity_icon));
        // Quantity 2 of the bulk plan: 5% off 2 x 199.
        assertEquals(Arrays.asList("Cost :", "₹ 398", "You Pay :", "SAVE 5%", "₹ 378"), cost(page));
        Device.click(booking, "Repair");
        Device.clickItem(booking, "Replacement");
        // Replacement costs 299 a unit: 2 x 299 = 598, less 5% = 568.1, shown as 568.
        assertEquals(Arrays.asList("Cost :", "₹ 598", "You Pay :", "SAVE 5%", "₹ 568"), cost(page));
        Device.click(booking, "Tap and Mixer");
        // The new variable brings the quantity back to one: 899 with no bulk discount, only its
        // own.
        Device.clickItem(booking, "Water Tank Cleaning");
        // The variable's own discount: pay 799 of 899.
        assertEquals(Arrays.asList("Cost :", "₹ 899", "You Pay :", "SAVE 11%", "₹ 799"), cost(page));
        Device.click(booking, "One Time");
        // Four visits: 4 x 899 = 3596; times 3.6 / 4 = 0.9 that gives 3236.4, shown as 3236, which
        // is a 10% saving.
        Device.clickItem(booking, "Every 3 Months (4 services)");
        // Four services of 899 at the plan's factor 3.6 / 4.
        assertEquals(Arrays.asList("Cost :", "₹ 3596", "You Pay :", "SAVE 10%", "₹ 3236"), cost(page));
    }

    @Test
    public void c2_checkboxPickersReturnTheirSelectionAndPrice() {
        Activity sofa = service("Cleaning", "Sofa");
        chooseDate(sofa, false);
        // The sofa picker counts units per row: two taps on a seat row, then one on a chair row
        // under the Chairs tab.
        pick(sofa, picker -> {
            Device.tap(Device.inRow(picker.getWindow().getDecorView(), "Fabric Sofa Seat", R.id.increment));
            Device.tap(Device.inRow(picker.getWindow().getDecorView(), "Fabric Sofa Seat", R.id.increment));
            Device.click(picker.getWindow().getDecorView(), "Chairs");
            Device.tap(Device.inRow(picker.getWindow().getDecorView(), "Dining Chair", R.id.increment));
            // The picker's own total matches the cost the page shows once the result comes back.
            assertEquals("₹ 597", Device.text(picker, R.id.total_cost_value));
        });
        // The label counts rows, not units: three units over two rows read 2 Items.
        assertEquals("2 Items", Device.text(sofa, R.id.multi_select_value));
        assertEquals(Arrays.asList("Cost :", "₹ 597"), cost(sofa));

        Activity kitchen = service("Cleaning", "Kitchen");
        chooseDate(kitchen, false);
        pick(kitchen, picker -> {
            // The kitchen picker is a checkbox list, and each click ticks one item.
            Device.clickItem(picker.getWindow().getDecorView(), "Chimney");
            Device.clickItem(picker.getWindow().getDecorView(), "Cabinets");
        });
        assertEquals("2 Items", Device.text(kitchen, R.id.multi_select_value));
        // Degreasing, the first filter: 799 + 899.
        assertEquals(Arrays.asList("Cost :", "₹ 1698"), cost(kitchen));

        Activity electrical = service("Repairs", "Electrical");
        chooseDate(electrical, false);
        pick(electrical, picker -> Device.clickItem(picker.getWindow().getDecorView(), "Switchboard"));
        // With one item picked the label still reads Items, with no singular form.
        assertEquals("1 Items", Device.text(electrical, R.id.multi_select_value));
        // Installation / New Installation, the first group and variable.
        assertEquals(Arrays.asList("Cost :", "₹ 149"), cost(electrical));
    }

    @Test
    public void c3_dateAndSlotSetTheLabelAndSurge() {
        Activity page = service("Cleaning", "Home");
        // true asks for a Sunday, or the last date when none is listed, so the surge case is
        // reached whenever the range includes a Sunday.
        String[] chosen = chooseDate(page, true);
        // The label ends with a comma and the chosen slot's text; the label itself is the failure
        // message.
        assertTrue(Device.text(page, R.id.date_time_value), Device.text(page, R.id.date_time_value).endsWith(", " + chosen[1]));
        // Deep Cleaning, 1 BHK: 2999, times 1.1 on a Sunday.
        String total = "Sun".equals(chosen[0]) ? "₹ 3299" : "₹ 2999";
        // The last text of the price block is the amount to pay: 2999 x 1.1 = 3298.9, shown as
        // 3299.
        assertEquals(total, cost(page).get(cost(page).size() - 1));
    }

    @Test
    public void c4_commentIsKeptWithTheCartItem() throws Exception {
        Activity page = service("Repairs", "Plumbing");
        // Plumbing's comment box carries its own hint.
        assertEquals("Describe the problem", ((TextInputLayout) page.findViewById(R.id.text_input_layout_additional_comments)).getHint().toString());
        Device.type(page, R.id.edit_text_additional_comments, "Kitchen tap drips");
        Device.click(booking(page), "Add to Cart");
        assertTrue(Device.started().getComponent().getClassName().endsWith("CartViewActivityNew"));
        // Reads the remarks column straight from the cart table; row 0, column 0 is the one item's
        // comment.
        List<String[]> rows = new ModelDAO(TimeSaverzApplication.getDatabase()).getModelDao(CartItem.class)
                .queryRaw("select " + CartItem.COLUMN_JOB_REMARKS + " from cart").getResults();
        assertEquals("Kitchen tap drips", rows.get(0)[0]);
    }

    @Test
    public void c5_addToCartStoresCartAndCustomisationRowsAndOpensTheCart() throws Exception {
        Activity page = service("Cleaning", "Sofa");
        // Three taps on one row make a single customisation line with quantity 3.
        pick(page, picker -> {
            Device.tap(Device.inRow(picker.getWindow().getDecorView(), "Leather Sofa Seat", R.id.increment));
            Device.tap(Device.inRow(picker.getWindow().getDecorView(), "Leather Sofa Seat", R.id.increment));
            Device.tap(Device.inRow(picker.getWindow().getDecorView(), "Leather Sofa Seat", R.id.increment));
        });
        Device.click(booking(page), "Add to Cart");
        Intent cart = Device.started();
        ModelDAO dao = new ModelDAO(TimeSaverzApplication.getDatabase());
        List<CartItem> items = dao.getAllModelList(CartItem.class);
        assertEquals(1, items.size());
        // 102 is Sofa's category ID, the same value c8 expects when a recommendation opens it.
        assertEquals(102, items.get(0).getCategoryID());
        List<CustomisationData> lines = dao.getAllModelList(CustomisationData.class);
        assertEquals(1, lines.size());
        assertEquals("Leather Sofa Seat", lines.get(0).getCustomisationName());
        assertEquals(3, (int) lines.get(0).getCustomisationQuantity());
        // The line price is 3 x 349 = 1047, and 349 is what c9 shows for a single seat.
        assertEquals(1047, (int) lines.get(0).getCustomisationPrice());
        CartViewActivityNew cartScreen = Device.open(cart);
        // The cart rows load after the screen opens, so the test waits for Checkout before reading
        // the total.
        Device.waitFor("the cart rows", () -> Device.texts(cartScreen.getWindow().getDecorView()).contains("Checkout"));
        assertTrue(Device.texts(cartScreen.getWindow().getDecorView()).contains("₹ " + items.get(0).getTotalCost()));
    }

    @Test
    public void c6_bookNowSendsTheLeadThenPlacesTheOrderAtTheAddress() throws Exception {
        logIn("9876543210");
        Activity page = service("Repairs", "Appliance");
        pick(page, picker -> Device.tap(Device.inRow(picker.getWindow().getDecorView(), "Washing Machine", R.id.increment)));
        Device.click(booking(page), "Book Now");
        // Book Now first shows a confirmation; OK then starts the address screen.
        assertTrue(Device.texts(Device.screen(page)).contains(page.getString(R.string.lead_model_book_confirmation)));
        Device.click(Device.screen(page), "OK");
        Intent address = Device.started();
        assertEquals(AddressSelectionActivity.class.getName(), address.getComponent().getClassName());
        // The lead the app sent, as the backend gives it back for its booking link.
        final CartItem[] lead = new CartItem[1];
        // A lambda cannot assign a local variable, so the one-element array carries the lead out;
        // the poll repeats the call until the backend returns data.
        Device.waitFor("the lead", () -> (lead[0] = TimeSaverzApplication.getV5ApiEndpointInterface().continueBooking(
                TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), "1").execute().body().getData()) != null);
        // The lead keeps the customisation that was picked.
        assertEquals("Washing Machine", lead[0].getCustomisationData().get(0).getCustomisationName());
        AddressSelectionActivity addresses = Device.open(address);
        // Waits until the saved address shows as an item before placing the order.
        Device.waitFor("the addresses", () -> Device.hasItem(addresses.getWindow().getDecorView(), "Flat 12, Sea Breeze Apartments, Lokhandwala Andheri West. Mumbai - 400058"));
        Device.click(addresses.getWindow().getDecorView(), "Place Order");
        Intent thanks = Device.started();
        assertEquals(ThankYouActivity.class.getName(), thanks.getComponent().getClassName());
        // The thank-you screen receives the created job IDs as a string extra.
        assertNotNull(thanks.getStringExtra("jobIDs"));
    }

    @Test
    public void c7_compareTwoServices() {
        Activity page = service("Cleaning", "Home");
        Device.click(booking(page), "Compare");
        View dialog = Device.screen(page);
        // The compare dialog loads its services first; its Compare button shows only after that.
        Device.waitFor("the services to compare", () -> dialog.findViewById(R.id.compare_button).isShown());
        Device.click(dialog, "Compare");
        Device.waitFor("the comparison", () -> Device.texts(dialog).contains("Compare Result"));
        // The result lists both services side by side with their team sizes.
        assertTrue(Device.texts(dialog).containsAll(Arrays.asList("Deep Cleaning", "Basic Cleaning", "Team Size", "3 Timesavers", "1 Timesaver")));
    }

    @Test
    public void c8_descriptionArticlesRecommendationsAndRateCardNote() {
        Activity page = service("Cleaning", "Home");
        View booking = booking(page);
        // The rate card note sits on the booking tab.
        assertEquals("Prices include cleaning agents and equipment.", Device.text(page, R.id.rate_card_note));
        Device.click(booking, "Read more");
        // Read more opens the description screen, whose title joins the category and the selected
        // variable.
        Activity description = Device.follow();
        assertEquals("Home Cleaning - Deep Cleaning", ((android.support.v7.widget.Toolbar) description.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Top-to-bottom cleaning of every room, kitchen and bathroom with machines.", Device.text(description, R.id.service_description));
        // Each recommendation row has a view button; an article opens without confirmation.
        Device.tap(Device.inRow(booking, "How to keep your home clean between deep cleanings", R.id.btn_view));
        Activity article = Device.open(Device.started());
        assertTrue(Device.text(article, R.id.article_text).contains("Dust from the top down"));
        Device.tap(Device.inRow(booking, "Repairs", R.id.btn_view));
        // Category recommendations ask for confirmation first; OK then starts the category list.
        Device.click(Device.screen(page), "OK");
        Intent next = Device.nextStartedActivity();
        assertEquals(CategorySelectionActivityNew.class.getName(), next.getComponent().getClassName());
        Activity categories = Device.open(next);
        Device.waitFor("the Repairs categories", () -> Device.hasItem(categories.getWindow().getDecorView(), "Electrical"));
        Device.tap(Device.inRow(booking, "Sofa Cleaning", R.id.btn_view));
        Device.click(Device.screen(page), "OK");
        next = Device.nextStartedActivity();
        // The Sofa Cleaning recommendation passes its category ID, 102.
        assertEquals(102, next.getIntExtra("categoryID", 0));
    }

    @Test
    public void c9_searchServicesAndOpenAResult() {
        Activity search = searchScreen();
        // Submit false lets the search react to the typed text alone.
        find(search.getWindow().getDecorView(), SearchView.class).setQuery("tap", false);
        // Hits show the variable and its option joined by a comma.
        Device.waitFor("the hits", () -> Device.hasItem(search.getWindow().getDecorView(), "Tap and Mixer, Replacement"));
        Device.clickItem(search.getWindow().getDecorView(), "Tap and Mixer, Replacement");
        Intent opened = Device.started();
        assertEquals(ServiceBookingActivity.class.getName(), opened.getComponent().getClassName());
        Activity page = Device.open(opened);
        assertEquals("Plumbing Repairs", ((android.support.v7.widget.Toolbar) page.findViewById(R.id.toolbar)).getTitle());
        assertTrue(Device.texts(booking(page)).containsAll(Arrays.asList("Tap and Mixer", "Replacement")));
    }

    @Test
    public void c9_aCheckboxResultOpensWithItsItemTicked() throws Exception {
        Activity search = searchScreen();
        find(search.getWindow().getDecorView(), SearchView.class).setQuery("leather", false);
        Device.waitFor("the hits", () -> Device.hasItem(search.getWindow().getDecorView(), "Leather Sofa Seat, Per Seat"));
        Device.clickItem(search.getWindow().getDecorView(), "Leather Sofa Seat, Per Seat");
        Activity page = Device.open(Device.started());
        // The label reads -- -- until the dates arrive, so the wait keeps the price checks from
        // running too early.
        Device.waitFor("the booking dates", () -> !"-- --".equals(Device.text(page, R.id.date_time_value)));
        assertEquals("1 Items", Device.text(page, R.id.multi_select_value));
        assertEquals(Arrays.asList("Cost :", "₹ 349"), cost(page));
        Device.click(booking(page), "Add to Cart");
        assertEquals(CartViewActivityNew.class.getName(), Device.started().getComponent().getClassName());
        List<CartItem> cart = new ModelDAO(TimeSaverzApplication.getDatabase()).getAllModelList(CartItem.class);
        assertEquals(1, cart.size());
        // The cart stores the variable of the search hit.
        assertEquals(10221, (int) cart.get(0).getVariableID());
    }

    // ------------------------------------------------------------------ checks

    @Test
    public void c1_check_noCategoryId() {
        // Without a categoryID extra the page shows an error message instead of a booking.
        Activity page = Device.open(new Intent(Device.app(), ServiceBookingActivity.class).putExtra("serviceName", "Home Cleaning"));
        assertTrue(Device.texts(Device.screen(page)).contains("No category ID passed in intent"));
    }

    @Test
    public void c2_check_nothingSelected() {
        Activity page = service("Cleaning", "Kitchen");
        Device.click(booking(page), "Add to Cart");
        // Add to Cart with no items is refused by a toast before anything opens.
        assertEquals("Please select at least 1 item", ShadowToast.getTextOfLatestToast());
        Device.click(booking(page), "Select Items");
        Activity picker = Device.follow();
        Device.tap(picker.findViewById(R.id.btn_done));
        Device.waitFor("the alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Device.texts(Device.screen(picker)).contains("Please select at least 1 item"));
        // The picker's alert keeps it open instead of returning an empty choice.
        assertFalse(picker.isFinishing());

        // The quantity picker: after the alert, an item picked and Done return it with its price.
        Activity sofa = service("Cleaning", "Sofa");
        // The quantity picker shows the same alert; after OK, more taps are possible, and one
        // chair returns 149.
        pick(sofa, quantities -> {
            Device.tap(quantities.findViewById(R.id.btn_done));
            Device.waitFor("the alert", () -> Device.texts(Device.screen(quantities)).contains("Please select at least 1 item"));
            Device.click(Device.screen(quantities), "OK");
            Device.click(quantities.getWindow().getDecorView(), "Chairs");
            Device.tap(Device.inRow(quantities.getWindow().getDecorView(), "Office Chair", R.id.increment));
        });
        assertEquals("1 Items", Device.text(sofa, R.id.multi_select_value));
        assertEquals(Arrays.asList("Cost :", "₹ 149"), cost(sofa));
    }

    @Test
    public void c3_check_staleSlotsAreFetchedAgainBeforeAddingToCart() {
        // The current network is saved so it can be restored after the offline step.
        ConnectivityManager connectivity = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // home() runs while still online so the home screen loads normally; only the service page
        // opens offline.
        home();
        // The page opens offline, so it has no slots; the network is back when the user taps.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity page = service("Cleaning", "Home");
        // With no network the slots never load, and the label keeps its placeholder.
        assertEquals("-- --", Device.text(page, R.id.date_time_value));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        Device.click(booking(page), "Add to Cart");
        // Add to Cart notices there is no slot and fetches them again, then opens the date picker;
        // after Done it goes on to the cart.
        assertEquals("Refreshing Available Time Slots", ShadowToast.getTextOfLatestToast());
        Device.waitFor("the date picker", () -> Device.texts(Device.screen(page)).contains("Select time"));
        Device.click(Device.screen(page), "Done");
        assertEquals(CartViewActivityNew.class.getName(), Device.started().getComponent().getClassName());
    }

    @Test
    public void c4_check_mandatoryLengthAndNumericComments() {
        Activity plumbing = service("Repairs", "Plumbing");
        Device.click(booking(plumbing), "Add to Cart");
        // An empty mandatory comment shows the error, and nothing is started.
        assertEquals("This input is mandatory", error(plumbing));
        assertNull(Device.nextStartedActivity());

        Activity appliance = service("Repairs", "Appliance");
        EditText comments = appliance.findViewById(R.id.edit_text_additional_comments);
        // Masks the input type down to its class: the field takes numbers only.
        assertEquals(InputType.TYPE_CLASS_NUMBER, comments.getInputType() & InputType.TYPE_MASK_CLASS);
        Device.click(booking(appliance), "Book Now");
        Device.type(appliance, R.id.edit_text_additional_comments, "98765");
        // Five digits are under the 10-character minimum.
        assertEquals("Please enter at least 10 characters", error(appliance));
        Device.type(appliance, R.id.edit_text_additional_comments, "98765432101");
        // Eleven typed digits are cut to ten, so the field holds at most 10, and the error clears.
        assertEquals("9876543210", comments.getText().toString());
        assertNull(error(appliance));
    }

    @Test
    public void c7_check_secondServiceNotChosen() {
        // Mens has one service with comparison data: nothing is left to compare it with.
        Activity page = service("Salon", "Mens");
        Device.click(booking(page), "Compare");
        View dialog = Device.screen(page);
        Device.waitFor("the compare button", () -> dialog.findViewById(R.id.compare_button).isShown());
        Device.click(dialog, "Compare");
        // With a single service there is no second choice, so Compare answers with a toast and no
        // result.
        assertEquals("Please select the 2nd service", ShadowToast.getTextOfLatestToast());
        assertFalse(Device.texts(dialog).contains("Compare Result"));
    }

    @Test
    public void c9_check_searchNeedsTwoCharacters() {
        Activity search = searchScreen();
        find(search.getWindow().getDecorView(), SearchView.class).setQuery("t", false);
        Device.settle();
        // One character is below the two-character threshold: the list stays empty and neither it
        // nor the no-results layout shows.
        assertFalse(search.findViewById(R.id.search_list).isShown());
        assertFalse(search.findViewById(R.id.no_search_layout).isShown());
        assertEquals(0, ((ListView) search.findViewById(R.id.search_list)).getAdapter().getCount());
    }

    // ------------------------------------------------------------------ helpers

    /** The home screen of Mumbai, as the intro leaves it. */
    private Activity home() {
        // Built on first use only, so all steps of a test share one home; JUnit makes a new
        // instance for each test, so no home carries over between tests.
        if (home == null) home = Device.home(null);
        return home;
    }

    /** The service page of a category, reached from home through its super-category. */
    private Activity service(String superCategory, String category) {
        // Starts from home on every call, so each call opens a new service page.
        return Device.service(Device.categories(home(), superCategory), category);
    }

    private Activity searchScreen() {
        // The search button starts the search screen, and follow returns it opened.
        Device.tap(home().findViewById(R.id.search_button));
        return Device.follow();
    }

    /** Logs in from the drawer's "Sign In" with the OTP the backend sent. */
    private void logIn(String mobile) {
        Device.openDrawer(home());
        // The drawer must be open before its Sign In text can be clicked.
        Device.click(Device.screen(home), "Sign In");
        Device.logIn(home, mobile);
        Device.nextStartedActivity(); // the profile the home opens after a drawer sign-in
    }

    /** Opens the page's item picker, lets choose act on it, taps Done and hands the result back. */
    private static void pick(Activity page, java.util.function.Consumer<Activity> choose) {
        Device.click(booking(page), "Select Items");
        Intent started = Device.nextStartedActivity();
        // The picker is built from the started intent, and choose acts on it before Done.
        Activity picker = Device.open(started);
        choose.accept(picker);
        Device.tap(picker.findViewById(R.id.btn_done));
        // Done finishes the picker only when something is selected, so this wait fails when choose
        // left it empty.
        Device.waitFor("the picker's result", picker::isFinishing);
        // RESULT_OK is passed directly, with the picker's result intent as the data.
        Device.result(page, started, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /**
     * Picks a date in the date and time picker: the first Sunday (or, without one, the last date)
     * when sunday, else the first other date; then its second slot. Returns the day and the slot.
     */
    private static String[] chooseDate(Activity page, boolean sunday) {
        Device.click(booking(page), "Date & Time");
        View dialog = Device.screen(page);
        RecyclerView dates = dialog.findViewById(R.id.recycler_view_date_layout);
        int count = dates.getAdapter().getItemCount();
        View chosen = null;
        for (int i = 0; i < count && chosen == null; i++) {
            // Each position is scrolled to and settled first, because findViewByPosition only
            // finds views that are laid out.
            dates.scrollToPosition(i);
            Device.settle();
            View date = dates.getLayoutManager().findViewByPosition(i);
            boolean isSunday = Device.texts(date).get(0).equals("Sun");
            // The first text of a date view is its weekday. With sunday, a Sunday or the final
            // index ends the loop; without it, the first non-Sunday does.
            if (sunday ? isSunday || i == count - 1 : !isSunday) chosen = date;
        }
        String day = Device.texts(chosen).get(0);
        Device.tap(chosen);
        RecyclerView slots = dialog.findViewById(R.id.recycler_view_time_layout);
        // Takes the second slot, or the first when only one exists: with 1 slot, min(1, 0) = 0.
        View slot = slots.getLayoutManager().findViewByPosition(Math.min(1, slots.getAdapter().getItemCount() - 1));
        String slotText = Device.texts(slot).get(0);
        Device.tap(slot);
        Device.click(dialog, "Done");
        return new String[] {day, slotText};
    }

    private static View booking(Activity page) {
        return page.findViewById(R.id.booking_container);
    }

    /** The texts of the price block of the booking tab. */
    private static List<String> cost(Activity page) {
        // The block's texts in order: Cost : and the amount, then You Pay :, the saving and the
        // final amount when a discount applies.
        return Device.texts(page.findViewById(R.id.cost_layout));
    }

    private static String error(Activity page) {
        // The comments error sits on the TextInputLayout, not on the EditText; null means no
        // error.
        CharSequence error = ((TextInputLayout) page.findViewById(R.id.text_input_layout_additional_comments)).getError();
        return error == null ? null : error.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search in child order: returns the root when it matches, otherwise the first
        // match below it, or null.
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
