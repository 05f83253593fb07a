package com.norvevo.timesaverz.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.dao.ModelDAO;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.SubCategoryItem;

import java.sql.SQLException;

/**
 * Full description of one sub-category (a service), read from the local master data. Started by
 * the booking tab's "read more" with the extras "serviceName" (shown as the title) and
 * "serviceID" (the sub-category ID). A sub-category that is not stored, or has no description,
 * ends the screen with a message.
 */
public class ServiceDescriptionActivity extends AppCompatActivity {

    private static final String TAG = ServiceDescriptionActivity.class.getSimpleName();

    /**
     * Screen name sent to the analytics trackers.
     */
    public static final String SCREEN_NAME = "Service Description Page";

    Toolbar toolbar;
    TextView descriptionTextView;
    WebHelper webHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_description);

        String serviceName = getIntent().getStringExtra("serviceName");
        // 0 is never a sub-category ID, so a missing extra ends in the "not available" message.
        int serviceID = getIntent().getIntExtra("serviceID", 0);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(serviceName != null && !serviceName.isEmpty() ? serviceName : "Service Description");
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

        webHelper = new WebHelper(this);
        descriptionTextView = (TextView) findViewById(R.id.service_description);

        String description = null;
        try {
            SubCategoryItem subCategoryItem = new ModelDAO(TimeSaverzApplication.getDatabase())
                    .getModelById(serviceID, SubCategoryItem.class);
            if (subCategoryItem != null) {
                description = subCategoryItem.getSubcategoryDescription();
            }
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        if (description == null || description.trim().isEmpty()) {
            webHelper.errorExitDialog(getString(R.string.sorry_text), "The description of this service is not available", true);
        } else {
            descriptionTextView.setText(description);
        }
    }
}
