/*
 * Shows one booking's details and handles what a customer can do with it: call the agent,
 * reschedule, cancel, rebook, open help, or pay a pending amount online. onCreate takes a JobData
 * and a jobType from the saved state or the launching intent, binds the views, and then setData
 * renders them. The options menu and updateUI change what is offered as the job changes. Server
 * calls go through TimeSaverzApplication's v5 endpoint with Retrofit callbacks. Payment runs
 * paymentSelectionOptions, then fetchTransactionID, then the Paytm, Freecharge or Razorpay call;
 * these share selectedPaymentOption, methodType and transactionID. Success re-renders through
 * setData, and Paytm or Freecharge failures open showRetryDialog, which leads to retryOrder.
 */
package com.norvevo.timesaverz.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.paytm.pgsdk.PaytmClientCertificate;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.squareup.picasso.Picasso;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.adapter.CustomisationListAdapter;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.dao.ModelDAO;
import com.norvevo.timesaverz.dialogfragment.BookingDateTimeSelectionDialogFragment;
import com.norvevo.timesaverz.fragment.CancelReasonAlertDialog;
import com.norvevo.timesaverz.fragment.MyJobsFragment;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.BookingDateResponse;
import com.norvevo.timesaverz.model.CallAgentResponse;
import com.norvevo.timesaverz.model.CancelJobResponse;
import com.norvevo.timesaverz.model.CartItem;
import com.norvevo.timesaverz.model.CategoryItem;
import com.norvevo.timesaverz.model.CustomisationData;
import com.norvevo.timesaverz.model.DateItem;
import com.norvevo.timesaverz.model.FetchOrderItem;
import com.norvevo.timesaverz.model.FetchRetryTransactionIDResponse;
import com.norvevo.timesaverz.model.FreechargeChecksumResponse;
import com.norvevo.timesaverz.model.JobData;
import com.norvevo.timesaverz.model.RescheduleResponse;
import com.norvevo.timesaverz.model.SlotItem;
import com.norvevo.timesaverz.model.SubCategoryVariableItem;

import de.hdodenhof.circleimageview.CircleImageView;

import in.freecharge.checkout.android.FreeChargePaymentSdk;
import in.freecharge.checkout.android.exception.FreechargeSdkException;
import in.freecharge.checkout.android.handler.FreeChargePaymentCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Implements CancelReasonListener so the cancel dialog's choice arrives in onPositiveClick.
 * Implements PaymentResultListener so Razorpay Checkout reports back through onPaymentSuccess and
 * onPaymentError.
 */
public class MyBookingInnerActivity extends AppCompatActivity implements CancelReasonAlertDialog.CancelReasonListener, PaymentResultListener {

    /**
     * Status strings are compared with equalsIgnoreCase against jobData.getJobStatus(), so
     * "PENDING" or "assigned" also match. STATUS_PENDING, STATUS_ASSIGNED and STATUS_IN_PROGRESS
     * decide which agent controls setData shows and which actions onPrepareOptionsMenu offers.
     */
    public static final String STATUS_PENDING = "pending";
    /**
     * Fallback toast texts for when a call-agent, cancel or reschedule request gives no usable
     * body or fails outright.
     */
    public static final String EXCEPTION_MESSAGE_CALL_AGENT = "Could Not Call Agent";
    public static final String EXCEPTION_MESSAGE_CANCEL = "Could Not Cancel Your Service ";
    public static final String EXCEPTION_MESSAGE_RESCHEDULE = "Could Not Reschedule Your Service";
    public static final String STATUS_ASSIGNED = "Assigned";
    public static final String STATUS_IN_PROGRESS = "In Progress";
    public static final int OTHER_REASON_POSITION = 1;
    /**
     * Request code passed to requestPermissions in callAgent. onRequestPermissionsResult matches
     * it with the literal case 1, so the two values must stay equal.
     */
    public static final int MY_PERMISSION_ACCESS_CALL_PHONE = 1;
    /**
     * Fragment tag under which fetchBookingDates shows the date and time picker for a rebook.
     */
    public static final String DATE_TIME_SELECTION_DIALOG = "DateTimeSelectionDialog";

    private static final String TAG = MyBookingInnerActivity.class.getSimpleName();

    /**
     * Values held in selectedPaymentOption. fetchTransactionID and retryOrder compare them
     * case-insensitively to pick the gateway. fetchTransactionID also sends the value to the
     * server when it asks for a transaction ID.
     */
    private static final String PAYMENT_TYPE_PAYTM = "Paytm";
    private static final String PAYMENT_TYPE_FREECHARGE = "Freecharge";
    private static final String PAYMENT_TYPE_RAZORPAY = "Razorpay";

    /**
     * Razorpay method names held in methodType and passed as the prefill "method" in callRazorpay.
     * They matter only when selectedPaymentOption is PAYMENT_TYPE_RAZORPAY.
     */
    private static final String METHOD_TYPE_CARD = "card";
    private static final String METHOD_TYPE_WALLET = "wallet";
    private static final String METHOD_TYPE_NETBANKING = "netbanking";

    /**
     * Screen name reported to both the analytics tracker and Firebase in onCreate.
     */
    private static final String SCREEN_NAME = "Booking Details Page";

    private CardView agentCardView;
    private TextView date_time_selected;
    private TextView address;
    private TextView service_cost_value;
    private TextView discount_received_value;
    private TextView payment_type_value;
    private TextView agent_name;
    private TextView order_id_value;
    private TextView order_status_value;
    private ImageView call_button;
    private Button paynow;
    private ListView addons_list;
    private TextView my_jobs_category_title;
    private ImageView my_jobs_category_icon;
    private TextView subcategory_text;
    private TextView variable_subcategory_name;
    private RelativeLayout order_id_layout;
    private TextView viewAgentProfile;
    /**
     * Package-private, unlike most other view fields; setData shows this row only when the job has
     * a nonzero duration.
     */
    RelativeLayout jobDurationContainer;
    TextView jobDurationValue;

    private CardView customisationDetailscardView, paymentDetailsCardView;

    private WebHelper webHelper;
    /**
     * Drives most visibility decisions. 1 shows the agent card with call and profile controls, and
     * offers reschedule and cancel for pending or assigned jobs. 2 shows the agent name only, and
     * 3 hides the agent card. updateUI switches it to 3 after a successful cancel. Any other value
     * leaves the agent card as the layout declares it.
     */
    private int jobType;
    /**
     * These four general reasons are always offered; the three penalty reasons below are appended
     * only for Assigned jobs, see onCreate.
     */
    private String[] cancelReasons = {"Got service done", "Got better price", "Booked by mistake", "No service confirmation received"};
    private String[] penaltyReasons = {"Agent did not reach on time", "Agent denied service", "Agent rescheduled"};

    /**
     * Backs the cancel dialog and is indexed by onPositiveClick. It must hold the same items, in
     * the same order, that were handed to CancelReasonAlertDialog.
     */
    private List<String> cancelReasonsList = new ArrayList<>();

    /**
     * The booking on screen. It is loaded in onCreate, re-read in onRestoreInstanceState and saved
     * in onSaveInstanceState. Payment success callbacks change its payment type and then call
     * setData again.
     */
    private JobData jobData;
    /**
     * Read from preferences in onCreate with a default of 1. It is sent with the date lookups for
     * both reschedule and rebook.
     */
    private int cityID;
    SharedPreferences sharedPreferences;
    String userID;
    /**
     * Filled by the reschedule picker callback just before putRescheduleData sends them. They hold
     * the newly chosen date, slot and fixed time, not the job's current values.
     */
    private String jobDate;
    private int jobTime;
    private String jobFixedTime;
    /**
     * Used in onCreate to store the agent's Exotel number, which callAgent and
     * onRequestPermissionsResult read back later.
     */
    SharedPreferences.Editor editor;
    /**
     * Set in AddCartItemAsyncTask.onPreExecute and checked in onPostExecute. fetchTransactionID
     * declares a local of the same name that hides this field.
     */
    private ProgressDialog progressDialog;
    /**
     * Set to "Cancelled" after a successful cancel and handed to updateUI.
     */
    String fromAction = "";

    /**
     * Gateway and Razorpay method picked in the payment options dialog. They stay set after the
     * dialog closes so retryOrder can reopen the same gateway with the same method.
     */
    String selectedPaymentOption = "";
    String methodType = "";
    CartItem cartItem;
    FetchOrderItem fetchOrderItem;
    /**
     * Passed to HelpActivity as the "fromMyBooking" extra; nothing in this class changes it from
     * true.
     */
    boolean fromMyBooking = true;

    /**
     * Transaction ID from the last successful fetchTransactionID call; it stays 0 until a payment
     * has been started.
     */
    long transactionID = 0;
    PaytmClientCertificate certificate;

    /**
     * Sets up the screen. The job must be loaded before views are bound and rendered, and the
     * cancel reasons are chosen from the job's status at creation.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_booking_inner_layout);
        List<CustomisationData> customisationDataList = new ArrayList<>();
        // The screen view goes to the app tracker and to Firebase under the same SCREEN_NAME.
        Tracker mTracker = ((TimeSaverzApplication) getApplication()).getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, SCREEN_NAME, null);

        // A saved bundle takes priority over the intent, so a recreated activity shows the same
        // job and jobType it had before. The keys match those written in onSaveInstanceState.
        if(savedInstanceState != null){
            Log.e(TAG, "OnCreate");
            jobData = savedInstanceState.getParcelable("JOB_DATA_SAVE_INSTANCE_KEY");
            jobType = savedInstanceState.getInt("JOB_TYPE_SAVE_INSTANCE_KEY");
        } else {
            getData();
        }

        // Must run after the job is loaded, because bindView reads the category template and
        // worker ID from jobData. Its click listeners read sharedPreferences only when clicked, by
        // which time it has been assigned below.
        bindView();
        Dialog progressDialog = new Dialog(getApplicationContext(), R.style.DialogSlideAnim);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Mode 0 is MODE_PRIVATE.
        sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences), 0);
        // The visited-screen event carries the stored userID, or "0" when none is stored.
        Map<String, Object> propMap = new HashMap<>();
        propMap.put("Screen Name", "Bookings Details");
        propMap.put("User ID", sharedPreferences.getString("userID", "0"));
        TimeSaverzApplication.sendCleverTapEvent("Visited Screen", propMap);
        editor = sharedPreferences.edit();
        // The number is stored with every '#' removed, so "12#34" becomes "1234". callAgent and
        // onRequestPermissionsResult dial whatever is stored under agentExotelNumber.
        if (jobData.getAgentExotelNumber() != null) {
            String event = jobData.getAgentExotelNumber();
            event = event.replaceAll("#", "");
            editor.putString("agentExotelNumber", event).apply();
        }
        userID = sharedPreferences.getString("userID", "");
        // Defaults to city 1 when none is stored. The rebook check in onOptionsItemSelected reads
        // the same key with a default of 0.
        cityID = sharedPreferences.getInt("cityID", 1);
        // The adapter gets this local list filled with the job's customisation entries, rendered
        // with the job's category template.
        customisationDataList.clear();
        customisationDataList.addAll(jobData.getCustomisationData());
        CustomisationListAdapter addonListAdapter = new CustomisationListAdapter(this, R.layout.customisation_list_item, customisationDataList, jobData.getCategoryTemplate());
        addons_list.setAdapter(addonListAdapter);
        if (jobData != null)
            setData(jobData);
        // An Assigned job gets seven reasons, the four general ones plus three penalty ones; every
        // other status gets the four general ones. The list is built only here, so it reflects the
        // status seen at creation.
        if (jobData.getJobStatus().equalsIgnoreCase(STATUS_ASSIGNED)) {
            cancelReasonsList.clear();
            cancelReasonsList.addAll(Arrays.asList(cancelReasons));
            cancelReasonsList.addAll(Arrays.asList(penaltyReasons));
        } else {
            cancelReasonsList.clear();
            cancelReasonsList.addAll(Arrays.asList(cancelReasons));
        }
    }

    /**
     * Reads the booking from the "data" extra and the job kind from "jobType". jobType becomes 0
     * when that extra is missing, which setData treats as none of 1, 2 or 3.
     */
    private void getData() {

        jobData = getIntent().getParcelableExtra("data");
        jobType = getIntent().getIntExtra("jobType", 0);
    }

    /**
     * Writes every field from the given job into the views and decides which rows, buttons and
     * cards are visible. It runs from onCreate and again after each successful payment. For that
     * reason most rows set both their shown and hidden states instead of relying on the layout
     * default.
     */
    @SuppressLint("SetTextI18n")
    private void setData(JobData jobData) {

        // The order ID row and value appear only for a non-null, non-empty job ID.
        if (jobData.getJobID() != null && !jobData.getJobID().equalsIgnoreCase("")) {
            order_id_layout.setVisibility(View.VISIBLE);
            order_id_value.setVisibility(View.VISIBLE);
            order_id_value.setText(jobData.getJobID());
        } else {
            order_id_layout.setVisibility(View.GONE);
            order_id_value.setVisibility(View.GONE);
        }

        if (jobData.getJobStatus() != null && !jobData.getJobStatus().equalsIgnoreCase("")) {
            order_status_value.setVisibility(View.VISIBLE);
            order_status_value.setText(jobData.getJobStatus());
        } else {
            order_status_value.setVisibility(View.GONE);
        }

        // An empty address is shown as "-".
        if (!jobData.getjobAddress().equalsIgnoreCase("")) {
            address.setText(jobData.getjobAddress());
        } else {
            address.setText("-");
        }
        // Costs are shown as the rupee symbol followed by the raw value, so a total of 499 appears
        // as the symbol then 499.
        service_cost_value.setText(getString(R.string.rupee_symbol) + jobData.getTotalCost());
        discount_received_value.setText(getString(R.string.rupee_symbol) + jobData.getDiscountReceived());

        // "paylater" maps to Cash and "paynow" to Online; any other value, such as an empty
        // string, also falls back to Cash. The label text is read back just below to decide the
        // pay button.
        if (jobData.getJobPaymentType().equalsIgnoreCase("paylater")) {
            payment_type_value.setText("Cash");
        } else if (jobData.getJobPaymentType().equalsIgnoreCase("paynow")) {
            payment_type_value.setText("Online");
        } else {
            payment_type_value.setText("Cash");
        }

        // The pay button needs three things: isShowPaymentButton is true, jobType is 1 or 2, and
        // the label is not Online. Example: flag true, jobType 2 and type paylater give Cash, so
        // the button shows. After a payment succeeds the type becomes paynow and the label Online,
        // so the next setData hides it.
        if (jobData.isShowPaymentButton()) {
            if (jobType == 1 || jobType == 2) {
                if (payment_type_value.getText().toString().equalsIgnoreCase("Online")) {
                    paynow.setVisibility(View.GONE);
                } else {
                    paynow.setVisibility(View.VISIBLE);
                }
            } else {
                paynow.setVisibility(View.GONE);
            }
        } else {
            paynow.setVisibility(View.GONE);
        }

        if (jobData.getCustomisationData().size() > 0) {
            customisationDetailscardView.setVisibility(View.VISIBLE);
        } else {
            customisationDetailscardView.setVisibility(View.GONE);
        }

        // Looks for a bundled drawable named category_icon_ plus the icon ID; getIdentifier
        // returns 0 when there is none. For icon ID 7 it looks for category_icon_7. If that is
        // absent, Picasso loads the files base link, plus the icons identifier, plus "/7.png".
        Resources res = getResources();
        int drawableId = res.getIdentifier("category_icon_" + jobData.getIconID(),
                "drawable", getPackageName());
        if (drawableId != 0) {
            my_jobs_category_icon.setImageResource(drawableId);
        } else {
            Picasso.with(this).load(res.getString(R.string.files_base_link) + res.getString(R.string.icons_identifier) + "/" + jobData.getIconID() + ".png").fit().into(my_jobs_category_icon);
        }

        // The title needs both the category and the supercategory name to be non-null, non-empty
        // and not "dummy" once trimmed, or it is hidden. When shown it reads the category name, a
        // space, then the supercategory name.
        if (jobData.getCategoryName() != null && !jobData.getCategoryName().equalsIgnoreCase("") && !jobData.getCategoryName().trim().equalsIgnoreCase("dummy")) {
            if(jobData.getsupercategoryName() != null && !jobData.getsupercategoryName().trim().equalsIgnoreCase("dummy") && !jobData.getsupercategoryName().equalsIgnoreCase("") ){
                my_jobs_category_title.setVisibility(View.VISIBLE);
                my_jobs_category_title.setText(jobData.getCategoryName()+" "+jobData.getsupercategoryName());
            } else {
                my_jobs_category_title.setVisibility(View.GONE);
            }

        } else {

            my_jobs_category_title.setVisibility(View.GONE);
        }

        // The subcategory and variable names follow the same rule as the title, without needing
        // each other, and are shown trimmed.
        if (jobData.getSubcategoryName() != null && !jobData.getSubcategoryName().equalsIgnoreCase("") && !jobData.getSubcategoryName().trim().equalsIgnoreCase("dummy")) {

            subcategory_text.setVisibility(View.VISIBLE);
            subcategory_text.setText(jobData.getSubcategoryName().trim());

        } else {

            subcategory_text.setVisibility(View.GONE);
        }

        if (jobData.getVariableName() != null && !jobData.getVariableName().equalsIgnoreCase("") && !jobData.getVariableName().trim().equalsIgnoreCase("dummy")) {

            variable_subcategory_name.setVisibility(View.VISIBLE);
            variable_subcategory_name.setText(jobData.getVariableName().trim());
        } else {
            variable_subcategory_name.setVisibility(View.GONE);
        }

        // Shows the job's preformatted time text. A successful putRescheduleData later overwrites
        // this view with the server's new value.
        if (jobData.getJobTimeHours() != null && !jobData.getJobTimeHours().equalsIgnoreCase("")) {
            date_time_selected.setVisibility(View.VISIBLE);
            date_time_selected.setText(jobData.getJobTimeHours().trim());
        } else {
            date_time_selected.setVisibility(View.GONE);
        }
        // For jobType 1, the call button and profile link appear only for Assigned or In Progress
        // jobs. A Pending job swaps the agent name for a waiting message and hides both. Other
        // statuses keep the worker name and profile link, and leave the call button as the layout
        // declares it.
        if (jobType == 1) {
            agentCardView.setVisibility(View.VISIBLE);
            agent_name.setText(jobData.getWorkerName());
            viewAgentProfile.setVisibility(View.VISIBLE);
            if (jobData.getJobStatus().equalsIgnoreCase(STATUS_ASSIGNED) || jobData.getJobStatus().equalsIgnoreCase(STATUS_IN_PROGRESS)) {
                call_button.setVisibility(View.VISIBLE);
                viewAgentProfile.setVisibility(View.VISIBLE);
                // The call listener is attached only on this branch, so only an assigned or
                // in-progress agent can be called from this screen. Each tap logs an event before
                // dialling.
                call_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> propMap = new HashMap<>();
                        propMap.put("Call To", "Agent - Booking Details");
                        propMap.put("User ID", sharedPreferences.getString("userID", "0"));
                        TimeSaverzApplication.sendCleverTapEvent("Call Button Clicked", propMap);
                        callAgent();

                    }
                });
            } else if (jobData.getJobStatus().toLowerCase().equalsIgnoreCase(STATUS_PENDING)) {
                agent_name.setText("A Timesaver will be assigned shortly");
                call_button.setVisibility(View.GONE);
                viewAgentProfile.setVisibility(View.GONE);
            }
        } else if (jobType == 2) {
            agentCardView.setVisibility(View.VISIBLE);
            agent_name.setText(jobData.getWorkerName());
            viewAgentProfile.setVisibility(View.GONE);
            call_button.setVisibility(View.GONE);
        } else if (jobType == 3) {
            agentCardView.setVisibility(View.GONE);
            call_button.setVisibility(View.GONE);
        }

        // The duration is shown as the number plus " hrs", so 3 becomes "3 hrs"; 0 hides the row.
        if (jobData.getJobDurationHours() != 0) {
            jobDurationContainer.setVisibility(View.VISIBLE);
            jobDurationValue.setText(String.valueOf(jobData.getJobDurationHours()) + " hrs");
        } else {
            jobDurationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Dials the number stored under agentExotelNumber directly with ACTION_CALL. Without the
     * CALL_PHONE permission it only asks for it. The call is then placed from
     * onRequestPermissionsResult, which rebuilds the same intent, so the two builders must be kept
     * in step.
     */
    private void callAgent() {

        Intent intent =
                new Intent(
                        Intent.ACTION_CALL,
                        Uri.parse(
                                "tel:" + sharedPreferences.getString("agentExotelNumber", "")
                        )
                );
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSION_ACCESS_CALL_PHONE);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Asks the server to connect a call for this job ID behind a progress dialog the user cannot
     * cancel. On success the response data is shown as a toast, on an error body its message is
     * shown, and an empty body shows EXCEPTION_MESSAGE_CALL_AGENT.
     */
    private void callAgentAPI() {

        if (webHelper.isConnected()) {
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.show();
            // The credentials come from the application's basic authorization helper, as in every
            // other request in this class.
            TimeSaverzApplication.getV5ApiEndpointInterface().callAgent(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), jobData.getJobID()).enqueue(new Callback<CallAgentResponse>() {
                @Override
                public void onResponse(Response<CallAgentResponse> response, Retrofit retrofit) {
                    if (response.body() != null) {
                        if (response.body().isStatus()) {
                            pd.dismiss();
                            CallAgentResponse res = response.body();
                            Toast.makeText(getApplicationContext(), res.getData(), Toast.LENGTH_SHORT).show();
                        } else {
                            if (response.body().getError() != null && response.body().getError().getMessage() != null) {

                                pd.dismiss();
                                Toast.makeText(getApplicationContext(), response.body().getError().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {

                        pd.dismiss();
                        Toast.makeText(getApplicationContext(), EXCEPTION_MESSAGE_CALL_AGENT, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    if(t != null && t.getMessage() != null){

                        Log.e(TAG," "+t.getMessage());
                    }
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates webHelper, looks up the views and attaches the listeners for the profile link,
     * add-ons list, toolbar and pay button. Values are filled in later by setData.
     */
    private void bindView() {

        webHelper = new WebHelper(this);
        my_jobs_category_title = (TextView) findViewById(R.id.my_jobs_category_title);
        my_jobs_category_icon = (ImageView) findViewById(R.id.my_jobs_category_icon);
        subcategory_text = (TextView) findViewById(R.id.subcategory_text);
        variable_subcategory_name = (TextView) findViewById(R.id.variable_subcategory_name);
        date_time_selected = (TextView) findViewById(R.id.date_time_selected);
        order_id_value = (TextView) findViewById(R.id.order_id_value);
        order_status_value = (TextView) findViewById(R.id.order_status_value);
        address = (TextView) findViewById(R.id.address);
        service_cost_value = (TextView) findViewById(R.id.service_cost_value);
        discount_received_value = (TextView) findViewById(R.id.discount_received_value);
        payment_type_value = (TextView) findViewById(R.id.payment_type_value);
        agent_name = (TextView) findViewById(R.id.agent_name);
        call_button = (ImageView) findViewById(R.id.call_button);
        agentCardView = (CardView) findViewById(R.id.agent_details);
        paynow = (Button) findViewById(R.id.paynow);
        addons_list = (ListView) findViewById(R.id.addons_list);
        order_id_layout = (RelativeLayout) findViewById(R.id.order_id_layout);
        viewAgentProfile = (TextView) findViewById(R.id.view_agent_profile);
        CircleImageView profileCircleImageView = (CircleImageView) findViewById(R.id.profile_image);
        jobDurationContainer = (RelativeLayout) findViewById(R.id.job_duration_container);
        jobDurationValue = (TextView) findViewById(R.id.job_duration_value);
        paymentDetailsCardView = (CardView) findViewById(R.id.payment_details);

        // The payment details card is hidden for category templates containing "singlecheckout"
        // and when no job is loaded.
        if (jobData != null) {

            if (!jobData.getCategoryTemplate().contains("singlecheckout")) {

                paymentDetailsCardView.setVisibility(View.VISIBLE);
            } else {
                paymentDetailsCardView.setVisibility(View.GONE);
            }
        } else {
            paymentDetailsCardView.setVisibility(View.GONE);
        }

        // The agent photo URL is the configured base link, plus "/", plus the worker ID, plus
        // ".jpg". The placeholder fills the image until Picasso finishes loading.
        Picasso.with(this).load(getString(R.string.get_agent_profile_pictures_base_link) + "/" + jobData.getWorkerID() + ".jpg").fit().placeholder(R.drawable.profile_new_1).into(profileCircleImageView);

        // Opens AgentProfileActivity with the whole job under "data", but only after webHelper
        // reports a connection.
        viewAgentProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webHelper.isConnected()) {
                    if (jobData != null) {

                        Map<String, Object> propMap = new HashMap<>();
                        propMap.put("Button Name", "View Agent Profile");
                        propMap.put("User ID", sharedPreferences.getString("userID", "0"));
                        TimeSaverzApplication.sendCleverTapEvent("Button Clicked", propMap);

                        Intent intent = new Intent(MyBookingInnerActivity.this, AgentProfileActivity.class);
                        intent.putExtra("data", jobData);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Lets the add-ons list scroll by itself inside its scrolling parent. Every event is
        // passed on to the list and then reported as handled by returning true. Events other than
        // down and up leave the interception setting as it was.
        addons_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle ListView touch events.
                v.onTouchEvent(event);
                return true;
            }
        });

        customisationDetailscardView = (CardView) findViewById(R.id.addon_details);
        // The title is set before setSupportActionBar so the action bar shows it; navigation
        // clicks go to onBackPressed.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Order Details");
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The pay button first checks the connection and logs the payment-initiated event, then
        // opens the bottom payment options dialog.
        paynow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webHelper.isConnected()) {

                    Map<String, Object> propMap = new HashMap<>();
                    propMap.put("User ID", sharedPreferences.getString("userID", "0"));
                    TimeSaverzApplication.sendCleverTapEvent("Order Payment Initiated", propMap);
                    paymentSelectionOptions();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The showcase is posted to run after inflation so the menu item's view can be found by its
     * ID. singleUse with the key bookingsMoreActionsShowcase makes the library show this hint
     * once. setDelay waits 500 ms before it appears.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_job_actions, menu);
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                View view = findViewById(R.id.item_more_actions);
                new MaterialShowcaseView.Builder(MyBookingInnerActivity.this)
                        .setTarget(view)
                        .renderOverNavigationBar()
                        .setDismissOnTargetTouch(true)
                        .setTargetTouchable(true)
                        .setDismissText("OK")
                        .setContentText("Click here for more actions!")
                        .setDelay(500)
                        .singleUse("bookingsMoreActionsShowcase")
                        .show();
            }
        });
        return true;
    }

    /**
     * Runs before the menu is shown, and again after supportInvalidateOptionsMenu in updateUI. For
     * jobType 1, reschedule and cancel are shown only for Pending or Assigned jobs, and rebook
     * keeps the visibility the menu resource gives it. For every other jobType, reschedule and
     * cancel are hidden and rebook is decided below.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem item_reschedule = menu.findItem(R.id.item_reschedule);
        MenuItem item_rebook = menu.findItem(R.id.item_rebook);
        MenuItem item_cancel = menu.findItem(R.id.item_cancel);

        if (jobType == 1) {
            if (jobData.getJobStatus().equalsIgnoreCase(STATUS_PENDING) || jobData.getJobStatus().equalsIgnoreCase(STATUS_ASSIGNED)) {
                item_reschedule.setVisible(true);
                item_cancel.setVisible(true);
            } else {
                item_reschedule.setVisible(false);
                item_cancel.setVisible(false);
            }
        } else {
            item_reschedule.setVisible(false);
            item_cancel.setVisible(false);
            SubCategoryVariableItem variableItem;
            try {
                // Rebook is offered only when the job's AMC flag is "0", it has no customisation
                // entries, and its variable ID exists in the local database. A non-numeric
                // variable ID makes parseInt throw, and the catch turns that into a hidden item.
                if (jobData.getJobIsAMC() != null && jobData.getJobIsAMC().equalsIgnoreCase("0") &&
                        (jobData.getCustomisationData() == null || jobData.getCustomisationData().size() == 0)) {

                    variableItem = (SubCategoryVariableItem) new ModelDAO(TimeSaverzApplication.getDatabase()).getModelById(Integer.parseInt(jobData.getVariableID()), SubCategoryVariableItem.class);

                    if (variableItem != null) {
                        item_rebook.setVisible(true);
                    } else {
                        item_rebook.setVisible(false);
                    }
                } else {
                    item_rebook.setVisible(false);
                }


            } catch (Exception e) {
                item_rebook.setVisible(false);
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.item_cancel:
                cancelJob();
                return true;
            // Help receives a FetchOrderItem built from this job. Its service name reads category,
            // " - ", subcategory, then the variable name in brackets, for example Cleaning -
            // Kitchen (Large). parseInt on the icon and job IDs means both must be numeric
            // strings.
            case R.id.item_help_and_support:

                Map<String, Object> propMap = new HashMap<>();
                propMap.put("Button Name", "Help & Support");
                propMap.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Button Clicked", propMap);
                fetchOrderItem = new FetchOrderItem();

                fetchOrderItem.setClicked(true);
                fetchOrderItem.setIconID(Integer.parseInt(jobData.getIconID()));
                fetchOrderItem.setFormattedDate(jobData.getJobDate());
                fetchOrderItem.setJobFormattedTime(jobData.getJobTime());
                fetchOrderItem.setJobID(Integer.parseInt(jobData.getJobID()));
                fetchOrderItem.setJobStatus(jobData.getJobStatus());
                fetchOrderItem.setJobTimeHours(jobData.getJobTimeHours());
                fetchOrderItem.setServiceName(jobData.getCategoryName() + " - " + jobData.getSubcategoryName() + " (" + jobData.getVariableName() + ")");


                Intent intent = new Intent(this, HelpActivity.class);
                intent.putExtra("orderDetails", fetchOrderItem);
                intent.putExtra("fromMyBooking", fromMyBooking);
                startActivity(intent);

                return true;
            case R.id.item_rebook:
                // Rebooking goes ahead only when the job's city equals the stored cityID, read
                // here with a default of 0. Otherwise an alert asks the user to change city.
                if (jobData.getCityID() == sharedPreferences.getInt("cityID", 0)) {
                    rebookJob();
                } else {

                    webHelper.errorDialog("Alert!", "This job was booked from a city other than your current city. Please change you city to continue.", true);
                }

                return true;
            case R.id.item_reschedule:
                rescheduleJob();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {

        return super.onMenuOpened(featureId, menu);
    }

    private void rescheduleJob() {

        getRescheduleDatesAndTime();
    }

    /**
     * Loads reschedule dates for this job's category and city, then opens the picker. Choosing a
     * slot stores it in jobDate, jobTime and jobFixedTime and sends it through putRescheduleData.
     */
    private void getRescheduleDatesAndTime() {

        if (webHelper.isConnected()) {

            // The first date and its first slot are preselected. When the response has no date, or
            // the first date has no slot, an error message is shown instead.
            TimeSaverzApplication.getV5ApiEndpointInterface().getRescheduledDatesAndTime(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), 1, jobData.getCategoryID(), cityID).enqueue(new Callback<BookingDateResponse>() {
                @Override
                public void onResponse(Response<BookingDateResponse> response, Retrofit retrofit) {
                    if (response.body() != null) {

                        if (response.body().isSuccess()) {

                            List<DateItem> dateItemList = response.body().getData().getDates();
                            if (dateItemList == null || dateItemList.isEmpty() || dateItemList.get(0).getSlots() == null || dateItemList.get(0).getSlots().isEmpty()) {
                                Toast.makeText(getApplicationContext(), EXCEPTION_MESSAGE_RESCHEDULE, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            DateItem dateItem = dateItemList.get(0);
                            SlotItem slotItem = (SlotItem) dateItem.getSlots().get(0);

                            BookingDateTimeSelectionDialogFragment bookingDateTimeSelectionDialogFragment =
                                    new BookingDateTimeSelectionDialogFragment(dateItemList,
                                            dateItem,
                                            slotItem,
                                            new BookingDateTimeSelectionDialogFragment.DateTimeSlotChangeInterface() {
                                                @Override
                                                public void onDateTimeChanged(DateItem selectedDateItem,
                                                                              SlotItem selectedSlotItem,
                                                                              boolean refresh) {
                                                    // These fields must be set before putRescheduleData,
                                                    // which reads them instead of taking parameters.
                                                    jobDate = selectedDateItem.getActualDate();
                                                    jobTime = selectedSlotItem.getActualSlot();
                                                    jobFixedTime = selectedSlotItem.getActualFixedTime();
                                                    putRescheduleData();
                                                }
                                            });
                            // The picker can be dismissed by the user and slides in with the
                            // bottom animation style.
                            bookingDateTimeSelectionDialogFragment.setCancelable(true);
                            bookingDateTimeSelectionDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogBottomSlideAnimation);

                            FragmentManager fragmentManager = getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.add(bookingDateTimeSelectionDialogFragment, "Date and Time Selection Popup");
                            // commitAllowingStateLoss lets the picker be added even if the
                            // response arrives after the activity has saved its state. A dialog
                            // added that way is not restored when the activity is recreated.
                            fragmentTransaction.commitAllowingStateLoss();


                        } else {

                            if (response.body().getError() != null && response.body().getError().getMessage() != null) {
                                Toast.makeText(getApplicationContext(), response.body().getError().getMessage(), Toast.LENGTH_LONG).show();
                            } else {

                                Toast.makeText(getApplicationContext(), EXCEPTION_MESSAGE_RESCHEDULE, Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {

                        Toast.makeText(getApplicationContext(), EXCEPTION_MESSAGE_RESCHEDULE, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the new date, slot and fixed time for this job and user behind a progress dialog the
     * user cannot cancel. On success it raises MyJobsFragment.reloadData, logs an analytics event
     * and shows the server's new time text. jobData keeps its old date.
     */
    private void putRescheduleData() {
        if (webHelper.isConnected()) {
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("Rescheduling...");
            pd.setCancelable(false);
            pd.show();
            TimeSaverzApplication
                    .getV5ApiEndpointInterface()
                    .putRescheduledDatesAndTime(TimeSaverzApplication
                            .getEncodedCredentialsForBasicAuthorization(), 2, userID, jobData.getJobID(), jobDate, jobTime, jobFixedTime).enqueue(new Callback<RescheduleResponse>() {
                @Override
                public void onResponse(Response<RescheduleResponse> response, Retrofit retrofit) {
                    if (response.body() != null) {
                        pd.dismiss();
                        RescheduleResponse res = response.body();
                        if (response.body().isStatus()) {

                            // Raised on success only; error bodies show their message, if any, and
                            // leave the flag unchanged.
                            MyJobsFragment.reloadData = true;

                            //clevertap
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            // Both dates are parsed as yyyy-MM-dd. The day gap is the millisecond
                            // difference divided by 86,400,000 and truncated. A move to a date
                            // three days after the job date gives 3, and a move to an earlier date
                            // gives a negative number. A parse failure only skips the event.
                            try {
                                Date d1 = format.parse(jobDate);
                                String reschedule_day = new SimpleDateFormat("yyyy-MM-dd").format(d1);

                                Date d2 = format.parse(jobData.getJobDate());

                                long diff = d1.getTime() - d2.getTime();
                                int days = (int) (diff / (1000 * 60 * 60 * 24));


                                Map<String, Object> propMap = new HashMap<>();
                                propMap.put("Rescheduled Day", reschedule_day);
                                propMap.put("Rescheduled to after days", days);
                                propMap.put("User ID", sharedPreferences.getString("userID", "0"));
                                TimeSaverzApplication.sendCleverTapEvent("Order Rescheduled", propMap);
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage(), e);
                            }


                            // The toast joins the server's message, " to ", and the trimmed new
                            // time text.
                            date_time_selected.setText(res.getData().getJobTimeHours().trim());
                            Toast.makeText(getApplicationContext(), res.getData().getRescheduledMessage() + " to " + res.getData().getJobTimeHours().trim(), Toast.LENGTH_SHORT).show();
                        } else {

                            if (res.getError() != null && res.getError().getMessage() != null) {

                                Toast.makeText(getApplicationContext(), res.getError().getMessage(), Toast.LENGTH_LONG).show();
                            }

                        }
                    } else {
                        pd.dismiss();
                        Toast.makeText(getApplicationContext(), EXCEPTION_MESSAGE_RESCHEDULE, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), EXCEPTION_MESSAGE_RESCHEDULE, Toast.LENGTH_SHORT).show();
                    if (t != null && t.getMessage() != null) {

                        Log.e(TAG, " " + t.getMessage());
                    }
                }
            });
        } else {
            webHelper.errorDialog(getResources().getString(R.string.sorry_text), getResources().getString(R.string.check_internet), true);
        }
    }

    /**
     * Needs a connection, then starts the rebook flow: fetchBookingDates opens the picker and
     * AddCartItemAsyncTask builds the cart.
     */
    private void rebookJob() {


        if (webHelper.isConnected()) {

            fetchBookingDates();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the reason picker with cancelReasonsList; the chosen index comes back through
     * onPositiveClick.
     */
    private void cancelJob() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();

        CancelReasonAlertDialog cancelReasonAlertDialog = new CancelReasonAlertDialog(cancelReasonsList);

        cancelReasonAlertDialog.show(supportFragmentManager, "alert_dialog_radio");

    }

    /**
     * The reason sent is taken from cancelReasonsList at the given position; the reason string
     * passed in is not used.
     */
    @Override
    public void onPositiveClick(int position, String reason) {

        cancelJob(cancelReasonsList.get(position));
    }

    /**
     * Logs the cancellation-reason event before sending the request, so the event is recorded even
     * if the server refuses. The request carries user, job ID, total cost and reason. On success
     * the reload flag is raised and updateUI switches the screen to the cancelled state.
     */
    private void cancelJob(String reason) {

        if (webHelper.isConnected()) {

            Map<String, Object> propMap = new HashMap<>();
            propMap.put("Cancellation Reason", reason);
            propMap.put("User ID", sharedPreferences.getString("userID", "0"));
            TimeSaverzApplication.sendCleverTapEvent("Order Cancelled", propMap);

            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("Cancelling Job :(");
            pd.setCancelable(false);
            pd.show();
            TimeSaverzApplication.getV5ApiEndpointInterface().cancelJob(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), userID, jobData.getJobID(), jobData.getTotalCost(), reason).enqueue(new Callback<CancelJobResponse>() {
                @Override
                public void onResponse(Response<CancelJobResponse> response, Retrofit retrofit) {
                    if (response.body() != null) {

                        if (response.body().isStatus()) {
                            // The flag is raised before the dialog is dismissed and the screen
                            // updated, so returning to the job list reloads it even if the user
                            // leaves at once.
                            MyJobsFragment.reloadData = true;
                            pd.dismiss();

                            fromAction = "Cancelled";
                            updateUI(fromAction);
                        } else {

                            if (response.body().getError() != null && response.body().getError().getMessage() != null) {

                                pd.dismiss();
                                Toast.makeText(getApplicationContext(), response.body().getError().getMessage(), Toast.LENGTH_LONG).show();

                            } else {
                                pd.dismiss();
                                Toast.makeText(getApplicationContext(), EXCEPTION_MESSAGE_CANCEL, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        pd.dismiss();
                        Toast.makeText(getApplicationContext(), EXCEPTION_MESSAGE_CANCEL, Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Throwable t) {
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), EXCEPTION_MESSAGE_CANCEL, Toast.LENGTH_SHORT).show();
                    if(t != null && t.getMessage() != null){

                        Log.e(TAG," "+t.getMessage());
                    }
                }
            });
        } else {

            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only "Cancelled" is handled. jobType is set to 3 before supportInvalidateOptionsMenu, so
     * onPrepareOptionsMenu hides reschedule and cancel. The status text, agent card, pay button
     * and order ID row are changed directly instead of re-running setData.
     */
    private void updateUI(String fromAction) {

        if (fromAction.equalsIgnoreCase("Cancelled")) {

            jobType = 3;
            order_status_value.setText("CANCELLED");
            agentCardView.setVisibility(View.GONE);
            paynow.setVisibility(View.GONE);
            order_id_layout.setVisibility(View.GONE);
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Case 1 is MY_PERMISSION_ACCESS_CALL_PHONE from callAgent. When the permission is granted,
     * the call intent is rebuilt from the stored number and started, and a SecurityException is
     * only logged. A denial or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {

            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent =
                            new Intent(
                                    Intent.ACTION_CALL,
                                    Uri.parse(
                                            "tel:" + sharedPreferences.getString("agentExotelNumber", "")
                                    )
                            );
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        startActivity(intent);
                    } catch (SecurityException ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Builds a CartItem that repeats this job with a newly picked date and slot, with database
     * work off the main thread. Templates without "singlecheckout" are saved to the local database
     * and lead to the cart. "singlecheckout" ones stay in memory and go to
     * AddressSelectionActivity.
     */
    private class AddCartItemAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private DateItem selectedDate;
        private SlotItem selectedSlot;

        private AddCartItemAsyncTask(DateItem selectedDate, SlotItem selectedSlot) {
            this.selectedDate = selectedDate;
            this.selectedSlot = selectedSlot;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the activity field rather than a local so onPostExecute can find and
            // dismiss it.
            progressDialog = new ProgressDialog(MyBookingInnerActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            cartItem = new CartItem();
            ModelDAO modelDAO = new ModelDAO(TimeSaverzApplication.getDatabase());
            List<CustomisationData> customisationDataList = new ArrayList<>();

            try {

                int mCategoryID = Integer.parseInt(jobData.getCategoryID());
                int mSupercategoryID = Integer.parseInt(jobData.getSupercategoryID());

                // The category row supplies only the prepaid flag; the other fields come from
                // jobData, with the IDs parsed from strings.
                CategoryItem categoryItem = (CategoryItem) modelDAO.getModelById(mCategoryID,
                        CategoryItem.class);

                cartItem.setSupercategoryID(mSupercategoryID);
                cartItem.setSupercategoryName(jobData.getSupercategoryName());
                cartItem.setCategoryID(mCategoryID);
                cartItem.setPrepaid(categoryItem.isPrepaid());
                cartItem.setCategoryName(jobData.getCategoryName());
                cartItem.setCategoryIcon(Integer.parseInt(jobData.getIconID()));
                cartItem.setSubCategoryID(Integer.parseInt(jobData.getSubcategoryID()));
                cartItem.setSubCategoryName(jobData.getSubcategoryName());
                cartItem.setVariableID(Integer.parseInt(jobData.getVariableID()));
                cartItem.setVariableName(jobData.getVariableName());

                double discount;
                int discountReceived;
                int totalCost;
                // Without a selected date the surge factor stays 1, so the total uses the plain
                // pay-now cost.
                double surgeFactor = 1;
                if (selectedDate != null) {

                    surgeFactor = selectedDate.getSurgeFactor();
                }
                // The locally stored variable row supplies the current pay-now cost and discount,
                // rather than the prices recorded on the old job.
                SubCategoryVariableItem subCategoryVariableItem = (SubCategoryVariableItem) modelDAO.getModelById(
                        Integer.parseInt(jobData.getVariableID()),
                        SubCategoryVariableItem.class);

                // actualCost is the undiscounted price, (pay-now cost + discount) × quantity.
                // totalCost is pay-now cost × surge × quantity, truncated to int. Example: cost
                // 400, discount 100, quantity 2, surge 1 give 1000 and 800, a discount of 200.
                // With surge 1.5 the total is 1200, the difference is -200, and the discount is
                // clamped to 0.
                int actualCost = (subCategoryVariableItem.getVariablePayNowCost() + subCategoryVariableItem.getDiscountReceived()) * Integer.parseInt(jobData.getJobQuantity());

                totalCost = (int) ((subCategoryVariableItem.getVariablePayNowCost() * surgeFactor) * Integer.parseInt(jobData.getJobQuantity()));
                discount = actualCost - totalCost;
                discountReceived = (int) discount;
                if (discountReceived < 0) {
                    discountReceived = 0;
                }
                cartItem.setActualCost(actualCost);
                cartItem.setTotalCost(totalCost);
                cartItem.setDiscountReceived(discountReceived);
                // Date, slot and fixed time come from the picker's choice. The humanized text
                // reads the humanized date, a comma, then the formatted slot.
                cartItem.setJobDate(selectedDate.getActualDate());
                cartItem.setJobTime(selectedSlot.getActualSlot());
                cartItem.setJobFixedTime(selectedSlot.getActualFixedTime());
                cartItem.setJobQuantity(Integer.parseInt(jobData.getJobQuantity()));
                cartItem.setJobIsCombo(Integer.parseInt(jobData.getJobIsCombo()));
                cartItem.setJobIsAMC(Integer.parseInt(jobData.getJobIsAMC()));
                // A rebook always counts as one service and carries empty remarks.
                cartItem.setNumberOfServices(1);
                cartItem.setJobRemarks("");
                cartItem.setHumanizedDateWithTime(selectedDate.getHumanizedDate() + ", " + selectedSlot.getFormattedSlot());
                cartItem.setCategoryTemplate(jobData.getCategoryTemplate());

                cartItem.setServiceName(jobData.getCategoryName() + " " + jobData.getSupercategoryName());

                Map<String, Object> propMap = new HashMap<>();
                propMap.put("Service Name", jobData.getCategoryName() + " " + jobData.getSupercategoryName() + " " + jobData.getSubcategoryName() + " " + jobData.getVariableName());
                propMap.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Order Rebook Initiated", propMap);

                // Only carts whose template lacks "singlecheckout" are saved here; a
                // singlecheckout cart travels as a Parcelable extra instead.
                if (jobData.getCategoryTemplate() != null && !jobData.getCategoryTemplate().contains("singlecheckout")) {
                    modelDAO.persist(cartItem);
                }


                // Each customisation entry is linked to the new cart item. The entries are bulk
                // saved with a saved cart, or attached to the in-memory cart for singlecheckout.
                if (jobData.getCustomisationData() != null && !jobData.getCustomisationData().isEmpty()) {
                    for (CustomisationData customisationData : jobData.getCustomisationData()) {

                        customisationData.setCartItem(cartItem);
                        customisationDataList.add(customisationData);
                    }
                    if (jobData.getCategoryTemplate() != null && !jobData.getCategoryTemplate().contains("singlecheckout")) {
                        modelDAO.bulkPersist(customisationDataList);
                    } else {
                        cartItem.setCustomisationData(customisationDataList);
                    }
                }
            } catch (Exception exception) {

                // Any failure above removes the cart item and its customisation entries from the
                // database so no partial cart is left behind. The task reports false whether or
                // not that cleanup succeeds.
                try {

                    modelDAO.remove(cartItem, true);
                    modelDAO.bulkDelete(customisationDataList, true);

                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    return false;
                }

                Log.e(TAG, exception.getMessage(), exception);
                return false;
            }

            return true;
        }

        /**
         * Acts only while the progress dialog is still showing. Success with a non-singlecheckout
         * template opens the cart with a toast. Success with singlecheckout opens address
         * selection with the template and the cart item. Anything else, including a null template,
         * shows the rebook failure toast.
         */
        @Override
        protected void onPostExecute(Boolean isSuccessful) {
            super.onPostExecute(isSuccessful);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();

                // The template is checked again here because doInBackground returns only a flag,
                // not which path it took.
                if (isSuccessful && jobData.getCategoryTemplate() != null && !jobData.getCategoryTemplate().contains("singlecheckout")) {
                    startActivity(new Intent(MyBookingInnerActivity.this, CartViewActivityNew.class));
                    Toast.makeText(MyBookingInnerActivity.this, "Added to cart!", Toast.LENGTH_SHORT).show();
                } else if (isSuccessful && jobData.getCategoryTemplate() != null && jobData.getCategoryTemplate().contains("singlecheckout")) {

                    Intent addressAndPaymentIntent = new Intent(MyBookingInnerActivity.this, AddressSelectionActivity.class);
                    addressAndPaymentIntent.putExtra("categoryTemplate", jobData.getCategoryTemplate());
                    addressAndPaymentIntent.putExtra("singleCheckout", (Parcelable) cartItem);
                    startActivity(addressAndPaymentIntent);
                } else {
                    Toast.makeText(MyBookingInnerActivity.this, "Sorry, could not rebook your job!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Loads bookable dates for the job's category in the current city, then opens the picker with
     * the first date and its first slot preselected. Each slot the user confirms starts a new
     * AddCartItemAsyncTask. The isShowing checks make each outcome dismiss the loading dialog and
     * toast once.
     */
    void fetchBookingDates() {
        final ProgressDialog dateTimeLoadingDialog = new ProgressDialog(this);
        dateTimeLoadingDialog.setCancelable(false);
        dateTimeLoadingDialog.setMessage("Loading Booking Dates");
        dateTimeLoadingDialog.show();
        // The category ID must be a numeric string; it is parsed before the request goes out.
        int mCategoryID = Integer.parseInt(jobData.getCategoryID());
        TimeSaverzApplication.getV5ApiEndpointInterface()
                .fetchBookingDates(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(),
                        mCategoryID, cityID).enqueue(new Callback<BookingDateResponse>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Response<BookingDateResponse> response, Retrofit retrofit) {

                if (response.body() != null) {
                    BookingDateResponse bookingDateResponse = response.body();
                    // Success counts only while the loading dialog is still showing; otherwise the
                    // response falls through to the error branch below.
                    if (bookingDateResponse.isSuccess() && dateTimeLoadingDialog.isShowing()) {
                        dateTimeLoadingDialog.dismiss();
                        // An empty date list, or a first date with no slots, gives the
                        // could-not-load toast instead of the picker.
                        final List<DateItem> dateItemList = bookingDateResponse.getData().getDates();
                        if (dateItemList != null && !dateItemList.isEmpty() && dateItemList.get(0).getSlots() != null && !dateItemList.get(0).getSlots().isEmpty()) {
                            BookingDateTimeSelectionDialogFragment bookingDateTimeSelectionDialogFragment = new BookingDateTimeSelectionDialogFragment(dateItemList,
                                    dateItemList.get(0),
                                    (SlotItem) dateItemList.get(0).getSlots().get(0),
                                    new BookingDateTimeSelectionDialogFragment.DateTimeSlotChangeInterface() {
                                        @Override
                                        public void onDateTimeChanged(DateItem selectedDate,
                                                                      SlotItem selectedSlot,
                                                                      boolean refresh) {
                                            // Each confirmation builds its own task with the
                                            // chosen date and slot.
                                            new AddCartItemAsyncTask(selectedDate, selectedSlot).execute();
                                        }
                                    });

                            bookingDateTimeSelectionDialogFragment.setCancelable(true);
                            bookingDateTimeSelectionDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogBottomSlideAnimation);
                            bookingDateTimeSelectionDialogFragment.show(getSupportFragmentManager(), DATE_TIME_SELECTION_DIALOG);
                        } else {
                            if (dateTimeLoadingDialog.isShowing()) {
                                dateTimeLoadingDialog.dismiss();
                                Toast.makeText(MyBookingInnerActivity.this
                                        , "Sorry, Could not load booking dates"
                                        , Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    } else {

                        if (bookingDateResponse.getError() != null && bookingDateResponse.getError().getMessage() != null) {
                            if (dateTimeLoadingDialog.isShowing()) {
                                dateTimeLoadingDialog.dismiss();
                                Toast.makeText(MyBookingInnerActivity.this, bookingDateResponse.getError().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (dateTimeLoadingDialog.isShowing()) {
                                dateTimeLoadingDialog.dismiss();
                                Toast.makeText(MyBookingInnerActivity.this, "Sorry, Could not load booking dates", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else if (dateTimeLoadingDialog.isShowing()) {
                    dateTimeLoadingDialog.dismiss();
                    Toast.makeText(MyBookingInnerActivity.this, "Sorry, Could not load booking dates", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (dateTimeLoadingDialog.isShowing()) {
                    dateTimeLoadingDialog.dismiss();
                    Toast.makeText(MyBookingInnerActivity.this
                            , "Sorry, Could not load booking dates", Toast.LENGTH_SHORT).show();
                }

                if (t != null && t.getMessage() != null) {

                    Log.e(TAG, " " + t.getMessage());
                }
            }
        });
    }

    /**
     * Asks the server for a transaction ID for this job, its total cost and the chosen gateway,
     * then closes the options dialog and opens that gateway. For Razorpay, the stored methodType
     * picks card, netbanking or wallet; a value matching none of them starts nothing.
     */
    void fetchTransactionID(final String paymentOption, final Dialog dialog) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
        TimeSaverzApplication.getV5ApiEndpointInterface().fetchTransactionID(
                TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization()
                , jobData.getJobID()
                , jobData.getTotalCost()
                , paymentOption)
                .enqueue(new Callback<FetchRetryTransactionIDResponse>() {
                    @Override
                    public void onResponse(Response<FetchRetryTransactionIDResponse> response, Retrofit retrofit) {
                        if (response.body() != null) {
                            final FetchRetryTransactionIDResponse fetchRetryTransactionIDResponse = response.body();
                            // The options dialog closes on any response with a body, whether or
                            // not the request succeeded.
                            dialog.dismiss();
                            if (fetchRetryTransactionIDResponse.isSuccess() && progressDialog.isShowing()) {
                                progressDialog.dismiss();

                                // Kept in the field as well as passed on to the gateway call.
                                transactionID = fetchRetryTransactionIDResponse.getData().getTransactionID();

                                if (paymentOption.equalsIgnoreCase(PAYMENT_TYPE_PAYTM)) {
                                    // Each gateway receives the new ID as its order or merchant
                                    // transaction reference.
                                    callPayTM(transactionID);
                                } else if (paymentOption.equalsIgnoreCase(PAYMENT_TYPE_FREECHARGE)) {

                                    callFreecharge(transactionID);

                                } else if (paymentOption.equalsIgnoreCase(PAYMENT_TYPE_RAZORPAY)) {

                                    if (methodType.equalsIgnoreCase(METHOD_TYPE_CARD)) {

                                        callRazorpay(transactionID, METHOD_TYPE_CARD);


                                    } else if (methodType.equalsIgnoreCase(METHOD_TYPE_NETBANKING)) {

                                        callRazorpay(transactionID, METHOD_TYPE_NETBANKING);
                                    } else if (methodType.equalsIgnoreCase(METHOD_TYPE_WALLET)) {

                                        callRazorpay(transactionID, METHOD_TYPE_WALLET);
                                    }
                                }
                            } else {
                                if (fetchRetryTransactionIDResponse.getError() != null
                                        && fetchRetryTransactionIDResponse.getError().getMessage() != null
                                        && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    Toast.makeText(MyBookingInnerActivity.this
                                            , fetchRetryTransactionIDResponse.getError().getMessage()
                                            , Toast.LENGTH_SHORT)
                                            .show();
                                } else if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    Toast.makeText(MyBookingInnerActivity.this, "Sorry, your payment cannot be processed", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            Toast.makeText(MyBookingInnerActivity.this, "Sorry, your payment cannot be processed", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            Toast.makeText(MyBookingInnerActivity.this, "Sorry, your payment cannot be processed", Toast.LENGTH_SHORT).show();
                        }

                        if (t != null && t.getMessage() != null) {

                            Log.e(TAG, " " + t.getMessage());
                        }
                    }
                });
    }

    /**
     * Builds a full-width dialog anchored to the bottom with five choices. Cards, net banking and
     * wallets all use Razorpay and differ only in methodType. Paytm and Freecharge leave
     * methodType as it was. Each choice logs a click event and calls fetchTransactionID with this
     * dialog, so the dialog can be closed when the response arrives.
     */
    private void paymentSelectionOptions() {
        final Dialog dialog = new Dialog(this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_payment_options);

        TextView tvPaytm = (TextView) dialog.findViewById(R.id.tv_paytm);
        TextView tvCards = (TextView) dialog.findViewById(R.id.tv_cards);
        TextView tvNetBanking = (TextView) dialog.findViewById(R.id.tv_netbanking);
        TextView tvWallets = (TextView) dialog.findViewById(R.id.tv_wallets);
        TextView tvFreecharge = (TextView) dialog.findViewById(R.id.tv_freecharge);


        tvCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, Object> propMap = new HashMap<>();
                propMap.put("Button Name", "Post Payment Options - Cards");
                propMap.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Button Clicked", propMap);

                selectedPaymentOption = PAYMENT_TYPE_RAZORPAY;

                methodType = METHOD_TYPE_CARD;


                fetchTransactionID(selectedPaymentOption, dialog);
            }
        });

        tvNetBanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Map<String, Object> propMap = new HashMap<>();
                propMap.put("Button Name", "Post Payment Options - Net Banking");
                propMap.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Button Clicked", propMap);
                selectedPaymentOption = PAYMENT_TYPE_RAZORPAY;

                methodType = METHOD_TYPE_NETBANKING;

                fetchTransactionID(selectedPaymentOption, dialog);
            }
        });

        tvWallets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> propMap = new HashMap<>();
                propMap.put("Button Name", "Post Payment Options - Other Wallets");
                propMap.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Button Clicked", propMap);
                selectedPaymentOption = PAYMENT_TYPE_RAZORPAY;

                methodType = METHOD_TYPE_WALLET;

                fetchTransactionID(selectedPaymentOption, dialog);
            }
        });

        tvPaytm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> propMap = new HashMap<>();
                propMap.put("Button Name", "Post Payment Options - Paytm");
                propMap.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Button Clicked", propMap);
                selectedPaymentOption = PAYMENT_TYPE_PAYTM;
                fetchTransactionID(selectedPaymentOption, dialog);
            }
        });

        tvFreecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> propMap = new HashMap<>();
                propMap.put("Button Name", "Post Payment Options - Freecharge");
                propMap.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Button Clicked", propMap);
                selectedPaymentOption = PAYMENT_TYPE_FREECHARGE;
                fetchTransactionID(selectedPaymentOption, dialog);
            }
        });

        // The layout parameters are applied before show so the window opens at full width at the
        // bottom with a white background.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(R.color.white);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Starts a Paytm transaction whose order ID is the transaction ID and whose amount is the job
     * total. Staging or production settings are chosen by comparing the configured base URL with
     * DEVELOPMENT_BASE_URL. Checksums are generated and verified by the two pg endpoints under
     * that same base URL.
     */
    public void callPayTM(final long transactionID) {

        String orderIdString = String.valueOf(transactionID);
        String mid, industryTypeId, website;
        PaytmPGService Service;

        // Customer ID, email and mobile come from preferences and are empty strings when nothing
        // is stored.
        String custID = sharedPreferences.getString("userID", "");
        String emailId = sharedPreferences.getString("userEmailAddress", "");
        String mobileNo = sharedPreferences.getString("userMobileNumber", "");

        // The choice also decides which PaytmPGService instance is initialised and used below.
        if (getResources().getString(R.string.base_url).equalsIgnoreCase(TimeSaverzApplication.DEVELOPMENT_BASE_URL)) {

            //Test MID and credentials
            mid = "PAYTM_STAGING_MID";
            industryTypeId = "Retail";
            website = "timesaverzapp";
            Service = PaytmPGService.getStagingService();
        } else {
            //Live MID and credentials
            mid = "PAYTM_PRODUCTION_MID";
            industryTypeId = "Retail112";
            website = "Timesaverzwap";
            Service = PaytmPGService.getProductionService();
        }

        // TXN_AMOUNT is the job total string exactly as stored, and CHANNEL_ID is fixed to WAP.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("ORDER_ID", orderIdString);
        paramMap.put("MID", mid);
        paramMap.put("CUST_ID", custID);
        paramMap.put("CHANNEL_ID", "WAP");
        paramMap.put("INDUSTRY_TYPE_ID", industryTypeId);
        paramMap.put("WEBSITE", website);
        paramMap.put("TXN_AMOUNT", jobData.getTotalCost());
        paramMap.put("THEME", "merchant");
        paramMap.put("EMAIL", emailId);
        paramMap.put("MOBILE_NO", mobileNo);

        PaytmOrder paytmOrder = new PaytmOrder(paramMap);

        // The first URL generates the checksum and the second verifies it, both on the server
        // behind the configured base URL.
        PaytmMerchant paytmMerchant = new PaytmMerchant(

                getResources().getString(R.string.base_url) + "/pg/generateChecksum.php", //generate checksum
                getResources().getString(R.string.base_url) + "/pg/verifyChecksum.php"); //verify checksum

        Service.initialize(paytmOrder, paytmMerchant, certificate);

        // Success marks the job as paid online, raises the reload flag and re-renders, which hides
        // the pay button. Every other callback opens the retry dialog with the same transaction
        // ID: UI error, failure, no network, authentication failure, page load error or back-press
        // cancel.
        Service.startPaymentTransaction(this, true, true,
                new PaytmPaymentTransactionCallback() {

                    @Override
                    public void someUIErrorOccurred(String inErrorMessage) {
                        showRetryDialog(transactionID);
                    }

                    @Override
                    public void onTransactionSuccess(Bundle inResponse) {
                        // Changing the payment type is what flips the label to Online in setData
                        // and hides the pay button.
                        jobData.setJobPaymentType("paynow");
                        MyJobsFragment.reloadData = true;
                        setData(jobData);
                    }

                    @Override
                    public void onTransactionFailure(String inErrorMessage, Bundle inResponse) {
                        showRetryDialog(transactionID);
                    }

                    @Override
                    public void networkNotAvailable() {
                        showRetryDialog(transactionID);
                    }

                    @Override
                    public void clientAuthenticationFailed(String inErrorMessage) {
                        showRetryDialog(transactionID);
                    }

                    @Override
                    public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
                        showRetryDialog(transactionID);
                    }

                    @Override
                    public void onBackPressedCancelTransaction() {
                        showRetryDialog(transactionID);
                    }

                });
    }

    /**
     * Opens Razorpay Checkout; the result arrives in onPaymentSuccess or onPaymentError. The
     * transaction ID goes in the notes so the payment can be matched to it. Any exception while
     * building the options or opening checkout is only logged.
     */
    private void callRazorpay(long transactionID, final String method) {
        final Checkout co = new Checkout();
        try {
            JSONObject options = new JSONObject();
            JSONObject notes = new JSONObject();
            JSONObject theme = new JSONObject();
            JSONObject prefillJson = new JSONObject();

            // The total is in rupees and is multiplied by 100, so "499" becomes 49900. A
            // non-numeric total makes parseInt throw, and checkout does not open.
            int amount = Integer.parseInt(jobData.getTotalCost()) * 100;

            notes.put("transactionID", String.valueOf(transactionID));
            theme.put("color", "#F4CC26");
            prefillJson.put("email", sharedPreferences.getString("userEmailAddress", ""));
            prefillJson.put("contact", sharedPreferences.getString("userMobileNumber", ""));
            // The preferred method is prefilled only when an email address is stored; otherwise
            // the user picks it in checkout.
            if (!sharedPreferences.getString("userEmailAddress", "").equalsIgnoreCase("")) {

                prefillJson.put("method", method);
            }

            // The checkout name is the user's full name from preferences, and the description is
            // left empty.
            options.put("name", sharedPreferences.getString("userFullName", ""));
            options.put("description", "");
            options.put("currency", "INR");
            options.put("amount", String.valueOf(amount)); //pass amount in currency subunits
            options.put("notes", notes);
            options.put("theme", theme);
            options.put("prefill", prefillJson);

            co.open(this, options);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }
    }

    /**
     * Same success handling as the other gateways: the payment type becomes paynow, the reload
     * flag is raised, and setData hides the pay button.
     */
    @Override
    public void onPaymentSuccess(String s) {
        jobData.setJobPaymentType("paynow");
        MyJobsFragment.reloadData = true;
        setData(jobData);
    }

    /**
     * Razorpay errors only show the returned message; unlike Paytm and Freecharge, they do not
     * open the retry dialog.
     */
    @Override
    public void onPaymentError(int i, String s) {

        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Collects the payment fields and hands them to generateCheckSum. The amount is the job total
     * in whole rupees, and the success and failure URLs sit under the configured base URL.
     */
    private void callFreecharge(long transactionID) {


        // A non-numeric total makes parseInt throw here, before any request is sent.
        int amount = Integer.parseInt(jobData.getTotalCost());

        Map<String, String> freeChargeIntentMap = new HashMap<>();
        freeChargeIntentMap.put("merchantTxnId", String.valueOf(transactionID));
        freeChargeIntentMap.put("amount", String.valueOf(amount));
        freeChargeIntentMap.put("currency", "INR");

        freeChargeIntentMap.put("furl", getResources().getString(R.string.base_url) + "/pg/freecharge/failure.php");

        freeChargeIntentMap.put("surl", getResources().getString(R.string.base_url) + "/pg/freecharge/success.php");

        freeChargeIntentMap.put("productInfo", "TimesaverzOrder");
        freeChargeIntentMap.put("email", sharedPreferences.getString("userEmailAddress", ""));
        freeChargeIntentMap.put("mobile", sharedPreferences.getString("userMobileNumber", ""));
        freeChargeIntentMap.put("customerName", sharedPreferences.getString("userFullName", ""));
        freeChargeIntentMap.put("channel", "ANDROID");
        freeChargeIntentMap.put("merchantId", getResources().getString(R.string.freecharge_merchant_id));

        // The TreeMap keeps keys in sorted order. It is both what is serialised for the checksum
        // and what the SDK later receives.
        TreeMap<String, String> mParams = new TreeMap<>(freeChargeIntentMap);
        generateCheckSum(mParams, transactionID);

    }

    /**
     * Sends the parameter map as JSON. When the server returns a checksum, it is added under
     * "checksum" and the Freecharge payment starts with that same map. A missing body, a false
     * status or a missing checksum shows the choose-another-method toast. A network failure is
     * only logged.
     */
    private void generateCheckSum(final Map<String, String> checksumMap, final long transactionID) {

        if (webHelper.isConnected()) {

            TimeSaverzApplication.getV5ApiEndpointInterface().generateFreechargeChecksum(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), new Gson().toJson(checksumMap)).enqueue(new Callback<FreechargeChecksumResponse>() {
                @Override
                public void onResponse(Response<FreechargeChecksumResponse> response, Retrofit retrofit) {
                    if (response.body() != null) {

                        if (response.body().isStatus()) {

                            FreechargeChecksumResponse freechargeChecksumResponse = response.body();
                            if (freechargeChecksumResponse.getChecksum() != null) {
                                // Adding the checksum to the same sorted map keeps the SDK's
                                // parameters identical to the ones that were signed, plus the
                                // checksum itself.
                                checksumMap.put("checksum", String.valueOf(freechargeChecksumResponse.getChecksum()));

                                // Success follows the same paid-online path as the other gateways;
                                // failure, cancellation or an SDK error opens the retry dialog.
                                FreeChargePaymentSdk.startSafePayment(MyBookingInnerActivity.this,
                                        checksumMap,
                                        new FreeChargePaymentCallback() {
                                            @Override
                                            public void onTransactionFailed(HashMap<String, String> params) {
                                                showRetryDialog(transactionID);
                                            }

                                            @Override
                                            public void onTransactionCancelled() {
                                                showRetryDialog(transactionID);
                                            }

                                            @Override
                                            public void onTransactionSucceeded(HashMap<String, String> params) {
                                                jobData.setJobPaymentType("paynow");
                                                MyJobsFragment.reloadData = true;
                                                setData(jobData);
                                            }

                                            @Override
                                            public void onErrorOccurred(FreechargeSdkException exception) {
                                                showRetryDialog(transactionID);
                                            }
                                        });
                            } else {
                                Toast.makeText(getApplicationContext(), "Something went wrong,Please select any other payment method", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Something went wrong,Please select any other payment method", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Something went wrong,Please select any other payment method", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                    if (t != null && t.getMessage() != null) {

                        Log.e(TAG, t.getMessage() + " ", t);
                    }
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a bottom, full-width dialog stating the failed amount. Back presses cannot dismiss
     * it. Retry hands the same transaction ID and this dialog to retryOrder, and cancel just
     * closes it.
     */
    @SuppressLint("SetTextI18n")
    private void showRetryDialog(final long transactionID) {

        final Dialog retryDialog = new Dialog(this, R.style.DialogSlideAnim);
        retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        retryDialog.setContentView(R.layout.dialog_retry_payment);
        TextView cost_text = (TextView) retryDialog.findViewById(R.id.retry_text);
        RelativeLayout retry_layout = (RelativeLayout) retryDialog.findViewById(R.id.retry_layout);
        RelativeLayout cancel_layout = (RelativeLayout) retryDialog.findViewById(R.id.cancel_layout);

        // The text is built from the job total, so it reads the rupee sign, then the total, then
        // has failed.
        cost_text.setText("Your transaction for \u20b9" + jobData.getTotalCost() + " has failed");

        retry_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryOrder(transactionID, retryDialog);
            }
        });

        cancel_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryDialog.dismiss();
            }
        });

        WindowManager.LayoutParams lp = retryDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        retryDialog.getWindow().setAttributes(lp);
        retryDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        retryDialog.getWindow().setBackgroundDrawableResource(R.color.white);
        retryDialog.setCancelable(false);
        retryDialog.show();
    }

    /**
     * Asks the server to allow a retry of the given transaction. When the response succeeds with
     * data, the gateway stored in selectedPaymentOption and methodType opens again with the same
     * transaction ID; the returned data is only checked for presence. Failures show an error
     * dialog.
     */
    private void retryOrder(final long transactionID, final Dialog retryDialog) {

        if (webHelper.isConnected()) {

            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("Retrying your transaction");
            pd.setCancelable(false);
            pd.show();

            TimeSaverzApplication.getV5ApiEndpointInterface().fetchRetryTransactionID(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), transactionID).enqueue(new Callback<FetchRetryTransactionIDResponse>() {
                @Override
                public void onResponse(Response<FetchRetryTransactionIDResponse> response, Retrofit retrofit) {
                    if (response.body() != null) {
                        final FetchRetryTransactionIDResponse fetchRetryTransactionIDResponse = response.body();
                        // The retry dialog closes on any response with a body. On a network
                        // failure it stays open behind the error dialog.
                        retryDialog.dismiss();
                        if (fetchRetryTransactionIDResponse != null && fetchRetryTransactionIDResponse.isSuccess()) {
                            if (fetchRetryTransactionIDResponse.getData() != null) {
                                pd.dismiss();

                                // Dispatch mirrors fetchTransactionID, so a Razorpay retry reuses
                                // the card, netbanking or wallet method chosen earlier.
                                if (selectedPaymentOption.equalsIgnoreCase(PAYMENT_TYPE_PAYTM)) {
                                    callPayTM(transactionID);
                                } else if (selectedPaymentOption.equalsIgnoreCase(PAYMENT_TYPE_FREECHARGE)) {

                                    callFreecharge(transactionID);

                                } else if (selectedPaymentOption.equalsIgnoreCase(PAYMENT_TYPE_RAZORPAY)) {

                                    if (methodType.equalsIgnoreCase(METHOD_TYPE_CARD)) {

                                        callRazorpay(transactionID, METHOD_TYPE_CARD);

                                    } else if (methodType.equalsIgnoreCase(METHOD_TYPE_NETBANKING)) {

                                        callRazorpay(transactionID, METHOD_TYPE_NETBANKING);
                                    } else if (methodType.equalsIgnoreCase(METHOD_TYPE_WALLET)) {

                                        callRazorpay(transactionID, METHOD_TYPE_WALLET);
                                    }
                                }
                            } else {
                                pd.dismiss();
                                webHelper.errorDialog(getString(R.string.sorry_text), getString(R.string.could_not_retry), true);
                            }
                        } else {
                            // A server error message is shown when present; otherwise the generic
                            // could-not-retry text is shown.
                            if (fetchRetryTransactionIDResponse != null && (fetchRetryTransactionIDResponse.getError() != null && fetchRetryTransactionIDResponse.getError().getMessage() != null)) {

                                pd.dismiss();
                                webHelper.errorDialog(getString(R.string.sorry_text), fetchRetryTransactionIDResponse.getError().getMessage(), true);

                            } else {
                                pd.dismiss();
                                webHelper.errorDialog(getString(R.string.sorry_text), getString(R.string.could_not_retry), true);
                            }
                        }
                    } else {
                        pd.dismiss();
                        webHelper.errorDialog(getString(R.string.sorry_text), getString(R.string.could_not_retry), true);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    webHelper.errorDialog(getString(R.string.sorry_text), getString(R.string.check_internet), true);
                    pd.dismiss();
                }
            });
        } else {

            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void convertToAMC() {


    }

    /**
     * Saves the job and jobType under the keys that onCreate and onRestoreInstanceState read back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e(TAG, "onSavedInstanceState");
        outState.putParcelable("JOB_DATA_SAVE_INSTANCE_KEY", jobData);
        outState.putInt("JOB_TYPE_SAVE_INSTANCE_KEY", jobType);
    }

    /**
     * Runs after onCreate has already read the same bundle, so it re-assigns the same values and
     * does not re-render.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e(TAG, "onRestoreInstanceState");
        jobData = savedInstanceState.getParcelable("JOB_DATA_SAVE_INSTANCE_KEY");
        jobType = savedInstanceState.getInt("JOB_TYPE_SAVE_INSTANCE_KEY");
    }
}
