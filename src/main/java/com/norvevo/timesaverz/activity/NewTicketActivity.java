/*
 * Lets a user raise a support ticket: the server's ticket categories fill a spinner behind a
 * "Choose a Category" placeholder, and the user writes a title and a description. For categories
 * that need a job, an order is attached, and submitting posts the ticket and closes the screen
 * with RESULT_OK. The attached order comes from one of three places: the launching intent when
 * fromMyBooking is set, the first order returned by fetchAllJobs, or the order chosen in
 * OrderSelectionForSupportTicketActivity and delivered to onActivityResult. The spinner listener
 * writes the category fields, isCategoryJobRelated and the order container's visibility. The
 * submit listener and sendNewTicket then read those same fields. Submitting therefore depends on a
 * category having been selected first.
 */
package com.norvevo.timesaverz.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.adapter.SupportTicketCategoryAdapter;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.FetchOrderItem;
import com.norvevo.timesaverz.model.FetchOrdersResponse;
import com.norvevo.timesaverz.model.FetchSupportTicketCategoriesResponse;
import com.norvevo.timesaverz.model.StatusResponse;
import com.norvevo.timesaverz.model.SupportTicketCategoriesItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Response;
import retrofit.Retrofit;

public class NewTicketActivity extends AppCompatActivity {

    /**
     * The same screen name is reported to both the analytics tracker and FirebaseAnalytics in
     * onCreate.
     */
    private static final String SCREEN_NAME = "Add new ticket Page";
    WebHelper webHelper;
    SupportTicketCategoryAdapter adapter;

    RelativeLayout noInternetLayout;
    ProgressBar raiseNewTicketLoader;
    TextView noInternet, viewMoreOrders, serviceName, dateAndTime, orderID, orderStatus;
    ImageView selectedCheck, serviceIcon;
    LinearLayout newTicketLayout, orderSelectionContainer;
    Button retryButton;
    Spinner ticket_category_spinner;
    Button submit_button;
    EditText ticket_title_et, ticket_description_et;
    TextInputLayout ticket_title_til, ticket_description_til;
    SharedPreferences sharedPreferences;
    /**
     * ticketCategoryName stays null until the spinner reports a selection, and the submit listener
     * compares it against the placeholder text.
     */
    String ticketCategoryName, ticketQuestion, ticketText, userID;
    /**
     * Holds the orders returned by fetchAllJobs; when it is empty, the next selection of a
     * job-related category fetches them again.
     */
    List<FetchOrderItem> jobDetails;
    /**
     * ticketCategoryID is sent with the ticket, and 0 marks the placeholder entry. pos records the
     * last spinner position.
     */
    int ticketCategoryID, pos;
    /**
     * isCategoryJobRelated decides whether an order is required and whether its job ID is sent.
     * fromMyBooking means the order was fixed by the caller, so the order list is never fetched.
     */
    boolean isCategoryJobRelated, fromMyBooking;
    /**
     * The order to attach, shown in the order container; it stays null until one of the three
     * sources sets it.
     */
    FetchOrderItem fetchOrderItem;
    SupportTicketCategoriesItem item;

    /**
     * Matched in onActivityResult to recognise the result returned by the order selection screen.
     */
    public static final int REQUEST_CODE_SELECT_ORDER = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_ticket);


        TimeSaverzApplication application = (TimeSaverzApplication) getApplication();
        Tracker t = application.getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        t.setScreenName(SCREEN_NAME);
        t.send(new HitBuilders.ScreenViewBuilder().build());

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, SCREEN_NAME, null /* class override */);

        // When true, the caller must also supply an "orderDetails" parcelable, which is read a few
        // lines below.
        fromMyBooking = getIntent().getBooleanExtra("fromMyBooking", false);

        // initializing variables
        newTicketLayout = (LinearLayout) findViewById(R.id.linear_layout);
        ticket_category_spinner = (Spinner) findViewById(R.id.ticket_category_spinner);
        submit_button = (Button) findViewById(R.id.submit_button);
        ticket_title_et = (EditText) findViewById(R.id.ticket_title_et);
        ticket_description_et = (EditText) findViewById(R.id.ticket_description_et);
        ticket_title_til = (TextInputLayout) findViewById(R.id.ticket_title_til);
        ticket_description_til = (TextInputLayout) findViewById(R.id.ticket_description_til);
        // Each watcher clears its own field's error as soon as the text changes, so an error shown
        // by the submit check disappears on the next edit.
        ticket_title_et.addTextChangedListener(new MyTextWatcher(ticket_title_et));
        ticket_description_et.addTextChangedListener(new MyTextWatcher(ticket_description_et));

        noInternetLayout = (RelativeLayout) findViewById(R.id.no_internet_layout);
        raiseNewTicketLoader = (ProgressBar) findViewById(R.id.loader_categories);
        noInternet = (TextView) findViewById(R.id.no_internet);

        retryButton = (Button) findViewById(R.id.retry_button);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the whole category load, including the connectivity check and the
                // loader.
                fetchSupportTicketCategories();
            }
        });

        viewMoreOrders = (TextView) findViewById(R.id.view_more);
        orderSelectionContainer = (LinearLayout) findViewById(R.id.order_layout_container);

        viewMoreOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrderSelectionActivity();
            }
        });

        serviceName = (TextView) findViewById(R.id.my_jobs_category_title_first);
        dateAndTime = (TextView) findViewById(R.id.date_time_selected);
        orderID = (TextView) findViewById(R.id.order_id);
        orderStatus = (TextView) findViewById(R.id.job_status);
        selectedCheck = (ImageView) findViewById(R.id.selected_check);
        serviceIcon = (ImageView) findViewById(R.id.my_jobs_category_icon_first);

        webHelper = new WebHelper(this);
        jobDetails = new ArrayList<>();

        // An order passed in from a booking is shown at once with a size of 1, which keeps "view
        // more" hidden because there is nothing else to pick.
        if (fromMyBooking) {
            fetchOrderItem = getIntent().getParcelableExtra("orderDetails");
            setIntoView(fetchOrderItem);
            showVisibilityForOrderSelection(1);
        }

        getResources().getStringArray(R.array.ticket_categories);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Raise New Ticket");
        }
        setSupportActionBar(toolbar);

        // To show back button in action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        // An empty string is the fallback here, while the event map below falls back to "0".
        userID = sharedPreferences.getString("userID", "");


        // The form and submit button are shown only when this load succeeds; every failure path
        // hides them and shows the error layout instead.
        fetchSupportTicketCategories();

        /**
         * CleverTap Event
         */

        Map<String, Object> map = new HashMap<>();
        map.put("Screen Name", "Raise New Ticket");
        map.put("User ID", sharedPreferences.getString("userID", "0"));
        TimeSaverzApplication.sendCleverTapEvent("Visited Screen", map);

        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: placeholder category, blank
                // title, blank description, then a missing order for a job-related category. Only
                // when all pass is the ticket sent.
                if (ticketCategoryName.equals("Choose a Category")) {
                    Toast.makeText(getApplicationContext(), "Please select a category", Toast.LENGTH_SHORT).show();
                } else if (ticket_title_et.getText().toString().trim().equalsIgnoreCase("")) {

                    ticket_title_til.setError("Please enter a title");
                    // Clearing the other field's error leaves exactly one field flagged, with
                    // focus and the keyboard on it.
                    ticket_description_til.setError(null);
                    requestFocus(ticket_title_et);

                } else if (ticket_description_et.getText().toString().trim().equalsIgnoreCase("")) {

                    ticket_description_til.setError("Please enter your comments");
                    ticket_title_til.setError(null);
                    requestFocus(ticket_description_et);

                } else if (fetchOrderItem == null && isCategoryJobRelated) {
                    Toast.makeText(getApplicationContext(), "This category needs an order associated with it", Toast.LENGTH_SHORT).show();
                } else {
                    sendNewTicket();
                }
            }
        });

        ticket_category_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copies the chosen category into the fields read at submit time, then decides
                // what to do with the order container.
                pos = position;
                item = adapter.getItem(position);
                ticketCategoryName = item.getTicketCategoryName().trim();
                ticketCategoryID = item.getTicketCategoryID();
                isCategoryJobRelated = item.isCategoryJobRelated();

                // Job-related with no orders loaded fetches them; a later job-related pick reuses
                // the list, showing "view more" only when there are two or more. From a booking,
                // the container stays visible for job-related categories and for the placeholder
                // (ID 0). Every other case hides it. For example, a non-job category picked after
                // a job one hides the container, but fetchOrderItem keeps its value.
                if (isCategoryJobRelated && jobDetails.isEmpty() && !fromMyBooking) {
                    fetchAllJobs();
                } else if (isCategoryJobRelated && !jobDetails.isEmpty() && !fromMyBooking) {
                    showVisibilityForOrderSelection(jobDetails.size());
                } else if (fromMyBooking && (isCategoryJobRelated || ticketCategoryID == 0)) {
                    showVisibilityForOrderSelection(1);
                } else {
                    hideVisibilityForOrderSelection();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Hands the loaded order list to the selection screen; the picked order comes back through
     * onActivityResult under the same "orderDetails" key.
     */
    private void openOrderSelectionActivity() {
        Intent intent = new Intent(this, OrderSelectionForSupportTicketActivity.class);
        intent.putParcelableArrayListExtra("orderDetails", (ArrayList<? extends Parcelable>) jobDetails);
        startActivityForResult(intent, REQUEST_CODE_SELECT_ORDER);
    }

    /**
     * Fetches the user's orders and preselects the first one, marking it clicked so its check mark
     * shows. Every failure path hides the order container. A missing connection also shows a
     * toast.
     */
    private void fetchAllJobs() {
        if (webHelper.isConnected()) {
            TimeSaverzApplication.getV5ApiEndpointInterface().fetchOrders(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), userID)
                    .enqueue(new retrofit.Callback<FetchOrdersResponse>() {
                        @Override
                        public void onResponse(Response<FetchOrdersResponse> response, Retrofit retrofit) {
                            if (response.body() != null) {
                                FetchOrdersResponse fetchOrdersResponse = response.body();
                                if (fetchOrdersResponse.isStatus()) {
                                    if (!fetchOrdersResponse.getData().isEmpty()) {
                                        jobDetails.clear();
                                        jobDetails.addAll(fetchOrdersResponse.getData());
                                        // With three orders returned, the first becomes the
                                        // attached order and "view more" shows, because size 3 is
                                        // greater than 1.
                                        fetchOrderItem = jobDetails.get(0);
                                        fetchOrderItem.setClicked(true);
                                        setIntoView(fetchOrderItem);
                                        // The category may have changed while the request was in
                                        // flight, so the container is shown only if the current
                                        // selection still needs an order.
                                        if (isCategoryJobRelated) {
                                            showVisibilityForOrderSelection(jobDetails.size());
                                        }
                                    } else {
                                        hideVisibilityForOrderSelection();
                                    }
                                } else {
                                    hideVisibilityForOrderSelection();
                                }
                            } else {
                                hideVisibilityForOrderSelection();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            hideVisibilityForOrderSelection();
                        }
                    });
        } else {
            hideVisibilityForOrderSelection();
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sizes above 1 reveal "view more"; otherwise it is made INVISIBLE, which keeps its space in
     * the layout.
     */
    private void showVisibilityForOrderSelection(int size) {
        orderSelectionContainer.setVisibility(View.VISIBLE);
        if (size > 1) {
            viewMoreOrders.setVisibility(View.VISIBLE);
        } else {
            viewMoreOrders.setVisibility(View.INVISIBLE);
        }
    }

    private void hideVisibilityForOrderSelection() {
        orderSelectionContainer.setVisibility(View.GONE);
    }

    /**
     * Fills the order card and picks its icon. A bundled drawable named "category_icon_" plus the
     * icon ID is used when one exists; otherwise the PNG is loaded from the files base link.
     */
    private void setIntoView(FetchOrderItem item) {
        serviceName.setText(item.getServiceName());
        dateAndTime.setText(item.getJobTimeHours());
        orderID.setText(String.valueOf(item.getJobID()));
        orderStatus.setText(item.getJobStatus());

        if (item.isClicked()) {
            selectedCheck.setVisibility(View.VISIBLE);
        } else {
            selectedCheck.setVisibility(View.INVISIBLE);
        }

        // getIdentifier returns 0 when no such drawable exists. For icon ID 12, it looks for
        // category_icon_12 and falls back to ".../12.png" on the server.
        int size = getApplicationContext().getResources().getIdentifier("category_icon_" + item.getIconID(), "drawable", getApplicationContext().getPackageName());

        if (size != 0) {
            serviceIcon.setImageResource(size);
        } else {
            Picasso.with(this)//Load the appropriate icon
                    .load(getApplicationContext().getResources().getString(R.string.files_base_link)
                            + getApplicationContext().getResources().getString(R.string.icons_identifier)
                            + "/" + item.getIconID()
                            + ".png")
                    .fit().into(serviceIcon);
        }
    }

    /**
     * Loads the ticket categories and switches between three states: loader, form, and error
     * layout. Each branch sets the visibility of all of them so that no earlier state stays
     * visible.
     */
    private void fetchSupportTicketCategories() {

        if (webHelper.isConnected()) {

            noInternetLayout.setVisibility(View.GONE); //Hide no internet error layout
            raiseNewTicketLoader.setVisibility(View.VISIBLE);
            TimeSaverzApplication.getV5ApiEndpointInterface().fetchSupportTicketsCategories(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization())
                    .enqueue(new retrofit.Callback<FetchSupportTicketCategoriesResponse>() {
                        @Override
                        public void onResponse(Response<FetchSupportTicketCategoriesResponse> response, Retrofit retrofit) {
                            if (response.body() != null) {

                                FetchSupportTicketCategoriesResponse fetchSupportTicketCategoriesResponse = response.body();

                                if (fetchSupportTicketCategoriesResponse.isStatus()) {

                                    raiseNewTicketLoader.setVisibility(View.GONE);
                                    newTicketLayout.setVisibility(View.VISIBLE);
                                    submit_button.setVisibility(View.VISIBLE);

                                    // The placeholder's name is what the submit check rejects, and
                                    // its ID 0 is what the spinner listener checks in the booking
                                    // case.
                                    SupportTicketCategoriesItem item = new SupportTicketCategoriesItem();
                                    item.setTicketCategoryName("Choose a Category");
                                    item.setTicketCategoryID(0);

                                    adapter = new SupportTicketCategoryAdapter(NewTicketActivity.this,
                                            android.R.layout.simple_spinner_dropdown_item, fetchSupportTicketCategoriesResponse.getData());

                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                    // The placeholder is inserted at index 0 of the list the
                                    // adapter was built with, before that adapter is attached to
                                    // the spinner.
                                    fetchSupportTicketCategoriesResponse.getData().add(0, item);

                                    // Once attached, the spinner reports its first item as
                                    // selected, which sets ticketCategoryName to the placeholder
                                    // before the user picks anything.
                                    ticket_category_spinner.setAdapter(adapter);

                                } else {

                                    submit_button.setVisibility(View.GONE);
                                    raiseNewTicketLoader.setVisibility(View.GONE);
                                    noInternetLayout.setVisibility(View.VISIBLE);
                                    // When the server says no, its own error message is shown in
                                    // place of the connection text.
                                    noInternet.setText(fetchSupportTicketCategoriesResponse.getError().getMessage());
                                    newTicketLayout.setVisibility(View.GONE);

                                }

                            } else {
                                submit_button.setVisibility(View.GONE);
                                raiseNewTicketLoader.setVisibility(View.GONE);
                                noInternetLayout.setVisibility(View.VISIBLE);
                                noInternet.setText("Could Not Load Categories to Raise New Ticket ");
                                newTicketLayout.setVisibility(View.GONE);

                            }

                        }

                        @Override
                        public void onFailure(Throwable t) {
                            submit_button.setVisibility(View.GONE);
                            raiseNewTicketLoader.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.VISIBLE);
                            noInternet.setText("Could Not Load Categories to Raise New Ticket ");
                            newTicketLayout.setVisibility(View.GONE);

                        }
                    });
        } else {
            submit_button.setVisibility(View.GONE);
            raiseNewTicketLoader.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
            noInternet.setText("No Internet Connection");
            newTicketLayout.setVisibility(View.GONE);

        }

    }

    /**
     * The keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Sends the ticket with the current category, title, description and, for job-related
     * categories, the attached order's job ID. A non-cancelable progress dialog blocks the screen
     * until the call returns.
     */
    private void sendNewTicket() {
        if (webHelper.isConnected()) {

            // The user ID is read again from preferences at send time instead of reusing the value
            // read in onCreate.
            userID = sharedPreferences.getString("userID", "");
            ticketQuestion = ticket_title_et.getText().toString();
            ticketText = ticket_description_et.getText().toString();
            // Non-job categories send job ID 0. For a job-related category, the submit check has
            // already ensured fetchOrderItem is set, so its job ID is sent.
            int jobId = isCategoryJobRelated ? fetchOrderItem.getJobID() : 0;


            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("Raising new ticket...");
            pd.setCancelable(false);

            pd.show();

            TimeSaverzApplication.getV5ApiEndpointInterface().createNewSupportTicket(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(),
                    ticketCategoryID, userID, ticketQuestion, ticketText, jobId)
                    .enqueue(new retrofit.Callback<StatusResponse>() {
                        @Override
                        public void onResponse(Response<StatusResponse> response, Retrofit retrofit) {

                            StatusResponse statusResponse = response.body();

                            if (statusResponse != null) {
                                if (statusResponse.getStatus()) {
                                    // The result is set before finish so the calling screen
                                    // receives RESULT_OK.
                                    setResult(RESULT_OK);
                                    finish();
                                    pd.dismiss();
                                } else {
                                    Toast.makeText(NewTicketActivity.this, "Could not raise ticket!", Toast.LENGTH_SHORT).show();
                                    pd.dismiss();
                                }
                            } else {
                                Toast.makeText(NewTicketActivity.this, "Could not raise ticket!", Toast.LENGTH_SHORT).show();
                                pd.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {

                            Toast.makeText(NewTicketActivity.this, "Could not raise ticket!", Toast.LENGTH_SHORT).show();
                            pd.dismiss();
                        }
                    });
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Only an OK result from the order selection screen replaces the attached order; cancelling
     * keeps the previous one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_ORDER && resultCode == RESULT_OK) {
            fetchOrderItem = data.getParcelableExtra("orderDetails");
            setIntoView(fetchOrderItem);
        }
    }

    /**
     * Clears the error on the TextInputLayout that matches the watched view's ID.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void afterTextChanged(Editable editable) {

            // IDs other than the title and description fields fall through unchanged.
            switch (view.getId()) {
                case R.id.ticket_title_et:
                    ticket_title_til.setErrorEnabled(false);
                    break;
                case R.id.ticket_description_et:
                    ticket_description_til.setErrorEnabled(false);
                    break;
            }

        }
    }

}
