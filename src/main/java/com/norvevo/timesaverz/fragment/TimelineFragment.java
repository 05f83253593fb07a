/*
 * Shows the minutes timeline handed in through the fragment arguments, with an empty-state card
 * when there are no entries. The card's button sends a CleverTap click event and, when the host is
 * MinutesActivity, moves its pager to page 1. A "Visited Screen" event is sent each time the page
 * becomes visible to the user.
 */
package com.norvevo.timesaverz.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.activity.MinutesActivity;
import com.norvevo.timesaverz.adapter.MinutesTimelineAdapter;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.model.MinutesTimelineItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TimelineFragment extends Fragment {
    private static final String SCREEN_NAME = "Minutes Timeline Page";

    /**
     * Comes from the arguments and may be null; it is passed to the adapter as is.
     */
    ArrayList<MinutesTimelineItem> minutesTimelineItem;
    MinutesTimelineAdapter minutesTimelineAdapter;
    ListView minutesTimeLineList;
    CardView noTimelineLayout;
    Button earnMinutes;
    SharedPreferences sharedPreferences;
    View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        Tracker mTracker = TimeSaverzApplication.getApplication()
                .getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), SCREEN_NAME, null);

        // getArguments() must not be null here, or this throws; a missing "minutesTimeline" entry
        // leaves the list null.
        minutesTimelineItem = getArguments().getParcelableArrayList("minutesTimeline");
        // Read by both the button click and setUserVisibleHint, each of which sends the stored
        // userID.
        sharedPreferences = getContext().getSharedPreferences(getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_timeline, container, false);
        noTimelineLayout = (CardView) view.findViewById(R.id.cardViewNoTimeline);
        earnMinutes = (Button) view.findViewById(R.id.button);
        minutesTimeLineList = (ListView) view.findViewById(R.id.list_item);

        earnMinutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> cleverTapData = new HashMap<>();
                cleverTapData.put("Button Name", "How To Earn Minutes");
                // Sends "0" when no userID has been stored.
                cleverTapData.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Button Clicked", cleverTapData);

                // The instanceof check guards the cast. Under any other host the event is still
                // sent but the page does not change.
                if (getActivity() instanceof MinutesActivity) {
                    ((MinutesActivity) getActivity()).viewPager.setCurrentItem(1);
                }
            }
        });

        // A null list and an empty list both show the card; the list view is set up either way.
        if (minutesTimelineItem != null && !minutesTimelineItem.isEmpty()) {
            noTimelineLayout.setVisibility(View.GONE);
        } else {
            noTimelineLayout.setVisibility(View.VISIBLE);
        }

        minutesTimelineAdapter = new MinutesTimelineAdapter(getContext(), R.layout.list_item_timeline, minutesTimelineItem);
        minutesTimeLineList.setAdapter(minutesTimelineAdapter);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && sharedPreferences != null) {
            Map<String, Object> cleverTapData = new HashMap<>();
            cleverTapData.put("Screen Name", "Minutes Timeline");
            cleverTapData.put("User ID", sharedPreferences.getString("userID", "0"));
            TimeSaverzApplication.sendCleverTapEvent("Visited Screen", cleverTapData);
        }
    }
}
