/*
 * Lets the user pick a service address from a server-fetched list and, when opened for a
 * single-item checkout, places a cash order for that one item. onCreate reads the categoryTemplate
 * extra; if it contains "singlecheckout", the parcelled cart item becomes a one-element list, its
 * cost goes into totalCost, and the place-order button is shown. fetchAddress loads addresses for
 * the stored user and city, and saveAddressItem fills the list and picks a default. Taps store the
 * chosen address in shared preferences, which callPlaceOrder reads back to build the order. A
 * successful add or edit result from the next screen closes this one.
 */
package com.norvevo.timesaverz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.adapter.AddressListAdapter;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.AddressItem;
import com.norvevo.timesaverz.model.CartItem;
import com.norvevo.timesaverz.model.FetchAddressResponse;
import com.norvevo.timesaverz.model.OrderData;
import com.norvevo.timesaverz.model.PlaceOrderData;
import com.norvevo.timesaverz.model.PlaceOrderResponse;
import com.norvevo.timesaverz.util.FuturaButton;
import com.norvevo.timesaverz.util.RevealLayout;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Shared preferences are the hand-off between selection and ordering: the four selected* keys
 * written here persist after this activity closes and are read again by callPlaceOrder.
 */
public class AddressSelectionActivity extends AppCompatActivity {
    private final static String TAG = AddressSelectionActivity.class.getSimpleName();
    /**
     * Sent lowercased as the order's transaction mode, and reported unchanged in the analytics
     * properties.
     */
    private final static String PAYMENT_TYPE_CASH = "Cash";
    /**
     * Used as the request code when opening AddNewAddressActivity, both from the button and
     * automatically when the fetched list is empty.
     */
    public final static int REQUEST_CODE_ADD_ADDRESS = 0;
    public final static int REQUEST_CODE_EDIT_ADDRESS = 1;
    /**
     * onActivityResult acts only on the first two codes, so a RESULT_OK carrying this code falls
     * through the switch and leaves the screen open.
     */
    public final static int REQUEST_CODE_ADD_ADDRESS_AND_LAST_ADDESS_DELETED = 2;
    /**
     * categoryTemplate is null when the intent has no such extra, which is why every
     * "singlecheckout" test checks for null before calling contains.
     */
    String categoryTemplate, userAddress, userID, selectedPaymentType;
    int cityID;
    /**
     * Backing list for the adapter; saveAddressItem clears and refills this same instance on each
     * successful fetch.
     */
    List<AddressItem> addressItems;
    AddressListAdapter addressListAdapter;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    FloatingActionButton addAddress;
    RelativeLayout before_loading_layout, after_loading_layout, no_internet_layout;
    ListView addressList;
    WebHelper webHelper;
    AddressItem addressItem;

    FuturaButton retry_btn;
    /**
     * Holds only the single checkout item; displayCartItems is the ArrayList copy that goes into
     * the order and into the ThankYou intent.
     */
    List<CartItem> originalCartItems;
    ArrayList<CartItem> displayCartItems;
    Button placeOrderBtn;
    CartItem cartItem;
    /**
     * Sum of getTotalCost over the checkout items, sent as the order's final amount; it stays 0
     * when the screen is not in single-checkout mode.
     */
    int totalCost;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_selection);

        categoryTemplate = "";
        userAddress = "";
        categoryTemplate = getIntent().getStringExtra("categoryTemplate");
        if (categoryTemplate != null && categoryTemplate.contains("singlecheckout")) {
            originalCartItems = new ArrayList<>();
            // The item arrives as a parcelable extra; the same object is forwarded to
            // AddNewAddressActivity and to the list adapter.
            cartItem = getIntent().getParcelableExtra("singleCheckout");
            originalCartItems.add(cartItem);

            if (originalCartItems == null || originalCartItems.isEmpty()) {
                finish();
                return;
            }

            displayCartItems = new ArrayList<>(originalCartItems);
            // Adds each item's total into the int field; with one item costing 499 the loop leaves
            // totalCost at 499.
            for (int i = 0; i < displayCartItems.size(); i++) {
                totalCost += displayCartItems.get(i).getTotalCost();
            }

        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Address Selection");
        }
        // The action bar is set before the up arrow is enabled, because getSupportActionBar
        // returns null until a toolbar is installed.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        addressItems = new ArrayList<>();


        // Reports a screen view to Google Analytics and names the current screen in Firebase
        // Analytics under the same title.
        Tracker mTracker = ((TimeSaverzApplication) getApplication()).getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("Address Selection Page");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        FirebaseAnalytics.getInstance(AddressSelectionActivity.this).setCurrentScreen(this, "Address Selection Page", null);


        after_loading_layout = findViewById(R.id.after_loading_layout);
        before_loading_layout = findViewById(R.id.before_loading_layout);
        no_internet_layout = findViewById(R.id.no_internet_layout);
        addressList = findViewById(R.id.address_list);
        addAddress = findViewById(R.id.add_new_address_fab);
        // Declared final so the click listener and its delayed runnables can reach it.
        final RevealLayout curtainView = findViewById(R.id.view_curtain);
        retry_btn = findViewById(R.id.retry_btn);
        placeOrderBtn = findViewById(R.id.btn_place_order);

        // The place-order button exists only for single checkout; in normal mode this screen just
        // records an address and returns.
        if (categoryTemplate != null && categoryTemplate.contains("singlecheckout")) {
            placeOrderBtn.setVisibility(View.VISIBLE);
        } else {
            placeOrderBtn.setVisibility(View.GONE);
        }

        placeOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An empty stored formatted address means nothing has been selected yet.
                    // sharedPreferences is assigned later in onCreate, but a click can only arrive
                    // after onCreate returns, so it is set by then.
                    if (sharedPreferences.getString("selectedFormattedAddress", "").equalsIgnoreCase("")) {
                        Toast.makeText(AddressSelectionActivity.this, "Please select/add an address", Toast.LENGTH_SHORT).show();
                    } else {
                        callPlaceOrder();
                    }
                } catch (SQLException e) {
                    // callPlaceOrder declares SQLException, so a failure there shows the standard
                    // sorry dialog instead of crashing the click handler.
                    webHelper.errorDialog(getString(R.string.sorry_text), "Could not place this order at this moment", true);
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });


        addressItems = new ArrayList<>();
        webHelper = new WebHelper(this);

        addressList.setLongClickable(true);

        sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // userID and cityID must be read before fetchAddress runs, since the request takes them as
        // parameters; the defaults are "0" and city 1.
        userID = sharedPreferences.getString("userID", "0");
        cityID = sharedPreferences.getInt("cityID", 1);


        //** Fetch Address
        fetchAddress();

        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts the button's top-left screen position to its centre, which is where the
                // reveal starts; a button at (900, 1500) with size 168 gives (984, 1584).
                int[] coordinates = new int[2];
                addAddress.getLocationOnScreen(coordinates);
                coordinates[0] += addAddress.getWidth() / 2;
                coordinates[1] += addAddress.getHeight() / 2;
                final Intent intent = new Intent(getApplicationContext(), AddNewAddressActivity.class);
                intent.putExtra("cityName", sharedPreferences.getString("cityName", "Mumbai"));
                intent.putExtra("categoryTemplate", categoryTemplate);
                if (categoryTemplate != null && categoryTemplate.contains("singlecheckout")) {
                    // The cast chooses the Parcelable overload of putExtra so the cart item
                    // reaches the add-address screen as a parcel.
                    intent.putExtra("singleCheckout", (Parcelable) cartItem);
                }
                // The add-address screen is started only inside this branch, so the click does
                // nothing when the layout has no curtain view.
                if (curtainView != null) {
                    curtainView.setVisibility(View.VISIBLE);
                    // The reveal runs for 600 ms and the activity is started at 600 ms, right as
                    // the curtain covers the screen; at 850 ms the curtain is hidden again so it
                    // is not showing when the user comes back.
                    curtainView.show(coordinates[0], coordinates[1], 600);
                    addAddress.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivityForResult(intent, REQUEST_CODE_ADD_ADDRESS);
                            overridePendingTransition(R.anim.hold_reveal, 0);
                        }
                    }, 600);

                    addAddress.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addAddress.setClickable(true);
                            curtainView.setVisibility(View.INVISIBLE);
                        }
                    }, 850);
                }
            }
        });

        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped address as the current selection; apply writes asynchronously,
                // but later reads through the same preferences object already see the new values.
                addressItem = addressListAdapter.getItem(position);
                editor.putInt("selectedAddressID", addressItem.getAddressID());
                editor.putInt("selectedUserAreaID", addressItem.getUserAreaID());
                editor.putString("selectedUserAddress", addressItem.getUserAddress());
                editor.putString("selectedFormattedAddress", addressItem.getFormattedAddress());
                editor.apply();
                // In normal mode a tap both selects and leaves; in single checkout the screen
                // stays open so the user can press place order.
                if (categoryTemplate == null || !categoryTemplate.contains("singlecheckout")) {
                    onBackPressed();
                }
                // Redraws the rows after the stored selection has changed.
                addressListAdapter.notifyDataSetChanged();
            }
        });

        retry_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the whole fetch, including switching back to the loading pane.
                fetchAddress();
            }
        });

    }

    private void errorLoadingCart() {

    }

    /**
     * Builds an OrderData from stored user details, the selected address and the cart, posts it as
     * JSON, and on success sends analytics, clears the cart and opens ThankYouActivity. Without a
     * connection it only shows a toast and nothing is sent.
     */
    private void callPlaceOrder() throws SQLException {
        if (webHelper.isConnected()) {

            // The dialog cannot be cancelled by the user, and the callbacks use its isShowing
            // state to decide whether to handle the reply.
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("Placing Order...");
            pd.setCancelable(false);
            pd.show();

            selectedPaymentType = PAYMENT_TYPE_CASH;
            // The job address is whatever formatted address was last stored, either tapped by the
            // user or defaulted by saveAddressItem.
            userAddress = sharedPreferences.getString("selectedFormattedAddress", "");

            //** Setting up Order Details
            final OrderData orderData = new OrderData();
            // These locals shadow the fields; note that here the defaults are "" for the user and
            // 0 for the city, unlike the "0" and 1 used for fetching.
            String userID = sharedPreferences.getString("userID", "");
            String userFullName = sharedPreferences.getString("userFullName", "");
            String userEmailAddress = sharedPreferences.getString("userEmailAddress", "");
            String userMobileNumber = sharedPreferences.getString("userMobileNumber", "");
            // Falls back to area 0 when no address has been selected.
            Integer userAreaID = sharedPreferences.getInt("selectedUserAreaID", 0);
            Integer cityID = sharedPreferences.getInt("cityID", 0);

            orderData.setUserID(userID);
            orderData.setUserFullName(userFullName);
            orderData.setUserEmailAddress(userEmailAddress);
            orderData.setUserMobileNumber(userMobileNumber);
            orderData.setCityID(cityID);
            orderData.setAreaID(userAreaID);
            // Gift card and minutes usage are fixed: no gift card id and minutes not used.
            orderData.setGiftCardID(0);
            orderData.setJobAddress(userAddress);
            orderData.setJobBookedFrom("android");
            // "Cash" becomes "cash" on the wire.
            orderData.setTransactionMode(selectedPaymentType.toLowerCase());
            orderData.setFinalAmount(totalCost);
            // Campaign attribution fields are copied from preferences, each blank when never
            // stored.
            orderData.setUtm_campaign(sharedPreferences.getString("utm_campaign", ""));
            orderData.setUtm_medium(sharedPreferences.getString("utm_medium", ""));
            orderData.setUtm_source(sharedPreferences.getString("utm_source", ""));
            orderData.setUtm_term(sharedPreferences.getString("utm_term", ""));
            orderData.setUtm_device(sharedPreferences.getString("utm_device", ""));
            orderData.setUtm_content(sharedPreferences.getString("utm_content", ""));
            orderData.setUtm_adgroup(sharedPreferences.getString("utm_adgroup", ""));
            orderData.setUtm_placement(sharedPreferences.getString("utm_placement", ""));
            orderData.setMinutesUsed(false);
            orderData.setCartItems(displayCartItems);

            // The order is serialised with Gson and sent as one JSON string together with the
            // basic-auth credentials; enqueue returns immediately, and the dialog stays up until a
            // callback dismisses it.
            TimeSaverzApplication.getV5ApiEndpointInterface()
                    .placeOrder(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(),
                            new Gson().toJson(orderData))
                    .enqueue(new Callback<PlaceOrderResponse>() {
                        @Override
                        public void onResponse(Response<PlaceOrderResponse> response, Retrofit retrofitClient) {
                            // Nothing else in this class dismisses the dialog, so this guard
                            // passes for the first reply it receives.
                            if (pd.isShowing()) {
                                PlaceOrderResponse placeOrderResponse = response.body();
                                // A null body, for example when the reply could not be parsed,
                                // gets the generic sorry dialog.
                                if (placeOrderResponse != null) {
                                    if (placeOrderResponse.getStatus()) {
                                        final PlaceOrderData placeOrderData = placeOrderResponse.getData();
                                        if (placeOrderData != null) {
                                            Intent intentThankYou = new Intent(AddressSelectionActivity.this, ThankYouActivity.class);
                                            // Job ids and the display message are passed on only
                                            // when the server supplied them.
                                            if (placeOrderResponse.getData().getJobID() != null) {
                                                intentThankYou.putExtra("jobIDs", placeOrderResponse.getData().getJobID());
                                            }

                                            if (placeOrderResponse.getData().getDisplayMessage() != null) {
                                                intentThankYou.putExtra("displayMessage", placeOrderResponse.getData().getDisplayMessage());
                                            }

                                            // putParcelableArrayListExtra needs an ArrayList,
                                            // which is why displayCartItems has that type.
                                            intentThankYou.putParcelableArrayListExtra("cartItems", displayCartItems);
                                            // Both branches run the same steps in the same order:
                                            // an "Order Placed" event, a Firebase purchase event
                                            // per item, a Google Analytics purchase hit, clearing
                                            // the cart, then ThankYou.
                                            if (placeOrderData.getTransactionAmount() > 0) {

                                                // The event carries the payment type, item count,
                                                // the locally summed totalCost and the stored user
                                                // id.
                                                Map<String, Object> cleverTapProps = new HashMap<>();
                                                cleverTapProps.put("Selected Payment Option", selectedPaymentType);
                                                cleverTapProps.put("Total Cart Items", displayCartItems.size());
                                                cleverTapProps.put("Total Cart Value", totalCost);
                                                cleverTapProps.put("User ID", sharedPreferences.getString("userID", "0"));
                                                TimeSaverzApplication.sendCleverTapEvent("Order Placed", cleverTapProps);

                                                // Analytics errors are caught and logged so they
                                                // cannot stop the cart clear and the move to
                                                // ThankYou below.
                                                try {

                                                    List<Product> products = new ArrayList<>();
                                                    for (CartItem cartItem : displayCartItems) {
                                                        // One analytics Product per cart item, priced at
                                                        // that item's total cost.
                                                        products.add(new Product()
                                                                .setId(String.valueOf(cartItem.getVariableID()))
                                                                .setName(cartItem.getServiceName())
                                                                .setPrice(cartItem.getTotalCost())
                                                                .setQuantity(cartItem.getJobQuantity()));

                                                        // Firebase gets a separate ecommerce_purchase event
                                                        // for each item, valued at that item alone: items of
                                                        // 300 and 200 give two events worth 300 and 200, not
                                                        // one worth 500.
                                                        Bundle fbBundle = new Bundle();
                                                        fbBundle.putString("transaction_id", String.valueOf(placeOrderData.getTransactionID()));
                                                        fbBundle.putDouble("value", cartItem.getTotalCost());
                                                        fbBundle.putString("currency", "INR");
                                                        fbBundle.putString("item_id", String.valueOf(cartItem.getVariableID()));
                                                        fbBundle.putString("item_name", cartItem.getServiceName());
                                                        fbBundle.putLong("quantity", cartItem.getJobQuantity());

                                                        // Affiliation is set only when a utm_source was
                                                        // stored.
                                                        if (!sharedPreferences.getString("utm_source", "").isEmpty()) {
                                                            fbBundle.putString("affiliation", sharedPreferences.getString("utm_source", ""));
                                                        }

                                                        FirebaseAnalytics.getInstance(AddressSelectionActivity.this).logEvent("ecommerce_purchase", fbBundle);

                                                    }

                                                    // The purchase revenue comes from the server's
                                                    // transaction amount, not from the locally summed
                                                    // totalCost.
                                                    ProductAction productAction = new ProductAction("purchase")
                                                            .setTransactionId(String.valueOf(placeOrderData.getTransactionID()))
                                                            .setTransactionRevenue(placeOrderData.getTransactionAmount());

                                                    if (!sharedPreferences.getString("utm_source", "").isEmpty()) {
                                                        productAction.setTransactionAffiliation(sharedPreferences.getString("utm_source", ""));
                                                    }

                                                    TimeSaverzApplication.sendGoogleAnalyticsProductsActionHit("Service Booking", products, productAction);
                                                } catch (Exception e) {
                                                    Log.e(TAG, " " + e.getMessage(), e);
                                                }


                                                try {
                                                    // A cart-clear failure only shows a toast; the user
                                                    // still goes on to ThankYou.
                                                    TimeSaverzApplication.clearCartAndCustomisations();
                                                } catch (SQLException e) {
                                                    Log.e(TAG, e.getMessage(), e);
                                                    Toast.makeText(AddressSelectionActivity.this, "Sorry, could not clear your cart!", Toast.LENGTH_SHORT).show();
                                                }

                                                // finish removes this screen so Back from ThankYou
                                                // does not return to a completed checkout.
                                                startActivity(intentThankYou);
                                                finish();
                                            } else {
                                                // Same reporting as the branch above, for a
                                                // transaction amount of zero or less.
                                                Map<String, Object> cleverTapProps = new HashMap<>();
                                                cleverTapProps.put("Selected Payment Option", selectedPaymentType);
                                                cleverTapProps.put("Total Cart Items", displayCartItems.size());
                                                cleverTapProps.put("Total Cart Value", totalCost);
                                                cleverTapProps.put("User ID", sharedPreferences.getString("userID", "0"));
                                                TimeSaverzApplication.sendCleverTapEvent("Order Placed", cleverTapProps);

                                                try {

                                                    List<Product> products = new ArrayList<>();
                                                    for (CartItem cartItem : displayCartItems) {
                                                        products.add(new Product()
                                                                .setId(String.valueOf(cartItem.getVariableID()))
                                                                .setName(cartItem.getServiceName())
                                                                .setPrice(cartItem.getTotalCost())
                                                                .setQuantity(cartItem.getJobQuantity()));

                                                        Bundle fbBundle = new Bundle();
                                                        fbBundle.putString("transaction_id", String.valueOf(placeOrderData.getTransactionID()));
                                                        fbBundle.putDouble("value", cartItem.getTotalCost());
                                                        fbBundle.putString("currency", "INR");
                                                        fbBundle.putString("item_id", String.valueOf(cartItem.getVariableID()));
                                                        fbBundle.putString("item_name", cartItem.getServiceName());
                                                        fbBundle.putLong("quantity", cartItem.getJobQuantity());

                                                        if (!sharedPreferences.getString("utm_source", "").isEmpty()) {
                                                            fbBundle.putString("affiliation", sharedPreferences.getString("utm_source", ""));
                                                        }

                                                        FirebaseAnalytics.getInstance(AddressSelectionActivity.this).logEvent("ecommerce_purchase", fbBundle);

                                                    }

                                                    ProductAction productAction = new ProductAction("purchase")
                                                            .setTransactionId(String.valueOf(placeOrderData.getTransactionID()))
                                                            .setTransactionRevenue(placeOrderData.getTransactionAmount());

                                                    if (!sharedPreferences.getString("utm_source", "").isEmpty()) {
                                                        productAction.setTransactionAffiliation(sharedPreferences.getString("utm_source", ""));
                                                    }

                                                    TimeSaverzApplication.sendGoogleAnalyticsProductsActionHit("Service Booking", products, productAction);
                                                } catch (Exception e) {
                                                    Log.e(TAG, " " + e.getMessage(), e);
                                                }

                                                try {
                                                    TimeSaverzApplication.clearCartAndCustomisations();
                                                } catch (SQLException e) {
                                                    Log.e(TAG, e.getMessage(), e);
                                                    Toast.makeText(AddressSelectionActivity.this, "Sorry, could not clear your cart!", Toast.LENGTH_SHORT).show();
                                                }

                                                startActivity(intentThankYou);
                                                finish();

                                            }

                                        } else {
                                            // Status was true but no data came back, so the order
                                            // is treated as failed.
                                            webHelper.errorDialog(getString(R.string.sorry_text), "Could not place this order at this moment", true);
                                        }
                                    } else {
                                        // A failed status shows the server's own error message
                                        // when there is one, otherwise the generic text.
                                        if (placeOrderResponse.getError() != null && placeOrderResponse.getError().getMessage() != null) {
                                            webHelper.errorDialog("Alert!", placeOrderResponse.getError().getMessage(), true);
                                        } else {
                                            webHelper.errorDialog(getResources().getString(R.string.sorry_text), "Could not place this order at this moment", true);
                                        }
                                    }
                                } else {
                                    webHelper.errorDialog(getResources().getString(R.string.sorry_text), "Could not place this order at this moment", true);
                                }
                                // Dismissed after every handled reply, whether it succeeded or
                                // failed.
                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // A network or conversion failure shows the sorry dialog and closes
                            // the progress dialog, leaving the user here to try again.
                            if (pd.isShowing()) {
                                webHelper.errorDialog(getResources().getString(R.string.sorry_text), "Could not place this order at this moment", true);
                                pd.dismiss();
                            }
                        }
                    });
        } else {
            // No request is made and no dialog is shown when offline.
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows the loading pane and requests the user's addresses for the stored city. Every server
     * reply ends on the content pane, even an error or a null body; only a transport failure shows
     * the no-internet pane with its retry button.
     */
    public void fetchAddress() {
        startAnim();
        TimeSaverzApplication.getV5ApiEndpointInterface().fetchAddresses(
                TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), userID, cityID)
                .enqueue(new Callback<FetchAddressResponse>() {
                    @Override
                    public void onResponse(Response<FetchAddressResponse> response, Retrofit retrofitClient) {
                        if (response.body() != null) {
                            FetchAddressResponse fetchAddressResponse = response.body();
                            // On a true status the list is rebuilt; on a false status only the
                            // server's message, if any, is shown, and the current list stays.
                            if (fetchAddressResponse.isStatus()) {
                                saveAddressItem(fetchAddressResponse);
                            } else {
                                if (fetchAddressResponse.getError() != null && fetchAddressResponse.getError().getMessage() != null)
                                    Toast.makeText(AddressSelectionActivity.this, fetchAddressResponse.getError().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(AddressSelectionActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                        }

                        // Runs for every reply case above, so the loading pane never stays up
                        // after a response.
                        stopAnim();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Switches to the pane holding the retry button, which calls fetchAddress
                        // again.
                        stopAnimError();
                        if (t != null && t.getMessage() != null) {
                            Log.e(TAG, "" + t.getMessage());
                        }
                        Toast.makeText(AddressSelectionActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Each of the three pane methods leaves exactly one of the loading, content and no-internet
     * layouts visible.
     */
    void startAnim() {
        after_loading_layout.setVisibility(View.GONE);
        no_internet_layout.setVisibility(View.GONE);
        before_loading_layout.setVisibility(View.VISIBLE);
    }

    void stopAnim() {
        before_loading_layout.setVisibility(View.GONE);
        no_internet_layout.setVisibility(View.GONE);
        after_loading_layout.setVisibility(View.VISIBLE);
    }

    void stopAnimError() {
        after_loading_layout.setVisibility(View.GONE);
        before_loading_layout.setVisibility(View.GONE);
        no_internet_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the fetched addresses into the shared list, installs a new adapter, and makes sure
     * some address is selected. An empty list opens the add-address screen straight away; a null
     * list does neither.
     */
    public void saveAddressItem(FetchAddressResponse fetchAddressResponse) {
        List<AddressItem> tempAddressList = fetchAddressResponse.getData();
        if (tempAddressList != null && !tempAddressList.isEmpty()) {
            // Clearing first means a retry replaces the shown addresses instead of appending
            // duplicates.
            addressItems.clear();
            for (int i = 0; i < tempAddressList.size(); i++) {
                addressItems.add(tempAddressList.get(i));
            }
            // A fresh adapter is built on every non-empty fetch, passing the checkout mode and
            // cart item along with the list.
            addressListAdapter = new AddressListAdapter(this, R.layout.address_list_item, addressList, addressItems, this, categoryTemplate, cartItem);
            addressList.setAdapter(addressListAdapter);

            // A stored id of 0 means no selection yet, so the first fetched address becomes the
            // default; if it has id 57, selectedAddressID becomes 57 and the place-order check
            // then passes.
            if (sharedPreferences.getInt("selectedAddressID", 0) == 0) {
                editor.putInt("selectedAddressID", addressItems.get(0).getAddressID());
                editor.putInt("selectedUserAreaID", addressItems.get(0).getUserAreaID());
                editor.putString("selectedUserAddress", addressItems.get(0).getUserAddress());
                editor.putString("selectedFormattedAddress", addressItems.get(0).getFormattedAddress());
                editor.apply();
            }

            addressListAdapter.notifyDataSetChanged();

            // Posted so the ListView has laid out its rows before getChildAt(0) is called; with no
            // row yet, no showcase is shown.
            addressList.post(new Runnable() {
                @Override
                public void run() {
                    View childView = addressList.getChildAt(0);
                    if (childView != null) {
                        View moreActionView = childView.findViewById(R.id.address_actions);
                        if (moreActionView != null) {
                            // Points at the first row's actions view, and the singleUse key makes
                            // the library show this hint only once.
                            new MaterialShowcaseView.Builder(AddressSelectionActivity.this)
                                    .setTarget(moreActionView)
                                    .renderOverNavigationBar()
                                    .setDismissOnTargetTouch(true)
                                    .setTargetTouchable(true)
                                    .setDismissText("OK")
                                    .setContentText("Edit and delete your addresses from here!")
                                    .setDelay(500)
                                    .singleUse("addressMoreActionsShowcase") // shown only once per this ID
                                    .show();
                        }
                    }
                }
            });

        }

        // A successful fetch with no addresses sends the user directly to add one, carrying the
        // same city, mode and cart item extras as the button does.
        if (tempAddressList != null && tempAddressList.isEmpty() && addAddress != null) {
            final Intent intent = new Intent(getApplicationContext(), AddNewAddressActivity.class);
            intent.putExtra("cityName", sharedPreferences.getString("cityName", "Mumbai"));
            intent.putExtra("categoryTemplate", categoryTemplate);
            if (categoryTemplate != null && categoryTemplate.contains("singlecheckout")) {
                intent.putExtra("singleCheckout", (Parcelable) cartItem);
            }
            startActivityForResult(intent, REQUEST_CODE_ADD_ADDRESS);
        }
    }

    /**
     * Closes this screen when an add or edit finished successfully, so the user returns to the
     * caller. In single checkout the cart item was already passed to AddNewAddressActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result leaves this screen open with its current list.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD_ADDRESS:
                case REQUEST_CODE_EDIT_ADDRESS: {
                    finish();
                    break;
                }
            }
        }

    }
}
