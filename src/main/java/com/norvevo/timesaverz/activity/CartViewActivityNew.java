/*
 * Shows the stored cart and lets a signed-in user pick an address, apply a coupon or account
 * minutes, choose a payment tab and place the order. After the order is placed it runs the chosen
 * payment SDK and opens ThankYouActivity when payment succeeds. Cart rows are read from the local
 * database once into originalCartItems. displayCartItems is the list the adapter shows, and the
 * server may replace it with repriced rows; totalCost and actualCost follow whichever set is
 * current. callPlaceOrder posts the order, keeps the returned PlaceOrderData and routes on the
 * selected tab label to Paytm, Razorpay, Freecharge or Amazon Pay, and most failure callbacks
 * reopen the same route through showRetryDialog. The minutes checkbox and the coupon button both
 * reprice through applyCouponOrMinutes, and the static codeToggle flag lets code flip the checkbox
 * without its listener sending another request.
 */
package com.norvevo.timesaverz.activity;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.pwain.sdk.PWAINCallback;
import com.amazon.pwain.sdk.PWAINException;
import com.amazon.pwain.sdk.PWAINMerchantBackend;
import com.amazon.pwain.sdk.PWAINProcessPaymentResponse;
import com.amazon.pwain.sdk.PayWithAmazon;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.paytm.pgsdk.PaytmClientCertificate;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.adapter.CartListAdapter;
import com.norvevo.timesaverz.adapter.PaymentOptionsPagerAdapter;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.dao.CartItemDAO;
import com.norvevo.timesaverz.dao.ModelDAO;
import com.norvevo.timesaverz.dialogfragment.AdditionalCommentsDialogFragment;
import com.norvevo.timesaverz.fragment.PaymentOptionDetailFragment;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.AddressItem;
import com.norvevo.timesaverz.model.ApplyCouponResponse;
import com.norvevo.timesaverz.model.CartItem;
import com.norvevo.timesaverz.model.CouponData;
import com.norvevo.timesaverz.model.CustomisationData;
import com.norvevo.timesaverz.model.FetchRetryTransactionIDResponse;
import com.norvevo.timesaverz.model.FreechargeChecksumResponse;
import com.norvevo.timesaverz.model.GetTransactionStatusResponse;
import com.norvevo.timesaverz.model.OrderData;
import com.norvevo.timesaverz.model.PlaceOrderData;
import com.norvevo.timesaverz.model.PlaceOrderResponse;
import com.norvevo.timesaverz.model.ProfileDataItem;
import com.norvevo.timesaverz.model.ProfileDataResponse;
import com.norvevo.timesaverz.model.StatusResponse;
import com.norvevo.timesaverz.model.TransactionData;
import com.norvevo.timesaverz.model.UpdateAppInfoResponse;
import com.norvevo.timesaverz.model.UpdateGSTNumberResponse;
import com.norvevo.timesaverz.tab.PagerSlidingTabStrip;
import com.norvevo.timesaverz.util.RippleView;
import com.norvevo.timesaverz.util.SwipeDetector;

import in.freecharge.checkout.android.FreeChargePaymentSdk;
import in.freecharge.checkout.android.exception.FreechargeSdkException;
import in.freecharge.checkout.android.handler.FreeChargePaymentCallback;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Implements Razorpay's PaymentResultListener, so Razorpay checkout delivers its results to
 * onPaymentSuccess and onPaymentError on this activity rather than to a callback passed in
 * callRazorpay.
 */
public class CartViewActivityNew extends AppCompatActivity implements PaymentResultListener {
    /**
     * These labels are both tab titles and routing keys. callPlaceOrder, showRetryDialog and
     * checkSelectedPaymentType compare selectedPaymentType with them ignoring case, so renaming a
     * label changes the visible tab and the payment path together.
     */
    private static final String PAYMENT_TYPE_PAYTM = "Paytm";
    private static final String PAYMENT_TYPE_AMAZON_PAY = "Amazonpay";
    private static final String PAYMENT_TYPE_PHONE_PE = "Phonepe";
    private static final String PAYMENT_TYPE_FREECHARGE = "Freecharge";
    private static final String PAYMENT_TYPE_RAZORPAY_CARDS = "Debit/Credit Card";
    private static final String PAYMENT_TYPE_RAZORPAY_NETBANKING = "Net Banking";
    /**
     * Razorpay method names. callRazorpay puts one of them into the checkout prefill under
     * "method", and only when an email address is stored. They are never shown as tab labels.
     */
    private static String METHOD_TYPE_CARD = "card";
    private static String METHOD_TYPE_NETBANKING = "netbanking";
    private static String METHOD_TYPE_OTHER_WALLETS = "wallet";
    private static final String PAYMENT_TYPE_RAZORPAY_OTHER_WALLETS = "Other Wallets";
    /**
     * Not a tab label. checkSelectedPaymentType maps the three Razorpay tabs to this value, and
     * the result is lowercased into the order's transaction mode.
     */
    private static final String PAYMENT_TYPE_RAZORPAY = "Razorpay";
    /**
     * Also the payment type used whenever totalCost is 0 or less, so an order with nothing to pay
     * is sent with transaction mode "cash" whatever tab is showing.
     */
    private static final String PAYMENT_TYPE_CASH = "Cash";

    public static final String SCREEN_NAME = "Cart Page";
    public static final String METHOD_MINUTES = "minutes";
    public static final String METHOD_COUPON = "coupon";

    /**
     * Tab label for Amazon Pay. checkSelectedPaymentType turns it into PAYMENT_TYPE_AMAZON_PAY
     * before it goes into the order, and the routing code compares selectedPaymentType with it
     * directly.
     */
    private static final String METHOD_TYPE_AMAZON_PAY = "Amazon pay";

    RelativeLayout expandingCartLayout;
    RelativeLayout cartTotalLayout;
    View jaggedBorder;
    LinearLayout cartContainerLayout;
    ImageView showHideCart;
    RelativeLayout addressLayout;
    CartListAdapter cartListAdapter;
    ListView cartList;
    TextView cartTotal;
    Button checkoutButton;
    /**
     * Cart price before discounts. setCostFields shows it struck through when totalCost is lower.
     * It is read from CartItemDAO and then overwritten by each successful coupon or minutes
     * response.
     */
    int actualCost;
    RippleView addAddressRipple;
    AddressItem addressItem;
    int userAreaID;
    String userAddress;
    int userAddressID;
    /**
     * Result of the last successful place-order call. The Razorpay callbacks and most retry paths
     * read this field rather than a parameter, so it must be set before any SDK is opened.
     */
    PlaceOrderData placeOrderData;
    /**
     * Order saved by callPhonepe. onActivityResult and updateTransactionStatus use it for
     * DEBIT_REQUEST_CODE results and for the retry dialog those results open.
     */
    private PlaceOrderData tempPlaceOrderData;
    PaytmClientCertificate certificate;
    CartItemDAO cartItemDAO;
    /**
     * Amount payable after coupon and minutes. A value of 0 or less hides the payment tabs, makes
     * the order go out as Cash and keeps the expand and collapse gestures off the total bar.
     */
    int totalCost;
    ModelDAO modelDAO;
    /**
     * Backs cartListAdapter. After onCreate it is only cleared and refilled in place, never
     * reassigned, so the adapter keeps seeing the same list object.
     */
    ArrayList<CartItem> displayCartItems;
    WebHelper webHelper;
    Button applyCoupon;
    TextView address;
    TextView changeAddress;
    EditText couponCodeText;
    /**
     * Set from a coupon response only when that response carries a nonzero gift card ID. It is
     * reset to 0 when the coupon UI is cleared and is sent with both the order and the lead.
     */
    int giftCardID;
    LinearLayout afterLoadingLayout;
    RippleView changeAddressRipple;
    RelativeLayout changeAddressLayout;
    PagerSlidingTabStrip paymentTabStrip;
    ViewPager paymentViewPager;
    LinearLayout paymentTabLayout;
    PaymentOptionsPagerAdapter paymentOptionsPagerAdapter;
    /**
     * Tab label at the time of the last order or lead, set by callPlaceOrder and generateLead. The
     * payment callbacks and showRetryDialog route on it after the network call has returned.
     */
    String selectedPaymentType = PAYMENT_TYPE_PAYTM;
    /**
     * Tab labels, index-aligned with paymentFragmentList and the pager pages. Cash is added in
     * onCreate only when userAllowPayNowFlag is true, which is the default; the online tabs
     * (Paytm, the three Razorpay tabs, Freecharge and Amazon Pay) always follow it.
     */
    List<String> paymentOptions = new ArrayList<>();
    /**
     * One PaymentOptionDetailFragment per entry of paymentOptions, in the same order, because the
     * pager adapter pairs them by index. setCostFields pushes the new total to each of them.
     */
    List<PaymentOptionDetailFragment> paymentFragmentList;
    TextView finalTotal;
    /**
     * prepaidOrder and amcOrder are derived from the cart items. Either flag makes the Cash tab
     * disable Place Order.
     */
    private boolean prepaidOrder;
    private boolean amcOrder;
    /**
     * Kept separately so refreshCartListAndCost can change the Cash tab's description text. It
     * stays null when the Cash tab is not offered.
     */
    private PaymentOptionDetailFragment cashFragment;
    public CheckBox userMinutesCheckBox;
    /**
     * Set to true just before code toggles userMinutesCheckBox. The listener sees the flag, resets
     * it to false and skips its request, so reverting the box after a failed call does not start
     * another call. The field is static, so it is shared by every instance of this activity.
     */
    static boolean codeToggle;
    LinearLayout checkBoxContainer;
    /**
     * Minute balance from the profile call. calculateUsableMinutes caps it at totalCost for the
     * checkbox label, and refreshCartListAndCost reuses it after the cart is restored.
     */
    int userTotalMinutes;
    LinearLayout gstNumberContainer;
    /**
     * gstNumber and updateGST are passed to the GST dialog. updateGST becomes true once the
     * profile holds a nonempty GST number and false after a failed profile call. gstNumber is
     * replaced only after the server accepts a new number.
     */
    private String gstNumber = "";
    private boolean updateGST = false;
    private TextView gstNumberTv;
    /**
     * Kept so the GST update callback can dismiss the dialog once the server accepts the number.
     */
    AdditionalCommentsDialogFragment inputDialogFragment;

    private static final String KEY_TRANSACTION_RESULT = "key_txn_result";
    /**
     * Request code checked in onActivityResult. The login screen uses 200, so the two cases cannot
     * collide.
     */
    private static final int DEBIT_REQUEST_CODE = 777;
    private static final String TAG = "CartViewActivityNew";
    /**
     * Cart rows as read from the database in onCreate. refreshCartListAndCost copies these back
     * into displayCartItems when all discounts are removed.
     */
    List<CartItem> originalCartItems;

    public List<CartItem> getOriginalCartItems() {
        return originalCartItems;
    }

    SharedPreferences sharedPreferences;

    /**
     * Toggles the expanded cart based on its current visibility. The total bar's click handler
     * falls back to this when no swipe was detected.
     */
    private void showHideCart() {
        if (expandingCartLayout.getVisibility() == View.VISIBLE) {
            hideCart();
        } else {
            showCart();
        }
    }

    /**
     * Replaces the click listener as well as the colour, so the button's action always matches its
     * look. Both this method and disablePlaceOrderBtn leave the text as "Place Order".
     */
    private void enablePlaceOrderBtn() {
        checkoutButton.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue));
        checkoutButton.setText("Place Order");
        checkoutButton.setEnabled(true);
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckoutAction();
            }
        });
    }

    /**
     * Installs an empty listener in addition to setEnabled(false), so any listener set earlier no
     * longer runs.
     */
    private void disablePlaceOrderBtn() {
        checkoutButton.setBackgroundColor(ContextCompat.getColor(this, R.color.darker_gray));
        checkoutButton.setText("Place Order");
        checkoutButton.setEnabled(false);
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //disable action
            }
        });
    }

    /**
     * Expands the item list and turns the bottom button into "Checkout". Pressing it collapses the
     * cart again through setCheckoutAction.
     */
    private void showCart() {
        expandingCartLayout.setVisibility(View.VISIBLE);
        showHideCart.setImageResource(R.drawable.ic_up_arrow);
        checkoutButton.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue));
        checkoutButton.setText("Checkout");
        checkoutButton.setEnabled(true);
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckoutAction();
            }
        });
        setShowHideCartIconVisibility();

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.cart_bounce_animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The jagged border is hidden only when the bounce animation ends, so it stays
                // visible while the list animates in; hideCart shows it again.
                jaggedBorder.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        cartContainerLayout.startAnimation(animation);

    }

    /**
     * Implements a two-step checkout. With the cart expanded, a press logs the payment-selection
     * screen and collapses the cart to show the payment tabs. With the cart collapsed, the press
     * places the order.
     */
    private void setCheckoutAction() {

        if (expandingCartLayout.getVisibility() == View.VISIBLE) {
            Map<String, Object> cartEventAttr = new HashMap<>();
            cartEventAttr.put("Screen Name", "Payment Selection");
            cartEventAttr.put("User ID", sharedPreferences.getString("userID", "0"));
            TimeSaverzApplication.sendCleverTapEvent("Visited Screen", cartEventAttr);
            hideCart();
        }
        else {
            //place order when logged in
            try {
                // The SQLException comes from reading customisations inside callPlaceOrder. It is
                // shown as a dialog here, so the click handler never throws.
                callPlaceOrder();
            } catch (SQLException e) {
                webHelper.errorDialog(getString(R.string.sorry_text), "Could not place this order at this moment", true);
                Log.e(TAG, e.getMessage(), e);
            }
        }

    }


    /**
     * The arrow shows only for a signed-in user with a selected area and a positive total. That is
     * the same case in which setLoggedInCartActionListeners installs the toggle gestures.
     */
    private void setShowHideCartIconVisibility() {

        if (sharedPreferences.getBoolean("LoggedIn", false) && userAreaID != 0 && totalCost > 0)
            showHideCart.setVisibility(View.VISIBLE);
        else
            showHideCart.setVisibility(View.GONE);

    }

    /**
     * Collapsing the cart reveals the payment tabs, so the Place Order state is set here from the
     * current tab, as onPageSelected does. Example: for a cart with a prepaid item and the Cash
     * tab at index 0 showing, the button turns gray and does nothing.
     */
    private void hideCart() {
        expandingCartLayout.setVisibility(View.GONE);
        jaggedBorder.setVisibility(View.VISIBLE);
        showHideCart.setImageResource(R.drawable.ic_down_arrow);

        if (paymentOptions.get(paymentViewPager.getCurrentItem()).equals(PAYMENT_TYPE_CASH) && (prepaidOrder||amcOrder)) {
            disablePlaceOrderBtn();
        }
        else {
            enablePlaceOrderBtn();
        }

        setShowHideCartIconVisibility();
    }

    //set cart actions for logged in
    @SuppressLint("ClickableViewAccessibility")
    private void setLoggedInCartActionListeners() {

        // With nothing to pay there are no payment tabs to reach. The button therefore places the
        // order directly, and the total bar ignores taps and touches.
        if (totalCost > 0) {
            // The same SwipeDetector is installed as the touch listener and read in the click
            // handler, so the gesture seen by its touch handling decides what the click does.
            final SwipeDetector swipeDetector = new SwipeDetector();
            cartTotalLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Action.TB opens the cart and Action.BT closes it. Any other click, including
                    // one without a swipe, toggles the cart.
                    if (swipeDetector.swipeDetected() && swipeDetector.getAction() == SwipeDetector.Action.TB) {
                        showCart();
                    }
                    else if (swipeDetector.swipeDetected() && swipeDetector.getAction() == SwipeDetector.Action.BT) {
                        hideCart();
                    }
                    else {
                        showHideCart();
                    }
                }
            });

            checkoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCheckoutAction();
                }
            });

            cartTotalLayout.setOnTouchListener(swipeDetector);
        } else {
            // Hidden because there is nothing to expand into. The button text is reset because
            // showCart may have changed it to "Checkout" earlier.
            showHideCart.setVisibility(View.GONE);
            checkoutButton.setText("Place Order");
            checkoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        callPlaceOrder();
                    } catch (SQLException e) {
                        webHelper.errorDialog(getString(R.string.sorry_text), "Could not place this order at this moment", true);
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            });

            cartTotalLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //empty
                }
            });

            // Returns false so touches go on to the view's normal handling. This also replaces any
            // SwipeDetector that an earlier positive-total call installed on the bar.
            cartTotalLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
    }

    //set cart actions for logged out
    private void setLoggedOutCartActionListeners() {
        // Signed-out state. Checkout opens login for a result, and the total bar is made inert as
        // in the zero-cost branch.
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginFragment();
            }
        });

        cartTotalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //empty
            }
        });

        cartTotalLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Signed in but no area chosen. Checkout opens address selection, and onResume rebuilds the
     * listeners when the user comes back.
     */
    private void setSelectAddressCartActionListeners() {
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CartViewActivityNew.this, AddressSelectionActivity.class));
            }
        });

        cartTotalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //empty
            }
        });

        cartTotalLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }


    /**
     * Shows the change-address row only for a signed-in user with an addressItem. It also copies
     * the area ID, formatted address and address ID into the fields that callPlaceOrder and
     * generateLead send.
     */
    void doAddressLayoutConfig() {

        if (sharedPreferences.getBoolean("LoggedIn", false)) {

            if (addressItem != null) {
                changeAddressLayout.setVisibility(View.VISIBLE);
                // The add-address ripple is set to GONE in every branch of this method.
                addAddressRipple.setVisibility(View.GONE);
                changeAddress.setText("Change");
                address.setText(addressItem.getFormattedAddress());
                userAreaID = addressItem.getUserAreaID();
                userAddress = addressItem.getFormattedAddress();
                userAddressID = addressItem.getAddressID();
                addAddressRipple.setVisibility(View.GONE);
            } else {
                changeAddressLayout.setVisibility(View.GONE);
                addAddressRipple.setVisibility(View.GONE);
            }
        } else {
            changeAddressLayout.setVisibility(View.GONE);
            addAddressRipple.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the screen in a fixed order. It loads the cart rows, sets the prepaid and AMC flags,
     * starts the minutes fetch, adds the Cash label, binds the views, restores the saved address
     * and sends a lead. Then it computes costs and builds the Cash and online fragments and the
     * pager. Cash must be added to paymentOptions before the online labels, and its fragment
     * before the online fragments, or tab labels and pages would not line up.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_view);
        // The same preference file holds login state, user profile fields, the selected address,
        // the city, campaign parameters and flags such as userAllowPayNowFlag, all of which this
        // class reads.
        sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);

        modelDAO = new ModelDAO(TimeSaverzApplication.getDatabase());

        try {
            //do cart related calculations
            originalCartItems = modelDAO.getAllModelList(CartItem.class);

            // return is needed because finish() does not stop onCreate, and displayCartItems would
            // still be null in the code below.
            if (originalCartItems == null || originalCartItems.isEmpty()) {
                //cart empty
                finish();
                return;
            }

            // A separate list, so server repricing of displayCartItems leaves originalCartItems
            // intact for refreshCartListAndCost.
            displayCartItems = new ArrayList<>(originalCartItems);
        } catch (SQLException e) {
            // A database error closes the screen. errorLoadingCart is called first.
            Log.e(TAG, e.getMessage(), e);
            errorLoadingCart();
            finish();
            return;
        }

        // Stops at the first item that is prepaid or has getJobIsAMC() equal to 1, so at most one
        // of the two flags is set. Within each item, prepaid is tested first.
        for (CartItem item: displayCartItems) {
            if (item.isPrepaid()) {
                prepaidOrder = true;
                break;
            }

            if(item.getJobIsAMC()==1){
                amcOrder =true;
                break;
            }
        }

        // Logs the cart screen visit with the stored user ID, or "0" when none is stored.
        Map<String, Object> cartEventAttr = new HashMap<>();
        cartEventAttr.put("Screen Name", "Cart");
        cartEventAttr.put("User ID", sharedPreferences.getString("userID", "0"));
        TimeSaverzApplication.sendCleverTapEvent("Visited Screen", cartEventAttr);

        cartItemDAO = new CartItemDAO(TimeSaverzApplication.getDatabase());
        webHelper = new WebHelper(this);

        // fetchUsersMinutes runs asynchronously. Its response later fills userTotalMinutes and the
        // GST state and calls calculateUsableMinutes, which reads the totalCost computed further
        // down.
        if (sharedPreferences.getBoolean("LoggedIn", false))
            //call api to get User minutes
            fetchUsersMinutes();

        // Read with a default of true, so Cash is offered unless the preference is stored as
        // false. The same check at the fragment step keeps the label and fragment lists the same
        // length.
        if (sharedPreferences.getBoolean("userAllowPayNowFlag", true))
            paymentOptions.add(PAYMENT_TYPE_CASH);

        Toolbar mToolbar = findViewById(R.id.toolbar);

        if (mToolbar != null) {
            mToolbar.setTitle(getResources().getString(R.string.cart_title));
        }

        // The toolbar becomes the action bar only so that the up arrow can be shown. The
        // navigation click is routed to onBackPressed, which returns RESULT_OK.
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        TimeSaverzApplication application = (TimeSaverzApplication) getApplication();

        //Get tracker
        Tracker t = application.getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);

        //Set screen name
        t.setScreenName(SCREEN_NAME);

        // Reports the screen under SCREEN_NAME to the app's Google Analytics tracker, and to
        // Firebase Analytics on the next call.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, SCREEN_NAME, null);

        checkoutButton = findViewById(R.id.btn_place_order);
        expandingCartLayout = findViewById(R.id.expanding_cart);
        cartTotalLayout = findViewById(R.id.cart_total_layout);
        jaggedBorder = findViewById(R.id.jagged_border);
        showHideCart = findViewById(R.id.show_hide_cart);
        addressLayout = findViewById(R.id.address_layout);
        couponCodeText = findViewById(R.id.edit_text_coupon_code_new);
        cartList = findViewById(R.id.cart_items_list);
        finalTotal = findViewById(R.id.final_total_amount);
        cartTotal = findViewById(R.id.cart_total_amount);
        address = findViewById(R.id.address);
        changeAddress = findViewById(R.id.change_address);
        applyCoupon = findViewById(R.id.btn_apply_coupon_new);
        afterLoadingLayout = findViewById(R.id.after_loading_layout);
        changeAddressRipple = findViewById(R.id.ripple_change_address);
        addAddressRipple = findViewById(R.id.ripple_add_address);
        changeAddressLayout = findViewById(R.id.change_address_layout);
        paymentTabStrip = findViewById(R.id.payment_sliding_tab);
        paymentViewPager = findViewById(R.id.payment_tabs);
        cartContainerLayout = findViewById(R.id.cart_layout);
        userMinutesCheckBox = findViewById(R.id.checkbox_minutes);
        checkBoxContainer = findViewById(R.id.checkbox_container);
        paymentTabLayout = findViewById(R.id.payment_tabs_layout);
        gstNumberContainer = findViewById(R.id.gst_number_container);
        gstNumberTv = findViewById(R.id.gst_number_tv);

        // Styles the "(Mandatory for Companies)" suffix smaller and in primary blue. indexOf
        // returns 11 and the suffix is 25 characters long, so the spans cover 11 to 36, which is
        // the end of the text.
        String text = "GST Number (Mandatory for Companies)";
        int startIndex = text.indexOf("(Mandatory for Companies)");
        int endIndex = startIndex + "(Mandatory for Companies)".length();
        int size = getResources().getDimensionPixelSize(R.dimen.text_size_1);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new AbsoluteSizeSpan(size), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.primary_blue)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        gstNumberTv.setText(spannableString);

        // Tapping the GST row opens the input dialog, preloaded with whatever fetchUsersMinutes
        // found.
        gstNumberContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialogForGSTNumber();
            }
        });

        // Checking the box asks the server to apply minutes, sending the current coupon code only
        // when a coupon already shows as applied. Unchecking goes through
        // checkDiscountStateAndContinue, which reprices without minutes or restores the original
        // cart. An SQLException from either path is shown as a dialog.
        userMinutesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                //use user minutes here
                try {
                    if (!codeToggle) {
                        if (isChecked) {
                            String couponCode = "";
                            boolean isCouponApplied = isCouponApplied();
                            if (isCouponApplied) {
                                couponCode = couponCodeText.getText().toString().trim();
                            }
                            applyCouponOrMinutes(couponCode, isChecked, METHOD_MINUTES, isCouponApplied);


                            Map<String, Object> cartEventAttr = new HashMap<>();
                            cartEventAttr.put("Button Name", "Minutes Selected");
                            cartEventAttr.put("User ID", sharedPreferences.getString("userID", "0"));
                            TimeSaverzApplication.sendCleverTapEvent("Button Clicked", cartEventAttr);
                        } else {
                            //unselect minutes
                            checkDiscountStateAndContinue();

                            Map<String, Object> cartEventAttr = new HashMap<>();
                            cartEventAttr.put("Button Name", "Minutes Deselected");
                            cartEventAttr.put("User ID", sharedPreferences.getString("userID", "0"));
                            TimeSaverzApplication.sendCleverTapEvent("Button Clicked", cartEventAttr);
                        }
                    } else {
                        // The change came from code, which set codeToggle first, so only the flag
                        // is cleared and no request is sent.
                        codeToggle = false;
                    }
                } catch (SQLException e) {
                    Log.e(TAG, e.getMessage(), e);
                    webHelper.errorDialog(getString(R.string.sorry_text), "Could not use minutes", true);
                }
            }
        });

        // Created here, before setCostFields runs, so that first call finds an empty list and
        // skips the fragments. They receive totalCost through their arguments instead.
        paymentFragmentList = new ArrayList<>();

        afterLoadingLayout.setVisibility(View.VISIBLE);
        // Focus is cleared so the coupon field does not take focus when the screen opens.
        couponCodeText.clearFocus();


        // The adapter holds displayCartItems itself. That is why later code changes this list in
        // place and calls notifyDataSetChanged instead of replacing it.
        cartListAdapter = new CartListAdapter(CartViewActivityNew.this, R.layout.list_item_cart, displayCartItems);
        cartList.setAdapter(cartListAdapter);

        // Restores the address chosen in AddressSelectionActivity from shared preferences. A
        // stored area ID of 0 counts as no address, and onResume repeats the same check.
        if (sharedPreferences.getBoolean("LoggedIn", false) && sharedPreferences.getInt("selectedUserAreaID", 0) != 0) {
            addressItem = new AddressItem();
            addressItem.setAddressID(sharedPreferences.getInt("selectedAddressID", 0));
            addressItem.setUserAreaID(sharedPreferences.getInt("selectedUserAreaID", 0));
            addressItem.setUserAddress(sharedPreferences.getString("selectedUserAddress", ""));
            addressItem.setFormattedAddress(sharedPreferences.getString("selectedFormattedAddress", ""));
        }

        doAddressLayoutConfig();

        // Sends the current cart as a lead for a signed-in user; the response is only logged.
        generateLead();
        // The button label holds the coupon state. "Apply" sends the typed code together with the
        // current minutes choice; any other label removes the coupon. The keyboard is hidden
        // before either path runs.
        applyCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                String currentText = applyCoupon.getText().toString();
                if (currentText.equalsIgnoreCase("Apply")) {
                    couponCodeText.clearFocus();
                    try {
                        // A blank code is rejected on the device with a toast, and no request is
                        // sent.
                        if (!couponCodeText.getText().toString().trim().isEmpty()) {
                            applyCouponOrMinutes(couponCodeText.getText().toString().trim(), userMinutesCheckBox.isChecked(), METHOD_COUPON, false);
                        } else {
                            Toast.makeText(CartViewActivityNew.this, "Please enter a valid coupon code!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (SQLException e) {
                        Log.e(TAG, e.getMessage(), e);
                        webHelper.errorDialog(getString(R.string.sorry_text), "Sorry, could not apply this coupon!", true);
                    }
                } else {
                    Map<String, Object> cartEventAttr = new HashMap<>();
                    cartEventAttr.put("Button Name", "Remove Coupon");
                    cartEventAttr.put("User ID", sharedPreferences.getString("userID", "0"));
                    TimeSaverzApplication.sendCleverTapEvent("Button Clicked", cartEventAttr);
                    // Removal clears the coupon UI and then reprices through
                    // checkDiscountStateAndContinue, so minutes stay applied if they were checked.
                    removeCoupon();
                }
                couponCodeText.clearFocus();
            }
        });

        // The apply handler clears focus each time, so tapping the field requests focus again.
        couponCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couponCodeText.requestFocus();
            }
        });

        // Both ripples open AddressSelectionActivity after the ripple animation finishes. The add
        // ripple sends a signed-out user to login instead. onResume picks up the new address from
        // preferences.
        changeAddressRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Intent addressSelectionIntent = new Intent(getApplicationContext(), AddressSelectionActivity.class);
                startActivity(addressSelectionIntent);
            }
        });

        addAddressRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                if (sharedPreferences.getBoolean("LoggedIn", false)) {
                    Intent addAddressIntent = new Intent(getApplicationContext(), AddressSelectionActivity.class);
                    startActivity(addAddressIntent);
                }
                else {
                    showLoginFragment();
                }
            }
        });

        // Prefills a code saved under copiedCouponCode, but only into an empty field. It is not
        // applied until the user presses Apply.
        if (couponCodeText.getText().toString().isEmpty() && !sharedPreferences.getString("copiedCouponCode", "").isEmpty()) {
            couponCodeText.setText(sharedPreferences.getString("copiedCouponCode", ""));
        }

        // Costs must be known before the fragments are built, because each fragment gets totalCost
        // as its paymentAmount argument.
        doCostCalculation();
        setCostFields();

        if (sharedPreferences.getBoolean("userAllowPayNowFlag", true)) {
            cashFragment = new PaymentOptionDetailFragment();
            Bundle arguments = new Bundle();

            // The Cash description explains when Cash may not work. Prepaid is checked first, then
            // AMC, and otherwise plain cash-on-completion text is used. refreshCartListAndCost
            // reapplies the same three texts.
            if (prepaidOrder) {
                arguments.putString("paymentDescriptionText", "One of the services you added to cart has to be booked through online payment and COD may be unavailable for it.");
            }
            else if(amcOrder){
                arguments.putString("paymentDescriptionText","AMC Services have to be booked through Online Payment");
            }
            else {
                arguments.putString("paymentDescriptionText", "You may pay the service partner in cash at the completion of service.");
            }

            // paymentType tells the fragment whether it is the cash page or an online page; every
            // online tab below uses "paymentTypeOnline".
            arguments.putString("paymentType", "paymentTypeCash");
            arguments.putInt("paymentAmount", totalCost);
            cashFragment.setArguments(arguments);

            paymentFragmentList.add(cashFragment);
        }

        // The online tabs follow Cash, each label added with its own fragment, which keeps
        // paymentOptions and paymentFragmentList aligned. PhonePe is left out: callPhonepe only
        // stores the order and starts no payment.
        String[] onlinePaymentOptions = {PAYMENT_TYPE_PAYTM, PAYMENT_TYPE_RAZORPAY_CARDS, PAYMENT_TYPE_RAZORPAY_NETBANKING,
                PAYMENT_TYPE_RAZORPAY_OTHER_WALLETS, PAYMENT_TYPE_FREECHARGE, METHOD_TYPE_AMAZON_PAY};
        for (String onlinePaymentOption : onlinePaymentOptions) {
            PaymentOptionDetailFragment onlineFragment = new PaymentOptionDetailFragment();
            Bundle arguments = new Bundle();
            // The description is built from the tab label. Example: the Paytm tab reads "Pay
            // online now through Paytm."
            arguments.putString("paymentDescriptionText", "Pay online now through " + onlinePaymentOption + ".");
            arguments.putString("paymentType", "paymentTypeOnline");
            arguments.putInt("paymentAmount", totalCost);
            onlineFragment.setArguments(arguments);

            paymentOptions.add(onlinePaymentOption);
            paymentFragmentList.add(onlineFragment);
        }


        // Both views are null-checked. The adapter receives the labels, the fragments and the tab
        // strip together, and indexes the labels and fragments by the same position.
        if (paymentViewPager != null && paymentTabStrip != null) {
            paymentOptionsPagerAdapter = new PaymentOptionsPagerAdapter(CartViewActivityNew.this, getSupportFragmentManager(), paymentOptions, paymentFragmentList, paymentTabStrip);
            paymentViewPager.setAdapter(paymentOptionsPagerAdapter);
            paymentTabStrip.setViewPager(paymentViewPager);
            // ViewPager raises an offscreen limit below 1 to 1, so the neighbouring pages are
            // still kept alive.
            paymentViewPager.setOffscreenPageLimit(0);

            paymentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Same rule as in hideCart: on the Cash tab, an order containing a prepaid or
                    // AMC item cannot be placed. Example: with tabs Cash, Paytm and so on, moving
                    // from index 1 to 0 on such a cart grays the button, and moving back enables
                    // it again.
                    if (paymentOptions.get(position).equals(PAYMENT_TYPE_CASH) && (prepaidOrder || amcOrder)) {
                        disablePlaceOrderBtn();
                    }
                    else {
                        enablePlaceOrderBtn();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Opens the shared comments dialog titled for the GST number and passes it updateGST and the
     * current gstNumber. Whatever the user enters goes to updateGSTNumber, which dismisses the
     * dialog only on success.
     */
    private void openDialogForGSTNumber() {
        inputDialogFragment = new AdditionalCommentsDialogFragment(
                "Gst Number",updateGST,gstNumber,
                new AdditionalCommentsDialogFragment.AdditionalCommentsDialogInterface() {
            @Override
            public void onInput(String input) {
                updateGSTNumber(input);
            }
        });

        inputDialogFragment.setCancelable(true);
        // Uses the bottom-slide style, and the dialog is shown under the tag "GST Number" in the
        // support fragment manager.
        inputDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogBottomSlideAnimation);
        inputDialogFragment.show(getSupportFragmentManager(), "GST Number");
    }

    /**
     * Posts the new number for the stored user ID while a non-cancelable progress dialog is shown.
     * gstNumber changes only when the server reports success with data. On any error the dialog
     * stays open, and a toast shows the server's message or a generic text.
     */
    private void updateGSTNumber(final String newGSTNumber) {
        if (webHelper.isConnected()) {
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("Updating GST Number...");
            pd.setCancelable(false);
            pd.show();

            String encodedAuth = TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization();
            String userID = sharedPreferences.getString("userID", "");

            Call<UpdateGSTNumberResponse> updateGSTNumberResponseCall = TimeSaverzApplication.getV5ApiEndpointInterface().updateGSTNumber(encodedAuth, userID, newGSTNumber);

            updateGSTNumberResponseCall.enqueue(new Callback<UpdateGSTNumberResponse>() {
                @Override
                public void onResponse(Response<UpdateGSTNumberResponse> response, Retrofit retrofit) {
                    pd.dismiss();
                    if (response.body() != null) {
                        UpdateGSTNumberResponse updateGSTNumberResponse = response.body();
                        if (updateGSTNumberResponse.isStatus()) {
                            if (updateGSTNumberResponse.getData() != null) {
                                Toast.makeText(getApplicationContext(), updateGSTNumberResponse.getData(), Toast.LENGTH_LONG).show();
                                gstNumber = newGSTNumber;
                                // dismissAllowingStateLoss lets the dismissal go through even if
                                // the callback arrives after the activity has saved its state.
                                inputDialogFragment.dismissAllowingStateLoss();
                            }
                        } else {
                            //display error from api
                            if (updateGSTNumberResponse.getError() != null) {
                                if (updateGSTNumberResponse.getError().getMessage() != null) {
                                    pd.dismiss();
                                    com.norvevo.timesaverz.model.Error error = updateGSTNumberResponse.getError();
                                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        pd.dismiss();
                        Toast.makeText(CartViewActivityNew.this, "Sorry, could not update GST", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    pd.dismiss();
                    if (t != null) {
                        if (t.getMessage() != null) {
                            Log.e("Error Message", " " + t.getMessage(), t);
                        }
                    }
                    Toast.makeText(CartViewActivityNew.this, "Sorry, could not update GST", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the profile to get the minute balance and any stored GST number. A null body, a
     * network failure or a server error carrying a message hides the minutes checkbox and sets
     * updateGST to false. On success, the checkbox is left to calculateUsableMinutes.
     */
    private void fetchUsersMinutes() {
        if (webHelper.isConnected()) {
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.show();

            String encodedAuth = TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization();
            String userID = sharedPreferences.getString("userID", "");
            Call<ProfileDataResponse> dataResponseCall = TimeSaverzApplication.getV5ApiEndpointInterface().fetchProfileData(encodedAuth, userID);

            dataResponseCall.enqueue(new Callback<ProfileDataResponse>() {
                @Override
                public void onResponse(Response<ProfileDataResponse> response, Retrofit retrofit) {
                    if (response.body() != null) {
                        ProfileDataResponse profileDataResponse = response.body();

                        // The progress dialog is dismissed in each branch separately, so every
                        // outcome of the call closes it.
                        if (response.body().isStatus()) {
                            pd.dismiss();
                            ProfileDataItem profileDataItem = profileDataResponse.getData();

                            if (profileDataItem != null) {
                                userTotalMinutes = profileDataItem.getUserMinutes();
                                // An empty GST string is treated like no number: gstNumber keeps
                                // its previous value.
                                if (profileDataItem.getGstNumber() != null && !profileDataItem.getGstNumber().isEmpty()) {
                                    gstNumber = profileDataItem.getGstNumber();
                                    updateGST = true;
                                }
                                calculateUsableMinutes(userTotalMinutes);
                            }
                        } else {
                            pd.dismiss();
                            //display error from api
                            if (profileDataResponse.getError() != null) {
                                if (profileDataResponse.getError().getMessage() != null) {
                                    checkBoxContainer.setVisibility(View.GONE);
                                    updateGST = false;
                                    com.norvevo.timesaverz.model.Error error = profileDataResponse.getError();
                                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        checkBoxContainer.setVisibility(View.GONE);
                        pd.dismiss();
                        updateGST = false;
                        Toast.makeText(CartViewActivityNew.this, "Could not fetch minutes", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    checkBoxContainer.setVisibility(View.GONE);
                    pd.dismiss();
                    updateGST = false;
                    if (t != null) {
                        if (t.getMessage() != null) {
                            Log.e("Error Message", " " + t.getMessage(), t);
                        }
                    }
                    Toast.makeText(CartViewActivityNew.this, "Could not fetch minutes", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The usable minutes are the smaller of totalCost and the balance. Example: totalCost 500 with
     * 200 minutes gives "Use 200 Minutes", and totalCost 150 with the same balance gives "Use 150
     * Minutes". A result of 0 hides the checkbox.
     */
    private void calculateUsableMinutes(int totalMinutes) {
        int minutesToUse;

        if (totalCost <= totalMinutes) {
            //totalMinutes >= totalCost
            //so see if totalCost is lessThanEqualTo totalMinutes
            //if yes then all of totalCost can be used
            //else only totalMinutes can be used
            minutesToUse = totalCost;
        }else{
            minutesToUse = totalMinutes;
        }
        if (minutesToUse > 0) {
            userMinutesCheckBox.setText("Use " + String.valueOf(minutesToUse) + " Minutes");
            checkBoxContainer.setVisibility(View.VISIBLE);
        } else
            checkBoxContainer.setVisibility(View.GONE);
    }

    //do cart cost calculation
    private void doCostCalculation() {
        // Reads both totals from the stored cart rows through CartItemDAO, so the result reflects
        // the database and not a server-repriced displayCartItems. On SQLException the previous
        // values stay.
        try {
            actualCost = cartItemDAO.getActualCostOfCartItems();
            totalCost = cartItemDAO.getTotalCostOfCartItems();

        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
            errorLoadingCart();
        }
    }

    //set cost values in respective fields
    @SuppressLint("SetTextI18n")
    private void setCostFields() {
        // Always shows the payable total, and adds the pre-discount price struck through when
        // there is a discount. Example: actualCost 1200 and totalCost 999 show 999 and a
        // struck-through 1200; equal values hide the second line.
        if (totalCost < actualCost) {
            finalTotal.setText(getString(R.string.rupee_symbol) + " " + totalCost);
            // BufferType.SPANNABLE makes getText() return a Spannable, which the cast on the next
            // line relies on.
            cartTotal.setText(getString(R.string.rupee_symbol) + " " + actualCost, TextView.BufferType.SPANNABLE);
            Spannable spannable = (Spannable) cartTotal.getText();
            spannable.setSpan(new StrikethroughSpan(), 0, cartTotal.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            finalTotal.setVisibility(View.VISIBLE);
            cartTotal.setVisibility(View.VISIBLE);
        } else {
            finalTotal.setText(getString(R.string.rupee_symbol) + " " + totalCost);

            finalTotal.setVisibility(View.VISIBLE);
            cartTotal.setVisibility(View.GONE);
        }

        // Each fragment receives the new total through setOfferText. The list is still empty
        // during onCreate's first call.
        if (paymentFragmentList != null && !paymentFragmentList.isEmpty())
        for (PaymentOptionDetailFragment fragment: paymentFragmentList) {
            fragment.setOfferText(totalCost);
        }
    }

    //set customisations from db to cart items
    private void setCustomisations() throws SQLException {
        // Reattaches customisation rows from the database to the matching displayCartItems before
        // the cart is serialised. Each item's list is cleared first, so running this twice does
        // not duplicate entries. Rows are matched to items by cart item ID through a map. With no
        // stored customisations the items are left untouched.
        List<CustomisationData> customisationDataList = modelDAO.getAllModelList(CustomisationData.class);

        if (customisationDataList != null && !customisationDataList.isEmpty()) {
            //customisations exist, see if they are added to each cart item
            Map<Integer, CartItem> cartItemIntegerMap = new HashMap<>();
            //clear all customisation data from each cart item
            if (displayCartItems != null)
                for (CartItem cartItem: displayCartItems) {
                    cartItem.getCustomisationData().clear();
                    cartItemIntegerMap.put(cartItem.getId(), cartItem);
            }

            for (CustomisationData customisationData: customisationDataList) {
                CartItem dummyItem = cartItemIntegerMap.get(customisationData.getCartItem().getId());
                dummyItem.getCustomisationData().add(customisationData);
            }
        }
    }

    //apply coupon or minutes to cart
    private void applyCouponOrMinutes(String couponCode, boolean useMinutes, final String methodType, final boolean reapplyCoupon) throws SQLException {
        // Sends displayCartItems as JSON with the coupon code and the minutes flag. The server
        // returns repriced items and totals, which replace displayCartItems, actualCost and
        // totalCost. methodType says which control started the call, and reapplyCoupon marks a
        // coupon resent by checkDiscountStateAndContinue; together they decide which UI to update
        // and what to undo on failure. The button label is read again inside the callback.
        if (webHelper.isConnected()) {
            final ProgressDialog mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Please Wait...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            String encodedAuth = TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization();
            String userID = sharedPreferences.getString("userID", "");
            Integer cityID = sharedPreferences.getInt("cityID", 0);

            //set customisations if user has pre-selected
            try {
                // If reading customisations fails, the progress dialog is closed before
                // rethrowing. Otherwise the non-cancelable dialog would stay open over the
                // caller's error dialog.
                setCustomisations();
            } catch (SQLException e) {
                mProgressDialog.dismiss();
                throw e;
            }

            // The platform value "android" and the stored city ID go with every request. cityID
            // falls back to 0 when none is stored.
            Call<ApplyCouponResponse> applyCouponResponseCall =
                    TimeSaverzApplication.getV5ApiEndpointInterface().applyCoupon(encodedAuth, userID, "android", cityID, couponCode, useMinutes, new Gson().toJson(displayCartItems));

            applyCouponResponseCall.enqueue(new Callback<ApplyCouponResponse>() {
                @Override
                public void onResponse(Response<ApplyCouponResponse> response, Retrofit retrofit) {
                    ApplyCouponResponse applyCouponResponse = response.body();
                    if (applyCouponResponse != null) {
                        CouponData couponData = applyCouponResponse.getData();
                        if (applyCouponResponse.getStatus()) {
                            // Results are applied only while the progress dialog is still showing.
                            // A response that arrives after it was closed changes nothing.
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();

                                if (couponData != null) {
                                    // A success response without cart items counts as a failure:
                                    // the coupon UI is reset, minutes are unchecked and the
                                    // original cart is restored.
                                    if (couponData.getCartItems() != null && !couponData.getCartItems().isEmpty()) {
                                        //update cartitems and changes in calculation
                                        displayCartItems.clear();
                                        // The server's rows replace the displayed ones in place,
                                        // so the adapter and later order calls use the discounted
                                        // items.
                                        displayCartItems.addAll(couponData.getCartItems());
                                        cartListAdapter.notifyDataSetChanged();
                                        actualCost = couponData.getActualCost();
                                        totalCost = couponData.getTotalCost();
                                        int totalMinutes = couponData.getTotalMinutes();
                                        // The checkbox label keeps its old number when the
                                        // response reports 0 minutes.
                                        if (totalMinutes > 0) {
                                            userMinutesCheckBox.setText("Use " + String.valueOf(totalMinutes) + " Minutes");
                                        }

                                        // Read before any UI change in this callback, so it
                                        // reflects the label at response time: "Apply" means the
                                        // call tried to apply a new coupon.
                                        boolean couponNotApplied = !isCouponApplied();

                                        // A coupon request from the Apply button.
                                        // couponAppliedFlag decides between the applied and
                                        // removed UI. Example: with the label "Apply", a true flag
                                        // gives the label "Change" and a locked, uppercased field;
                                        // a false flag clears the field and shows an alert.
                                        if (methodType.equalsIgnoreCase(METHOD_COUPON) && !reapplyCoupon) {
                                            if (couponNotApplied) {
                                                if (couponData.isCouponAppliedFlag()) {
                                                    //coupon applied
                                                    //do ui changes
                                                    couponAppliedUIChanges(couponData.getDisplayMessage());
                                                } else {
                                                    //do ui removal changes
                                                    couponRemovedUIChanges();
                                                    new WebHelper(CartViewActivityNew.this).errorDialog("Alert!", "Sorry, could not apply this coupon!", true);
                                                }
                                            } else {
                                                //remove coupon is called
                                                couponRemovedUIChanges();
                                            }
                                        }

                                        // A minutes request that returns 0 minutes did not take
                                        // effect. The box is flipped back under codeToggle so the
                                        // listener sends nothing. The message depends on whether
                                        // the box had been checked (use) or unchecked (remove).
                                        if (methodType.equalsIgnoreCase(METHOD_MINUTES)) {
                                            //no minutes were returned for this request
                                            if (totalMinutes == 0) {
                                                if (isMinutesApplied()) {
                                                    new WebHelper(CartViewActivityNew.this).errorDialog("Alert!", "Could not use minutes", true);
                                                } else {
                                                    new WebHelper(CartViewActivityNew.this).errorDialog("Alert!", "Could not remove minutes", true);
                                                }

                                                //however checkbox is checked
                                                codeToggle = true;
                                                //toggle it off
                                                userMinutesCheckBox.toggle();
                                            }
                                        }

                                        // A null or 0 gift card ID keeps the previous value. Only
                                        // couponRemovedUIChanges resets it.
                                        if (couponData.getGiftCardID() != null && couponData.getGiftCardID() != 0) {
                                            giftCardID = couponData.getGiftCardID();
                                        }

                                        // Totals are redrawn, and the payment tabs are hidden when
                                        // the new total is 0, for example when minutes cover the
                                        // full cost.
                                        setCostFields();
                                        checkTotalCostAndDoPaymentUIChanges();
                                    }
                                    else {
                                        new WebHelper(CartViewActivityNew.this).errorDialog("Alert!", "Something went wrong!", true);
                                        couponRemovedUIChanges();
                                        resetMinutesUI();
                                        // Restores the database cart and costs, so the screen
                                        // matches the state with no discount.
                                        refreshCartListAndCost();
                                    }
                                }
                            }
                        } else if (applyCouponResponse.getError() != null && applyCouponResponse.getError().getMessage() != null) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }

                            // Server error with a message. The minutes box is flipped back when
                            // minutes started the call, or when a coupon call ran while a coupon
                            // already showed as applied.
                            if (methodType.equalsIgnoreCase(METHOD_MINUTES) || (methodType.equalsIgnoreCase(METHOD_COUPON) && isCouponApplied())) {
                                //toggle minutes back
                                codeToggle = true;
                                userMinutesCheckBox.toggle();
                            }
                            new WebHelper(CartViewActivityNew.this).errorDialog("That's Bad!", applyCouponResponse.getError().getMessage(), true);
                        } else {
                            //coupon code and minutes failed in another way
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                                // The same undo rules apply in this branch, the null-body branch
                                // and onFailure. A fresh coupon attempt only shows a message. A
                                // minutes call, or a coupon call while a coupon shows as applied,
                                // also flips the checkbox back under codeToggle.
                                if (methodType.equalsIgnoreCase(METHOD_COUPON) && !reapplyCoupon) {
                                    if (isCouponApplied()) {
                                        new WebHelper(CartViewActivityNew.this).errorDialog("Alert!", "Could not remove coupon", true);
                                    } else {
                                        new WebHelper(CartViewActivityNew.this).errorDialog("Alert!", "Sorry, could not apply this coupon!", true);
                                    }
                                } else if (methodType.equalsIgnoreCase(METHOD_MINUTES) || (methodType.equalsIgnoreCase(METHOD_COUPON) && isCouponApplied())) {
                                    //alert_dialog and toggle minutes
                                    if (isMinutesApplied()) {
                                        new WebHelper(CartViewActivityNew.this).errorDialog("Alert!", "Could not use minutes", true);
                                    } else {
                                        new WebHelper(CartViewActivityNew.this).errorDialog("Alert!", "Could not remove minutes", true);
                                    }
                                    codeToggle = true;
                                    userMinutesCheckBox.toggle();
                                }
                            }
                        }
                    } else {
                        // A response without a body is treated like the failure above, with the
                        // same messages and the same checkbox undo.
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();

                            if (methodType.equalsIgnoreCase(METHOD_COUPON) && !reapplyCoupon) {
                                if (isCouponApplied()) {
                                    new WebHelper(CartViewActivityNew.this).errorDialog("Alert!", "Could not remove coupon", true);
                                } else {
                                    new WebHelper(CartViewActivityNew.this).errorDialog("Alert!", "Sorry, could not apply this coupon!", true);
                                }
                            } else if (methodType.equalsIgnoreCase(METHOD_MINUTES) || (methodType.equalsIgnoreCase(METHOD_COUPON) && isCouponApplied())) {
                                //alert_dialog and toggle minutes
                                if (isMinutesApplied()) {
                                    new WebHelper(CartViewActivityNew.this).errorDialog("Alert!", "Could not use minutes", true);
                                } else {
                                    new WebHelper(CartViewActivityNew.this).errorDialog("Alert!", "Could not remove minutes", true);
                                }
                                codeToggle = true;
                                userMinutesCheckBox.toggle();
                            }
                        }

                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // A network failure undoes the change by the same rules, and only while the
                    // progress dialog is still showing.
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();

                        if (methodType.equalsIgnoreCase(METHOD_COUPON) && !reapplyCoupon) {
                            if (isCouponApplied()) {
                                new WebHelper(CartViewActivityNew.this).errorDialog("Alert!", "Could not remove coupon", true);
                            } else {
                                new WebHelper(CartViewActivityNew.this).errorDialog("Alert!", "Sorry, could not apply this coupon!", true);
                            }
                        } else if (methodType.equalsIgnoreCase(METHOD_MINUTES) || (methodType.equalsIgnoreCase(METHOD_COUPON) && isCouponApplied())) {
                            //alert_dialog and toggle minutes
                            if (isMinutesApplied()) {
                                new WebHelper(CartViewActivityNew.this).errorDialog("Alert!", "Could not use minutes", true);
                            } else {
                                new WebHelper(CartViewActivityNew.this).errorDialog("Alert!", "Could not remove minutes", true);
                            }
                            codeToggle = true;
                            userMinutesCheckBox.toggle();
                        }
                    }
                }
            });
        } else {
            // Offline: nothing is sent. The checkbox is flipped back under the same rule so it
            // matches the unchanged cart.
            webHelper.errorDialog(getResources().getString(R.string.sorry_text), getResources().getString(R.string.check_internet), true);
            if (methodType.equalsIgnoreCase(METHOD_MINUTES) || (methodType.equalsIgnoreCase(METHOD_COUPON) && isCouponApplied())) {
                codeToggle = true;
                userMinutesCheckBox.toggle();
            }
        }
    }

    /**
     * Payment tabs are hidden when nothing is left to pay. callPlaceOrder then sends the order as
     * Cash.
     */
    private void checkTotalCostAndDoPaymentUIChanges() {
        if (totalCost > 0) {
            paymentTabLayout.setVisibility(View.VISIBLE);
        } else {
            paymentTabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the label to "Apply", which is what isCouponApplied reads, and clears the code and
     * the gift card. It does not reprice the cart; the callers do that.
     */
    public void couponRemovedUIChanges() {
        applyCoupon.setText("Apply");
        couponCodeText.setEnabled(true);
        couponCodeText.getText().clear();
        giftCardID = 0;
    }

    /**
     * Uppercases the code in the field, sets the label to "Change" so isCouponApplied turns true,
     * and locks the field until the coupon is removed. The server's display message is shown in a
     * dialog only when it is nonempty.
     */
    private void couponAppliedUIChanges(String couponDisplayMessage) {
        couponCodeText.setText(couponCodeText.getText().toString().trim().toUpperCase());

        Map<String, Object> cartEventAttr = new HashMap<>();
        cartEventAttr.put("Button Name", "Apply Coupon");
        cartEventAttr.put("User ID", sharedPreferences.getString("userID", "0"));
        TimeSaverzApplication.sendCleverTapEvent("Button Clicked", cartEventAttr);
        applyCoupon.setText("Change");
        couponCodeText.setEnabled(false);

        if (couponDisplayMessage != null && !couponDisplayMessage.isEmpty())
            new WebHelper(this).errorDialog("Woohoo!", couponDisplayMessage, true);
    }

    //remove coupon from cart and restore db cart items and minutes checkbox
    public void removeCoupon() {
        // Clears the coupon UI first, so the state check that follows sees no coupon and either
        // restores the original cart or reapplies minutes alone.
        couponRemovedUIChanges();
        checkDiscountStateAndContinue();
    }

    /**
     * Reprices for whichever discount is still active. Both callers clear one discount first:
     * removeCoupon resets the label, and the checkbox listener runs on uncheck. So the case with
     * both discounts active has no branch. With no discount, the database cart is restored without
     * a server call.
     */
    private void checkDiscountStateAndContinue() {
        if (!isCouponApplied() && !isMinutesApplied()) {
            //show original cart items
            refreshCartListAndCost();
            checkTotalCostAndDoPaymentUIChanges();
        } else if (isCouponApplied() && !isMinutesApplied()) {
            //reapply the current coupon without minutes
            try {
                // The coupon is resent with reapplyCoupon set, so the response reprices without
                // touching the coupon UI or showing coupon dialogs.
                applyCouponOrMinutes(couponCodeText.getText().toString().trim(), false, METHOD_COUPON, true);
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
                webHelper.errorDialog(getString(R.string.sorry_text), "Could not remove minutes", true);
            }

        } else if (!isCouponApplied() && isMinutesApplied()) {
            //apply minutes without a coupon
            try {
                // Minutes alone are sent with an empty coupon code. On a database error the coupon
                // UI is cleared again and an error dialog is shown.
                applyCouponOrMinutes("", true, METHOD_MINUTES, false);
            } catch (SQLException e) {
                couponRemovedUIChanges();
                Log.e(TAG, e.getMessage(), e);
                webHelper.errorDialog(getString(R.string.sorry_text), "Could not remove coupon", true);
            }
        }
    }

    /**
     * Coupon state lives only in the button label. Any text other than "Apply", compared ignoring
     * case, counts as applied.
     */
    public boolean isCouponApplied() {
        return !applyCoupon.getText().toString().equalsIgnoreCase("Apply");
    }

    public boolean isMinutesApplied() {
        return userMinutesCheckBox.isChecked();
    }

    /**
     * Unchecks the box with codeToggle set, so the listener does not send a request.
     */
    public void resetMinutesUI() {
        codeToggle = true;
        userMinutesCheckBox.setChecked(false);
    }

    //refresh cart list and cost calculation once coupon has been removed
    public void refreshCartListAndCost() {
        // Restores the database cart, recomputes the prepaid and AMC flags and the Cash text,
        // rereads costs from CartItemDAO, and redraws the minutes label and the listeners.
        displayCartItems.clear();
        displayCartItems.addAll(originalCartItems);
        cartListAdapter.notifyDataSetChanged();
        // An empty restored cart closes the screen.
        if (displayCartItems != null && !displayCartItems.isEmpty()) {
            // Both flags are reset before the scan, since a repriced cart may have changed them.
            prepaidOrder = false;
            amcOrder = false;
            for (CartItem item: displayCartItems) {
                if (item.isPrepaid()) {
                    prepaidOrder = true;
                    break;
                }

                if(item.getJobIsAMC()==1){
                    amcOrder =true;
                    break;
                }
            }

            if (cashFragment != null) {
                if (prepaidOrder) {
                    cashFragment.setOfferText("One of the services you added to cart has to be booked through online payment and COD may be unavailable for it.");
                } else if(amcOrder){
                    cashFragment.setOfferText("AMC Services have to be booked through Online Payment");
                } else {
                    cashFragment.setOfferText("You may pay the service partner in cash at the completion of service.");
                }
            }
            doCostCalculation();
            setCostFields();

            calculateUsableMinutes(userTotalMinutes);
            // Listeners are rebuilt because the restored total may have moved from 0 to a positive
            // amount, which changes how checkout and the total bar behave.
            if (sharedPreferences.getBoolean("LoggedIn", false) && userAreaID != 0) setLoggedInCartActionListeners();

        } else {
            //cart empty, finish
            finish();
        }
    }
    private void errorLoadingCart() {

    }

    /**
     * Builds OrderData from shared preferences, the selected address and the current cart and
     * totals, and posts it. On success it stores placeOrderData and routes on selectedPaymentType.
     * addressItem must be non-null here. An SQLException from setCustomisations goes to the
     * caller.
     */
    public void callPlaceOrder() throws SQLException {
        if (webHelper.isConnected()) {
            final ProgressDialog mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Placing Order...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            // With nothing to pay, the tab is ignored and Cash is sent. Example: a 400 cart fully
            // covered by minutes has totalCost 0, so the transaction mode is "cash".
            if (totalCost > 0) {
                selectedPaymentType = paymentOptions.get(paymentViewPager.getCurrentItem());
            } else {
                selectedPaymentType = PAYMENT_TYPE_CASH;
            }

            String currentText = applyCoupon.getText().toString();
            // Customisations are reattached only when no coupon or minutes are active. In that
            // case displayCartItems came from the server, after applyCouponOrMinutes had already
            // called setCustomisations.
            if (currentText.equalsIgnoreCase("Apply") && !isMinutesApplied()) {
                //set customisations if user has pre-selected
                setCustomisations();
            }

            OrderData orderData = new OrderData();

            String userID = sharedPreferences.getString("userID", "");
            String userFullName = sharedPreferences.getString("userFullName", "");
            String userEmailAddress = sharedPreferences.getString("userEmailAddress", "");
            String userMobileNumber = sharedPreferences.getString("userMobileNumber", "");
            Integer areaID = addressItem.getUserAreaID();
            Integer cityID = sharedPreferences.getInt("cityID", 0);

            orderData.setUserID(userID);
            orderData.setUserFullName(userFullName);
            orderData.setUserEmailAddress(userEmailAddress);
            orderData.setUserMobileNumber(userMobileNumber);
            orderData.setCityID(cityID);
            orderData.setAreaID(areaID);
            orderData.setGiftCardID(giftCardID);
            orderData.setJobAddress(userAddress);
            orderData.setJobBookedFrom("android");
            // The transaction mode is the normalised label in lower case. Example: "Debit/Credit
            // Card" becomes "razorpay", and "Cash" becomes "cash".
            orderData.setTransactionMode(checkSelectedPaymentType(selectedPaymentType).toLowerCase());
            orderData.setFinalAmount(totalCost);
            orderData.setUtm_campaign(sharedPreferences.getString("utm_campaign", ""));
            orderData.setUtm_medium(sharedPreferences.getString("utm_medium", ""));
            orderData.setUtm_source(sharedPreferences.getString("utm_source", ""));
            orderData.setUtm_term(sharedPreferences.getString("utm_term", ""));
            orderData.setUtm_device(sharedPreferences.getString("utm_device", ""));
            orderData.setUtm_content(sharedPreferences.getString("utm_content", ""));
            orderData.setUtm_adgroup(sharedPreferences.getString("utm_adgroup", ""));
            orderData.setUtm_placement(sharedPreferences.getString("utm_placement", ""));
            // The minutes flag is sent as the checkbox state; the discounted amounts come from
            // finalAmount and the cart items.
            orderData.setMinutesUsed(userMinutesCheckBox.isChecked());
            orderData.setCartItems(displayCartItems);

            Call<PlaceOrderResponse> placeOrderResponseCall = TimeSaverzApplication.getV5ApiEndpointInterface()
                    .placeOrder(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), new Gson().toJson(orderData));

            placeOrderResponseCall.enqueue(new Callback<PlaceOrderResponse>() {
                @Override
                public void onResponse(Response<PlaceOrderResponse> response, Retrofit retrofit) {
                    // A response that arrives after the progress dialog has closed is ignored.
                    if(mProgressDialog.isShowing()) {
                        PlaceOrderResponse placeOrderResponse = response.body();
                        if (placeOrderResponse != null) {
                            if (placeOrderResponse.getStatus()) {
                                placeOrderData = placeOrderResponse.getData();
                                if (placeOrderData != null) {
                                    // The thank-you intent is filled before routing, but only the
                                    // paths that complete here use it. The SDK success callbacks
                                    // build their own intent from the placeOrderData field.
                                    Intent thankYouIntent = new Intent(CartViewActivityNew.this, ThankYouActivity.class);

                                    if (placeOrderResponse.getData().getJobID() != null) {
                                        thankYouIntent.putExtra("jobIDs", placeOrderResponse.getData().getJobID());
                                    }

                                    if (placeOrderResponse.getData().getDisplayMessage() != null) {
                                        thankYouIntent.putExtra("displayMessage", placeOrderResponse.getData().getDisplayMessage());
                                    }

                                    thankYouIntent.putParcelableArrayListExtra("cartItems", displayCartItems);

                                    // The server decides whether money is due. A positive
                                    // transaction amount starts the SDK that matches the tab. An
                                    // amount of 0 or less completes the order right here, as Cash
                                    // does.
                                    if (placeOrderData.getTransactionAmount() > 0) {
                                        if (selectedPaymentType.equalsIgnoreCase(PAYMENT_TYPE_PAYTM)) {
                                            callPayTM(placeOrderData);
                                        } else if (selectedPaymentType.equalsIgnoreCase(PAYMENT_TYPE_RAZORPAY_CARDS)) {
                                            callRazorpay(placeOrderData, METHOD_TYPE_CARD);
                                        } else if (selectedPaymentType.equalsIgnoreCase(PAYMENT_TYPE_RAZORPAY_NETBANKING)) {
                                            callRazorpay(placeOrderData, METHOD_TYPE_NETBANKING);
                                        }else if (selectedPaymentType.equalsIgnoreCase(PAYMENT_TYPE_RAZORPAY_OTHER_WALLETS)) {
                                            callRazorpay(placeOrderData, METHOD_TYPE_OTHER_WALLETS);
                                        }
                                        else if (selectedPaymentType.equalsIgnoreCase(PAYMENT_TYPE_FREECHARGE)) {
                                            callFreecharge(placeOrderData);
                                        } else if (selectedPaymentType.equalsIgnoreCase(METHOD_TYPE_AMAZON_PAY)){
                                            callAmazonPay(placeOrderData);
                                        }
                                        else if (selectedPaymentType.equalsIgnoreCase(PAYMENT_TYPE_PHONE_PE)) {
                                            callPhonepe(placeOrderData);
                                        } else {
                                            //no online payment needed for this type, order is placed
                                            Map<String, Object> cartEventAttr = new HashMap<>();
                                            // Completion without online payment. It logs the
                                            // order, sends one Firebase purchase event per item
                                            // and one Google Analytics purchase hit, clears the
                                            // stored cart and opens ThankYouActivity. The SDK
                                            // success callbacks repeat this sequence.
                                            cartEventAttr.put("Selected Payment Option", selectedPaymentType);
                                            cartEventAttr.put("Total Cart Items", displayCartItems.size());
                                            cartEventAttr.put("Total Cart Value", totalCost);
                                            cartEventAttr.put("Used Coupon", isCouponApplied()?"Yes":"No");
                                            cartEventAttr.put("Coupon Name", couponCodeText.getText().toString().trim());
                                            cartEventAttr.put("User ID", sharedPreferences.getString("userID", "0"));
                                            TimeSaverzApplication.sendCleverTapEvent("Order Placed", cartEventAttr);

                                            // Analytics errors are caught and logged, so they
                                            // cannot stop the cart clearing and navigation below.
                                            try {
                                                List<Product> cartItemProducts = new ArrayList<>();
                                                for (CartItem cartItem: displayCartItems) {
                                                    // Each item yields one Product and one Firebase
                                                    // event with the same transaction ID. VALUE is the
                                                    // item's own total, not the order total.
                                                    cartItemProducts.add(new Product()
                                                            .setId(String.valueOf(cartItem.getVariableID()))
                                                            .setName(cartItem.getServiceName())
                                                            .setPrice(cartItem.getTotalCost())
                                                            .setQuantity((int) cartItem.getJobQuantity()));

                                                    Bundle purchaseParams = new Bundle();
                                                    purchaseParams.putString(FirebaseAnalytics.Param.TRANSACTION_ID, String.valueOf(placeOrderData.getTransactionID()));
                                                    purchaseParams.putDouble(FirebaseAnalytics.Param.VALUE, cartItem.getTotalCost());
                                                    purchaseParams.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
                                                    purchaseParams.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(cartItem.getVariableID()));
                                                    purchaseParams.putString(FirebaseAnalytics.Param.ITEM_NAME, cartItem.getServiceName());
                                                    purchaseParams.putLong(FirebaseAnalytics.Param.QUANTITY, cartItem.getJobQuantity());

                                                    if (isCouponApplied()) {
                                                        purchaseParams.putString(FirebaseAnalytics.Param.COUPON, couponCodeText.getText().toString().trim());
                                                    }

                                                    if (!sharedPreferences.getString("utm_source", "").isEmpty()) {
                                                        purchaseParams.putString(FirebaseAnalytics.Param.AFFILIATION , sharedPreferences.getString("utm_source", ""));
                                                    }

                                                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(CartViewActivityNew.this);
                                                    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, purchaseParams);
                                                }

                                                // Revenue comes from the server's transaction
                                                // amount, not from totalCost.
                                                ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                                                        .setTransactionId(String.valueOf(placeOrderData.getTransactionID()))
                                                        .setTransactionRevenue(placeOrderData.getTransactionAmount());

                                                if (isCouponApplied()) {
                                                    productAction.setTransactionCouponCode(couponCodeText.getText().toString().trim());
                                                }

                                                if (!sharedPreferences.getString("utm_source", "").isEmpty()) {
                                                    productAction.setTransactionAffiliation(sharedPreferences.getString("utm_source", ""));
                                                }

                                                TimeSaverzApplication.sendGoogleAnalyticsProductsActionHit("Service Booking", cartItemProducts, productAction);
                                            } catch (Exception e) {
                                                Log.e(TAG, " " + e.getMessage(), e);
                                            }

                                            // A failed clear only shows a toast, and the thank-you
                                            // screen still opens.
                                            try {
                                                TimeSaverzApplication.clearCartAndCustomisations();
                                            } catch (SQLException e) {
                                                Log.e(TAG, e.getMessage(), e);
                                                Toast.makeText(CartViewActivityNew.this, "Sorry, could not clear your cart!", Toast.LENGTH_SHORT).show();
                                            }
                                            startActivity(thankYouIntent);
                                            finish();
                                        }
                                    } else {
                                        // Zero-amount order: the same completion sequence as the
                                        // Cash branch above.
                                        Map<String, Object> cartEventAttr = new HashMap<>();
                                        cartEventAttr.put("Selected Payment Option", selectedPaymentType);
                                        cartEventAttr.put("Total Cart Items", displayCartItems.size());
                                        cartEventAttr.put("Total Cart Value", totalCost);
                                        cartEventAttr.put("Used Coupon", isCouponApplied()?"Yes":"No");
                                        cartEventAttr.put("Coupon Name", couponCodeText.getText().toString().trim());
                                        cartEventAttr.put("User ID", sharedPreferences.getString("userID", "0"));
                                        TimeSaverzApplication.sendCleverTapEvent("Order Placed", cartEventAttr);

                                        try {
                                            List<Product> cartItemProducts = new ArrayList<>();
                                            for (CartItem cartItem: displayCartItems) {
                                                cartItemProducts.add(new Product()
                                                        .setId(String.valueOf(cartItem.getVariableID()))
                                                        .setName(cartItem.getServiceName())
                                                        .setPrice(cartItem.getTotalCost())
                                                        .setQuantity((int) cartItem.getJobQuantity()));

                                                Bundle purchaseParams = new Bundle();
                                                purchaseParams.putString(FirebaseAnalytics.Param.TRANSACTION_ID, String.valueOf(placeOrderData.getTransactionID()));
                                                purchaseParams.putDouble(FirebaseAnalytics.Param.VALUE, cartItem.getTotalCost());
                                                purchaseParams.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
                                                purchaseParams.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(cartItem.getVariableID()));
                                                purchaseParams.putString(FirebaseAnalytics.Param.ITEM_NAME, cartItem.getServiceName());
                                                purchaseParams.putLong(FirebaseAnalytics.Param.QUANTITY, cartItem.getJobQuantity());

                                                if (isCouponApplied()) {
                                                    purchaseParams.putString(FirebaseAnalytics.Param.COUPON, couponCodeText.getText().toString().trim());
                                                }

                                                if (!sharedPreferences.getString("utm_source", "").isEmpty()) {
                                                    purchaseParams.putString(FirebaseAnalytics.Param.AFFILIATION , sharedPreferences.getString("utm_source", ""));
                                                }

                                                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(CartViewActivityNew.this);
                                                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, purchaseParams);
                                            }

                                            ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                                                    .setTransactionId(String.valueOf(placeOrderData.getTransactionID()))
                                                    .setTransactionRevenue(placeOrderData.getTransactionAmount());

                                            if (isCouponApplied()) {
                                                productAction.setTransactionCouponCode(couponCodeText.getText().toString().trim());
                                            }

                                            if (!sharedPreferences.getString("utm_source", "").isEmpty()) {
                                                productAction.setTransactionAffiliation(sharedPreferences.getString("utm_source", ""));
                                            }

                                            TimeSaverzApplication.sendGoogleAnalyticsProductsActionHit("Service Booking", cartItemProducts, productAction);
                                        } catch (Exception e) {
                                            Log.e(TAG, " " + e.getMessage(), e);
                                        }

                                        try {
                                            TimeSaverzApplication.clearCartAndCustomisations();
                                        } catch (SQLException e) {
                                            Log.e(TAG, e.getMessage(), e);
                                            Toast.makeText(CartViewActivityNew.this, "Sorry, could not clear your cart!", Toast.LENGTH_SHORT).show();
                                        }
                                        startActivity(thankYouIntent);
                                        finish();
                                    }
                                } else {
                                    //cart_not_found case
                                    webHelper.errorDialog(getString(R.string.sorry_text), "Could not place this order at this moment", true);
                                }
                            } else if (placeOrderResponse.getError() != null && placeOrderResponse.getError().getMessage() != null) {
                                //display error from api
                                webHelper.errorDialog("Alert!", placeOrderResponse.getError().getMessage(), true);
                            } else {
                                //problem placing order
                                webHelper.errorDialog(getResources().getString(R.string.sorry_text), "Could not place this order at this moment", true);
                            }

                        } else {
                            //error placing order
                            webHelper.errorDialog(getResources().getString(R.string.sorry_text), "Could not place this order at this moment", true);
                        }

                        // For online payments the progress dialog closes here, right after the SDK
                        // has been started; the SDKs show their own screens.
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }

                }

                @Override
                public void onFailure(Throwable t) {
                    // A network failure shows the generic dialog, but only if the request was
                    // still being waited on.
                    if (mProgressDialog.isShowing()) {
                        webHelper.errorDialog(getResources().getString(R.string.sorry_text), "Could not place this order at this moment", true);
                        mProgressDialog.dismiss();
                    }
                }
            });


        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only stores the order in tempPlaceOrderData, which onActivityResult reads for
     * DEBIT_REQUEST_CODE results.
     */
    private void callPhonepe(PlaceOrderData tempPlaceOrderData) {
        this.tempPlaceOrderData = tempPlaceOrderData;
    }

    /**
     * Maps tab labels to the names the order carries. The three Razorpay tabs become "Razorpay"
     * and the Amazon Pay label becomes "Amazonpay"; every other label passes through, so "Paytm"
     * stays "Paytm".
     */
    private String checkSelectedPaymentType(String paymentType) {
        if (paymentType.equalsIgnoreCase(PAYMENT_TYPE_RAZORPAY_CARDS) ||
                paymentType.equalsIgnoreCase(PAYMENT_TYPE_RAZORPAY_NETBANKING) ||
                paymentType.equalsIgnoreCase(PAYMENT_TYPE_RAZORPAY_OTHER_WALLETS))
                {
            paymentType = PAYMENT_TYPE_RAZORPAY;
        }
        else if (paymentType.equalsIgnoreCase(METHOD_TYPE_AMAZON_PAY)) {
            paymentType =  PAYMENT_TYPE_AMAZON_PAY;
        }
        return paymentType;
    }

    /**
     * Builds the Freecharge parameters from placeOrderData and the stored profile, then passes
     * them to generateCheckSum, which has them signed and starts the SDK.
     */
    private void callFreecharge(final PlaceOrderData placeOrderData) {
        if (webHelper.isConnected()) {
            long orderID = placeOrderData.getTransactionID();
            long orderAmount = placeOrderData.getTransactionAmount();
            // TreeMap keeps the keys in ascending order, so Gson serialises them sorted. The same
            // map, with the checksum added, is later handed to the SDK.
            Map<String, String> params = new TreeMap<>();
            params.put("merchantTxnId", String.valueOf(orderID));
            params.put("amount", String.valueOf(orderAmount));
            params.put("currency", "INR");
            // The failure and success URLs are built from the base_url resource.
            params.put("furl", getResources().getString(R.string.base_url) + "/pg/freecharge/failure.php");
            params.put("surl", getResources().getString(R.string.base_url) + "/pg/freecharge/success.php");
            params.put("productInfo", "TimesaverzOrder");
            params.put("email", sharedPreferences.getString("userEmailAddress", ""));
            params.put("mobile", sharedPreferences.getString("userMobileNumber", ""));
            params.put("customerName", sharedPreferences.getString("userFullName", ""));
            params.put("channel", "ANDROID");
            params.put("merchantId", getResources().getString(R.string.freecharge_merchant_id));

            generateCheckSum(params);

        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The server signs the JSON parameters. Only a successful response with a checksum adds it to
     * params and starts the payment. Any other response shows a toast asking for another method
     * and does not open the retry dialog.
     */
    private void generateCheckSum(final Map<String, String> params) {
        if (webHelper.isConnected()) {
            Call<FreechargeChecksumResponse> freechargeChecksumResponseCall =
                    TimeSaverzApplication.getV5ApiEndpointInterface().generateFreechargeChecksum(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(),
                            new Gson().toJson(params));

            freechargeChecksumResponseCall.enqueue(new Callback<FreechargeChecksumResponse>() {
                @Override
                public void onResponse(Response<FreechargeChecksumResponse> response, Retrofit retrofit) {
                    if (response.body() != null) {
                        if (response.body().isStatus()) {
                            if (response.body().getChecksum() != null) {
                                params.put("checksum", String.valueOf(response.body().getChecksum()));

                                // The failure, cancel and error callbacks open the retry dialog
                                // only while the activity is alive, since a dialog cannot be shown
                                // on a destroyed activity. isDestroyed exists from API 17, so
                                // older devices check isFinishing alone.
                                FreeChargePaymentSdk.startSafePayment(CartViewActivityNew.this, params, new FreeChargePaymentCallback() {
                                    @Override
                                    public void onTransactionFailed(HashMap<String, String> hashMap) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            if (!CartViewActivityNew.this.isDestroyed() && !CartViewActivityNew.this.isFinishing()) {
                                                showRetryDialog(placeOrderData);
                                            }
                                        }
                                        else {
                                            if (!CartViewActivityNew.this.isFinishing()) {
                                                showRetryDialog(placeOrderData);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onTransactionCancelled() {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            if (!CartViewActivityNew.this.isDestroyed() && !CartViewActivityNew.this.isFinishing()) {
                                                showRetryDialog(placeOrderData);
                                            }
                                        }
                                        else {
                                            if (!CartViewActivityNew.this.isFinishing()) {
                                                showRetryDialog(placeOrderData);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onTransactionSucceeded(HashMap<String, String> hashMap) {
                                        // Same completion as callPlaceOrder's no-payment branch,
                                        // except that the thank-you screen opens with a slide
                                        // animation on API 16 and later.
                                        Map<String, Object> cartEventAttr = new HashMap<>();
                                        cartEventAttr.put("Selected Payment Option", selectedPaymentType);
                                        cartEventAttr.put("Total Cart Items", displayCartItems.size());
                                        cartEventAttr.put("Total Cart Value", totalCost);
                                        cartEventAttr.put("Used Coupon", isCouponApplied()?"Yes":"No");
                                        cartEventAttr.put("Coupon Name", couponCodeText.getText().toString().trim());
                                        cartEventAttr.put("User ID", sharedPreferences.getString("userID", "0"));
                                        TimeSaverzApplication.sendCleverTapEvent("Order Placed", cartEventAttr);

                                        try {
                                            List<Product> cartItemProducts = new ArrayList<>();
                                            for (CartItem cartItem: displayCartItems) {
                                                cartItemProducts.add(new Product()
                                                        .setId(String.valueOf(cartItem.getVariableID()))
                                                        .setName(cartItem.getServiceName())
                                                        .setPrice(cartItem.getTotalCost())
                                                        .setQuantity((int) cartItem.getJobQuantity()));

                                                Bundle purchaseParams = new Bundle();
                                                purchaseParams.putString(FirebaseAnalytics.Param.TRANSACTION_ID, String.valueOf(placeOrderData.getTransactionID()));
                                                purchaseParams.putDouble(FirebaseAnalytics.Param.VALUE, cartItem.getTotalCost());
                                                purchaseParams.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
                                                purchaseParams.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(cartItem.getVariableID()));
                                                purchaseParams.putString(FirebaseAnalytics.Param.ITEM_NAME, cartItem.getServiceName());
                                                purchaseParams.putLong(FirebaseAnalytics.Param.QUANTITY, cartItem.getJobQuantity());

                                                if (isCouponApplied()) {
                                                    purchaseParams.putString(FirebaseAnalytics.Param.COUPON, couponCodeText.getText().toString().trim());
                                                }

                                                if (!sharedPreferences.getString("utm_source", "").isEmpty()) {
                                                    purchaseParams.putString(FirebaseAnalytics.Param.AFFILIATION , sharedPreferences.getString("utm_source", ""));
                                                }

                                                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(CartViewActivityNew.this);
                                                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, purchaseParams);
                                            }

                                            ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                                                    .setTransactionId(String.valueOf(placeOrderData.getTransactionID()))
                                                    .setTransactionRevenue(placeOrderData.getTransactionAmount());

                                            if (isCouponApplied()) {
                                                productAction.setTransactionCouponCode(couponCodeText.getText().toString().trim());
                                            }

                                            if (!sharedPreferences.getString("utm_source", "").isEmpty()) {
                                                productAction.setTransactionAffiliation(sharedPreferences.getString("utm_source", ""));
                                            }

                                            TimeSaverzApplication.sendGoogleAnalyticsProductsActionHit("Service Booking", cartItemProducts, productAction);
                                        } catch (Exception e) {
                                            Log.e(TAG, " " + e.getMessage(), e);
                                        }

                                        Intent thankYouIntent = new Intent(CartViewActivityNew.this, ThankYouActivity.class);

                                        if (placeOrderData.getJobID() != null) {
                                            thankYouIntent.putExtra("jobIDs", placeOrderData.getJobID());
                                        }

                                        if (placeOrderData.getDisplayMessage() != null) {
                                            thankYouIntent.putExtra("displayMessage", placeOrderData.getDisplayMessage());
                                        }

                                        thankYouIntent.putParcelableArrayListExtra("cartItems", displayCartItems);

                                        try {
                                            TimeSaverzApplication.clearCartAndCustomisations();
                                        } catch (SQLException e) {
                                            Log.e(TAG, e.getMessage(), e);
                                            Toast.makeText(CartViewActivityNew.this, "Sorry, could not clear your cart!", Toast.LENGTH_SHORT).show();
                                        }
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            Bundle bundle = ActivityOptions.makeCustomAnimation(getApplicationContext(),
                                                    R.anim.activity_from_right, R.anim.activity_from_left).toBundle();
                                            startActivity(thankYouIntent, bundle);
                                        } else {
                                            startActivity(thankYouIntent);
                                        }
                                        finish();
                                    }

                                    @Override
                                    public void onErrorOccurred(FreechargeSdkException e) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            if (!CartViewActivityNew.this.isDestroyed() && !CartViewActivityNew.this.isFinishing()) {
                                                showRetryDialog(placeOrderData);
                                            }
                                        }
                                        else {
                                            if (!CartViewActivityNew.this.isFinishing()) {
                                                showRetryDialog(placeOrderData);
                                            }
                                        }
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
                    // A failed checksum call is logged and the retry dialog opens for the same
                    // order.
                    if (t != null) {
                        if (t.getMessage() != null) {
                            Log.e(TAG, t.getMessage()+" ", t);
                        }
                    }
                    showRetryDialog(placeOrderData);
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens Razorpay checkout for the transaction. The result arrives in onPaymentSuccess or
     * onPaymentError on this activity, which is why those methods read the placeOrderData field.
     */
    private void callRazorpay(PlaceOrderData placeOrderData, String paymentMethod) {
        if (webHelper.isConnected()) {
            long orderID = placeOrderData.getTransactionID();
            long orderAmount = placeOrderData.getTransactionAmount();

            final Checkout checkout = new Checkout();

            try {
                JSONObject options = new JSONObject();
                JSONObject notes = new JSONObject();
                JSONObject theme = new JSONObject();
                JSONObject prefill = new JSONObject();
                // The transaction ID travels in the checkout notes, and the email and mobile
                // number are prefilled from preferences.
                notes.put("transactionID", orderID);
                theme.put("color", "#F4CC26");
                prefill.put("email", sharedPreferences.getString("userEmailAddress", ""));
                prefill.put("contact", sharedPreferences.getString("userMobileNumber", ""));

                if (!sharedPreferences.getString("userEmailAddress", "").equalsIgnoreCase("")) {
                    prefill.put("method", paymentMethod);
                }

                options.put("name", sharedPreferences.getString("userFullName", ""));
                options.put("description", "");
                options.put("currency", "INR");
                // Razorpay takes the amount in paise, the smallest currency unit, so a transaction
                // of 499 is sent as 49900.
                options.put("amount", orderAmount * 100);
                options.put("notes", notes);
                options.put("theme", theme);
                options.put("prefill", prefill);
                checkout.open(this, options);
            } catch (Exception e) {
                Log.e(TAG, "Error in starting Razorpay Checkout", e);
            }

        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Razorpay success. It completes the order from the placeOrderData field, which callPlaceOrder
     * or a retry set before checkout opened. The payment ID argument is not used here.
     */
    @Override
    public void onPaymentSuccess(final String razorpayPaymentID) {
        Map<String, Object> cartEventAttr = new HashMap<>();
        cartEventAttr.put("Selected Payment Option", selectedPaymentType);
        cartEventAttr.put("Total Cart Items", displayCartItems.size());
        cartEventAttr.put("Total Cart Value", totalCost);
        cartEventAttr.put("Used Coupon", isCouponApplied()?"Yes":"No");
        cartEventAttr.put("Coupon Name", couponCodeText.getText().toString().trim());
        cartEventAttr.put("User ID", sharedPreferences.getString("userID", "0"));
        TimeSaverzApplication.sendCleverTapEvent("Order Placed", cartEventAttr);

        try {
            List<Product> cartItemProducts = new ArrayList<>();
            for (CartItem cartItem: displayCartItems) {
                cartItemProducts.add(new Product()
                        .setId(String.valueOf(cartItem.getVariableID()))
                        .setName(cartItem.getServiceName())
                        .setPrice(cartItem.getTotalCost())
                        .setQuantity((int) cartItem.getJobQuantity()));

                Bundle purchaseParams = new Bundle();
                purchaseParams.putString(FirebaseAnalytics.Param.TRANSACTION_ID, String.valueOf(placeOrderData.getTransactionID()));
                purchaseParams.putDouble(FirebaseAnalytics.Param.VALUE, cartItem.getTotalCost());
                purchaseParams.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
                purchaseParams.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(cartItem.getVariableID()));
                purchaseParams.putString(FirebaseAnalytics.Param.ITEM_NAME, cartItem.getServiceName());
                purchaseParams.putLong(FirebaseAnalytics.Param.QUANTITY, cartItem.getJobQuantity());

                if (isCouponApplied()) {
                    purchaseParams.putString(FirebaseAnalytics.Param.COUPON, couponCodeText.getText().toString().trim());
                }

                if (!sharedPreferences.getString("utm_source", "").isEmpty()) {
                    purchaseParams.putString(FirebaseAnalytics.Param.AFFILIATION , sharedPreferences.getString("utm_source", ""));
                }

                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, purchaseParams);
            }

            ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                    .setTransactionId(String.valueOf(placeOrderData.getTransactionID()))
                    .setTransactionRevenue(placeOrderData.getTransactionAmount());

            if (isCouponApplied()) {
                productAction.setTransactionCouponCode(couponCodeText.getText().toString().trim());
            }

            if (!sharedPreferences.getString("utm_source", "").isEmpty()) {
                productAction.setTransactionAffiliation(sharedPreferences.getString("utm_source", ""));
            }

            TimeSaverzApplication.sendGoogleAnalyticsProductsActionHit("Service Booking", cartItemProducts, productAction);
        } catch (Exception e) {
            Log.e(TAG, " " + e.getMessage(), e);
        }

        Intent thankYouIntent = new Intent(CartViewActivityNew.this, ThankYouActivity.class);

        if (placeOrderData.getJobID() != null) {
            thankYouIntent.putExtra("jobIDs", placeOrderData.getJobID());
        }

        if (placeOrderData.getDisplayMessage() != null) {
            thankYouIntent.putExtra("displayMessage", placeOrderData.getDisplayMessage());
        }

        thankYouIntent.putParcelableArrayListExtra("cartItems", displayCartItems);

        try {
            TimeSaverzApplication.clearCartAndCustomisations();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
            Toast.makeText(CartViewActivityNew.this, "Sorry, could not clear your cart!", Toast.LENGTH_SHORT).show();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle bundle = ActivityOptions.makeCustomAnimation(getApplicationContext(),
                    R.anim.activity_from_right, R.anim.activity_from_left).toBundle();
            startActivity(thankYouIntent, bundle);
        } else {
            startActivity(thankYouIntent);
        }
        finish();
    }

    /**
     * Ignores Razorpay's error code and message and offers a retry of the same transaction through
     * showRetryDialog.
     */
    @Override
    public void onPaymentError(int i, final String s) {
        showRetryDialog(placeOrderData);
    }

    /**
     * Runs on every return to this screen, for example from address selection or login. It reloads
     * the chosen address from preferences, clearing the address fields when there is none. It then
     * installs the checkout listeners for one of three states: signed in with an area, signed in
     * without one, or signed out.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // An emptied cart closes the screen. A null list means onCreate ended early.
        if (displayCartItems != null) {
            if (displayCartItems.size() == 0) {
                finish();
            }
        }

        if (sharedPreferences.getBoolean("LoggedIn", false) && sharedPreferences.getInt("selectedUserAreaID", 0) != 0) {
            addressItem = new AddressItem();
            addressItem.setAddressID(sharedPreferences.getInt("selectedAddressID", 0));
            addressItem.setUserAreaID(sharedPreferences.getInt("selectedUserAreaID", 0));
            addressItem.setUserAddress(sharedPreferences.getString("selectedUserAddress", ""));
            addressItem.setFormattedAddress(sharedPreferences.getString("selectedFormattedAddress", ""));
        } else {
            // Clearing userAreaID here is what moves a signed-in user without an address onto
            // setSelectAddressCartActionListeners below.
            addressItem = null;
            userAreaID = 0;
            userAddress = null;
            userAddressID = 0;
        }

        if (addressItem != null) {
            address.setText(addressItem.getFormattedAddress());
            userAreaID = addressItem.getUserAreaID();
            userAddress = addressItem.getFormattedAddress();
            userAddressID = addressItem.getAddressID();
        }

        if (sharedPreferences.getBoolean("LoggedIn", false) && userAreaID != 0) {
            //set checkout button action
            setLoggedInCartActionListeners();
        } else if (sharedPreferences.getBoolean("LoggedIn", false)) {
            setSelectAddressCartActionListeners();
        } else {
            //set login checkout button action
            setLoggedOutCartActionListeners();
        }

        doAddressLayoutConfig();
        setShowHideCartIconVisibility();
    }

    /**
     * Builds the order parameters and checksum URLs and starts the Paytm transaction. The
     * environment follows base_url: the development URL selects the staging service and its
     * merchant settings, and any other URL selects production.
     */
    public void callPayTM(PlaceOrderData data) {
        String userID = sharedPreferences.getString("userID", "");
        String userEmail = sharedPreferences.getString("userEmailAddress", "");
        String userMobile = sharedPreferences.getString("userMobileNumber", "");
        String orderID = data.getTransactionID().toString();
        String mID;
        String industryTypeID;
        String website;
        PaytmPGService paytmPGService;

        if (getResources().getString(R.string.base_url).equalsIgnoreCase(TimeSaverzApplication.DEVELOPMENT_BASE_URL)) {
            paytmPGService = PaytmPGService.getStagingService();
            mID = "YOUR_PAYTM_STAGING_MID";
            industryTypeID = "Retail";
            website = "timesaverzapp";
        } else {
            paytmPGService = PaytmPGService.getProductionService();
            mID = "YOUR_PAYTM_PRODUCTION_MID";
            industryTypeID = "Retail112";
            website = "Timesaverzwap";
        }

        // ORDER_ID and TXN_AMOUNT come from the data argument. A retry after retryOrder therefore
        // reaches Paytm with the new transaction ID and amount.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("ORDER_ID", orderID);
        paramMap.put("MID", mID);
        paramMap.put("CUST_ID", userID);
        paramMap.put("CHANNEL_ID", "WAP");
        paramMap.put("INDUSTRY_TYPE_ID", industryTypeID);
        paramMap.put("WEBSITE", website);
        paramMap.put("TXN_AMOUNT", data.getTransactionAmount().toString());
        paramMap.put("THEME", "merchant");
        paramMap.put("EMAIL", userEmail);
        paramMap.put("MOBILE_NO", userMobile);
        PaytmOrder paytmOrder = new PaytmOrder(paramMap);

        // The checksum is generated and verified by server endpoints under base_url, not on the
        // device.
        PaytmMerchant paytmMerchant = new PaytmMerchant(getResources().getString(R.string.base_url) + "/pg/generateChecksum.php",
                getResources().getString(R.string.base_url) + "/pg/verifyChecksum.php");

        paytmPGService.initialize(paytmOrder, paytmMerchant, certificate);

        paytmPGService.startPaymentTransaction(this, true, true,
                new PaytmPaymentTransactionCallback() {

                    // Every non-success callback reopens the retry dialog for the placeOrderData
                    // field, not for the data argument.
                    public void someUIErrorOccurred(String inErrorMessage) {
                        showRetryDialog(placeOrderData);
                    }

                    public void onTransactionSuccess(Bundle inResponse) {

                        Map<String, Object> cartEventAttr = new HashMap<>();
                        cartEventAttr.put("Selected Payment Option", selectedPaymentType);
                        cartEventAttr.put("Total Cart Items", displayCartItems.size());
                        cartEventAttr.put("Total Cart Value", totalCost);
                        cartEventAttr.put("Used Coupon", isCouponApplied()?"Yes":"No");
                        cartEventAttr.put("Coupon Name", couponCodeText.getText().toString().trim());
                        cartEventAttr.put("User ID", sharedPreferences.getString("userID", "0"));
                        TimeSaverzApplication.sendCleverTapEvent("Order Placed", cartEventAttr);

                        try {
                            List<Product> cartItemProducts = new ArrayList<>();
                            for (CartItem cartItem: displayCartItems) {
                                cartItemProducts.add(new Product()
                                        .setId(String.valueOf(cartItem.getVariableID()))
                                        .setName(cartItem.getServiceName())
                                        .setPrice(cartItem.getTotalCost())
                                        .setQuantity((int) cartItem.getJobQuantity()));

                                Bundle purchaseParams = new Bundle();
                                purchaseParams.putString(FirebaseAnalytics.Param.TRANSACTION_ID, String.valueOf(placeOrderData.getTransactionID()));
                                purchaseParams.putDouble(FirebaseAnalytics.Param.VALUE, cartItem.getTotalCost());
                                purchaseParams.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
                                purchaseParams.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(cartItem.getVariableID()));
                                purchaseParams.putString(FirebaseAnalytics.Param.ITEM_NAME, cartItem.getServiceName());
                                purchaseParams.putLong(FirebaseAnalytics.Param.QUANTITY, cartItem.getJobQuantity());

                                if (isCouponApplied()) {
                                    purchaseParams.putString(FirebaseAnalytics.Param.COUPON, couponCodeText.getText().toString().trim());
                                }

                                if (!sharedPreferences.getString("utm_source", "").isEmpty()) {
                                    purchaseParams.putString(FirebaseAnalytics.Param.AFFILIATION , sharedPreferences.getString("utm_source", ""));
                                }

                                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(CartViewActivityNew.this);
                                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, purchaseParams);
                            }

                            ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                                    .setTransactionId(String.valueOf(placeOrderData.getTransactionID()))
                                    .setTransactionRevenue(placeOrderData.getTransactionAmount());

                            if (isCouponApplied()) {
                                productAction.setTransactionCouponCode(couponCodeText.getText().toString().trim());
                            }

                            if (!sharedPreferences.getString("utm_source", "").isEmpty()) {
                                productAction.setTransactionAffiliation(sharedPreferences.getString("utm_source", ""));
                            }

                            TimeSaverzApplication.sendGoogleAnalyticsProductsActionHit("Service Booking", cartItemProducts, productAction);
                        } catch (Exception e) {
                            Log.e(TAG, " " + e.getMessage(), e);
                        }

                        Intent thankYouIntent = new Intent(CartViewActivityNew.this, ThankYouActivity.class);

                        if (placeOrderData.getJobID() != null) {
                            thankYouIntent.putExtra("jobIDs", placeOrderData.getJobID());
                        }

                        if (placeOrderData.getDisplayMessage() != null) {
                            thankYouIntent.putExtra("displayMessage", placeOrderData.getDisplayMessage());
                        }

                        thankYouIntent.putParcelableArrayListExtra("cartItems", displayCartItems);

                        try {
                            TimeSaverzApplication.clearCartAndCustomisations();
                        } catch (SQLException e) {
                            Log.e(TAG, e.getMessage(), e);
                            Toast.makeText(CartViewActivityNew.this, "Sorry, could not clear your cart!", Toast.LENGTH_SHORT).show();
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            Bundle bundle = ActivityOptions.makeCustomAnimation(getApplicationContext(),
                                    R.anim.activity_from_right, R.anim.activity_from_left).toBundle();
                            startActivity(thankYouIntent, bundle);
                        } else {
                            startActivity(thankYouIntent);
                        }
                        finish();
                    }

                    public void onTransactionFailure(String inErrorMessage,
                                                     Bundle inResponse) {
                        // Failure adds a long toast saying that an amount already charged will be
                        // confirmed, before the retry dialog appears.
                        Toast.makeText(CartViewActivityNew.this, "If the amount has already been charged to your card/account please wait for 15 minutes. Your service will be confirmed automatically.", Toast.LENGTH_LONG).show();
                        showRetryDialog(placeOrderData);
                    }

                    public void networkNotAvailable() {
                        showRetryDialog(placeOrderData);
                    }

                    public void clientAuthenticationFailed(String inErrorMessage) {
                        showRetryDialog(placeOrderData);
                    }

                    public void onErrorLoadingWebPage(int iniErrorCode,
                                                      String inErrorMessage, String inFailingUrl) {
                        showRetryDialog(placeOrderData);
                    }

                    public void onBackPressedCancelTransaction() {
                        showRetryDialog(placeOrderData);
                    }
                });

    }

    /**
     * Starts Amazon Pay through merchant backend URLs that sign the request and verify the
     * signature. Results arrive in the PWAINCallback below, and every non-success callback opens
     * the retry dialog for the same transaction.
     */
    private void callAmazonPay(final PlaceOrderData placeOrderData) {
        /*
            Create the Merchant Backend Instance with URLs and RequestMethod HTTP
            and pass the order attributes as options
         */
        final String orderID = placeOrderData.getTransactionID().toString();
        final String orderAmount = placeOrderData.getTransactionAmount().toString();
        final PWAINMerchantBackend.RequestMethod method = PWAINMerchantBackend.RequestMethod.POST;
        // An anonymous HashMap subclass filled in an instance initialiser. Sandbox mode is added
        // whenever base_url is not the production URL. transactionTimeout is 5*60 = 300.
        final HashMap<String, String> options = new HashMap<String, String>() {
            {
                put("orderTotalAmount", orderAmount);
                put("orderTotalCurrencyCode", "INR");
                put("sellerOrderId", orderID);
                put("transactionTimeout", String.valueOf(5*60));
                if (!getString(R.string.base_url).equalsIgnoreCase(TimeSaverzApplication.PRODUCTION_BASE_URL)) {
                    put("isSandbox", "true");
                }
            }
        };
        PWAINMerchantBackend pwainMerchantBackend = new PWAINMerchantBackend(Uri.parse(getResources().getString(R.string.base_url) + "/pg/generateSignedRequest.php"),
                options,
                Uri.parse(getResources().getString(R.string.base_url) + "/pg/verifySignature.php"),
                method);
        try {
            /*
            Call the Process Payment API with the backend, callback and response processor.
             */
            Intent i = getIntent();
            // The activity's own intent is passed to processPayment along with the backend, the
            // callback and a new ResponseProcessor.
            PayWithAmazon.processPayment(pwainMerchantBackend, this, new PWAINCallback() {
                @Override
                public void onPaymentSuccess(PWAINProcessPaymentResponse response) {
                    Map<String, Object> cartEventAttr = new HashMap<>();
                    cartEventAttr.put("Selected Payment Option", selectedPaymentType);
                    cartEventAttr.put("Total Cart Items", displayCartItems.size());
                    // Total Cart Value here is the transaction amount string, not totalCost as in
                    // the other success paths.
                    cartEventAttr.put("Total Cart Value", orderAmount);
                    cartEventAttr.put("Used Coupon", isCouponApplied() ? "Yes" : "No");
                    cartEventAttr.put("Coupon Name", couponCodeText.getText().toString().trim());
                    cartEventAttr.put("User ID", sharedPreferences.getString("userID", "0"));
                    TimeSaverzApplication.sendCleverTapEvent("Order Placed", cartEventAttr);

                    try {
                        List<Product> cartItemProducts = new ArrayList<>();
                        for (CartItem cartItem : displayCartItems) {
                            cartItemProducts.add(new Product()
                                    .setId(String.valueOf(cartItem.getVariableID()))
                                    .setName(cartItem.getServiceName())
                                    .setPrice(cartItem.getTotalCost())
                                    .setQuantity((int) cartItem.getJobQuantity()));

                            Bundle purchaseParams = new Bundle();
                            purchaseParams.putString(FirebaseAnalytics.Param.TRANSACTION_ID, String.valueOf(placeOrderData.getTransactionID()));
                            purchaseParams.putDouble(FirebaseAnalytics.Param.VALUE, cartItem.getTotalCost());
                            purchaseParams.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
                            purchaseParams.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(cartItem.getVariableID()));
                            purchaseParams.putString(FirebaseAnalytics.Param.ITEM_NAME, cartItem.getServiceName());
                            purchaseParams.putLong(FirebaseAnalytics.Param.QUANTITY, cartItem.getJobQuantity());

                            if (isCouponApplied()) {
                                purchaseParams.putString(FirebaseAnalytics.Param.COUPON, couponCodeText.getText().toString().trim());
                            }

                            if (!sharedPreferences.getString("utm_source", "").isEmpty()) {
                                purchaseParams.putString(FirebaseAnalytics.Param.AFFILIATION, sharedPreferences.getString("utm_source", ""));
                            }

                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(CartViewActivityNew.this);
                            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, purchaseParams);
                        }

                        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                                .setTransactionId(String.valueOf(placeOrderData.getTransactionID()))
                                .setTransactionRevenue(placeOrderData.getTransactionAmount());

                        if (isCouponApplied()) {
                            productAction.setTransactionCouponCode(couponCodeText.getText().toString().trim());
                        }

                        if (!sharedPreferences.getString("utm_source", "").isEmpty()) {
                            productAction.setTransactionAffiliation(sharedPreferences.getString("utm_source", ""));
                        }

                        TimeSaverzApplication.sendGoogleAnalyticsProductsActionHit("Service Booking", cartItemProducts, productAction);
                    } catch (Exception e) {
                        Log.e(TAG, " " + e.getMessage(), e);
                    }

                    Intent thankYouIntent = new Intent(CartViewActivityNew.this, ThankYouActivity.class);

                    if (placeOrderData.getJobID() != null) {
                        thankYouIntent.putExtra("jobIDs", placeOrderData.getJobID());
                    }

                    if (placeOrderData.getDisplayMessage() != null) {
                        thankYouIntent.putExtra("displayMessage", placeOrderData.getDisplayMessage());
                    }

                    thankYouIntent.putParcelableArrayListExtra("cartItems", displayCartItems);

                    try {
                        TimeSaverzApplication.clearCartAndCustomisations();
                    } catch (SQLException e) {
                        Log.e(TAG, e.getMessage(), e);
                        Toast.makeText(CartViewActivityNew.this, "Sorry, could not clear your cart!", Toast.LENGTH_SHORT).show();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        Bundle bundle = ActivityOptions.makeCustomAnimation(getApplicationContext(),
                                R.anim.activity_from_right, R.anim.activity_from_left).toBundle();
                        startActivity(thankYouIntent, bundle);
                    } else {
                        startActivity(thankYouIntent);
                    }
                    finish();
                }

                @Override
                public void onPaymentFailure(PWAINProcessPaymentResponse response, PWAINException ex) {
                    showRetryDialog(placeOrderData);
                }

                @Override
                public void onPaymentValidationFailure(PWAINProcessPaymentResponse response) {
                    showRetryDialog(placeOrderData);
                }

                @Override
                public void onMerchantBackendError(String error) {
                    showRetryDialog(placeOrderData);
                }

                @Override
                public void onMobileSDKError(String error) {
                    showRetryDialog(placeOrderData);
                }

                @Override
                public void onNetworkUnavailable() {
                    showRetryDialog(placeOrderData);
                }

                @Override
                public void onCancel() {
                    showRetryDialog(placeOrderData);
                }
            }, new ResponseProcessor(), i);
        }
        catch (final Exception exp) {
            // An exception while starting the payment is only logged.
            Log.d("main", "exception caught", exp);
        }
    }

    /**
     * Builds a bottom dialog saying the transaction for its amount failed. Retry re-enters the
     * payment by selectedPaymentType: Paytm first fetches a new transaction ID through retryOrder,
     * while Razorpay, Freecharge and Amazon Pay reuse the same transaction. setCancelable(false)
     * leaves Retry and Cancel as the only ways to close it.
     */
    @SuppressLint("SetTextI18n")
    private void showRetryDialog(final PlaceOrderData placeOrderData) {
        final Dialog retryDialog = new Dialog(CartViewActivityNew.this, R.style.DialogSlideAnim);
        retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        retryDialog.setContentView(R.layout.dialog_retry_payment);

        TextView retryText = retryDialog.findViewById(R.id.retry_text);
        RelativeLayout retryLayout = retryDialog.findViewById(R.id.retry_layout);
        RelativeLayout cancelLayout = retryDialog.findViewById(R.id.cancel_layout);

        retryText.setText("Your transaction for \u20b9"+placeOrderData.getTransactionAmount()+" has failed");
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPaymentType.equalsIgnoreCase(PAYMENT_TYPE_PAYTM)) {
                    retryOrder(placeOrderData, retryDialog);
                } else if (selectedPaymentType.equalsIgnoreCase(PAYMENT_TYPE_RAZORPAY_CARDS)) {
                    callRazorpay(placeOrderData, METHOD_TYPE_CARD);
                } else if (selectedPaymentType.equalsIgnoreCase(PAYMENT_TYPE_RAZORPAY_NETBANKING)) {
                    callRazorpay(placeOrderData, METHOD_TYPE_NETBANKING);
                } else if (selectedPaymentType.equalsIgnoreCase(PAYMENT_TYPE_RAZORPAY_OTHER_WALLETS)){
                    callRazorpay(placeOrderData, METHOD_TYPE_OTHER_WALLETS);
                }else if (selectedPaymentType.equalsIgnoreCase(PAYMENT_TYPE_FREECHARGE)) {
                    callFreecharge(placeOrderData);
                } else if (selectedPaymentType.equalsIgnoreCase(METHOD_TYPE_AMAZON_PAY)){
                    callAmazonPay(placeOrderData);
                }else if (selectedPaymentType.equalsIgnoreCase(PAYMENT_TYPE_PHONE_PE)) {
                    retryOrder(placeOrderData, retryDialog);
                }
                // The dialog closes right after the retry starts; retryOrder also dismisses it
                // when its response arrives.
                retryDialog.dismiss();
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryDialog.dismiss();
            }
        });

        // Width, height and gravity are set after setContentView, so the dialog spans the screen
        // width at the bottom with a white background.
        WindowManager.LayoutParams params = retryDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        retryDialog.getWindow().setAttributes((WindowManager.LayoutParams) params);
        retryDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        retryDialog.getWindow().setBackgroundDrawableResource(R.color.white);

        retryDialog.setCancelable(false);
        retryDialog.show();
    }

    /**
     * Asks the server for a new transaction for the same order. Its ID and amount are written into
     * placeOrderData in place before Paytm or PhonePe restarts, so later callbacks and retries use
     * the new transaction. A status without data, or a null body, shows could_not_retry. A server
     * error shows its message only if one is present.
     */
    private void retryOrder(final PlaceOrderData placeOrderData, final Dialog retryDialog) {
        if (webHelper.isConnected()) {
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("Retrying your transaction");
            pd.setCancelable(false);
            pd.show();

            Call<FetchRetryTransactionIDResponse> fetchRetryTransactionIDResponseCall = TimeSaverzApplication.getV5ApiEndpointInterface()
                    .fetchRetryTransactionID(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), placeOrderData.getTransactionID());

            fetchRetryTransactionIDResponseCall.enqueue(new Callback<FetchRetryTransactionIDResponse>() {
                @Override
                public void onResponse(Response<FetchRetryTransactionIDResponse> response, Retrofit retrofit) {
                    if (response.body() != null) {
                        FetchRetryTransactionIDResponse fetchRetryTransactionIDResponse = response.body();
                        retryDialog.dismiss();
                        if (fetchRetryTransactionIDResponse != null) {
                            if (fetchRetryTransactionIDResponse.isSuccess()) {
                                TransactionData transactionData = fetchRetryTransactionIDResponse.getData();
                                if (transactionData != null) {
                                    pd.dismiss();

                                    placeOrderData.setTransactionID(transactionData.getTransactionID());
                                    placeOrderData.setTransactionAmount(transactionData.getTransactionAmount());

                                    if (selectedPaymentType.equalsIgnoreCase(PAYMENT_TYPE_PAYTM)) {
                                        callPayTM(placeOrderData);
                                    } else if (selectedPaymentType.equalsIgnoreCase(PAYMENT_TYPE_PHONE_PE)) {
                                        callPhonepe(placeOrderData);
                                    }
                                }
                                else {
                                    pd.dismiss();
                                    webHelper.errorDialog(getString(R.string.sorry_text),getString(R.string.could_not_retry),true);
                                }
                            } else {
                                pd.dismiss();
                                if (fetchRetryTransactionIDResponse.getError() != null && fetchRetryTransactionIDResponse.getError().getMessage() != null) {
                                    webHelper.errorDialog(getString(R.string.sorry_text), fetchRetryTransactionIDResponse.getError().getMessage(),true);
                                }
                            }
                        }
                    } else {
                        pd.dismiss();
                        webHelper.errorDialog(getString(R.string.sorry_text),getString(R.string.could_not_retry),true);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // A network failure shows the check_internet text and leaves the retry dialog
                    // open for another try.
                    webHelper.errorDialog(getString(R.string.sorry_text),getString(R.string.check_internet),true);
                    pd.dismiss();
                }
            });

        } else {
            webHelper.errorDialog(getString(R.string.sorry_text),getString(R.string.check_internet),true);
         }
    }

    /**
     * Posts the cart and user details as a lead when signed in and online; only the log output
     * depends on the result. Unlike callPlaceOrder it allows a missing address, sending area 0 and
     * an empty address, and it sends no minutes flag.
     */
    public void generateLead() {
        if (webHelper.isConnected() && sharedPreferences.getBoolean("LoggedIn", false)) {

            OrderData orderData = new OrderData();

            String userID = sharedPreferences.getString("userID", "");
            String userFullName = sharedPreferences.getString("userFullName", "");
            String userEmailAddress = sharedPreferences.getString("userEmailAddress", "");
            String userMobileNumber = sharedPreferences.getString("userMobileNumber", "");
            Integer cityID = sharedPreferences.getInt("cityID", 0);

            Integer areaID = 0;
            String userAddress = "";
            if (addressItem != null) {
                areaID = addressItem.getUserAreaID();
                // The local userAddress shadows the field and takes the field's value only when an
                // address is selected.
                userAddress = this.userAddress;
            }

            if (totalCost > 0) {
                // Also overwrites selectedPaymentType, using the current tab or Cash when nothing
                // is payable.
                selectedPaymentType = paymentOptions.get(paymentViewPager.getCurrentItem());
            } else {
                selectedPaymentType = PAYMENT_TYPE_CASH;
            }

            orderData.setUserID(userID);
            orderData.setUserFullName(userFullName);
            orderData.setUserEmailAddress(userEmailAddress);
            orderData.setUserMobileNumber(userMobileNumber);
            orderData.setCityID(cityID);
            orderData.setAreaID(areaID);
            orderData.setGiftCardID(giftCardID);
            orderData.setJobAddress(userAddress);
            orderData.setJobBookedFrom("android");
            orderData.setTransactionMode(checkSelectedPaymentType(selectedPaymentType).toLowerCase());
            orderData.setFinalAmount(totalCost);
            orderData.setUtm_campaign(sharedPreferences.getString("utm_campaign", ""));
            orderData.setUtm_medium(sharedPreferences.getString("utm_medium", ""));
            orderData.setUtm_source(sharedPreferences.getString("utm_source", ""));
            orderData.setUtm_term(sharedPreferences.getString("utm_term", ""));
            orderData.setUtm_device(sharedPreferences.getString("utm_device", ""));
            orderData.setUtm_content(sharedPreferences.getString("utm_content", ""));
            orderData.setUtm_adgroup(sharedPreferences.getString("utm_adgroup", ""));
            orderData.setUtm_placement(sharedPreferences.getString("utm_placement", ""));
            orderData.setCartItems(displayCartItems);

            TimeSaverzApplication.getV5ApiEndpointInterface()
                    .generateLead(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), new Gson().toJson(orderData))
                    .enqueue(new Callback<StatusResponse>() {
                        @Override
                        public void onResponse(Response<StatusResponse> response, Retrofit retrofit) {
                            if (response.body() != null) {
                                // A true status only reads the response code; a false status or a
                                // null body is logged.
                                if (response.body().getStatus()) {
                                    response.code();
                                } else
                                    Log.e("Status Code Error", String.valueOf(response.code()));
                            } else
                                Log.e("Lead Generated Error", "Response Failed");
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Log.e("Lead Generated Error", t.toString());
                        }
                    });

        }
    }

    /**
     * Logs the login visit and opens LoginActivity with request code 200. onActivityResult
     * refreshes the screen when the result is RESULT_OK.
     */
    public void showLoginFragment() {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Came From", "Cart");
        eventAttributes.put("User ID", sharedPreferences.getString("userID", "0"));
        TimeSaverzApplication.sendCleverTapEvent("Visited Login", eventAttributes);

        Intent loginIntent = new Intent(CartViewActivityNew.this, LoginActivity.class);
        startActivityForResult(loginIntent, 200);
    }

    /**
     * Sends the stored push ID and the app version for the user after login. Both the response and
     * any failure are ignored.
     */
    private void updatePushID() {
        if (new WebHelper(this).isConnected()) {
            //update firebase push ID
            Call<UpdateAppInfoResponse> firebaseCall = TimeSaverzApplication.getV5ApiEndpointInterface()
                    .updatePushIDAndCheckUpdates(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(),
                            sharedPreferences.getString("userID", "0"),
                            "android",
                            sharedPreferences.getString("pushID", ""),
                            TimeSaverzApplication.getAppVersion(this));

            firebaseCall.enqueue(new Callback<UpdateAppInfoResponse>() {
                @Override
                public void onResponse(Response<UpdateAppInfoResponse> response, Retrofit retrofit) {

                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
    }
    /**
     * A successful login (200) reruns onResume to rebuild the address state and listeners, then
     * updates push data and fetches minutes, which onCreate skipped while the user was signed out.
     * DEBIT_REQUEST_CODE results use tempPlaceOrderData: result code 0 (RESULT_CANCELED) shows the
     * charged-amount toast and a retry dialog, and any other result asks the server for the
     * transaction status.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 200: {
                //login request
                if (resultCode == RESULT_OK) {
                    onResume();
                    updatePushID();
                    fetchUsersMinutes();
                }

                break;
            }

            case DEBIT_REQUEST_CODE: {

                Bundle bundle = data.getExtras();
                if (resultCode == 0) {
                    Toast.makeText(CartViewActivityNew.this,"If the amount has already been charged to your card/account please wait for 15 minutes. Your service will be confirmed automatically.",Toast.LENGTH_LONG).show();
                    showRetryDialog(tempPlaceOrderData);
                } else {
                    bundle.getString(KEY_TRANSACTION_RESULT);
                    updateTransactionStatus(tempPlaceOrderData);
                }
            }
        }
    }

    /**
     * Asks the server whether the transaction was paid. A true status completes the order as the
     * SDK success paths do. A false status or a null body shows a retry for tempPlaceOrderData. A
     * network failure only shows "Payment Cancelled".
     */
    private void updateTransactionStatus(final PlaceOrderData placeOrderData) {
        if (webHelper.isConnected()) {
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();

            // The ID and amount are sent as strings taken from the order passed in, which
            // onActivityResult supplies as tempPlaceOrderData.
            long orderID = placeOrderData.getTransactionID();
            long orderAmount = placeOrderData.getTransactionAmount();
            Call<GetTransactionStatusResponse> getTransactionStatusResponseCall =
                    TimeSaverzApplication.getV5ApiEndpointInterface().updateTransactionStatus(
                            TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), String.valueOf(orderID), String.valueOf(orderAmount));

            getTransactionStatusResponseCall.enqueue(new Callback<GetTransactionStatusResponse>() {
                @Override
                public void onResponse(Response<GetTransactionStatusResponse> response, Retrofit retrofit) {
                    if (response.body() != null) {
                        if (response.body().isStatus()) {
                            pd.dismiss();
                            // Transaction Successful
                            Toast.makeText(CartViewActivityNew.this, "Payment Successful", Toast.LENGTH_SHORT).show();

                            Map<String, Object> cartEventAttr = new HashMap<>();
                            cartEventAttr.put("Selected Payment Option", selectedPaymentType);
                            cartEventAttr.put("Total Cart Items", displayCartItems.size());
                            cartEventAttr.put("Total Cart Value", totalCost);
                            cartEventAttr.put("Used Coupon", isCouponApplied()?"Yes":"No");
                            cartEventAttr.put("Coupon Name", couponCodeText.getText().toString().trim());
                            cartEventAttr.put("User ID", sharedPreferences.getString("userID", "0"));
                            TimeSaverzApplication.sendCleverTapEvent("Order Placed", cartEventAttr);

                            try {
                                List<Product> cartItemProducts = new ArrayList<>();
                                for (CartItem cartItem: displayCartItems) {
                                    cartItemProducts.add(new Product()
                                            .setId(String.valueOf(cartItem.getVariableID()))
                                            .setName(cartItem.getServiceName())
                                            .setPrice(cartItem.getTotalCost())
                                            .setQuantity((int) cartItem.getJobQuantity()));

                                    Bundle purchaseParams = new Bundle();
                                    purchaseParams.putString(FirebaseAnalytics.Param.TRANSACTION_ID, String.valueOf(placeOrderData.getTransactionID()));
                                    purchaseParams.putDouble(FirebaseAnalytics.Param.VALUE, cartItem.getTotalCost());
                                    purchaseParams.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
                                    purchaseParams.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(cartItem.getVariableID()));
                                    purchaseParams.putString(FirebaseAnalytics.Param.ITEM_NAME, cartItem.getServiceName());
                                    purchaseParams.putLong(FirebaseAnalytics.Param.QUANTITY, cartItem.getJobQuantity());

                                    if (isCouponApplied()) {
                                        purchaseParams.putString(FirebaseAnalytics.Param.COUPON, couponCodeText.getText().toString().trim());
                                    }

                                    if (!sharedPreferences.getString("utm_source", "").isEmpty()) {
                                        purchaseParams.putString(FirebaseAnalytics.Param.AFFILIATION , sharedPreferences.getString("utm_source", ""));
                                    }

                                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(CartViewActivityNew.this);
                                    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, purchaseParams);
                                }

                                ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                                        .setTransactionId(String.valueOf(placeOrderData.getTransactionID()))
                                        .setTransactionRevenue(placeOrderData.getTransactionAmount());

                                if (isCouponApplied()) {
                                    productAction.setTransactionCouponCode(couponCodeText.getText().toString().trim());
                                }

                                if (!sharedPreferences.getString("utm_source", "").isEmpty()) {
                                    productAction.setTransactionAffiliation(sharedPreferences.getString("utm_source", ""));
                                }

                                TimeSaverzApplication.sendGoogleAnalyticsProductsActionHit("Service Booking", cartItemProducts, productAction);
                            } catch (Exception e) {
                                Log.e(TAG, " " + e.getMessage(), e);
                            }

                            Intent thankYouIntent = new Intent(CartViewActivityNew.this, ThankYouActivity.class);

                            if (placeOrderData.getJobID() != null) {
                                thankYouIntent.putExtra("jobIDs", placeOrderData.getJobID());
                            }

                            if (placeOrderData.getDisplayMessage() != null) {
                                thankYouIntent.putExtra("displayMessage", placeOrderData.getDisplayMessage());
                            }

                            thankYouIntent.putParcelableArrayListExtra("cartItems", displayCartItems);

                            try {
                                TimeSaverzApplication.clearCartAndCustomisations();
                            } catch (SQLException e) {
                                Log.e(TAG, e.getMessage(), e);
                                Toast.makeText(CartViewActivityNew.this, "Sorry, could not clear your cart!", Toast.LENGTH_SHORT).show();
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                Bundle bundle = ActivityOptions.makeCustomAnimation(getApplicationContext(),
                                        R.anim.activity_from_right, R.anim.activity_from_left).toBundle();
                                startActivity(thankYouIntent, bundle);
                            } else {
                                startActivity(thankYouIntent);
                            }
                            finish();
                        } else {
                            pd.dismiss();
                            Toast.makeText(CartViewActivityNew.this, "Payment Cancelled", Toast.LENGTH_SHORT).show();
                            showRetryDialog(tempPlaceOrderData);
                        }
                    } else {
                        pd.dismiss();
                        Toast.makeText(CartViewActivityNew.this, "Payment Cancelled", Toast.LENGTH_SHORT).show();
                        showRetryDialog(tempPlaceOrderData);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    pd.dismiss();
                    if (t != null) {
                        if (t.getMessage() != null) {
                            Log.e(TAG, t.getMessage()+" ", t);
                        }
                    }
                    Toast.makeText(CartViewActivityNew.this, "Payment Cancelled", Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onBackPressed() {
        // Returns RESULT_OK to the caller for both the back key and the toolbar up arrow, then
        // closes the screen.
        setResult(RESULT_OK);
        finish();
    }
}
