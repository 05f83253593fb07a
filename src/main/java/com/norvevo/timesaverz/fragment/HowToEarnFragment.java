/*
 * Shows a list of earning tips passed in through the "howToEarn" argument and marks the row the
 * user last tapped. onCreate reports the screen to Google Analytics and Firebase and reads the
 * argument list. onCreateView marks the first row and wires a click listener that moves the mark,
 * using lastClickedPosition to find the previous row. Each time the fragment becomes visible in a
 * ViewPager, it also sends a CleverTap visit event, provided the preferences are already loaded.
 */
package com.norvevo.timesaverz.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.adapter.HowToEarnAdapter;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.model.HowToEarnMinuteItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HowToEarnFragment extends Fragment{

    private static final String SCREEN_NAME = "How to Earn Page";


    View view;
    ListView listView;
    SharedPreferences sharedPreferences;
    HowToEarnAdapter howToEarnAdapter;
    ArrayList<HowToEarnMinuteItem> howToEarnMinuteItems;
    /**
     * Index of the row this fragment last marked as clicked. It starts at 0, so the argument list
     * must hold at least one item before the view is built.
     */
    int lastClickedPosition = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sending Screen Name to GA
        Tracker mTracker = TimeSaverzApplication.getApplication().getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Send to Firebase
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), SCREEN_NAME, null );

        // The fragment must be created with arguments holding a parcelable list under "howToEarn";
        // with no arguments, getArguments returns null and this line throws.
        howToEarnMinuteItems = getArguments().getParcelableArrayList("howToEarn");
        sharedPreferences = getContext().getSharedPreferences(getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_how_to_earn, container, false);

        listView = (ListView) view.findViewById(R.id.list_item);

        // Matches lastClickedPosition (0 at first), so the next click can unmark this
        // row.
        howToEarnMinuteItems.get(lastClickedPosition).setClicked(true);
        howToEarnAdapter = new HowToEarnAdapter(getContext(), R.layout.list_item_earn_minutes, howToEarnMinuteItems);
        listView.setAdapter(howToEarnAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {

                // Unmarks the previous row before marking the new one, so tapping the already
                // marked row leaves it marked. For example, with row 0 marked, tapping row 2
                // clears 0, sets 2 and stores 2.
                howToEarnMinuteItems.get(lastClickedPosition).setClicked(false);
                howToEarnMinuteItems.get(position).setClicked(true);
                lastClickedPosition = position;

                howToEarnAdapter.notifyDataSetChanged();
            }//onItemClick()
        });
        return view;

    }//onCreateView()


    // When this Fragment becomes visible in ViewPager, send a screen visit event
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // A visibility hint can arrive before onCreate has loaded the preferences; in that
            // case the event is skipped.
            if(sharedPreferences != null) {
                // Send event to CleverTap
                Map<String, Object> eventProperties = new HashMap<>();
                eventProperties.put("Screen Name", "How To Earn Minutes");
                eventProperties.put("User ID", sharedPreferences.getString("userID", "0"));
                TimeSaverzApplication.sendCleverTapEvent("Visited Screen", eventProperties);
            }
        }
    }//setUserVisibleHint()
}//class
