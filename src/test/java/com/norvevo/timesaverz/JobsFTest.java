/*
 * Robolectric tests that drive the help and support screens from end to end: the help screen's
 * chat and call rows inside and outside support hours, the new-ticket form with its category,
 * order and field checks, the ticket list, and each ticket's chat with text, gallery and camera
 * replies. Each test reaches its screen from the home drawer through the helpers at the end, and
 * ticket tests log in on the help screen on the way. Tests that depend on the hour first move the
 * default time zone with clockAt. tearDown then puts back the zone that setUp saved.
 */
package com.norvevo.timesaverz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvevo.timesaverz.activity.HelpActivity;
import com.norvevo.timesaverz.activity.NewTicketActivity;
import com.norvevo.timesaverz.activity.OrderSelectionForSupportTicketActivity;
import com.norvevo.timesaverz.activity.SupportImageActivity;
import com.norvevo.timesaverz.activity.SupportTicketActivity;
import com.norvevo.timesaverz.activity.SupportTicketChatActivity;
import com.norvevo.timesaverz.model.FetchOrderItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Jobs F1-F4 of JOBS.md: help screen, new ticket, ticket list, ticket chat with images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h780dp")
public class JobsFTest {
    @Rule
    public final TestRule backend = Device.backendRule();
    /**
     * The default time zone in force before the test, kept so that a zone set by clockAt does not
     * leak into later tests that run in the same JVM.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        // Runs after each test, even one that fails, so the zone change made by clockAt is always
        // undone.
        TimeZone.setDefault(zone);
    }

    @Test
    public void f1_helpChatCallAndTicketAfterLogin() throws Exception {
        // 9:00 falls inside the support hours, so the offline card stays hidden and the chat and
        // call rows start their screens.
        clockAt(9, 0);
        HelpActivity help = help();
        View screen = help.getWindow().getDecorView();
        assertEquals(View.GONE, help.findViewById(R.id.offline_container_card).getVisibility());
        // Raising a ticket needs a user, so the login made on the help screen leads straight on to
        // the ticket list without a second tap.
        Device.click(screen, "Raise a Support Ticket");
        Device.logIn(help, "9876543210");
        assertEquals(SupportTicketActivity.class.getName(), Device.nextStartedActivity().getComponent().getClassName());

        // The chat screen shows the details of the user who has just logged in, read from the view
        // tagged "visitor".
        Device.click(screen, "Chat");
        Activity chat = Device.follow();
        assertEquals("Name: Asha Rao\nEmail: asha.rao@example.com\nPhone: 9876543210",
                ((TextView) chat.getWindow().getDecorView().findViewWithTag("visitor")).getText().toString());

        // Without the CALL_PHONE grant the call row would not start the ACTION_CALL intent checked
        // below.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        Device.click(screen, "Call Us");
        Intent call = Device.nextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:5550100123"), call.getData());
    }

    @Test
    public void f1_outsideSupportHoursChatAndCallWait() throws Exception {
        // 20:00 lies outside the hours given in the toast, so the offline card is shown in place
        // of the live rows.
        clockAt(20, 0);
        HelpActivity help = help();
        View offline = help.findViewById(R.id.offline_container_card);
        assertEquals(View.VISIBLE, offline.getVisibility());
        // The clicks go to the rows inside the offline card, and each must only toast the hours
        // and start nothing, so nextStartedActivity stays null.
        for (String row : new String[] {"Chat", "Call Us"}) {
            Device.click(offline, row);
            assertEquals("We will be back between 9 A.M to 8 P.M", ShadowToast.getTextOfLatestToast());
            assertNull(Device.nextStartedActivity());
        }
    }

    @Test
    public void f2_raiseTicketAboutAChosenOrder() throws Exception {
        SupportTicketActivity tickets = tickets("9876543210");
        Device.click(tickets.getWindow().getDecorView(), "Raise New Ticket");
        Intent started = Device.nextStartedActivity();
        // The started intent is kept so that the form's result can later be handed to the ticket
        // list as the answer to it.
        final NewTicketActivity form = Device.open(started);
        final View screen = form.getWindow().getDecorView();
        final Spinner spinner = (Spinner) form.findViewById(R.id.ticket_category_spinner);
        // The spinner is filled asynchronously, so the test waits for all five entries. Position 0
        // counts as no category, as f2_newTicketChecks shows.
        Device.waitFor("the categories", () -> spinner.getCount() == 5);
        // Passing false skips the selection animation. This category makes the form load the
        // user's orders, which have loaded once view_more is shown.
        spinner.setSelection(1, false);
        Device.waitFor("the orders", () -> form.findViewById(R.id.view_more).isShown());

        Device.click(screen, "Choose another order");
        Intent choose = Device.nextStartedActivity();
        OrderSelectionForSupportTicketActivity orders = Device.open(choose);
        ListView list = (ListView) orders.findViewById(R.id.order_list);
        // Picks the row at position 1. Its job id, turned into a string by the + "" concatenation,
        // is the text the form must show.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        String chosen = ((FetchOrderItem) list.getItemAtPosition(1)).getJobID() + "";
        // The chooser's result code and data go back to the form as the result of the choose
        // intent, as the system would deliver them once the chooser finishes.
        Device.result(form, choose, shadowOf(orders).getResultCode(), shadowOf(orders).getResultIntent());
        assertEquals(chosen, ((TextView) form.findViewById(R.id.order_id)).getText().toString());

        ((EditText) form.findViewById(R.id.ticket_title_et)).setText("Booking cancelled by mistake");
        ((EditText) form.findViewById(R.id.ticket_description_et)).setText("Please restore it.");
        Device.click(screen, "Submit");
        // The form finishes after the ticket is sent. Its result code then goes back to the list
        // with no data.
        Device.waitFor("the ticket", form::isFinishing);
        Device.result(tickets, started, shadowOf(form).getResultCode(), null);
        assertEquals("Your ticket has been raised", ShadowToast.getTextOfLatestToast());
        // The list reloads and must show the new ticket's title.
        Device.waitForText(tickets.getWindow().getDecorView(), "Booking cancelled by mistake");
    }

    @Test
    public void f2_newTicketChecks() throws Exception {
        SupportTicketActivity tickets = tickets("9000000001");
        Device.click(tickets.getWindow().getDecorView(), "Raise New Ticket");
        final NewTicketActivity form = Device.follow();
        final View screen = form.getWindow().getDecorView();
        final Spinner spinner = (Spinner) form.findViewById(R.id.ticket_category_spinner);
        Device.waitFor("the categories", () -> spinner.getCount() == 5);
        TextInputLayout title = (TextInputLayout) form.findViewById(R.id.ticket_title_til);
        TextInputLayout comments = (TextInputLayout) form.findViewById(R.id.ticket_description_til);

        // Each Submit stops at the first check that fails, in a fixed order: category, then title,
        // then comments, then the order that the category needs.
        Device.click(screen, "Submit");
        assertEquals("Please select a category", ShadowToast.getTextOfLatestToast());
        spinner.setSelection(1, false);
        // Lets the selection's callbacks, and any loading they start, finish before the next
        // Submit.
        Device.settle();
        Device.click(screen, "Submit");
        assertEquals("Please enter a title", title.getError().toString());
        ((EditText) form.findViewById(R.id.ticket_title_et)).setText("Where is my refund?");
        Device.click(screen, "Submit");
        assertEquals("Please enter your comments", comments.getError().toString());
        ((EditText) form.findViewById(R.id.ticket_description_et)).setText("It has been a week.");
        Device.click(screen, "Submit");
        assertEquals("This category needs an order associated with it", ShadowToast.getTextOfLatestToast());
        // Every check failed, so the form must still be open.
        assertFalse(form.isFinishing());
    }

    @Test
    public void f3_ticketListOpensItsChat() throws Exception {
        SupportTicketActivity tickets = tickets("9876543210");
        ListView list = (ListView) tickets.findViewById(R.id.support_ticket_list);
        // The first three texts of the first row are the title, the status and the category line.
        assertEquals(Arrays.asList("Balcony left unswept", "Closed", "Category: Issue with a booking"),
                Device.texts(list.getChildAt(0)).subList(0, 3));
        // Tapping a row opens the chat of that ticket.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        final SupportTicketChatActivity chat = Device.follow();
        // The first message is the ticket's own question, loaded from the backend.
        Device.waitForText(chat.getWindow().getDecorView(), "The balcony was not cleaned during my deep cleaning.");
        Toolbar toolbar = (Toolbar) chat.findViewById(R.id.toolbar);
        assertEquals("Balcony left unswept", toolbar.getTitle().toString());
        assertEquals("CC Executive : Pooja Nair", toolbar.getSubtitle().toString());
        assertTrue(Device.texts(chat.getWindow().getDecorView()).contains(
                "Sorry about that. Your Timesaver will come back tomorrow to clean the balcony at no cost."));
    }

    @Test
    public void f4_chatReplyAndImages() throws Exception {
        SupportTicketActivity tickets = tickets("9876543210");
        ListView list = (ListView) tickets.findViewById(R.id.support_ticket_list);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        final SupportTicketChatActivity chat = Device.follow();
        final View screen = chat.getWindow().getDecorView();
        final ListView messages = (ListView) chat.findViewById(R.id.chat_list);
        // Two loaded messages: the question and the support reply that f3 checks.
        Device.waitFor("the chat", () -> messages.getCount() == 2);

        ((EditText) chat.findViewById(R.id.message_et)).setText("The balcony is clean now, thanks.");
        // Advances the clock one second after typing. Only then is the separate enabled reply
        // button expected to show.
        Device.pass(1000);
        View send = chat.findViewById(R.id.reply_button_enabled);
        assertTrue(send.isShown());
        send.performClick();
        Device.waitForText(screen, "The balcony is clean now, thanks.");

        // Reading storage is granted so that the Gallery choice starts its pick intent.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The camera menu item opens a chooser with Gallery and Camera rows.
        shadowOf(chat).clickMenuItem(R.id.camera);
        Device.click(screen, "Gallery");
        Intent pick = Device.nextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with a file Uri of the red PNG made by image(). The text reply and this
        // image bring the chat to four messages.
        Device.result(chat, pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(Color.RED))));
        Device.waitFor("the gallery image", () -> messages.getCount() == 4);

        shadowOf(chat).clickMenuItem(R.id.camera);
        Device.click(screen, "Camera");
        Intent capture = Device.nextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera's answer carries its photo as a Bitmap in the "data" extra, as
        // ACTION_IMAGE_CAPTURE does when no output Uri is given. One more message makes five.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Device.result(chat, capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        Device.waitFor("the camera image", () -> messages.getCount() == 5);

        // The newest row is the camera image, and tapping its picture opens it full screen.
        messages.getChildAt(messages.getChildCount() - 1).findViewById(R.id.image_support).performClick();
        final SupportImageActivity full = Device.follow();
        // Picasso hands on its results in batches 200 ms apart.
        Device.waitFor("the full screen image", () -> full.findViewById(R.id.support_image).isShown());
    }

    /** Sets the default time zone so that the clock the code reads (Calendar) shows that time now. */
    private static void clockAt(int hour, int minute) {
        // The number of milliseconds in a day, 86,400,000.
        long day = 24 * 3600000L;
        // The wanted local time of day minus the current UTC time of day. For example, 9:00 wanted
        // (32,400,000) at 20:00 UTC (72,000,000) gives -39,600,000, a zone eleven hours behind
        // UTC.
        long offset = (hour * 60L + minute) * 60000L - System.currentTimeMillis() % day;
        // These two lines bring the offset into (-12 h, +12 h], which also keeps it inside int.
        // For example, 9:00 wanted at 22:00 UTC gives -46,800,000, and the next line turns that
        // into +39,600,000.
        if (offset > day / 2) offset -= day;
        if (offset <= -day / 2) offset += day;
        // The zone has no daylight saving, so the offset holds all day. The shown time still moves
        // on from the wanted one while the test runs.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "F"));
    }

    /** A PNG of one colour in the device's storage, as a gallery app would hand it on. */
    private static File image(int color) throws IOException {
        // An 8 × 8 bitmap is enough for a picture of one colour.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The same name is used on every call, so a later call overwrites the earlier file.
        File file = new File(Device.app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The support ticket list, reached from the help screen by a guest who logs in there. */
    private SupportTicketActivity tickets(String mobile) {
        HelpActivity help = help();
        Device.click(help.getWindow().getDecorView(), "Raise a Support Ticket");
        Device.logIn(help, mobile);
        final SupportTicketActivity tickets = Device.follow();
        // The list is ready once after_loading_layout shows, and callers read its rows right
        // after.
        Device.waitFor("the tickets", () -> tickets.findViewById(R.id.after_loading_layout).isShown());
        return tickets;
    }

    /** The help screen, opened from the home drawer's "Help And Support" entry. */
    private HelpActivity help() {
        // Device.home(null) starts the home without any intent for it to handle.
        Device.drawer(Device.home(null), "Help And Support");
        return Device.follow();
    }
}
