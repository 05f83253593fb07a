/*
 * Shows the confirmation screen after a booking. It reads an optional message, the job IDs and the
 * booked cart items from the launching intent, fills the message and order ID views, and sets up
 * four actions: refer a friend, add to calendar, rate the app and share the app. Each action first
 * sends a CleverTap event tagged with the stored user ID. Rating goes through updatedIsAPPRated,
 * which sets a server flag before openGooglePlayStore runs; the local isAndroidAppRated preference
 * decides whether that server call is still needed. Leaving by back or by the toolbar arrow routes
 * to BookingActivity.
 */
package com.norvevo.timesaverz.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.model.CartItem;
import com.norvevo.timesaverz.model.StatusResponse;
import com.norvevo.timesaverz.util.RippleView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ThankYouActivity extends AppCompatActivity {

    private static final String TAG = ThankYouActivity.class.getSimpleName();

    /**
     * Prefix for the order ID text; with jobIDs "101" the view reads "Order ID : 101".
     */
    private static final String ORDER_ID_LABEL = "Order ID : ";
    /**
     * Preferences file named by R.string.shared_preferences; it is opened in onCreate, so it is
     * null until then, and it is read later by updatedIsAPPRated and onBackPressed.
     */
    SharedPreferences sharedPreferences;
    /**
     * Single editor shared by the rating callback and onBackPressed; any apply() on it commits
     * every pending put made through it, not only the last one.
     */
    SharedPreferences.Editor editor;

    /**
     * Function called when the activity is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Setting the layout to the page
        setContentView(R.layout.activity_thank_you);

        sharedPreferences = getSharedPreferences(getResources().getString(R.string.shared_preferences),
                Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        //setting the ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.thank_you_text));
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (toolbar != null) {
            // The up arrow reuses onBackPressed, so it also leads to BookingActivity instead of
            // simply finishing this screen.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        //Getting the tracker for google analytics
        Tracker t = ((TimeSaverzApplication) getApplication()).getTracker(
                TimeSaverzApplication.TrackerName.APP_TRACKER);
        // The same screen name is reported to both Google Analytics and Firebase.
        t.setScreenName("ThankYou Page");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "ThankYou Page", null);

        //retrieving the user info
        final SharedPreferences sharedPreferences = getSharedPreferences(getResources()
                        .getString(R.string.shared_preferences), Context.MODE_PRIVATE);

        //Sending the clevertap event
        TimeSaverzApplication.sendCleverTapEvent("Visited Thank You Page");

        //Sending the screen visited event
        Map<String, Object> screenVisitMap = new HashMap<>();
        screenVisitMap.put("Screen Name", "Thank You Page");
        // User ID falls back to "0" when no userID is stored; every event map below uses the same
        // default.
        screenVisitMap.put("User ID", sharedPreferences.getString("userID", "0"));
        TimeSaverzApplication.sendCleverTapEvent("Visited Screen", screenVisitMap);

        //getting the passed values
        final String displayMessage = getIntent().getStringExtra("displayMessage");
        String jobIDs = getIntent().getStringExtra("jobIDs");
        // May be null if the launcher supplied no cart items; the calendar action is only wired
        // when the list holds at least one item.
        final ArrayList<CartItem> cartItems = getIntent().getParcelableArrayListExtra("cartItems");

        //Getting the layout elements
        RelativeLayout messageDisplayLayout = (RelativeLayout) findViewById(R.id.display_message_layout);
        TextView displayMessageTextView = (TextView) findViewById(R.id.display_message);
        TextView orderIDTextView = (TextView) findViewById(R.id.order_id_value);
        RippleView referAndEarn = (RippleView) findViewById(R.id.ripple_refer_and_earn);
        RippleView addToCalendar = (RippleView) findViewById(R.id.ripple_add_to_calendar);
        RippleView rateTheApp = (RippleView) findViewById(R.id.ripple_rate_the_app);
        RippleView shareTheApp = (RippleView) findViewById(R.id.ripple_share_the_app);

        /**
         * Condition to check if the display message is not null or empty, if it is not then
         * display the display message to the user, inside the display message layout
         */
        if (displayMessage != null && !displayMessage.isEmpty()
                && displayMessageTextView != null && messageDisplayLayout != null) {
            // Reached only when the message is non-null and non-empty and both views exist;
            // otherwise the else branch hides the whole layout rather than showing an empty box.
            displayMessageTextView.setText(displayMessage);
            messageDisplayLayout.setVisibility(View.VISIBLE);
        } else {
            if (messageDisplayLayout != null) {
                messageDisplayLayout.setVisibility(View.GONE);
            }
        }

        if (jobIDs != null && orderIDTextView != null) {
            // Set only when jobIDs was passed; otherwise the layout's default text stays.
            orderIDTextView.setText(ORDER_ID_LABEL + jobIDs);
        }

        /**
         * onClick listener to navigate the user to the refer and earn page when he
         * clicks on the refer and earn button
         */
        if (referAndEarn != null) {
            // Runs after the ripple animation completes; it opens UserProfileActivity with
            // referAndEarnClicked so that screen switches straight to its Referrals tab.
            referAndEarn.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {

                    //Sending the clevertap event
                    Map<String, Object> thankYouAdditionalActionsMap = new HashMap<>();
                    thankYouAdditionalActionsMap.put("Selected Action", "Refer A Friend");
                    thankYouAdditionalActionsMap.put("User ID", sharedPreferences.getString("userID", "0"));
                    TimeSaverzApplication.sendCleverTapEvent("Thank You Page Additional Action",
                            thankYouAdditionalActionsMap);

                    Intent referAndEarnIntent = new Intent(ThankYouActivity.this,
                            UserProfileActivity.class);
                    referAndEarnIntent.putExtra("referAndEarnClicked", true);
                    startActivity(referAndEarnIntent);
                }
            });
        }

        /**
         * onClick listener to execute the addToCalendar() method to add the service
         * booked by the user to the calendar of the user
         */
        if (addToCalendar != null) {
            // With a null or empty cart no listener is attached, so tapping this button does
            // nothing.
            if (cartItems != null && !cartItems.isEmpty()){
                addToCalendar.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {

                        //Sending the clevertap event
                        Map<String, Object> thankYouAdditionalActionsMap = new HashMap<>();
                        thankYouAdditionalActionsMap.put("Selected Action", "Add To Calender");
                        thankYouAdditionalActionsMap.put("User ID", sharedPreferences.getString("userID", "0"));
                        TimeSaverzApplication.sendCleverTapEvent("Thank You Page Additional Action",
                                thankYouAdditionalActionsMap);

                        //Adding the booked services to the user's calendar
                        try {
                            // A ParseException from any item ends the loop, so items after the
                            // failing one get no calendar entry; the error is only logged.
                            addToCalendar(cartItems);
                        } catch (ParseException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });
            }
        }

        /**
         * onClick listener to navigate the user to the google play store to rate the app when the user
         * clicks on the review us button
         */
        if (rateTheApp != null) {
            rateTheApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //Sending the clevertap event
                    Map<String, Object> thankYouAdditionalActionsMap = new HashMap<>();
                    thankYouAdditionalActionsMap.put("Selected Action", "Rate The App");
                    thankYouAdditionalActionsMap.put("User ID", sharedPreferences.getString("userID", "0"));
                    TimeSaverzApplication.sendCleverTapEvent("Thank You Page Additional Action",
                            thankYouAdditionalActionsMap);

                    //Opening the google play store when the user clicks on the rate us button
                    if (!sharedPreferences.getBoolean("isAndroidAppRated", false)) {
                        // Until isAndroidAppRated is stored, each tap first asks the server to
                        // record the rating; once it is stored, the store opens directly without a
                        // network call.
                        updatedIsAPPRated();
                    } else {
                        openGooglePlayStore();
                    }
                }
            });
        }

        if (shareTheApp != null) {
            shareTheApp.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {

                    //Sending the clevertap event
                    Map<String, Object> thankYouAdditionalActionsMap = new HashMap<>();
                    thankYouAdditionalActionsMap.put("Selected Action", "Share The App");
                    thankYouAdditionalActionsMap.put("User ID", sharedPreferences.getString("userID", "0"));
                    TimeSaverzApplication.sendCleverTapEvent("Thank You Page Additional Action",
                            thankYouAdditionalActionsMap);

                    //Sharing the app link as plain text
                    Intent sendIntent = new Intent();
                    // ACTION_SEND with text/plain lets the system offer any app that accepts
                    // shared text; the message carries the download link.
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                            "\nI just booked a service with Timesaverz. You too can #savetheday " +
                                    "with Timesaverz. Download the app to receive great offers and discounts.\n" +
                                    "http://bit.ly/tszGetApp");
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }
            });
        }
    }

    /**
     * Asks the v5 API, with basic-auth credentials and the stored user ID (default "0"), to mark
     * this user as having rated the app. The call is asynchronous and the store opens from the
     * callback. On a non-null body the store opens whatever the status, but the local flag is
     * saved only when the status is true, so after a false status the server is asked again on the
     * next tap. A network failure still opens the store; a null body opens nothing.
     */
    private void updatedIsAPPRated() {
        String authorization = TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization();

        TimeSaverzApplication.getV5ApiEndpointInterface().updateAppRatingFlag(authorization
                , sharedPreferences.getString("userID", "0")).enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Response<StatusResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    if (response.body().getStatus()) {
                        editor.putBoolean("isAndroidAppRated", true).apply();
                    }
                    openGooglePlayStore();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                openGooglePlayStore();
            }
        });
    }

    /**
     * Opens this app's listing by package name, first through the market: scheme handled by the
     * store app; if no activity can handle it, the ActivityNotFoundException leads to the web
     * listing in a browser instead.
     */
    private void openGooglePlayStore() {
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        if (Build.VERSION.SDK_INT < 21) {
            //noinspection deprecation
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            // FLAG_ACTIVITY_NEW_DOCUMENT exists from API 21 and replaces the deprecated
            // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET used on older versions; NO_HISTORY keeps the
            // store page off the back stack once the user leaves it.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }

    /**
     * Builds one calendar-editor intent per cart item and starts each in turn. The start hour
     * comes from the item's fixed time when that is set and not "00:00:00"; otherwise it comes
     * from the slot, where 1 and 2 map to 10, 3 to 13 and 4 to 16. The hour is appended to the job
     * date, parsed as "yyyy-MM-dd HH" in the device locale, and each event lasts one hour. Throws
     * ParseException at the first item whose text doesn't fit that pattern, so later items are not
     * handled.
     */
    public void addToCalendar(List<CartItem> cartItems) throws ParseException {
        for (int i = 0; i < cartItems.size(); i++) {
            String event_date = cartItems.get(i).getJobDate();
            String event_fixed_time = cartItems.get(i).getJobFixedTime();
            // The slot number is turned into text so it can be compared as a string below.
            String event_slot = String.valueOf(cartItems.get(i).getJobTime());
            String event_start_time = "";

            // Example: fixed time "9:30:00" splits to "9", is padded to "09", and a job date in
            // yyyy-MM-dd form becomes "<date> 09", which is 9 a.m.; only the hour is kept and the
            // minutes are dropped.
            if (event_fixed_time != null && !event_fixed_time.equalsIgnoreCase("00:00:00")){
                String[] splitArray = event_fixed_time.split(":");
                event_start_time = splitArray[0];
                if (event_start_time.length() == 1){
                    event_start_time = "0" + event_start_time;
                }
                event_date = event_date + " " + event_start_time;
            } else if (event_slot.equalsIgnoreCase("1")){
                event_date = event_date + " " + "10";
            } else if (event_slot.equalsIgnoreCase("2")){
                event_date = event_date + " " + "10";
            } else if (event_slot.equalsIgnoreCase("3")){
                event_date = event_date + " " + "13";
            } else if (event_slot.equalsIgnoreCase("4")){
                event_date = event_date + " " + "16";
            }

            // Creating a calendar entry.
            Intent calIntent = new Intent(Intent.ACTION_EDIT);
            // This MIME type with ACTION_EDIT asks a calendar app to open its new-event editor
            // prefilled from the extras below, rather than inserting the event directly.
            calIntent.setType("vnd.android.cursor.item/event");

            // Formatting the time in the date.
            String dateString = event_date;

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH",
                    getResources().getConfiguration().locale);
            // If neither a fixed time nor a slot from 1 to 4 applied, event_date has no hour part
            // and parse throws ParseException here; a null job date becomes the text "null"
            // followed by the hour and fails the same way.
            Date date = simpleDateFormat.parse(dateString);
            long startTime = date.getTime();

            // Adding the required details in the calendar.
            calIntent.putExtra("beginTime", startTime);
            // End time is start plus 60 * 60 * 1000 = 3,600,000 ms, one hour later.
            calIntent.putExtra("endTime", startTime + 60 * 60 * 1000);
            calIntent.putExtra("allDay", false);
            calIntent.putExtra("title", "Upcoming Service for Timesaverz");
            // Description reads "Category - Subcategory" for the booked item.
            calIntent.putExtra("description", cartItems.get(i).getCategoryName() + " - "
                    + cartItems.get(i).getSubCategoryName());

            // Starting the intent to create the calendar entry.
            startActivity(calIntent);
        }
    }

    /**
     * Starts BookingActivity with isOrderPlaced set; CLEAR_TOP removes activities above an
     * existing BookingActivity instance. For users not yet flagged as having rated, it also stores
     * isOrderPlaced, launchCount and today's date as dd-MM-yyyy in previousDate, all committed by
     * the single apply() because they share one editor.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ThankYouActivity.this, BookingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isOrderPlaced", true);
        if (!sharedPreferences.getBoolean("isAndroidAppRated", false)) {
            Date today = Calendar.getInstance().getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            String date = dateFormat.format(today);
            editor.putBoolean("isOrderPlaced", true);
            // launchCount is written as 0 only when the stored value is already 0 or missing, so
            // an existing nonzero count is kept.
            if (sharedPreferences.getInt("launchCount",0) == 0) {
                editor.putInt("launchCount", 0);
            }
            editor.putString("previousDate", date).apply();
        }
        startActivity(intent);
        // Finishes this activity after BookingActivity is started, so the thank-you page does not
        // stay behind it.
        super.onBackPressed();
    }
}
