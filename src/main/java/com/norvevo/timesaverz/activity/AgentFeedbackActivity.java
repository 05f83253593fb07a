/*
 * Shows a list of agent feedback entries passed in by the launching intent. On creation it logs a
 * CleverTap "Visited Screen" event, then sets up the toolbar and binds the received entries to the
 * list through an adapter. The data arrives ready to show, so the loader is hidden as soon as the
 * adapter is set.
 */
package com.norvevo.timesaverz.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.adapter.AgentFeedbackListAdapter;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.model.AgentFeedbackData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AgentFeedbackActivity extends AppCompatActivity {

    ArrayList<AgentFeedbackData> feedbackDataArrayList;
    SharedPreferences sharedPreferences;
    ListView listView;
    ProgressBar loader;
    AgentFeedbackListAdapter serviceReviewListAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences must be opened before the analytics event, because the event reads the
        // stored user ID.
        sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);



        Map<String, Object> visitScreenClevertapData = new HashMap<>();
        visitScreenClevertapData.put("Screen Name","Agent Feedback");
        // A user ID of "0" is sent when none is stored.
        visitScreenClevertapData.put("User ID",sharedPreferences.getString("userID","0"));
        TimeSaverzApplication.sendCleverTapEvent("Visited Screen",visitScreenClevertapData);
        setContentView(R.layout.activity_agent_feedback);
        // The entries come from the "feedbackData" parcelable list extra.
        feedbackDataArrayList = getIntent().getParcelableArrayListExtra("feedbackData");

        loader = (ProgressBar)findViewById(R.id.loader);
        listView = (ListView)findViewById(R.id.list_view);

        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mActionBarToolbar != null) {
            mActionBarToolbar.setTitle("Agent Feedback");
            setSupportActionBar(mActionBarToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The toolbar's navigation icon acts like the back button.
        mActionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each entry is rendered with the list_item_service_review row layout.
        serviceReviewListAdapter = new AgentFeedbackListAdapter(this, R.layout.list_item_service_review, feedbackDataArrayList);
        listView.setAdapter(serviceReviewListAdapter);
        listView.setVisibility(View.VISIBLE);
        loader.setVisibility(View.GONE);
    }
}
