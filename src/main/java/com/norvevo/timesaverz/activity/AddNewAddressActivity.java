/*
 * Lets a user add a new service address or edit an existing one, with the area picked from a
 * pin-code dropdown filled from the server, and in single-item checkout places a cash order right
 * after the address is saved. onCreate reads intent extras and preferences, wires the save button
 * and the dropdown, and then starts the area fetch. callPincodeAPI fills the list and may
 * pre-select an area, either from the passed area ID or from a stored pin code. The save button
 * validates input and calls addAddress or editAddress, which write the chosen address into shared
 * preferences before returning RESULT_OK or calling callPlaceOrder. callPlaceOrder reads those
 * same preference keys back, so the writes must come first; on success it logs purchase analytics,
 * clears the cart and opens ThankYouActivity.
 */
package com.norvevo.timesaverz.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.adapter.PinCodeDataAdapter;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.AddAddressItem;
import com.norvevo.timesaverz.model.AddAddressResponse;
import com.norvevo.timesaverz.model.AreaItem;
import com.norvevo.timesaverz.model.CartItem;
import com.norvevo.timesaverz.model.CityAreasResponse;
import com.norvevo.timesaverz.model.OrderData;
import com.norvevo.timesaverz.model.PincodeDataItem;
import com.norvevo.timesaverz.model.PlaceOrderData;
import com.norvevo.timesaverz.model.PlaceOrderResponse;
import com.norvevo.timesaverz.model.UpdateAddressResponse;

import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * All screen state lives in package-private fields that the anonymous listeners and Retrofit
 * callbacks read and write; on Android, Retrofit delivers enqueued callbacks on the main thread,
 * which is why they can touch views and dialogs directly.
 */
public class AddNewAddressActivity extends AppCompatActivity {

    private static final String TAG = "AddNewAddressActivity";

    /**
     * Shown as an inline error on the address field when it holds fewer than 10 characters; the
     * save listener enforces the limit itself.
     */
    public static final String ADDRESS_ERROR = "Please Provide Minimum 10 Characters";
    /**
     * Shown on the area field when no area ID has been picked or when the field's text is empty.
     */
    public static final String AREA_ERROR = "Please select an area";
    /**
     * Used to build the Google Analytics screen name, which becomes "Add New Address Page".
     */
    public static final String SCREEN_NAME = "Add New Address";

    //Shared preferences for storing user data like cityid, areaid and userid
    SharedPreferences.Editor editor;
    /**
     * address starts as the addressText extra from the intent and is overwritten with the typed
     * address line on each save; pincode receives the area field's text in editAddress.
     */
    String address, pincode;
    AutoCompleteTextView area_name;
    EditText addressLine;
    Button saveAddress;
    /**
     * True when the screen is opened with modeEdit. It prefills the form from the intent and
     * routes the save button to editAddress instead of addAddress.
     */
    boolean edit;
    /**
     * addressID identifies the address being edited and is sent to the update call. areaID is the
     * area passed in for editing and drives the pre-selection in callPincodeAPI; 0 means none was
     * passed.
     */
    int position, addressID, areaID;
    SharedPreferences sharedPreferences;
    List<AreaItem> areaList;
    List<String> areaNameList;
    ArrayAdapter<String> spinnerAdapter;
    TextView city_name;
    WebHelper webHelper;
    String city;
    /**
     * The address line plus the formatted area text, stored under selectedFormattedAddress after a
     * save; for example "Flat 4B, Sea View" plus "Andheri. Mumbai - 400053" gives "Flat 4B, Sea
     * View Andheri. Mumbai - 400053".
     */
    String editedFormattedAddress = "";
    Toolbar toolbar;
    /**
     * Area name, city and pin code joined as "area. city - pin". It is set by a dropdown pick or
     * by the pre-selection, and stays empty until then.
     */
    String selectedAreaPincodeFormatted = "";
    /**
     * Pin code stored in preferences under userPincode. It is read only in add mode and matched
     * against the fetched list to pre-select an area.
     */
    String autoDetectPincode = "";
    public String URL;
    /**
     * Intent extra. When it contains "singlecheckout", a successful save goes straight to placing
     * an order instead of returning to the caller.
     */
    String categoryTemplate = "";
    String userAddress = "";

    //UserID
    String userID;
    /**
     * Fixed payment mode for orders placed from this screen; it is lower-cased before being sent.
     */
    private static final String PAYMENT_TYPE_CASH = "Cash";

    /**
     * Items ordered in single checkout. It holds at most the one parcelable passed as
     * singleCheckout and stays null outside that flow.
     */
    ArrayList<CartItem> displayCartItems;
    /**
     * Sum of getTotalCost over displayCartItems, computed once in onCreate and sent as the order's
     * final amount.
     */
    int totalCost;
    String selectedPaymentType;
    CartItem cartItem;

    //pincode list
    List<PincodeDataItem> pincodeDataItems;

    //pincode adapter
    PinCodeDataAdapter pinCodeDataAdapter;

    /**
     * Area ID that gets saved; 0 means no area is chosen yet, which the save listener rejects. It
     * is set only by a dropdown pick or by the pre-selection in callPincodeAPI.
     */
    int selectedAreaID;
    int cityID;


    /**
     * Builds the screen in a fixed order: toolbar, analytics, views and preferences, intent data,
     * checkout items, button and dropdown wiring, and finally the area fetch, which needs the
     * adapter and the intent's areaID in place first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);


        // The title is set before setSupportActionBar so the action bar shows it; getIntentData
        // may later change it to "Edit Address".
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar!=null){
            toolbar.setTitle("Add New Address");
        }
        setSupportActionBar(toolbar);

        // The up arrow is enabled only when both the toolbar and the action bar exist, and tapping
        // it behaves like the back button.
        if(getSupportActionBar()!=null && toolbar!=null ){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        // Reports the screen view to Google Analytics through the application's tracker and to
        // Firebase Analytics under the same page name.
        TimeSaverzApplication application = (TimeSaverzApplication)getApplication();
        Tracker tracker = application.getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(SCREEN_NAME + " Page");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "Add New Address Page", null);


        pincodeDataItems = new ArrayList<>();
        //getWidgets
        addressLine = (EditText) findViewById(R.id.address_line);
        area_name = (AutoCompleteTextView) findViewById(R.id.area_name);
        saveAddress = (Button) findViewById(R.id.save_address);
        city_name = (TextView) findViewById(R.id.city_name);

        areaList = new ArrayList<>();
        areaNameList = new ArrayList<>();
        // All user, city and selection data is read from and written to this one private
        // preferences file; the editor is kept in a field so the save callbacks can write through
        // it.
        sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences), MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Clever Tap Event
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("Screen Name", "Add Address");
        eventValue.put("User ID", sharedPreferences.getString("userID", "0"));
        TimeSaverzApplication.sendCleverTapEvent("Visited Screen", eventValue);

        webHelper = new WebHelper(this);
        //Shared Preference for permanent storage
        city_name.setText(sharedPreferences.getString("cityName", "Mumbai"));
        // Must run after the views and preferences are set up, because it fills addressLine,
        // city_name and the toolbar title and reads the stored area and pin code.
        getIntentData();


        categoryTemplate=getIntent().getStringExtra("categoryTemplate");
        if(categoryTemplate!=null){
            // Only single checkout carries a cart item in the intent; for example, one item with a
            // total cost of 499 makes totalCost 499. A missing parcelable leaves the list empty
            // and totalCost at 0.
            if(categoryTemplate.contains("singlecheckout")){
                displayCartItems=new ArrayList<>();
                cartItem=getIntent().getParcelableExtra("singleCheckout");
                if(cartItem!=null){
                    displayCartItems.add(cartItem);
                }

                for(int i=0;i<displayCartItems.size();i++){
                    totalCost+=displayCartItems.get(i).getTotalCost();
                }
            }

        }


        saveAddress.setVisibility(View.VISIBLE);


        //Fetching userID data from Shared Preference.
        userID = sharedPreferences.getString("userID", "1");


        spinnerAdapter = new ArrayAdapter<>(this, R.layout.dropdown_list_layout, areaNameList);
        spinnerAdapter.setDropDownViewResource(R.layout.dropdown_list_layout);



        // The button reads as a place-order action in single checkout and as save otherwise,
        // matching what a successful save will do next.
        if(categoryTemplate!=null){
            if(categoryTemplate.contains("singlecheckout")){
                saveAddress.setText(getString(R.string.place_order_text));
            } else {
                 saveAddress.setText(getString(R.string.save));
            }
        } else {
            saveAddress.setText(getString(R.string.save));
        }

        saveAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, so an address under 10
                // characters, such as "Flat 4B" with 7, is rejected before the area is checked.
                if (addressLine.length() < 10) {
                    addressLine.requestFocus();
                    addressLine.setError(ADDRESS_ERROR);
                } else if (selectedAreaID==0 || area_name.getText().toString().isEmpty()) {
                    area_name.requestFocus();
                    area_name.setError(AREA_ERROR);
                } else {
                    // Each branch logs its action event before the network call, so the event is
                    // sent even if the save then fails.
                    if (edit) {
                        // Clever Tap Event
                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        eventValue.put("Action Taken", "Edited Address");
                        eventValue.put("User ID", sharedPreferences.getString("userID", "0"));
                        TimeSaverzApplication.sendCleverTapEvent("Address Page Actions", eventValue);
                        editAddress();
                    } else {
                        // Clever Tap Event
                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        eventValue.put("Action Taken", "Added Address");
                        eventValue.put("User ID", sharedPreferences.getString("userID", "0"));
                        TimeSaverzApplication.sendCleverTapEvent("Address Page Actions", eventValue);
                        addAddress();
                    }
                }
            }
        });
        // The adapter is built over the pincodeDataItems list instance, so adding to that list and
        // calling notifyDataSetChanged refreshes the dropdown.
        pinCodeDataAdapter=new PinCodeDataAdapter(this,R.layout.list_item_pincode,pincodeDataItems);
        //set the adapter
        area_name.setAdapter(pinCodeDataAdapter);
        //call the pincode api
        callPincodeAPI();

        // Picking a suggestion hides the keyboard and records the chosen area as the selection to
        // be saved.
        area_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Hides the soft keyboard using the window token of the focused view, or of a new
                // View when nothing has focus.
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                //Find the currently focused view, so we can grab the correct window token from it.
                View view1 = getCurrentFocus();
                //If no view currently has focus, create a new one, just so we can grab a window token from it
                if (view1 == null) {
                    view1 = new View(AddNewAddressActivity.this);
                }
                imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);

                // The clicked row is read back through the field's own adapter at the clicked
                // position and cast to PincodeDataItem.
                PincodeDataItem pincodeData = (PincodeDataItem) area_name.getAdapter().getItem(position);
                selectedAreaID=pincodeData.getAreaID();
                // Example: area "Andheri", city "Mumbai" and pin 400053 give "Andheri. Mumbai -
                // 400053"; city comes from the cityName intent extra.
                selectedAreaPincodeFormatted = pincodeData.getAreaName() + ". " + city + " - " + pincodeData.getAreaPinCode();
                // The field then shows only the pin code, such as "400053", while the area name is
                // kept in selectedAreaPincodeFormatted.
                area_name.setText(String.valueOf(pincodeData.getAreaPinCode()));

            }
        });
    }

    //Make addAddress Call
    public void addAddress() {
        // Without a connection only a toast is shown and nothing is sent.
        if (webHelper.isConnected()) {
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("Adding Your Address...");
            // A non-cancelable dialog blocks further taps until one of the callbacks dismisses it.
            pd.setCancelable(false);
            pd.show();

            address = addressLine.getText().toString();
            userID = sharedPreferences.getString("userID", "");

            // Sends the basic-auth credentials, the user ID, the selected area ID and the typed
            // address line.
            Call<AddAddressResponse> addAddressCall = TimeSaverzApplication.getV5ApiEndpointInterface().addAddress(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), userID, selectedAreaID, address);
            addAddressCall.enqueue(new retrofit.Callback<AddAddressResponse>() {
                @Override
                public void onResponse(Response<AddAddressResponse> response, Retrofit retrofit) {


                    // Success needs HTTP 201 Created and a data payload; any other response falls
                    // through to the error branches.
                    if (response.code() == HttpURLConnection.HTTP_CREATED && response.body().getData() != null) {
                        AddAddressItem addAddressItem = response.body().getData();
                        //set selected address  area id , area name and area user entered address
                        editedFormattedAddress = address + " " + selectedAreaPincodeFormatted;

                        // These keys hold the current address selection. callPlaceOrder reads
                        // selectedFormattedAddress and selectedUserAreaID back, and apply updates
                        // the in-memory values at once, so that read sees them.
                        editor.putInt("selectedAddressID", addAddressItem.getAddressID());
                        editor.putInt("selectedUserAreaID", selectedAreaID);
                        editor.putString("selectedUserAddress", address);
                        editor.putString("selectedFormattedAddress", editedFormattedAddress);
                        editor.apply();

                        pd.dismiss();

                        // In single checkout, saving leads straight into placing the order;
                        // otherwise the caller gets RESULT_OK and this screen closes.
                        if (categoryTemplate != null && categoryTemplate.contains("singlecheckout")) {

                            try {
                                callPlaceOrder();
                            } catch (SQLException e) {
                                webHelper.errorDialog(getString(R.string.sorry_text), "Could not place this order at this moment", true);
                                Log.e(TAG, e.getMessage(), e);
                            }
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }

                    } else if (response.body() != null && response.body().getError() != null && response.body().getError().getMessage() != null) {
                        pd.dismiss();
                        Toast.makeText(getApplicationContext(), response.body().getError().getMessage(), Toast.LENGTH_SHORT).show();

                    } else {
                        pd.dismiss();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // Called for network or conversion failures; the dialog is dismissed and a
                    // generic toast is shown.
                    pd.dismiss();
                    if (t != null && t.getMessage() != null) {
                        Log.e(TAG, "" + t.getMessage());
                    }
                    Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    //Reads the address data passed with the intent.
    public void getIntentData() {
        // Missing extras give null strings, 0 for the IDs and false for modeEdit, which means add
        // mode.
        Intent i = getIntent();
        address = i.getStringExtra("addressText");
        city = i.getStringExtra("cityName");
        areaID = i.getIntExtra("areaID", 0);
        addressID = i.getIntExtra("addressID", 0);
        edit = i.getBooleanExtra("modeEdit", false);
        categoryTemplate=i.getStringExtra("categoryTemplate");


        //Fill in the address and city when edit value is true.
        if (edit) {
            // Edit mode prefills the address and city from the extras and retitles the toolbar;
            // the area itself is pre-selected later by callPincodeAPI using areaID.
            addressLine.setText(address);
            city_name.setText(city);
            toolbar.setTitle("Edit Address");
        } else {
            //get Area and pincode from Shared Preference.
            String area = sharedPreferences.getString("area", "");
            // Add mode instead prefills from the stored area text, if any, and keeps the stored
            // pin code for matching once the area list arrives.
            autoDetectPincode = sharedPreferences.getString("userPincode", "");
            if (!area.isEmpty()) {
                addressLine.setText(area);
            }
        }

    }

    /**
     * Fetches the city's areas into the dropdown list and then pre-selects one, by areaID when it
     * is non-zero and otherwise by the stored pin code. Each call appends to pincodeDataItems
     * without clearing it first.
     */
    public void callPincodeAPI() {
        if (webHelper.isConnected()) {
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("Fetching Areas...");
            pd.setCancelable(false);
            pd.show();
            // City ID from preferences, defaulting to 0 when none is stored.
            Integer cityID = sharedPreferences.getInt("cityID", 0);
            Call<CityAreasResponse> cityAreasResponseCall = TimeSaverzApplication.getV5ApiEndpointInterface().fetchCityArea(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), cityID);
            cityAreasResponseCall.enqueue(new retrofit.Callback<CityAreasResponse>() {
                @Override
                public void onResponse(Response<CityAreasResponse> response, Retrofit retrofit) {
                    // A null body covers error statuses and unparseable replies; the dialog is
                    // dismissed on both branches.
                    if (response.body() != null) {
                        pd.dismiss();
                        CityAreasResponse cityAreasResponse = response.body();
                        // The data is used only when the status is true and the list is non-null;
                        // otherwise a server error message is shown if there is one.
                        if (cityAreasResponse!=null && cityAreasResponse.isStatus() && cityAreasResponse.getData()!=null) {

                            //add data to list
                            pincodeDataItems.addAll(cityAreasResponse.getData());
                            pinCodeDataAdapter.notifyDataSetChanged();

                            //if areaid is not 0
                            if(areaID!=0){

                                // indexOf relies on PincodeDataItem.equals, and this probe carries
                                // only the area ID, so a match is found only if equals compares by
                                // area ID. With no match, the area stays unselected.
                                PincodeDataItem pincodeComparisionItem = new PincodeDataItem();
                                pincodeComparisionItem.setAreaID(areaID);
                                int pincodeLocation = pincodeDataItems.indexOf(pincodeComparisionItem);
                                if(pincodeLocation!=-1){
                                    PincodeDataItem pincodeDataItem = pincodeDataItems.get(pincodeLocation);
                                    //set the areaid
                                    selectedAreaID=pincodeDataItem.getAreaID();
                                    //set the pincode
                                    area_name.setText(String.valueOf(pincodeDataItem.getAreaPinCode()));
                                    //set the address
                                    selectedAreaPincodeFormatted =pincodeDataItem.getAreaName()+". "+city+" - "+pincodeDataItem.getAreaPinCode();
                                }

                            } else {

                                // Pin codes are compared as trimmed strings, ignoring case, so a
                                // stored " 400053" matches an area pin of 400053. The loop stops
                                // at the first match, so when several areas share a pin the
                                // earliest in the list wins.
                                if(!autoDetectPincode.isEmpty()){
                                    Integer pincodeLocation=null;

                                    for (int i = 0; i < pincodeDataItems.size(); i++) {
                                        if(String.valueOf(pincodeDataItems.get(i).getAreaPinCode()).trim().equalsIgnoreCase(autoDetectPincode.trim())) {
                                            pincodeLocation = i;
                                            break;
                                        }
                                    }

                                    // Null means no area had the stored pin code; nothing is
                                    // selected and the user must pick from the dropdown.
                                    if(pincodeLocation!=null){

                                        PincodeDataItem pincodeDataItem = pincodeDataItems.get(pincodeLocation);
                                        //set the areaid
                                        selectedAreaID=pincodeDataItem.getAreaID();
                                        //set the pincode
                                        area_name.setText(String.valueOf(pincodeDataItem.getAreaPinCode()));
                                        //set the address
                                        selectedAreaPincodeFormatted =pincodeDataItem.getAreaName()+". "+city+" - "+pincodeDataItem.getAreaPinCode();
                                    }
                                }
                            }

                        } else if(cityAreasResponse!=null  && cityAreasResponse.getError()!=null && cityAreasResponse.getError().getMessage()!=null) {
                            // A response with a false status or no data shows the server message
                            // if present; without one, nothing is shown beyond the dismissed
                            // dialog.
                            Toast.makeText(getApplicationContext(), cityAreasResponse.getError().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        pd.dismiss();
                        Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Throwable t) {
                    // Called for network or conversion failures; the user sees a generic toast and
                    // the dropdown stays empty.
                    pd.dismiss();
                    if (t != null && t.getMessage() != null) {
                        Log.e(TAG, "" + t.getMessage());
                    }

                    Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Method edits the selected address when
     * edit value is true.
     */
    public void editAddress() {
        // Without a connection only a toast is shown and nothing is sent.
        if (webHelper.isConnected()) {
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("Saving Your Changes...");
            pd.setCancelable(false);
            pd.show();
            address = addressLine.getText().toString();
            pincode = area_name.getText().toString();

            // Sends the selected area ID and the typed address for the address identified by
            // addressID from the intent.
            Call<UpdateAddressResponse> updateResponseCall = TimeSaverzApplication.getV5ApiEndpointInterface().updateAddress(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), selectedAreaID, address, addressID);
            updateResponseCall.enqueue(new retrofit.Callback<UpdateAddressResponse>() {
                @Override
                public void onResponse(Response<UpdateAddressResponse> response, Retrofit retrofit) {
                    // Success needs HTTP 200 and a data payload.
                    if (response.code() == HttpURLConnection.HTTP_OK && response.body().getData()!=null) {

                        //formatted address
                         editedFormattedAddress = address + " " + selectedAreaPincodeFormatted;

                        // Mirrors addAddress but stores the edited address's existing ID as the
                        // selection, so callPlaceOrder reads the edited values.
                        editor.putInt("selectedAddressID", addressID);
                        editor.putInt("selectedUserAreaID", selectedAreaID);
                        editor.putString("selectedUserAddress", address);
                        editor.putString("selectedFormattedAddress", editedFormattedAddress);
                        editor.apply();

                        pd.dismiss();

                        // The same branch as in addAddress: either place the order now or return
                        // RESULT_OK to the caller.
                        if (categoryTemplate != null && categoryTemplate.contains("singlecheckout")) {

                            try {
                                callPlaceOrder();
                            } catch (SQLException e) {
                                webHelper.errorDialog(getString(R.string.sorry_text), "Could not place this order at this moment", true);
                                Log.e(TAG, e.getMessage(), e);
                            }
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        // Any other response gives a generic toast without the server's message.
                        pd.dismiss();
                        Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    pd.dismiss();
                    if (t != null && t.getMessage() != null) {
                        Log.e(TAG, "" + t.getMessage());
                    }
                    Toast.makeText(AddNewAddressActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Call this method if place order is required
     * @throws SQLException
     */
    private void callPlaceOrder() throws SQLException {
        // Builds the order from stored user data, the just-saved address and displayCartItems,
        // then posts it. It depends on the preference writes that addAddress or editAddress make
        // just before calling it; both callers catch the declared SQLException and show an error
        // dialog.
        if (webHelper.isConnected()) {
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("Placing Order...");
            pd.setCancelable(false);
            pd.show();

            //Cash is selected
            selectedPaymentType = PAYMENT_TYPE_CASH;
            //UserAddress
            userAddress = sharedPreferences.getString("selectedFormattedAddress", "");


            // create OrderData
            OrderData orderData = new OrderData();
            //set user data
            String userId = sharedPreferences.getString("userID", "");
            // User details come from preferences and default to empty strings; the area ID is read
            // from the selection just saved rather than from the field.
            String userName = sharedPreferences.getString("userFullName", "");
            String userEmail = sharedPreferences.getString("userEmailAddress", "");
            String userMobileNumber = sharedPreferences.getString("userMobileNumber", "");
            Integer areaId = sharedPreferences.getInt("selectedUserAreaID", 0);
            Integer cityId = sharedPreferences.getInt("cityID", 0);
            orderData.setUserID(userId);
            orderData.setUserFullName(userName);
            orderData.setUserEmailAddress(userEmail);
            orderData.setUserMobileNumber(userMobileNumber);
            orderData.setCityID(cityId);
            orderData.setAreaID(areaId);
            // The order uses no gift card (ID 0), is marked as booked from android, and sends the
            // payment mode as "cash".
            orderData.setGiftCardID(0);
            orderData.setJobAddress(userAddress);
            orderData.setJobBookedFrom("android");
            orderData.setTransactionMode(selectedPaymentType.toLowerCase());
            //set the total final amount
            orderData.setFinalAmount(totalCost);
            // Campaign attribution values are copied from preferences and sent as empty strings
            // when absent.
            orderData.setUtm_campaign(sharedPreferences.getString("utm_campaign", ""));
            orderData.setUtm_medium(sharedPreferences.getString("utm_medium", ""));
            orderData.setUtm_source(sharedPreferences.getString("utm_source", ""));
            orderData.setUtm_term(sharedPreferences.getString("utm_term", ""));

            orderData.setUtm_device(sharedPreferences.getString("utm_device", ""));
            orderData.setUtm_content(sharedPreferences.getString("utm_content", ""));
            orderData.setUtm_adgroup(sharedPreferences.getString("utm_adgroup", ""));
            orderData.setUtm_placement(sharedPreferences.getString("utm_placement", ""));

            orderData.setMinutesUsed(false);

            // The cart items are attached as they are, one item in single checkout or none when
            // the parcelable was missing.
            orderData.setCartItems(displayCartItems);


            // The whole order is serialized to one JSON string with Gson and sent as a single
            // request parameter.
            Gson gson = new Gson();
            String value = gson.toJson(orderData);

            Call<PlaceOrderResponse> placeOrderResponseCall = TimeSaverzApplication.getV5ApiEndpointInterface().placeOrder(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), value);
            placeOrderResponseCall.enqueue(new retrofit.Callback<PlaceOrderResponse>() {
                @Override
                public void onResponse(Response<PlaceOrderResponse> response, Retrofit retrofit) {
                    // The response is handled only while the progress dialog is still showing; the
                    // dialog is dismissed at the end of this handler.
                    if (pd.isShowing()) {
                        PlaceOrderResponse placeOrderResponse = response.body();
                        if (placeOrderResponse != null) {
                            // A true status with data counts as success; a true status without
                            // data shows the generic error dialog.
                            if (placeOrderResponse.getStatus()) {

                                PlaceOrderData transactionIDMessage = placeOrderResponse.getData();
                                if (transactionIDMessage != null) {
                                    // The thank-you screen gets the job IDs and display message
                                    // only when the server returned them, plus the ordered cart
                                    // items.
                                    Intent i = new Intent(AddNewAddressActivity.this, ThankYouActivity.class);
                                    if (placeOrderResponse.getData().getJobID() != null) {
                                        i.putExtra("jobIDs", placeOrderResponse.getData().getJobID());
                                    }
                                    if (placeOrderResponse.getData().getDisplayMessage() != null) {
                                        i.putExtra("displayMessage", placeOrderResponse.getData().getDisplayMessage());
                                    }
                                    i.putParcelableArrayListExtra("cartItems", displayCartItems);

                                    // Positive and non-positive transaction amounts run the same
                                    // steps here: the order event, per-item Firebase purchase
                                    // events, one Google Analytics purchase action, cart clearing
                                    // and navigation.
                                    if (transactionIDMessage.getTransactionAmount() > 0) {
                                        //send to ThankyouActivity
                                        // Clever Tap Event
                                        Map<String, Object> eventValue = new HashMap<String, Object>();
                                        eventValue.put("Selected Payment Option", selectedPaymentType);
                                        eventValue.put("Total Cart Items", displayCartItems.size());
                                        eventValue.put("Total Cart Value", totalCost);
                                        eventValue.put("User ID", sharedPreferences.getString("userID", "0"));
                                        TimeSaverzApplication.sendCleverTapEvent("Order Placed", eventValue);

                                        //GA Event

                                        try {
                                            // Each cart item becomes one product entry for the
                                            // Google Analytics hit and one Firebase purchase event
                                            // carrying that item's cost in INR; the affiliation is
                                            // added only when a utm_source is stored.
                                            List<Product> mProductsList = new ArrayList<Product>();
                                            for (CartItem cartItem : displayCartItems) {
                                                mProductsList.add(new Product()
                                                        .setId(String.valueOf(cartItem.getVariableID()))
                                                        .setName(cartItem.getServiceName())
                                                        .setPrice(cartItem.getTotalCost())
                                                        .setQuantity(cartItem.getJobQuantity()));
                                                //FA Event
                                                Bundle mFABundle = new Bundle();
                                                mFABundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, String.valueOf(transactionIDMessage.getTransactionID()));
                                                mFABundle.putDouble(FirebaseAnalytics.Param.VALUE, cartItem.getTotalCost());
                                                mFABundle.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
                                                mFABundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(cartItem.getVariableID()));
                                                mFABundle.putString(FirebaseAnalytics.Param.ITEM_NAME, cartItem.getServiceName());
                                                mFABundle.putLong(FirebaseAnalytics.Param.QUANTITY, cartItem.getJobQuantity());
                                                if (!sharedPreferences.getString("utm_source", "").isEmpty()) {
                                                    mFABundle.putString(FirebaseAnalytics.Param.AFFILIATION, sharedPreferences.getString("utm_source", ""));
                                                }
                                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AddNewAddressActivity.this);
                                                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, mFABundle);

                                            }
                                            // The revenue reported comes from the server's
                                            // transaction amount, not from totalCost, and the
                                            // affiliation is set only when a utm_source is stored.
                                            ProductAction mProductAction = new ProductAction(
                                                    ProductAction.ACTION_PURCHASE).setTransactionId(String.valueOf(transactionIDMessage.getTransactionID())).setTransactionRevenue(transactionIDMessage.getTransactionAmount());
                                            if (!sharedPreferences.getString("utm_source", "").isEmpty()) {
                                                mProductAction.setTransactionAffiliation(sharedPreferences.getString("utm_source", ""));
                                            }
                                            TimeSaverzApplication.sendGoogleAnalyticsProductsActionHit("Service Booking", mProductsList, mProductAction);
                                        } catch (Exception e) {
                                            Log.e(TAG, " " + e.getMessage(), e);
                                        }

                                        try {
                                            // If clearing fails, the user gets a toast but the
                                            // flow still continues, since the order has already
                                            // been placed.
                                            TimeSaverzApplication.clearCartAndCustomisations();
                                        } catch (SQLException e) {
                                            Log.e(TAG, e.getMessage(), e);
                                            Toast.makeText(AddNewAddressActivity.this, "Sorry, could not clear your cart!", Toast.LENGTH_SHORT).show();
                                        }

                                        // finish removes this screen, so pressing back on the
                                        // thank-you screen does not return to the address form.
                                        startActivity(i);
                                        finish();

                                    } else {

                                        // Clever Tap Event
                                        Map<String, Object> eventValue = new HashMap<String, Object>();
                                        // The same order event and analytics as the
                                        // positive-amount branch, sent for a zero or negative
                                        // transaction amount.
                                        eventValue.put("Selected Payment Option", selectedPaymentType);
                                        eventValue.put("Total Cart Items", displayCartItems.size());
                                        eventValue.put("Total Cart Value", totalCost);
                                        eventValue.put("User ID", sharedPreferences.getString("userID", "0"));
                                        TimeSaverzApplication.sendCleverTapEvent("Order Placed", eventValue);

                                        try {
                                            List<Product> mProductsList = new ArrayList<Product>();
                                            for (CartItem cartItem : displayCartItems) {
                                                mProductsList.add(new Product()
                                                        .setId(String.valueOf(cartItem.getVariableID()))
                                                        .setName(cartItem.getServiceName())
                                                        .setPrice(cartItem.getTotalCost())
                                                        .setQuantity(cartItem.getJobQuantity()));
                                                //FA Event
                                                Bundle mFABundle = new Bundle();
                                                mFABundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, String.valueOf(transactionIDMessage.getTransactionID()));
                                                mFABundle.putDouble(FirebaseAnalytics.Param.VALUE, cartItem.getTotalCost());
                                                mFABundle.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
                                                mFABundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(cartItem.getVariableID()));
                                                mFABundle.putString(FirebaseAnalytics.Param.ITEM_NAME, cartItem.getServiceName());
                                                mFABundle.putLong(FirebaseAnalytics.Param.QUANTITY, cartItem.getJobQuantity());
                                                if (!sharedPreferences.getString("utm_source", "").isEmpty()) {
                                                    mFABundle.putString(FirebaseAnalytics.Param.AFFILIATION, sharedPreferences.getString("utm_source", ""));
                                                }
                                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AddNewAddressActivity.this);
                                                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, mFABundle);
                                            }
                                            ProductAction mProductAction = new ProductAction(
                                                    ProductAction.ACTION_PURCHASE).setTransactionId(String.valueOf(transactionIDMessage.getTransactionID())).setTransactionRevenue(transactionIDMessage.getTransactionAmount());
                                            if (!sharedPreferences.getString("utm_source", "").isEmpty()) {
                                                mProductAction.setTransactionAffiliation(sharedPreferences.getString("utm_source", ""));
                                            }

                                            TimeSaverzApplication.sendGoogleAnalyticsProductsActionHit("Service Booking", mProductsList, mProductAction);
                                        } catch (Exception e) {
                                            Log.e(TAG, " " + e.getMessage(), e);
                                        }
                                        try {
                                            TimeSaverzApplication.clearCartAndCustomisations();
                                        } catch (SQLException e) {
                                            Log.e(TAG, e.getMessage(), e);
                                            Toast.makeText(AddNewAddressActivity.this, "Sorry, could not clear your cart!", Toast.LENGTH_SHORT).show();
                                        }


                                        startActivity(i);
                                        finish();

                                    }
                                } else {
                                    // A true status without order data means there is nothing to
                                    // show on the thank-you screen, so an error dialog is shown
                                    // instead.
                                    webHelper.errorDialog(getString(R.string.sorry_text), "Could not place this order at this moment", true);
                                }
                            } else {

                                // A false status shows the server's message under an "Alert!"
                                // title when there is one, and a generic message otherwise.
                                if (placeOrderResponse.getError() != null && placeOrderResponse.getError().getMessage() != null) {
                                    webHelper.errorDialog("Alert!", placeOrderResponse.getError().getMessage(), true);
                                } else {
                                    webHelper.errorDialog(getResources().getString(R.string.sorry_text), "Could not place this order at this moment", true);
                                }
                            }
                        } else {
                            // A null body means the reply could not be read, so the generic error
                            // dialog is shown.
                            webHelper.errorDialog(getResources().getString(R.string.sorry_text), "Could not place this order at this moment", true);
                        }

                        // Dismisses the dialog after whichever outcome ran; on success, finish has
                        // already been requested by this point.
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // Network or conversion failure; the error dialog is shown only while the
                    // progress dialog is still up.
                    if (pd.isShowing()) {
                        webHelper.errorDialog(getResources().getString(R.string.sorry_text), "Could not place this order at this moment", true);
                        pd.dismiss();
                    }
                }
            });

        } else {
            // Without a connection the order is not sent, although the address has already been
            // saved.
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }
}
