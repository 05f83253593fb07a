/*
 * Builds the help screen: a chat entry and a call entry placed into either an available or an
 * offline section depending on the current hour, plus a support-ticket entry. Support hours are
 * checked again on each tap, so entries outside hours only show a toast. Chat opens a Zopim
 * session with the stored user's details or a pre-chat form; calling dials the helpline once the
 * CALL_PHONE permission is held, requesting it first if needed. Tickets open a ticket screen
 * directly for logged-in users or go through login first, with the login result returning through
 * onActivityResult. Most actions send an analytics event tagged with the stored user ID.
 */
package com.norvevo.timesaverz.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.model.FetchOrderItem;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.PreChatForm;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class HelpActivity extends AppCompatActivity {

    private static final String TAG = HelpActivity.class.getSimpleName();

    /**
     * The content layouts receive the inflated chat and call rows; the outer containers and the
     * offline card control which section is visible.
     */
    LinearLayout availableContainer, availableContainerContent, offlineContainer, offlineContainerContent;
    TextView callUS;
    /**
     * The chat and call dividers are assigned inside inflateSupportOptions, so they are only
     * usable after that call.
     */
    View bottomElevation, bottomElevationChatView, bottomElevationCallUsView;
    Toolbar toolbar;
    /**
     * Request code shared by the permission request in callHelpline and the check in
     * onRequestPermissionsResult.
     */
    public static final int  MY_PERMISSION_ACCESS_CALL_PHONE = 10;
    TextView raiseATicket;
    boolean fromMyBooking;
    /**
     * Order details from the "orderDetails" extra, forwarded to NewTicketActivity only when the
     * screen was opened from My Booking.
     */
    FetchOrderItem fetchOrderItem;
    CardView offlineContainerCard;
    public static final String SCREEN_NAME = "Help and Support Page";

    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null)
            toolbar.setTitle("Help And Support");

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Obtain the shared Tracker instance from the application class.
        TimeSaverzApplication application = (TimeSaverzApplication) getApplication();

        Tracker tracker = application.getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        // set screen name
        tracker.setScreenName(SCREEN_NAME);

        // tell the Tracker to send a screenview.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Construct FirebaseAnalytics instance.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // track this with firebase
        firebaseAnalytics.setCurrentScreen(this, SCREEN_NAME , null);

        fetchOrderItem = getIntent().getParcelableExtra("orderDetails");
        fromMyBooking = getIntent().getBooleanExtra("fromMyBooking", false);

        sharedPreferences = getSharedPreferences(getResources().getString(R.string.shared_preferences), MODE_PRIVATE);

        raiseATicket = (TextView) findViewById(R.id.raise_a_ticket);
        offlineContainer = (LinearLayout) findViewById(R.id.offline_text_container);
        bottomElevation = findViewById(R.id.bottom_elevation);
        availableContainerContent = (LinearLayout) findViewById(R.id.available_container_content);
        availableContainer = (LinearLayout) findViewById(R.id.available_container);
        offlineContainerContent = (LinearLayout) findViewById(R.id.offline_container_content);
        offlineContainerCard = (CardView) findViewById(R.id.offline_container_card);
        // Must run before the child-count checks below, which read the rows it adds and the
        // divider fields it sets.
        inflateSupportOptions();

        //hide horizontal and elevation on last check;

        if (availableContainerContent.getChildCount() < 3) {
            // Fewer than three children hides the shared bottom elevation; otherwise it shows with
            // the chat row's divider while the call row, being last, hides its own.
            bottomElevation.setVisibility(View.GONE);
        } else {
            bottomElevation.setVisibility(View.VISIBLE);
            bottomElevationChatView.setVisibility(View.VISIBLE);
            bottomElevationCallUsView.setVisibility(View.GONE);
        }

        // Offline content is non-empty only when the rows were placed there outside support hours;
        // the call row stays last, so its divider is hidden.
        if (offlineContainerContent.getChildCount() > 0) {
            bottomElevationChatView.setVisibility(View.VISIBLE);
            bottomElevationCallUsView.setVisibility(View.GONE);
            offlineContainerCard.setVisibility(View.VISIBLE);
        } else {
            offlineContainerCard.setVisibility(View.GONE);
        }

        availableContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, Object> map = new HashMap<>();
                map.put("Button Name", "Support Ticket");
                // "0" stands in for the user ID when none is stored, as in every event on this
                // screen.
                map.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Button Clicked", map);

                raiseSupportTicket();

            }
        });

        Map<String, Object> map = new HashMap<>();
        map.put("Screen Name", "Help And Support");
        map.put("User ID", sharedPreferences.getString("userID", "0"));
        TimeSaverzApplication.sendCleverTapEvent("Visited Screen", map);
    }

    /**
     * Inflates two rows from the same layout without attaching them, so they can be added to
     * whichever section matches the current hour. Click listeners recheck the hour at tap time,
     * since the screen may stay open across the start or end of support hours.
     */
    private void inflateSupportOptions() {

        LayoutInflater layoutInflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Inflating item views for chat and call
        View chatView = layoutInflater.inflate(R.layout.list_item_support, availableContainerContent, false);
        View callView = layoutInflater.inflate(R.layout.list_item_support, availableContainerContent, false);

        TextView chatTitle = (TextView) chatView.findViewById(R.id.textView);
        LinearLayout chatContainer = (LinearLayout) chatView.findViewById(R.id.support_actions_container);
        LinearLayout callcontainer = (LinearLayout) callView.findViewById(R.id.support_actions_container);
        callUS = (TextView) callView.findViewById(R.id.textView);

        bottomElevationChatView = chatView.findViewById(R.id.bottom_elevation_content);
        bottomElevationCallUsView = callView.findViewById(R.id.bottom_elevation_content);

        ImageView chatImage = (ImageView) chatView.findViewById(R.id.icon);
        ImageView callUsImage = (ImageView) callView.findViewById(R.id.icon);

        //Setting images and text to views
        chatImage.setImageResource(R.drawable.ic_zopim_chat);
        callUsImage.setImageResource(R.drawable.ic_call_us_new_svg);

        chatTitle.setText("Chat");
        callUS.setText("Call Us");

        callcontainer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (checkSupportAvailability()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("Call To", "ExampleServices - Booking Details");
                    map.put("User ID", sharedPreferences.getString("userID", "0"));
                    TimeSaverzApplication.sendCleverTapEvent("Call Button Clicked", map);
                    callHelpline();
                } else {
                    Toast.makeText(getApplicationContext(), "We will be back between 9 A.M to 8 P.M", Toast.LENGTH_SHORT).show();
                }
            }
        });

        chatContainer.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (checkSupportAvailability()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("Button Name", "Zopim ChatDesk");
                    map.put("User ID", sharedPreferences.getString("userID", "0"));
                    TimeSaverzApplication.sendCleverTapEvent("Button Clicked", map);
                    openZopInChat();
                } else {
                    Toast.makeText(getApplicationContext(), "We will be back between 9 A.M to 8 P.M", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Chosen once when the screen is built; a screen opened at 19:59 keeps its rows in the
        // available section after 20:00, though taps then only show the toast.
        if(checkSupportAvailability()) {
            availableContainerContent.addView(chatView);
            availableContainerContent.addView(callView);
        }else {
            offlineContainerContent.addView(chatView);
            offlineContainerContent.addView(callView);
        }
    }

    private boolean checkSupportAvailability() {
        // Uses the device's default time zone. Example: hour 8 returns false, 9 and 19 return
        // true, 20 returns false.
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return ((currentHour < 20) && (currentHour >= 9));
    }

    private void raiseSupportTicket(){

        // Login state comes from the "LoggedIn" flag in shared preferences, defaulting to logged
        // out.
        if (sharedPreferences.getBoolean("LoggedIn", false)) {
            // From My Booking the ticket is tied to the current order; otherwise the general
            // ticket list opens.
            if (fromMyBooking) {
                Intent intent = new Intent(this, NewTicketActivity.class);
                intent.putExtra("orderDetails", fetchOrderItem);
                intent.putExtra("fromMyBooking", fromMyBooking);
                startActivity(intent);
            } else {
                startActivity(new Intent(this, SupportTicketActivity.class));
            }
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("Came From", "Support Center");
            map.put("User ID", sharedPreferences.getString("userID", "0"));
            TimeSaverzApplication.sendCleverTapEvent("Visited Login", map);
            showLoginFragment(true, false);
        }

    }

    /**
     * Starts LoginActivity with request code 200, which onActivityResult matches; the two flags
     * are passed as the "skipCancellable" and "skipShow" extras.
     */
    public void showLoginFragment(boolean doNotCancel, boolean finishHomeActivity) {

        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.putExtra("skipCancellable", doNotCancel);
        loginIntent.putExtra("skipShow", finishHomeActivity);
        startActivityForResult(loginIntent, 200);

    }

    /**
     * ACTION_CALL dials without further prompting but needs the CALL_PHONE runtime permission.
     * Without it the permission is requested and the call is placed from
     * onRequestPermissionsResult instead of here.
     */
    private void callHelpline(){

        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:"+"5550100123"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(HelpActivity.this,
                    new String[]{Manifest.permission.CALL_PHONE}
                    , MY_PERMISSION_ACCESS_CALL_PHONE);
        } else {
            startActivity(intent);
        }

    }

    private void openZopInChat(){
        // A logged-in user's stored name, email and phone, each defaulting to an empty string, are
        // sent as visitor info; guests must fill a pre-chat form with all three fields required
        // and editable.
        if (sharedPreferences.getBoolean("LoggedIn", false)) {

            ZopimChat.SessionConfig config = new ZopimChat.SessionConfig().tags("android", "android");

            VisitorInfo visitorInfo = new VisitorInfo.Builder()
                    .name(sharedPreferences.getString("userFullName", ""))
                    .email(sharedPreferences.getString("userEmailAddress", ""))
                    .phoneNumber(sharedPreferences.getString("userMobileNumber", ""))
                    .build();

            ZopimChat.setVisitorInfo(visitorInfo);

            ZopimChatActivity.startActivity(this, config);

        } else {

            final PreChatForm preChatForm = new PreChatForm.Builder()
                    .name(PreChatForm.Field.REQUIRED_EDITABLE)
                    .email(PreChatForm.Field.REQUIRED_EDITABLE)
                    .phoneNumber(PreChatForm.Field.REQUIRED_EDITABLE)
                    .build();

            ZopimChatActivity.startActivity(this, new ZopimChat.SessionConfig().preChatForm(preChatForm).
                    tags("android", "android"));

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first result is checked; an empty result
        // array, as from a dismissed request, places no call.
        if (requestCode == MY_PERMISSION_ACCESS_CALL_PHONE && grantResults.length > 0 && grantResults[0]
                == PackageManager.PERMISSION_GRANTED) {

            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:"+"5550100123"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // A SecurityException here is only logged, so the call is silently dropped.
                startActivity(intent);
            } catch (SecurityException e) {
                Log.e(TAG, e.getMessage(), e);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 200) {

            // After a successful login this always opens SupportTicketActivity, even when the
            // screen came from My Booking; a cancelled login does nothing.
            if (resultCode == RESULT_OK) {
                startActivity(new Intent(this, SupportTicketActivity.class));
            }

        }

    }
}
