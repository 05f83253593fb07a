/*
 * Shows the user's referral code, the number of friends referred and a referral note, and shares a
 * referral message through the system share chooser. onCreate reads a parcelable "referralData"
 * from the arguments and opens the shared preferences. onCreateView binds the views and, when
 * "LoggedIn" is true, calls getReferralData, which copies the trimmed fields into strings and then
 * calls setReferralData to put them on screen. The share button sends the message string as plain
 * text.
 */
package com.norvevo.timesaverz.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.model.UserReferralDataItem;

import java.util.HashMap;
import java.util.Map;

public class MyReferralsFragment extends Fragment {
    Button share;

    String code;
    String friendsReferred;
    String noteHeader;
    String noteBody;
    /**
     * Starts empty and is filled only by getReferralData. The share button is disabled in both
     * paths that leave it unfilled, so it cannot be clicked to send this empty value.
     */
    String message = "";

    TextView referralCode;
    TextView totalReferred;
    TextView referralTitle;
    TextView referralBody;

    Intent shareIntent;

    UserReferralDataItem userReferralDataItem;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments, or getArguments() returns null and this
        // line throws.
        userReferralDataItem = getArguments().getParcelable("referralData");
        sharedPreferences = getActivity().getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);
    }

    /**
     * Only called from getReferralData, which runs after onCreateView has bound these views.
     */
    public void setReferralData() {
        referralCode.setText(code);
        totalReferred.setText(friendsReferred);
        referralTitle.setText(noteHeader);
        referralBody.setText(noteBody);
    }

    public void getReferralData() {

        // All five fields must be non-null and non-empty, or nothing is shown. Example: header,
        // body, code and count present but referral text "" hides all four views and disables
        // sharing. Emptiness is checked before trimming, so a value of "  " passes and then
        // becomes "" after trim.
        if (userReferralDataItem.getReferralNoteHeader() != null && !userReferralDataItem.getReferralNoteHeader().isEmpty() && userReferralDataItem.getReferralNoteBody() != null && !userReferralDataItem.getReferralNoteBody().isEmpty() && userReferralDataItem.getUserReferralCode() != null && !userReferralDataItem.getUserReferralCode().isEmpty() && userReferralDataItem.getFriendsReferred() != null && !userReferralDataItem.getFriendsReferred().isEmpty() && userReferralDataItem.getReferralText() != null && !userReferralDataItem.getReferralText().isEmpty()) {

            code = userReferralDataItem.getUserReferralCode().trim();
            friendsReferred = userReferralDataItem.getFriendsReferred().trim();
            noteHeader = userReferralDataItem.getReferralNoteHeader().trim();
            noteBody = userReferralDataItem.getReferralNoteBody().trim();
            message = userReferralDataItem.getReferralText().trim();

            setReferralData();
        } else {

            referralCode.setVisibility(View.GONE);
            totalReferred.setVisibility(View.GONE);
            referralTitle.setVisibility(View.GONE);
            referralBody.setVisibility(View.GONE);
            share.setEnabled(false);
        }
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View referralView = inflater.inflate(R.layout.fragment_my_referrals_new, container, false);

        Tracker t = ((TimeSaverzApplication) getActivity().getApplication()).getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Refer A Friend Page");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), "Refer A Friend Page", null /* class override */);

        referralCode = (TextView) referralView.findViewById(R.id.refer_a_friend_code);
        totalReferred = (TextView) referralView.findViewById(R.id.friends_referred_count);
        referralTitle = (TextView) referralView.findViewById(R.id.refer_a_friend_title);
        referralBody = (TextView) referralView.findViewById(R.id.refer_a_friend_desc);
        share = (Button) referralView.findViewById(R.id.share_layout);

        editor = sharedPreferences.edit();

        // When logged out, nothing is filled in and the share button is disabled.
        if (sharedPreferences.getBoolean("LoggedIn", false)) {
            getReferralData();
        } else {
            share.setEnabled(false);
        }

        // A disabled button does not deliver clicks, so this only runs after getReferralData has
        // filled message.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> eventValues = new HashMap<String, Object>();
                eventValues.put("User ID",sharedPreferences.getString("userID","0"));
                TimeSaverzApplication.sendCleverTapEvent("Referral Code Shared",eventValues);
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        return referralView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fires each time the page is shown, but only after onCreate has
        // set sharedPreferences.
        if(isVisibleToUser && sharedPreferences != null) {
            Map<String, Object> eventValues = new HashMap<String, Object>();
            eventValues.put("Screen Name", "Refer A Friend");
            eventValues.put("User ID", sharedPreferences.getString("userID", "0"));
            TimeSaverzApplication.sendCleverTapEvent("Visited Screen", eventValues);
        }
    }
}
