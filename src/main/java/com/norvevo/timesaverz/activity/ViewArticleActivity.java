/*
 * Displays one blog article whose title, URL, image URL and HTML text all come from Intent extras.
 * onCreate first records the screen with Google Analytics and Firebase and sends a custom
 * analytics event, then sets up the toolbar, and finally binds the share button, image and text.
 * Each view is null-checked, and a view whose extra is missing is hidden or left without a
 * listener, so the screen copes with partial extras.
 */
package com.norvevo.timesaverz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.app.TimeSaverzApplication;

import java.util.HashMap;
import java.util.Map;

public class ViewArticleActivity extends AppCompatActivity {

    /**
     * Used as the screen name for both Google Analytics and Firebase.
     */
    private static final String SCREEN_NAME = "View Article Page";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_article);

        //GA analytics
        TimeSaverzApplication application = (TimeSaverzApplication) getApplication();
        Tracker mTracker = application.getTracker(TimeSaverzApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        //Firebase
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setCurrentScreen(this,SCREEN_NAME,null);

        final SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.shared_preferences), MODE_PRIVATE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final String articleTitle = getIntent().getStringExtra("articleTitle");
        final String articleURL = getIntent().getStringExtra("articleURL");

        // A null or empty title leaves the toolbar with its layout-defined title.
        if(articleTitle != null && !articleTitle.isEmpty()){
            if (toolbar != null) {
                (toolbar).setTitle(articleTitle);
            }
        }

        setSupportActionBar(toolbar);

        Map<String,Object> eventData = new HashMap<>();
        // "Article Name" is null when the extra is missing; HashMap accepts null values.
        eventData.put("Article Name",articleTitle);
        eventData.put("User ID",sharedPreferences.getString("userID","0"));
        TimeSaverzApplication.sendCleverTapEvent("Viewed Article Screen",eventData);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if(toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        ImageView articleImageView = (ImageView) findViewById(R.id.article_image);
        TextView articleTextView = (TextView) findViewById(R.id.article_text);

        Button shareBtn = (Button) findViewById(R.id.btn_share);

        // The listener is attached only when a URL exists; otherwise tapping the button does
        // nothing.
        if(shareBtn != null && articleURL != null && !articleURL.isEmpty()) {
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // Shared text is the title, a blank line, then a fixed sentence ending in the
                    // URL; for a title "Tips" it begins "Tips\n\nRead more...". No chooser is
                    // created, so the system decides how to present target apps.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, articleTitle+"\n\nRead more on the HomeEase Blog at "+articleURL);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }
            });
        }

        String articleImage = getIntent().getStringExtra("articleImage");
        String articleText = getIntent().getStringExtra("articleText");

        if(articleImageView != null) {

            // Picasso loads the image asynchronously; without an image URL the view is removed
            // from the layout.
            if(articleImage != null && !articleImage.isEmpty()) {
                Picasso.with(this).load(articleImage).into(articleImageView);
            }
            else {
                articleImageView.setVisibility(View.GONE);
            }
        }

        if(articleTextView != null) {
            // Html.fromHtml turns the article's markup into styled text; only a null extra hides
            // the view, so an empty string leaves it visible but blank.
            if(articleText != null) {
                articleTextView.setText(Html.fromHtml(articleText));
            }
            else {
                articleTextView.setVisibility(View.GONE);
            }
        }
    }
}
