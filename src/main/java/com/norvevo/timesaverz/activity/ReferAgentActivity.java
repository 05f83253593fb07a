/*
 * Collects an agent's name, mobile number and category and sends them as a referral. Categories
 * come from the local database, each labelled with its super category name, behind a "Select
 * Category" placeholder. On submit, the inputs are checked in a fixed order, and only a fully
 * valid form with a connection calls the refer endpoint. The screen closes only when the server
 * reports success.
 */
package com.norvevo.timesaverz.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.dao.ModelDAO;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.CategoryItem;
import com.norvevo.timesaverz.model.StatusResponse;
import com.norvevo.timesaverz.model.SuperCategoryItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ReferAgentActivity extends AppCompatActivity {

    private static final String TAG = ReferAgentActivity.class.getSimpleName();
    EditText agentNameText;
    EditText agentMobileText;
    Spinner categoryTextSpinner;
    Button submitButton;
    SharedPreferences sharedPreferences;
    String userID;
    WebHelper webHelper;
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_agent);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The toolbar and its back navigation are set up only when the layout contains a toolbar.
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.refer_an_agent));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        Tracker tracker = ((TimeSaverzApplication) getApplication()).getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("Refer Agent Page");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setCurrentScreen(this, "Refer Agent Page", null);


        agentNameText = (EditText) findViewById(R.id.agent_name_edit_text);
        agentMobileText = (EditText) findViewById(R.id.agent_mobile_edit_text);
        categoryTextSpinner = (Spinner) findViewById(R.id.category_spinner);
        submitButton = (Button) findViewById(R.id.submit_button);

        // A placeholder with ID 0 takes position 0, so spinner positions match indices in
        // displayItems, and position 0 means no category has been chosen.
        final List<CategoryItem> displayItems = new ArrayList<>();
        CategoryItem initialItem = new CategoryItem();
        initialItem.setCategoryName("Select Category");
        initialItem.setCategoryID(0);
        displayItems.add(initialItem);

        try{
            List<CategoryItem> categoryItems = new ModelDAO(TimeSaverzApplication.getDatabase()).getAllModelList(CategoryItem.class);
            if(categoryItems != null && !categoryItems.isEmpty()) {
               for(CategoryItem category : categoryItems){
                    // Looks up each category's super category by ID and appends its name to the
                    // label, e.g. "Cleaning" with super category "Home" becomes "Cleaning Home".
                    // If the lookup returns null, the name is left as it is.
                    SuperCategoryItem superCategoryItem = (SuperCategoryItem) new ModelDAO(TimeSaverzApplication.getDatabase()).getModelById(category.getSupercategory().getSuperCategoryID(), SuperCategoryItem.class);
                    if(superCategoryItem != null) {
                        category.setCategoryName(category.getCategoryName() + " " + superCategoryItem.getSuperCategoryName());
                    }
                }
                // Categories are added only when the query returns a non-empty list. If it throws,
                // only the placeholder remains and the form can never pass the category check.
                displayItems.addAll(categoryItems);
            }


        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // Labels are built in the same order as displayItems, which keeps the selected spinner
        // position usable as an index into displayItems.
        List<String> stringArrayList = new ArrayList<>();
        for(CategoryItem categoryItem : displayItems){
            stringArrayList.add(categoryItem.getCategoryName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ReferAgentActivity.this, android.R.layout.simple_spinner_item, stringArrayList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categoryTextSpinner.setAdapter(adapter);

        sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        // The referring user's ID is sent with every referral; it is "0" when none is stored.
        userID = sharedPreferences.getString("userID", "0");

        Map<String, Object> clevertapProps = new HashMap<>();
        clevertapProps.put("Screen Name", "Refer An Agent");
        clevertapProps.put("User ID", sharedPreferences.getString("userID", "0"));
        TimeSaverzApplication.sendCleverTapEvent("Visited Screen", clevertapProps);

        webHelper = new WebHelper(this);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String agentName = agentNameText.getText().toString();
                String agentMobile = agentMobileText.getText().toString();

                // The first failing check shows its message and stops the submit. The checks run
                // in this order: category, name, mobile present, mobile format, then connection.
                if(categoryTextSpinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(ReferAgentActivity.this, "Please select a category", Toast.LENGTH_SHORT).show();
                }
                else if (agentName.equalsIgnoreCase("")) {
                    Toast.makeText(ReferAgentActivity.this, "Please enter Agent's name", Toast.LENGTH_SHORT).show();
                } else if (agentMobile.equalsIgnoreCase("")) {
                    Toast.makeText(ReferAgentActivity.this, "Please enter Agent's mobile number", Toast.LENGTH_SHORT).show();
                } else if (!agentMobile.matches("^[7-9][0-9]{9}$")) {
                    Toast.makeText(ReferAgentActivity.this, "Please enter a valid 10 digit mobile number", Toast.LENGTH_SHORT).show();
                } else if (webHelper.isConnected()) {
                    // Maps the spinner position back to the category ID. Position 0 never reaches
                    // this point, because the first check rejects it.
                    int categoryID = displayItems.get(categoryTextSpinner.getSelectedItemPosition()).getCategoryID();
                    final ProgressDialog progressDialog = new ProgressDialog(ReferAgentActivity.this);
                    progressDialog.setMessage("Sending your reference");
                    // The dialog cannot be dismissed by the user; both callbacks dismiss it, so
                    // input is blocked until the request ends.
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    TimeSaverzApplication.getV5ApiEndpointInterface()
                            .referAgent(TimeSaverzApplication.getEncodedCredentialsForBasicAuthorization(),agentMobile,
                            userID,agentName,categoryID, "pending").enqueue(new Callback<StatusResponse>() {
                        @Override
                        public void onResponse(Response<StatusResponse> response, Retrofit retrofit) {
                            progressDialog.dismiss();
                            StatusResponse statusResponse = response.body();
                            // A null body or a false status counts as failure; the form stays open
                            // so the user can submit again.
                            if(statusResponse != null && statusResponse.getStatus()) {
                                Toast.makeText(ReferAgentActivity.this, "Agent Reference sent successfully!", Toast.LENGTH_SHORT).show();
                                ReferAgentActivity.this.finish();
                            }
                            else {
                                Toast.makeText(ReferAgentActivity.this, getString(R.string.could_not_send_agent_details), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Toast.makeText(ReferAgentActivity.this, getString(R.string.could_not_send_agent_details), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    });

                }
                else {
                    Toast.makeText(ReferAgentActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


}
