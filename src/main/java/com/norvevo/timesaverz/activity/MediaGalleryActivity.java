/*
 * Shows the Media items passed in the launching intent under "mediaData" as an image grid, and
 * records a screen-visit analytics event. The same list reference is given to the grid adapter and
 * forwarded to MediaViewActivity. Tapping a cell opens that viewer with a 1-based position and the
 * total count, so the viewer can page through every item starting from the tapped one.
 */
package com.norvevo.timesaverz.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norvevo.timesaverz.R;
import com.norvevo.timesaverz.adapter.MediaGalleryListAdapter;
import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.helper.WebHelper;
import com.norvevo.timesaverz.model.Media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MediaGalleryActivity extends AppCompatActivity {
    GridView gridView;
    /**
     * Read from the intent in onCreate. It backs both the adapter and the extras sent to the
     * viewer, so grid positions and viewer pages line up by index.
     */
    ArrayList<Media> mediaArrayList;
    MediaGalleryListAdapter mediaGalleryListAdapter;
    public WebHelper webHelper;
    SharedPreferences sharedPreferences;
    Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);

        Map<String, Object> screenViewMap = new HashMap<>();
        screenViewMap.put("Screen Name", "Agent Portfolio Media");
        // Falls back to "0" when no userID has been stored.
        screenViewMap.put("User ID", sharedPreferences.getString("userID", "0"));

        TimeSaverzApplication.sendCleverTapEvent("Visited Screen", screenViewMap);

        setContentView(R.layout.activity_image_gallery);

        // Initialize the Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Media Gallery");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        webHelper = new WebHelper(this);

        // Initialize ArrayList
        mediaArrayList = getIntent().getParcelableArrayListExtra("mediaData");

        gridView = (GridView) findViewById(R.id.grid_view);
        mediaGalleryListAdapter = new MediaGalleryListAdapter(getApplicationContext(), R.layout.grid_item_image_gallery, mediaArrayList);
        gridView.setAdapter(mediaGalleryListAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Media gridItem = mediaGalleryListAdapter.getItem(position);
                // The position is made 1-based here; for example, tapping the first cell of 5
                // sends mediaPosition 1 and totalMedia 5, and the viewer subtracts 1 again to pick
                // page 0.
                openMediaViewActivity(gridItem.getMediaURL(), (position + 1), mediaArrayList.size(), gridItem.getMediaType(), gridItem.getThumbnailURL());
            }
        });
    }

    /**
     * Packs the tapped item's details and the full list into extras for MediaViewActivity, which
     * rebuilds its pages from the list rather than from the single URL.
     */
    private void openMediaViewActivity (String mediaURL, int mediaPosition, int totalMedia, String mediaType, String thumbnailURL) {
        Intent intent = new Intent(MediaGalleryActivity.this, MediaViewActivity.class);
        intent.putExtra("totalMedia", totalMedia);
        intent.putExtra("mediaPosition", mediaPosition);
        intent.putExtra("mediaURL", mediaURL);
        intent.putExtra("mediaType", mediaType);
        // The full list is sent, not just the tapped item, so the viewer can swipe to neighbouring
        // media.
        intent.putParcelableArrayListExtra("mediaData", mediaArrayList);
        startActivity(intent);
    }
}
