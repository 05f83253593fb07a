/*
 * Drives the later payment of one job: a button opens a gateway sheet, and a tap there stores the
 * gateway and method in fields. A server call then gets a transaction ID and routes it to one of
 * three launch methods. selectedPaymentOption, methodType and transactionID are shared fields, so
 * the retry path relaunches whatever gateway was last tapped. Paytm and Freecharge report through
 * SDK callbacks that either dismiss the popup or open the retry dialog; Razorpay reports through a
 * static flag on BookingActivity that onResume reads. Every request and launch takes its amount
 * from paymentData.
 */
package com.norvevo.timesaverz.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.razorpay.Checkout;
import com.squareup.picasso.Picasso;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.activity.BookingActivity;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.FetchRetryTransactionIDResponse;
import com.norvevo.timesaverz.model.FreechargeChecksumResponse;
import com.norvevo.timesaverz.model.PaymentData;

import in.freecharge.checkout.android.FreeChargePaymentSdk;
import in.freecharge.checkout.android.exception.FreechargeSdkException;
import in.freecharge.checkout.android.handler.FreeChargePaymentCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Full-screen popup for a completed job that still has an outstanding payment. The user picks a
 * gateway, the server issues a transaction ID for the job and amount, and the chosen gateway is
 * launched with that ID. Non-success results from Paytm and Freecharge open a retry dialog, whose
 * retry pays the new ID that the server gives. The popup dismisses itself only on a reported
 * success.
 */
public class PaymentPendingPopup extends DialogFragment {

    /**
     * Created in onCreateView. It is used for connectivity checks before the payment flow, the
     * checksum call and the retry call, and it shows the retry error dialogs.
     */
    WebHelper webHelper;
    /**
     * Gateway last tapped in the options sheet, one of the three PAYMENT_TYPE values, and empty
     * until then. Both the first fetch and retryOrder read it to pick which gateway to launch.
     */
    String selectedPaymentOption = "";
    /**
     * Razorpay method last tapped, one of the METHOD_TYPE values. Only the three Razorpay taps set
     * it, so after a Paytm or Freecharge tap it keeps any earlier value, which the dispatch never
     * reaches because the gateway check comes first.
     */
    String methodType = "";
    /**
     * Latest transaction ID from the server, overwritten by the first fetch and by every
     * successful retry. The gateway launchers get it as a parameter and do not read this field.
     */
    long transactionID = 0;
    /**
     * Gateway keys sent to the server and matched case-insensitively against
     * selectedPaymentOption. The METHOD_TYPE values below are also passed to Razorpay as the
     * prefill method.
     */
    private static final String PAYMENT_TYPE_PAYTM = "Paytm";
    private static final String PAYMENT_TYPE_FREECHARGE = "Freecharge";
    private static final String PAYMENT_TYPE_RAZORPAY = "Razorpay";
    private static final String METHOD_TYPE_CARD = "card";
    private static final String METHOD_TYPE_NETBANKING = "netbanking";
    private static final String METHOD_TYPE_WALLET = "wallet";
    /**
     * Job and amount being paid, set only by the second constructor and read by the display, every
     * request and every gateway launch. It is not saved in fragment arguments, so an instance
     * built with the empty constructor has it null.
     */
    PaymentData paymentData;
    private static final String TAG = PaymentPendingPopup.class.getSimpleName();
    /**
     * Assigned in onCreateDialog, which a DialogFragment runs before onCreateView. That order lets
     * the click handlers and gateway launchers read the stored user ID, email, mobile number and
     * full name from it.
     */
    SharedPreferences sharedPreferences;

    /**
     * Empty constructor for the framework to re-create the fragment. With it paymentData stays
     * null, and onCreateView then cancels the dialog.
     */
    public PaymentPendingPopup() {
    }

    /**
     * Takes the job to be paid; the lint suppression covers a fragment constructor that has
     * arguments.
     */
    @SuppressLint("ValidFragment")
    public PaymentPendingPopup(PaymentData paymentData) {
        this.paymentData = paymentData;
    }

    /**
     * Builds a title-less, full-screen dialog anchored to the top with a right-slide animation. It
     * also loads the app's private preferences and logs a screen-visit event.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.TOP;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setWindowAnimations(R.style.DialogRightSlide);
        sharedPreferences = getActivity().getSharedPreferences(getString(R.string.shared_preferences), 0);
        // The user ID falls back to "0" when none is stored, both here and in the button events.
        Map<String, Object> map = new HashMap<>();
        map.put("Screen Name", "Pending Payment");
        map.put("User ID", sharedPreferences.getString("userID", "0"));
        TimeSaverzApplication.sendCleverTapEvent("Visited Screen", map);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built here rather than in a field initializer because it needs the attached activity.
        webHelper = new WebHelper(getActivity());
        View view = inflater.inflate(R.layout.dialog_payment_pending, container, false);
        // The same screen name goes to both the Google Analytics tracker and Firebase Analytics.
        Tracker tracker = ((TimeSaverzApplication) getActivity().getApplication()).getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("Payment Pending Popup");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), "Payment Pending Popup", null);

        ImageView categoryIcon = (ImageView) view.findViewById(R.id.category_icon);
        TextView categoryTitle = (TextView) view.findViewById(R.id.category_title);
        TextView jobDate = (TextView) view.findViewById(R.id.job_date);
        TextView agentAssigned = (TextView) view.findViewById(R.id.agent_assigned);
        TextView totalCost = (TextView) view.findViewById(R.id.total_cost);
        TextView payNow = (TextView) view.findViewById(R.id.btn_pay_now);
        // isAdded guards the resource and activity lookups below. Without data there is nothing to
        // show or pay, so the dialog is cancelled and the inflated view is still returned.
        if (isAdded() && paymentData != null) {
            categoryTitle.setText(paymentData.getServiceName());
            jobDate.setText("Completed on " + paymentData.getJobDate() + " " + paymentData.getJobTime());
            agentAssigned.setText("Agent Assigned: " + paymentData.getAgentName());
            totalCost.setText("₹" + paymentData.getTotalCost());
            // getIdentifier returns 0 when no drawable matches. For a categoryIcon of "abc" it
            // looks up drawable category_icon_abc in the app package; if that is absent, Picasso
            // loads files_base_link + icons_identifier + "/abc.png" and scales it to fit the view.
            int categoryIconResourceID = getResources().getIdentifier("category_icon_" + paymentData.getCategoryIcon(), "drawable", getActivity().getPackageName());
            if (categoryIconResourceID != 0) {
                categoryIcon.setImageResource(categoryIconResourceID);
            } else {
                Picasso.with(getActivity())
                        .load(getActivity().getResources().getString(R.string.files_base_link) + getActivity().getResources().getString(R.string.icons_identifier) + "/" + paymentData.getCategoryIcon() + ".png")
                        .fit()
                        .into(categoryIcon);
            }
            // Each tap logs a button event, then opens the gateway sheet only when WebHelper
            // reports a connection. Offline it shows a toast and nothing else changes.
            payNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("Button Name", "Pay Pending Amount");
                    map.put("User ID", sharedPreferences.getString("userID", "0"));
                    TimeSaverzApplication.sendCleverTapEvent("Button Clicked", map);
                    if (webHelper.isConnected()) {
                        paymentSelectionOptions();
                    } else {
                        Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            getDialog().cancel();
        }
        return view;
    }

    /**
     * Asks the server for a transaction ID for this job and total, naming the chosen gateway, then
     * launches that gateway. The passed dialog is the options sheet. It closes once any reply with
     * a body arrives; on a null body or network failure it stays open so another option can be
     * tapped.
     */
    void fetchTransactionID(final String selectedPaymentOption, final Dialog dialog) {
        // Not cancelable, so no further option can be tapped while the request runs; every reply
        // path checks for it and dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
        // The job ID and total are sent as strings, and the reply uses the same response type as
        // the retry call.
        TimeSaverzApplication.getV5ApiEndpointInterface().fetchTransactionID(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), String.valueOf(paymentData.getJobID()), String.valueOf(paymentData.getTotalCost()), selectedPaymentOption).enqueue(new Callback<FetchRetryTransactionIDResponse>() {
            @Override
            public void onResponse(Response<FetchRetryTransactionIDResponse> response, Retrofit retrofit) {
                if (response.body() != null) {
                    FetchRetryTransactionIDResponse responseBody = response.body();
                    // The options sheet closes once a reply arrives, as in MyBookingInnerActivity.
                    dialog.dismiss();
                    // isShowing is checked in each branch, so a reply only acts while the spinner
                    // is still up. Dispatch compares case-insensitively. A Razorpay choice whose
                    // methodType matches none of the three methods closes the spinner and launches
                    // nothing.
                    if (responseBody.isSuccess() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        // Stored in the shared field and also passed on; the gateway callbacks
                        // later hand this value to the retry dialog.
                        transactionID = responseBody.getData().getTransactionID();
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
                    } else if (responseBody.getError() != null && responseBody.getError().getMessage() != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        Toast.makeText(getContext(), responseBody.getError().getMessage(), Toast.LENGTH_SHORT).show();
                    } else if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        Toast.makeText(getContext(), "Sorry, your payment cannot be processed", Toast.LENGTH_SHORT).show();
                    }

                } else if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), "Sorry, your payment cannot be processed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), "Sorry, your payment cannot be processed", Toast.LENGTH_SHORT).show();
                }
                // Logged whether or not a spinner was dismissed.
                Log.e(TAG, t.getMessage(), t);
            }
        });

    }

    /**
     * Shows a bottom sheet of five choices. Cards, net banking and wallets all go to Razorpay and
     * differ only in methodType, while Paytm and Freecharge set only the gateway. Each tap logs a
     * button event, stores the choice in the shared fields and requests a transaction ID, passing
     * the sheet so the reply can close it.
     */
    private void paymentSelectionOptions() {
        final Dialog paymentOptionsDialog = new Dialog(getContext(), R.style.DialogSlideAnim);
        paymentOptionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paymentOptionsDialog.setContentView(R.layout.dialog_payment_options);
        TextView paytm = (TextView) paymentOptionsDialog.findViewById(R.id.tv_paytm);
        TextView cards = (TextView) paymentOptionsDialog.findViewById(R.id.tv_cards);
        TextView netBanking = (TextView) paymentOptionsDialog.findViewById(R.id.tv_netbanking);
        TextView wallets = (TextView) paymentOptionsDialog.findViewById(R.id.tv_wallets);
        TextView freeCharge = (TextView) paymentOptionsDialog.findViewById(R.id.tv_freecharge);

        cards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> map = new HashMap<>();
                map.put("Button Name", "Post Payment Options - Cards");
                map.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Button Clicked", map);
                // The fields are set before the fetch because its reply reads methodType, and a
                // later retry reads both.
                selectedPaymentOption = PAYMENT_TYPE_RAZORPAY;
                methodType = METHOD_TYPE_CARD;
                fetchTransactionID(selectedPaymentOption, paymentOptionsDialog);
            }
        });

        netBanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> map = new HashMap<>();
                map.put("Button Name", "Post Payment Options - Net Banking");
                map.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Button Clicked", map);
                selectedPaymentOption = PAYMENT_TYPE_RAZORPAY;
                methodType = METHOD_TYPE_NETBANKING;
                fetchTransactionID(selectedPaymentOption, paymentOptionsDialog);

            }
        });

        wallets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> map = new HashMap<>();
                map.put("Button Name", "Post Payment Options - Other Wallets");
                map.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Button Clicked", map);
                selectedPaymentOption = PAYMENT_TYPE_RAZORPAY;
                methodType = METHOD_TYPE_WALLET;
                fetchTransactionID(selectedPaymentOption, paymentOptionsDialog);
            }
        });
        paytm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> map = new HashMap<>();
                map.put("Button Name", "Post Payment Options - Paytm");
                map.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Button Clicked", map);
                // methodType is left as it was; the Paytm branch never reads it.
                selectedPaymentOption = PAYMENT_TYPE_PAYTM;
                fetchTransactionID(selectedPaymentOption, paymentOptionsDialog);
            }
        });

        freeCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> map = new HashMap<>();
                map.put("Button Name", "Post Payment Options - Freecharge");
                map.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Button Clicked", map);
                selectedPaymentOption = PAYMENT_TYPE_FREECHARGE;
                fetchTransactionID(selectedPaymentOption, paymentOptionsDialog);
            }
        });

        // Full width, with height wrapped to the content, pinned to the bottom on a white
        // background; setLayout applies the same size again after the attributes.
        WindowManager.LayoutParams layoutParams = paymentOptionsDialog.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        paymentOptionsDialog.getWindow().setAttributes(layoutParams);
        paymentOptionsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paymentOptionsDialog.getWindow().setBackgroundDrawableResource(R.color.white);
        // Cancelable, so backing out of the sheet drops the choice without any network call.
        paymentOptionsDialog.setCancelable(true);
        paymentOptionsDialog.show();
    }

    /**
     * Opens the Paytm SDK checkout for this transaction. The order ID is the transaction ID and
     * the amount is the job total in rupees, as a string. Two pages under base_url/pg generate and
     * verify the checksum. Only onTransactionSuccess dismisses the popup; all six other callbacks
     * open the retry dialog for the same ID.
     */
    public void callPayTM(final long transactionID) {
        // Missing preference values become empty strings here, unlike the "0" used for analytics
        // events.
        String userID = sharedPreferences.getString("userID", "");
        String userEmailAddress = sharedPreferences.getString("userEmailAddress", "");
        String userMobileNumber = sharedPreferences.getString("userMobileNumber", "");
        String orderID = String.valueOf(transactionID);
        String merchantID;
        String industryTypeID;
        String channel = "WAP";
        String website;
        PaytmPGService Service;
        // The resource URL is compared case-insensitively with the development constant; any other
        // base URL selects the production service and values.
        if (getResources().getString(R.string.base_url).equalsIgnoreCase(TimeSaverzApplication.DEVELOPMENT_BASE_URL)) {
            // for testing
            merchantID = "YOUR_PAYTM_STAGING_MID";
            industryTypeID = "Retail";
            website = "timesaverzapp";
            Service = PaytmPGService.getStagingService();
        } else {
            // For live
            merchantID = "YOUR_PAYTM_PRODUCTION_MID";
            industryTypeID = "Retail112";
            website = "Timesaverzwap";
            Service = PaytmPGService.getProductionService();
        }
        // For example, transaction ID 98765 and a total of 450 give ORDER_ID "98765" and
        // TXN_AMOUNT "450".
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("ORDER_ID", orderID);
        paramMap.put("MID", merchantID);
        paramMap.put("CUST_ID", userID);
        paramMap.put("CHANNEL_ID", channel);
        paramMap.put("INDUSTRY_TYPE_ID", industryTypeID);
        paramMap.put("WEBSITE", website);
        paramMap.put("TXN_AMOUNT", String.valueOf(paymentData.getTotalCost()));
        paramMap.put("THEME", "merchant");
        paramMap.put("EMAIL", userEmailAddress);
        paramMap.put("MOBILE_NO", userMobileNumber);
        String url = getResources().getString(R.string.base_url) + "/pg/generateChecksum.php";
        String verifyUrl = getResources().getString(R.string.base_url) + "/pg/verifyChecksum.php";
        PaytmOrder paytmOrder = new PaytmOrder(paramMap);
        PaytmMerchant paytmMerchant = new PaytmMerchant(url, verifyUrl);
        // initialize must come before startPaymentTransaction, which runs with this order and
        // merchant.
        Service.initialize(paytmOrder, paytmMerchant, null);

        // start payment service call here

        Service.startPaymentTransaction(getContext(), true, true, new PaytmPaymentTransactionCallback() {
            // transactionID here is the method parameter captured by the callback; a retry sends
            // it to the server to get a fresh ID.
            @Override
            public void someUIErrorOccurred(String s) {
                showRetryDialog(transactionID);
            }

            // The only Paytm outcome that closes the popup.
            @Override
            public void onTransactionSuccess(Bundle bundle) {
                dismiss();
            }

            @Override
            public void networkNotAvailable() {
                showRetryDialog(transactionID);
            }

            @Override
            public void clientAuthenticationFailed(String s) {
                showRetryDialog(transactionID);
            }

            @Override
            public void onErrorLoadingWebPage(int i, String s, String s1) {
                showRetryDialog(transactionID);
            }

            @Override
            public void onBackPressedCancelTransaction() {
                showRetryDialog(transactionID);
            }

            @Override
            public void onTransactionFailure(String s, Bundle bundle) {
                showRetryDialog(transactionID);
            }

        });

    }

    /**
     * Opens Razorpay Checkout over the host activity, with the total in paise, the transaction ID
     * in notes, and the user's stored email, contact and name. The result does not come back to
     * this method: onRazorPaymentSuccess and onRazorPaymentError set a static flag, and onResume
     * reads it.
     */
    private void callRazorpay(final long transactionID, final String methodType) {
        final Checkout razorPayFormInstance = new Checkout();
        try {
            JSONObject options = new JSONObject();
            JSONObject notes = new JSONObject();
            JSONObject theme = new JSONObject();
            JSONObject prefill = new JSONObject();
            // Razorpay takes the smallest currency unit, so a total of 450 gives 45000. The int
            // product stays in range for totals up to 21,474,836.
            int amountInPaise = paymentData.getTotalCost() * 100;
            // The transaction ID travels only in notes; no order ID is set in the options.
            notes.put("transactionID", transactionID);
            theme.put("color", "#F4CC26");
            prefill.put("email", sharedPreferences.getString("userEmailAddress", ""));
            prefill.put("contact", sharedPreferences.getString("userMobileNumber", ""));
            // The chosen method is prefilled only when an email is stored; with no email the
            // checkout opens with no method preselected.
            if (!sharedPreferences.getString("userEmailAddress", "").equalsIgnoreCase("")) {
                prefill.put("method", methodType);
            }
            options.put("name", sharedPreferences.getString("userFullName", ""));
            options.put("description", "");
            options.put("currency", "INR");
            options.put("amount", String.valueOf(amountInPaise));
            options.put("notes", notes);
            options.put("theme", theme);
            options.put("prefill", prefill);
            // Any exception from building the options or opening the checkout is only logged. The
            // user sees no message and the popup stays open.
            razorPayFormInstance.open(getActivity(), options);
        } catch (Exception e) {
            // Concatenating with "" turns a null exception message into the text "null" for the
            // log.
            Log.e(TAG, "" + e.getMessage(), e);
        }
    }

    /**
     * Records success in BookingActivity's static flag; the activity and payment ID arguments are
     * not used here. The popup closes later, in onResume.
     */
    public void onRazorPaymentSuccess(BookingActivity bookingActivity, String razorpayPaymentID) {
        BookingActivity.razorPaySuccess = true;
    }

    /**
     * Clears the flag and shows the gateway's response text as a toast on the given activity. No
     * retry dialog is offered for Razorpay.
     */
    public void onRazorPaymentError(BookingActivity bookingActivity, int i, String response) {
        BookingActivity.razorPaySuccess = false;
        Toast.makeText(bookingActivity, response, Toast.LENGTH_SHORT).show();
    }

    /**
     * Consumes the Razorpay success flag. Resetting it before the toast means the toast and
     * dismiss happen once per reported success.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (BookingActivity.razorPaySuccess == true) {
            BookingActivity.razorPaySuccess = false;
            Toast.makeText(getContext(), "Payment Successful", Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    /**
     * Builds the Freecharge request. The amount is the job total in rupees, not paise as for
     * Razorpay, and the merchant transaction ID is the server's ID. The success and failure URLs
     * point under base_url/pg/freecharge.
     */
    private void callFreecharge(final long transactionID) {
        final int totalCost = paymentData.getTotalCost();
        // build the freecharge transaction parameters, then generate their checksum

        final Map<String, String> freeCharge = new HashMap<>();
        freeCharge.put("merchantTxnId", String.valueOf(transactionID));
        freeCharge.put("amount", String.valueOf(totalCost));
        freeCharge.put("currency", "INR");
        freeCharge.put("furl", getResources().getString(R.string.base_url) + "/pg/freecharge/failure.php");
        freeCharge.put("surl", getResources().getString(R.string.base_url) + "/pg/freecharge/success.php");
        freeCharge.put("productInfo", "TimesaverzOrder");
        freeCharge.put("email", sharedPreferences.getString("userEmailAddress", ""));
        freeCharge.put("mobile", sharedPreferences.getString("userMobileNumber", ""));
        freeCharge.put("customerName", sharedPreferences.getString("userFullName", ""));
        freeCharge.put("channel", "ANDROID");
        freeCharge.put("merchantId", getResources().getString(R.string.freecharge_merchant_id));

        // TreeMap orders the keys in natural string order: amount, channel, currency,
        // customerName, email, furl, merchantId, merchantTxnId, mobile, productInfo, surl. Gson
        // serializes them in that order, and the checksum added later also lands in sorted
        // position.
        TreeMap<String, String> sortedMap = new TreeMap<>(freeCharge);

        generateCheckSum(sortedMap, transactionID);
    }

    /**
     * Sends the sorted fields as JSON to the server for a checksum, adds the result to the same
     * map under "checksum", and passes the map to the Freecharge SDK. Any failure before the SDK
     * starts only shows a toast and offers no retry dialog. Those failures are no connection, a
     * null body, a false status, a null checksum or a network error.
     */
    private void generateCheckSum(final Map<String, String> freecharge, final long transactionID) {
        if (webHelper.isConnected()) {
            // Call generate checksum web service
            TimeSaverzApplication.getV5ApiEndpointInterface().generateFreechargeChecksum(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), new Gson().toJson(freecharge)).enqueue(new Callback<FreechargeChecksumResponse>() {
                @Override
                public void onResponse(Response<FreechargeChecksumResponse> response, Retrofit retrofit) {
                    if (response.body() != null) {
                        if (response.body().isStatus()) {
                            // A true status with a null checksum is handled like the other
                            // failures.
                            if (response.body().getChecksum() != null) {
                                // Checksum received
                                freecharge.put("checksum", String.valueOf(response.body().getChecksum()));
                                // The map passed here now holds the checksum. Only
                                // onTransactionSucceeded closes the popup; the three other
                                // outcomes open the retry dialog for this transaction ID.
                                FreeChargePaymentSdk.startSafePayment(getActivity(), freecharge, new FreeChargePaymentCallback() {
                                    @Override
                                    public void onTransactionFailed(HashMap<String, String> hashMap) {
                                        showRetryDialog(transactionID);
                                    }

                                    @Override
                                    public void onTransactionCancelled() {
                                        showRetryDialog(transactionID);
                                    }

                                    @Override
                                    public void onTransactionSucceeded(HashMap<String, String> hashMap) {
                                        dismiss();
                                    }

                                    @Override
                                    public void onErrorOccurred(FreechargeSdkException e) {
                                        showRetryDialog(transactionID);
                                    }
                                });
                            } else {
                                // Failed here
                                Toast.makeText(getContext(), "Something went wrong,Please select any other payment method", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Failed here
                            Toast.makeText(getContext(), "Something went wrong,Please select any other payment method", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Failed here
                        Toast.makeText(getContext(), "Something went wrong,Please select any other payment method", Toast.LENGTH_SHORT).show();
                    }
                }

                // The popup stays open, so another gateway can be chosen from the pay button.
                @Override
                public void onFailure(Throwable t) {
                    // A network failure here is logged and the user is asked to pick another
                    // payment method. The null checks guard the log call.
                    Toast.makeText(getContext(), "Something went wrong,Please select any other payment method", Toast.LENGTH_SHORT).show();
                    if (t != null && t.getMessage() != null) {
                        Log.e(TAG, t.getMessage() + " ", t);
                    }
                }
            });
        } else {
            // Offline: no request is made and only the toast appears.
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a bottom sheet that states the failed amount and offers retry or cancel. orderID is
     * the transaction that failed. Retry passes it, with this sheet, to retryOrder, which closes
     * the sheet once a reply with a body arrives. Cancel closes only the sheet and leaves the
     * popup open for a fresh payment.
     */
    @SuppressLint("SetTextI18n")
    private void showRetryDialog(final long orderID) {
        final Dialog retryDialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        retryDialog.setContentView(R.layout.dialog_retry_payment);
        TextView retryText = (TextView) retryDialog.findViewById(R.id.retry_text);
        RelativeLayout retryLayout = (RelativeLayout) retryDialog.findViewById(R.id.retry_layout);
        RelativeLayout cancelLayout = (RelativeLayout) retryDialog.findViewById(R.id.cancel_layout);

        // The amount shown comes from paymentData, for example "₹450" for a total of 450, not from
        // the gateway's result.
        retryText.setText("Your transaction for ₹" + paymentData.getTotalCost() + " has failed");

        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryOrder(orderID, retryDialog);
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryDialog.dismiss();
            }
        });

        WindowManager.LayoutParams layoutParams = retryDialog.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        retryDialog.getWindow().setAttributes(layoutParams);
        retryDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        retryDialog.getWindow().setBackgroundDrawableResource(R.color.white);
        // Not cancelable, so only the two buttons or a retry reply close it.
        retryDialog.setCancelable(false);
        retryDialog.show();
    }

    /**
     * Asks the server to allow another attempt on an existing transaction ID. On success it
     * relaunches the gateway recorded in selectedPaymentOption and methodType, with the new
     * transaction ID that the response data gives.
     */
    private void retryOrder(final long failedTransactionID, final Dialog retryDialog) {
        // Offline, the error dialog appears and the retry sheet stays open for another tap.
        if (webHelper.isConnected()) {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Retrying your transaction");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Only the failed ID is sent; job and amount are not resent, and the relaunched
            // gateway reads the amount from paymentData again.
            TimeSaverzApplication.getV5ApiEndpointInterface().fetchRetryTransactionID(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), failedTransactionID).enqueue(new Callback<FetchRetryTransactionIDResponse>() {
                @Override
                public void onResponse(Response<FetchRetryTransactionIDResponse> response, Retrofit retrofit) {
                    if (response.body() != null) {
                        FetchRetryTransactionIDResponse fetchRetryTransactionIDResponse = response.body();
                        // Any reply with a body closes the retry sheet, so later failures appear
                        // only as error dialogs. A null body or network failure leaves the sheet
                        // up for another tap.
                        retryDialog.dismiss();
                        if (fetchRetryTransactionIDResponse != null && fetchRetryTransactionIDResponse.isSuccess()) {
                            if (fetchRetryTransactionIDResponse.getData() != null) {
                                progressDialog.dismiss();
                                // The shared fields decide the gateway, so the retry uses the last
                                // tapped gateway and method with the new ID.
                                transactionID = fetchRetryTransactionIDResponse.getData().getTransactionID();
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
                                // Success with no data cannot supply an ID, so it is reported like
                                // a failed retry.
                                progressDialog.dismiss();
                                webHelper.errorDialog(getString(R.string.sorry_text), getString(R.string.could_not_retry), true);
                            }
                        } else if (fetchRetryTransactionIDResponse != null && fetchRetryTransactionIDResponse.getError() != null && fetchRetryTransactionIDResponse.getError().getMessage() != null) {
                            progressDialog.dismiss();
                            webHelper.errorDialog(getString(R.string.sorry_text), fetchRetryTransactionIDResponse.getError().getMessage(), true);
                        } else {
                            progressDialog.dismiss();
                            webHelper.errorDialog(getString(R.string.sorry_text), getString(R.string.could_not_retry), true);
                        }
                    } else {
                        progressDialog.dismiss();
                        webHelper.errorDialog(getString(R.string.sorry_text), getString(R.string.could_not_retry), true);
                    }
                }

                // The retry sheet stays open here, so retry can be tapped again.
                @Override
                public void onFailure(Throwable t) {
                    webHelper.errorDialog(getString(R.string.sorry_text), getString(R.string.check_internet), true);
                    progressDialog.dismiss();
                }
            });
        } else {
            webHelper.errorDialog(getString(R.string.sorry_text), getString(R.string.check_internet), true);
        }
    }

    /**
     * Runs after onCreateDialog and onCreateView, and writes another animation style and the
     * full-screen size directly into the window's attributes object.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogRightSlideAnimation;
        getDialog().getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
