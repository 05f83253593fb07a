/*
 * Shows the offers for the user's stored city and lets the user narrow them by super category.
 * onCreate builds the views, starts fetchOffersData, and fills a spinner from super categories
 * stored in the local database. fetchOffersData runs asynchronously and stores the result in
 * offerItems. The spinner listener reads offerItems at the moment of each selection, so it filters
 * whatever has arrived by then. Loading, empty and offline states are shown by switching the
 * visibility of the before-loading, after-loading, no-offer and zero-offers layouts.
 */
package com.norvevo.timesaverz.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.adapter.OfferListAdapter;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.dao.ModelDAO;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.FetchOffersResponse;
import com.norvevo.timesaverz.model.OfferItem;
import com.norvevo.timesaverz.model.SuperCategoryItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class OfferListActivity extends AppCompatActivity {
    public static final String TAG = OfferListActivity.class.getSimpleName();
    ListView offersList;
    TextView no_offers;
    RelativeLayout afterLoadingLayout;
    RelativeLayout beforeLoadingLayout;
    RelativeLayout no_offer_layout;
    Button retryButton;
    TextView sorryTxt, sorryDetailTxt, zeroOffersText;
    RelativeLayout zeroOffersLayout;
    View progress_indicator;
    /**
     * Message shown in no_offers whenever the server returns no usable offers or the call fails;
     * loaded once from resources in onCreate.
     */
    String offersText;
    /**
     * City sent with the offers request; read from shared preferences with a default of 1 when no
     * city has been stored.
     */
    int cityID;
    ModelDAO modelDAO;
    WebHelper webHelper;
    SharedPreferences sharedPreferences;
    /**
     * Full offer list from the last successful response; stays null until a response with data
     * arrives, which the spinner listener checks for.
     */
    List<OfferItem> offerItems;
    Toolbar toolbar;
    OfferListAdapter offerListAdapter;
    Spinner supercategory_spinner;
    /**
     * Super categories read from the database; replaced by an empty list if the query throws, so
     * the loop that builds the spinner entries still runs.
     */
    List<SuperCategoryItem> superCategoryItems;

    private static final String SCREEN_NAME = "Offer List Page";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        modelDAO = new ModelDAO(TimeSaverzApplication.getDatabase());
        sharedPreferences = getSharedPreferences(getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        webHelper = new WebHelper(this);

        // Records a screen visit through the application's event helper; the user ID falls back to
        // "0" when no user is stored.
        Map<String, Object> clevertapProps = new HashMap<>();
        clevertapProps.put("Screen Name", "Offers Listing");
        clevertapProps.put("User ID", sharedPreferences.getString("userID", "0"));

        TimeSaverzApplication.sendCleverTapEvent("Visited Screen",clevertapProps);

        setContentView(R.layout.activity_offers);
        // Sends the screen view to the analytics tracker and then marks the current screen in
        // Firebase Analytics.
        Tracker tracker = ((TimeSaverzApplication) getApplication()).getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("Offer List Page");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setCurrentScreen(this, SCREEN_NAME, null);

        beforeLoadingLayout = (RelativeLayout) findViewById(R.id.before_loading_layout);
        afterLoadingLayout = (RelativeLayout) findViewById(R.id.after_loading_layout);
        zeroOffersLayout = (RelativeLayout) findViewById(R.id.zero_offers);
        zeroOffersText = (TextView) findViewById(R.id.zero_offers_text);
        sorryTxt = (TextView) findViewById(R.id.greeting_text);
        sorryDetailTxt = (TextView) findViewById(R.id.please_wait);
        progress_indicator = findViewById(R.id.progress_indicator);
        offersList = (ListView) findViewById(R.id.offers_list);

        supercategory_spinner = (Spinner) findViewById(R.id.supercategory_spinner);

        no_offer_layout = (RelativeLayout) findViewById(R.id.no_offer_layout);
        no_offers = (TextView) findViewById(R.id.no_offers);
        retryButton = (Button) findViewById(R.id.retry_button);

        // Read before fetchOffersData is called, because the request sends this value.
        cityID = sharedPreferences.getInt("cityID", 1);

        // Starts in the loading state; the after-loading layout with the list appears only once a
        // non-empty offer list arrives.
        afterLoadingLayout.setVisibility(View.GONE);
        beforeLoadingLayout.setVisibility(View.VISIBLE);

        offersText = getString(R.string.offers_text);

        // Retry sends the same request again; the button is only made visible by the no-connection
        // branch of fetchOffersData.
        retryButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        fetchOffersData();
                    }
                });

        initToolbar();
        // The request is asynchronous, so the spinner setup below runs before any response and
        // offerItems is still null at that point.
        fetchOffersData();

        try{
            superCategoryItems = modelDAO.getAllModelList(SuperCategoryItem.class);
        } catch (SQLException e) {
            superCategoryItems = new ArrayList<>();
            errorLoadingData();
            Log.e(TAG, e.getMessage(), e);
        }

        // "All" takes position 0, so super category names fill positions 1 onward in database
        // order.
        final List<String> filterList = new ArrayList<>();
        filterList.add("All");
        for(SuperCategoryItem superCategoryItem : superCategoryItems){
            String superCategoryName =  superCategoryItem.getSuperCategoryName();
            // Capitalises only the first letter, e.g. "cleaning" becomes "Cleaning"; a name must
            // be non-empty, since substring(0, 1) on an empty string throws.
            superCategoryName = superCategoryName.substring(0, 1).toUpperCase() + superCategoryName.substring(1);
            filterList.add(superCategoryName);
        }

        // Drops the "Combos" entry so it is never offered as a filter; only an exact, already
        // capitalised match is removed.
        filterList.remove("Combos");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.dropdown_list_layout2, filterList);
        supercategory_spinner.setAdapter(adapter);

        // Holds the filtered offers; it is cleared and refilled on every selection and handed to
        // the new adapter each time.
        final List<OfferItem> offerItems2 = new ArrayList<>();

        supercategory_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Logs the chosen filter label and the user ID as an event before the list is
                // rebuilt.
                Map<String, Object> cleverTapProps = new HashMap<>();
                cleverTapProps.put("Filter Name", filterList.get(position));
                cleverTapProps.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Offers Filter Selected", cleverTapProps);

                // Cleared first so that results from the previous filter never carry over into
                // this one.
                offerItems2.clear();
                if (supercategory_spinner.getSelectedItem().toString().equalsIgnoreCase("All")) {
                    // A new adapter is set on each selection; the full list is shown unfiltered, or
                    // the empty one while no offers have loaded.
                    OfferListAdapter filteredAdapter = new OfferListAdapter(OfferListActivity.this, R.layout.list_item_offer, offerItems != null ? offerItems : offerItems2);
                    offersList.setAdapter(filteredAdapter);
                    makeListVisible();
                }
                else {
                    // Keeps offers whose service name contains the selected label,
                    // case-sensitively. With the label "Cleaning", a service name "Home Cleaning"
                    // matches but "home cleaning" does not. Offers with a null service name are
                    // skipped, and a null offerItems gives an empty result.
                    for (int i=0; offerItems != null && i<offerItems.size(); i++){
                        if (offerItems.get(i).getServiceName()!= null){
                            if(offerItems.get(i).getServiceName().contains(supercategory_spinner.getSelectedItem().toString())){
                                offerItems2.add(offerItems.get(i));
                            }
                        }

                    }
                    OfferListAdapter filteredAdapter = new OfferListAdapter(OfferListActivity.this, R.layout.list_item_offer, offerItems2);
                    offersList.setAdapter(filteredAdapter);

                    // An empty match hides the list and shows the zero-offers layout with a
                    // message naming the category, e.g. "There are no Cleaning offers".
                    if (offerItems2.size() == 0){
                        makeListInvisible();

                        zeroOffersText.setText("There are no "+ supercategory_spinner.getSelectedItem().toString() + " offers");
                    }
                    else{
                        makeListVisible();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }
    /**
     * The two helpers below always switch the list and the zero-offers layout in opposite
     * directions, so only one of them is visible.
     */
    private void makeListVisible(){
        zeroOffersLayout.setVisibility(View.GONE);
        offersList.setVisibility(View.VISIBLE);

    }
    private void makeListInvisible(){
        offersList.setVisibility(View.GONE);
        zeroOffersLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the offers endpoint for cityID with basic-auth credentials when a connection is
     * available. A non-empty list is stored, shown and the loading layout hidden. A null body, a
     * false status, a null or empty list, or a network failure all show the no-offer layout with
     * offersText and hide the progress indicator and the retry button. Without a connection, the
     * no-offer layout shows "No Internet Connection" together with the retry button.
     */
    public void fetchOffersData() {
        if (webHelper.isConnected()) {
            TimeSaverzApplication.getV5ApiEndpointInterface()
                    .fetchOffersData(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(), cityID)
                    .enqueue(new Callback<FetchOffersResponse>() {
                        @Override
                        public void onResponse(Response<FetchOffersResponse> response, Retrofit retrofit) {
                            if (response.body() != null) {
                                if (response.body().isStatus()) {
                                    offerItems = response.body().getOfferData();
                                    Log.e("TAG", "Response body: " + String.valueOf(response.body()));
                                    Log.e("TAG", "Response offerItems: " + offerItems);
                                    // Replaces whatever adapter the spinner listener set with the
                                    // full list, whatever filter is currently selected.
                                    if (offerItems != null && !offerItems.isEmpty()) {
                                        offerListAdapter = new OfferListAdapter(OfferListActivity.this, R.layout.list_item_offer, offerItems);
                                        offersList.setAdapter(offerListAdapter);
                                        beforeLoadingLayout.setVisibility(View.GONE);
                                        afterLoadingLayout.setVisibility(View.VISIBLE);
                                        retryButton.setVisibility(View.GONE);
                                    } else {
                                        no_offer_layout.setVisibility(View.VISIBLE);
                                        progress_indicator.setVisibility(View.GONE);
                                        no_offers.setText(offersText);
                                        retryButton.setVisibility(View.GONE);
                                    }
                                } else {
                                    no_offer_layout.setVisibility(View.VISIBLE);
                                    progress_indicator.setVisibility(View.GONE);
                                    no_offers.setText(offersText);
                                    retryButton.setVisibility(View.GONE);
                                }
                            } else {
                                no_offer_layout.setVisibility(View.VISIBLE);
                                progress_indicator.setVisibility(View.GONE);
                                no_offers.setText(offersText);
                                retryButton.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            retryButton.setVisibility(View.GONE);
                            no_offer_layout.setVisibility(View.VISIBLE);
                            progress_indicator.setVisibility(View.GONE);
                            no_offers.setText(offersText);

                            Log.e("TAG", "Error: " + e.toString());


                        }
                    });
        } else {
            no_offer_layout.setVisibility(View.VISIBLE);
            progress_indicator.setVisibility(View.GONE);
            no_offers.setText("No Internet Connection");
            retryButton.setVisibility(View.VISIBLE);
        }
    }
    public void errorLoadingData() {

    }

    /**
     * Sets up the toolbar as the action bar; it must run after setContentView, because it looks up
     * R.id.toolbar in the inflated layout.
     */
    private void initToolbar() {
        // Initializing Toolbar and setting it as the actionbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Offers");
        setSupportActionBar(toolbar);

        // The up arrow is handled by the navigation listener below, which calls onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows a short "Coupon Code Copied!" message in the coordinator layout; the message text is
     * restyled with the accent colour at 16sp.
     */
    public void showSnackbar(){
        Snackbar snackbar = Snackbar.make((CoordinatorLayout) findViewById(R.id.coordinatorLayout), "Coupon Code Copied!", Snackbar.LENGTH_SHORT);
        TextView snackbarTextView = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        snackbarTextView.setTextColor(getResources().getColor(R.color.colorAccent));
        snackbarTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        snackbar.show();
    }
}
