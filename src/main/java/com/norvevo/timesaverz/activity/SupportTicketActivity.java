/*
 * Loads the signed-in user's support tickets from the v5 API and lets the user open a ticket's
 * chat or raise a new ticket. onCreate wires the views, analytics and listeners, then calls
 * fetchSupportTickets. The retry button and a successful result from NewTicketActivity call
 * fetchSupportTickets again. It refills the ticketsData list shared with the adapter in place,
 * then picks the list or the "no tickets" text. startAnim, endAnim and endAnimError switch between
 * the loading, loaded and error layouts, so each load ends in exactly one of them.
 */
package com.norvevo.timesaverz.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.adapter.SupportTicketListAdapter;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.SupportTicketsDataResponse;
import com.norvevo.timesaverz.model.TicketsData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * The logged-in user's support tickets. A ticket opens its chat (SupportTicketChatActivity with
 * the extras "entryID" and "ticketName"), and "Raise New Ticket" opens NewTicketActivity; a ticket
 * raised there reloads the list. Started by HelpActivity, with no extras; the user is the one in
 * the shared preferences.
 */
public class SupportTicketActivity extends AppCompatActivity {

    private static final String TAG = SupportTicketActivity.class.getSimpleName();

    /**
     * Screen name sent to the analytics trackers.
     */
    public static final String SCREEN_NAME = "Support Tickets Page";

    /**
     * Request code of NewTicketActivity, which answers RESULT_OK when a ticket was raised.
     */
    public static final int REQUEST_CODE_NEW_TICKET = 1;

    Toolbar toolbar;
    ListView ticketList;
    TextView noTicketsText, errorMessage;
    RelativeLayout after_loading_layout, before_loading_layout, no_internet_layout;
    Button retryButton, newTicketButton;

    WebHelper webHelper;
    SharedPreferences sharedPreferences;
    /**
     * The list handed to the adapter. fetchSupportTickets clears and refills this same object and
     * then calls notifyDataSetChanged, and item clicks index into it by position.
     */
    List<TicketsData> ticketsData = new ArrayList<>();
    SupportTicketListAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_ticket);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Support Tickets");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Tracker tracker = ((TimeSaverzApplication) getApplication()).getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(SCREEN_NAME);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, SCREEN_NAME, null);

        sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        webHelper = new WebHelper(this);

        Map<String, Object> map = new HashMap<>();
        map.put("Screen Name", "Support Tickets");
        // Analytics falls back to "0" when no user ID is stored, while the ticket request in
        // fetchSupportTickets sends an empty string instead.
        map.put("User ID", sharedPreferences.getString("userID", "0"));
        TimeSaverzApplication.sendCleverTapEvent("Visited Screen", map);

        ticketList = (ListView) findViewById(R.id.support_ticket_list);
        noTicketsText = (TextView) findViewById(R.id.no_tickets_text);
        // The error layout's text. fetchSupportTickets sets it just before each endAnimError, so
        // it always holds the reason for the error being shown.
        errorMessage = (TextView) findViewById(R.id.title);
        after_loading_layout = (RelativeLayout) findViewById(R.id.after_loading_layout);
        before_loading_layout = (RelativeLayout) findViewById(R.id.before_loading_layout);
        no_internet_layout = (RelativeLayout) findViewById(R.id.no_internet_layout);
        retryButton = (Button) findViewById(R.id.retry_button);
        newTicketButton = (Button) findViewById(R.id.new_ticket_button);

        adapter = new SupportTicketListAdapter(this, R.layout.list_item_support_ticket, ticketsData);
        ticketList.setAdapter(adapter);

        ticketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches ticketsData because the adapter is notified after every
                // refill of that list.
                openTicketChat(ticketsData.get(position));
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the whole load, including the connectivity check, so with no
                // network it only shows the error layout again.
                fetchSupportTickets();
            }
        });

        newTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<>();
                map.put("Button Name", "Raise New Ticket");
                map.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Button Clicked", map);

                // The result comes back in onActivityResult, where only RESULT_OK reloads the
                // list.
                startActivityForResult(new Intent(SupportTicketActivity.this, NewTicketActivity.class),
                        REQUEST_CODE_NEW_TICKET);
            }
        });

        // First load. The layouts are not switched before this call, so the connectivity check or
        // startAnim inside it sets the first visible state.
        fetchSupportTickets();
    }

    /**
     * Opens the chat of a ticket, titled with the ticket's question.
     */
    void openTicketChat(TicketsData ticket) {
        Intent intent = new Intent(this, SupportTicketChatActivity.class);
        intent.putExtra("entryID", ticket.getEntryID());
        intent.putExtra("ticketName", ticket.getTicketQuestionTitle());
        startActivity(intent);
    }

    /**
     * Loads the user's tickets into the list. An empty list shows the "no tickets" text; no
     * connection, a failed request or an error answer shows the error layout with its message and
     * the retry button.
     */
    void fetchSupportTickets() {
        // With no connection no request is made, and the error layout with its retry button is
        // shown at once.
        if (!webHelper.isConnected()) {
            errorMessage.setText(getString(R.string.no_internet_connection));
            endAnimError();
            return;
        }
        // The loading layout appears only once a request is about to be sent.
        startAnim();

        // With no stored user the ID is an empty string, and the request is still sent, so the
        // server's answer decides what is shown.
        Call<SupportTicketsDataResponse> call = TimeSaverzApplication.getV5ApiEndpointInterface().fetchSupportTickets(
                TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(),
                sharedPreferences.getString("userID", ""));

        call.enqueue(new Callback<SupportTicketsDataResponse>() {
            @Override
            public void onResponse(Response<SupportTicketsDataResponse> response, Retrofit retrofit) {
                SupportTicketsDataResponse ticketsResponse = response.body();
                // Retrofit gives no body for an unsuccessful HTTP status or an empty response, so
                // this case covers server-side failures that still reached onResponse.
                if (ticketsResponse == null) {
                    errorMessage.setText("Could not load your tickets");
                    endAnimError();
                } else if (ticketsResponse.isStatus()) {
                    // Clearing first keeps a reload, for example after a new ticket, from listing
                    // tickets twice. A successful answer with null data ends as an empty list and
                    // shows the "no tickets" text.
                    ticketsData.clear();
                    if (ticketsResponse.getData() != null) {
                        ticketsData.addAll(ticketsResponse.getData());
                    }
                    adapter.notifyDataSetChanged();
                    // Only the list or the "no tickets" text is visible inside the loaded layout,
                    // never both.
                    if (ticketsData.isEmpty()) {
                        ticketList.setVisibility(View.GONE);
                        noTicketsText.setVisibility(View.VISIBLE);
                    } else {
                        noTicketsText.setVisibility(View.GONE);
                        ticketList.setVisibility(View.VISIBLE);
                    }
                    endAnim();
                } else {
                    // A failed status shows the server's own message when it sent one, else the
                    // generic text.
                    errorMessage.setText(ticketsResponse.getError() != null
                            ? ticketsResponse.getError().getMessage() : "Could not load your tickets");
                    endAnimError();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Reached when the request could not be made or its answer could not be read. The
                // user sees the same generic message as for an empty body.
                Log.e(TAG, t.getMessage(), t);
                errorMessage.setText("Could not load your tickets");
                endAnimError();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled new ticket leaves the current list untouched, and no reload is made.
        if (requestCode == REQUEST_CODE_NEW_TICKET && resultCode == RESULT_OK) {
            Toast.makeText(this, "Your ticket has been raised", Toast.LENGTH_SHORT).show();
            fetchSupportTickets();
        }
    }

    /**
     * Exactly one of the loading, loaded and error layouts is visible after each of these three
     * methods.
     */
    void startAnim() {
        // Each of the three methods hides the other two layouts and shows one. Calling them in any
        // order keeps exactly one layout visible.
        after_loading_layout.setVisibility(View.GONE);
        no_internet_layout.setVisibility(View.GONE);
        before_loading_layout.setVisibility(View.VISIBLE);
    }

    void endAnim() {
        no_internet_layout.setVisibility(View.GONE);
        before_loading_layout.setVisibility(View.GONE);
        after_loading_layout.setVisibility(View.VISIBLE);
    }

    void endAnimError() {
        // no_internet_layout is shown for every failure, not only a missing connection.
        // errorMessage tells the user which one it was.
        before_loading_layout.setVisibility(View.GONE);
        after_loading_layout.setVisibility(View.GONE);
        no_internet_layout.setVisibility(View.VISIBLE);
    }
}
