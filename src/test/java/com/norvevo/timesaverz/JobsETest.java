/*
 * Drives the app's booking screens end to end under Robolectric and checks what the user sees and
 * what reaches the backend. Most tests follow the same path through the private helpers: home
 * stores a city and launches the app, signedIn logs in from the My Bookings tab, open taps a
 * booking row, and booking chains all three. The test then acts on the booking's toolbar menu,
 * dialogs, payment popups or feedback popup. It checks screen texts, toasts, started intents,
 * Paytm log lines or the feedback the backend stored. Static flags that outlive a test are cleared
 * in tearDown, so the outcome doesn't depend on test order.
 */
package com.norvevo.timesaverz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvevo.timesaverz.activity.AgentFeedbackActivity;
import com.norvevo.timesaverz.activity.AgentProfileActivity;
import com.norvevo.timesaverz.activity.CartViewActivityNew;
import com.norvevo.timesaverz.activity.MediaGalleryActivity;
import com.norvevo.timesaverz.activity.MediaViewActivity;
import com.norvevo.timesaverz.activity.MyBookingInnerActivity;
import com.norvevo.timesaverz.activity.VideoViewActivity;
import com.norvevo.timesaverz.fragment.MyJobsFragment;
import com.paytm.pgsdk.PaytmPGService;
import com.tobishiba.snappingseekbar.library.views.SnappingSeekBar;

import in.freecharge.checkout.android.FreeChargePaymentSdk;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Jobs E1-E8 of shared/JOBS.md: my bookings, booking details, agent, reschedule, cancel, rebook,
 * pay now and rating, each run from the launcher against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h780dp")
public class JobsETest {
    /** Asha Rao: 1201 completed (agent 501), 1202 cancelled, 1203 assigned to agent 503. */
    private static final String ASHA = "9876543210";
    /** Vikram Shah: 1204 completed online, unpaid and unrated. */
    private static final String VIKRAM = "9123456780";

    /**
     * Every test runs inside this rule. Tests reach the running backend through Device.backend()
     * to read its base URL, stop it, or read stored feedback, and Device.startBackend brings it
     * back.
     */
    @Rule
    public final TestRule backend = Device.backendRule();

    @After
    public void tearDown() {
        // Static, so it outlives the test's Application (set by reschedule, cancel and payments).
        MyJobsFragment.reloadData = false;
        // Both e7 tests set this flag to true partway through. Clearing it keeps a later test's
        // first Paytm attempt failing, which the e7 tests expect.
        PaytmPGService.setTestPaid(false);
        FreeChargePaymentSdk.setTestPaid(false);
    }

    @Test
    public void e1_loginPromptThenOngoingCompletedCancelled() throws Exception {
        // Stores city 1 and waits for the home tab, so the second launch below starts with a city
        // already chosen.
        home(1, "Mumbai");
        // Logged out, the app is opened again on My Bookings, as an agent-assigned notification opens it.
        Activity home = Device.launch(new Intent().putExtra("fromActivity", "MyJobsLogin").putExtra("NotificationId", 1203));
        View screen = home.getWindow().getDecorView();
        // No user is signed in yet, so the bookings tab shows the sign-in prompt instead of lists.
        assertTrue(Device.texts(screen).contains("Sign in to see your bookings."));
        Device.click(screen, "Sign In");
        Device.logIn(home, ASHA);
        // "Ongoing" appearing means the bookings have loaded. The ongoing list shows first, so
        // 1203 is visible without a tap.
        Device.waitForText(screen, "Ongoing");
        assertTrue(Device.texts(screen).containsAll(Arrays.asList("1203", "Assigned", "Ladies Salon")));
        // Each tab tap swaps the list in place, so the same decor view is searched again.
        Device.click(screen, "Completed");
        assertTrue(Device.texts(screen).containsAll(Arrays.asList("1201", "Ramesh Patil")));
        Device.click(screen, "Cancelled");
        assertTrue(Device.texts(screen).contains("1202"));
    }

    @Test
    public void e2_bookingDetailsAndCallTheAgent() throws Exception {
        MyBookingInnerActivity details = booking(ASHA, "Ongoing", "1203");
        List<String> texts = Device.texts(details.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Order Details", "Ladies Salon", "Waxing", "1203",
                "Assigned", "Anita Desai", "₹399", "Cash")));
        // The call button asks for CALL_PHONE before it starts any call, so the request is read
        // from the shadow activity.
        details.findViewById(R.id.call_button).performClick();
        // The device asks for the phone permission and the user allows it.
        ShadowActivity.PermissionsRequest request = shadowOf(details).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // Both steps are needed: the grant makes later permission checks pass, and the result
        // callback is what the activity reacts to.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = Device.nextStartedActivity();
        // ACTION_CALL, not ACTION_DIAL, so the call is placed without a dialer step.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9000000503", call.getDataString());
    }

    @Test
    public void e3_agentProfileGalleryFullScreenMediaAndFeedback() throws Exception {
        MyBookingInnerActivity details = booking(ASHA, "Ongoing", "1203");
        Device.click(details.getWindow().getDecorView(), "View Profile");
        // follow returns the activity that the last tap started, here the agent profile.
        final AgentProfileActivity agent = Device.follow();
        View profile = agent.getWindow().getDecorView();
        Device.waitForText(profile, "Anita Desai");
        assertTrue(Device.texts(profile).containsAll(Arrays.asList("4.8", "Gentle, quick and very hygienic.", "- Meera Iyer")));
        Device.snapshot(profile, "e3-agent");

        agent.findViewById(R.id.image_container).performClick();
        MediaGalleryActivity gallery = Device.follow();
        GridView grid = gallery.findViewById(R.id.grid_view);
        // The agent has two media items, so the grid holds exactly two cells.
        assertEquals(2, grid.getCount());
        // Position 1 is the second cell. The toolbar counts from one, which gives "Media 2 of 2".
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        final MediaViewActivity media = Device.follow();
        assertEquals("Media 2 of 2", ((Toolbar) media.findViewById(R.id.toolbar)).getTitle().toString());
        // The image page beside it shows the picture full screen once loaded (Picasso hands
        // loaded images over in batches, after a short delay).
        Device.waitFor("the image", () -> media.findViewById(R.id.image_view).getVisibility() == View.VISIBLE);
        media.findViewById(R.id.play_video).performClick();
        VideoViewActivity video = Device.follow();
        // The video URL is the backend's base URL joined with the agent's file path, so it points
        // at the running backend.
        assertEquals(Device.backend().getBaseUrl() + "files/agents/503/video1.mp4", video.getIntent().getStringExtra("mediaURL"));

        // The third card on the profile opens the full feedback list.
        agent.findViewById(R.id.third_card_container).performClick();
        AgentFeedbackActivity feedback = Device.follow();
        assertTrue(Device.texts(feedback.getWindow().getDecorView()).containsAll(Arrays.asList("Meera Iyer",
                "Gentle, quick and very hygienic.")));
    }

    @Test
    public void e3_agentProfileRetryReloadsOnceTheNetworkIsBack() throws Exception {
        MyBookingInnerActivity details = booking(ASHA, "Ongoing", "1203");
        Device.click(details.getWindow().getDecorView(), "View Profile");
        // started takes the intent without creating the activity, so the network can be cut before
        // the profile first loads.
        Intent started = Device.started();
        ConnectivityManager connectivity = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored before Retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is what the connectivity check sees as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Created while offline, the profile shows the no-internet message and a Retry button
        // instead of the agent.
        AgentProfileActivity agent = Device.open(started);
        View profile = agent.getWindow().getDecorView();
        assertTrue(Device.texts(profile).containsAll(Arrays.asList(agent.getString(R.string.no_internet_connection), "Retry")));
        // Restored before the tap, so the reload that Retry starts can reach the backend.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        Device.click(profile, "Retry");
        Device.waitForText(profile, "Anita Desai");
    }

    @Test
    public void e4_rescheduleToAnotherDateAndSlot() throws Exception {
        MyBookingInnerActivity details = booking(ASHA, "Ongoing", "1203");
        // choose fails if the menu hides Reschedule, then runs it; "Done" appearing means the
        // dialog is up.
        choose(details, R.id.item_reschedule);
        Device.waitForText(details, "Done");
        View dialog = Device.screen(details);
        // Child 2 is the third date row on screen. Its second and third texts together form the
        // day the booking line starts with.
        View date = ((RecyclerView) dialog.findViewById(R.id.recycler_view_date_layout)).getChildAt(2);
        // read before the taps: each tap rebinds the lists, and a row may then show another item
        String day = Device.texts(date).get(1) + " " + Device.texts(date).get(2);
        date.performClick();
        Device.settle();
        View slot = ((RecyclerView) dialog.findViewById(R.id.recycler_view_time_layout)).getChildAt(1);
        // Keeps the first eight characters of the slot's first text, the part that the booking's
        // time line ends with after ", ".
        String hour = Device.texts(slot).get(0).substring(0, 8);
        slot.performClick();
        Device.settle();
        Device.click(dialog, "Done");
        final TextView time = details.findViewById(R.id.date_time_selected);
        // Polled because the new time is written only after the server answers.
        Device.waitFor("the new time", () -> time.getText().toString().startsWith(day));
        assertTrue(time.getText().toString(), time.getText().toString().endsWith(", " + hour));
        // The toast repeats the whole new date and time line.
        assertEquals("Your booking has been rescheduled to " + time.getText(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void e5_cancelWithAReason() throws Exception {
        // The home activity is kept so the bookings tab can be refreshed after the cancel.
        Activity home = signedIn(home(1, "Mumbai"), ASHA);
        MyBookingInnerActivity details = open(home, "Ongoing", "1203");
        // The server can't be reached: the cancel fails, its dialog closes and says so.
        Device.backend().stop();
        cancelForAgentDenied(details);
        Device.waitFor("the failure", () -> MyBookingInnerActivity.EXCEPTION_MESSAGE_CANCEL.equals(ShadowToast.getTextOfLatestToast()));
        // Waiting until loading ends keeps the second cancel from overlapping the first.
        Device.waitWhileLoading("the cancel");
        Device.startBackend();
        cancelForAgentDenied(details);
        final TextView status = details.findViewById(R.id.order_status_value);
        Device.waitFor("the cancellation", () -> "CANCELLED".equals(status.getText().toString()));
        // Once cancelled, the booking no longer offers Cancel.
        assertFalse(menuItem(details, R.id.item_cancel).isVisible());
        // Back on the bookings tab, the list shows it among the cancelled ones.
        refreshBookings(home);
        Device.click(home.getWindow().getDecorView(), "Cancelled");
        // 1202 was already cancelled, so both must now be listed.
        assertTrue(Device.texts(home.getWindow().getDecorView()).containsAll(Arrays.asList("1202", "1203")));
    }

    /** The booking is recreated (a rotation) while the reasons are open: they stay, and the cancel goes through. */
    @Test
    public void e5_reasonsOpenWhenTheBookingIsRecreated() throws Exception {
        MyBookingInnerActivity details = booking(ASHA, "Ongoing", "1203");
        choose(details, R.id.item_cancel);
        // recreate returns a new activity instance, so the dialog and views are found again from
        // it.
        details = Device.recreate(details);
        View dialog = Device.screen(details);
        // The reasons dialog survived the recreation, so a reason can be picked without reopening
        // it.
        Device.click(dialog, "Agent denied service");
        Device.click(dialog, "OK");
        final TextView status = details.findViewById(R.id.order_status_value);
        Device.waitFor("the cancellation", () -> "CANCELLED".equals(status.getText().toString()));
    }

    @Test
    public void e6_rebookACompletedJobIntoTheCart() throws Exception {
        MyBookingInnerActivity details = booking(ASHA, "Completed", "1201");
        // Rebook opens a dialog whose Done adds the job to the cart and then opens the cart.
        choose(details, R.id.item_rebook);
        Device.waitForText(details, "Done");
        Device.click(Device.screen(details), "Done");
        Device.waitFor("the cart", () -> "Added to cart!".equals(ShadowToast.getTextOfLatestToast()));
        CartViewActivityNew cart = Device.follow();
        // The cart shows the rebooked service and its variant.
        assertTrue(Device.texts(cart.getWindow().getDecorView()).containsAll(Arrays.asList("Deep Cleaning", "2 BHK")));
    }

    /** E4: only pending or assigned ongoing jobs; E6: other city, AMC, customisations. */
    @Test
    public void e4_e6_bookingActionChecks() throws Exception {
        // LocalDate.toString gives an ISO date such as 2030-01-02, the jobDate form sent to the
        // backend.
        String tomorrow = LocalDate.now().plusDays(1).toString();
        // Books two jobs for user 1001: an AMC item (jobIsAMC 1) and an item with a Balcony
        // customisation.
        String order = Device.request("POST", "v5/services/booking/order", "orderData", "{\"userID\":\"1001\",\"cityID\":1,"
                + "\"areaID\":101,\"jobAddress\":\"Flat 12\",\"transactionMode\":\"cash\",\"cartItems\":["
                + "{\"variableID\":10112,\"jobDate\":\"" + tomorrow + "\",\"jobTime\":10,\"totalCost\":3999,\"jobIsAMC\":1},"
                + "{\"variableID\":10111,\"jobDate\":\"" + tomorrow + "\",\"jobTime\":11,\"totalCost\":2999,"
                + "\"customisationData\":[{\"customisationName\":\"Balcony\",\"customisationPrice\":300}]}]}");
        // The reply names the two new job ids, which the cancelled list later shows.
        assertTrue(order, order.contains("1205, 1206"));
        // Both jobs are cancelled so they land in the Cancelled list, where Rebook would otherwise
        // be offered.
        Device.request("PUT", "v5/services/dashboard/cancel", "userID", "1001", "jobID", "1205", "reason", "Booked by mistake");
        Device.request("PUT", "v5/services/dashboard/cancel", "userID", "1001", "jobID", "1206", "reason", "Booked by mistake");

        // City 2 differs from the city 1201 was booked in, which triggers the other-city message
        // on rebook.
        Activity home = signedIn(home(2, "Pune"), ASHA);
        MyBookingInnerActivity completed = open(home, "Completed", "1201");
        // A completed job can be neither rescheduled nor cancelled.
        assertFalse(menuItem(completed, R.id.item_reschedule).isVisible());
        assertFalse(menuItem(completed, R.id.item_cancel).isVisible());
        // Rebook stays offered; the other-city check happens only when it is chosen.
        choose(completed, R.id.item_rebook);
        assertTrue(Device.texts(Device.screen(completed)).contains(
                "This job was booked from a city other than your current city. Please change you city to continue."));
        // The AMC job loses Rebook even though it is cancelled.
        assertFalse(menuItem(open(home, "Cancelled", "1205"), R.id.item_rebook).isVisible());
        // The customised job loses Rebook too.
        assertFalse(menuItem(open(home, "Cancelled", "1206"), R.id.item_rebook).isVisible());
    }

    @Test
    public void e7_payNowThroughAGatewayAfterAFailedPayment() throws Exception {
        MyBookingInnerActivity details = booking(ASHA, "Ongoing", "1203");
        Device.click(details.getWindow().getDecorView(), "Pay Now");
        Device.click(Device.screen(details), "Paytm");
        Device.waitForText(details, "Your transaction for ₹399 has failed");
        PaytmPGService.setTestPaid(true);
        Device.click(Device.screen(details), "Retry");
        final TextView type = details.findViewById(R.id.payment_type_value);
        Device.waitFor("the payment", () -> "Online".equals(type.getText().toString()));
        assertFalse(details.findViewById(R.id.paynow).isShown());
    }

    @Test
    public void e7_pendingPaymentPopup() throws Exception {
        signedIn(home(1, "Mumbai"), VIKRAM);
        // Rating 1204 first means the feedback link shows only the unpaid-payment popup, not the
        // rating popup.
        Device.request("POST", "v5/services/feedbacks/feedback", "jobID", "1204", "jobRating", "5", "additionalComments", "",
                "feedbackQuestions", "[]");
        // The deep link opens the app on the popup for the signed-in user's pending job.
        final Activity link = Device.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("timesaverz://feedback")));
        Device.waitForText(link, "Agent Assigned: Suresh Yadav");
        View popup = Device.screen(link);
        Device.snapshot(popup, "e7-pending");
        // Paytm fails; the retry pays the new transaction ID that the reorder answer gives.
        popup.findViewById(R.id.btn_pay_now).performClick();
        // Lets the payment-options screen appear before it is searched.
        Device.settle();
        Device.click(Device.screen(link), "Paytm");
        Device.waitForText(link, "Payment Failed");
        Device.click(Device.screen(link), "Retry");
        // One Paytm log line per attempt, so two lines mean the retry has reached the SDK.
        Device.waitFor("the retried payment", () -> ShadowLog.getLogsForTag("PaytmPGService").size() == 2);
        List<ShadowLog.LogItem> paytm = ShadowLog.getLogsForTag("PaytmPGService");
        Pattern orderID = Pattern.compile("ORDERID=(\\d+)");
        Matcher failed = orderID.matcher(paytm.get(0).msg);
        Matcher retried = orderID.matcher(paytm.get(1).msg);
        assertTrue(failed.find() && retried.find());
        // The retry must use a new order id exactly one above the failed one. For example, a
        // failed 5000 must be followed by 5001.
        assertEquals(Long.parseLong(failed.group(1)) + 1, Long.parseLong(retried.group(1)));
        // The Paytm flag is still false, so the retry fails too and Cancel closes that dialog.
        Device.waitForText(link, "Payment Failed");
        Device.click(Device.screen(link), "Cancel");
        // With FreeCharge set to pay, the next attempt succeeds.
        FreeChargePaymentSdk.setTestPaid(true);
        popup.findViewById(R.id.btn_pay_now).performClick();
        Device.settle();
        View options = Device.screen(link);
        Device.click(options, "FreeCharge");
        // A successful payment closes the pending popup and the options screen together.
        Device.waitFor("the popup to close", () -> !popup.isShown());
        assertFalse(options.isShown());
    }

    @Test
    public void e8_rateACompletedJobAnsweringTheQuestionsBelowFourStars() throws Exception {
        signedIn(home(1, "Mumbai"), VIKRAM);
        final Activity link = Device.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("timesaverz://feedback")));
        Device.waitForText(link, "Agent Assigned: Suresh Yadav");
        final View popup = Device.screen(link);
        // A tap at 0.58 of the bar's inner width is stored as 3 stars. Below four stars, the
        // questions appear.
        touch(popup.findViewById(R.id.ratings), 0.58f);
        assertTrue(popup.findViewById(R.id.question_layout).isShown());
        // A tap at 0.7 of the seek bar is stored as the answer "7".
        touch(((SnappingSeekBar) popup.findViewById(R.id.seekBar)).getmSeekBar(), 0.7f);
        popup.findViewById(R.id.submit).performClick();
        Device.settle();
        // Submitting before the yes/no questions are answered only shows this toast and stores
        // nothing.
        assertEquals("Please answer all the questions", ShadowToast.getTextOfLatestToast());
        popup.findViewById(R.id.question1_yes).performClick();
        popup.findViewById(R.id.question2_no).performClick();
        popup.findViewById(R.id.question3_yes).performClick();
        ((EditText) popup.findViewById(R.id.additional_comments)).setText("Came late");
        Device.snapshot(popup, "e8-rate");
        popup.findViewById(R.id.submit).performClick();
        // Polled until the backend has feedback for 1204, since submit sends it over the network.
        Device.waitFor("the rating", () -> Device.backend().getJobFeedback(1204) != null);
        JsonObject stored = JsonParser.parseString(Device.backend().getJobFeedback(1204)).getAsJsonObject();
        assertEquals(3, stored.get("jobRating").getAsInt());
        assertEquals("Came late", stored.get("additionalComments").getAsString());
        // feedbackQuestions is stored as a JSON string, so it is parsed a second time.
        JsonArray answers = JsonParser.parseString(stored.get("feedbackQuestions").getAsString()).getAsJsonArray();
        // Four answers: the three yes/no questions plus the seek bar, which comes last at index 3.
        assertEquals(4, answers.size());
        assertEquals("Yes", answers.get(0).getAsJsonObject().get("answer").getAsString());
        assertEquals("No", answers.get(1).getAsJsonObject().get("answer").getAsString());
        assertEquals("7", answers.get(3).getAsJsonObject().get("answer").getAsString());
        Device.waitFor("the popup to close", () -> !popup.isShown());
    }

    /** The home is recreated (a rotation) while the feedback popup is open: it still rates that job. */
    @Test
    public void e8_ratePopupOpenWhenTheHomeIsRecreated() throws Exception {
        signedIn(home(1, "Mumbai"), VIKRAM);
        Activity link = Device.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("timesaverz://feedback")));
        Device.waitForText(link, "Agent Assigned: Suresh Yadav");
        // The popup is built again by the new activity, so its text is awaited again.
        link = Device.recreate(link);
        Device.waitForText(link, "Agent Assigned: Suresh Yadav");
        View popup = Device.screen(link);
        // A tap at the right edge gives the top rating, which needs no questions, so submit goes
        // straight through.
        touch(popup.findViewById(R.id.ratings), 1f);
        popup.findViewById(R.id.submit).performClick();
        Device.waitFor("the rating", () -> Device.backend().getJobFeedback(1204) != null);
    }

    // ------------------------------------------------------------------ helpers

    /** Launches the app with the city stored as the intro stores it, and waits for the home tab. */
    private static Activity home(int cityID, String cityName) {
        // The city must be stored before launch so the app skips city selection and opens on the
        // home tab.
        Device.cityStored(cityID, cityName);
        return Device.home(null);
    }

    /** Signs in through the My Bookings tab's prompt and waits for the bookings. */
    private Activity signedIn(Activity home, String mobile) {
        // Tab 1 is My Bookings, where the sign-in prompt sits while logged out.
        tab(home, 1);
        Device.click(home.getWindow().getDecorView(), "Sign In");
        Device.logIn(home, mobile);
        // Returns only once the bookings have loaded, so callers can open a row at once.
        Device.waitForText(home.getWindow().getDecorView(), "Ongoing");
        return home;
    }

    /** Signs in (home in Mumbai) and opens the booking with that order id on that list. */
    private MyBookingInnerActivity booking(String mobile, String list, String orderID) {
        return open(signedIn(home(1, "Mumbai"), mobile), list, orderID);
    }

    /** Opens the booking of that list that shows the order id. */
    private static MyBookingInnerActivity open(Activity home, String list, String orderID) {
        View screen = home.getWindow().getDecorView();
        // The list is chosen by tapping its tab label.
        Device.click(screen, list);
        View row = Device.withText(screen, orderID);
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        AdapterView<?> rows = (AdapterView<?>) row.getParent();
        // The position is taken from the row itself, so the tap reaches the right item even after
        // scrolling.
        int position = rows.getPositionForView(row);
        rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
        // The row tap starts the booking's details, which follow returns.
        return Device.follow();
    }

    /** Taps a tab of the home screen: 0 home, 1 my bookings. */
    private static void tab(Activity home, int position) {
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(position).performClick();
        // The tab views sit inside the tab strip's first child, so position indexes that strip.
        // Settling lets the chosen tab load.
        Device.settle();
    }

    /** Leaves the My Bookings tab and comes back, which fetches the bookings again. */
    private static void refreshBookings(final Activity home) {
        tab(home, 0);
        tab(home, 1);
        // The loader stays shown while the bookings are fetched, so its hiding marks the end of
        // the refresh.
        Device.waitFor("the bookings", () -> !home.findViewById(R.id.loader_my_jobs).isShown());
    }

    private static MenuItem menuItem(Activity activity, int id) {
        // Items are found even when hidden, so callers can assert on isVisible.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** More -> Cancel, with the reason "Agent denied service". */
    private static void cancelForAgentDenied(Activity details) {
        // choose checks that Cancel is offered before the reasons dialog is searched.
        choose(details, R.id.item_cancel);
        View dialog = Device.screen(details);
        Device.click(dialog, "Agent denied service");
        Device.click(dialog, "OK");
    }

    /** Chooses an action the booking's menu offers. */
    private static void choose(Activity activity, int id) {
        MenuItem item = menuItem(activity, id);
        // Fails the test, naming the action's title, when the booking doesn't offer it.
        assertTrue(item.getTitle() + " is offered", item.isVisible());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        Device.settle();
    }

    /** A tap at that fraction of the view's width, as a finger gives it. */
    private static void touch(View view, float fraction) {
        // The padding is skipped so the fraction spans only the drawn area. For example, width 400
        // with 20 padding on each side and fraction 0.5 gives x = 20 + 0.5 × 360 = 200.
        float x = view.getPaddingLeft() + fraction * (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight());
        float y = view.getHeight() / 2f;
        // Down and up land at the same point 50 ms apart, read as one tap rather than a drag.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the app react to the tap before the caller asserts.
        Device.settle();
    }
}
