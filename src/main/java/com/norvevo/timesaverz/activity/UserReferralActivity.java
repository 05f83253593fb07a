/*
 * Shows the user's referral coupon and a shareable promo message, fetched from the v5 API.
 * onCreate binds the views, logs a screen-visit analytics event and calls getUserReferral; the
 * retry button calls the same method again. getUserReferral either shows the error layout at once
 * when offline, or enqueues an async Retrofit call whose callback switches between the loader, the
 * referral ScrollView and the error layout. The callback fills the code and message fields, and
 * the share listener reads them, so sharing becomes possible only after a successful response that
 * carries a coupon name.
 */
package com.norvevo.timesaverz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.UserReferralResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class UserReferralActivity extends AppCompatActivity {
    Toolbar toolbar;
    Intent shareIntent;
    /**
     * Both start empty and are set only when a response with a non-null coupon name arrives; the
     * share click reads message at tap time.
     */
    String message = "";
    String code = "";
    WebHelper webHelper;
    SharedPreferences sharedPreferences;
    ProgressBar loaderReferralData;
    TextView title, errorTitle, paragraph, referralCouponName;
    Button share, retryButton;
    ScrollView referralDataContainer;
    RelativeLayout noInternetLayout;

    private static final String TAG = UserReferralActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_referral);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is set only when the layout provides a toolbar; the calls below then use the
        // toolbar without a check, so the layout must contain it.
        if (toolbar != null) {
            toolbar.setTitle("#DostiWaliDiwali");
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webHelper = new WebHelper(UserReferralActivity.this);

        sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences), MODE_PRIVATE);

        Map<String, Object> userAttrib = new HashMap<>();
        userAttrib.put("Screen Name", "Dosti Wali Diwali");
        // Falls back to "0" when no userID is stored, the same default the API request uses.
        userAttrib.put("User ID", sharedPreferences.getString("userID", "0"));
        TimeSaverzApplication.sendCleverTapEvent("Visited Screen", userAttrib);

        share = (Button)findViewById(R.id.share_layout);
        retryButton = (Button)findViewById(R.id.retry_button);
        errorTitle = (TextView)findViewById(R.id.error_title);
        paragraph = (TextView)findViewById(R.id.paragraph);
        title = (TextView)findViewById(R.id.title);
        referralCouponName = (TextView)findViewById(R.id.one_to_one_referral);
        loaderReferralData = (ProgressBar)findViewById(R.id.loader_referral_data);
        referralDataContainer = (ScrollView)findViewById(R.id.festive_data);
        noInternetLayout = (RelativeLayout)findViewById(R.id.no_internet_layout);

        // The first load runs here; each retry tap enqueues another request through the same
        // method.
        getUserReferral();
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getUserReferral();
            }
        });
    }

    /**
     * Puts the screen in one of three states: loading, referral data shown, or the error layout
     * with the loader, data and share button hidden. The offline branch sets a fixed error title.
     * A null body leaves errorTitle with whatever text it already had. A false status shows the
     * server's error message.
     */
    private void getUserReferral() {

        if (webHelper.isConnected()) {
            noInternetLayout.setVisibility(View.GONE);
            loaderReferralData.setVisibility(View.VISIBLE);

            // An unknown user is still sent to the API as "0".
            String userID = sharedPreferences.getString("userID",
                    "0");

            // The Basic-auth value is passed with the user ID to getUserReferralData.
            String encodedCredential = TimeSaverzApplication
                    .getEncodedCredentialsForBasicAuthorization();

            Call<UserReferralResponse> call = TimeSaverzApplication.getV5ApiEndpointInterface().
                    getUserReferralData(encodedCredential, userID);

            call.enqueue(new Callback<UserReferralResponse>() {
                @Override
                public void onResponse(Response<UserReferralResponse> response, Retrofit retrofit) {
                    // A null body falls back to the error layout without changing errorTitle.
                    if (response.body() != null) {

                        final UserReferralResponse referralResponse = response.body();

                        // When status is false, this relies on the response carrying an error
                        // object whose message becomes the error title.
                        if (referralResponse.isStatus()) {

                            loaderReferralData.setVisibility(View.GONE);

                            // Whether a coupon name is present decides only if the coupon and
                            // share views appear; the title and body are set either way.
                            if (referralResponse.getData().getReferralCouponName() != null) {

                                referralCouponName.setVisibility(View.VISIBLE);
                                share.setVisibility(View.VISIBLE);

                                referralCouponName.setText(referralResponse.getData().getReferralCouponName());
                                code = referralResponse.getData().getReferralCouponName();
                                // The code is embedded in fixed text; for example, code "ABC"
                                // yields "...using my personal coupon ABC while booking...".
                                message = "Get FLAT 5% OFF and 5% Cashback* using my personal coupon " + code +
                                        " while booking any home service through HomeEase. Offer valid till 30th Nov, 16." +
                                        " #DostiWaliDiwali https://www.homeease.example/dosti-wali-diwali/";

                                // The listener is attached again on each successful load with a
                                // coupon.
                                share.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        //Track share button click
                                        Map<String, Object> attrib = new HashMap<>();
                                        attrib.put("Button Name", "DWD Code Share");
                                        attrib.put("User ID", sharedPreferences.getString("userID", "0"));
                                        TimeSaverzApplication.sendCleverTapEvent("Button Clicked", attrib);
                                        // Plain-text ACTION_SEND is wrapped in a chooser, so the
                                        // user picks the target app on every share.
                                        shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.setType("text/plain");
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                                        startActivity(Intent.createChooser(shareIntent, "Share with"));
                                    }
                                });
                            } else {
                                share.setVisibility(View.GONE);
                                referralCouponName.setVisibility(View.GONE);
                            }

                            title.setText(referralResponse.getData().getTitle());
                            paragraph.setText(referralResponse.getData().getBody());

                            referralDataContainer.setVisibility(View.VISIBLE);
                        } else {
                            loaderReferralData.setVisibility(View.GONE);
                            referralDataContainer.setVisibility(View.GONE);
                            share.setVisibility(View.GONE);
                            errorTitle.setText(referralResponse.getError().getMessage());
                            noInternetLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        loaderReferralData.setVisibility(View.GONE);
                        referralDataContainer.setVisibility(View.GONE);
                        share.setVisibility(View.GONE);
                        noInternetLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    loaderReferralData.setVisibility(View.GONE);
                    referralDataContainer.setVisibility(View.GONE);
                    share.setVisibility(View.GONE);
                    // Log.e is only called when there is a non-null message to log.
                    if (t != null && t.getMessage() != null) {
                        Log.e(TAG, t.getMessage());
                    }
                    noInternetLayout.setVisibility(View.VISIBLE);
                }
            });
        } else {
            loaderReferralData.setVisibility(View.GONE);
            referralDataContainer.setVisibility(View.GONE);
            share.setVisibility(View.GONE);
            errorTitle.setText("No Internet Connection");
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
