/*
 * Robolectric tests of how the app is reached from outside and from the backend. They cover the
 * notifications tab, links opened as VIEW intents at each depth of the service catalogue, push
 * messages turned into notifications whose intents reopen the right job, ticket or promotion,
 * reminder alarms, and pages shown in the web view. Most tests launch the home through link, tap
 * or Device.home, then wait in handled for its loading dialog to close. Only after that do they
 * read the next started intent, usually with assertOpens. setUp binds the schedule service in the
 * same process, and the reminder test relies on this.
 */
package com.norvevo.timesaverz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.dao.ModelDAO;
import com.norvevo.timesaverz.model.CartItem;
import com.norvevo.timesaverz.model.CustomisationData;
import com.norvevo.timesaverz.model.OrderData;
import com.norvevo.timesaverz.services.ScheduleService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/** Jobs G1-G5 of JOBS.md: notifications, deep links, push messages, reminders, web pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h780dp")
public class JobsGTest {
    /**
     * The base of the web links used below. The path after it chooses the screen.
     */
    private static final String SITE = "https://www.quickhelp.example/";
    @Rule
    public final TestRule backend = Device.backendRule();

    @Before
    public void setUp() throws Exception {
        // The device's part: ScheduleService, bound by ScheduleClient, is created by the system.
        ScheduleService service = Robolectric.buildService(ScheduleService.class).create().get();
        // onBind(null) hands over the service's binder, since no intent is needed here.
        // Robolectric returns that binder to a bindService call with an equal intent.
        shadowOf(Device.app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(Device.app(), ScheduleService.class),
                new ComponentName(Device.app(), ScheduleService.class), service.onBind(null));
    }

    /** G1: the Notifications tab lists the city's promotions; a call-to-action opens its link. */
    @Test
    public void g1_notificationsTabOpensItsLink() throws Exception {
        Activity home = Device.home(null);
        // Child 0 of the tabs view holds the tab views, and index 2 is the Notifications tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        final ListView list = (ListView) home.findViewById(R.id.notification_list);
        // The list fills after a backend call, so the test waits for both an adapter and a first
        // child.
        Device.waitFor("notifications", () -> list.getAdapter() != null && list.getChildCount() > 0);
        // The texts of all rows, in any order: two titles and one call-to-action label.
        assertTrue(Device.texts(list).containsAll(Arrays.asList("Monsoon cleaning offer", "Refer and earn", "Refer")));
        Device.click(list, "Book Now");
        // The call-to-action's link resolves to a service category, just as the g2 links do.
        assertOpens(Device.started(), "ServiceBookingActivity", "categoryID", 101);
    }

    /** G1: a city with no notifications shows the card's text. */
    @Test
    public void g1_anEmptyListShowsTheCard() throws Exception {
        // City 11 is stored before the home starts, so the home asks for that city's
        // notifications, and it has none.
        Device.cityStored(11, "Chennai");
        Activity home = Device.home(null);
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2).performClick();
        Device.waitForText(home.findViewById(R.id.no_notifications_and_internet_layout), "No notifications yet");
    }

    /** G2: service links at each depth and template open their screens; another city's link switches city. */
    @Test
    public void g2_serviceLinksOpenAtEachDepthAndSwitchCity() throws Exception {
        // Each row holds the link path after SITE, the expected activity, the int extra naming the
        // level reached, and its id. Depth alone does not fix the level: the sofa and kitchen rows
        // differ in depth yet both end at a variable id, and a quick-book prefix can come before
        // the city.
        Object[][] cases = {
                {"mumbai/cleaning", "CategorySelectionActivityNew", "supercategoryID", 1},
                {"mumbai/cleaning/home", "ServiceBookingActivity", "categoryID", 101},
                {"mumbai/cleaning/home/deep-cleaning", "ServiceBookingActivity", "subCategoryID", 1011},
                {"mumbai/cleaning/home/basic-cleaning/2-bhk", "ServiceBookingActivity", "variableID", 10122},
                {"mumbai/cleaning/sofa/leather-sofa-seat", "ServiceBookingActivity", "variableID", 10221},
                {"mumbai/cleaning/kitchen/cabinets/degreasing", "ServiceBookingActivity", "variableID", 10322},
                {"quick-book/mumbai/repairs/electrical/tube-light", "ServiceBookingActivity", "variableID", 20131},
        };
        for (Object[] c : cases) {
            // Each case relaunches the home with its own intent and waits for it before the
            // started intent is read.
            link(SITE + c[0]);
            assertOpens(Device.started(), (String) c[1], (String) c[2], (Integer) c[3]);
        }
        // A link of another city switches to it and reopens the home with the link.
        link(SITE + "pune/salon/mens");
        // The switch is written to preferences before the home is reopened.
        assertEquals("Pune", Device.prefs().getString("cityName", ""));
        Intent again = Device.started();
        assertEquals(2, Device.prefs().getInt("cityID", 0));
        // The relaunch intent still carries the link, so the reopened home handles it in the new
        // city's catalogue, where it is category 302.
        handled(Device.home(again));
        assertOpens(Device.started(), "ServiceBookingActivity", "categoryID", 302);
    }

    @Test
    public void g2_aLinkIsNotOpenedAgainWhenTheHomeIsRecreated() throws Exception {
        Activity home = handled(Device.home(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "mumbai/cleaning/home"))));
        assertOpens(Device.started(), "ServiceBookingActivity", "categoryID", 101);
        // The recreated home must not act on the same intent again, so nothing more is started.
        home = Device.recreate(home);
        Device.waitForHome(home);
        handled(home);
        assertNull(Device.nextStartedActivity());
    }

    /** G2: booking lead, cart, home, referral, voice search, call-us, web pages, market, account links. */
    @Test
    public void g2_otherLinksOpenTheirScreens() throws Exception {
        // booking/{leadID}: the cart a logged-in user left on the server comes back, customisations too.
        link("timesaverz://booking/" + lead());
        assertOpens(Device.started(), "CartViewActivityNew", null, 0);
        // Counts rows in the local database: one cart item and its two customisations, just as
        // lead() built them.
        ModelDAO dao = new ModelDAO(TimeSaverzApplication.getDatabase());
        assertEquals(1, dao.getCountOfModels(CartItem.class));
        assertEquals(2, dao.getCountOfModels(CustomisationData.class));
        link("timesaverz://cart");
        assertOpens(Device.started(), "CartViewActivityNew", null, 0);
        link("timesaverz://home");
        assertOpens(Device.started(), "BookingActivity", null, 0);
        // The referral link opens the home and stores the utm_campaign query value decoded, with
        // %20 read as a space.
        link(SITE + "referral/ASHA1001?utm_source=friend&utm_campaign=refer%20a%20friend");
        assertOpens(Device.started(), "BookingActivity", null, 0);
        assertEquals("refer a friend", Device.prefs().getString("utm_campaign", ""));
        // A voice search action. The app drops the leading "Search for " and passes "sofa" on as
        // search_query.
        Intent search = new Intent("com.google.android.gms.actions.SEARCH_ACTION").putExtra(SearchManager.QUERY, "Search for sofa");
        handled(Device.home(search));
        assertEquals("sofa", assertOpens(Device.started(), "SearchActivity", null, 0).getStringExtra("search_query"));
        // Without this grant, call-us would not start ACTION_CALL.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        link("timesaverz://call-us");
        Intent call = Device.started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100123", call.getDataString());
        link(SITE + "verifyagent/501");
        // The intent carries the full link as its url extra.
        assertEquals(SITE + "verifyagent/501", assertOpens(Device.started(), "WebViewActivity", null, 0).getStringExtra("url"));
        link(SITE + "2016-review");
        assertEquals("Year In Review", assertOpens(Device.started(), "WebViewActivity", null, 0).getStringExtra("title"));
        // This link shows a screen whose button then starts a VIEW of the same link.
        Activity home = link(SITE + "experience-cards");
        Device.click(Device.screen(home), "Go to the Site");
        assertEquals(SITE + "experience-cards", Device.started().getDataString());
        // A store-details web link is rewritten to the market scheme with the same id.
        link("https://play.google.com/store/apps/details?id=com.norvevo.timesaverz");
        assertEquals("market://details?id=com.norvevo.timesaverz", Device.started().getDataString());
        // Links to the account wait for the login, then open.
        home = link("timesaverz://profile");
        Device.logIn(home, "9123456780");
        assertOpens(Device.started(), "UserProfileActivity", null, 0);
        // The user stays logged in, so the later account links open at once.
        link("timesaverz://refer-a-friend");
        assertTrue(assertOpens(Device.started(), "UserProfileActivity", null, 0).getBooleanExtra("referAndEarnClicked", false));
        link("timesaverz://minutes");
        assertOpens(Device.started(), "MinutesActivity", null, 0);
        home = link("timesaverz://dashboard");
        // The dashboard link selects page 1 of the home's pager instead of starting a screen.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.tabs_viewpager)).getCurrentItem());
        final Activity feedback = link("timesaverz://feedback");
        // The feedback link shows a rating popup on the home for a job of the logged-in user.
        Device.waitFor("the rating popup", () -> Device.texts(Device.screen(feedback)).contains("Agent Assigned: Suresh Yadav"));
    }

    /** G2 checks: an unknown service, an empty cart, an expired booking link and another city's lead say why. */
    @Test
    public void g2Checks_unknownServiceEmptyCartExpiredLead() throws Exception {
        // An unknown service in the current city shows a coming-soon text on the home.
        Activity home = link(SITE + "mumbai/gardening");
        assertTrue(Device.texts(Device.screen(home)).contains("This service is coming to your city soon!"));
        // An empty cart gives a toast and opens nothing.
        link("timesaverz://cart");
        assertEquals("Go on add services to your cart!", ShadowToast.getTextOfLatestToast());
        // An id with no lead on the server gets the same toast as a lead from another city.
        link("timesaverz://booking/999");
        assertEquals("Please change your city and try again!", ShadowToast.getTextOfLatestToast());
        // A lead made in Mumbai, opened in Pune.
        String lead = lead();
        // lead() saves its order under city 1, so storing city 2 makes that lead belong to another
        // city.
        Device.cityStored(2, "Pune");
        // Clears the identical toast left by the 999 link, so the assert below can only pass on a
        // new toast.
        ShadowToast.reset();
        link("timesaverz://booking/" + lead);
        assertEquals("Please change your city and try again!", ShadowToast.getTextOfLatestToast());
    }

    /** G3: each push (agent assigned, feedback, promotion, blog, support reply) opens what it names. */
    @Test
    public void g3_pushesOpenWhatTheyName() throws Exception {
        Activity home = Device.home(null);
        // Tapping the drawer's user name first asks for a login and afterwards starts the profile.
        home.findViewById(R.id.drawer_user_name).performClick();
        Device.logIn(home, "9876543210");
        Device.started(); // the profile that the name in the drawer opens
        // Device.push takes alternating keys and values. moduleName chooses the kind of
        // notification, and jobID gives its id.
        Device.push("moduleName", "agentAssigned", "title", "Agent assigned", "message", "Ravi is on the way", "jobID", "1203");
        // tap opens the home from the notification, and the agent-assigned one selects page 1 of
        // the pager.
        Activity opened = tap(1203);
        assertEquals(1, ((ViewPager) opened.findViewById(R.id.tabs_viewpager)).getCurrentItem());
        Device.push("moduleName", "showFeedbackScreen", "title", "Rate your job", "message", "How was it?", "jobID", "1201",
                "subcategoryName", "2 BHK Deep Cleaning", "jobDate", "12 Jan", "workerName", "Ravi Kumar");
        // The feedback screen shows the pushed service name and the pushed date after "Completed
        // on".
        opened = tap(1201);
        assertTrue(Device.texts(Device.screen(opened)).containsAll(Arrays.asList("2 BHK Deep Cleaning", "Completed on 12 Jan")));
        Device.push("moduleName", "promotionalMessage", "title", "Offer", "message", "Save today", "promotionTitle", "Monsoon offer",
                "promotionText", "15% off deep cleaning", "serviceURL", SITE + "mumbai/cleaning/home", "ctaTitle", "Grab it",
                "imageURL", "http://localhost:8765/files/notification_images/n1.png");
        // Promotions are shown under id 999 instead of a job id.
        opened = tap(999);
        assertTrue(Device.texts(Device.screen(opened)).containsAll(Arrays.asList("Monsoon offer", "15% off deep cleaning", "Grab it")));
        // The promotion's call-to-action follows its serviceURL just like a link.
        Device.click(Device.screen(opened), "Grab it");
        assertOpens(Device.started(), "ServiceBookingActivity", "categoryID", 101);
        // This second promotion also posts under id 999 and replaces the first. A blog URL outside
        // the catalogue is started as plain VIEW data.
        Device.push("moduleName", "promotionalMessage", "title", "Read", "message", "Tips", "serviceURL", SITE + "blog/monsoon-tips");
        notification(999).contentIntent.send();
        assertEquals(SITE + "blog/monsoon-tips", Device.started().getDataString());
        Device.push("moduleName", "supportTickets", "title", "New reply", "message", "We fixed it", "ticketID", "7",
                "ticketName", "Late agent", "ticketQuestion", "Agent was late", "entryID", "3001");
        // The ticket notification is shown under its entryID. Its intent goes to the home, which
        // then opens the ticket's chat.
        notification(3001).contentIntent.send();
        opened = Device.home(Device.started());
        handled(opened);
        assertEquals("Late agent", assertOpens(Device.started(), "SupportTicketChatActivity", null, 0).getStringExtra("ticketName"));
    }

    /** G3: with several notifications showing, each opens its own job or ticket. */
    @Test
    public void g3_eachNotificationOpensItsOwnJobOrTicket() throws Exception {
        Activity home = Device.home(null);
        home.findViewById(R.id.drawer_user_name).performClick();
        Device.logIn(home, "9876543210");
        Device.started(); // the profile that the name in the drawer opens
        // Four pushes of three kinds, each under its own id, are all showing at once.
        Device.push("moduleName", "showFeedbackScreen", "title", "Rate your job", "message", "How was it?", "jobID", "1201",
                "subcategoryName", "2 BHK Deep Cleaning", "jobDate", "12 Jan", "workerName", "Ravi Kumar");
        Device.push("moduleName", "showFeedbackScreen", "title", "Rate your job", "message", "How was it?", "jobID", "1203",
                "subcategoryName", "Ladies Salon", "jobDate", "14 Jan", "workerName", "Meena Das");
        Device.push("moduleName", "agentAssigned", "title", "Agent assigned", "message", "Ravi is on the way", "jobID", "1202");
        Device.push("moduleName", "supportTickets", "title", "New reply", "message", "We fixed it", "ticketID", "7",
                "ticketName", "Late agent", "ticketQuestion", "Agent was late", "entryID", "3001");
        // These are tapped out of order, so each notification must carry its own extras and not
        // those of the last push.
        assertTrue(Device.texts(Device.screen(tap(1203))).containsAll(Arrays.asList("Ladies Salon", "Completed on 14 Jan")));
        assertTrue(Device.texts(Device.screen(tap(1201))).containsAll(Arrays.asList("2 BHK Deep Cleaning", "Completed on 12 Jan")));
        // The agent-assigned intent goes straight to BookingActivity, carrying the id and where it
        // came from.
        notification(1202).contentIntent.send();
        assertEquals("MyJobsLogin", assertOpens(Device.started(), "BookingActivity", "NotificationId", 1202).getStringExtra("fromActivity"));
        notification(3001).contentIntent.send();
        // The ticket intent keeps entryID as a string extra.
        assertEquals("3001", Device.started().getStringExtra("entryID"));
    }

    /** G4: "remind me" schedules an alarm whose notification reopens the promotion. */
    @Test
    public void g4_remindMeReopensThePromotion() throws Exception {
        // This test has no login, since the promotion needs none.
        Device.home(null);
        Device.push("moduleName", "promotionalMessage", "title", "Offer", "message", "Save today", "promotionTitle", "Monsoon offer",
                "promotionText", "15% off deep cleaning", "serviceURL", SITE + "mumbai/cleaning/home", "ctaTitle", "Grab it",
                "showRemindMe", "true");
        // showRemindMe adds the "Remind me later" action to the promotion screen.
        Activity opened = tap(999);
        Device.click(Device.screen(opened), "Remind me later");
        // Choosing 3 hours schedules the alarm and shows a confirmation on the screen.
        Device.click(Device.screen(opened), "In 3 hours");
        assertTrue(Device.texts(Device.screen(opened)).contains("You'll be reminded about this in 3 Hours."));
        // Both dialogs are gone, and neither stays bound to the schedule service.
        assertTrue(shadowOf(Device.app()).getBoundServiceConnections().isEmpty());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Device.app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm must be at least 3 hours ahead, less one minute allowed for the time spent
        // since the tap.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 3 * 3600 * 1000L - 60000);
        // Firing the alarm runs its receiver, and settle lets the reminder notification be posted.
        alarms.fireAlarm(alarm);
        Device.settle();
        // The reminder reuses id 999, and tapping it reopens the same promotion.
        Notification reminder = notification(999);
        assertEquals("Reminder for Booking", reminder.extras.getString(Notification.EXTRA_TITLE));
        opened = tap(999);
        assertTrue(Device.texts(Device.screen(opened)).containsAll(Arrays.asList("Monsoon offer", "Grab it")));
    }

    /** G5: about page, gift cards, business and a payment link load the backend's pages in WebViewActivity. */
    @Test
    public void g5_webPagesLoadFromTheBackend() throws Exception {
        Activity home = Device.home(null);
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        // Every image button in the toolbar is clicked, because one of them opens the drawer, as
        // asserted below.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // The drawer slides open while the screen draws its frames.
        Device.pass(1000);
        // One full-size draw at 411 × 780, matching @Config, after one second of clock time.
        // settle then runs whatever that frame posted.
        home.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(411, 780, Bitmap.Config.ARGB_8888)));
        Device.settle();
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        // About is tapped before its entries, and each later entry starts a WebViewActivity that
        // page checks.
        Device.drawer(home, "About");
        Device.drawer(home, "Terms of Use");
        assertTrue(page("Terms of Use").contains("Cancellations are free until the job is assigned."));
        Device.drawer(home, "Gift Cards");
        assertTrue(page("Gift Cards").contains("Gift cards of Rs 500, 1000 and 2000."));
        Device.drawer(home, "Timesaverz for Business");
        assertTrue(page("Timesaverz for Business").contains("Facility services for offices and societies."));
        // A payment link also opens the web view, showing the booking's summary from the backend.
        link(SITE + "payment/1203");
        assertTrue(page("Complete Your Payment").contains("<p>Ladies Salon (booking #1203)</p><p>Amount due: Rs 399</p>"));
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Opens the WebViewActivity the app started, checks its title and plays the web engine:
     * fetches the page it loads and reports it loaded. Returns the page.
     */
    private static String page(String title) throws Exception {
        Activity web = Device.open(Device.started());
        assertEquals(title, ((Toolbar) web.findViewById(R.id.toolbar)).getTitle());
        WebView view = (WebView) web.findViewById(R.id.webView);
        // The shadow WebView only records the URL and fetches nothing, so the page is read here
        // over the network.
        String url = shadowOf(view).getLastLoadedUrl();
        String html;
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token. An empty page would throw NoSuchElementException.
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // Called by hand because no page loads in the shadow. The loader must be hidden after this
        // call.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        assertEquals(View.GONE, web.findViewById(R.id.jobs_loader).getVisibility());
        return html;
    }

    /**
     * The lead the server keeps of a logged-in user's cart (CartViewActivityNew sends it with
     * generateLead): an appliance visit with two appliances as customisations. Returns its id.
     */
    private String lead() throws Exception {
        // One appliance cart item in city 1 for user 1002. Its total of 798 is the two
        // customisations at 399 each.
        CartItem item = new CartItem();
        item.setCategoryID(204);
        item.setCategoryName("Appliance");
        item.setSupercategoryID(2);
        item.setSupercategoryName("Repairs");
        item.setSubCategoryID(2041);
        item.setVariableID(20411);
        item.setTotalCost(798);
        List<CustomisationData> customisations = new ArrayList<>();
        for (String name : new String[]{"Washing Machine", "Refrigerator"}) {
            CustomisationData c = new CustomisationData();
            c.setCustomisationName(name);
            c.setCustomisationType("service");
            c.setCustomisationQuantity(1);
            c.setCustomisationPrice(399);
            customisations.add(c);
        }
        item.setCustomisationData(customisations);
        OrderData order = new OrderData();
        order.setUserID("1002");
        order.setCityID(1);
        order.setCartItems(Arrays.asList(item));
        // execute() runs generateLead synchronously, and the assert fails if the server's status
        // is false.
        assertTrue(TimeSaverzApplication.getV5ApiEndpointInterface().generateLead(
                TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), new Gson().toJson(order))
                .execute().body().getStatus());
        return "1"; // a fresh backend's first lead
    }

    /** The notification the app shows under the id. */
    private static Notification notification(int id) {
        // The shadow returns the notification posted under the id, or null. A null fails with the
        // id in the message.
        Notification n = shadowOf((NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertNotNull("notification " + id, n);
        return n;
    }

    /** Taps the notification: the home it opens, once that has handled it. */
    private static Activity tap(int id) throws Exception {
        // Sends the PendingIntent, takes the home intent it started, then launches the home with
        // it and waits.
        notification(id).contentIntent.send();
        return handled(Device.home(Device.started()));
    }

    /** Launches the app with the link as a VIEW intent, as a browser or another app would. */
    private static Activity link(String url) {
        return handled(Device.home(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
    }

    /** Waits until the home has handled its intent (the app's "Please Wait..." dialog is gone). */
    private static Activity handled(Activity home) {
        // Returns the same home so that calls can be chained.
        Device.waitWhileLoading("the link");
        return home;
    }

    /** Asserts the intent opens the activity (and carries the int extra when a name is given). */
    private static Intent assertOpens(Intent intent, String activity, String extra, int value) {
        // Only the class name is compared, under the app's activity package.
        assertEquals("com.norvevo.timesaverz.activity." + activity, intent.getComponent().getClassName());
        // getIntExtra defaults to 0, so an expected 0 also matches an absent extra. A null name
        // skips the extra check entirely.
        if (extra != null) assertEquals(value, intent.getIntExtra(extra, 0));
        return intent;
    }

}
