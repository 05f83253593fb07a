package com.norvevo.timesaverz.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * One image of a support ticket chat, full screen, from the "supportImageUrl" extra. Started for a
 * result by SupportTicketChatActivity: when there is no URL or the image cannot be loaded, the
 * screen closes with {@link SupportTicketChatActivity#IMAGE_LOADING_FAILED}, which the chat shows
 * as a toast. A tap on the image closes it.
 */
public class SupportImageActivity extends AppCompatActivity {

    private static final String TAG = SupportImageActivity.class.getSimpleName();

    /**
     * Screen name sent to the analytics trackers.
     */
    public static final String SCREEN_NAME = "Support Image Page";

    ImageView supportImage;
    ProgressBar loader;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_image);

        Tracker tracker = ((TimeSaverzApplication) getApplication()).getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(SCREEN_NAME);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, SCREEN_NAME, null);

        supportImage = (ImageView) findViewById(R.id.support_image);
        loader = (ProgressBar) findViewById(R.id.loader);

        supportImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String imageUrl = getIntent().getStringExtra("supportImageUrl");
        if (imageUrl == null || imageUrl.trim().isEmpty()) {
            imageLoadingFailed();
            return;
        }

        Picasso.with(this).load(imageUrl.trim()).into(supportImage, new Callback() {
            @Override
            public void onSuccess() {
                loader.setVisibility(View.GONE);
                supportImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                Log.e(TAG, "Could not load the support image");
                imageLoadingFailed();
            }
        });
    }

    /**
     * Closes the screen with the result the chat reads as "could not load image".
     */
    void imageLoadingFailed() {
        setResult(SupportTicketChatActivity.IMAGE_LOADING_FAILED);
        finish();
    }
}
